/*
 * A box message; its only extra property is how the chat list lays it out.
 */
package nd.sdp.android.im.sdk.im.message;

/**
 * 盒子消息
 */
public interface IBoxMessage extends ISDPMessage {

    /**
     * How the box shows in the chat list (the style of its box element).
     */
    enum BoxDisplay {
        MATCH_PARENT,
        DISPLAY_IN_BUBBLE,
        DISPLAY_NO_BUBBLE
    }

    BoxDisplay getDisplayStyle();
}
