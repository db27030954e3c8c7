package com.nd.module_im.im.widget.friendDetail;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbObserver;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The no-disturb switch of a conversation: shows its state, follows its changes, and a toggle by the user sets it
 * (back to the old state when that fails).
 */
public class SwitchCompatNoDisturb extends SwitchCompat {
    /**
     * Changed only by setConversation. The toggle handler copies it before the async call, so a
     * later change of conversation does not redirect a call already in flight.
     */
    private String mConversationId;
    /**
     * True while the code itself sets the checked state. The change listener then skips the SDK
     * call, so showing a state never writes it back.
     */
    private boolean mSetting;

    /**
     * The manager reports changes for all conversations, so this filters them to the one this
     * switch shows.
     */
    private final NoDisturbObserver mObserver = (conversationId, status) -> {
        if (conversationId != null && conversationId.equals(mConversationId)) {
            show(status);
        }
    };

    public SwitchCompatNoDisturb(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener((button, checked) -> {
            if (!mSetting && mConversationId != null) {
                final String id = mConversationId;
                // The SDK call runs on an io thread and its result comes back on the main thread.
                // A false result or an error puts the switch back to its previous state.
                Observable.fromCallable(() -> NoDisturbManager.INSTANCE.setNoDisturb(id, checked))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ok -> {
                            if (!ok) {
                                show(!checked);
                            }
                        }, e -> show(!checked));
            }
        });
    }

    private void show(boolean noDisturb) {
        // Raising the flag around setChecked is what stops the listener from treating this change
        // as a user toggle.
        mSetting = true;
        setChecked(noDisturb);
        mSetting = false;
    }

    public void setConversation(String conversationId) {
        mConversationId = conversationId;
        // The state is shown before the observer is added, so the switch starts correct even if no
        // change event ever comes.
        show(NoDisturbManager.INSTANCE.isNoDisturb(conversationId));
        // The observer stays with the manager until removeObserver is called, which the owning
        // screen must do when it closes.
        NoDisturbManager.INSTANCE.addNoDisturbObserver(mObserver);
    }

    public void removeObserver() {
        NoDisturbManager.INSTANCE.removeNoDisturbObserver(mObserver);
    }
}
