/*
 * Checks MyGroups' membership calls and queries end to end. Each call runs as ME against the group
 * server, then the test looks at the local rows and at the server's view, the latter through as()
 * with another user. The first test walks a lifecycle in order: create, join under each policy,
 * quit, then dismiss, each step using groups made before it. The second test builds one owned
 * group and one foreign group and runs every lookup and search over them.
 */
package nd.sdp.android.im.sdk.group;

import static nd.sdp.android.im.sdk.group.GroupTestSupport.ME;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.as;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.groupOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinResult;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupSearchType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Membership (create, join, quit, dismiss) and the queries of MyGroups against the group server. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {

    private final MyGroups myGroups = MyGroups.getInstance();

    @Before
    public void setUp() throws Exception {
        GroupTestSupport.start();
    }

    @Test
    public void createJoinQuitAndDismiss() throws Exception {
        Group mine = myGroups.createGroup("mine", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30003"));
        assertEquals(GroupMemberRole.GroupMemberRoleOwner, myGroups.getLocalGroupByGid(mine.getGid()).getRole());
        // As invited member 30003, the server lists two members: the owner ME and 30003.
        assertEquals(2, as(30003, () -> GroupFileManager.getInstance().getGroupMemberList(mine.getGid(), 0, 10))
                .getList().size());

        // Three groups of user 20002 without ME, one per join policy.
        long open = groupOf(20002, "open", GroupJoinRequestPolicy.AUTOMATIC_GRANT);
        long closed = groupOf(20002, "closed", GroupJoinRequestPolicy.MANUAL_GRANT);
        long shut = groupOf(20002, "shut", GroupJoinRequestPolicy.AUTOMATIC_REJECT);
        // The policy decides the result: automatic grant admits, manual grant waits and automatic
        // reject refuses.
        assertEquals(GroupJoinResult.GroupJoinAccepted, myGroups.joinGroup(open, "hi"));
        assertEquals(GroupJoinResult.GroupJoinPendingApprove, myGroups.joinGroup(closed, "hi"));
        assertEquals(GroupJoinResult.GroupJoinRejected, myGroups.joinGroup(shut, "hi"));
        assertEquals(GroupMemberRole.GroupMemberRoleNormal, myGroups.getLocalGroupByGid(open).getRole());
        // The owner and ME, read from the local database after the join.
        assertEquals(2, new Group(open).getMembersAllFromDb().size());
        // A pending join stores no local group.
        assertNull(myGroups.getLocalGroupByGid(closed));

        // Taken before quitting, since the local row is gone afterwards.
        String openConvid = myGroups.getLocalGroupByGid(open).getConvid();
        assertTrue(myGroups.isMyGroup(openConvid));
        assertTrue(myGroups.quitGroup(open));
        assertNull(myGroups.getLocalGroupByGid(open));
        assertFalse("a quit group is not the user's", myGroups.isMyGroup(openConvid));
        // The server no longer lists ME as a member.
        assertNull(as(20002, () -> GroupFileManager.getInstance().getMember(open, ME)));
        // The call returns false instead of throwing.
        assertFalse("the owner can't quit", myGroups.quitGroup(mine.getGid()));

        // The owner dismisses the group. Afterwards the server answers 404 for it.
        assertTrue(myGroups.dismissGroup(mine.getGid()));
        assertNull(myGroups.getLocalGroupByGid(mine.getGid()));
        try {
            GroupFileManager.getInstance().getGroupInfo(mine.getGid());
            fail("dismissed");
        } catch (ResourceException e) {
            // Any other failure status breaks the test.
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void queries() throws Exception {
        Group zebra = myGroups.createGroup("query zebra", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                new ArrayList<String>());
        long gid = zebra.getGid();
        // A group ME is not in, for the lookups that must reach the server.
        long stranger = groupOf(20002, "query stranger", GroupJoinRequestPolicy.AUTOMATIC_GRANT);

        assertTrue(gids(myGroups.getGroupList()).contains(gid));
        assertEquals(gid, myGroups.getGroupByConversationId(zebra.getConvid()).getGid());
        assertTrue(myGroups.isMyGroup(zebra.getConvid()));
        // A string that is none of ME's conversation ids gives false.
        assertFalse(myGroups.isMyGroup(String.valueOf(stranger)));
        // getGroup finds a group ME is not in, so it does not read only the local store.
        assertEquals("query stranger", myGroups.getGroup(stranger).getGroupName());
        assertEquals(GroupMemberRole.GroupMemberRoleOwner, myGroups.getGroup(gid).getRole());

        // The database search finds only ME's group.
        assertEquals(Arrays.asList(gid), gids(myGroups.searchGroup(GroupSearchType.GroupSearchFromDatabase, "zebra", 0, 10)));
        // The keyword search matches regardless of case.
        assertEquals(Arrays.asList(gid), gids(myGroups.searchGroup(GroupSearchType.GroupSearchByKeyword, "ZEBRA", 0, 10)));
        // A search by number with a page size of one returns exactly that group.
        assertEquals(Arrays.asList(stranger),
                gids(myGroups.searchGroup(GroupSearchType.GroupSearchByGroupNumber, String.valueOf(stranger), 0, 1)));

        // Recommendations include a group ME is not in and exclude ME's own.
        List<Long> recommended = gids(myGroups.getRecomGroup(0, 100));
        assertTrue(recommended.contains(stranger));
        assertFalse(recommended.contains(gid));
    }

    /**
     * Gids in list order, so a search result can be compared with a list.
     */
    static List<Long> gids(List<Group> groups) {
        List<Long> gids = new ArrayList<>();
        for (Group group : groups) {
            gids.add(group.getGid());
        }
        return gids;
    }
}
