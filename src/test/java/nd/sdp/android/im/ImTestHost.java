/*
 * Sets up and tears down the IM SDK for one JUnit test under Robolectric, with each instance
 * signed in as its own uid. before() starts the stub server and swaps the settings' user.uid for
 * this host's uid, keeping the old value so after() can put it back. It then attaches IMProcess,
 * resets the ack poster, loads the server config and initialises _IMManager for that uid. Tests
 * then call started(), pump() or waitFor(), which all hand off to IMProcess, and after() stops IM
 * and restores the old uid.
 */
package nd.sdp.android.im;

import android.app.Application;

import com.nd.module_im.IMProcess;
import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import nd.sdp.android.im.core.im.imCore.codec.manager.IMAckPoster;
import nd.sdp.android.im.sdk.ImServerConfig;
import nd.sdp.android.im.sdk._IMManager;
import standin.Settings;
import standin.server.StubServer;

/**
 * The IM SDK's process under Robolectric (a JUnit rule) for a new signed-in user per host (the settings' user.uid):
 * the process of the transport replacement and NotifyService is IMProcess's, made anew for this host; the SDK is
 * initialized for the user, with the IM component's server URLs from the settings.
 */
public final class ImTestHost extends ExternalResource {

    /**
     * Shared by all hosts in the JVM and pre-incremented once per host, so the first host is
     * "61001" and the next "61002", and no two hosts in one run share a user.
     */
    private static long sUid = 61000;

    public Application app;
    public final String uid = String.valueOf(++sUid);
    private String settingsUid;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Kept so that after() can restore it, which relies on before() having run first, as
        // ExternalResource ensures.
        settingsUid = Settings.get("user.uid");
        Settings.set("user.uid", uid);
        IMProcess.attach(app);
        set(IMAckPoster.INSTANCE, "mMessageToAck", null);
        ImServerConfig.loadConfig(new IConfigBean() {
            @Override
            public String getProperty(String key, String defaultValue) {
                // Only three keys map to settings names. For example, "GROUP_URL" reads
                // "im.group_url" from Settings with the caller's default as the fallback, and any
                // other key gets defaultValue unchanged.
                String name = key.equals("FRIEND_URL") ? "friend.url" : key.equals("GROUP_URL") ? "im.group_url"
                        : key.equals("ENTITY_GROUP_URL") ? "im.entity_group_url" : null;
                return name == null ? defaultValue : Settings.get(name, defaultValue);
            }

            @Override
            public int getPropertyInt(String key, int defaultValue) {
                // Integer properties are never overridden, so the SDK keeps its own defaults.
                return defaultValue;
            }
        });
        _IMManager.instance.init(app);
        // setIMManager takes the numeric form of the host's uid, so "61001" becomes 61001L.
        _IMManager.instance.setIMManager(Long.parseLong(uid), app);
    }

    /** IM stopped as the app stops it (syncs cancelled, observers dropped), the settings' user back. */
    @Override
    protected void after() {
        _IMManager.instance.stopIM();
        Settings.set("user.uid", settingsUid);
    }

    /** Starts IM as the UI does and runs until the login is through. */
    public ImTestHost started() {
        _IMManager.instance.startIM();
        pump();
        return this;
    }

    /** Runs the started services, the main looper and the notification threads until all is quiet. */
    public void pump() {
        IMProcess.pump();
    }

    /** Pumps until the condition holds (work of the SDK's other threads, acks a second later...). */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        IMProcess.waitFor(condition);
    }

    /**
     * getDeclaredField looks only at the runtime class of target, not at its superclasses, so the
     * field must be declared there or a NoSuchFieldException ends before().
     */
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
