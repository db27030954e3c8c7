/*
 * Fetches the file-transfer session for a one-to-one conversation. It resolves the conversation's
 * P2P entity group id, first from local data and then from the remote resolver, and then requests
 * that group's session. A ResourceException at any step is printed, logged and turned into a null
 * result.
 */
package nd.sdp.android.im.core.session.fetch;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.contact.group.GroupSession;
import nd.sdp.android.im.core.entityGroup.EntityGroupIdResolver;
import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

//获取P2P文件传输服务session
public class PersonSessionGetter extends AbstractSessionGetter {
    @Override
    SessionInfo fetchFromServer(String conversationId) {
        GroupSession sessionInfo = null;
        try {
            // Checking local data first means the remote resolver is called only when no local id
            // is found.
            String gid = EntityGroupIdResolver.getEntityGroupIdLocal(EntityGroupType.P2P, conversationId);
            if (TextUtils.isEmpty(gid)) {
                gid = EntityGroupIdResolver.getEntityGroupId(EntityGroupType.P2P, conversationId);
                // If neither lookup gives an id, there is no group to ask, so null is returned
                // and, as with errors, nothing is cached.
                if (TextUtils.isEmpty(gid)) {
                    return null;
                }
            }

            sessionInfo = EntityGroupRepository.getGroupSession(gid);
        } catch (ResourceException e) {
            e.printStackTrace();
            Logger.e("PersonSessionGetter", "doGetSessionFromServer fail:" + e.getMessage());
        }
        return sessionInfo;
    }
}
