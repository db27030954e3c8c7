/*
 * Filter that handles a recall notice. It reads msg_time from the raw message JSON and finds the
 * stored message with that time under the conversation's getDraft() value. It deletes that message
 * locally unless its recall flag already shows success or received.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.callback.MessageFilter2;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *处理消息发送后的撤回消息
 */
public class RecallSuccessProcessor implements MessageFilter2{

    @Override
    public boolean matches(ISDPMessage pMessage, ConversationImpl pConversation) {
        // Returns true whenever both the message and the conversation are non-null, even if the
        // JSON fails to parse or no message is found; false only for null input.
        boolean matched = true;
        if (pMessage != null && pConversation != null) {
            try {
                JSONObject obj = new JSONObject(pMessage.getRawMessage());
                // optLong yields 0 when msg_time is absent, so the lookup then runs with time 0.
                long msgTime = obj.optLong("msg_time");
                SDPMessageImpl msgToRecall = MessageDbUtils.getMessageByTime(pConversation.getDraft(), msgTime);
                //通过此方法是否能获取到消息对象
                if (msgToRecall != null && msgToRecall.getRecallFlag() != RecallFlag.RECALL_SUCCESS.getValue()
                        && msgToRecall.getRecallFlag() != RecallFlag.RECALL_RECEIVED.getValue()) {
                    // Messages already marked RECALL_SUCCESS or RECALL_RECEIVED are left in place,
                    // so a repeated notice does not delete them.
                    pConversation.deleteLocalMessage(msgToRecall);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            matched = false;
        }
        return matched;
    }
}
