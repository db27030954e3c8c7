/*
 * Fragment base that uses a lazy fragment page delegate and holds back onReadyResume until any
 * pending ready Observable completes. It swaps in the activity's inflater when a skin is present.
 * It also shows a project-not-available notice when the EleProjectNotAvailable event arrives.
 */
package com.nd.ele.android.view.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.nd.ele.android.view.EleCommonsManager;
import com.nd.ele.android.view.base.lazy.LazyFragmentPageDelegate;
import com.nd.ele.android.view.base.lazy.LazyPageDelegateHelper;
import com.nd.ele.android.view.base.notice.EleNotice;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.frame.view.AbsRxHermesFragment;
import com.nd.hy.android.hermes.frame.view.RxPageDelegate;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Actions;

/**
 * Fragment 基类
 */
public abstract class BaseEleFragment extends AbsRxHermesFragment {

    private LazyFragmentPageDelegate mLazyPageDelegate;

    @NonNull
    @Override
    protected RxPageDelegate generatePageDelegate() {
        return new LazyFragmentPageDelegate(this, this);
    }

    /**
     * Caches the cast delegate. Returns null when the delegate is another type, which makes
     * onResume call onReadyResume at once.
     */
    private LazyFragmentPageDelegate getLazyPageDelegate() {
        if (mLazyPageDelegate != null) {
            return mLazyPageDelegate;
        } else {
            if (mRxPageDelegate instanceof LazyFragmentPageDelegate) {
                mLazyPageDelegate = (LazyFragmentPageDelegate) mRxPageDelegate;
            }
            return mLazyPageDelegate;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final LazyFragmentPageDelegate pageDelegate = getLazyPageDelegate();
        if (pageDelegate != null && pageDelegate.getDelegateHelper().hasReadyObs()) {
            Observable<?> obs = pageDelegate.getDelegateHelper().getReadyObs();
            // If hasReadyObs is true but no Observable is returned, onReadyResume runs immediately
            // instead.
            if (obs != null) {
                // concat starts genResumeObs only after the ready Observable completes. On error,
                // the failure is logged and onReadyResume is not called.
                Observable.concat(obs, genResumeObs()).compose(transformer()).subscribe(Actions.empty(),
                        LazyPageDelegateHelper.logReadyError("BaseEleFragment"));
            } else {
                onReadyResume();
            }
        } else {
            onReadyResume();
        }
    }

    /**
     * The body runs at subscription, so onReadyResume fires when concat reaches this source,
     * followed by one null item and completion.
     */
    private Observable<?> genResumeObs() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                onReadyResume();
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    protected void onReadyResume() {
    }

    /**
     * 有皮肤时使用 Activity 的 LayoutInflater
     */
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.getLayoutInflater(savedInstanceState);
        // getActivity() must be non-null here, because its inflater replaces the fragment's when a
        // skin is present.
        if (EleCommonsManager.INSTANCE.isHasSkin(inflater.getContext())) {
            inflater = getActivity().getLayoutInflater();
        }
        return inflater;
    }

    /**
     * 监听项目不可用事件
     */
    @ReceiveEvents(name = "EleProjectNotAvailable")
    private void onProjectNotAvailable(String event, String msg) {
        // Forwards the event message with the PROJECT_NOT_AVAILABLE notice type.
        onShowProjectNotice(EleNotice.Type.PROJECT_NOT_AVAILABLE, msg);
    }

    /**
     * Protected and overridable. By default it passes this fragment, the notice type and the
     * message to EleNotice.show.
     */
    protected void onShowProjectNotice(EleNotice.INotice iNotice, String msg) {
        EleNotice.show(this, iNotice, msg);
    }
}
