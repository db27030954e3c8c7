/*
 * Associate message that bundles a list of forwarded messages with a title, summary, time range,
 * source entity type, resource id and optional cover image, and is written to an associate XML
 * element through field annotations. newInstance builds it from forwarded messages, copying each
 * wrapped message's header data onto its entry and taking the first picture or video thumbnail as
 * the cover. Attachments of the wrapped messages upload one at a time: getUploadFile hands out the
 * first pending entry, doSuccssOnSub marks one pending entry done per success, and isUploadSuccess
 * reports when none remain. The forwarded list travels as JSON in the extra-value map, written by
 * packMessage and read back by unpackMessage.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import nd.sdp.android.im.core.entityGroup.ForwardMessageBeanList;
import nd.sdp.android.im.core.entityGroup.ForwardMessageList;
import nd.sdp.android.im.core.im.conversation.ForwardMessageFactory;
import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.core.utils.cloneUtils.DeepCloner;
import nd.sdp.android.im.core.utils.cloneUtils.annotation.Clonable;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlAttribute;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlObject;
import nd.sdp.android.im.core.utils.xmlUtils.annotation.XmlSerializable;
import nd.sdp.android.im.sdk.fileTransmit.UploadListener;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;

/**
 * 关联消息实现类
 */
@XmlSerializable(root = "associate")
public class AssociateMessageImpl extends BaseTransmitMessageImpl implements UploadListener, IAssociateMessage {

    /**
     * Cover image, written as a nested img element; getImg converts it to a picture file and
     * setImg copies one in.
     */
    @XmlObject(parent = ROOT, tag = IMG)
    @Clonable
    private AssociateImg mImage;
    @Clonable
    @XmlAttribute(name = START_TIME, parent = ROOT, tag = ROOT)
    private long mStartTime;
    @Clonable
    @XmlAttribute(name = END_TIME, parent = ROOT, tag = ROOT)
    private long mEndTime;
    @Clonable
    @XmlAttribute(name = TITLE, parent = ROOT, tag = ROOT)
    private String mTitle;
    @Clonable
    @XmlAttribute(parent = ROOT, tag = SUMMARY)
    private String mSummary;
    @Clonable
    @XmlAttribute(name = RID, parent = ROOT, tag = ROOT)
    private String mRid;
    @Clonable
    @XmlAttribute(name = ENTITY_TYPE, parent = ROOT, tag = ROOT)
    private int mEntityType;
    /**
     * Not bound to XML; packMessage stores it as JSON under KEY_MESSAGE_LIST and unpackMessage
     * rebuilds it from there.
     */
    @Clonable
    private ForwardMessageList mMessageList;

    static final String ROOT = "associate";
    private static final String TITLE = "title";
    private static final String IMG = "img";
    private static final String START_TIME = "start-time";
    private static final String END_TIME = "end-time";
    private static final String SUMMARY = "summary";
    private static final String RID = "rid";
    private static final String ENTITY_TYPE = "entity-type";
    /**
     * Key in the extra-value map under which the forwarded list is stored as JSON.
     */
    static final String KEY_MESSAGE_LIST = "AssociateMessageImpl_resource";

    public AssociateMessageImpl() {
        super();
        contentType = ContentType.ASSOCIATE.getStringValue();
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public SDPFileImpl getUploadFile() {
        // Walks the entries in order and returns the file of the first one whose message has an
        // attachment not yet marked uploaded. With entries [text, picture(done), video(pending)]
        // it returns the video file, and it returns null once all are done.
        if (mMessageList == null || CollectionUtils.isEmpty(mMessageList.messages)) {
            return null;
        }
        for (ForwardMessage item : mMessageList.messages) {
            SDPMessageImpl message = (SDPMessageImpl) item.getMessage();
            if (message == null) {
                continue;
            }
            SDPFileImpl file = message.getUploadFile();
            if (file != null && !item.isUploadSuccess()) {
                return file;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public IPictureFile getImg() {
        // A new picture file is built on every call, so edits to the returned object do not change
        // mImage; the result is null when no cover is set.
        PictureFileImpl result = null;
        if (mImage != null) {
            result = new PictureFileImpl();
            result.setUrl(mImage.src);
            result.setMimeType(mImage.mime);
            result.setWidth(mImage.width);
            result.setHeight(mImage.height);
            result.setMd5(mImage.md5);
        }
        return result;
    }

    public void setImg(IPictureFile img) {
        // A null argument leaves any existing cover in place rather than clearing it.
        if (img != null) {
            mImage = new AssociateImg();
            mImage.height = img.getHeight();
            mImage.width = img.getWidth();
            mImage.md5 = img.getMd5();
            mImage.src = img.getUrl();
            mImage.mime = img.getMimeType();
        }
    }

    /**
     * Serializable holder for the cover; each field maps to an attribute of the img element.
     */
    @XmlSerializable(root = IMG)
    public final static class AssociateImg implements Serializable {
        static final String SRC = "src";
        static final String MIME = "mime";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String MD5 = "md5";
        @XmlAttribute(name = SRC, parent = IMG, tag = IMG)
        public String src;
        @XmlAttribute(name = MIME, parent = IMG, tag = IMG)
        public String mime;
        @XmlAttribute(name = WIDTH, parent = IMG, tag = IMG)
        public int width;
        @XmlAttribute(name = HEIGHT, parent = IMG, tag = IMG)
        public int height;
        @XmlAttribute(name = MD5, parent = IMG, tag = IMG)
        public String md5;
    }

    @Override
    public String getSummary() {
        return mSummary;
    }

    @Override
    public int getSourceEntityType() {
        return mEntityType;
    }

    public String getRid() {
        return mRid;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    @Override
    public void unpackMessage(@NonNull SDPMessageImpl message) {
        super.unpackMessage(message);
        String data = message.getExtraValue(KEY_MESSAGE_LIST);
        // A missing or empty value leaves mMessageList as it was, and a JSON parse failure is
        // printed and also leaves it unchanged.
        if (!TextUtils.isEmpty(data)) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                ForwardMessageBeanList list = objectMapper.readValue(data, ForwardMessageBeanList.class);
                mMessageList = new ForwardMessageList();
                mMessageList.messages.addAll(ForwardMessageFactory.createForwardMessages(list, 0));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void packMessage() {
        super.packMessage();
        // Nothing is added when there is no list; a serialization failure is printed and the entry
        // is left out of the extra values.
        if (mMessageList != null) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                String data = objectMapper.writeValueAsString(mMessageList);
                addToExtraValueMap(KEY_MESSAGE_LIST, data);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取关联消息列表
     */
    public ForwardMessageList getMessageList() {
        if (mMessageList == null) {
            return null;
        }
        // Returns a new container holding the same entries, so adding or removing entries on the
        // result leaves this message's list alone, while the entry objects themselves are shared.
        ForwardMessageList result = new ForwardMessageList();
        result.messages.addAll(mMessageList.messages);
        return result;
    }

    /**
     * 设置关联消息列表
     */
    public void setMessageList(ForwardMessageList messageList) {
        // A null argument clears the stored list.
        if (messageList == null){
            mMessageList = messageList;
            return;
        }
        // Entries are copied into a new container, so later changes to the caller's list object do
        // not reach this message.
        mMessageList = new ForwardMessageList();
        mMessageList.messages.clear();
        mMessageList.messages.addAll(messageList.messages);
    }

    /**
     * 工厂方法，创建新的对象
     */
    @NonNull
    public static AssociateMessageImpl newInstance(@NonNull List<ForwardMessage> messages,
                                                   long startTime, long endTime,
                                                   String title, String summary,
                                                   int entityType) {
        AssociateMessageImpl result = new AssociateMessageImpl();
        result.mMessageList = new ForwardMessageList();
        result.mMessageList.messages.addAll(messages);
        result.mStartTime = startTime;
        result.mEndTime = endTime;
        result.mTitle = title;
        result.mSummary = summary;
        result.mEntityType = entityType;

        // For each entry with a message, this copies the send content, time, conversation, message
        // id and sender onto it. If the message has an attachment, the entry is marked not
        // uploaded so getUploadFile will return it. When a picture that reports itself as a GIF
        // smiley becomes the cover, the rest of the body is skipped, so that entry keeps its
        // previous upload flag.
        for (ForwardMessage item : messages) {
            SDPMessageImpl message = (SDPMessageImpl) item.getMessage();
            if (message == null) {
                continue;
            }
            SDPFileImpl uploadFile = message.getUploadFile();
            item.setContent(message.getSendContent());
            item.setTime(message.getTime());
            item.setConversationId(message.getConversationId());
            item.setMsgId(message.getMsgId());
            item.setSender(message.getSender());
            if (uploadFile != null) {
                // Only the first attachment that yields a cover is used; later pictures and videos
                // are still marked for upload.
                if ( result.getImg() == null) {
                    if (uploadFile instanceof PictureFileImpl) {
                        result.setImg((PictureFileImpl) uploadFile);
                        if (((PictureFileImpl) uploadFile).isGifSmiley()) {
                            continue;
                        }
                    } else if (uploadFile instanceof VideoFileImpl) {
                        // A video file is taken to belong to a VideoMessageImpl, whose thumbnail
                        // becomes the cover.
                        result.setImg(((VideoMessageImpl) message).getThumb());
                    }
                }
                item.setIsUploadSuccess(false);
            }
            item.setContent(message.getSendContent());
        }
        return result;
    }

    /**
     * 克隆
     */
    @NonNull
    public static AssociateMessageImpl clone(@NonNull IAssociateMessage src) {
        // The copy from DeepCloner is cast to this class, so the call succeeds only when that copy
        // is an AssociateMessageImpl.
        return (AssociateMessageImpl) DeepCloner.deepClone(src);
    }

    @Override
    public String getRawMessage() {
        // Packs lazily: the raw text is built on first request when empty, and a non-empty value
        // is returned as is even if fields changed since.
        if (TextUtils.isEmpty(rawMessage)) {
            packMessage();
        }
        return rawMessage;
    }

    @Override
    protected void doSuccssOnSub() {
        if (mMessageList == null || CollectionUtils.isEmpty(mMessageList.messages)) {
            return;
        }
        // Marks only the first pending attachment per call, matching the file getUploadFile handed
        // out. With two pending pictures, two successes are needed before isUploadSuccess turns
        // true.
        for (ForwardMessage item : mMessageList.messages) {
            SDPMessageImpl message = (SDPMessageImpl) item.getMessage();
            if (message != null) {
                SDPFileImpl file = message.getUploadFile();
                if (file != null && !item.isUploadSuccess()) {
                    item.setIsUploadSuccess(true);
                    break;
                }
            }
        }
    }

    @Override
    public boolean isUploadSuccess() {
        // No list or an empty list counts as fully uploaded; otherwise the first entry still
        // pending makes the answer false.
        if (mMessageList == null || CollectionUtils.isEmpty(mMessageList.messages)) {
            return true;
        }
        boolean result = true;
        for (ForwardMessage item : mMessageList.messages) {
            if (!item.isUploadSuccess()) {
                result = false;
                break;
            }
        }
        return result;
    }
}
