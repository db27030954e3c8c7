/*
 * Looks up a point-to-point conversation record on the group service, either by target uri or by
 * conversation id. Both lookups build a query URL on the shared base URL and pass it to one
 * helper. The helper attaches tenant headers, GETs the wrapper and returns its first item.
 */
package nd.sdp.android.im.core.p2PEntityGroup;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.tool.ResourceConfigurer;

public class P2PEntityGroupRequest {
    public static P2PEntityGroup fetchByUri(String uri) throws ResourceException {
        long begin = System.currentTimeMillis();
        String url = GroupConfig.mainGroupBaseUrl + "/group_p2p?to_uri=" + uri;
        try {
            return requestGroup(url);
        } finally {
            long time = System.currentTimeMillis() - begin;
            // The timing check sits in finally, so a slow call is logged even when the request
            // throws; calls under one second log nothing.
            if (time >= 1000) {
                Logger.w(P2PEntityGroupRequest.class, "handleRequest end, time=" + time + ", uri=" + url);
            }
        }
    }

    public static P2PEntityGroup fetchByConvId(String convId) throws ResourceException {
        String url = GroupConfig.mainGroupBaseUrl + "/group_p2p?convid=" + convId;
        return requestGroup(url);
    }

    private static P2PEntityGroup requestGroup(String url) throws ResourceException {
        ClientResource cr = new ClientResource(url);
        ResourceConfigurer.applyTenantHeaders(cr);
        P2PEntityGroupInfo e = cr.get(P2PEntityGroupInfo.class);
        if (e != null) {
            List<P2PEntityGroup> p2pEntityGroups = e.getMembers();
            if (p2pEntityGroups != null && !p2pEntityGroups.isEmpty()) {
                return p2pEntityGroups.get(0);
            }
        }
        // Reached for a null body, a null items list or an empty one, so callers must treat null
        // as not found.
        return null;
    }
}
