package nd.sdp.android.im.sdk.im.message;

/**
 * 服务号事件消息
 */
public interface IEventMessage extends ISDPMessage {
}
