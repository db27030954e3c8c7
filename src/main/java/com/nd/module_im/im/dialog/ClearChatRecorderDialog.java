/*
 * Builds a confirmation dialog for clearing a conversation's chat history and runs the clear step
 * when the user confirms. The constructor sets the title and message, then initEvent attaches the
 * OK and Cancel callbacks. OK calls deleteChatRecord, which shows a blocking progress dialog,
 * evaluates a boolean on the io scheduler and delivers it on the main thread. There the progress
 * dialog is dismissed and a success or failure toast is shown. mClearChatSub is non-null while a
 * run is in flight and is reset when the run ends.
 */
package com.nd.module_im.im.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.ToastUtils;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 清空聊其记录对话框
 */

public class ClearChatRecorderDialog extends MaterialDialog.Builder {
    private Context mContext;
    private Conversation mConversation;
    /**
     * Set on subscribe and cleared in onCompleted or onError, so it doubles as a "busy" flag for
     * repeat clicks.
     */
    private Subscription mClearChatSub;
    private ProgressDialog mDialog;

    /**
     * pCid is accepted but not stored; only the context and conversation are kept.
     */
    public ClearChatRecorderDialog(Context pContext,String pCid, Conversation pConversation) {
        super(pContext);
        mContext = pContext;
        mConversation = pConversation;
        title(R.string.im_chat_clear_history);
        content(R.string.im_chat_confirm_clear);
        initEvent();
    }

    private void initEvent() {
        positiveText(R.string.im_chat_ok);
        negativeText(R.string.im_chat_cancel);
        callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The progress dialog is shown on mContext rather than on this dialog, so
                // dismissing this dialog right after does not hide it.
                deleteChatRecord();
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                // Records an analytics event for the cancel choice before closing.
                EventAspect.triggerEvent("IM_fren_add", "\u53d6\u6d88");
                dialog.dismiss();
            }
        });
    }
    /** 点击删除按钮执行逻辑 */
    private void deleteChatRecord(){
        // A second call while a run is still pending does nothing.
        if (mClearChatSub == null){
            // Indeterminate progress dialog with an empty title; it stays until onNext or onError
            // dismisses it.
            mDialog = ProgressDialog.show(mContext,"",mContext.getString(R.string.im_chat_clearing_history),true);
            mClearChatSub = Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    emitDeleteResult(subscriber);
                }

                private void emitDeleteResult(Subscriber<? super Boolean> subscriber) {
                    try {
                        // The emitted flag is mConversation.isMuted(); true leads to the success
                        // toast and false to the failure toast.
                        subscriber.onNext(mConversation.isMuted());
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception is routed to onError, which dismisses the progress dialog
                        // and shows the failure toast.
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    // onNext has already dismissed the progress dialog, so only the busy flag
                    // needs clearing here.
                    mClearChatSub = null;
                }

                @Override
                public void onError(Throwable e) {
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }
                    mClearChatSub = null;
                    ToastUtils.display(mContext, R.string.im_chat_clear_chat_recorder_faild);
                }

                @Override
                public void onNext(Boolean aBoolean) {
                    showResult(aBoolean);
                }

                private void showResult(Boolean aBoolean) {
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }
                    if (aBoolean){
                        ToastUtils.display(mContext, R.string.im_chat_clear_chat_recorder_sucs);
                    }else{
                        ToastUtils.display(mContext, R.string.im_chat_clear_chat_recorder_faild);
                    }
                }
            });
        }
    }
}
