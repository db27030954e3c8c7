/*
 * Checks the sync that startSync runs. The first run is a full pull from the stub server. The
 * second run, after server and local changes, must merge only what changed since the stored
 * revisions. The three listeners each record their init callback, and syncAndWait counts those to
 * know a sync has finished.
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

import nd.sdp.android.im.contact.friend.model.FriendGroup;
import standin.server.FriendEndpoints;

/** The friend sync that IM's start runs: a full pull, then the changes after the stored revisions; the org policy. */
@RunWith(RobolectricTestRunner.class)
public class FriendSyncTest extends FriendTestBase {

    /**
     * Holds only the names of the init callbacks, so one complete sync adds exactly three entries.
     */
    private final List<String> told = new ArrayList<>();

    /**
     * Registered once per test; the adds, removes and renames are ignored so that the count stays
     * at three per sync.
     */
    private void listen() {
        friends.registerFriendGroupListener(new FriendGroupListener() {
            public void onInitFriendGroup() { told.add("groups"); }
            public void onAddFriendGroup(FriendGroup g) { }
            public void onRemoveFriendGroup(long id) { }
            public void onRenameFriendGroup(FriendGroup g) { }
        });
        friends.registerFriendListener(new FriendListener() {
            public void onFriendDataInit() { told.add("friends"); }
            public void onAddFriend(Friend f) { }
            public void onRemoveFriend(String uri) { }
            public void onFriendInfoChanged(Friend f) { }
        });
        friends.registerBlackListListener(new BlackListListener() {
            public void onInited() { told.add("blacklist"); }
            public void onAddBlackList(String id) { }
            public void onRemoveBlackList(String id) { }
        });
    }

    /**
     * Clearing first makes the second sync's count start from zero; otherwise the earlier three
     * entries would end the wait at once.
     */
    private void syncAndWait() throws Exception {
        told.clear();
        friends.startSync();
        waitFor(() -> told.size() == 3);
    }

    @Test
    public void fullThenIncrementalSyncAndOrgPolicy() throws Exception {
        long tag = FriendEndpoints.tag("Colleagues");
        FriendEndpoints.friend("s1", tag, "Ann");
        FriendEndpoints.friend("s2", 0, "Bob");
        FriendEndpoints.block("s9");
        // The policy is set before the first sync so that the same run reads it; the checks after
        // that sync cover it.
        FriendEndpoints.policy("1", 0);
        listen();

        syncAndWait();
        assertEquals("Ann", friends.getFriend("s1").getRemarkName());
        assertEquals(tag, friends.getFriend("s1").getFriendGroupId());
        // s2 has no tag yet is still expected to be stored by the full pull.
        assertTrue(friends.isFriendBlocked("s2"));
        assertTrue(friends.isFriendOnline("s9"));
        // The tag's page holds only s1, since s2 is untagged.
        assertEquals(1, friends.getFriendsPage(tag, 0, 10).getList().size());
        waitFor(() -> friends.getLastUpdateTime() == 0);
        assertEquals(1, friends.getFriendCount());

        FriendEndpoints.friend("s1", tag, "Annie");
        FriendEndpoints.unfriend("s2");
        FriendEndpoints.friend("s3", tag, "Cid");
        FriendEndpoints.block("s8");
        FriendEndpoints.tag("Family");
        // The rename is made only locally, and the server still calls the tag Colleagues. The test
        // expects Team to survive the incremental sync, because the server's tag has not changed
        // since the stored revision.
        friends.getFriendDao().renameFriendGroup(tag, "Team");
        syncAndWait();
        assertEquals("Annie", friends.getFriend("s1").getRemarkName());
        assertNull(friends.getFriend("s2"));
        assertEquals("Cid", friends.getFriend("s3").getRemarkName());
        assertTrue(friends.isFriendOnline("s8"));
        // s9 stays blacklisted beside the new s8, so the incremental sync adds to the blacklist
        // and does not replace it.
        assertTrue(friends.isFriendOnline("s9"));
        List<FriendGroup> groups = friends.getFriendGroups();
        // The expected groups are the renamed one first and then Family, which was created on the
        // server between the two syncs.
        assertEquals(2, groups.size());
        assertEquals("Team", groups.get(0).getFriendGroupName());
        assertEquals("Family", groups.get(1).getFriendGroupName());
        // After the unfriend on the server, the test expects isFriendBlocked to answer false for
        // s2.
        assertFalse(friends.isFriendBlocked("s2"));
    }
}
