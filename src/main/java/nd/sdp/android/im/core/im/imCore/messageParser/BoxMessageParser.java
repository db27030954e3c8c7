/*
 * Parses embedded web page messages with Jsoup. The raw text is kept as is, and the first box
 * element, if present, supplies the replace id, the display style and whether the replace time is
 * needed. Serializing returns the raw text unchanged.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.messageImpl.BoxMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.message.IBoxMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @description ： 嵌入式网页消息解析
 */
public class BoxMessageParser implements MessageParser {
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((BoxMessageImpl) pMessage);
    }

    @Override
    public SDPMessageImpl parse(String pContent) {
        return parseBoxMessage(pContent);
    }

    public BoxMessageImpl parseBoxMessage(String pContent) {
        if (TextUtils.isEmpty(pContent)) {
            return null;
        }

        BoxMessageImpl message = new BoxMessageImpl();
        message.setRawMessage(pContent);

        // Jsoup parses leniently, so content without a box element still yields a message with
        // only the raw text set.
        Document doc = Jsoup.parse(pContent);
        Elements box = doc.getElementsByTag("box");
        if (box != null) {
            Element mBox = box.first();
            if (mBox != null) {
                // Jsoup returns an empty string for a missing attribute, so replaceId and botStyle
                // are never null here.
                String replaceId = mBox.attr("data-replaceid");
                String botStyle = mBox.attr("style");
                IBoxMessage.BoxDisplay displayStyle = IBoxMessage.BoxDisplay.MATCH_PARENT;
                // Plain substring tests: display:table-cell selects DISPLAY_IN_BUBBLE and
                // display:table-block selects DISPLAY_NO_BUBBLE. Anything else, including the same
                // text with a space after the colon, keeps MATCH_PARENT.
                if (botStyle.contains("display:table-cell")) {
                    displayStyle = IBoxMessage.BoxDisplay.DISPLAY_IN_BUBBLE;
                } else if (botStyle.contains("display:table-block")) {
                    displayStyle = IBoxMessage.BoxDisplay.DISPLAY_NO_BUBBLE;
                }
                message.setDisplayStyle(displayStyle);
                message.setReplaceId(replaceId);

                // data-replacetime counts only when a replace id is present. Only the value false,
                // in any letter case, turns the flag off; any other value leaves the message's
                // default.
                if (!TextUtils.isEmpty(replaceId)) {
                    String replaceTime = mBox.attr("data-replacetime");
                    if (!TextUtils.isEmpty(replaceTime) && replaceTime.equalsIgnoreCase("false")) {
                        message.setIsNeedReplaceTime(false);
                    }
                }
            }
        }

        return message;
    }

    /**
     * 序列化
     *
     * @param pMessage
     * @return
     */
    public String serialize(BoxMessageImpl pMessage) {
        return pMessage == null ? "" : pMessage.getRawMessage();
    }
}
