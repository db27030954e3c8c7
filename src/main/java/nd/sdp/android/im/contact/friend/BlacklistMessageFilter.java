/*
 * Drops incoming person-to-person messages whose sender is on the local blacklist and lets every
 * other message through.
 */
package nd.sdp.android.im.contact.friend;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.policy.messageFilter.MessageFilterRule;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * 黑名单消息过滤器.
 */
public class BlacklistMessageFilter implements MessageFilterRule {

    @Override
    public boolean accept(SDPMessageImpl message) {
        // Only P2P messages are checked, so group and other entity types are always accepted even
        // if the sender is blacklisted.
        if (message.getEntityGroupType() == EntityGroupType.P2P) {
            String id = message.getSender();
            if (FriendManager.getInstance().getBlackListDao().isBlackListed(id)) {
                Logger.d("chatLog", "blacklist filtered " + id);
                return false;
            }
        }
        return true;
    }
}
