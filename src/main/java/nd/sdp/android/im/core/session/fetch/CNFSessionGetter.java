/*
 * Fetches a conference session for the given id from ConferenceRepository. Any exception is
 * printed, logged with the id and message, and turned into a null result, which the base class
 * does not cache.
 */
package nd.sdp.android.im.core.session.fetch;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.dao.ConferenceRepository;
import nd.sdp.android.im.core.im.bean.CNFSession;
import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

//获取使用CNFSession的会话session
public class CNFSessionGetter extends AbstractSessionGetter {
    @Override
    SessionInfo fetchFromServer(String param) {
        CNFSession sessionInfo = null;
        try {
            sessionInfo = ConferenceRepository.getConferenceSession(param);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("CNFSessionGetter", "doGetSessionFromServer from " + param + " error:" + e.getMessage());
        }
        return sessionInfo;
    }
}
