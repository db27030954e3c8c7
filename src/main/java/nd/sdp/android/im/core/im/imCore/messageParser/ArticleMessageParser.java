/*
 * Parses article XML into an ArticleMessageImpl holding a list of ArticleItem entries, and
 * serializes by returning the stored raw text unchanged. parseInto walks the document with a
 * relaxed pull parser and calls parseItems on each article start tag. parseItems gathers item
 * elements and calls parseItem for each one's title, summary, subtitle and image. All three
 * methods share one parser cursor, so each nested call must stop on its own closing tag for its
 * caller to resume correctly. Each loop counts its own events and throws past 100; any exception
 * makes parseArticleMessage return null.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.messageImpl.ArticleMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.message.ArticleItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ArticleMessageParser implements MessageParser {
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((ArticleMessageImpl) pMessage);
    }

    @Override
    public SDPMessageImpl parse(String pContent) {
        return parseArticleMessage(pContent);
    }

    /**
     * Returns null for null or empty content and for any content that fails to parse.
     */
    public ArticleMessageImpl parseArticleMessage(String pContent) {
        if (TextUtils.isEmpty(pContent)) {
            return null;
        }

        ArticleMessageImpl message = new ArticleMessageImpl();
        message.setRawMessage(pContent);

        try {
            parseInto(pContent, message);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("ArticleMessageParser", "parse faild content:" + pContent);
            message = null;
        }

        return message;
    }

    /**
     * 序列化
     *
     * @param pMessage
     * @return
     */
    public String serialize(ArticleMessageImpl pMessage) {
        // A null message gives an empty string; otherwise the raw text kept at parse time is
        // returned as is.
        return pMessage == null ? "" : pMessage.getRawMessage();
    }

    /**
     * 解析
     *
     * @param dataToParse
     * @param message
     * @throws Exception
     */
    public void parseInto(String dataToParse, ArticleMessageImpl message) throws Exception {
        // With null input the method returns at once and the message is left untouched.
        if (null == dataToParse || null == message) {
            return;
        }
        int deadCount = 0;

        XmlPullParser xmlPull = XmlPullParserFactory.newInstance().newPullParser();
        // Relaxed mode lets the Android parser accept markup that is not strictly well formed.
        xmlPull.setFeature(Xml.FEATURE_RELAXED, true);

        // The text is encoded to UTF-8 bytes and read back with the same encoding, so non-ASCII
        // characters survive.
        InputStream is = new ByteArrayInputStream(dataToParse.getBytes("UTF-8"));

        xmlPull.setInput(is, "UTF-8");
        for (int eventCode = xmlPull.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = xmlPull
                .next()) {
            // Caps this top-level loop at 100 events. A longer run throws IMException, which
            // parseArticleMessage turns into a null message.
            if (++deadCount > 100) {
                throw new IMException(0, "dead loop:" + dataToParse);
            }

            switch (eventCode) {
                case XmlPullParser.START_TAG:

                    String strTag = xmlPull.getName();

                    if (strTag == null) {
                        break;
                    }

                    // This match ignores case, while the nested tag checks are case-sensitive.
                    // When parseItems returns, the cursor stands on the closing article tag and
                    // this loop continues from there.
                    if (strTag.equalsIgnoreCase("article")) {
                        parseItems(xmlPull, message);

                    }

                    break;
            }
        }
    }

    /**
     * 解析图文消息实体类
     *
     * @param xmlPull
     * @param message
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    private void parseItems(XmlPullParser xmlPull, ArticleMessageImpl message) throws Exception {
        int deadCount = 0;
        int eventCode = -1;
        String strTag = "";

        // Steps past the article start tag. getName is null for text events, which the loop skips.
        eventCode = xmlPull.next();
        strTag = xmlPull.getName();

        ArrayList<ArticleItem> items = new ArrayList<ArticleItem>();

        // Runs until the closing article tag. strTag.equals is only reached for end tags, where
        // the name is set.
        while (eventCode != XmlPullParser.END_TAG || !strTag.equals("article")) {
            if (++deadCount > 100) {
                throw new IMException(0, "dead loop:" + message.getRawMessage());
            }

            // Text events and closing tags are skipped.
            if (strTag == null || eventCode == XmlPullParser.END_TAG) {
            } else if (strTag.equals("item")) {

                ArticleItem item = new ArticleItem();
                // The link comes from data-href and is URL-decoded only when nonempty, e.g. a%2Fb
                // becomes a/b.
                item.href = xmlPull.getAttributeValue("", "data-href");
                if (!TextUtils.isEmpty(item.href)) {
                    item.href = URLDecoder.decode(item.href, "UTF-8");
                }

                // parseItem consumes everything up to the closing item tag, so the next call to
                // next continues after this item.
                parseItem(xmlPull, item);
                items.add(item);
            }

            eventCode = xmlPull.next();
            strTag = xmlPull.getName();
        }

        // The list replaces the message's items even when no item was found, leaving an empty
        // list.
        message.setItems(items);
    }

    /**
     * 图文消息标签解析
     *
     * @param xmlPull
     * @param item
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    private void parseItem(XmlPullParser xmlPull, ArticleItem item) throws Exception {
        int deadCount = 0;
        int eventCode = -1;
        String strTag = "";

        eventCode = xmlPull.next();
        strTag = xmlPull.getName();

        while (eventCode != XmlPullParser.END_TAG || !strTag.equals("item")) {
            if (++deadCount > 100) {
                throw new IMException(0, "dead loop:parseArticleItem");
            }

            if (strTag == null || eventCode == XmlPullParser.END_TAG) {
            } else if (strTag.equals("title")) {
                // Moves onto the text inside the tag and reads it; the loop then skips the closing
                // tag that follows.
                xmlPull.next();
                item.title = xmlPull.getText();
            } else if (strTag.equals("image") || strTag.equals("img")) {
                // An image or img tag is read entirely from its attributes. If an item holds more
                // than one, the later one replaces the earlier.
                PictureFileImpl image = new PictureFileImpl();
                image.setWidth(StringUtils2.parseIntOrZero(xmlPull.getAttributeValue("", "width")));
                image.setUrl(xmlPull.getAttributeValue("", "src"));
                image.setMd5(xmlPull.getAttributeValue("", "md5"));
                image.setName(xmlPull.getAttributeValue("", "alt"));
                image.setHeight(StringUtils2.parseIntOrZero(xmlPull.getAttributeValue("", "height")));
                image.setFilesize(StringUtils2.parseIntOrZero(xmlPull.getAttributeValue("", "size")));
                image.setMimeType(xmlPull.getAttributeValue("", "mime"));
                item.pictureFile = image;
            } else if (strTag.equals("summary")) {
                xmlPull.next();
                item.summary = xmlPull.getText();
            } else if (strTag.equals("subtitle")) {
                xmlPull.next();
                item.subTitle = xmlPull.getText();
            }

            eventCode = xmlPull.next();
            strTag = xmlPull.getName();
        }
    }
}
