/*
 * Holds back an activity's creation callback until prerequisite work registered in LazyInitManager
 * under the page's component key has run. afterCreate reads that LazyWork through the helper. With
 * no work registered, the base class handles creation. With finished work, the callback runs at
 * once. Otherwise a stream that runs the callback is stored in the helper. onPause drops that
 * stored stream.
 */
package com.nd.ele.android.view.base.lazy;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nd.hy.android.hermes.frame.view.ActivityRxPageDelegate;
import com.nd.hy.android.hermes.frame.view.ICallback;

import rx.Observable;
import rx.functions.Func1;

/**
 * 供全局预请求使用的Activity的分发代理类，若进入lazy模式，在LazyInitManager会保存LazyWork，LazyPageDelegateHelper
 * 根据标识取得对应的LazyWork，默认标识为"_global"。
 */
public class LazyActivityPageDelegate extends ActivityRxPageDelegate {
    @NonNull
    private final LazyPageDelegateHelper mDelegateHelper;

    public LazyActivityPageDelegate(Object host, ICallback<Bundle> callback) {
        this(host, callback, LazyInitManager.KEY_GLOBAL);
    }

    public LazyActivityPageDelegate(Object host, ICallback<Bundle> callback, String componentKey) {
        super(host, callback);
        mDelegateHelper = new LazyPageDelegateHelper(componentKey);
    }

    public Observable<?> getReadyObservable() {
        return mDelegateHelper.getReadyObservable(getTransformer());
    }

    @NonNull
    public LazyPageDelegateHelper getDelegateHelper() {
        return mDelegateHelper;
    }

    @Override
    public void afterCreate(final Bundle savedInstanceState) {
        LazyInitManager.LazyWork lazyWork = mDelegateHelper.getLazyWork();
        mDelegateHelper.clearReadyObs();
        if (lazyWork == null) {
            super.afterCreate(savedInstanceState);
        } else {
            // Done means the work's doOnCompleted has already fired, so the saved bundle is passed
            // straight on.
            if (lazyWork.isHasDone()) {
                mCallback.callback(savedInstanceState);
            } else if (!mDelegateHelper.hasReadyObs()) {
                // map runs the callback once for each item the work emits, and only after
                // something subscribes to this stored stream; the stream itself emits null.
                mDelegateHelper.setReadyObs(lazyWork.getWork().map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        mCallback.callback(savedInstanceState);
                        return null;
                    }
                }));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mDelegateHelper.clearReadyObs();
    }
}
