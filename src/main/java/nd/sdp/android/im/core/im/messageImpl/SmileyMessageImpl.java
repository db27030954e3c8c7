/*
 * Describes a smiley already on the content service: thumbnail and original ids, their mime types,
 * the thumbnail size and a forwardable flag. The @XmlAttribute annotations bind each field, by
 * parent and tag, to an attribute of the thumb, original or root smiley element in the body form
 * shown below. newInstance fills every field, marks the message read and packs it through the
 * parser of SMILEY. Only the thumbnail id and size and the flag have getters here.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.text.TextUtils;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlAttribute;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlSerializable;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISmileyMessage;

/**
 * 表情消息: a smiley already on the content service, as
 * {@code <smiley forwardable=".."><thumb src mime width height/><original src mime/></smiley>}.
 */
@XmlSerializable(root = SmileyMessageImpl.ROOT)
public class SmileyMessageImpl extends SDPMessageImpl implements ISmileyMessage {

    /**
     * Package-visible so the class annotation and every field annotation share the same root name.
     */
    static final String ROOT = "smiley";
    private static final String THUMB = "thumb";
    private static final String ORIGINAL = "original";

    @Transient
    @XmlAttribute(name = "src", parent = ROOT, tag = THUMB)
    private String mThumbSrc;
    @Transient
    @XmlAttribute(name = "mime", parent = ROOT, tag = THUMB)
    private String mThumbMime;
    @Transient
    @XmlAttribute(name = "width", parent = ROOT, tag = THUMB)
    private int mThumbWidth;
    @Transient
    @XmlAttribute(name = "height", parent = ROOT, tag = THUMB)
    private int mThumbHeight;
    @Transient
    @XmlAttribute(name = "src", parent = ROOT, tag = ORIGINAL)
    private String mOriginalSrc;
    @Transient
    @XmlAttribute(name = "mime", parent = ROOT, tag = ORIGINAL)
    private String mOriginalMime;
    /**
     * The tag is the root itself, so this attribute sits on the smiley element, not on a child.
     */
    @Transient
    @XmlAttribute(name = "forwardable", parent = ROOT, tag = ROOT)
    private boolean mForwardable;

    public SmileyMessageImpl() {
        contentType = ContentType.SMILEY.getStringValue();
    }

    /**
     * @throws IMException when there is no thumbnail id to show
     */
    public static SmileyMessageImpl newInstance(String thumbSrc, String originalSrc, String thumbMime,
                                                String originalMime, int thumbWidth, int thumbHeight,
                                                boolean forwardable) throws IMException {
        // Only the thumbnail id is required; an empty original id is accepted. The error carries
        // code 0.
        if (TextUtils.isEmpty(thumbSrc)) {
            throw new IMException(0, "smiley without thumb src");
        }
        SmileyMessageImpl message = new SmileyMessageImpl();
        message.mThumbSrc = thumbSrc;
        message.mOriginalSrc = originalSrc;
        message.mThumbMime = thumbMime;
        message.mOriginalMime = originalMime;
        message.mThumbWidth = thumbWidth;
        message.mThumbHeight = thumbHeight;
        message.mForwardable = forwardable;
        message.setRead(true);
        // Packed after all fields are set, so the body holds them from creation.
        message.packMessage();
        return message;
    }

    public String getThumbSrc() {
        return mThumbSrc;
    }

    public int getThumbWidth() {
        return mThumbWidth;
    }

    public int getThumbHeight() {
        return mThumbHeight;
    }

    public boolean isForwardable() {
        return mForwardable;
    }
}
