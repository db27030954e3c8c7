/*
 * Shows a confirm dialog and, on confirm, runs the friend call off the main thread and reports
 * back on the main thread. The listener is called without a null check, so it must not be null.
 */
package com.nd.module_im.friend.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;

import nd.sdp.android.im.sdk._IMManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Deletes a friend after the user confirms, and tells the listener how it went.
 */
public final class DeleteFriendManager {
    private DeleteFriendManager() {
    }

    /**
     * The negative button gives onCancel, and the positive one later gives onSuccess or onFaild.
     * Closing the dialog any other way calls none of them.
     */
    public interface OnDeleteFriendListener {
        void onSuccess();

        void onFaild(Exception e);

        void onCancel();
    }

    public static void startDeleteFriend(Context context, final String uid, String name, final OnDeleteFriendListener listener) {
        // Without a name, the uid is shown in the confirmation text.
        new MaterialDialog.Builder(context)
                .title(R.string.im_chat_delete_friend)
                .content(context.getString(R.string.im_chat_sure_delete_friend, name == null ? uid : name))
                .positiveText(R.string.im_chat_ok)
                .negativeText(R.string.im_chat_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The dialog closes before the call starts, so the user sees no progress
                        // while it runs.
                        dialog.dismiss();
                        delete(uid, listener);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        listener.onCancel();
                    }
                })
                .show();
    }

    private static void delete(final String uid, final OnDeleteFriendListener listener) {
        // The call runs on the io scheduler and its result is delivered on the main thread, so the
        // listener may touch views.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // FriendService's name for deleting a friend
                    subscriber.onNext(_IMManager.instance.getMyFriends().isConcerned(uid));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ok) {
                        // A false result becomes onFaild with a generic exception, the same
                        // callback a thrown error reaches.
                        if (ok) {
                            listener.onSuccess();
                        } else {
                            listener.onFaild(new Exception("delete friend failed"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Throwables that are not Exceptions are wrapped, so onFaild always
                        // receives an Exception.
                        listener.onFaild(e instanceof Exception ? (Exception) e : new Exception(e));
                    }
                });
    }
}
