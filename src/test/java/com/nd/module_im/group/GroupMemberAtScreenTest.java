/*
 * Opens the @ member picker for a group holding the creator and Bob. Picking Bob's row must finish
 * the picker with RESULT_OK and Bob's uri. A second picker is then opened for a gid that no group
 * has. It must stay open with an empty list and no dialog showing.
 */
package com.nd.module_im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.group.activity.GroupDetailActivity;
import com.nd.module_im.group.activity.GroupMemberAtActivity;
import com.nd.smartcan.appfactory.AppFactory;

import org.junit.Before;
import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import standin.Settings;
import standin.server.StubServer;

/** The @ member picker: the chosen member returned; a group that cannot be loaded lists nobody (no crash). */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberAtScreenTest {
    private Group mGroup;


    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        Settings.set("user.30004.nickName", "Bob");
        mGroup = MyGroups.getInstance().createGroup("team", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30004"));
    }

    @Test
    public void memberPickerReturnsTheChosenMember() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker is started from a plain activity with request code 10111; the intent it
        // started is then used to build the picker.
        GroupMemberAtActivity.startActivity(chat, mGroup.getGid(), 10111);
        Intent started = shadowOf(chat).getNextStartedActivity();
        GroupMemberAtActivity picker = Robolectric.buildActivity(GroupMemberAtActivity.class, started).setup().get();
        final ListView list = (ListView) picker.findViewById(android.R.id.list);
        // Two rows are expected: the creator and Bob.
        ScreenTests.await(() -> list.getAdapter().getCount() == 2);
        // The row order is not assumed; Bob's index is chosen by the uri of row 0.
        int bob = "30004".equals(((nd.sdp.android.im.sdk.group.GroupMember) list.getAdapter().getItem(0)).getUri()) ? 0 : 1;
        list.performItemClick(null, bob, bob);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result list under "select_group_members" must hold only Bob's uri.
        assertEquals(Arrays.asList("30004"), shadow.getResultIntent().getStringArrayListExtra("select_group_members"));

        // No group with gid 999999 is created, so loading its members cannot succeed.
        Intent unknown = new Intent(chat, GroupMemberAtActivity.class).putExtra("gid", 999999L);
        final GroupMemberAtActivity none = Robolectric.buildActivity(GroupMemberAtActivity.class, unknown).setup().get();
        final ListView empty = (ListView) none.findViewById(android.R.id.list);
        // Staying open, listing nobody and showing no dialog together are the expected outcome for
        // a group that cannot be loaded.
        ScreenTests.await(() -> !none.isFinishing() && empty.getAdapter().getCount() == 0 && noDialog());
        assertTrue(empty.getAdapter().isEmpty());
    }

    /**
     * True when no dialog has been shown or the latest one is no longer showing.
     */
    private static boolean noDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }
}
