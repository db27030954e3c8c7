/*
 * Sends group system notifications straight to the processors that BusinessProcessorFactory
 * selects, and checks the contact database and the group observers. Some notifications carry only
 * ids; for those, the group is first changed on the server as user 20002 through as, and the
 * processor must fetch the new state. The observers are added on the shared MyGroups singleton in
 * setUp and removed in tearDown.
 */
package nd.sdp.android.im.sdk.group;

import static nd.sdp.android.im.sdk.group.GroupTestSupport.ME;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.as;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.await;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.groupOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group system notifications update the contact database, then the observers hear of it. */
@RunWith(RobolectricTestRunner.class)
public class GroupNotificationTest {

    /**
     * heard is synchronized because observer callbacks add to it while await polls it from the
     * test thread.
     */
    private final MyGroups myGroups = MyGroups.getInstance();
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records only the four group events this test sends, each as a short string with the gid or
     * the name.
     */
    private final GroupChangedObserver groups = new GroupChangedAdapter() {
        @Override
        public void onCreateGroup(Group group) {
            heard.add("created " + group.getGid());
        }

        @Override
        public void onRemoveGroup(long gid) {
            heard.add("removed " + gid);
        }

        @Override
        public void onJoinGroupAccept(Group group) {
            heard.add("joined " + group.getGid());
        }

        @Override
        public void onGroupInfoChange(Group group, Map<String, Object> map) {
            heard.add("info " + group.getGroupName());
        }
    };
    /**
     * Records member additions as uri lists and role changes as uris plus role.
     */
    private final GroupMemberChangedObserver members = new GroupMemberChangedAdapter() {
        @Override
        public void onGroupMembersAdded(long gid, List<GroupMember> added) {
            heard.add("added " + GroupSyncTest.uris(added));
        }

        @Override
        public void onGroupMembersAddedByRole(long gid, List<String> uris, GroupMemberRole role) {
            heard.add("role " + uris + " " + role);
        }
    };

    /**
     * The group test support is started before the observers are attached to the singleton.
     */
    @Before
    public void setUp() throws Exception {
        GroupTestSupport.start();
        myGroups.addGroupChangedObserver(groups);
        myGroups.addGroupMemberChangedObserver(members);
    }

    /**
     * MyGroups outlives this test, so the observers must be removed; otherwise later tests' events
     * would land in this heard.
     */
    @After
    public void tearDown() {
        myGroups.removeGroupChangedObserver(groups);
        myGroups.removeGroupMemberChangedObserver(members);
    }

    /** What the transport delivers: a system message whose cmd names the notification. */
    private void notify(String cmd, String json) throws Exception {
        // JSONObject accepts the loose literals used below, with unquoted keys and single quotes,
        // and its toString gives strict JSON with cmd added.
        SystemMessageImpl message = new SystemMessageImpl();
        message.setRawMessage(new JSONObject(json).put("cmd", cmd).toString());
        BusinessProcessorFactory.instance.getBusinessProcessor(message.getSystemNotify()).onSystemMessage(message);
    }

    private void hear(String event) throws Exception {
        await(() -> heard.contains(event));
    }

    @Test
    public void notificationsUpdateTheDatabaseAndTheObservers() throws Exception {
        // After the join-accepted notification, the database is expected to list members 10001 and
        // 20002.
        long gid = groupOf(20002, "noticed", GroupJoinRequestPolicy.AUTOMATIC_GRANT, ME);
        notify("NTF_GROUP_JOIN_ACCEPTED", "{gid:" + gid + "}");
        hear("joined " + gid);
        assertEquals("[10001, 20002]", GroupSyncTest.uris(new Group(gid).getMembersAllFromDb()));

        // The invitation is made on the server as 20002 first; the notification then names only
        // the new member.
        as(20002, () -> GroupFileManager.getInstance().inviteMembers(gid, "30007"));
        notify("NTF_GROUP_MEMBER_ADDED", "{gid:" + gid + ",members:['30007']}");
        hear("added [30007]");

        as(20002, () -> {
            GroupFileManager.getInstance().addAdmins(gid, "30007");
            Map<String, Object> name = new HashMap<>();
            name.put("gname", "renamed by 20002");
            return GroupFileManager.getInstance().patchGroupInfo(gid, name);
        });
        // member_grade 2 is expected to arrive as the admin role in both the observer event and
        // the stored member.
        notify("NTF_GROUP_MEMBER_ROLE_CHANGED", "{gid:" + gid + ",members:['30007'],member_grade:2}");
        hear("role [30007] GroupMemberRoleAdmin");
        assertEquals(GroupMemberRole.GroupMemberRoleAdmin, new Group(gid).getGroupMemberByUid("30007").getRole());
        // The notification carries only the gid, so the new name can come only from the server
        // state patched above.
        notify("NTF_GROUP_INFO_CHANGED", "{info:{gid:" + gid + "}}");
        hear("info renamed by 20002");
        assertEquals("renamed by 20002", myGroups.getLocalGroupByGid(gid).getGroupName());

        // This user creates the group. The notification names ME as owner, and the stored role is
        // expected to be owner.
        long mine = GroupFileManager.getInstance().createGroup("created", "", null, new ArrayList<String>(), 0).getGroupId();
        notify("NTF_GROUP_CREATED", "{info:{gid:" + mine + ",convid:'" + mine + "',owner_uri:'" + ME + "',gname:'created'}}");
        hear("created " + mine);
        assertEquals(GroupMemberRole.GroupMemberRoleOwner, myGroups.getLocalGroupByGid(mine).getRole());

        // Dismissal must fire removal and leave no local group for gid.
        notify("GROUP_DISMISSED", "{info:{gid:" + gid + ",convid:'" + gid + "'}}");
        hear("removed " + gid);
        assertNull(myGroups.getLocalGroupByGid(gid));
    }
}
