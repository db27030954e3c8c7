/*
 * Resolves a group id string to a GROUP conversation. It first looks one up by uri, then creates
 * one from the locally cached group's conversation id. Returns null when the id is empty, the
 * group is not cached locally, or it has no conversation id.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import android.text.TextUtils;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.callback.ConversationProvider;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * 群Uri会话
 */
public class GroupConversationResolver implements ConversationProvider {

    @Override
    public Conversation findConversation(final String pGroupId) {
        Conversation group = null;
        if (!TextUtils.isEmpty(pGroupId)) {
            group = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversationByUri(pGroupId, EntityGroupType.GROUP);
            if (group==null) {
                // Only the local group cache is consulted here; a conversation is created only if
                // that group has a non-empty conversation id.
                Group myGroup = _IMManager.instance.getMyGroups().getLocalGroupByGid(StringUtils2.parseLongOrZero(pGroupId));
                if (myGroup != null && !TextUtils.isEmpty(myGroup.getConvid())) {
                    group = IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(myGroup.getConvid(), pGroupId, EntityGroupType.GROUP);
                }
            }
        }
        return group;
    }
}
