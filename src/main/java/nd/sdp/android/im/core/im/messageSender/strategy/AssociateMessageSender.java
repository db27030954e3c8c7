/*
 * Sends a merged-forward message in up to three stages: upload any attached file, upload the
 * forwarded message list to get a resource id, then send through the core operator.
 * onResourceUploaded calls send again once the rid is set, so that second pass takes the
 * direct-send branch. Sends in progress are tracked by local id in pendingMessages. getStatus
 * reports SEND_SENDING for those before it asks the core operator.
 */
package nd.sdp.android.im.core.im.messageSender.strategy;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.core.entityGroup.ForwardMessageBeanList;
import nd.sdp.android.im.core.entityGroup.ForwardMessageResource;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageSender.MessageSender;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.fileTransmit.UploadManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 关联消息(合并转发)发送策略
 * 要先把文件上传，然后上传消息体
 */
public class AssociateMessageSender implements MessageSender {
    /**
     * Local message id to message for sends in progress; written from send and from IO-thread
     * callbacks, hence the concurrent map.
     */
    private ConcurrentHashMap<String, ISDPMessage> pendingMessages = new ConcurrentHashMap<>();

    @Override
    public void send(@NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation) {
        // Any other message type is logged and ignored, with no status change or save.
        if (!(pSendMessage instanceof AssociateMessageImpl)) {
            Logger.e("chat", "send a non-associate message by MultiForwardMessageSender");
            return;
        }

        pSendMessage.packMessage();

        // Starts as SEND_SENDING and changes only when the network is down or the file upload
        // fails; a failed forward-list upload is reported later from the IO thread.
        MessageStatus status = MessageStatus.SEND_SENDING;
        if (!NetworkUtils.isNetworkAvailable(SdkContext.getAppContext())) {
            //网络不可用，立即发送失败
            status = MessageStatus.SEND_FAIL;
        } else {
            AssociateMessageImpl associateMessage = (AssociateMessageImpl) pSendMessage;
            // An empty rid means the forwarded list has not been stored on the server yet.
            if (TextUtils.isEmpty(associateMessage.getRid())) {
                //尚未上传服务器.
                //首先检查是否有文件需要上传, 有则上传, 无则直接上传关联信息内容.
                SDPFileImpl uploadFile = pSendMessage.getUploadFile();
                if (uploadFile != null) {
                    status = uploadFile(uploadFile, pSendMessage, pConversation);
                } else {
                    //无需文件上传, 上传关联信息内容并获取Id
                    uploadForwardMessages(pSendMessage, pConversation);
                }
            } else {
                // With a rid present the message is sent as it is; this is the branch reached when
                // onResourceUploaded calls send again.
                _IMManager.instance.getCoreOperator().sendMessage(pSendMessage);
            }
        }

        //更新消息状态
        updateStatus(status, pSendMessage, pConversation);
    }

    /**
     * Copies the held message list into a new ForwardMessageBeanList and posts it on an IO thread;
     * send has already returned and marked the message sending by then.
     */
    protected void uploadForwardMessages(@NonNull final SDPMessageImpl message, @NonNull final ConversationImpl conversation) {

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                ForwardMessageBeanList beanList = new ForwardMessageBeanList();
                beanList.messages.addAll(((AssociateMessageImpl) message).getMessageList().messages);
                try {
                    ForwardMessageResource resource = EntityGroupRepository.sendForwardMessages(beanList);
                    onResourceUploaded(resource, message, conversation);
                } catch (ResourceException e) {
                    e.printStackTrace();
                    updateStatus(MessageStatus.SEND_FAIL, message, conversation);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * A null resource counts as failure; otherwise the rid and an "upload" ext value of "true" are
     * set and send runs again, which sends directly and updates the status once more.
     */
    protected void onResourceUploaded(ForwardMessageResource resource, @NonNull SDPMessageImpl message, @NonNull ConversationImpl conversation) {
        if (resource != null) {
            ((AssociateMessageImpl) message).setRid(resource.rid);
            message.addExtValue("upload", "true", false);
            send(message, conversation);
        } else {
            updateStatus(MessageStatus.SEND_FAIL, message, conversation);
        }
    }

    /**
     * Starts the file upload and registers the message as listener on the conversation's
     * UploadManager; returns SEND_SENDING if both succeed and SEND_FAIL on IMException, leaving
     * the next step to that listener.
     */
    protected MessageStatus uploadFile(@NonNull SDPFileImpl uploadFile, @NonNull SDPMessageImpl message, @NonNull ConversationImpl conversation) {
        uploadFile.setMessage(message);

        MessageStatus status = null;

        //要求先上传，然后再发送
        try {
            uploadFile.upload();

            UploadManager uploadManager = UploadManagerFactory.INSTANCE.getUploadManager(conversation.getBean().getConversationId());
            uploadManager.addUploadListener((AssociateMessageImpl) message);

            //上传开始
            status = MessageStatus.SEND_SENDING;
        } catch (IMException e) {
            e.printStackTrace();
            status = MessageStatus.SEND_FAIL;
        }
        return status;
    }

    private void updateStatus(MessageStatus status, @NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation) {
        // A failed send, or a message whose upload already succeeded, leaves the pending set;
        // anything else joins it. Each call then saves and dispatches the status, even when it did
        // not change.
        if (status == MessageStatus.SEND_FAIL || pSendMessage.isUploadSuccess()) {
            removePending(pSendMessage);
        } else {
            addPending(pSendMessage);
        }
        pSendMessage.setStatus(status);
        //保存消息状态
        MessageDbUtils.saveMessage(pSendMessage);
        //发送消息回调
        MessageDispatcher.instance.onMessageSend(pSendMessage, pConversation);
    }

    @Override
    public MessageStatus getStatus(@NonNull SDPMessageImpl message) {
        String localMsgID = message.getLocalMsgID();
        MessageStatus status;
        // Pending sends report SEND_SENDING without asking the core operator.
        if (pendingMessages.containsKey(localMsgID)) {
            status = MessageStatus.SEND_SENDING;
        } else {
            status = SendStatusMapper.toMessageStatus(localMsgID);
        }
        return status;
    }

    private void addPending(SDPMessageImpl pSendMessage) {
        if (pSendMessage != null) {
            String msgId = pSendMessage.getLocalMsgID();
            // An existing entry is kept, so adding the same local id twice does nothing.
            if (!pendingMessages.containsKey(msgId)) {
                pendingMessages.put(msgId, pSendMessage);
            }
        }
    }

    private void removePending(SDPMessageImpl msg) {
        if (msg != null) {
            pendingMessages.remove(msg.getLocalMsgID());
        }
    }
}
