/*
 * Resolves the conversation id to a group through the local group list, then requests that group's
 * file session using its gid as a decimal string. A conversation with no matching group yields
 * null, and exceptions from the repository are not caught here.
 */
package nd.sdp.android.im.core.session.fetch;

import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;
import nd.sdp.android.im.sdk.group.Group;

//获取群文件session
public class GroupSessionGetter extends AbstractSessionGetter {
    @Override
    SessionInfo fetchFromServer(String param) {
        Group group = _IMManager.instance.getMyGroups().getGroupByConversationId(param);
        if (group == null) {
            return null;
        }
        String gid = group.getGid() + "";
        SessionInfo sessionInfo = EntityGroupRepository.getGroupFileSession(gid);
        return sessionInfo;
    }
}
