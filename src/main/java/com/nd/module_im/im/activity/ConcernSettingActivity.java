/*
 * Shows one switch for whether a user is a special concern of the signed-in user. A toggle runs
 * the add or remove request on an io thread and handles the answer on the main thread. If the
 * answer is false or an error, a toast is shown and the switch is reset from ConcernManager's
 * current state, with its listener detached while that happens.
 */
package com.nd.module_im.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;

import nd.sdp.android.im.sdk.im.concern.ConcernManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The special concern of a user: a switch that follows or unfollows them (their messages are then
 * notified specially).
 */
public class ConcernSettingActivity extends BaseIMCompatActivity {
    private static final String EXTRA_UID = "uid";
    private String mUid;
    private Switch mConcern;

    public static void startConcernSettingActivity(Activity activity, String uid) {
        activity.startActivity(new Intent(activity, ConcernSettingActivity.class).putExtra(EXTRA_UID, uid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getIntent().getStringExtra(EXTRA_UID);
        mConcern = new Switch(this);
        mConcern.setId(R.id.tv_concern);
        mConcern.setText(R.string.im_chat_special_concern);
        // The initial state is set before the listener is attached, so opening the screen sends no
        // request.
        mConcern.setChecked(ConcernManager.INSTANCE.isMyConcern(mUid));
        mConcern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                change(isChecked);
            }
        });
        setContentView(mConcern);
    }

    private void change(final boolean follow) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Adding counts as success when addConcern returns non-null; removing uses
                    // removeConcern's own boolean.
                    subscriber.onNext(follow ? ConcernManager.INSTANCE.addConcern(mUid) != null
                            : ConcernManager.INSTANCE.removeConcern(mUid));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ok) {
                        // A false answer puts the switch back just as an error does.
                        if (!ok) {
                            failed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        failed();
                    }
                });
    }

    private void failed() {
        Toast.makeText(this, R.string.im_chat_operation_failed, Toast.LENGTH_SHORT).show();
        // The listener is detached so the reverting setChecked does not call change() and send the
        // opposite request.
        mConcern.setOnCheckedChangeListener(null);
        mConcern.setChecked(ConcernManager.INSTANCE.isMyConcern(mUid));
        // Attaches the same listener again so later toggles send requests.
        mConcern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                change(isChecked);
            }
        });
    }
}
