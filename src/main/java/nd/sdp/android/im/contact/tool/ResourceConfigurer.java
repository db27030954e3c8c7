/*
 * Applies shared settings to a REST client resource: the custom request headers TENID and TENKEY,
 * a retry delay of 1000, zero retry attempts and a connection timeout of 20000. It returns the
 * same instance it changed.
 */
package nd.sdp.android.im.contact.tool;

import com.nd.smartcan.core.restful.ClientResource;

public class ResourceConfigurer {
    public static ClientResource applyTenantHeaders(ClientResource cr) {
        final int retry_delay = 1000;
        final int retry_attempt = 0;
        final int conn_timeout = 20000;

        cr.setCustomRequestHead("TENID", "YOUR_TENANT_ID");
        cr.setCustomRequestHead("TENKEY", "0");
        cr.setRetryDelay(retry_delay);
        cr.setRetryAttempts(retry_attempt);
        cr.setConnectionTimeout(conn_timeout);

        return cr;
    }
}
