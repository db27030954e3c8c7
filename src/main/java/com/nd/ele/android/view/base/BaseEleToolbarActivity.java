/*
 * Toolbar activity base that adds a lazy page delegate, skin theming and a project-not-available
 * notice. setTheme records the theme id rather than applying it while a skin is present. preCreate
 * builds mSkin from that id and reapplies it through setSysTheme when the wrapper says the theme
 * must be fixed. onResume flags the page as shown and calls onReadyResume, after the delegate's
 * ready Observable completes when one is pending; onPause clears the flag.
 */
package com.nd.ele.android.view.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Log;

import com.nd.ele.android.view.EleCommonsManager;
import com.nd.ele.android.view.base.lazy.LazyActivityPageDelegate;
import com.nd.ele.android.view.base.lazy.LazyPageDelegateHelper;
import com.nd.ele.android.view.base.notice.EleNotice;
import com.nd.ele.android.view.base.notice.INoticePage;
import com.nd.ele.android.view.base.wrapper.SkinWrapper;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.frame.view.AbsRxToolbarActivity;
import com.nd.hy.android.hermes.frame.view.RxPageDelegate;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Actions;

/**
 * Toolbar Activity 基类（皮肤，主题）
 */
public abstract class BaseEleToolbarActivity extends AbsRxToolbarActivity implements INoticePage {

    /**
     * Defaults to SkinWrapper.NONE so it is never null before preCreate.
     */
    @NonNull
    protected SkinWrapper mSkin = SkinWrapper.NONE;

    /**
     * Theme id stored by setTheme when a skin is present; 0 by default.
     */
    @Restore
    private int mSaveThemeId = 0;

    private LazyActivityPageDelegate mLazyPageDelegate;
    private boolean mIsPageShow;

    @Override
    protected RxPageDelegate generatePageDelegate() {
        return new LazyActivityPageDelegate(this, this);
    }

    /**
     * Casts mRxPageDelegate on first use and caches it; returns null if it is not a
     * LazyActivityPageDelegate.
     */
    private LazyActivityPageDelegate getLazyPageDelegate() {
        if (mLazyPageDelegate != null) {
            return mLazyPageDelegate;
        } else {
            if (mRxPageDelegate instanceof LazyActivityPageDelegate) {
                mLazyPageDelegate = (LazyActivityPageDelegate) mRxPageDelegate;
            }
            return mLazyPageDelegate;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPageShow = true;
        final LazyActivityPageDelegate pageDelegate = getLazyPageDelegate();
        if (pageDelegate != null && pageDelegate.getDelegateHelper().hasReadyObs()) {
            Observable<?> obs = pageDelegate.getDelegateHelper().getReadyObs();
            if (obs != null) {
                // onReadyResume runs only after the ready Observable completes. If that Observable
                // errors, the error is logged and onReadyResume is skipped.
                Observable.concat(obs, genResumeObs()).compose(transformer()).subscribe(Actions.empty(),
                        LazyPageDelegateHelper.logReadyError("BaseEleToolbarActivity"));
            } else {
                onReadyResume();
            }
        } else {
            onReadyResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPageShow = false;
    }

    @Override
    public boolean isPageShow() {
        return mIsPageShow;
    }

    /**
     * The body runs when subscribed, so concat calls onReadyResume only after the first source
     * completes, then emits one null item.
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

    @Override
    protected void preCreate(Bundle savedInstanceState) {
        super.preCreate(savedInstanceState);
        // Uses the id from any setTheme call made before this point.
        mSkin = SkinHelper.createSkinWrapper(this, getDelegate(), mSaveThemeId);
        fixedTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after the superclass teardown.
        mSkin.destroy();
    }

    /**
     * 监听项目不可用事件
     */
    @ReceiveEvents(name = "EleProjectNotAvailable")
    private void onProjectNotAvailable(String event, String msg) {
        // Wraps the event message in a PROJECT_NOT_AVAILABLE notice via the overridable
        // onShowProjectNotice.
        onShowProjectNotice(EleNotice.Type.PROJECT_NOT_AVAILABLE, msg);
    }

    @Override
    public void onShowProjectNotice(EleNotice.INotice iNotice, String msg) {
        EleNotice.show(this, iNotice, msg);
    }

    private void fixedTheme() {
        if (mSkin.mustFixed()) {
            Log.v("skin-support", "fixed theme!!");
            setSysTheme(mSaveThemeId);
        }
    }

    @Override
    public void setTheme(@StyleRes int resid) {
        // Stored, not applied, when a skin is present; setSysTheme skips this check.
        if (EleCommonsManager.INSTANCE.isHasSkin(this)) {
            mSaveThemeId = resid;
        } else {
            super.setTheme(resid);
        }
    }

    public void setSysTheme(@StyleRes int resid) {
        super.setTheme(resid);
    }
}
