package nd.sdp.android.im.sdk.im.message;

/**
 * 富文本消息
 */
public interface IRichMessage extends ISDPMessage {
}
