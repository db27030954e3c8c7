package nd.sdp.android.im.sdk.im.observer;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 消息监听接口
 * <p> 用于监听消息部分事件 </p>
 */
public interface MessageObserver {
    /**
     * 接收消息
     * @param message 接收到的消息
     */
    void onMessageReceived(ISDPMessage message);

    /**
     * 消息发送成功
     * @param message 消息
     */
    void onMessageSent(ISDPMessage message);

    /**
     * 消息发送失败
     * @param message 消息
     */
    void onMessageFailed(ISDPMessage message);

    /**
     * 消息修改通知动作
     * @param message 消息
     * @param action 动作
     */
    void onMessageChanged(ISDPMessage message, String action);
}
