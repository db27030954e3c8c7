// Stands in for the maker's page library (com.nd.smartcan.frame.view.PageDelegate): runs a page's command on a pool
// thread and hands the command's cached data (when it has some), the server data, then done() (or the exception, then done()), to the listener on the looper of its
// handler (the main looper when it gives none).
package com.nd.smartcan.frame.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nd.smartcan.frame.command.RequestCommand;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PageDelegate {

    private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "page-command");
        thread.setDaemon(true);
        return thread;
    });

    /** The page (an Activity) whose commands this runs. */
    public PageDelegate(Activity activity) {
    }

    /**
     * @param executor   where the command runs; null: a shared pool
     * @param notifyDone whether done() follows the data or the exception
     */
    public <T> void postCommand(final RequestCommand<T> command, final IDataRetrieveListener<T> listener,
                                Executor executor, final boolean notifyDone) {
        Handler given = listener.getCallBackLooperHandler();
        final Handler handler = given != null ? given : new Handler(Looper.getMainLooper());
        (executor != null ? executor : DEFAULT_EXECUTOR).execute(() -> {
            try {
                final T cached = command.getCacheData();
                if (cached != null) {
                    handler.post(() -> listener.onCacheDataRetrieve(cached, false));
                }
                final T result = command.execute();
                handler.post(() -> listener.onServerDataRetrieve(result));
            } catch (final Exception e) {
                handler.post(() -> listener.onException(e));
            }
            if (notifyDone) {
                handler.post(listener::done);
            }
        });
    }
}
