/*
 * Holds back a fragment's creation callback in the same way as the activity delegate. afterCreate
 * looks up the LazyWork for its component key. It then lets the base class create the page, or
 * runs the callback at once when the work is done, or stores a mapped stream in the helper that
 * runs the callback when the work emits. getReadyObservable and onPause behave as in the activity
 * version.
 */
package com.nd.ele.android.view.base.lazy;

import android.os.Bundle;

import com.nd.hy.android.hermes.frame.view.FragmentRxPageDelegate;
import com.nd.hy.android.hermes.frame.view.ICallback;

import rx.Observable;
import rx.functions.Func1;

/**
 * 供全局预请求使用的Fragment的分发代理类，若进入lazy模式，在LazyInitManager会保存LazyWork，LazyPageDelegateHelper
 * 根据标识取得对应的LazyWork，默认标识为"_global"。
 */

public class LazyFragmentPageDelegate extends FragmentRxPageDelegate {

    private final LazyPageDelegateHelper mDelegateHelper;

    public LazyFragmentPageDelegate(Object host, ICallback<Bundle> callback) {
        this(host, callback, LazyInitManager.KEY_GLOBAL);
    }

    public LazyFragmentPageDelegate(Object host, ICallback<Bundle> callback, String componentKey) {
        super(host, callback);
        mDelegateHelper = new LazyPageDelegateHelper(componentKey);
    }

    public Observable<?> getReadyObservable() {
        return mDelegateHelper.getReadyObservable(getTransformer());
    }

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
            if (lazyWork.isHasDone()) {
                // Completion was recorded by LazyWork's doOnCompleted, so there is nothing to wait
                // for.
                mCallback.callback(savedInstanceState);
            } else if (!mDelegateHelper.hasReadyObs()){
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
        // After a pause the helper holds no stream until afterCreate stores one again.
        mDelegateHelper.clearReadyObs();
    }
}
