/*
 * Base Activity for the IM screens. It applies a theme before any content is inflated, and it lets
 * subscribers end their Rx streams when the Activity is destroyed. mDestroyed starts false and
 * turns true in onDestroy; the transformer from getActivityLifecycleProvider ends a stream at that
 * moment through takeUntil.
 */
package com.nd.module_im.common.activity;

import android.os.Bundle;

import com.nd.module_im.R;
import com.nd.sdp.android.common.res.CommonBaseCompatActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * The base of the IM screens: sets the IM theme (initTheme) before the content, and ends the streams bound to its
 * lifecycle (getActivityLifecycleProvider().bindToLifecycle()) when it is destroyed.
 */
public class BaseIMCompatActivity extends CommonBaseCompatActivity {

    /** Binds streams to the Activity's life (rxlifecycle's provider; its 0.6 transformers need an older rxjava). */
    public interface LifecycleProvider {
        <T> Observable.Transformer<T, T> bindToLifecycle();
    }

    /**
     * A BehaviorSubject replays its latest value, so a stream bound after onDestroy sees true at
     * once and ends immediately.
     */
    private final BehaviorSubject<Boolean> mDestroyed = BehaviorSubject.create(false);

    private final LifecycleProvider mProvider = new LifecycleProvider() {
        @Override
        public <T> Observable.Transformer<T, T> bindToLifecycle() {
            return new Observable.Transformer<T, T>() {
                @Override
                public Observable<T> call(Observable<T> source) {
                    // The filter drops the initial false, so takeUntil fires only on true and not
                    // on subscription.
                    return source.takeUntil(mDestroyed.filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean destroyed) {
                            return destroyed;
                        }
                    }));
                }
            };
        }
    };

    protected void initTheme() {
        setTheme(R.style.im_chat_IMModuleTheme);
    }

    public LifecycleProvider getActivityLifecycleProvider() {
        return mProvider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is set before any content is inflated;
        // subclasses override initTheme to use a different theme.
        initTheme();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mDestroyed.onNext(true);
        super.onDestroy();
    }
}
