/*
 * A base AsyncTask that keeps the caller's context for subclasses, plus a static helper that
 * starts a task with the given parameters on the shared THREAD_POOL_EXECUTOR.
 */
package com.nd.android.meui.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask of the me pages, run on the thread pool so that it does not wait behind other tasks.
 */
public abstract class MeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final Context mContext;

    public MeAsyncTask(Context context) {
        mContext = context;
    }

    @SafeVarargs
    public static <P> void executeOnExecutor(MeAsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
