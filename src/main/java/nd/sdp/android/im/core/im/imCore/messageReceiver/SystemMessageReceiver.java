/*
 * Handles system notifications and never skips them. The raw message must parse as a JSON object
 * with a non-empty "cmd", and the sender must map to a MessageEntity. Only when the command starts
 * with "NTF" is a P2P conversation created with the sender. Every other case returns null, which
 * makes onReceive acknowledge the message without storing it.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收到系统通知消息的消息接收器
 */
public class SystemMessageReceiver extends AbstractMessageReceiver {
    @Override
    protected boolean shouldSkip(SDPMessageImpl msg) {
        return false;
    }

    @Override
    protected Conversation resolveConversation(SDPMessageImpl msg) {
        String cmd = "";
        ConversationImpl conversation = null;
        // A missing raw message, text that is not a JSON object, or an empty cmd each return null
        // before the sender is examined.
        if (msg != null && msg.getRawMessage() != null) {// 传递NTF数据包进来
            try {
                JSONObject jsObject = new JSONObject(msg.getRawMessage());
                cmd = jsObject.optString("cmd");
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e("chatLog", "message error while processSystemMessage ");
                return conversation;
            }
            if (TextUtils.isEmpty(cmd)) {
                return conversation;
            }
        } else {
            Logger.e("chatLog", "message null while processSystemMessage ");
            return conversation;
        }

        String sender = msg.getSender();
        // A sender for which getType returns null also ends in null.
        MessageEntity type = MessageEntity.getType(sender, false);
        if (type == null) {
            return conversation;
        }

        // Example: cmd "NTF_X" creates the conversation, while any other prefix returns null.
        if (cmd.startsWith("NTF")) {// notification
            conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                    .createNewConversation(msg.getConversationId(), msg.getSender(), EntityGroupType.P2P);
        }
        return conversation;
    }
}
