/*
 * Sends messages that carry media, files or links. For a BaseTransmitMessageImpl, send packs it
 * and stores its key data through PictureDao. It then sends at once when there is no file, or else
 * goes through uploadAndSend, which starts the upload and registers the message as listener on the
 * conversation's UploadManager. The message is saved and dispatched afterwards on every branch.
 * getStatus re-registers the listener while the file is still queued, so a reloaded message keeps
 * receiving upload callbacks.
 */
package nd.sdp.android.im.core.im.messageSender.strategy;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.messageImpl.BaseTransmitMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageSender.MessageSender;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.orm.message.PictureDao;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.fileTransmit.UploadManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 流媒体消息发送类，包括图片、音频、视频、文件、链接
 */
public class TransmitMessageSender implements MessageSender {

    @Override
    public void send(@NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation) {
        //保存之前打包消息
        pSendMessage.packMessage();
        // Messages of other types are only packed, saved and dispatched; nothing is sent for them.
        if (pSendMessage instanceof BaseTransmitMessageImpl) {

            PictureDao.saveKeyMessage(pSendMessage);

            SDPFileImpl pSdpFile = pSendMessage.getUploadFile();

            if (pSdpFile == null) {
                //没有待上传的文件,直接将消息告知SDK
                _IMManager.instance.getCoreOperator().sendMessage(pSendMessage);
            } else {
                //上传文件后发送
                uploadAndSend(pSendMessage, pConversation, pSdpFile);
            }
        }
        //消息入库
        MessageDbUtils.saveMessage(pSendMessage);
        //发送消息回调
        MessageDispatcher.instance.onMessageSend(pSendMessage, pConversation);
    }

    /**
     * Only sets the status in memory, and send saves it afterwards; with no network the status
     * becomes SEND_FAIL and no upload starts.
     */
    public void uploadAndSend(@NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation, SDPFileImpl pSdpFile) {
        //先判断有没有网络，没有网，直接发送失败
        if (!NetworkUtils.isNetworkAvailable(SdkContext.getAppContext())) {
            pSendMessage.setStatus(MessageStatus.SEND_FAIL);
        } else {
            //有网，待上传
            pSendMessage.setStatus(MessageStatus.SEND_SENDING);
            pSdpFile.setMessage(pSendMessage);

            // A file already uploaded is not uploaded again; the message goes straight to the core
            // operator.
            if (pSendMessage.isUploadSuccess()) {
                //已上传时直接发送到sdk
                _IMManager.instance.getCoreOperator().sendMessage(pSendMessage);
            } else {
                //上传文件时，根据conversationId获取UploadManager
                try {
                    // The upload is started before the listener is registered; an IMException from
                    // either sets SEND_FAIL.
                    pSdpFile.upload();
                    UploadManager uploadManager = UploadManagerFactory.INSTANCE.getUploadManager(pConversation.getBean().getConversationId());
                    uploadManager.addUploadListener((BaseTransmitMessageImpl) pSendMessage);
                } catch (IMException e) {
                    e.printStackTrace();
                    pSendMessage.setStatus(MessageStatus.SEND_FAIL);

                }
            }
        }
    }

    @Override
    public MessageStatus getStatus(SDPMessageImpl message) {
        // Messages that are not transmit messages, and transmit messages without a file, report
        // SEND_FAIL.
        MessageStatus status = MessageStatus.SEND_FAIL;
        if (message instanceof BaseTransmitMessageImpl) {
            SDPFileImpl uploadFile = message.getUploadFile();

            UploadManager uploadManager = UploadManagerFactory.INSTANCE.getUploadManager(message.getConversationId());
            // The upload queue is checked by file path first, so a file still queued reports
            // sending without the core operator being asked.
            if (uploadFile == null) {
                //没有文件对象
                status = MessageStatus.SEND_FAIL;
            } else if (uploadManager.isUploading(uploadFile.getPath())) {
                //此文件在队列中，重新向队列中添加
                uploadManager.addUploadListener((BaseTransmitMessageImpl) message);
                //在队列中，文件待上传，直接改为发送中
                status = MessageStatus.SEND_SENDING;
            } else {
                //文件已不在队列中，取SDK中的发送状态
                status = SendStatusMapper.toMessageStatus(message.getLocalMsgID());
            }
        }
        return status;
    }
}
