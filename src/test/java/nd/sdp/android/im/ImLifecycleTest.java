/*
 * Checks starting and stopping IM as the IM SDK and its observers report them, with the login and
 * transport stubbed through CoreService and ImServerState. The ImTestHost rule brings the IM stack
 * up on started, runs pending work on pump and polls a condition on waitFor. Heard collects every
 * observer callback in one list, so a test can check for connection states or consume the
 * "offline" marker. Tests assert the signed-in uid after each step, since CoreService.signedInUid
 * returns null once logged out.
 */
package nd.sdp.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.sdp.core.CoreService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.observer.ConnectionObserver;
import standin.server.ImServerState;

/** Starting and stopping IM, and the transport's signals, as the IM component and the UI see them. */
@RunWith(RobolectricTestRunner.class)
public class ImLifecycleTest {

    /**
     * A JUnit rule, so the host is set up and torn down around every test.
     */
    @Rule
    public final ImTestHost host = new ImTestHost();

    /** What an IM observer hears: connection states, and "offline" for onConnected (the force-offline call). */
    static class Heard implements ConnectionObserver {
        /**
         * Connection states, "offline" markers and messages share this list; a test only looks for
         * the values it needs.
         */
        final List<Object> events = new ArrayList<>();

        public void onConnectionStatusChanged(IMConnectionStatus state) { events.add(state); }
        public void onConnected() { events.add("offline"); }
        public void onMessageReceived(ISDPMessage message) { events.add(message); }
        public void onMessageSent(ISDPMessage message) { events.add(message); }
        public void onMessageFailed(ISDPMessage message) { events.add(message); }
        public void onMessageChanged(ISDPMessage message, String action) { events.add(message); }
    }

    @Test
    public void startLogsInAndStopLogsOut() throws Exception {
        Heard heard = new Heard();
        _IMManager.instance.addIMObserver(heard);
        // Started after the observer is added, so the CONNECT state reaches it.
        host.started();
        assertTrue(heard.events.toString(), heard.events.contains(IMConnectionStatus.CONNECT));
        assertEquals(host.uid, CoreService.signedInUid());
        assertEquals(IMConnectionStatus.CONNECT, _IMManager.instance.getIMConnectStatus());

        _IMManager.instance.stopIM();
        // stopIM's logout runs on later work, so the host pumps before the uid is checked.
        host.pump();
        assertNull(CoreService.signedInUid());
    }

    @Test
    public void serverTimeIsTakenAtLogin() throws Exception {
        // The stub server's clock runs an hour ahead, and login must take its time from there.
        ImServerState.aheadSeconds = 3600;
        host.started();
        // Allows 5 seconds of drift: with a local clock at 1000 s the server time must lie between
        // 4595 and 4605.
        assertEquals(System.currentTimeMillis() / 1000 + 3600, _IMManager.instance.getServerTime(), 5);
    }

    /** Forced offline is heard; restart, server time, delayed start and token refresh log in again; stop logs out. */
    @Test
    public void transportSignalsStopAndStartIM() throws Exception {
        Heard heard = new Heard();
        _IMManager.instance.addIMObserver(heard);
        host.started();
        // Each round forces the user offline, checks that it was heard, then sends one signal that
        // must log in again.
        for (int code : new int[]{20001, 20003, 20004, 20005}) {
            CoreService.forceOffline();
            host.pump();
            assertNull(CoreService.signedInUid());
            // remove returns true only if an "offline" was recorded, and takes it out so the next
            // round needs a fresh one.
            assertTrue(heard.events.remove("offline"));
            CoreService.signal(code);
            host.waitFor(signedIn(true));
        }
        // This signal must end with no user signed in.
        CoreService.signal(20002);
        host.waitFor(signedIn(false));
    }

    private static Callable<Boolean> signedIn(final boolean in) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True when the sign-in state matches in: signedIn(false) holds once signedInUid
                // returns null.
                return in == (CoreService.signedInUid() != null);
            }
        };
    }
}
