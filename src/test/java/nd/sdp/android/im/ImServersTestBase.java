/*
 * Base for tests of the SDK's HTTP-side servers. Before each test it starts the stub server, signs
 * in a new uid and points each SDK client at its URL from Settings; after each test it puts the
 * previous uid back. waitFor lets subclasses spin the main looper until a condition holds.
 */
package nd.sdp.android.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.core.agent.AgentUserApi;
import nd.sdp.android.im.sdk.HistoryMessageUrlHolder;
import nd.sdp.android.im.sdk.MeetingAddressHolder;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.multiLanguage.LanguageManager;
import standin.Settings;
import standin.server.StubServer;

/**
 * The start of the tests of the IM SDK's other servers: the stub server, a user of its own per test (the servers'
 * caller too), the base URLs from the settings as ImServerConfig.loadConfig sets them.
 */
public abstract class ImServersTestBase {

    /**
     * A static counter shared by all subclasses, so every test in the JVM gets a distinct uid:
     * 61001, 61002, and so on.
     */
    private static long sUid = 61000;
    private String mSettingsUid;
    protected long uid;

    @Before
    public void startServers() throws Exception {
        StubServer.start();
        // Saved so that restoreUser can write the earlier value back, which may be null.
        mSettingsUid = Settings.get("user.uid", null);
        uid = ++sUid;
        Settings.set("user.uid", String.valueOf(uid));
        // The uid goes into Settings before the SDK is set up with it, so the stub servers see the
        // same caller.
        _IMManager.instance.setIMManager(uid, RuntimeEnvironment.getApplication());
        OfficialAccountOperatorFactory.setBaseUrl(Settings.get("psp.url"));
        AgentUserApi.setBaseUrl(Settings.get("agent.url"));
        LanguageManager.getInstance().setServerUrl(Settings.get("agent.url"));
        GroupConfig.setMainGroupBaseUrl(Settings.get("im.entity_group_url"));
        HistoryMessageUrlHolder.setHistoryMessageUrl(Settings.get("history.url"));
        MeetingAddressHolder.setMeetingAddr(Settings.get("meeting.url"));
    }

    @After
    public void restoreUser() {
        Settings.set("user.uid", mSettingsUid);
    }

    /** Runs the main looper until the condition holds (the SDK tells its listeners there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10-second deadline; once it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper runs the posted listener callbacks, and the 10 ms sleep gives
            // background threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
