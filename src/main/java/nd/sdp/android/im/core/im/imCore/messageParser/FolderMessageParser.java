/*
 * Reads and writes folder messages through the shared file-message path of the base class.
 * parseFile marks the message as a folder, then reads the folder tag's src, name, encoding, md5
 * and size, storing the encoding value as the file's MIME type. serialize writes that MIME type
 * back as encoding and trims it from the end of the name.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import nd.sdp.android.im.core.im.util2.XmlMessageWriter;
import nd.sdp.android.im.core.im.util2.XmlTagReader;
import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.file.ISDPFile;

import org.xmlpull.v1.XmlSerializer;

/**
 * @description ： 目录消息解析
 */
public class FolderMessageParser extends AbstractFileMessageParser {
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((FileMessageImpl) pMessage);
    }

    @Override
    protected void parseFile(FileMessageImpl pFileMessage) throws Exception {
        // The folder mark is set before reading, so it is set even when reading then fails; the
        // base class discards the message in that case.
        pFileMessage.setFolder();

        String rawMessage = pFileMessage.getRawMessage();
        String tagName = "folder";
        String[] names = {"src", "name", "encoding", "md5", "size"};
        String[] values = XmlTagReader.getTagAttributes(rawMessage, tagName, names);
        if (values == null || names.length != values.length) {
            throw new IMException(0, "parse folder Message Faild " + rawMessage);
        }

        String url = values[0];
        String name = values[1];
        // The encoding attribute fills the MIME type slot; when it is empty, fillFileMessage
        // derives a type from the name instead.
        String mime_type = values[2];
        String md5 = values[3];
        String fileSize = values[4];

        fillFileMessage(url, name, mime_type, md5, fileSize, pFileMessage);
    }

    /**
     * 序列化
     *
     * @param pMessage
     * @return
     */
    @SuppressWarnings("deprecation")
    public String serialize(FileMessageImpl pMessage) {
        if (pMessage == null) {
            return "";
        }
        ISDPFile file = pMessage.getFile();
        if (file == null) {
            return "";
        }
        String url = file.getUrl();
        String md5 = file.getMd5();
        String name = file.getName();
        long filesize = file.getFilesize();
        String mimeType = file.getMimeType();
        // Cuts "." plus the MIME type and everything after it, at its last occurrence, e.g.
        // photos.zip with zip becomes photos, and a.zip.bak becomes a. No match, or a match at
        // index 0 as in .zip, leaves the name unchanged.
        if (name != null) {
            int index = name.lastIndexOf("." + mimeType);
            if (index > 0) {
                name = name.substring(0, index);
            }
        }

        StringWriter content = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // Sets the output stream while the output string.
            serializer.setOutput(content);
            serializer.startDocument("UTF-8", null);
            // No mime attribute is written; the type travels in encoding, the attribute parseFile
            // reads it from.
            String[] names = new String[]{"src", "name", "size", "encoding", "md5"};
            String[] values = new String[]{url, name, String.valueOf(filesize), mimeType, md5};
            XmlMessageWriter.writeElementWithAttributes(serializer, "folder", names, values);
            // Closes the element that writeElementWithAttributes leaves open.
            serializer.endTag("", "folder");
            serializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        return XmlMessageWriter.toXmlString(content);
    }
}
