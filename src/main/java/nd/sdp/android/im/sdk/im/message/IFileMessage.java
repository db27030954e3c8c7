/*
 * A message whose content is one generic file.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.file.ISDPFile;

/**
 * 文件消息
 */
public interface IFileMessage extends ISDPMessage {

    ISDPFile getFile();
}
