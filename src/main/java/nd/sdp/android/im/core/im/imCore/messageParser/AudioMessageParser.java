/*
 * Converts between audio message XML and AudioMessageImpl. Parsing reads the attributes of the
 * audio tag through XmlTagReader and builds an AudioFileImpl linked both ways with the message.
 * Serializing writes the file's fields back as attributes of a single audio element with
 * XmlSerializer. Each direction lists the attributes in its own order and pairs names with values
 * from its own array.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import nd.sdp.android.im.core.im.util2.XmlMessageWriter;
import nd.sdp.android.im.core.im.util2.XmlTagReader;
import nd.sdp.android.im.core.im.fileImpl.AudioFileImpl;
import nd.sdp.android.im.core.im.messageImpl.AudioMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.im.file.IAudioFile;

import org.xmlpull.v1.XmlSerializer;

/**
 * @description ： 语音消息解析
 */
public class AudioMessageParser implements MessageParser {
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((AudioMessageImpl) pMessage);
    }

    @Override
    public SDPMessageImpl parse(String pContent) {
        return parseAudioMessage(pContent);
    }

    public AudioMessageImpl parseAudioMessage(String pContent) {
        if (TextUtils.isEmpty(pContent)) {
            return null;
        }

        AudioMessageImpl message = new AudioMessageImpl();
        message.setRawMessage(pContent);
        // A null message is returned when the audio tag or its attributes could not be read.
        if (!fillAudioFile(message)) {
            message = null;
        }
        return message;
    }

    /**
     * 语音序列化
     *
     * @param pMessage
     * @return
     */
    @SuppressWarnings("deprecation")
    public String serialize(AudioMessageImpl pMessage) {
        // A missing message or a missing audio file both serialize to an empty string.
        if (pMessage == null) {
            return "";
        }
        IAudioFile audio = pMessage.getAudioFile();
        if (audio == null) {
            return "";
        }
        String url = audio.getUrl();
        String md5 = audio.getMd5();
        int dura = audio.getDuration();
        long filesize = audio.getFilesize();
        String name = audio.getName();
        String mime = audio.getMimeType();

        StringWriter content = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // Sets the output stream while the output string.
            serializer.setOutput(content);
            serializer.startDocument("UTF-8", null);
            String[] names = new String[]{"src", "dura", "size", "name", "md5", "mime"};
            // Values line up by position with names, e.g. a duration of 12 and a size of 2048
            // become dura="12" size="2048".
            String[] values = new String[]{url, String.valueOf(dura), String.valueOf(filesize), name, md5, mime};
            XmlMessageWriter.writeElementWithAttributes(serializer, "audio", names, values);
            // writeElementWithAttributes leaves the audio element open; this closes it.
            serializer.endTag("", "audio");
            serializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        return XmlMessageWriter.toXmlString(content);
    }

    /**
     * 语音文件赋值
     *
     * @param pMessage
     * @return
     */
    private boolean fillAudioFile(AudioMessageImpl pMessage) {
        String rawMessage = pMessage.getRawMessage();

        String tagName = "audio";
        String[] names = {"src", "dura", "size", "name", "mime", "md5"};
        // Values come back in the order of names, which the indexes below rely on.
        String[] values = XmlTagReader.getTagAttributes(rawMessage, tagName, names);
        // Fails unless exactly one value came back for each of the six names.
        if (values == null || names.length != values.length) {
            return false;
        }

        String url = values[0];
        String dura = values[1];
        String size = values[2];
        String name = values[3];
        String mime = values[4];
        String md5 = values[5];

        AudioFileImpl audio = new AudioFileImpl();
        audio.setUrl(url);
        audio.setName(name);
        // The file is set on the message, and further down the message on the file, so each side
        // can reach the other.
        pMessage.setFile(audio);
        audio.setDuration(StringUtils2.parseIntOrZero(dura));

        audio.setFilesize(StringUtils2.parseLongOrZero(size));
        audio.setMimeType(mime);
        audio.setMd5(md5);
        audio.setMessage(pMessage);

        return true;
    }
}
