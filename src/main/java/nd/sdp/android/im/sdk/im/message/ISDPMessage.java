/*
 * The common contract for every message. It covers identity and conversation, sender and server
 * time, read and send state, recall state, content type and raw body, typed headers, and extra
 * key-value data. Messages are Comparable so lists can be sorted, and Serializable so they can
 * travel in bundles.
 */
package nd.sdp.android.im.sdk.im.message;

import java.io.Serializable;

import nd.sdp.android.im.core.im.messageImpl.messageHeader.BaseMessageHeader;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * SDP消息. Messages sort by their order in the conversation and travel in bundles.
 */
public interface ISDPMessage extends Comparable<ISDPMessage>, Serializable {

    long getMsgId();

    String getLocalMsgID();

    String getConversationId();

    String getSender();

    /**
     * Server time of the message.
     */
    long getTime();

    /**
     * setStatus changes the state, for example from SEND_SENDING to SEND_FAIL after a failed send.
     * It takes no save flag, unlike the extra-value setters below.
     */
    MessageStatus getStatus();

    void setStatus(MessageStatus status);

    boolean isRead();

    boolean isFromSelf();

    boolean isBurn();

    /**
     * Whether the message came from a history search on the server rather than from the local store.
     */
    boolean isSearch();

    /**
     * The value of a RecallFlag.
     */
    int getRecallFlag();

    /**
     * Takes the raw integer, so a value outside RecallFlag's range is accepted here and will look
     * up as null later.
     */
    void setRecallFlag(int recallFlag);

    String getContentType();

    String getRawMessage();

    /**
     * Id of the box message that this one replaces.
     */
    String getReplaceId();

    /**
     * The header of the given kind (empty when the message does not carry it); what is set on it
     * goes out with the message.
     */
    <T extends BaseMessageHeader> T getHeader(Class<T> headerClass);

    /**
     * Extra values live under string keys. addExtValue and removeExtraValue change them, and their
     * save flag decides whether the change is stored.
     */
    String getExtraValue(String key);

    /**
     * @param save whether to store the change
     */
    void addExtValue(String key, String value, boolean save);

    void removeExtraValue(String key, boolean save);
}
