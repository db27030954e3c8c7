/*
 * Message type for a stream transfer notice (a file or folder). The constructor tags the content
 * type as STREAM. The type and file name are plain transient fields: whoever builds the message
 * fills them, and IStreamMessage reads them.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.IStreamMessage;

/**
 * 文件流消息: the notice of a file or folder transfer that the sender closed.
 */
public class StreamMessageImpl extends SDPMessageImpl implements IStreamMessage {

    @Transient
    private int mType;

    @Transient
    private String mFileName;

    public StreamMessageImpl() {
        contentType = ContentType.STREAM.getStringValue();
    }

    @Override
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }
}
