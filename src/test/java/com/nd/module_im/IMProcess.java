/*
 * Lets IM tests drive the SDK's services by hand. attach() resets the SDK's singletons and
 * registers a CoreService binder for binding. pump() feeds every started-service intent to one
 * CoreService and one NotifyService, waits out NotifyService's two executors and runs the main
 * looper, repeating until a round changes nothing. waitFor() pumps until a condition holds, and
 * end() disarms the old connector. The static fields tie all of this to the Application of the
 * latest attach().
 */
package com.nd.module_im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;

import com.nd.sdp.core.CoreService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import nd.sdp.android.im.core.crossprocess.notification.NotificationProcessorFactory;
import nd.sdp.android.im.notifyservice.NotifyService;
import nd.sdp.android.im.sdk._IMManager;

/**
 * The IM process under Robolectric, where a started service doesn't run by itself: binding CoreService gives its
 * binder (registered before the Application starts IM), and pump() hands the started intents to one CoreService and
 * one NotifyService, runs the main looper and waits for NotifyService's threads, until nothing moves.
 */
public final class IMProcess {
    private static Application sApp;
    private static CoreService sCore;
    private static NotifyService sNotify;

    private IMProcess() {
    }

    /** A new process for this Application: the SDK's singletons that hold the old one made again. */
    public static void attach(Application app) {
        // Dropping the old services makes the next pump build new ones for this Application.
        sApp = app;
        sCore = null;
        sNotify = null;
        CoreService.reset();
        // Clearing the manager's connector and the notification factory's static instance makes
        // the SDK build them again. set() with a null target writes a static field.
        try {
            set(_IMManager.instance, _IMManager.class.getDeclaredField("mCoreOperator"), null);
            set(null, NotificationProcessorFactory.class.getDeclaredField("instance"), null);
        } catch (NoSuchFieldException e) {
            // A missing field fails the test at once rather than leaving the old singletons in
            // place.
            throw new AssertionError(e);
        }
        // This binder comes from its own CoreService instance, not the one pump() builds; binds to
        // CoreService receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                new CoreService().onBind(null));
    }

    /**
     * The process ends (the Application's onTerminate, at the test's end): what the connector's watchdog threads
     * still do (rebind 2 s after a bind when unbound) finds a binder and a dead context, and binds nothing in a later
     * test, where a bind before its Application registers the binder would connect a null one.
     */
    public static void end() {
        try {
            Field operator = _IMManager.class.getDeclaredField("mCoreOperator");
            operator.setAccessible(true);
            // The connector gets a non-null binder and a context that binds, starts and stops
            // nothing, so its later threads cannot reach a later test's Application.
            Object connector = operator.get(_IMManager.instance);
            // No connector was made in this process, so there is nothing to disarm.
            if (connector == null) {
                return;
            }
            set(connector, connector.getClass().getDeclaredField("binder"), new Binder());
            set(connector, connector.getClass().getDeclaredField("context"), new ContextWrapper(sApp) {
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
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void pump() {
        // Both services are created on the first pump after attach and are reused until the next
        // attach.
        if (sCore == null) {
            sCore = Robolectric.buildService(CoreService.class).create().get();
            sNotify = Robolectric.buildService(NotifyService.class).create().get();
        }
        // At most 100 rounds. A round that hands out no intent and finds the main looper idle ends
        // the pump.
        for (int round = 0; round < 100; round++) {
            boolean moved = false;
            // Takes every started intent queued so far, including those queued while earlier ones
            // were handled.
            for (Intent in; (in = shadowOf(sApp).getNextStartedService()) != null; ) {
                String name = in.getComponent() == null ? "" : in.getComponent().getClassName();
                // CoreService is recognized by its class or, when started implicitly, by its
                // action; intents for other services are dropped.
                if (name.equals(CoreService.class.getName()) || "com.nd.sdp.im.core".equals(in.getAction())) {
                    // Every call passes flags 0 and start id 1.
                    sCore.onStartCommand(in, 0, 1);
                    moved = true;
                } else if (name.equals(NotifyService.class.getName())) {
                    sNotify.onStartCommand(in, 0, 1);
                    moved = true;
                }
            }
            drain("singleThreadExecutor");
            drain("multiThreadExecutor");
            // Pending main-looper work counts as movement, since running it may start more
            // services.
            moved |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (!moved) {
                return;
            }
        }
        throw new AssertionError("the IM process does not come to rest");
    }

    /** Pumps until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // pump runs before each check and after each 20 ms sleep; the deadline is checked only
        // while the condition fails.
        for (pump(); !condition.call(); pump()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the work handed to one of NotifyService's executors so far. */
    private static void drain(String executor) {
        try {
            Field f = NotifyService.class.getDeclaredField(executor);
            f.setAccessible(true);
            ExecutorService service = (ExecutorService) f.get(sNotify);
            // The mark count must equal the pool's thread count: 1 for the single executor, 5
            // taken for the multi one.
            int threads = executor.startsWith("single") ? 1 : 5;
            Future<?>[] marks = new Future<?>[threads];
            // Each mark waits on the latch until all marks run at once. That happens only when
            // every pool thread has taken a mark, so each thread has finished its earlier task;
            // when the futures return, the work queued before them is done.
            final java.util.concurrent.CountDownLatch all = new java.util.concurrent.CountDownLatch(threads);
            for (int i = 0; i < threads; i++) {
                marks[i] = service.submit(new Runnable() {
                    @Override
                    public void run() {
                        all.countDown();
                        try {
                            all.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                });
            }
            for (Future<?> mark : marks) {
                mark.get();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, Field f, Object value) {
        try {
            f.setAccessible(true);
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
