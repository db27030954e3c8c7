/*
 * Converts video messages between an XML body and VideoMessageImpl objects. Parsing stores the raw
 * text on a new message and then fills it through parseInto. parseInto scans events with a relaxed
 * pull parser until it meets a div start tag, then hands the parser to parseDivContent.
 * parseDivContent reads an image or img tag as the thumbnail and a video tag as the file. Each
 * loop stops after 100 events by throwing IMException, which parseVideoMessage turns into a null
 * result. Serializing writes one div holding the thumbnail, then the video, through
 * XmlMessageWriter.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.core.im.fileImpl.VideoThumb;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.core.im.util2.XmlMessageWriter;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.exception.IMException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class VideoMessageParser implements MessageParser{
    @Override
    public String serialize(SDPMessageImpl msg) {
        // The message must really be a VideoMessageImpl; any other SDPMessageImpl subclass makes
        // this cast throw ClassCastException.
        return toXml((VideoMessageImpl)msg);
    }

    @Override
    public SDPMessageImpl parse(String message) {
        return parseVideoMessage(message);
    }

    /**
     * Returns null for null or empty text, or when parseInto throws IMException after hitting its
     * loop limit. XML and IO errors are caught inside parseInto, so for those this still returns a
     * message with whatever fields were read before the error.
     */
    public VideoMessageImpl parseVideoMessage(String msgText){
        VideoMessageImpl msg = null;

        if(!TextUtils.isEmpty(msgText)){
            msg = new VideoMessageImpl();
            // Set before parsing so that the loop-limit exception text can include the raw body.
            msg.setRawMessage(msgText);
            try {
                parseInto(msgText, msg);
            } catch (IMException e) {
                e.printStackTrace();
                msg = null;
            }
        }

        return msg;
    }

    /**
     * A null message gives an empty string. Serializer exceptions are only printed, and whatever
     * the writer already holds is still passed to toXmlString.
     */
    public String toXml(VideoMessageImpl videoMessage) {
        if (videoMessage == null) {
            return "";
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        final String namespace = "";
        final String divTag = "div";

        try {

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);

            //div element
            serializer.startTag(namespace, divTag);

            // Both children are optional; a missing thumbnail or video file simply leaves its
            // element out of the div.
            if(videoMessage.getThumb() != null) {
                XmlMessageWriter.writePicture(serializer, videoMessage.getThumb());
            }
            //video element
            if(videoMessage.getVideoFile() != null) {
                XmlMessageWriter.writeVideo(serializer, videoMessage.getVideoFile());
            }
            //end of the div element
            serializer.endTag(namespace, divTag);

            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return XmlMessageWriter.toXmlString(writer);
    }

    /**
     * Expects the parser to sit on a div START_TAG and consumes events up to the first END_TAG
     * named exactly "div", leaving the parser there for the caller's next(). Each image, img or
     * video start tag builds a fresh object, so a later duplicate tag replaces the earlier one on
     * the message.
     */
    private static void parseDivContent(XmlPullParser xp, VideoMessageImpl videoMessage) throws XmlPullParserException, IOException, IMException {
        int innerEventType = xp.next();
        String innerTagName = xp.getName();
        // Counts every event inside the div, including text and end tags. For
        // "<div><img/><video/></div>" the loop runs four times (img start and end, video start and
        // end) and then stops at the div end tag, well under the limit of 100.
        int maxLoopCount = 0;
        while (!(innerEventType == XmlPullParser.END_TAG && innerTagName.equals("div"))) {
            maxLoopCount++;
            if (maxLoopCount > 100) {
                throw new IMException(0, "dead loop:" + videoMessage.getRawMessage());
            }
            // Text events have a null name, and end tags are skipped so that a closing image or
            // video tag does not build a second object.
            if (innerTagName != null && innerEventType != XmlPullParser.END_TAG) {
                if (innerTagName.equals("image") || innerTagName.equals("img")) {
                    VideoThumb thumb = new VideoThumb();
                    thumb.setUrl(xp.getAttributeValue("", "src"));
                    thumb.setMimeType(xp.getAttributeValue("", "mime"));
                    thumb.setWidth(StringUtils2.parseIntOrZero(xp.getAttributeValue("", "width")));
                    thumb.setHeight(StringUtils2.parseIntOrZero(xp.getAttributeValue("", "height")));
                    thumb.setFilesize(StringUtils2.parseIntOrZero(xp.getAttributeValue("", "size")));
                    thumb.setName(xp.getAttributeValue("", "alt"));
                    thumb.setMd5(xp.getAttributeValue("", "md5"));

                    // Links thumbnail and message in both directions.
                    videoMessage.setThumb(thumb);
                    thumb.setMessage(videoMessage);
                } else if (innerTagName.equals("video")) {
                    VideoFileImpl videoFile = new VideoFileImpl();
                    videoFile.setUrl(xp.getAttributeValue("", "src"));
                    videoFile.setMimeType(xp.getAttributeValue("", "mime"));
                    videoFile.setDuration(StringUtils2.parseIntOrZero(xp.getAttributeValue("", "dura")));
                    videoFile.setFilesize(StringUtils2.parseIntOrZero(xp.getAttributeValue("", "size")));
                    videoFile.setEncoding(xp.getAttributeValue("", "encoding"));
                    videoFile.setWidth(StringUtils2.parseIntOrZero(xp.getAttributeValue("", "width")));
                    videoFile.setHeight(StringUtils2.parseIntOrZero(xp.getAttributeValue("", "height")));
                    videoFile.setMd5(xp.getAttributeValue("", "md5"));

                    // Links the video file and the message in both directions, just as the
                    // thumbnail is linked above.
                    videoMessage.setFile(videoFile);
                    videoFile.setMessage(videoMessage);
                }
            }
            innerEventType = xp.next();
            innerTagName = xp.getName();
        }
    }

    /**
     * Does nothing on empty text or a null target. XmlPullParserException and IOException are
     * swallowed here, but the IMException from the loop limit propagates to the caller.
     */
    public void parseInto(String msgText, VideoMessageImpl videoMessage) throws IMException{
        if (TextUtils.isEmpty(msgText) || videoMessage == null) {
            return;
        }

        try {
            int maxLoopCount = 0;
            XmlPullParser xp = XmlPullParserFactory.newInstance().newPullParser();
            // Relaxed mode lets the Android parser accept markup that is not strictly well formed.
            xp.setFeature(Xml.FEATURE_RELAXED, true);
            // The bytes are encoded as UTF-8 and the parser is told the same encoding, so
            // multibyte text decodes the way it was written.
            InputStream inputStream = new ByteArrayInputStream(msgText.getBytes("UTF-8"));
            xp.setInput(inputStream, "UTF-8");
            int eventType = xp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                maxLoopCount++;
                // Only outer events count toward this limit; the events consumed inside
                // parseDivContent are counted separately by that method.
                if (maxLoopCount > 100) {
                    throw new IMException(0, "dead loop:" + videoMessage.getRawMessage());
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xp.getName();
                        if(tagName != null && tagName.equalsIgnoreCase("div")) {
                            parseDivContent(xp, videoMessage);
                        }
                        break;
                }
                // After parseDivContent returns, the parser is on the div end tag, so this moves
                // past it.
                eventType = xp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
