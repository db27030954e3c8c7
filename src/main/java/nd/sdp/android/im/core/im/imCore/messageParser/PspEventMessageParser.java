/*
 * Builds outgoing event messages as XML. parse never reads content and always returns null.
 * serialize writes an event element with name and eventkey child elements, returning "" for a null
 * message.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import nd.sdp.android.im.core.im.messageImpl.PspEventMessageImpl;
import nd.sdp.android.im.core.im.util2.XmlMessageWriter;

import org.xmlpull.v1.XmlSerializer;

public class PspEventMessageParser implements MessageParser<PspEventMessageImpl> {
    @Override
    public PspEventMessageImpl parse(String content) {
        return null;
    }


    @Override
    public String serialize(PspEventMessageImpl message) {

        String xmlString = "";
        if (message == null) {
            return xmlString;
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", null);
            xmlSerializer.startTag("", "event");

            String name = message.getName();
            // Unlike the link parser, both children are written without an emptiness check, so
            // empty or null values still produce an element.
            XmlMessageWriter.writeTextElement(xmlSerializer, "name", name);

            String eventKey = message.getEventKey();
            XmlMessageWriter.writeTextElement(xmlSerializer, "eventkey", eventKey);

            xmlSerializer.endTag("", "event");

            xmlSerializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        xmlString = XmlMessageWriter.toXmlString(writer);
        return xmlString;
    }
}
