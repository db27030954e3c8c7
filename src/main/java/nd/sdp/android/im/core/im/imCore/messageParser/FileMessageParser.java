/*
 * Reads and writes file messages in XML. parseFile, called by the base class, takes the src, name,
 * mime, md5 and size attributes of the file tag and hands them to fillFileMessage. serialize
 * writes the file's fields back as attributes of one file element. A read failure is thrown as
 * IMException, which the base class turns into a null message.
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
 * @description ： 文件消息解析
 */
public class FileMessageParser extends AbstractFileMessageParser {
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((FileMessageImpl) pMessage);
    }

    @Override
    protected void parseFile(FileMessageImpl pFileMessage) throws Exception {
        String rawMessage = pFileMessage.getRawMessage();
        String tagName = "file";
        String[] names = {"src", "name", "mime", "md5", "size"};
        // Values arrive in the order of names, which the indexes below rely on.
        String[] values = XmlTagReader.getTagAttributes(rawMessage, tagName, names);
        // Fails unless there is one value for each of the five names.
        if (values == null || names.length != values.length) {
            throw new IMException(0, "parse File Message Faild " + rawMessage);
        }

        String url = values[0];
        String name = values[1];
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
        // A null message or a message without a file serializes to an empty string.
        if (file == null) {
            return "";
        }
        String url = file.getUrl();
        String md5 = file.getMd5();
        String name = file.getName();
        long filesize = file.getFilesize();
        String mime = file.getMimeType();
        // The compressed attribute is always written, with no content.
        String compressed = "";

        StringWriter content = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();

        try {
            // Sets the output stream while the output string.
            serializer.setOutput(content);
            serializer.startDocument("UTF-8", null);
            // These attributes come in a different order from parseFile's names; each side pairs
            // names with values from its own arrays.
            String[] names = new String[]{"src", "name", "size", "compressed", "md5", "mime"};
            String[] values = new String[]{url, name, String.valueOf(filesize), compressed, md5, mime};
            XmlMessageWriter.writeElementWithAttributes(serializer, "file", names, values);
            // Closes the element that writeElementWithAttributes leaves open.
            serializer.endTag("", "file");
            serializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        return XmlMessageWriter.toXmlString(content);
    }
}
