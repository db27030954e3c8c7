/*
 * Gives every friend test the same starting point before each test method. The setup starts the
 * stub server and empties its friend data, then binds the SDK context to the Robolectric
 * application. It then picks a uid no earlier test has used, points the friend module at the
 * configured URL, and takes the FriendManager. Subclasses use friends and poll with waitFor.
 */
package nd.sdp.android.im.sdk.friend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import standin.Settings;
import standin.server.FriendEndpoints;
import standin.server.StubServer;

/** The friend tests' start: the stub server emptied, a user of its own per test, the friend server's URL from the settings. */
public abstract class FriendTestBase {

    /**
     * Shared by all tests in the run and incremented before use, so the first test runs as 20001
     * and each later one as a new uid.
     */
    private static long sUid = 20000;

    protected FriendManager friends;

    @Before
    public void startFriends() throws Exception {
        // Server data is reset and the uid and URL are set before getInstance, so the manager is
        // obtained after the new user and URL are in place.
        StubServer.start();
        FriendEndpoints.reset();
        SdkContext.initAppContext(RuntimeEnvironment.getApplication());
        SdkContext.setUid(++sUid);
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        friends = FriendManager.getInstance();
    }

    /** Runs the main looper until the condition holds (the SDK tells its listeners there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The time limit is 10 seconds. Each pass fails with "timed out" once it has passed, and
        // otherwise idles the main looper so posted callbacks run, then sleeps 10 ms so background
        // work can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
