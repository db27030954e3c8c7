package com.nd.module_im.common.activity;

import android.os.Bundle;

import com.nd.module_im.R;
import com.nd.sdp.android.common.res.CommonBaseCompatActivity;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The base of the IM screens: sets the IM theme (initTheme) before the content, and tells its lifecycle to the
 * streams bound to it (getActivityLifecycleProvider).
 */
public class BaseIMCompatActivity extends CommonBaseCompatActivity {
    private final BehaviorSubject<ActivityEvent> mLifecycle = BehaviorSubject.create();

    private final ActivityLifecycleProvider mProvider = new ActivityLifecycleProvider() {
        @Override
        public Observable<ActivityEvent> lifecycle() {
            return mLifecycle.asObservable();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
            return RxLifecycle.bindUntilEvent(mLifecycle, event);
        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return RxLifecycle.bindActivity(mLifecycle);
        }
    };

    protected void initTheme() {
        setTheme(R.style.im_chat_IMModuleTheme);
    }

    public ActivityLifecycleProvider getActivityLifecycleProvider() {
        return mProvider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initTheme();
        super.onCreate(savedInstanceState);
        mLifecycle.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycle.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycle.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        mLifecycle.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycle.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycle.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
