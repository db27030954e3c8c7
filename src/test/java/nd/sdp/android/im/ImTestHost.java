package nd.sdp.android.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;

import com.nd.sdp.core.CoreService;
import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.crossprocess.notification.NotificationProcessorFactory;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMAckPoster;
import nd.sdp.android.im.notifyservice.NotifyService;
import nd.sdp.android.im.sdk.ImServerConfig;
import nd.sdp.android.im.sdk._IMManager;
import standin.Settings;
import standin.server.StubServer;

/**
 * The IM SDK's process under Robolectric (a JUnit rule), where a started service does not run by itself: the transport
 * replacement (CoreService) and the SDK's NotifyService, each one instance, get the intents started for them,
 * the binding of CoreService is registered, and pump() runs them, the main looper and NotifyService's worker
 * threads until nothing moves. A new signed-in user per host (the settings' user.uid), the SDK initialized for
 * it, the IM component's server URLs from the settings.
 */
public final class ImTestHost extends ExternalResource {

    private static long sUid = 61000;

    public Application app;
    public final String uid = String.valueOf(++sUid);
    private String settingsUid;
    private CoreService core;
    private NotifyService notify;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        CoreService.reset();
        settingsUid = Settings.get("user.uid");
        Settings.set("user.uid", uid);
        // the singletons of the SDK outlive a test's Application: they are made again for this one
        set(_IMManager.instance, "mCoreOperator", null);
        set(null, NotificationProcessorFactory.class.getDeclaredField("instance"), null);
        set(IMAckPoster.INSTANCE, "mMessageToAck", null);
        core = Robolectric.buildService(CoreService.class).create().get();
        notify = Robolectric.buildService(NotifyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                core.onBind(null));
        ImServerConfig.loadConfig(new IConfigBean() {
            @Override
            public String getProperty(String key, String defaultValue) {
                String name = key.equals("FRIEND_URL") ? "friend.url" : key.equals("GROUP_URL") ? "im.group_url"
                        : key.equals("ENTITY_GROUP_URL") ? "im.entity_group_url" : null;
                return name == null ? defaultValue : Settings.get(name, defaultValue);
            }

            @Override
            public int getPropertyInt(String key, int defaultValue) {
                return defaultValue;
            }
        });
        _IMManager.instance.init(app);
        _IMManager.instance.setIMManager(Long.parseLong(uid), app);
    }

    /**
     * The process ends: IM stopped as the app stops it (syncs cancelled, observers dropped), the settings' user back;
     * what the connector's watchdog threads still do (rebind 2 s after a bind when unbound) finds a binder and a
     * dead context.
     */
    @Override
    protected void after() {
        try {
            _IMManager.instance.stopIM();
            Settings.set("user.uid", settingsUid);
            CoreService.reset();
            Object connector = get(_IMManager.instance, "mCoreOperator");
            set(connector, "binder", new Binder());
            set(connector, "context", new ContextWrapper(app) {
                @Override
                public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                    return false;
                }

                @Override
                public ComponentName startService(Intent service) {
                    return null;
                }

                @Override
                public boolean stopService(Intent name) {
                    return false;
                }
            });
            set(_IMManager.instance, "mCoreOperator", null);
            set(null, NotificationProcessorFactory.class.getDeclaredField("instance"), null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts IM as the UI does and runs until the login is through. */
    public ImTestHost started() {
        _IMManager.instance.startIM();
        pump();
        return this;
    }

    /** Runs the started services, the main looper and the notification threads until all is quiet. */
    public void pump() {
        for (int round = 0; round < 100; round++) {
            boolean moved = false;
            for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; moved = true) {
                ComponentName c = in.getComponent();
                String name = c == null ? "" : c.getClassName();
                if ("com.nd.sdp.im.core".equals(in.getAction()) || name.equals(CoreService.class.getName())) {
                    core.onStartCommand(in, 0, 1);
                } else if (name.equals(NotifyService.class.getName())) {
                    notify.onStartCommand(in, 0, 1);
                }
            }
            quiet("singleThreadExecutor", 1);
            quiet("multiThreadExecutor", 5);
            moved |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (!moved) {
                return;
            }
        }
        throw new AssertionError("the IM process does not come to rest");
    }

    /** Pumps until the condition holds (work of the SDK's other threads, acks a second later...). */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (pump(); !condition.call(); pump()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until all threads of the NotifyService executor are free (as many markers running at once). */
    private void quiet(String executor, int threads) {
        try {
            Field f = NotifyService.class.getDeclaredField(executor);
            f.setAccessible(true);
            final CyclicBarrier all = new CyclicBarrier(threads + 1);
            for (int i = 0; i < threads; i++) {
                ((ExecutorService) f.get(notify)).execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            all.await(10, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
            all.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        set(target, target.getClass().getDeclaredField(field), value);
    }

    private static void set(Object target, Field f, Object value) throws Exception {
        f.setAccessible(true);
        f.set(target, value);
    }
}
