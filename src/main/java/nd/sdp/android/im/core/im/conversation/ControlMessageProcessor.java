/*
 * Routes an incoming control message to a handler chosen by its control type. The single enum
 * instance builds a fixed map from control type to MessageFilter2 handler when it is constructed.
 * processMessage looks up the handler for a message and returns whether that handler consumed it.
 */
package nd.sdp.android.im.core.im.conversation;

import java.util.HashMap;
import java.util.Map;

import nd.sdp.android.im.core.im.conversation.callback.MessageFilter2;
import nd.sdp.android.im.core.im.conversation.handler.RecallReceivedProcessor;
import nd.sdp.android.im.core.im.conversation.handler.RecallSuccessProcessor;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 指令消息处理工厂类
 */
public enum ControlMessageProcessor {
    INSTACNE;

    /**
     * Filled only in the constructor, and no method here adds or removes entries, so the lookup
     * table does not change after the enum constant is built.
     */
    private Map<ControlType, MessageFilter2> mProcessorMap = new HashMap<>();

    private ControlMessageProcessor() {
        mProcessorMap.put(ControlType.RECALL_MESSAGE, new RecallReceivedProcessor());
        mProcessorMap.put(ControlType.BURN, new RecallSuccessProcessor());
    }

    /**
     * 处理指令消息
     *
     * @param message message
     * @param conv    会话
     * @return consume
     */
    public boolean processMessage(ISDPMessage message, ConversationImpl conv) {
        // A null message or a non-control message is reported as not consumed, so the caller can
        // handle it as an ordinary message.
        if (message == null || !(message instanceof IControlMessage)) {
            return false;
        }
        ControlType controlType = (((IControlMessage) message).getControlType());
        if (controlType == null) {
            return false;

        }
        MessageFilter2 processor = mProcessorMap.get(controlType);
        // A control type with no registered handler returns false; only the two types mapped in
        // the constructor can reach a handler.
        return !(processor == null) && processor.matches(message, conv);
    }
}
