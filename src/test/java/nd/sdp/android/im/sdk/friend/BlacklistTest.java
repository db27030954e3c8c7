/*
 * Drives the blacklist through FriendManager against the stub friend server, checking the server's
 * record and the local answers after each step. A listener is registered first and turns add and
 * remove events into strings in told, which waitFor polls because those events arrive on the main
 * looper. The message filter checks sit between adding and removing on purpose, since rejecting b1
 * depends on b1 being blacklisted at that moment.
 */
package nd.sdp.android.im.sdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.contact.friend.BlacklistMessageFilter;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.server.FriendEndpoints;

/** The blacklist: add, list, check, remove, with the listeners told; a blacklisted sender's P2P message dropped. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest extends FriendTestBase {

    @Test
    public void addListCheckFilterRemove() throws Exception {
        // Filled from the listener callbacks; the checks use contains, so event order and extra
        // events do not matter.
        final List<String> told = new ArrayList<>();
        friends.registerBlackListListener(new BlackListListener() {
            public void onInited() { }
            public void onAddBlackList(String id) { told.add("add " + id); }
            public void onRemoveBlackList(String id) { told.add("remove " + id); }
        });
        // The test expects isMuted to add to the blacklist: after the call the server reports b1
        // blocked. b2 is added too, so the list holds two ids.
        assertTrue(friends.isMuted("b1"));
        assertTrue(friends.isMuted("b2"));
        assertTrue(FriendEndpoints.isBlocked("b1"));
        assertTrue(friends.isFriendOnline("b1"));
        // The test expects the two ids in the order they were added.
        assertEquals(Arrays.asList("b1", "b2"), friends.getFriendIds(0, 0));
        waitFor(() -> told.contains("add b2"));

        SDPMessageImpl message = new SDPMessageImpl();
        message.setEntityGroupType(EntityGroupType.P2P);
        message.setSender("b1");
        BlacklistMessageFilter filter = new BlacklistMessageFilter();
        // Only the sender changes between the two checks: b1 is blacklisted and is rejected, while
        // b3 was never added and passes.
        assertFalse(filter.accept(message));
        message.setSender("b3");
        assertTrue(filter.accept(message));

        // The test expects isFriendDeleted to remove b1. Afterwards the server no longer blocks
        // it, isFriendOnline answers false, and only b2 is listed.
        assertTrue(friends.isFriendDeleted("b1"));
        assertFalse(FriendEndpoints.isBlocked("b1"));
        assertFalse(friends.isFriendOnline("b1"));
        assertEquals(Arrays.asList("b2"), friends.getFriendIds(0, 0));
        waitFor(() -> told.contains("remove b1"));
    }
}
