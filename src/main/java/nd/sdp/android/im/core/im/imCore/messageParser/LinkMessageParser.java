/*
 * Converts link-card messages between XML text and LinkMessageImpl objects. parse keeps the raw
 * text on the message. It then calls parseLinkXml, which walks pull-parser events to the link
 * start tag and reads its two href attributes. parseLinkXml hands off to parseLinkElements, which
 * fills title, summary, from and picture from the child elements until the closing link tag. Any
 * exception, including the 100-event loop guards, turns the result into null. serialize does the
 * reverse and skips every empty field.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.messageImpl.LinkMessageImpl;
import nd.sdp.android.im.core.im.util2.XmlMessageWriter;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.exception.IMException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LinkMessageParser implements MessageParser<LinkMessageImpl> {
    @Override
    public LinkMessageImpl parse(String content) {
        // Null or empty content returns null without creating or parsing anything.
        LinkMessageImpl message = null;
        if (!TextUtils.isEmpty(content)) {
            message = new LinkMessageImpl();
            // The raw text is stored before parsing because the loop-guard exceptions build their
            // message from getRawMessage.
            message.setRawMessage(content);
            try {
                parseLinkXml(content, message);
            } catch (Exception e) {
                e.printStackTrace();
                message = null;
            }
        }
        return message;
    }


    @Override
    public String serialize(LinkMessageImpl message) {
        String xmlString = "";
        // A null message serializes to an empty string rather than throwing.
        if (message == null) {
            return xmlString;
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", null);
            xmlSerializer.startTag("", "link");
            String url = message.getUrl();
            // Both href attributes must be written before any child element, because XmlSerializer
            // only accepts attributes while the start tag is still open; moving them below the
            // title write would throw IllegalStateException.
            if (!TextUtils.isEmpty(url)) {
                xmlSerializer.attribute("", "data-href", url);
            }

            String pcUrl = message.getPcUrl();
            if (!TextUtils.isEmpty(pcUrl)) {
                xmlSerializer.attribute("", "pc-href", pcUrl);
            }


            String title = message.getTitle();
            if (!TextUtils.isEmpty(title)) {
                XmlMessageWriter.writeTextElement(xmlSerializer, "title", title);
            }

            String summary = message.getSummary();
            if (!TextUtils.isEmpty(summary)) {
                XmlMessageWriter.writeTextElement(xmlSerializer, "summary", summary);
            }

            String from = message.getFrom();
            if (!TextUtils.isEmpty(from)) {
                XmlMessageWriter.writeTextElement(xmlSerializer, "from", message
                        .getFrom());
            }
            // picture
            if (null != message.getPictureFile()) {
                XmlMessageWriter.writePicture(xmlSerializer, message.getPictureFile());
            }

            xmlSerializer.endTag("", "link");

            xmlSerializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        xmlString = XmlMessageWriter.toXmlString(writer);
        return xmlString;
    }


    /**
     * Precondition: the parser sits on the link START_TAG. Every event up to the matching END_TAG
     * counts toward the 100-event guard. Example: <title>Hi</title> uses two iterations: one for
     * the start tag, where next() moves to the text, and one for the end tag.
     */
    private void parseLinkElements(XmlPullParser parser, LinkMessageImpl linkMessage) throws Exception {
        int eventType = parser.next();
        String elementTag = parser.getName();
        int iteratorCount = 0;
        // The END_TAG test runs first, so the name comparison only happens on end tags. End tags
        // always carry a name, so elementTag cannot be null there. Unknown child elements are
        // passed over without error.
        while (!(eventType == XmlPullParser.END_TAG && elementTag.equals("link"))) {
            iteratorCount++;
            if (iteratorCount > 100) {
                throw new IMException(0, "dead loop:" + linkMessage.getRawMessage());
            }
            // A null name marks a text event, and end tags carry nothing to read, so only start
            // tags of known children are handled.
            if (elementTag != null && eventType != XmlPullParser.END_TAG) {
                if (elementTag.equals("title")) {
                    parser.next();
                    linkMessage.setTitle(parser.getText());
                } else if (elementTag.equals("image") || elementTag.equals("img")) {
                    PictureFileImpl image = new PictureFileImpl();
                    image.setWidth(StringUtils2.parseIntOrZero(parser.getAttributeValue("",
                            "width")));
                    image.setUrl(parser.getAttributeValue("",
                            "src"));
                    image.setMd5(parser.getAttributeValue("", "md5"));
                    image.setName(parser.getAttributeValue("",
                            "alt"));
                    image.setHeight(StringUtils2.parseIntOrZero(parser.getAttributeValue("",
                            "height")));
                    image.setFilesize(StringUtils2.parseIntOrZero(parser.getAttributeValue("",
                            "size")));
                    image.setMimeType(parser.getAttributeValue("",
                            "mime"));
                    linkMessage.setPictureFile(image);
                } else if (elementTag.equals("summary")) {
                    parser.next();
                    linkMessage.setSummary(parser.getText());
                } else if (elementTag.equals("from")) {
                    parser.next();
                    linkMessage.setFrom(parser.getText());
                }
            }
            // Advancing here also moves past the text event that the title, summary and from
            // branches stepped onto.
            eventType = parser.next();
            elementTag = parser.getName();
        }
    }

    private void parseLinkXml(String content, LinkMessageImpl outMessage) throws Exception {

        if (TextUtils.isEmpty(content) || outMessage == null) {
            return;
        }
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // Relaxed mode lets the platform parser accept input that is not strictly well-formed XML.
        parser.setFeature(Xml.FEATURE_RELAXED, true);
        // The string is encoded as UTF-8 and the parser is told the same encoding, so multi-byte
        // characters survive the round trip.
        InputStream inputStream = new ByteArrayInputStream(content
                .getBytes("UTF-8"));
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        int iteratorCount = 0;
        // This outer guard counts only top-level events, because parseLinkElements consumes
        // everything inside a link element itself.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            iteratorCount++;
            if (iteratorCount > 100) {
                throw new IMException(0, "dead loop:" + outMessage.getRawMessage());
            }
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // The root tag matches case-insensitively. Attributes are read before
                    // descending, because parseLinkElements moves the parser off this start tag.
                    if (null != name && name.equalsIgnoreCase("link")) {
                        outMessage.setUrl(parser.getAttributeValue("",
                                "data-href"));
                        outMessage.setPcUrl(parser.getAttributeValue("",
                                "pc-href"));
                        // After it returns, the parser is on the closing link tag, and the next()
                        // below resumes from there; a second link element would overwrite the same
                        // fields.
                        parseLinkElements(parser, outMessage);
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                default:
                    // NOOP
                    break;
            }
            eventType = parser.next();
        }
    }
}
