/*
 * Each test works on a fresh group "team" that has automatic join and contains Bob (30004) as well
 * as the creator. open() builds the detail screen for that group and waits until both members are
 * shown. One test renames the group through the editor dialog and checks the launcher's list.
 * Another adds a member through the contact picker, and two more transfer then quit, or dismiss.
 * Tests that switch the transport user keep the previous uid in mUser, and tearDown writes it back
 * to "user.uid".
 */
package com.nd.module_im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.group.activity.GroupDetailActivity;
import com.nd.module_im.im.activity.RecentConversationActivity;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.Settings;

/**
 * The group detail screen: the group shown (avatar, kind, members), renamed in its editor, a member added through
 * the contact picker, handed to a member picked from the members, quit and dismissed by its owner.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailScreenTest {
    /**
     * Recreated by setUp for every test, so each test mutates its own group.
     */
    private Group mGroup;
    /**
     * The uid returned by signInTransportAsSdkUser; it stays null in tests that never switch
     * users.
     */
    private String mUser;


    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        Settings.set("user.30004.nickName", "Bob");
        mGroup = MyGroups.getInstance().createGroup("team", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30004"));
    }

    @After
    public void tearDown() {
        // Restores the user only when a test switched it, so the next test starts with the
        // original uid.
        if (mUser != null) {
            Settings.set("user.uid", mUser);
        }
    }

    /**
     * Waits for exactly two member views, the creator and Bob, so callers can read the member
     * strip and owner views right away.
     */
    private GroupDetailActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("gid", mGroup.getGid());
        final GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        final ViewGroup members = (ViewGroup) activity.findViewById(R.id.ll_group_members);
        ScreenTests.await(() -> members.getChildCount() == 2);
        return activity;
    }

    /** The group is renamed in its detail screen: the launcher, shown again, lists it under the new name. */
    @Test
    public void detailShowsTheGroupAndRenamesIt() throws Exception {
        mUser = ScreenTests.signInTransportAsSdkUser();   // the group agent's notices reach the SDK's user
        // A recent entry for the group's conversation is what makes the launcher list the group at
        // all.
        ScreenTests.recent(mGroup.getConvid(), String.valueOf(mGroup.getGid()), EntityGroupType.GROUP);
        ActivityController<RecentConversationActivity> launcher = Robolectric.buildActivity(RecentConversationActivity.class).setup();
        final View rows = launcher.get().findViewById(R.id.rvRecentConversation);
        ScreenTests.await(() -> ScreenTests.texts(rows).contains("team"));
        // The launcher is paused and stopped so that restarting it at the end reloads its rows and
        // shows the new name.
        launcher.pause().stop();
        final GroupDetailActivity activity = open();
        final TextView name = (TextView) activity.findViewById(R.id.tv_group_name);
        ScreenTests.await(() -> "team".equals(name.getText().toString()));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_group_member_count)).getText().toString());
        ScreenTests.await(() -> ScreenTests.texts(activity.findViewById(R.id.ll_group_members)).contains("Bob"));
        assertEquals(activity.getString(R.string.im_chat_group_tag_group),
                ((TextView) activity.findViewById(R.id.tv_group_tag)).getText().toString());
        assertTrue(((ImageView) activity.findViewById(R.id.iv_group_avatar)).getDrawable() != null);

        name.performClick();
        // The editor's views are reached by position: child 1 is the text field, and the second
        // child of child 2 is the confirm button. A change to the dialog's layout moves them.
        ViewGroup editor = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) editor.getChildAt(1)).setText("squad");
        ((ViewGroup) editor.getChildAt(2)).getChildAt(1).performClick();
        IMProcess.waitFor(() -> "squad".equals(name.getText().toString()));
        // Restarting and resuming the launcher brings it back to the front, where its rows must
        // show "squad".
        launcher.restart().resume();
        ScreenTests.await(() -> ScreenTests.texts(rows).contains("squad"));
        launcher.destroy();
    }

    /** Who may invite taps "add member", picks a recent person in the contact picker: the person is invited. */
    @Test
    public void addMemberInvitesThePickedPerson() throws Exception {
        Settings.set("user.30005.nickName", "Cy");
        // A recent P2P entry for 30005 makes Cy appear in the picker's recent contacts.
        ScreenTests.recent("c30005", "30005", EntityGroupType.P2P);
        mUser = ScreenTests.signInTransportAsSdkUser();
        GroupDetailActivity activity = open();
        activity.findViewById(R.id.btn_add_member).performClick();
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since the add button
        // may start the picker asynchronously.
        ScreenTests.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, started[0]).setup().get();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.rv_recent_contact);
        // Two rows are expected, and the click goes to the second, at index 1.
        ScreenTests.await(() -> list.getChildCount() == 2);

        list.getChildAt(1).performClick();
        ScreenTests.await(picker::isFinishing);
        TextView count = (TextView) activity.findViewById(R.id.tv_group_member_count);
        // The member count reaching 3 means the invite has been applied to the screen.
        IMProcess.waitFor(() -> "3".equals(count.getText().toString()));
        boolean invited = false;
        // All members are scanned for uri 30005; the |= keeps the flag true once it is found.
        for (GroupMember member : MyGroups.getInstance().getGroup(mGroup.getGid()).getMembersAll()) {
            invited |= "30005".equals(member.getUri());
        }
        assertTrue(invited);
    }

    /** The owner hands the group to a member picked from the members, then quits it: the screen closes and the group is gone. */
    @Test
    public void ownerTransfersThenQuits() throws Exception {
        final GroupDetailActivity activity = open();
        activity.findViewById(R.id.btn_transfer_group).performClick();
        ScreenTests.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        // Item 0 of the member list is picked; the owner check that follows expects Bob, the only
        // other member.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ScreenTests.await(() -> activity.getString(R.string.im_chat_transfer_group_successfully).equals(ShadowToast.getTextOfLatestToast()));
        ScreenTests.await(() -> "Bob".equals(((TextView) activity.findViewById(R.id.tv_group_owner)).getText().toString()));

        activity.findViewById(R.id.btn_quit_group).performClick();
        // Quitting must both finish the screen and remove the group from the local groups, as
        // looked up by conversation id.
        ScreenTests.await(() -> activity.isFinishing() && MyGroups.getInstance().getGroupByConversationId(mGroup.getConvid()) == null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The owner dismisses the group: the screen closes and the group is gone. */
    @Test
    public void ownerDismisses() throws Exception {
        final GroupDetailActivity activity = open();
        activity.findViewById(R.id.btn_dismiss_group).performClick();
        // Dismissing is checked the same way as quitting, but the group is looked up by gid.
        ScreenTests.await(() -> activity.isFinishing() && MyGroups.getInstance().getGroup(mGroup.getGid()) == null);
    }
}
