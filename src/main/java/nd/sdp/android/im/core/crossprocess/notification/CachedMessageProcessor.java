/*
 * Base for processors that map a notification back to the message the app sent and record its new
 * status. A notification Bundle carries a parcel under "MSG", and the parcel's local message id is
 * looked up in the shared MessageCache to recover the original IMessage. updateMessageStatus sets
 * the status on plain SDPMessageImpl messages and saves them to the database. If the conversation
 * is loaded, it notifies MessageDispatcher and evicts messages that were sent successfully and
 * saved to the database from the SDK cache.
 */
package nd.sdp.android.im.core.crossprocess.notification;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.BaseSdpMessage;
import com.nd.sdp.core.aidl.IMessage;
import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SyncMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TelMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * CachedMessageProcessor
 *
 * 此类主要负责消息渠道响应的解析与保存
 *
 */
public abstract class CachedMessageProcessor extends BaseNotificationProcessor {

    protected MessageCache cache = null;

    public CachedMessageProcessor(Context pContext, MessageCache pCache, int pCode) {
        super(pContext, pCode);

        // The cache is required because getOriginMessage dereferences it on every lookup.
        if (pCache == null) {
            throw new IllegalArgumentException("Message Cache can not be null");
        }

        this.cache = pCache;
    }

    /**
     * 从Bundle中取得响应的消息内容，若无，则返回null
     *
     * @return 存储在Bundle中的消息
     */
    private BaseSdpMessage getCarrierMsg(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        return bundle.getParcelable("MSG");
    }

    /**
     * 根据包含的LocalMsgID找到原始消息内容
     *
     * @return 缓存中的原始消息，找不到则返回null
     */
    public IMessage getOriginMessage(Bundle bundle) {
        BaseSdpMessage message = getCarrierMsg(bundle);
        if (message == null) {
            return null;
        }

        // A miss is logged through the transport uploader and returned as null, so callers get
        // null both for a missing "MSG" parcel and for an unknown local id.
        IMessage msg = this.cache.getMessage(message.getLocalMsgID());
        if (msg == null) {
            TransportLogUtils.UploadLogE("BaseMessageNotificationProcessor", "Warnning!!! Can not find Origin Message, LocalMsgID:" + message.getLocalMsgID());
        }
        return msg;
    }

    /** 更新消息状态 **/
    protected void updateMessageStatus(IMessage originMsg, MessageStatus status) {
        //保存消息到数据库
        if ((originMsg instanceof SDPMessageImpl)
                && !(originMsg instanceof SyncMessageImpl)
                && !(originMsg instanceof TelMessageImpl)) {
            // SyncMessageImpl and TelMessageImpl are subclasses that the check above excludes, so
            // their status is never stored or dispatched here.
            SDPMessageImpl notifyMessage = (SDPMessageImpl) originMsg;

            notifyMessage.setStatus(status);
            MessageDbUtils.saveMessage(notifyMessage);

            //获取会话并通知
            Conversation conv = _IMManager.instance.getConversation(notifyMessage.getConversationId());
            if (conv != null) {
                MessageDispatcher.instance.onMessageSend(notifyMessage, conv);

                // The double negation reduces to: remove only when the status is SEND_SUCCESS and
                // isSaveDb is true; e.g. SEND_FAIL, or SEND_SUCCESS with isSaveDb false, keeps the
                // message cached, and nothing is removed when the conversation is missing.
                if (!((notifyMessage.getStatus() != MessageStatus.SEND_SUCCESS)
                        || (notifyMessage.getStatus() == MessageStatus.SEND_SUCCESS && !notifyMessage.isSaveDb())))
                {
                    _IMManager.instance.getCache().removeMessage(notifyMessage);
                }
            }
        }
   }
}
