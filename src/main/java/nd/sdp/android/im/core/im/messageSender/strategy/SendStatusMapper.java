/*
 * Turns the core operator's integer send status for a local message id into a MessageStatus.
 */
package nd.sdp.android.im.core.im.messageSender.strategy;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 消息发送状态映射类
 */
final class SendStatusMapper {
    static MessageStatus toMessageStatus(String localMsgId){
        int sendStatus = _IMManager.instance.getCoreOperator().getMessageSendStatus(localMsgId);
        return toMessageStatus(sendStatus);
    }

    private static MessageStatus toMessageStatus(int status){
        MessageStatus result;
        // 0 maps to sending, 1 to success and 2 to fail; any other value is also treated as fail.
        switch (status) {
            case 0:
                result = MessageStatus.SEND_SENDING;
                break;
            case 1:
                result = MessageStatus.SEND_SUCCESS;
                break;
            case 2:
                result = MessageStatus.SEND_FAIL;
                break;
            default:
                result = MessageStatus.SEND_FAIL;
                break;
        }
        return result;
    }
}
