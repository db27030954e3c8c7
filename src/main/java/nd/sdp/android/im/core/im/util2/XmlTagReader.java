/*
 * Pulls single values out of a message XML string, using a new pull parser on each call.
 * getTagText returns what follows the first matching start tag, and getTagAttributes returns
 * chosen attributes of that tag. Tag names match ignoring case, and only the first match is used.
 * Both methods scan at most 100 parser events and print the stack trace on parse errors. They
 * return null when the input is empty, when no tag matches within that limit or when parsing
 * fails.
 */
package nd.sdp.android.im.core.im.util2;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlTagReader {
    /**
     * 从xml字符串中，获取元素内容
     */
    public static String getTagText(final String xmlString, final String tag){
        String text = null;
        // An empty XML string or tag name gives null without any parsing.
        if(TextUtils.isEmpty(xmlString) || TextUtils.isEmpty(tag)) {
            return text;
        }

        XmlPullParser parser;
        InputStream is;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            // The string is encoded as UTF-8 bytes and the parser is given the same encoding, so
            // non-ASCII text is read back unchanged.
            parser.setInput(is, "UTF-8");
            int eventCode = parser.getEventType();
            int count = 0;
            while(eventCode != XmlPullParser.END_DOCUMENT) {
                // Every event counts, including text and end tags, so a matching tag reached after
                // the hundredth event is never seen, and null is returned.
                if(++count > 100) {
                    break;
                }
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if(nodeName.equalsIgnoreCase(tag)) {
                            // Moves one event forward and returns its text; for "<b>hi</b>" with
                            // tag "B", the result is "hi", because matching ignores case.
                            parser.next();
                            String eleText = parser.getText();
                            return eleText;
                        }
                        break;
                    default:
                        break;
                }
                eventCode = parser.next();
            }
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * 读取消息xml格式中，指定标签的属性
     */
    public static String[] getTagAttributes(final String xmlString, final String tag, final String[] tag_att){
        String[] strs = null;
        // A null or empty attribute list also gives null.
        if(TextUtils.isEmpty(xmlString) || TextUtils.isEmpty(tag)
            || tag_att==null || tag_att.length==0) {
            return strs;
        }

        XmlPullParser parser;
        InputStream is;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            parser.setInput(is, "UTF-8");
            int eventCode = parser.getEventType();
            int count = 0;
            while(eventCode != XmlPullParser.END_DOCUMENT) {
                if(++count > 100) {
                    break;
                }
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if(nodeName.equalsIgnoreCase(tag)) {
                            int len = tag_att.length;
                            // The result lines up with tag_att by index, and an attribute missing
                            // from the tag leaves null in its slot: asking for src and alt on an
                            // img with only src="a" gives ["a", null].
                            strs = new String[tag_att.length];
                            for(int i=0;i<len;i++) {
                                String attr_name = tag_att[i];
                                // The lookup uses the empty namespace, the same one
                                // XmlMessageWriter uses for its attributes.
                                String value = parser.getAttributeValue("", attr_name);
                                strs[i] = value;
                            }
                            return strs;

                        }
                        break;
                    default:
                        break;
                }
                eventCode = parser.next();
            }
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return strs;
    }
}
