/*
 * Base for parsers of file-like messages. parse passes the content to parseFileMessage, which
 * wraps it in a FileMessageImpl and calls the subclass's parseFile. parseFile reads the attributes
 * and calls fillFileMessage to attach an SDPFileImpl. Any exception from parseFile turns the
 * result into null, so callers get either a filled message or nothing. Subclasses supply
 * serialize.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.utils.StringUtils2;

abstract class AbstractFileMessageParser implements MessageParser {
    @Override
    public SDPMessageImpl parse(String pContent) {
        return parseFileMessage(pContent);
    }

    public FileMessageImpl parseFileMessage(String pContent) {
        // Null or empty content gives null without calling parseFile.
        if (TextUtils.isEmpty(pContent)) {
            return null;
        }

        FileMessageImpl message = new FileMessageImpl();
        // Set before parseFile because subclasses read the attributes back from the raw message.
        message.setRawMessage(pContent);
        try {
            parseFile(message);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("AbstractFileMessageParser", "file parser faild content " + pContent);
            message = null;
        }

        return message;
    }

    /**
     * 实际文件解析
     *
     * @param message2
     * @throws Exception
     */
    protected abstract void parseFile(FileMessageImpl message2) throws Exception;

    /**
     * 文件赋值
     *
     * @param pUrl
     * @param pName
     * @param pMime_type
     * @param pMd5
     * @param pFilesize
     * @param pMessage
     */
    protected void fillFileMessage(String pUrl, String pName, String pMime_type, String pMd5, String pFilesize, FileMessageImpl pMessage) {
        SDPFileImpl file = new SDPFileImpl();
        file.setUrl(pUrl);
        file.setName(pName);
        // With no MIME type given, one is derived from the file name through AudioFileUtils.
        if (TextUtils.isEmpty(pMime_type)) {
            file.setMimeType(AudioFileUtils.getMimeType(pName));
        } else {
            file.setMimeType(pMime_type);
        }
        // The message and the file point to each other: the file is set on the message here, and
        // the message on the file below.
        pMessage.setFile(file);
        file.setFilesize(StringUtils2.parseLongOrZero(pFilesize));
        file.setMd5(pMd5);
        file.setMessage(pMessage);
    }
}
