/*
 * Helpers that write message elements onto a caller-owned XmlSerializer and turn the collected
 * output into a string. Every tag and attribute is written with an empty namespace. The picture
 * and video writers copy file metadata into attributes: they omit empty strings but always write
 * the numeric fields. The caller sets the serializer's output to a StringWriter, calls the writers
 * in document order and then reads the result through toXmlString.
 */
package nd.sdp.android.im.core.im.util2;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;

import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.file.IVideoFile;

import org.xmlpull.v1.XmlSerializer;

/**
 * 写消息内容xml格式流和元素标签 一些辅助方法
 */
public final class XmlMessageWriter {
    /**
     * 写文本标签内容
     */
	public static void writeTextElement(final XmlSerializer serializer, final String tagName, final String content) throws IllegalArgumentException, IllegalStateException, IOException{
		// Writes a complete start tag, text and end tag; the serializer escapes the text.
		serializer.startTag("", tagName);
        serializer.text(content);
        serializer.endTag("", tagName);
	}

	/**
	 * 写图片元素
	 */
	public static void writePicture(final XmlSerializer serializer, final IPictureFile oriPicture) throws IllegalArgumentException, IllegalStateException, IOException{
        String url = oriPicture.getUrl();
        String md5 = oriPicture.getMd5();
        String mimeType = oriPicture.getMimeType();
        int w = oriPicture.getWidth();
        int h = oriPicture.getHeight();
        long fsize = oriPicture.getFilesize();
        String alt = oriPicture.getName();
        // Write IMG tag
        serializer.startTag("", "img");
        // Optional string attributes are left out when empty, while width, height and size are
        // always written; for example, a 640 by 480 picture gives width="640" height="480".
        if(!TextUtils.isEmpty(url)){
            serializer.attribute("", "src", url);
        }
        if(!TextUtils.isEmpty(mimeType)){
            serializer.attribute("", "mime", mimeType);
        }
        serializer.attribute("", "width", String.valueOf(w));
        serializer.attribute("", "height", String.valueOf(h));
        serializer.attribute("", "size", String.valueOf(fsize));
        if(!TextUtils.isEmpty(alt)){
            serializer.attribute("", "alt", alt);
        }
        if(!TextUtils.isEmpty(md5)){
            serializer.attribute("", "md5", md5);
        }

        // The img element carries only attributes and has no child content.
        serializer.endTag("", "img");
	}

	/**
	 * 写视频标签
     */
	public static void writeVideo(final XmlSerializer serializer, final IVideoFile video) throws IllegalArgumentException, IllegalStateException, IOException{

		String url = video.getUrl();
		String md5 = video.getMd5();
		String mimeType = video.getMimeType();
		int w = video.getWidth();
		int h = video.getHeight();
		long fsize = video.getFilesize();
		String encoding = video.getEncoding();
		long duration = video.getDuration();

		serializer.startTag("", "video");
		if (!TextUtils.isEmpty(url)) {
			serializer.attribute("", "src", url);
		}
		if (!TextUtils.isEmpty(mimeType)) {
			serializer.attribute("", "mime", mimeType);
		}
		serializer.attribute("", "width", String.valueOf(w));
		serializer.attribute("", "height", String.valueOf(h));
		serializer.attribute("", "size", String.valueOf(fsize));
		if(!TextUtils.isEmpty(md5)){
			serializer.attribute("", "md5", md5);
		}
		if(!TextUtils.isEmpty(encoding)){
			serializer.attribute("", "encoding", encoding);
		}
		// The duration goes into the short attribute name dura and is always written, even when it
		// is zero.
		serializer.attribute("", "dura", String.valueOf(duration));

		serializer.endTag("", "video");
	}

	/**
	 * 把写缓冲器中的内容转换成xml字符串
	 */
    public static String toXmlString(final StringWriter writer){
        // A null writer yields an empty string rather than null.
        if(writer == null){
            return "";
        }
        // Removes only this exact declaration text, with single quotes and this spacing; a
        // declaration in any other form stays in the output.
        return writer.toString().replace("<?xml version='1.0' encoding='UTF-8' ?>", "");
    }

	/**
	 * 写有属性的元素（只写开始标签和属性）
     */
	public static void writeElementWithAttributes(final XmlSerializer serializer, final String tagName, final String[] key, final String[] value) throws IllegalArgumentException, IllegalStateException, IOException{
		// Leaves the element open: the caller adds any children and must close it with endTag for
		// the same name.
		serializer.startTag("", tagName);
		// value must be at least as long as key; a pair is skipped when either side is null.
		int len = key.length;
		for (int i = 0; i < len; i++) {
			if (key[i] != null && value[i] != null) {
				serializer.attribute("", key[i], value[i]);
			}
		}

	}
}
