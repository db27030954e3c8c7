/*
 * Keeps a process-wide registry of prerequisite observables keyed by component name; the page
 * delegates read it through LazyPageDelegateHelper.
 */
package com.nd.ele.android.view.base.lazy;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;

/**
 * 主要管理着对应标识的Observable的状态
 */

public class LazyInitManager {

    public static final String KEY_GLOBAL = "_global";

    /**
     * A plain HashMap with no locking. Putting under an existing key replaces the entry with a new
     * LazyWork whose done flag starts false.
     */
    private static final Map<String, LazyWork> sLazyWorkMap = new HashMap<>();

    public static void putReadyObservable(@NonNull String key, @NonNull Observable<?> observable) {
        sLazyWorkMap.put(key, new LazyWork(observable));
    }

    public static LazyWork getLazyWork(String key) {
        return sLazyWorkMap.get(key);
    }

    public static LazyWork getGlobal() {
        return sLazyWorkMap.get(KEY_GLOBAL);
    }

    public static class LazyWork {
        /**
         * Set only by the completion hook below; an error, or work that is never subscribed,
         * leaves it false.
         */
        boolean mHasDone = false;
        Observable<?> mWork;

        public LazyWork(Observable<?> work) {
            // Marked done once the work completes, so later pages run at once.
            this.mWork = work.doOnCompleted(new Action0() {
                @Override
                public void call() {
                    mHasDone = true;
                }
            });
        }

        public boolean isHasDone() {
            return mHasDone;
        }

        public Observable<?> getWork() {
            return mWork;
        }
    }
}
