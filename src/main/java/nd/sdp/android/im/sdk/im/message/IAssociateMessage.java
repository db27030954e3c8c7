/*
 * Reads a message that bundles several forwarded messages. It gives the title, summary and time
 * span, an optional cover, and the source conversation's type as an int, which
 * EntityGroupType.getType(int) converts.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * 组合消息
 */
public interface IAssociateMessage extends ISDPMessage {

    String getTitle();

    String getSummary();

    /**
     * Time of the first forwarded message.
     */
    long getStartTime();

    /**
     * Time of the last forwarded message.
     */
    long getEndTime();

    /**
     * Cover picture, null when there is none.
     */
    IPictureFile getImg();

    /**
     * Entity group type of the conversation the messages come from.
     */
    int getSourceEntityType();
}
