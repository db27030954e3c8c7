/*
 * A picture message whose content is the original picture file.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * 图片消息
 */
public interface IPictureMessage extends ISDPMessage {

    IPictureFile getOriPicture();
}
