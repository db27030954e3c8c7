/*
 * Holds a shared link card: mobile and PC urls, title, summary, source and an optional cover
 * picture. newInstance fills the fields, attaches the cover through setFile and packs everything
 * into the raw body through the parser of the LINK type. The cover is pointed back at the message.
 * getUploadFile reports the cover as pending only while it has a local path and no url;
 * SDPMessageImpl's isUploadSuccess, unpackMessage and setFilePath all consult that answer.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * 图文分享消息: a link (url, pc url) with title, summary, source and a cover picture. A cover that
 * is only local is uploaded before the message goes out.
 */
public class LinkMessageImpl extends BaseTransmitMessageImpl {

    @Transient
    private String mUrl;
    @Transient
    private String mPcUrl;
    @Transient
    private String mTitle;
    @Transient
    private String mSummary;
    @Transient
    private String mFrom;
    @Transient
    private PictureFileImpl mPictureFile;

    public LinkMessageImpl() {
        contentType = ContentType.LINK.getStringValue();
    }

    public static LinkMessageImpl newInstance(String url, String pcUrl, IPictureFile img, String title,
                                              String summary, String from) {
        LinkMessageImpl message = new LinkMessageImpl();
        message.mUrl = url;
        message.mPcUrl = pcUrl;
        message.mTitle = title;
        message.mSummary = summary;
        message.mFrom = from;
        // A cover of any other IPictureFile implementation is dropped, so the message has no
        // picture.
        if (img instanceof PictureFileImpl) {
            message.setFile((PictureFileImpl) img);
        }
        message.setRead(true);
        // Runs last so the body holds every field; later setters change only the fields until
        // packMessage runs again.
        message.packMessage();
        return message;
    }

    /** The cover while it still has to be uploaded (a local path, no url). */
    @Override
    public SDPFileImpl getUploadFile() {
        // Example: url empty and path "/sdcard/a.jpg" returns the picture. Once a url is set it
        // returns null, so isUploadSuccess counts the upload as done.
        if (mPictureFile != null && TextUtils.isEmpty(mPictureFile.getUrl())
                && !TextUtils.isEmpty(mPictureFile.getPath())) {
            return mPictureFile;
        }
        return null;
    }

    @Override
    public void setFile(SDPFileImpl file) {
        // Other file kinds are ignored. Unlike setPictureFile, this also points the picture back
        // at this message.
        if (file instanceof PictureFileImpl) {
            mPictureFile = (PictureFileImpl) file;
            mPictureFile.setMessage(this);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getPcUrl() {
        return mPcUrl;
    }

    public void setPcUrl(String pcUrl) {
        mPcUrl = pcUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public PictureFileImpl getPictureFile() {
        return mPictureFile;
    }

    public void setPictureFile(PictureFileImpl pictureFile) {
        // Sets only the field, without calling setMessage on the picture.
        mPictureFile = pictureFile;
    }
}
