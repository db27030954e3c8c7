/*
 * Sends a local file into a conversation's file list and records it as an UploadDentry in the
 * upload database. upload looks for an existing record for the same contact and file path and
 * checks its message status. If that message was not sent successfully, the existing record is
 * reused. Otherwise a new record is created with an MD5 and file size, tied to a new file
 * message's local id.
 */
package com.nd.module_im.chatfilelist.interfaces.impl;

import android.text.TextUtils;

import com.nd.android.sdp.dm.utils.MD5Utils;
import com.nd.module_im.chatfilelist.bean.UploadDentry;
import com.nd.module_im.chatfilelist.db.UploadDentryDbOperator;
import com.nd.module_im.chatfilelist.interfaces.IUpload;
import com.nd.module_im.chatfilelist.interfaces.IUploadDbOperator;

import java.io.File;
import java.util.UUID;

import nd.sdp.android.im.core.im.messageImpl.FileMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class Upload implements IUpload{
    @Override
    public IUploadDbOperator getDbOperator() {
        // Returns the shared provider instance, so every Upload object reads and writes the same
        // record store.
        return UploadDbOperatorProvider.getInstance();
    }

    /**
     * 上传文件是否成功
     * @param convId 会话id
     * @param dentry 本地文件记录对象
     */
    protected boolean isUploadSuccess(String convId, UploadDentry dentry){
        // True only when the conversation exists, the message with the record's local id is found,
        // and its status is SEND_SUCCESS.
        boolean result = false;
        //获取会话对象
        Conversation conv = _IMManager.instance.getConversation(convId);
        if(conv != null){
            //获取发送文件消息对象
            String msgId = dentry.getMsgId();
            ISDPMessage msg = MessageDbUtils.getMessageByLocalId(conv.getDraft(), msgId);
            if(msg != null){
                if(msg.getStatus() == MessageStatus.SEND_SUCCESS)
                    //发送成功
                    result = true;
            }
        }

        return result;
    }

    @Override
    public UploadDentry upload (String convId, String oriFilePath, String without, int contactType, long contactId) throws Exception {
        UploadDentry dentry = getDbOperator().dbGetUploadDentry(contactType, contactId, oriFilePath);
        // A missing record, or one whose message already succeeded, leads to a fresh record; a
        // record with an unsent or failed message is reused.
        if(dentry != null && !isUploadSuccess(convId, dentry)){
            //上传失败的，重新发送消息
            dentry = reUploadFile(convId, dentry);
        }else{
            //上传新文件,文件未存在或者文件已经发送成功
            dentry = uploadFile(convId, oriFilePath, null, contactType, contactId);
        }

        return dentry;
    }

    protected UploadDentry uploadFile(String convId, String filePath, String md5, int contactType, long contactId) throws Exception{
        UploadDentry dentry = null;
        // An empty path or an unknown conversation returns null and saves nothing.
        if(!TextUtils.isEmpty(filePath)){
            //获取会话对象
            Conversation conv = _IMManager.instance.getConversation(convId);
            if(conv != null){
                ISDPMessage msg = FileMessageImpl.newInstance(filePath);
                conv.deleteMessage(msg);
                // An MD5 is computed from the file only when the caller supplied none; upload
                // always passes null here.
                if(TextUtils.isEmpty(md5))
                    //没有md5值，则自己生成一个
                    md5 = MD5Utils.getFileMd5(filePath);

                //保存本地文件记录
                dentry = new UploadDentry(UUID.randomUUID().toString());
                dentry.setContactId(contactId);
                dentry.setContactType(contactType);
                dentry.setLocalPath(filePath);
                dentry.setMd5(md5);
                dentry.setMsgId(msg.getLocalMsgID());
                File file = new File(filePath);
                // Size stays unset when the file does not exist on disk.
                if(file.exists())
                    dentry.setSize(file.length());

                // Saved through UploadDentryDbOperator's singleton, keyed by a random UUID string.
                UploadDentryDbOperator.getInstance().updateOrSave(dentry);
            }
        }

        return dentry;
    }

    protected UploadDentry reUploadFile(String convId, UploadDentry dentry) throws Exception {
        if(dentry == null)
            return null;
        //获取会话对象
        Conversation conv = _IMManager.instance.getConversation(convId);
        if(conv == null)
            return null;
        //获取发送文件消息对象
        String msgId = dentry.getMsgId();
        ISDPMessage msg = MessageDbUtils.getMessageByLocalId(conv.getDraft(), msgId);
        // The record's message is removed from the conversation, and the same record is returned
        // unchanged.
        conv.deleteMessage(msg);

        return dentry;
    }
}
