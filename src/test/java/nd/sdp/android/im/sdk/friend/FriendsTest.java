/*
 * Walks one friend through reads, a remark change, a group move and a delete, each checked on the
 * returned object, on the stub server and in the local store. Two friends are set up on the server
 * and pulled in with fetchFriend, because getFriend reads only the local store. f1 carries the
 * edits and f2 is deleted, so the page counts stay predictable.
 */
package nd.sdp.android.im.sdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.FriendEndpoints;

/** One friend: read from the local store, remark, move to another group, delete. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends FriendTestBase {

    @Test
    public void readRemarkMoveDelete() throws Exception {
        long work = FriendEndpoints.tag("Work");
        long home = FriendEndpoints.tag("Home");
        FriendEndpoints.friend("f1", work, "Dan");
        FriendEndpoints.friend("f2", work, "Eve");
        // Without these fetches, getFriend would find nothing, because the friends exist only on
        // the server.
        friends.getFriendDao().fetchFriend("f1");
        friends.getFriendDao().fetchFriend("f2");

        Friend dan = friends.getFriend("f1");
        assertEquals("Dan", dan.getRemarkName());
        // For f1, the test expects getRemarkOf to return conv_f1.
        assertEquals("conv_f1", friends.getRemarkOf("f1"));
        // Both friends are in work: a page with size -1 reports a total of 2, and the call with
        // arguments 1 and 10 is expected to list one of them.
        assertEquals(2, friends.getFriendsPage(work, 0, -1).getTotal());
        assertEquals(1, friends.getFriendsPage(work, 1, 10).getList().size());

        // The new remark must show on the same object, on the server and in the store.
        dan.updateRemarkName("Danny");
        assertEquals("Danny", dan.getRemarkName());
        assertEquals("Danny", FriendEndpoints.friendOf("f1").get("description"));
        assertEquals("Danny", friends.getFriend("f1").getRemarkName());

        // After the move, home's page counts f1, and the server holds home as f1's tag_id.
        assertTrue(dan.moveToFriendGroup(home));
        assertEquals(home, FriendEndpoints.friendOf("f1").get("tag_id"));
        assertEquals(home, friends.getFriend("f1").getFriendGroupId());
        assertEquals(1, friends.getFriendsPage(home, 0, 10).getTotal());

        final List<String> removed = new ArrayList<>();
        friends.registerFriendListener(new FriendListener() {
            public void onFriendDataInit() { }
            public void onAddFriend(Friend f) { }
            public void onRemoveFriend(String uri) { removed.add(uri); }
            public void onFriendInfoChanged(Friend f) { }
        });
        // The test expects isConcerned to delete f2 as a friend. The server drops it, the store
        // drops it, and the listener receives its uri.
        assertTrue(friends.isConcerned("f2"));
        assertFalse(FriendEndpoints.isFriend("f2"));
        assertNull(friends.getFriend("f2"));
        assertFalse(friends.isFriendBlocked("f2"));
        waitFor(() -> removed.contains("f2"));
    }
}
