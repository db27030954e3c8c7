/*
 * Base of every IM message. It holds the ids, addressing, state flags, headers and raw body that
 * the ORM maps to the messages table, and converts them to and from wire text. parseFromString
 * splits raw text at the first blank line, picks a parser by Content-Type and stamps the header
 * data on the result; packMessage and getSendContent go the other way. Header objects from
 * getHeader are cached in mHeaders and merged back into the header text by headerLines, so changes
 * to them take effect only through packMessage or getSendContent. Extra values are kept as JSON
 * text and can be saved at once through MessageDbUtils.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.IMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParser;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParserFactory;
import nd.sdp.android.im.core.im.messageImpl.messageHeader.BaseMessageHeader;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk.im.enumConst.ContentEncoding;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;

/**
 * A message of the IM SDK and a row of table "messages" (the same DDL as
 * BaseTransmitMessageImpl's @Table). The body is kept raw in rawMessage; the parser registered for
 * the content type turns it into the fields of a subclass (unpackMessage) and back (packMessage).
 * On the wire a message is its header lines, a blank line and the body (getSendContent).
 */
@Table(name = "messages",
        createTable = "CREATE TABLE IF NOT EXISTS messages ( "
                + "\"localMsgId\"  varchar(60) PRIMARY KEY not null,\"recall_flag\"  INTEGER,\"ext2\"  TEXT,"
                + "\"time\"  INTEGER,\"msgId\"  INTEGER NOT NULL,\"rawMessage\"  TEXT,\"inBoxMsgId\"  INTEGER,"
                + "\"entityGroupType\"  INTEGER,\"contentType\"  varchar(20) not null,\"contentEncoding\"  varchar(20),"
                + "\"ext_values\"  TEXT,\"isResend\"  INTEGER,\"conversationId\"  varchar(20),\"status\"  INTEGER,"
                + "\"searchText\"  TEXT,\"wseq\"  INTEGER,\"ext1\"  TEXT,\"replaceId\"  TEXT,\"header\"  TEXT,"
                + "\"qosflag\"  INTEGER,\"localPath\"  varchar(200),\"isRead\"  INTEGER,\"sender\"  varchar(20),"
                + "\"isAck\"  INTEGER,\"msgSeq\"  BIGINT )",
        execAfterTableCreated = "CREATE UNIQUE INDEX unique_index_%s ON %s (conversationId,msgid);"
                + "create index index_%s on %s (conversationId,time,isRead)")
public class SDPMessageImpl implements ISDPMessage, IMessage {

    /**
     * Ends each header line; a doubled CRLF ends the header block.
     */
    private static final String CRLF = "\r\n";

    /**
     * Row key, and the only thing equals, hashCode and the final step of compareTo look at.
     */
    @Id(column = "localMsgId")
    private String localMsgId;

    @Column(column = "conversationId")
    protected String mConversationId;

    private String sender;

    private long time;

    private long msgId;

    private long msgSeq;

    private long inBoxMsgId;

    /** P2P until a conversation or an arrival sets it: a message decoded from its body alone (a collected one) has one. */
    @Column(column = "entityGroupType")
    private int mEntityGroupType = EntityGroupType.P2P.getValue();

    /** A MessageStatus value. */
    @Column(column = "status")
    private int mStatus = MessageStatus.SEND_SENDING.getValue();

    @Column(column = "isRead")
    private boolean mIsRead;

    /** A RecallFlag value. */
    @Column(column = "recall_flag")
    private int mRecallFlag;

    @Column(column = "qosflag")
    protected int mQosFlag;

    /**
     * Text by default; subclass constructors overwrite it. It chooses the parser in packMessage
     * and is written as the Content-Type line.
     */
    protected String contentType = ContentType.TEXT.getStringValue();

    /**
     * An empty value is sent as identity by getSendContent, though it is stored as it is.
     */
    @Column(column = "contentEncoding")
    private String mEncoding = ContentEncoding.IDENTITY.getValue();

    /**
     * The body exactly as sent or received; a new instance holds null until packMessage, a parser
     * or setRawMessage fills it.
     */
    protected String rawMessage;

    /** The header lines as received (without the blank line). */
    @Column(column = "header")
    private String mHeader;

    /** A JSON object of string values. */
    @Column(column = "ext_values")
    protected String mExtValues;

    /**
     * Only read through getReplaceId and copied by unpackMessage.
     */
    protected String replaceId;

    /**
     * Set through setFilePath, which also hands the path to a pending upload file.
     */
    protected String localPath;

    /**
     * isNeedAck reports the negation, so a fresh message needs an ack until this is set.
     */
    @Column(column = "isAck")
    private boolean mIsAck;

    /**
     * These four flags are only reported through their getters; event subclasses switch some off
     * in their constructors.
     */
    @Transient
    protected boolean isSaveDb = true;
    @Transient
    protected boolean isNeedFeedback = true;
    @Transient
    protected boolean isNeedShowInConversation = true;
    @Transient
    protected boolean isNeedCacheOnEmptyConversationId = true;
    /** Seconds a burn-after-read message stays visible once read. */
    @Transient
    protected int mDefaultRemainTime;
    /**
     * Copied by unpackMessage, unlike the platform type, listen and search flags, which stay at
     * their defaults there.
     */
    @Transient
    private MessageOrigin mMessageOrigin = MessageOrigin.ONLINE;
    @Transient
    private int mPlatformType;
    @Transient
    private boolean mIsListen;
    @Transient
    private boolean mIsSearch;
    /** The headers handed out by getHeader, by class (not stored, not serialized). */
    @Transient
    private transient Map<Class<?>, BaseMessageHeader> mHeaders;

    /**
     * Every instance starts with a fresh UUID, including one a parser creates; unpackMessage later
     * replaces it with the stored id.
     */
    public SDPMessageImpl() {
        localMsgId = UUID.randomUUID().toString();
    }

    /**
     * The message of a raw IM text (header lines, a blank line, the body; or a body alone, which
     * reads as text). Null when the text is empty or its body does not parse.
     */
    public static SDPMessageImpl parseFromString(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }
        String header = null;
        String body = rawText;
        String type = ContentType.TEXT.getStringValue();
        String encoding = ContentEncoding.IDENTITY.getValue();
        // Example: "A: b\r\n\r\nhi" gives headEnd 4, header "A: b" and body "hi" from index 8 (4
        // for the two CRLFs). Text without a blank line is a body of type text.
        int headEnd = rawText.indexOf(CRLF + CRLF);
        if (headEnd >= 0) {
            header = rawText.substring(0, headEnd);
            body = rawText.substring(headEnd + 4);
            Map<String, String> headers = MessageRouter.parseHeaders(header);
            // An empty or missing Content-Type keeps the text default even when there is a header
            // block.
            if (!TextUtils.isEmpty(headers.get("Content-Type"))) {
                type = headers.get("Content-Type");
            }
            if (!TextUtils.isEmpty(headers.get("Content-Encoding"))) {
                encoding = headers.get("Content-Encoding");
            }
        }
        // An unregistered type falls back to the UNKNOWN parser; without that parser too, the
        // result is null.
        MessageParser parser = MessageParserFactory.instance.getParser(type);
        if (parser == null) {
            parser = MessageParserFactory.instance.getParser(ContentType.UNKNOWN.getStringValue());
        }
        SDPMessageImpl message = parser == null ? null : parser.parse(body);
        // The result keeps the exact body and the type as received, so an unknown type is kept
        // rather than replaced by UNKNOWN, and the header text stays for getHeader.
        if (message != null) {
            message.setRawMessage(body);
            message.setContentType(type);
            message.setHeader(header);
            message.setMessageEncoding(encoding);
        }
        return message;
    }

    // ---- ids and addressing

    @Override
    public String getLocalMsgID() {
        return localMsgId;
    }

    /**
     * Changes identity: equals, hashCode and the row key all follow this id, so take the message
     * out of any hash set or map before calling this.
     */
    public void setLocalMessageId(String localMsgId) {
        this.localMsgId = localMsgId;
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    @Override
    public long getInboxMsgId() {
        return inBoxMsgId;
    }

    public void setInBoxMsgId(long inBoxMsgId) {
        this.inBoxMsgId = inBoxMsgId;
    }

    @Override
    public String getConversationId() {
        return mConversationId;
    }

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public EntityGroupType getEntityGroupType() {
        return EntityGroupType.getType(mEntityGroupType);
    }

    public void setEntityGroupType(EntityGroupType type) {
        mEntityGroupType = type == null ? 0 : type.getValue();
    }

    @Override
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public boolean isFromSelf() {
        // Compared with the current user's uid string from SdkContext; a null sender is never from
        // self.
        return sender != null && sender.equals(SdkContext.getUidString());
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    // ---- state

    @Override
    public MessageStatus getStatus() {
        // A stored value that matches no status gives null.
        for (MessageStatus status : MessageStatus.values()) {
            if (status.getValue() == mStatus) {
                return status;
            }
        }
        return null;
    }

    @Override
    public void setStatus(MessageStatus status) {
        // Null is ignored and the previous status stays.
        if (status != null) {
            mStatus = status.getValue();
        }
    }

    @Override
    public boolean isRead() {
        return mIsRead;
    }

    public void setRead(boolean read) {
        mIsRead = read;
    }

    @Override
    public int getRecallFlag() {
        return mRecallFlag;
    }

    @Override
    public void setRecallFlag(int recallFlag) {
        mRecallFlag = recallFlag;
    }

    public int getQosFlag() {
        return mQosFlag;
    }

    public void setQosFlag(int qosFlag) {
        mQosFlag = qosFlag;
    }

    public int getPlatformType() {
        return mPlatformType;
    }

    public void setPlatformType(int platformType) {
        mPlatformType = platformType;
    }

    public MessageOrigin getMessageOrigin() {
        return mMessageOrigin;
    }

    public void setMessageOrigin(MessageOrigin origin) {
        mMessageOrigin = origin;
    }

    public boolean isListen() {
        return mIsListen;
    }

    public void setIsListen(boolean isListen) {
        mIsListen = isListen;
    }

    @Override
    public boolean isSearch() {
        return mIsSearch;
    }

    /**
     * One-way: nothing here clears the flag.
     */
    public void setIsSearch() {
        mIsSearch = true;
    }

    @Override
    public boolean isBurn() {
        return false;
    }

    /** Whether the receipt of this message is still to be acknowledged to the server. */
    public boolean isNeedAck() {
        return !mIsAck;
    }

    public boolean isSaveDb() {
        return isSaveDb;
    }

    @Override
    public boolean isNeedFeedback() {
        return isNeedFeedback;
    }

    public boolean isNeedShowInConversation() {
        return isNeedShowInConversation;
    }

    public boolean isNeedCacheOnEmptyConversationId() {
        return isNeedCacheOnEmptyConversationId;
    }

    public int getDefaultRemainTime() {
        return mDefaultRemainTime;
    }

    // ---- content

    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * Changing the type also changes the parser packMessage uses and the Content-Type that is
     * sent.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The content type under which MessageSenderFactory finds the sender of this message. */
    public String getSenderType() {
        return contentType;
    }

    public String getMessageEncoding() {
        return mEncoding;
    }

    public void setMessageEncoding(String encoding) {
        mEncoding = encoding;
    }

    @Override
    public String getRawMessage() {
        return rawMessage;
    }

    /**
     * A non-null body stops getSendContent from packing, so fields changed later are not sent
     * unless packMessage runs.
     */
    public void setRawMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public String getDisplayText() {
        return getRawMessage();
    }

    @Override
    public String getReplaceId() {
        return replaceId;
    }

    public String getHeader() {
        return mHeader;
    }

    /**
     * Replaces only the text. Header objects already returned by getHeader stay cached and
     * override their lines at the next packMessage or getSendContent.
     */
    public void setHeader(String header) {
        mHeader = header;
    }

    /**
     * The header of the given kind, never null: parsed from the message's header line with its
     * key (case ignored), or empty when there is none. The same object is returned each time, and
     * what is set on it (e.g. the uids of MessageHeader_At) goes out with the message.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BaseMessageHeader> T getHeader(Class<T> headerClass) {
        if (headerClass == null) {
            return null;
        }
        // Created on first use, so headerLines and packMessage rewrite header text only after some
        // header has been requested.
        if (mHeaders == null) {
            mHeaders = new LinkedHashMap<Class<?>, BaseMessageHeader>();
        }
        T result = (T) mHeaders.get(headerClass);
        if (result == null) {
            // Needs an accessible no-argument constructor. If that fails, nothing is cached, so
            // the next call tries again.
            try {
                result = headerClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            for (Map.Entry<String, String> entry : MessageRouter.parseHeaders(mHeader).entrySet()) {
                // Keys match ignoring case, so a line "x-key: v" fills a header whose getKey is
                // "X-Key".
                if (entry.getKey().equalsIgnoreCase(result.getKey())) {
                    result.setValue(entry.getValue());
                }
            }
            // Cached even when no line matched; an empty value later drops that header's line in
            // headerLines.
            mHeaders.put(headerClass, result);
        }
        return result;
    }

    /**
     * The header lines to send and store: the received ones (without Content-Type and
     * Content-Encoding) with the headers taken through getHeader in place of their lines.
     */
    private String headerLines() {
        StringBuilder sb = new StringBuilder();
        // Keyed by lower-cased header key so received lines can be matched ignoring case. A null
        // value marks a header whose line is to be removed.
        Map<String, String> own = new LinkedHashMap<String, String>();
        if (mHeaders != null) {
            for (BaseMessageHeader h : mHeaders.values()) {
                // MessageHeader_At is written in its own string form instead of getValue.
                String value = h instanceof MessageHeader_At ? ((MessageHeader_At) h).getHeaderString() : h.getValue();
                // Example: header "X" with value "1" maps "x" to "X: 1". An empty value maps "x"
                // to null, so a received "X:" line is dropped and nothing replaces it.
                own.put(h.getKey().toLowerCase(), TextUtils.isEmpty(value) ? null : h.getKey() + ": " + value);
            }
        }
        if (!TextUtils.isEmpty(mHeader)) {
            // Received lines keep their order. Lines without a colon are skipped, as are the two
            // content lines (getSendContent writes those itself) and lines a cached header
            // replaces.
            for (String line : mHeader.split(CRLF)) {
                int colon = line.indexOf(':');
                String key = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase();
                if (key.isEmpty() || key.equals("content-type") || key.equals("content-encoding")
                        || own.containsKey(key)) {
                    continue;
                }
                sb.append(line).append(CRLF);
            }
        }
        // Cached headers follow the received lines, in the order they were first requested.
        for (String line : own.values()) {
            if (line != null) {
                sb.append(line).append(CRLF);
            }
        }
        // Every line ends in CRLF; the result is empty when there is nothing to write.
        return sb.toString();
    }

    /**
     * The text the transport sends: Content-Type and Content-Encoding, the other header lines of
     * the message, a blank line, then the body (packed first when there is none yet, as for a
     * typing control message, which is sent unpacked).
     */
    @Override
    public String getSendContent() {
        // Only a null body triggers packing; an empty body is sent as it is.
        if (getRawMessage() == null) {
            packMessage();
        }
        StringBuilder sb = new StringBuilder();
        // Written from the fields, not from the header text; headerLines leaves out any received
        // Content-Type or Content-Encoding line.
        sb.append("Content-Type: ").append(contentType).append(CRLF);
        sb.append("Content-Encoding: ").append(TextUtils.isEmpty(mEncoding)
                ? ContentEncoding.IDENTITY.getValue() : mEncoding).append(CRLF);
        // The extra CRLF is the blank line parseFromString splits at. Example: type T, encoding E,
        // no other headers and body "hi" give "Content-Type: T\r\nContent-Encoding: E\r\n\r\nhi".
        // mHeader itself is not updated here.
        sb.append(headerLines()).append(CRLF);
        String body = getRawMessage();
        if (body != null) {
            sb.append(body);
        }
        return sb.toString();
    }

    // ---- extra values (a JSON object stored in ext_values)

    @Override
    public String getExtraValue(String key) {
        // Parses the JSON on every call. A missing key and unreadable JSON both give null; a
        // stored value comes back in its string form.
        if (TextUtils.isEmpty(mExtValues) || key == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(mExtValues);
            return json.has(key) ? json.optString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public void addToExtraValueMap(String key, String value) {
        if (key == null) {
            return;
        }
        // Unreadable stored JSON is replaced by a new object, so its old values are lost when this
        // is written back.
        JSONObject json = extValues();
        try {
            // In org.json a null value removes the key instead of storing it.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mExtValues = json.toString();
    }

    @Override
    public void addExtValue(String key, String value, boolean save) {
        addToExtraValueMap(key, value);
        if (save) {
            // Saves the whole message through MessageDbUtils, not just the extra value.
            MessageDbUtils.saveMessage(this);
        }
    }

    @Override
    public void removeExtraValue(String key, boolean save) {
        JSONObject json = extValues();
        json.remove(key);
        mExtValues = json.toString();
        if (save) {
            MessageDbUtils.saveMessage(this);
        }
    }

    private JSONObject extValues() {
        if (!TextUtils.isEmpty(mExtValues)) {
            try {
                return new JSONObject(mExtValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    // ---- packing

    /**
     * Writes the fields of this message into its raw body through the parser of its content type
     * (a type without a parser keeps its body), and its headers into the stored header text.
     */
    public void packMessage() {
        // mHeader is rebuilt only when header objects were requested, and the rebuilt text drops
        // any Content-Type and Content-Encoding lines.
        if (mHeaders != null) {
            String lines = headerLines();
            // The trailing CRLF is cut to match the received form: "A: b\r\n" becomes "A: b". With
            // no lines left, mHeader is null.
            mHeader = lines.isEmpty() ? null : lines.substring(0, lines.length() - CRLF.length());
        }
        // Without a parser, or when serialize returns null, rawMessage keeps its value.
        MessageParser parser = MessageParserFactory.instance.getParser(contentType);
        if (parser != null) {
            @SuppressWarnings("unchecked")
            String body = parser.serialize(this);
            if (body != null) {
                rawMessage = body;
            }
        }
    }

    /**
     * Takes the stored state of a row of the messages table (that this message was parsed from):
     * ids, addressing, state, headers, extra values and the local file path.
     */
    public void unpackMessage(@NonNull SDPMessageImpl message) {
        // Copies field by field instead of replacing the object, so a subclass instance built by a
        // parser keeps its typed fields and gains the row's state.
        localMsgId = message.localMsgId;
        mConversationId = message.mConversationId;
        sender = message.sender;
        time = message.time;
        msgId = message.msgId;
        msgSeq = message.msgSeq;
        inBoxMsgId = message.inBoxMsgId;
        mEntityGroupType = message.mEntityGroupType;
        mStatus = message.mStatus;
        mIsRead = message.mIsRead;
        mRecallFlag = message.mRecallFlag;
        mQosFlag = message.mQosFlag;
        mIsAck = message.mIsAck;
        // An empty stored type keeps this instance's own type.
        if (!TextUtils.isEmpty(message.contentType)) {
            contentType = message.contentType;
        }
        mEncoding = message.mEncoding;
        mHeader = message.mHeader;
        // Cleared so headers are read again from the copied header text, not from an earlier
        // cache.
        mHeaders = null;
        mExtValues = message.mExtValues;
        replaceId = message.replaceId;
        rawMessage = message.rawMessage;
        mMessageOrigin = message.mMessageOrigin;
        // getUploadFile is answered by the subclass; a pending file is pointed back at this
        // message before the path is applied.
        SDPFileImpl file = getUploadFile();
        if (file != null) {
            file.setMessage(this);
        }
        // An empty stored path leaves localPath as it was.
        if (!TextUtils.isEmpty(message.localPath)) {
            setFilePath(message.localPath);
        }
    }

    // ---- files

    /** The file this message sends, null for a message without one. */
    public SDPFileImpl getUploadFile() {
        return null;
    }

    public void setFile(SDPFileImpl file) {
    }

    /** Records the local path of the message's file (stored in localPath). */
    void setFilePath(String filePath) {
        localPath = filePath;
        SDPFileImpl file = getUploadFile();
        // Only fills a file that has no path yet, so a path already on the file wins over the
        // stored one.
        if (file != null && !TextUtils.isEmpty(filePath) && TextUtils.isEmpty(file.getPath())) {
            file.setPath(filePath);
        }
    }

    /** The local file that a resumed transfer continues, null when there is none. */
    protected File getTransmitFile() {
        return null;
    }

    /** Whether the file of this message has reached the server (always true without a file). */
    public boolean isUploadSuccess() {
        // The "upload" extra value must be exactly "true"; any other value, or none, means not
        // uploaded yet.
        return getUploadFile() == null || "true".equals(getExtraValue("upload"));
    }

    // ---- misc

    public String getDebugString() {
        return "[" + getClass().getSimpleName() + " localMsgId:" + localMsgId + ",msgId:" + msgId
                + ",conversationId:" + mConversationId + ",sender:" + sender + ",time:" + time
                + ",status:" + mStatus + ",recall:" + RecallFlag.getType(mRecallFlag)
                + ",contentType:" + contentType + "]";
    }

    /** Messages sort by time, then by server id, then by local id. */
    @Override
    public int compareTo(@NonNull ISDPMessage another) {
        // Comparisons are used instead of subtraction, so large longs cannot overflow. Example:
        // equal times with msgId 5 against 7 gives -1.
        if (time != another.getTime()) {
            return time < another.getTime() ? -1 : 1;
        }
        if (msgId != another.getMsgId()) {
            return msgId < another.getMsgId() ? -1 : 1;
        }
        String otherId = another.getLocalMsgID();
        // A null local id sorts first; two null ids compare equal.
        if (localMsgId == null || otherId == null) {
            return localMsgId == null ? (otherId == null ? 0 : -1) : 1;
        }
        return localMsgId.compareTo(otherId);
    }

    /** The same message: the same local id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any two SDPMessageImpl objects with the same local id are equal, whatever their subclass
        // or contents; hashCode uses the same id, so the two agree.
        if (!(o instanceof SDPMessageImpl)) {
            return false;
        }
        String other = ((SDPMessageImpl) o).localMsgId;
        return localMsgId == null ? other == null : localMsgId.equals(other);
    }

    @Override
    public int hashCode() {
        return localMsgId == null ? 0 : localMsgId.hashCode();
    }

    /** The raw text that parseSDPMessage reads back (the pickers hand a message to the chat in this form). */
    @Override
    public String toString() {
        // Goes through getSendContent, so calling this on a message with a null body packs it and
        // changes rawMessage.
        return getSendContent();
    }
}
