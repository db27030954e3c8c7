/*
 * Hands both directions to XmlBinder, which maps SmileyMessageImpl to and from XML. No null or
 * empty checks are made here, so those cases depend entirely on XmlBinder.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.SmileyMessageImpl;
import nd.sdp.android.im.core.utils.xmlUtils.XmlBinder;

public class SmileyMessageParser implements MessageParser<SmileyMessageImpl> {

    @Override
    public SmileyMessageImpl parse(String content) {

        return XmlBinder.fromXml(SmileyMessageImpl.class, content);
    }

    @Override
    public String serialize(SmileyMessageImpl message) {
        return XmlBinder.toXml(message);
    }

}
