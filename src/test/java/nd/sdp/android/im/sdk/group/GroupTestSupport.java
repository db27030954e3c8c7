/*
 * Shared setup and helpers for the group tests. start() brings up the server and the SDK state
 * each test needs. as() and groupOf() act as other users by swapping the SDK's uid, while items()
 * and await() read server lists and wait for background work. All helpers rely on the base URL and
 * ME that start() sets, so start() must run first in each test.
 */
package nd.sdp.android.im.sdk.group;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.core.restful.ClientResource;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.contact.group.GroupInnerUtil;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import org.robolectric.RuntimeEnvironment;

import standin.Settings;
import standin.server.StubServer;

/** The group tests' setting: the stub server, the signed-in user ME, and the other users of the group server. */
final class GroupTestSupport {

    /**
     * ME's uid as text, read from the test settings. Helpers parse it back to a long for the SDK.
     */
    static final String ME = Settings.get("user.uid");

    private GroupTestSupport() {
    }

    /**
     * Starts the stub server and the host, signs ME in and points the IM SDK's group base URL at the server's setting.
     * The host gets the context that IM keeps for the process (the first one given), as in an app with one Application.
     */
    static void start() throws Exception {
        StubServer.start();
        // Set before the host's init, which takes the context IM keeps.
        SdkContext.initAppContext(RuntimeEnvironment.getApplication());
        AppFactory.instance().init(SdkContext.getAppContext());
        // the host's start starts IM, whose group sync and related-group load end before a test runs them itself
        await(() -> !GroupInnerUtil.INSTANCE.isLoadingRelatedGroup() && !GroupInnerUtil.INSTANCE.isLoad());
        // ME is signed in only once IM's own start-up loads are idle.
        SdkContext.setUid(Long.parseLong(ME));
        // Points the group API at the server named in the settings, so the calls below go there.
        MyGroups.setBaseUrl(Settings.get("im.group_url"));
    }

    /** Does what another user's app would do: the action's requests go to the group server as that user. */
    static <T> T as(long uid, Callable<T> action) throws Exception {
        // Every request made inside action carries this uid.
        SdkContext.setUid(uid);
        try {
            return action.call();
        } finally {
            // Restored in finally, so a failing action still leaves ME signed in.
            SdkContext.setUid(Long.parseLong(ME));
        }
    }

    /** A group of another user, with the members invited. */
    static long groupOf(long owner, String name, GroupJoinRequestPolicy policy, String... members) throws Exception {
        // Returns the new group's id. The owner invites the members, so with none given the owner
        // is the only member.
        return as(owner, () -> GroupFileManager.getInstance()
                .createGroup(name, "", policy, Arrays.asList(members), 0).getGroupId());
    }

    /** The items of a list on the group server, read as ME. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> items(String path) throws Exception {
        // Reads the server directly, not the SDK's local store.
        ClientResource cr = new ClientResource(GroupConfig.groupBaseUrl + path);
        // The uid header makes the server answer as ME.
        cr.addHeader(GroupFileManager.HEADER_UID, ME);
        // Takes the response body as a map and returns its items list, which is null if the body
        // has no items.
        return (List<Map<String, Object>>) cr.get(Map.class).get("items");
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks first, then idles the looper and sleeps 10 ms each round. A condition that is
        // true at once returns without idling.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            // Once five seconds have passed since the start, the wait fails with an
            // AssertionError.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main looper, which under Robolectric do not run by
            // themselves.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
