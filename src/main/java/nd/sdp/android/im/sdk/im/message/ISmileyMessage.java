package nd.sdp.android.im.sdk.im.message;

/**
 * 表情消息
 */
public interface ISmileyMessage extends ISDPMessage {
}
