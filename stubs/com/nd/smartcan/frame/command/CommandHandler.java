// Stands in for the maker's command library (com.nd.smartcan.frame.command.CommandHandler): runs each command on a pool
// thread and posts its result or failure to the callback on the main looper.
package com.nd.smartcan.frame.command;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommandHandler {

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "command");
        thread.setDaemon(true);
        return thread;
    });

    private CommandHandler() {
    }

    public static <T> void postCommand(final RequestCommand<T> command, final CommandCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final T result = command.execute();
                if (callback != null) {
                    main.post(() -> callback.onSuccess(result));
                }
            } catch (final Exception e) {
                if (callback != null) {
                    main.post(() -> callback.onFail(e));
                }
            }
        });
    }
}
