/*
 * Fetches an official-account session by parsing the id as a long and calling getCsSessions on
 * OfficialAccountApi. A ResourceException is printed, logged and turned into a null result.
 */
package nd.sdp.android.im.core.session.fetch;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.contact.psp.bean.OfficalAccountSession;
import nd.sdp.android.im.contact.psp.core.OfficialAccountApi;
import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

//获取服务号文件服务session
public class OfficialSessionGetter extends AbstractSessionGetter {
    @Override
    SessionInfo fetchFromServer(String param) {
        // The id must be a decimal long. For example, "42" parses, while a non-numeric id throws
        // NumberFormatException out of this method, because only ResourceException is caught.
        long gid = Long.parseLong(param);
        OfficalAccountSession sessionInfo = null;
        try {
            sessionInfo = OfficialAccountApi.getInstance().getCsSessions(gid);
        } catch (ResourceException e) {
            e.printStackTrace();
            Logger.e("OfficialSessionGetter", "doGetSessionFromServer from " + param + " error:" + e.getMessage());
        }
        return sessionInfo;
    }
}
