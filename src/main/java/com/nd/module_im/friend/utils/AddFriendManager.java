/*
 * Drives the add-friend flow: pick a person, check whether the friend policy allows a direct add,
 * ask for a confirmation or a note, then send the request. startAddFriend runs the policy check on
 * an IO thread behind a non-cancelable progress dialog. Back on the main thread it opens a plain
 * confirmation dialog for policy 1 or a note dialog for any other value. Both dialogs call
 * addFriend on confirm, which sends the request off the main thread and reports through toasts and
 * the optional OnAddFriendListener. Cancel reaches the listener as onCancel, and background errors
 * arrive as onFaild.
 */
package com.nd.module_im.friend.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.util.ExceptionUtils;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.commons.util.language.MapHelper;

import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.sdk._IMManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddFriendManager {

    /**
     * Opens the contact picker titled with the add-friend string; choosing a person there runs
     * OnRcentContactClickAction. A null activity does nothing.
     */
    public static void startAddFriendActivity(Activity activity) {
        if (activity != null) {
            SelectContactManager.startSelectContactActivityWithAction(activity,
                    activity.getString(R.string.im_chat_add_friend),
                    OnRcentContactClickAction.class);
        }
    }

    /**
     * Callbacks of the flow, delivered on the main thread: onSuccess after the request is sent,
     * onFaild with the error from either background step, and onCancel when a dialog's negative
     * button is pressed.
     */
    public interface OnAddFriendListener {
        void onSuccess();

        void onFaild(Exception e);

        void onCancel();
    }

    /**
     * Picker action passed by class; it starts the add-friend flow for the tapped person's uid and
     * nickname with no listener.
     */
    public static class OnRcentContactClickAction implements OnSearchResultClick<PersonResult> {

        @Override
        public void onClick(View view, PersonResult person, Bundle bundle) {
            AddFriendManager.startAddFriend(view.getContext(), person.getUid(), person.getNickname(), null);
        }
    }

    /**
     * Sends the friend request. A null context returns before any dialog or request, and no
     * callback fires.
     */
    public static void addFriend(final Context context, final String uri,
                                 final String note, final OnAddFriendListener listener) {
        if (context == null) {
            return;
        }

        final MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.im_chat_add_friend_wait)
                .show();

        rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                sendRequest(subscriber);
            }

            public void sendRequest(Subscriber<? super Boolean> subscriber) {
                try {
                    FriendRequest request = new FriendRequest();

                    request.uri = uri;
                    request.note = note;
                    request.state= -1;

                    // Blocking call, run on Schedulers.io() through subscribeOn below; the Boolean
                    // it returns is passed on to onNext, but onAddResult does not branch on it.
                    Boolean result = _IMManager.instance.getMyFriends().acceptFriendRequest(request);
                    subscriber.onNext(result);
                } catch (Exception e) {
                    e.printStackTrace();

                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onNext(Boolean aBoolean) {
                        onAddResult(aBoolean);
                    }

                    @Override
                    public void onCompleted() {
                        // The progress dialog is dismissed in onCompleted, onError and
                        // onAddResult, so each way the request can end closes it.
                        mDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDialog.dismiss();

                        // A message derived from the exception is preferred; an empty one falls
                        // back to the generic failure string.
                        String message = ExceptionUtils.getDisplayMessage(context, e);

                        if (TextUtils.isEmpty(message)) {
                            message = context.getString(R.string.im_chat_add_friend_faild);
                        }

                        ToastUtils.display(context, message);

                        if (listener != null) {
                            listener.onFaild((Exception) e);
                        }
                    }

                    public void onAddResult(Boolean aBoolean) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }

                        // The policy is read again on the main thread after the request. A value
                        // of 1, after the cast to int, means the friend was added without
                        // confirmation; any other value means the other side must still confirm.
                        // Only the toast text differs.
                        int policy = (int) _IMManager.instance.getMyFriends().getLastUpdateTime();
                        if (policy == 1) {
                            //自动通过
                            ToastUtils.display(context, R.string.im_chat_add_friend_sucs);
                        } else {
                            //需要验证
                            ToastUtils.display(context, R.string.im_chat_add_friend_sucs_wait_for_confirm);
                        }

                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
    }

    public static void addFriendWithNote(final Context context, final String uri,
                                          String name, final OnAddFriendListener listener) {
        if (context == null) {
            return;
        }

        String title = context.getString(R.string.im_chat_add_friend_note_hint);
        String content = "";

        // Confirm sends whatever text is in the input field as the note; cancel closes the dialog
        // and reports onCancel.
        new MaterialDialog.Builder(context).title(R.string.im_chat_add_friend_note)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .contentColor(Color.BLACK)
                .input(title, content, new MaterialDialog.InputCallback() {

                    // Nothing happens per keystroke; the note is taken from the input field in
                    // onPositive.
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    }
                })
                .positiveText(R.string.im_chat_agree)
                .negativeText(R.string.im_chat_button_cancel)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Analytics event with the confirm label; the cancel path sends the same
                        // event id with its own label.
                        EventAspect.triggerEvent("IM_fren_add", "确定");

                        String note = "";
                        // A dialog without an input field leaves the note as an empty string
                        // rather than null.
                        if (dialog.getInputEditText() != null) {
                            note = dialog.getInputEditText().getText().toString();
                        }

                        // addFriend shows its own progress dialog, so this note dialog is closed
                        // right after the request starts.
                        addFriend(context, uri, note, listener);

                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        EventAspect.triggerEvent("IM_fren_add", "取消");

                        dialog.dismiss();

                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Confirmation dialog for the direct-add case. The prompt resource is used as a format string
     * and filled with name through String.format, and confirming sends the request with an empty
     * note.
     */
    public static void addFriendWithoutNote(final Context context, final String uri,
                                            String name, final OnAddFriendListener listener) {
        if (context == null) {
            return;
        }

        String prompt = context.getString(R.string.im_chat_sure_add_friend);
        String content = String.format(prompt, name);

        new MaterialDialog.Builder(context).title(R.string.im_chat_add_friend).content(content)
                .positiveText(R.string.im_chat_agree)
                .negativeText(R.string.im_chat_button_cancel)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        EventAspect.triggerEvent("IM_fren_add", "确定");

                        addFriend(context, uri, "", listener);

                        materialDialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                        EventAspect.triggerEvent("IM_fren_add", "取消");

                        materialDialog.dismiss();

                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * 从好友列表添加好友
     */
    public static void startAddFriend(final Context context, final String uri,
                                      final String name, final OnAddFriendListener listener) {
        // The event fires before any check, so it is recorded even when the flow stops at once.
        EventAspect.triggerEvent("IM_fren_add", "列表添加好友");

        // A null context or empty uri ends silently, with no listener callback.
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }

        try {
            long userId = UCManager.getInstance().getCurrentUser().getUser().getUid();
            // The uri is compared as a decimal string with the current user's uid, so uid 10086
            // blocks uri "10086" with a toast. A failure reading the current user is printed, and
            // the flow goes on without this check.
            if (uri.equals(Long.toString(userId))) {
                Toast.makeText(context, R.string.im_chat_friend_canot_add_self, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        final MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.im_chat_add_friend_wait)
                .show();

        rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                checkPolicy(subscriber);
            }

            public void checkPolicy(Subscriber<? super Integer> subscriber) {
                try {
                    // the friend policy only applies to users of the same org
                    int policy = 0;
                    try {
                        // Long.parseLong throws on a non-numeric uri. That error, and any lookup
                        // error, goes to onError, which dismisses the dialog and calls onFaild
                        // with no toast.
                        User user = UCManager.getInstance().getUserById(Long.parseLong(uri), null);
                        if (user != null) {
                            long orgId = MapHelper.getLongValueByKey(user.getOrgExInfo(), "org_id", 0L);
                            long fren_org_id = _IMManager.instance.getMyFriends().getFriendCount();
                            // Only when the user's org_id (read with 0L as default) equals the
                            // value from getFriendCount() does the policy come from
                            // getLastUpdateTime() cast to int. A null user also keeps 0.
                            if (orgId == fren_org_id) {
                                policy = (int) _IMManager.instance.getMyFriends().getLastUpdateTime();
                            }
                        }

                        subscriber.onNext(policy);
                    } catch (Exception e) {
                        e.printStackTrace();

                        subscriber.onError(e);
                    }
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {

                    @Override
                    public void onNext(Integer policy) {
                        onPolicyResult(policy);
                    }

                    @Override
                    public void onCompleted() {
                        mDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDialog.dismiss();

                        if (listener != null) {
                            listener.onFaild((Exception)e);
                        }
                    }

                    public void onPolicyResult(Integer policy) {
                        // Exactly 1 picks the direct confirmation; 0 and every other value ask for
                        // a note.
                        if (policy == 1) {
                            //可以直接添加
                            addFriendWithoutNote(context, uri, name, listener);
                        } else {
                            //需要验证
                            addFriendWithNote(context, uri, name, listener);
                        }
                    }
                });
    }
}
