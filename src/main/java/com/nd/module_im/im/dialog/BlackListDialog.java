/*
 * Builds a confirm dialog for a blacklist change of one user and runs the change when the user
 * confirms. The subclass's change runs on an I/O thread against the IM manager's FriendService,
 * and its result comes back on the main thread. A false result shows a failure toast but still
 * sends UPDATE_BLACKLIST_CFG to the handler. An exception only shows the toast, and no message is
 * sent.
 */
package com.nd.module_im.im.dialog;

import android.content.Context;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.activity.FriendDetailActivity;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.FriendService;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Asks to confirm a blacklist change of a user, makes it, and tells the handler
 * (FriendDetailActivity.UPDATE_BLACKLIST_CFG).
 */
abstract class BlackListDialog extends MaterialDialog.Builder {
    /**
     * The user the change applies to, read by the subclasses' change methods.
     */
    protected final String mUid;

    BlackListDialog(final Context context, String uid, String name, final Handler handler, int title) {
        super(context);
        mUid = uid;
        title(title);
        // Falls back to the user ID when no name is given.
        content(name == null ? uid : name);
        positiveText(R.string.im_chat_ok);
        negativeText(R.string.im_chat_cancel);
        callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The dialog closes before the change starts, so it gives no progress or result
                // itself; the toast and the handler do that.
                dialog.dismiss();
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        try {
                            // Only one value is emitted before completion; an exception from
                            // change goes to onError instead.
                            subscriber.onNext(change(_IMManager.instance.getMyFriends()));
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean ok) {
                                if (!ok) {
                                    ToastUtils.display(context, R.string.im_chat_operation_failed);
                                }
                                // Sent after both true and false results, so the screen rereads
                                // its blacklist either way.
                                handler.sendEmptyMessage(FriendDetailActivity.UPDATE_BLACKLIST_CFG);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // No handler message on an error, so the screen keeps its previous
                                // blacklist state.
                                ToastUtils.display(context, R.string.im_chat_operation_failed);
                            }
                        });
            }
        });
    }

    /**
     * Does the blocking service call; true means success. Any exception is reported as a failure.
     */
    protected abstract boolean change(FriendService friends) throws Exception;
}
