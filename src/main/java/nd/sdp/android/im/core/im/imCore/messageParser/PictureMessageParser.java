/*
 * Converts picture messages between one img element and PictureMessageImpl. parse keeps the raw
 * text, then fillPictureMessage reads the img attributes, falling back to an image tag. It builds
 * a PictureFileImpl that is linked both ways with the message; on any failure it logs the content
 * and returns null. serialize writes only the original picture's attributes as a single img
 * element.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;
import android.util.Xml;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.io.StringWriter;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.util2.XmlMessageWriter;
import nd.sdp.android.im.core.im.util2.XmlTagReader;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.file.IPictureFile;

import org.xmlpull.v1.XmlSerializer;

public class PictureMessageParser implements MessageParser<PictureMessageImpl> {
    @Override
    public PictureMessageImpl parse(String content) {
        // Empty or null content returns null without attempting to read attributes.
        PictureMessageImpl message = null;
        if (!TextUtils.isEmpty(content)) {
            message = new PictureMessageImpl();
            message.setRawMessage(content);
            //fill file
            try {
                fillPictureMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("PictureMessageParser", "picture parser faild content " + content);
                // Returning null here drops the message whose raw content was already set.
                return null;
            }
        }
        return message;
    }

    @Override
    public String serialize(PictureMessageImpl message) {
        String xmlString = "";
        if (message == null) {
            return xmlString;
        }
        IPictureFile pictureFile = message.getOriPicture();
        // A message without an original picture serializes to an empty string.
        if (pictureFile == null) {
            return xmlString;
        }
        String url = pictureFile.getUrl();

        String md5 = pictureFile.getMd5();
        String mime = pictureFile.getMimeType();
        int width = pictureFile.getWidth();
        int height = pictureFile.getHeight();
        long size = pictureFile.getFilesize();
        String name = pictureFile.getName();
        // The flag is written as the literal text true or false.
        String isfullimage = pictureFile.isFullImage() ? "true" : "false";
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            // Only the url is replaced by an empty string when null; mime, name and md5 are passed
            // through as they are.
            if (url == null) {
                url = "";
            }
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            // attrkey and attrvalue are parallel arrays: entry i of one pairs with entry i of the
            // other, so both must change together.
            String[] attrkey = new String[]{
                    "src",
                    "mime",
                    "width",
                    "height",
                    "size",
                    "name",
                    "md5",
                    "fullimage"};

            String[] attrvalue = new String[]{
                    url,
                    mime,
                    String.valueOf(width),
                    String.valueOf(height),
                    String.valueOf(size),
                    name,
                    md5,
                    isfullimage};
            XmlMessageWriter.writeElementWithAttributes(serializer, "img", attrkey, attrvalue);
            // The img tag is closed here, after the helper has written it with its attributes.
            serializer.endTag("", "img");
            serializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        xmlString = XmlMessageWriter.toXmlString(writer);
        return xmlString;
    }

    private void fillPictureMessage(PictureMessageImpl message) throws Exception {
        String content = message.getRawMessage();

        // url 图片 http下载链接 type 类型 width 宽 height 高 size 大小 thumb 缩略图
        // name 原始文件名 mime 扩展名
        String[] attrKeys = {"src", "type",
                "width", "height",
                "size",
                "thumb", "name",
                "mime", "md5", "alt", "fullimage"};

        String[] attrs = XmlTagReader.getTagAttributes(content,
                "img", attrKeys);
        // If the img tag yields nothing, or an array of the wrong length, the same keys are tried
        // on an image tag.
        if (attrs == null || attrKeys.length != attrs.length) {
            attrs = XmlTagReader.getTagAttributes(content,
                    "image", attrKeys);
        }

        if (attrs != null && attrKeys.length == attrs.length) {
            PictureFileImpl pictureFile = new PictureFileImpl();
            int width = StringUtils2.parseIntOrZero(attrs[2]);
            int height = StringUtils2.parseIntOrZero(attrs[3]);
            String url = attrs[0];
            if (!TextUtils.isEmpty(url)) {
                pictureFile.setUrl(url);
            }
            // type wins over mime. For example, with type="" and mime="image/png", the file gets
            // mime type image/png.
            if (TextUtils.isEmpty(attrs[1]))
                pictureFile.setMimeType(attrs[7]);
            else pictureFile.setMimeType(attrs[1]);
            pictureFile.setWidth(width);
            pictureFile.setHeight(height);
            pictureFile.setFilesize(StringUtils2
                    .parseLongOrZero(attrs[4]));
            // name wins over alt, so alt is used only when name is empty.
            if (TextUtils.isEmpty(attrs[6]))
                pictureFile.setName(attrs[9]);
            else pictureFile.setName(attrs[6]);
            // 是否是压缩后的图
            if (!TextUtils.isEmpty(attrs[10])) {
                pictureFile.setIsFullImage(attrs[10]);
            }
            // 图片的MD5值
            pictureFile.setMd5(attrs[8]);

            // The file and message reference each other, so either can reach the other after
            // parsing.
            message.setFile(pictureFile);
            pictureFile.setMessage(message);
        } else {
            // Neither tag matched, and this exception is caught by parse, which turns it into
            // null.
            throw new IMException(0, "parse picture Message Faild " + content);
        }
    }
}
