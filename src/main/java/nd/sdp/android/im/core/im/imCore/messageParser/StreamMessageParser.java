/*
 * Recognises only one kind of stream message: one whose stream tag has a session and an action of
 * sender_close, with close_reason 1. parse returns null for empty content or any other stream
 * message. serialize returns the stored raw text unchanged.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.messageImpl.StreamMessageImpl;
import nd.sdp.android.im.core.im.util2.XmlTagReader;

public class StreamMessageParser implements MessageParser<StreamMessageImpl> {

    @Override
    public StreamMessageImpl parse(String content) {
        StreamMessageImpl streamMessage = null;
        if (!TextUtils.isEmpty(content)) {
            streamMessage = new StreamMessageImpl();
            streamMessage.setRawMessage(content);
            // The result is replaced by the details parse, which may be null even though a message
            // was created.
            streamMessage = parseStreamDetails(streamMessage);
        }
        return streamMessage;
    }

    @Override
    public String serialize(StreamMessageImpl streamMessage) {
        if (streamMessage == null) {
            return "";
        }
        return streamMessage.getRawMessage();
    }


    private StreamMessageImpl parseStreamDetails(StreamMessageImpl streamMessage) {
        String oriString = streamMessage.getRawMessage();
        String[] keys = new String[]{"session",
                "action"};
        String[] values = XmlTagReader
                .getTagAttributes(oriString,
                        "stream", keys);
        // Both session and action must be present; a missing one rejects the message.
        if (values == null || keys.length != values.length
                || values[0] == null || values[1] == null) {
            return null;
        }

        String closeReason = XmlTagReader.getTagText(oriString,
                "close_reason");
        // Both conditions must hold. For example, action SENDER_CLOSE with close_reason 1 is
        // accepted, but close_reason 2 or any other action returns null.
        if (!"1".equals(closeReason)
                || !"sender_close"
                .equalsIgnoreCase(values[1])) {
            return null;
        }

        // 0: file, 1: folder
        int type = 0;
        String streamName = "";
        String[] key1 = new String[]{"name"};
        String[] value1 = XmlTagReader
                .getTagAttributes(oriString,
                        "file", key1);
        // A file tag wins over a folder tag. Only a folder sets type 1, and with neither tag the
        // name stays "" and the type stays 0.
        if (value1 != null && value1.length > 0) {
            streamName = value1[0];
        } else {
            value1 = XmlTagReader.getTagAttributes(oriString,
                    "folder", key1);
            if (value1 != null && value1.length > 0) {
                streamName = value1[0];
                type = 1;
            }
        }
        streamMessage.setType(type);
        streamMessage.setFileName(streamName);
        return streamMessage;
    }

}
