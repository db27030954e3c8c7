/*
 * Specializes the shared chat file list presenter for the CNF contact type. It loads the whole
 * file list in one call, from the local store when offline and from the network otherwise. It lets
 * everyone delete, and it passes uploads and picked files on to IMComponent. A broadcast receiver
 * is registered in onActivityCreate and unregistered in onActivityDestroy, so other screens can
 * ask for a refresh; both calls use the inherited mContext.
 */
package com.nd.module_im.chatfilelist.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.chatfilelist.ChatFileSdk;
import com.nd.module_im.chatfilelist.bean.FileDentry;
import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.bean.Session;
import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;
import com.nd.module_im.chatfilelist.utils.ChatFileUtil;
import com.nd.module_im.chatfilelist.utils.FileInfoUtil;
import com.nd.smartcan.content.model.Dentry;

import java.util.List;

import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

public class ChatFileListPresenter_CNF extends ChatFileListPresenter_Base {
    /**
     * Stays null until onActivityCreate runs, which is why onActivityDestroy checks it before
     * unregistering.
     */
    private CommandReceiver mCommandReceiver = null;

    /**
     * 广播，如果所属会话界面存在，则刷新
     */
    private class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is absent it reads as 0, which matches no case, so the broadcast is
            // ignored.
            int command = intent.getIntExtra("KEY_COMMAND", 0);

            switch (command) {
                case 100:
                    // Only command 100 reloads the list through the inherited getFileInfo; every
                    // other value falls through with no effect.
                    getFileInfo(false, 0);
                    break;
            }
        }

    }


    public ChatFileListPresenter_CNF(Context context, IChatFileListPresenter.IView view) {
        super(context, view);
    }

    @Override
    public void onActivityCreate(int contactType, long contactId, String conversationId) {
        super.onActivityCreate(contactType, contactId, conversationId);

        // 广播注册
        IntentFilter intentFilter = new IntentFilter();
        // Only intents with this exact action reach the receiver, so senders must use the same
        // string and put the command under KEY_COMMAND.
        intentFilter.addAction("CHAT_FILE_LIST_ACTION");
        mCommandReceiver = new CommandReceiver();
        // Registered on mContext, so onActivityDestroy must unregister from the same context.
        mContext.registerReceiver(mCommandReceiver, intentFilter);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        // 广播接收器的注销
        if (mCommandReceiver != null) {
            mContext.unregisterReceiver(mCommandReceiver);
        }
    }

    @Override
    protected String getUploadManagerId() {
        // Joins the two ids with an underscore, e.g. conversation "abc" and contact 42 give
        // "abc_42".
        return mConversationId + "_" + mContactId;
    }

    @Override
    public Conversation getConversation(long contactId) throws Exception {
        // No conversation is looked up for this type, so callers get null rather than an
        // exception.
        return null;
    }

    @Override
    protected boolean hasRightToDelete(FileInfo fileInfo) {
        // 会议文件都有权删除
        return true;
    }

    @Override
    protected boolean setNextFileDentries(boolean isUp, long mulId,
            List<FileDentry> fileInfos) throws Exception {
        // The caller's list is emptied first, so it ends up holding only the freshly fetched full
        // set with nothing appended twice.
        fileInfos.clear();
        // 没网的时候走本地数据库
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            List<FileDentry> tempFileDentris = ChatFileSdk.getInstance().getFileList().getFileDentryAllListLocal(mContactType, mContactId);
            fileInfos.addAll(tempFileDentris);
        } else {
            List<FileDentry> tempFileDentris = ChatFileSdk.getInstance().getFileList().getFileDentryAllListNet(mContactType, mContactId);
            fileInfos.addAll(tempFileDentris);
        }
        // 会议文件一次性取全，没有下一页
        return false;
    }

    @Override
    protected void onFileUploadSucsGetDentrySucs(Dentry dentry) {
        // Only files that pass the visibility check go through the base handling, but the
        // IMComponent notification below runs for every uploaded dentry.
        if (ChatFileUtil.isCnfVisibleFile(dentry)) {
            super.onFileUploadSucsGetDentrySucs(dentry);
        }

        IMComponent.onFileUploadSuccess(
                mContext, dentry.getDentryId().toString(), dentry.getName(), dentry.getINode().getMd5());
    }

    @Override
    public boolean onFileSelected(Context context, FileInfo fileInfo) {
        boolean isResultSub = false;
        if (fileInfo != null) {
            Session session = null;
            try {
                // A failed lookup is only printed, so session stays null and the empty-session
                // branch below is used.
                session = ChatFileSdk.getInstance().getFileList().getSession(mContactType, mContactId, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing path is rebuilt from the file name and written back into fileInfo, so the
            // share call and later readers see that local path.
            if (TextUtils.isEmpty(fileInfo.getFilePath())) {
                String localPath = FileInfoUtil.getPersonChatLocalPath(fileInfo.getFileName());
                fileInfo.setFilePath(localPath);
            }

            // Both branches pass the same file data and differ only in the session string: the
            // looked-up value, or "" when none was found.
            if (session != null) {
                isResultSub = IMComponent.onShareFileSelected(context, fileInfo.getFilePath(),
                        fileInfo.getFileName(),
                        fileInfo.getMd5(), fileInfo.getDentryId(), mConversationId, "" + mContactId, session.session, fileInfo.getSize());
            } else {
                isResultSub = IMComponent.onShareFileSelected(context,
                        fileInfo.getFilePath(),
                        fileInfo.getFileName(),
                        fileInfo.getMd5(), fileInfo.getDentryId(), mConversationId, "" + mContactId, "", fileInfo.getSize());
            }
        }
        // False when fileInfo is null; otherwise whatever IMComponent reports.
        return isResultSub;
    }

}
