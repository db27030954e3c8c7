/*
 * Covers friend requests in both directions against the stub server. The test sends one request of
 * its own, then seeds three incoming ones and lists them remotely, which also leaves them in the
 * local store. It then answers each incoming request differently and compares the server's record
 * of the reply with the local request state.
 */
package nd.sdp.android.im.sdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import nd.sdp.android.im.contact.friend.model.FriendRequest;
import standin.server.FriendEndpoints;

/** Friend requests: send; list from the server and from the local store; accept, refuse, delete. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest extends FriendTestBase {

    /**
     * Finds the local request from the given uri and returns its state; -9 comes back only when no
     * local request has that uri, which is how deletion shows.
     */
    private int localState(String uri) {
        for (FriendRequest request : friends.getAllFriendRequests()) {
            if (uri.equals(request.uri)) {
                return request.state;
            }
        }
        return -9;
    }

    @Test
    public void sendListAcceptRefuseDelete() throws Exception {
        // The test expects that passing acceptFriendRequest a request with state -1 sends it: the
        // server then records the note as the message for q0.
        FriendRequest mine = new FriendRequest();
        mine.uri = "q0";
        mine.note = "hello";
        mine.state = -1;
        assertTrue(friends.acceptFriendRequest(mine));
        assertEquals("hello", FriendEndpoints.sent("q0").get("message"));

        FriendEndpoints.request("q1", "hi");
        FriendEndpoints.request("q2", "hey");
        FriendEndpoints.request("q3", "yo");
        // Given q2, the call yields exactly one request; given null, it yields all three. After
        // both calls the local store holds all three.
        assertEquals(1, friends.getFriendRequests("q2", -1, 0).size());
        List<FriendRequest> remote = friends.getFriendRequests(null, 0, -1);
        assertEquals(3, remote.size());
        assertEquals(3, friends.getAllFriendRequests().size());

        long tag = FriendEndpoints.tag("Met");
        // The test expects moveFriendToGroup to accept q1 into the given group. The server records
        // approval 0, q1 becomes a friend in tag, and its local state becomes 0.
        assertTrue(friends.moveFriendToGroup("q1", tag));
        assertEquals(0, FriendEndpoints.received("q1").get("approval"));
        assertNotNull(friends.getFriend("q1"));
        assertEquals(tag, friends.getFriend("q1").getFriendGroupId());
        assertEquals(0, localState("q1"));

        // The test expects isFriendRequestPending to refuse q2. The server records approval 1, no
        // friend is added, and the local state becomes 1.
        assertTrue(friends.isFriendRequestPending("q2"));
        assertEquals(1, FriendEndpoints.received("q2").get("approval"));
        assertNull(friends.getFriend("q2"));
        assertEquals(1, localState("q2"));

        // The test expects isBlackListed to delete q3 without replying. The server has no reply,
        // the local entry is gone, and the other two remain.
        assertTrue(friends.isBlackListed("q3"));
        assertNull(FriendEndpoints.received("q3"));
        assertEquals(-9, localState("q3"));
        assertEquals(2, friends.getAllFriendRequests().size());
    }
}
