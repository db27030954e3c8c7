/*
 * Abstract base for messages that carry an uploaded attachment, stored in the messages table whose
 * schema and indexes the Table annotation gives. It listens to the upload manager. Progress
 * updates the file's transferred and total bytes, and success copies the server's md5, size and
 * dentry id onto the file, then hands the message to the sender for its content type. Failure
 * marks the message failed, saves it and notifies the dispatcher. Each callback first checks that
 * the reported path equals the upload file's path, and subclasses hook in through getUploadFile,
 * isAllUploaded and doSuccssOnSub.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.model.Dentry;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.messageSender.MessageSender;
import nd.sdp.android.im.core.im.messageSender.MessageSenderFactory;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadListener;
import nd.sdp.android.im.sdk.fileTransmit.UploadManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * The unique index on conversationId and msgId allows one row per message id within a
 * conversation; the second index covers lookups by conversation, time and read flag.
 */
@Table(name = "messages",
        createTable = "CREATE TABLE IF NOT EXISTS messages ( "
                + "\"localMsgId\"  varchar(60) PRIMARY KEY not null,"
                + "\"recall_flag\"  INTEGER,"
                + "\"ext2\"  TEXT,"
                + "\"time\"  INTEGER,"
                + "\"msgId\"  INTEGER NOT NULL,"
                + "\"rawMessage\"  TEXT,"
                + "\"inBoxMsgId\"  INTEGER,"
                + "\"entityGroupType\"  INTEGER,"
                + "\"contentType\"  varchar(20) not null,"
                + "\"contentEncoding\"  varchar(20),"
                + "\"ext_values\"  TEXT,"
                + "\"isResend\"  INTEGER,"
                + "\"conversationId\"  varchar(20),"
                + "\"status\"  INTEGER,"
                + "\"searchText\"  TEXT,"
                + "\"wseq\"  INTEGER,"
                + "\"ext1\"  TEXT,"
                + "\"replaceId\"  TEXT,"
                + "\"header\"  TEXT,"
                + "\"qosflag\"  INTEGER,"
                + "\"localPath\"  varchar(200),"
                + "\"isRead\"  INTEGER,"
                + "\"sender\"  varchar(20),"
                + "\"isAck\"  INTEGER,"
                + "\"msgSeq\"  BIGINT )",

        execAfterTableCreated = "CREATE UNIQUE INDEX unique_index_%s " +
                "ON %s (conversationId,msgid);" +
                "create index index_%s on %s (conversationId,time,isRead)"
)
public abstract class BaseTransmitMessageImpl extends SDPMessageImpl implements UploadListener {

    public BaseTransmitMessageImpl()
    {
        super();
    }

    @Override
    public void onSuccess(Dentry dentry, String path) {
        System.out.print("onSuccess:" + path + "," + dentry.getDentryId() + "," + dentry.getINode().getMd5() + "\n");

        ConversationImpl conversation = (ConversationImpl) _IMManager.instance.getConversation(getConversationId());
        // Without a conversation there is nothing to send through, so the success is turned into a
        // failure.
        if (conversation == null) {
            String errorMsg = "onSuccess but conversation is null";
            Logger.e("FileMessageImpl", errorMsg);

            onFail(path, new Exception(errorMsg));
            return;
        }

        // Callbacks for a different file path are routed to onFail, where the same path check then
        // drops them without any change.
        if (!isValidNotify(path)) {
            String errorMsg = "path not valid::md5:" + dentry.getINode().getMd5() + ",path:" + path + ",url:" +
                    dentry.getDentryId().toString();
            Logger.e("BaseTransmitMessageImpl", errorMsg);
            onFail(path, new Exception(errorMsg));
            return;
        }

        // The upload flag is added to the extra values only when the subclass reports all
        // attachments done; the base version always reports true.
        if (isAllUploaded()) {
            addToExtraValueMap("upload", "true");
        }
        SDPFileImpl file = getUploadFile();
        if (!TextUtils.isEmpty(dentry.getINode().getMd5())) {
            //使用服务端返回的md5
            file.setMd5(dentry.getINode().getMd5());
        }

        // The file reference was taken before this hook runs, so the size and URL below go to the
        // file just uploaded even when the hook changes which file getUploadFile returns next.
        doSuccssOnSub();

        file.setFilesize(dentry.getINode().getSize());
        file.setUrl(dentry.getDentryId().toString());
        // The listener is removed before sending, so this message stops receiving callbacks for
        // this upload.
        UploadManager manager = UploadManagerFactory.INSTANCE.getUploadManager(mConversationId);
        manager.removeUploadListener(this);

        MessageSender messageSender = MessageSenderFactory.INSTANCE.getMessageSender(this.getContentType());
        // Sending is skipped silently when no sender is registered for the content type.
        if (null != messageSender) {
            messageSender.send(this, conversation);
        }
    }

    /**
     * 继承此方法，处理附件发送完成
     *
     */
    protected void doSuccssOnSub() {
    }

    /**
     * 继承此方法，判断附件消息是否可以发送了
     */
    protected boolean isAllUploaded() {
        return true;
    }

    @Override
    public void onFail(String path, Exception errorMsg) {

        // Only a failure for this message's own file path marks it SEND_FAIL, persists it, reports
        // the send result and unregisters the listener.
        if (isValidNotify(path)) {
            this.setStatus(MessageStatus.SEND_FAIL);
            MessageDbUtils.saveMessage(this);
            MessageDispatcher.instance.onMessageSend(this, IMSDKInstanceHolder.INSTANCE.getConversationManager()
                    .getConversation(getConversationId()));
            UploadManager manager = UploadManagerFactory.INSTANCE.getUploadManager(mConversationId);
            manager.removeUploadListener(this);
        }
    }

    @Override
    public void onProgress(String path, long now, long total) {

        // Values are stored as reported, with the total overwriting the file size.
        if (isValidNotify(path)) {
            SDPFileImpl file = getUploadFile();
            file.setTransmitBytes(now);
            file.setFilesize(total);
        }
    }


    // Returns true only when an upload file with a non-empty path exists and that path equals the
    // reported one; a missing file or path is logged and counts as invalid.
    private boolean isValidNotify(String path) {
        boolean valid = true;

        SDPFileImpl file = getUploadFile();
        if (file == null || TextUtils.isEmpty(file.getPath())) {
            String errorMsg = "onSuccess but file or path is null";
            Logger.e("FileMessageImpl", errorMsg);
            valid = false;
        } else {
            valid = file.getPath().equals(path);
        }

        return valid;
    }
}
