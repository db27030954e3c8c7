/*
 * Resolves a public account uri to a conversation, using an existing one found by uri or else
 * creating a P2P conversation from the account detail's conversation id. Null is returned for an
 * empty uri, an unknown account, or an account whose conversation id is null.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import android.text.TextUtils;

import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.callback.ConversationProvider;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * 公号处理器
 */
public class PspConversationResolver implements ConversationProvider {

    @Override
    public Conversation findConversation(final String pPspUri) {
        Conversation conv = null;
        if (!TextUtils.isEmpty(pPspUri)) {
            conv = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversationByUri(pPspUri);
            if (conv==null) {
                OfficialAccountDetail psp = OfficialAccountUtil.getAccountByUri(pPspUri);
                // Only a null conversation id is rejected here; an empty string is still passed on
                // to createNewConversation.
                if (psp != null && psp.getConv_id()!=null) {
                    conv = IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(psp.getConv_id(), pPspUri, EntityGroupType.P2P);
                }
            }
        }
        return conv;
    }
}
