/*
 * Exercises the Group API for a group ME owns, created fresh in setUp with 30003 and 30004 invited
 * under manual approval. Each test calls Group methods as ME and checks the outcome up to three
 * ways: the method's return, the local rows read through MyGroups or Group, and the group server's
 * own lists read with items(). Join requests from other users go through as(), and uris() from
 * GroupSyncTest compares member sets regardless of order.
 */
package nd.sdp.android.im.sdk.group;

import static nd.sdp.android.im.sdk.group.GroupSyncTest.uris;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.as;
import static nd.sdp.android.im.sdk.group.GroupTestSupport.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinResult;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One group's members and roles, notices, details, message setting and avatar, as its owner. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private Group group;
    private long gid;

    @Before
    public void setUp() throws Exception {
        GroupTestSupport.start();
        // Manual grant, so a join request from another user only waits for the owner's approval.
        group = MyGroups.getInstance().createGroup("roles", "", GroupJoinRequestPolicy.MANUAL_GRANT,
                Arrays.asList("30003", "30004"));
        gid = group.getGid();
    }

    private GroupMemberRole role(String uri) {
        return group.getGroupMemberByUid(uri).getRole();
    }

    @Test
    public void membersAndRoles() throws Exception {
        // A page of two out of three members.
        assertEquals(2, group.getMembersByPage(0, 2).size());
        assertEquals("[10001, 30003, 30004]", uris(group.getMembersAll()));
        Map<GroupJoinResult, List<String>> invited = group.inviteMembers("30005");
        // The owner's invite is accepted at once even under manual grant. The result map is keyed
        // by outcome.
        assertEquals(Arrays.asList("30005"), invited.get(GroupJoinResult.GroupJoinAccepted));
        assertTrue(group.removeMember("30004"));

        // 30006 asks to join. Under manual grant this only adds a request.
        as(30006, () -> GroupFileManager.getInstance().requestJoin(gid, "let me in"));
        assertEquals(1, group.getGroupJoinRequestListByPage(0, 10).size());
        // The request id is taken from the server's request list, since approveMember is given the
        // request's id, not the user.
        assertTrue(group.approveMember((String) items("/groups/" + gid + "/requests").get(0).get("id"), true));
        // 30004 removed, 30005 invited and 30006 approved.
        assertEquals("[10001, 30003, 30005, 30006]", uris(group.getMembersAll()));

        // Both become admins. The removal after this checks that 30005 falls back to normal.
        assertTrue(group.addAdmins("30003", "30005"));
        assertEquals(GroupMemberRole.GroupMemberRoleAdmin, role("30005"));
        assertTrue(group.removeAdmin("30005"));
        assertEquals(GroupMemberRole.GroupMemberRoleNormal, role("30005"));

        Map<String, Object> note = new HashMap<>();
        note.put("note", "Bob");
        // The note is changed on the server, then reflashGroupMember reads the member again for
        // the assertion.
        assertTrue(group.getGroupMemberByUid("30003").modifyGroupMember(note));
        assertEquals("Bob", GroupMember.reflashGroupMember(gid, "30003").getNote());

        // After the transfer ME is no longer owner, and both the local row and getGroup must show
        // that.
        assertTrue(group.transferGroupOwner("30006"));
        assertEquals(GroupMemberRole.GroupMemberRoleOwner, role("30006"));
        assertEquals(GroupMemberRole.GroupMemberRoleNormal, MyGroups.getInstance().getLocalGroupByGid(gid).getRole());
        assertEquals(GroupMemberRole.GroupMemberRoleNormal, MyGroups.getInstance().getGroup(gid).getRole());
    }

    @Test
    public void noticesDetailsAndMessageSetting() throws Exception {
        group.postNotice("first");
        String path = "/groups/" + gid + "/notices";
        // The notice id is known only from the server's list, where it is read as a JSON number.
        long nid = ((Number) items(path).get(0).get("id")).longValue();
        group.modifyNotice(nid, "second");
        assertEquals("second", items(path).get(0).get("content"));
        assertNotNull(group.getNoticebyPage(0, 10));
        // The server's list is empty afterwards, so the deletion reached it.
        group.deleteNotice(nid, "second");
        assertEquals(Collections.emptyList(), items(path));

        Map<String, Object> detail = new HashMap<>();
        detail.put(Group.GROUP_NAME, "renamed");
        detail.put("introduction", "about");
        // The returned map carries the new name. The local group row takes both the name and the
        // extended field.
        assertEquals("renamed", group.modifyGroupDetail(detail).get(Group.GROUP_NAME));
        assertEquals("renamed", MyGroups.getInstance().getLocalGroupByGid(gid).getGroupName());
        assertEquals("about", MyGroups.getInstance().getLocalGroupByGid(gid).getGroupExtInfo().get("introduction"));

        GroupMessageConfig quiet = GroupMessageConfig.GroupMessageConfigReceiveNoNotify;
        // The setter returns the config now in effect. The local row stores its int value, while
        // getGroup gives back the enum.
        assertEquals(quiet, group.setMessageConfig(quiet));
        assertEquals(quiet.getIntValue(), MyGroups.getInstance().getLocalGroupByGid(gid).getGroupMessageConfig());
        assertEquals(quiet, MyGroups.getInstance().getGroup(gid).getMessageConfig());
    }

    @Test
    public void avatarIsUploadedToTheGroupsSession() throws Exception {
        // A three-byte file, so the stored size can be checked exactly.
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        List<Object> stored = new ArrayList<>();
        // The listener collects either the failure or the result, and the assertions read it as
        // soon as setGroupAvatar returns.
        group.setGroupAvatar(picture.getPath(), RuntimeEnvironment.getApplication(), new IDataProcessListener() {
            public void onNotifyBeginExecute(String remote, String local, boolean download) {
            }

            public void onNotifyProgress(String remote, String local, boolean download, long now, long total) {
            }

            public void onNotifyPostFail(String remote, String local, boolean download, Exception e) {
                stored.add(e);
            }

            public void onNotifyPostExecute(String remote, String local, boolean download, Object result) {
                stored.add(result);
            }
        });
        // The file is stored under the group's folder, named by the gid with the local file's
        // extension.
        assertEquals("/im_group/" + gid + "/" + gid + ".jpg", ((Dentry) stored.get(0)).getPath());
        assertEquals(3, ((Dentry) stored.get(0)).getINode().getSize());
    }
}
