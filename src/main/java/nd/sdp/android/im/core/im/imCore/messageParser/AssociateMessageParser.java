package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.xmlUtils.XmlBinder;

/**
 * Binds AssociateMessageImpl to and from XML.
 */
public class AssociateMessageParser implements MessageParser {

    /* (non-Javadoc)
    * @see nd.sdp.android.im.core.im.imCore.messageParser.MessageParser#serialize(nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl)
    */
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((AssociateMessageImpl) pMessage);
    }

    /* (non-Javadoc)
     * @see nd.sdp.android.im.core.im.imCore.messageParser.MessageParser#parse(java.lang.String)
     */
    @Override
    public SDPMessageImpl parse(String pContent) {
        return parseAssociateMessage(pContent);
    }

    /**
     * There is no empty-content check and no raw message set here. Parsing and serialization both
     * depend entirely on XmlBinder.
     */
    public AssociateMessageImpl parseAssociateMessage(String pContent) {
        AssociateMessageImpl message = XmlBinder.fromXml(AssociateMessageImpl.class, pContent);
        return message;
    }

    /**
     * 序列化
     *
     * @param pMessage
     * @return
     */
    public String serialize(AssociateMessageImpl pMessage) {
        return XmlBinder.toXml(pMessage);
    }

}
