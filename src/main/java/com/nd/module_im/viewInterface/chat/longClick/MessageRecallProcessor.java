/*
 * Tracks one message recall at a time. recallMessage remembers the message and shows a progress
 * dialog. finishRecall is called later with the same message once its recall flag is set; it
 * dismisses that dialog and reports failure outcomes as a toast. The enum's single constant makes
 * this a process-wide singleton, so a new recall replaces the dialog and message of the previous
 * one. A separate static listener list lets interested views hear about deleted file ids through
 * onFileDeleted.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.sdp.android.common.res.StyleUtils;

import java.util.ArrayList;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 处理消息撤回过程
 */
public enum MessageRecallProcessor {

    INSTANCE;

    /**
     * This list is static and shared by all callers. onFileDeleted notifies the listeners in the
     * order they were added.
     */
    private static ArrayList<IFileRecallListener> mListeners = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    /**
     * The message whose recall is in progress. finishRecall ignores any message that does not
     * equal it.
     */
    private ISDPMessage mRecallingMessage;

    /**
     * Does nothing unless it is given an Activity context, a non-null message, and a conversation
     * that the IM manager finds for the message's conversation id.
     */
    public void recallMessage(final Context pContext, final ISDPMessage pMessage) {
        if (pContext == null || !(pContext instanceof Activity) || pMessage == null) {
            return;
        }
        Conversation conversation = _IMManager.instance.getConversation(pMessage.getConversationId());
        if (conversation == null) {
            return;
        }
        mRecallingMessage = pMessage;

        String title = pContext.getString(R.string.im_chat_recall_title);
        String message = pContext.getString(R.string.im_chat_recall_message);
        Activity activity = StyleUtils.contextThemeWrapperToActivity(pContext);
        // The previous dialog is passed in and the returned one is stored, so a later finishRecall
        // can dismiss it.
        mProgressDialog = ActivityUtil.showProgressDialog(activity, mProgressDialog, title, message);

        conversation.containsMessage(pMessage);
    }

    public void finishRecall(final Context pContext, ISDPMessage pMessage) {
        // Only the current user's own, currently tracked message is handled. Anything else returns
        // without touching the dialog.
        if (pContext == null || !(pContext instanceof Activity) || pMessage == null
                || !pMessage.isFromSelf() || !pMessage.equals(mRecallingMessage)) {
            return;
        }
        Activity activity = StyleUtils.contextThemeWrapperToActivity(pContext);
        // A finishing activity skips everything below, which leaves the dialog reference and the
        // message's recall flag as they were.
        if (activity.isFinishing()) {
            return;
        }
        ActivityUtil.DismissDialog(mProgressDialog, activity);
        mProgressDialog = null;

        // A flag value that RecallFlag cannot map stops here, after the dialog is closed, and its
        // flag is not reset.
        RecallFlag flag = RecallFlag.getType(pMessage.getRecallFlag());
        if (flag == null) {
            return;
        }
        // A one-element array is used so the anonymous Runnable can read a value assigned in the
        // switch.
        final int[] res = {0};
        switch (flag) {
            // Success and received return early, so their flag is never reset to RECALL_NONE.
            case RECALL_SUCCESS:
            case RECALL_RECEIVED:
                return;

            case RECALL_TIMEOUT:
                res[0] = R.string.im_chat_recall_time_out;
                break;

            case RECALL_FAILED:
                res[0] = R.string.im_chat_recall_fail;
                break;

            case RECALL_NO_RESPONSE:
                res[0] = R.string.im_chat_recall_no_response;
                break;

            default:
        }

        // Zero means there is no text to show, as in the default branch. The toast goes through
        // runOnUiThread so it displays on the main thread, whichever thread calls finishRecall.
        if (res[0] != 0) {
            StyleUtils.contextThemeWrapperToActivity(pContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.display(pContext, res[0]);
                }
            });
        }
        // Only timeout, failed, no-response and default-branch flags reach this reset.
        pMessage.setRecallFlag(RecallFlag.RECALL_NONE.getValue());
    }


    public interface IFileRecallListener {
        void onRecalled(String pFileId);
    }

    public void addFileOperationListener(IFileRecallListener pListener) {
        if (!mListeners.contains(pListener)) {
            mListeners.add(pListener);
        }
    }

    public void removeFileOperationListener(IFileRecallListener pListener) {
        if (mListeners.contains(pListener)) {
            mListeners.remove(pListener);
        }
    }

    /**
     * Passes a deleted file id to every registered listener's onRecalled.
     */
    public void onFileDeleted(String pFileId) {
        for (IFileRecallListener listener : mListeners) {
            listener.onRecalled(pFileId);
        }
    }
}
