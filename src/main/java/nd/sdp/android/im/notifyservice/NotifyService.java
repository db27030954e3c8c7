/*
 * Android service that runs notification work in the background. The extras of each start intent
 * go to a processor chosen by NotificationProcessorFactory, and that processor's procNotification
 * runs on one of two executors. Processors reporting isSingleThread share one worker thread, so
 * their bundles are handled one at a time in arrival order; all other processors run concurrently
 * on a five-thread pool. Static helpers start and stop the service, and binding returns null.
 */
package nd.sdp.android.im.notifyservice;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;
import com.nd.sdp.im.transportlayer.crossprocess.notification.INotificationProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nd.sdp.android.im.core.crossprocess.notification.NotificationProcessorFactory;

//用task来处理后台动作的service
public class NotifyService extends Service {

    /**
     * Shared by every processor that is not single-threaded; at most five bundles are processed at
     * once, and extra tasks wait in the pool's queue.
     */
    private ExecutorService multiThreadExecutor = Executors.newFixedThreadPool(5);
    /**
     * A single worker keeps the notifications of single-thread processors strictly ordered with
     * respect to each other.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public NotifyService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without extras, including the null intent a restarted service can receive, carry
        // nothing to process and fall through to the default return.
        if (intent != null && intent.getExtras() != null) {
            final Bundle bundle = intent.getExtras();
           final INotificationProcessor processor = NotificationProcessorFactory.getInstance().getProcessor(bundle);
            // No processor matches this bundle, so it is dropped.
            if (processor == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            if (processor.isSingleThread()) {
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        processor.procNotification(bundle);
                    }
                });
            } else {
                multiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        processor.procNotification(bundle);
                    }
                });
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // shutdown accepts no new tasks but lets tasks already queued run to completion.
        multiThreadExecutor.shutdown();
        singleThreadExecutor.shutdown();
        super.onDestroy();
        TransportLogUtils.E("Transport Service Destoryed");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null context is ignored; repeated calls reach the same running service rather than
     * creating a second one.
     */
    public static void startNotifyService(Context context) {
        if (context != null) {
            Intent iStartor = new Intent(context, NotifyService.class);
            context.startService(iStartor);
        }
    }

    public static void stopNotifyService(Context context) {
        if (context != null) {
            Intent iStartor = new Intent(context, NotifyService.class);
            context.stopService(iStartor);
        }
    }

    /**
     * When started, it calls startForeground with notification id 888 and an empty Notification,
     * then stops itself at once; it does no other work.
     */
    public static class InnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(888, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported and throws.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
