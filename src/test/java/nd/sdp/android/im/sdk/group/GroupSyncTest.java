/*
 * Drives the IM SDK's group sync against the group server and checks what ends up in the local
 * store. Each test first changes the server as other users through as() and groupOf(), then runs a
 * sync as ME. syncGroups() starts the group-list update and blocks on a latch until a
 * GroupChangedObserver hears success or failure. updateGroupMember refreshes one group's members,
 * and loadRelatedGroups() polls until the related-group load ends. Every observer added here is
 * removed again, so the MyGroups singleton carries none into the next test.
 */
package nd.sdp.android.im.sdk.group;

import static nd.sdp.android.im.sdk.group.GroupTestSupport.ME;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.as;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.await;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.groupOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.contact.group.GroupInnerUtil;
import nd.sdp.android.im.contact.group.local_model.GroupSyncConfig;
import nd.sdp.android.im.contact.group.local_model.RelatedGroup;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupPrivacy;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupFlag;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group list, a group's members and the related groups come from the group server, in full, then by revision. */
@RunWith(RobolectricTestRunner.class)
public class GroupSyncTest {

    private static final GroupJoinRequestPolicy OPEN = GroupJoinRequestPolicy.AUTOMATIC_GRANT;
    private final MyGroups myGroups = MyGroups.getInstance();

    @Before
    public void setUp() throws Exception {
        GroupTestSupport.start();
    }

    /** The sync that IM's start runs; returns once the observers heard the result. */
    private void syncGroups() throws Exception {
        // A count of one, so either callback releases the wait: a failed sync ends it as soon as a
        // successful one would.
        CountDownLatch done = new CountDownLatch(1);
        // Collects the error on the callback's side. It is checked only after the latch, so the
        // assertion runs on the test thread.
        List<Throwable> failure = new ArrayList<>();
        GroupChangedObserver observer = new GroupChangedAdapter() {
            @Override
            public void onGroupListInit() {
                done.countDown();
            }

            @Override
            public void onGroupInitFailed(Throwable error) {
                failure.add(error);
                done.countDown();
            }
        };
        // Registered before the update starts, so the result can't be missed.
        myGroups.addGroupChangedObserver(observer);
        // Starts the sync for ME. The result arrives only through the observer.
        GroupInnerUtil.INSTANCE.update(SdkContext.getAppContext(), ME);
        // Fails if neither callback came within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Removed before the failure check, so a failed assertion does not leave the observer on
        // the singleton.
        myGroups.removeGroupChangedObserver(observer);
        // Comparing with an empty list prints the error when the sync failed.
        assertEquals(Collections.emptyList(), failure);
    }

    /** Never synced: the first sync is the full one, over a group already kept (created here); then by revision. */
    @Test
    public void groupListSyncsInFullThenByRevision() throws Exception {
        // Two groups of user 20002 with ME invited. The first stays, and ME is removed from the
        // second later.
        long kept = groupOf(20002, "sync kept", OPEN, ME);
        long left = groupOf(20002, "sync left", OPEN, ME);
        // Resetting the stored group revision makes the next syncGroups() take the full path
        // instead of the incremental one.
        new GroupSyncConfig().setSynGroupRev(-1);
        // Created by ME before the full sync, so that sync must keep this group alongside the
        // groups it fetches.
        long local = myGroups.createGroup("sync local", "", OPEN, new ArrayList<String>()).getGid();
        syncGroups();
        assertEquals("sync local", myGroups.getLocalGroupByGid(local).getGroupName());
        assertEquals("sync kept", myGroups.getLocalGroupByGid(kept).getGroupName());
        // ME joined by invitation, so the role is normal, not owner.
        assertEquals(GroupMemberRole.GroupMemberRoleNormal, myGroups.getLocalGroupByGid(left).getRole());

        // As the owner, the rename and the removal of ME change only the server, so the local rows
        // stay stale until the next sync.
        as(20002, () -> {
            Map<String, Object> name = new HashMap<>();
            name.put("gname", "sync renamed");
            GroupFileManager.getInstance().patchGroupInfo(kept, name);
            GroupFileManager.getInstance().removeMember(left, ME);
            return null;
        });
        // A third group, from another owner, that ME is now in.
        long joined = groupOf(20003, "sync joined", OPEN, ME);
        // This sync follows the full one, so it goes by revision. It must still take the rename,
        // the removal and the new group.
        syncGroups();
        assertEquals("sync renamed", myGroups.getLocalGroupByGid(kept).getGroupName());
        // A group ME no longer belongs to is gone from the local store, not kept with a changed
        // role.
        assertNull(myGroups.getLocalGroupByGid(left));
        assertNotNull(myGroups.getLocalGroupByGid(joined));
    }

    @Test
    public void membersSyncInFullThenByRevision() throws Exception {
        // Owner 20002, with ME and 30003 invited.
        long gid = groupOf(20002, "member sync", OPEN, ME, "30003");
        // Each member-change notice, in the order received. The second one is compared with the
        // final list.
        List<List<GroupMember>> changed = new ArrayList<>();
        GroupMemberChangedObserver observer = new GroupMemberChangedAdapter() {
            @Override
            public void onGroupMembersChanged(long g, List<GroupMember> members) {
                changed.add(members);
            }
        };
        myGroups.addGroupMemberChangedObserver(observer);
        try {
            // The first update of this group loads all its members.
            myGroups.updateGroupMember(gid);
            // Read from the database, so this checks what the update stored. uris() sorts, so the
            // server's order does not matter.
            assertEquals("[10001, 20002, 30003]", uris(new Group(gid).getMembersAllFromDb()));

            // An add, a removal and a role change, made on the server as the owner, for the
            // revision sync to pick up.
            as(20002, () -> {
                GroupFileManager.getInstance().inviteMembers(gid, "30004");
                GroupFileManager.getInstance().removeMember(gid, "30003");
                GroupFileManager.getInstance().addAdmins(gid, ME);
                return null;
            });
            myGroups.updateGroupMember(gid);
            List<GroupMember> members = new Group(gid).getMembersAllFromDb();
            assertEquals("[10001, 20002, 30004]", uris(members));
            assertEquals(GroupMemberRole.GroupMemberRoleAdmin, new Group(gid).getGroupMemberByUid(ME).getRole());
            // One notice per update call: one for the full load and one for the revision sync.
            assertEquals(2, changed.size());
            // The second notice carries the same members as the database holds after the sync.
            assertEquals(uris(members), uris(changed.get(1)));
        } finally {
            myGroups.removeGroupMemberChangedObserver(observer);
        }
    }

    @Test
    public void relatedGroupsLoadAndAnInvitationIsApproved() throws Exception {
        // With need-confirm privacy, an invitation waits for ME's approval, so the group appears
        // as a pending related group instead of a joined one.
        myGroups.setMyGroupsPrivacy(GroupPrivacy.GroupPrivacyNeedConfirm);
        try {
            assertEquals(GroupPrivacy.GroupPrivacyNeedConfirm, myGroups.getMyGroupsPrivacy());
            groupOf(20003, "related first", OPEN, ME);
            // A first load, so the second one runs with rows already stored.
            loadRelatedGroups();
            long gid = groupOf(20002, "related", OPEN, ME);
            loadRelatedGroups(); // over the rows that the first load kept
            // Scans the first page of up to 100 rows. If gid is not there, related stays null and
            // the assertions below fail with a NullPointerException.
            RelatedGroup related = null;
            for (RelatedGroup r : myGroups.getRelatedGroups(0, 100)) {
                related = r.getGroupId() == gid ? r : related;
            }
            assertEquals(RelatedGroupFlag.INVITED, related.getRelatedGroupFlag());
            assertEquals(RelatedGroupStatus.PENDING, related.getRelatedGroupStatus());
            // The operator is the inviting owner's uid.
            assertEquals("20002", related.getOperator());

            // Approving as ME turns the invitation into membership, so getGroup then reports a
            // normal role.
            assertTrue(myGroups.approveGroupInvitation(gid, ME, true));
            assertEquals(GroupMemberRole.GroupMemberRoleNormal, myGroups.getGroup(gid).getRole());
            // Deleting removes the row from the local related list, checked over the same page.
            assertTrue(myGroups.deleteRelatedGroup(gid));
            for (RelatedGroup r : myGroups.getRelatedGroups(0, 100)) {
                assertTrue(r.getGroupId() != gid);
            }
        } finally {
            // Restored in finally, so later tests see the accept-all privacy again.
            myGroups.setMyGroupsPrivacy(GroupPrivacy.GroupPrivacyAcceptAll);
        }
    }

    /**
     * Starts the related-group load and runs the main looper until it reports done, so the rows
     * are stored before the test reads them.
     */
    private static void loadRelatedGroups() throws InterruptedException {
        GroupInnerUtil.INSTANCE.loadRelatedGroup();
        await(() -> !GroupInnerUtil.INSTANCE.isLoadingRelatedGroup());
    }

    /**
     * Member uris as a sorted string without duplicates, e.g. members 30003 and 10001 give
     * "[10001, 30003]". GroupTest uses it too.
     */
    static String uris(List<GroupMember> members) {
        TreeSet<String> uris = new TreeSet<>();
        for (GroupMember member : members) {
            uris.add(member.getUri());
        }
        return uris.toString();
    }
}
