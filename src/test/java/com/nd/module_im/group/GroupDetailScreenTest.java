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
import com.nd.module_im.group.presenter.impl.GroupDetailPresenterV2;
import org.robolectric.shadows.ShadowToast;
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

/** The group detail screen: the group shown, renamed, handed over, quit and dismissed by its owner. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailScreenTest {
    private Group mGroup;


    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        Settings.set("user.30004.nickName", "Bob");
        mGroup = MyGroups.getInstance().createGroup("team", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30004"));
    }

    @Test
    public void detailShowsTheGroupAndRenamesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("gid", mGroup.getGid());
        final GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.tv_group_name);
        ScreenTests.await(() -> "team".equals(name.getText().toString()));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_group_member_count)).getText().toString());

        activity.rename("squad");
        ScreenTests.await(() -> "squad".equals(MyGroups.getInstance().getGroup(mGroup.getGid()).getGroupName()));
    }

    private GroupDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("gid", mGroup.getGid());
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    /** The owner hands the group to a member, then quits it: the screen closes and the group is gone. */
    @Test
    public void ownerTransfersThenQuits() throws Exception {
        final GroupDetailActivity activity = open();
        new GroupDetailPresenterV2(activity, mGroup.getGid()).transferGroup("30004");
        ScreenTests.await(() -> activity.getString(R.string.im_chat_transfer_group_successfully).equals(ShadowToast.getTextOfLatestToast()));
        ScreenTests.await(() -> "30004".equals(((TextView) activity.findViewById(R.id.tv_group_owner)).getText().toString()));

        activity.findViewById(R.id.btn_quit_group).performClick();
        ScreenTests.await(() -> activity.isFinishing() && MyGroups.getInstance().getGroupByConversationId(mGroup.getConvid()) == null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The owner dismisses the group: the screen closes and the group is gone. */
    @Test
    public void ownerDismisses() throws Exception {
        final GroupDetailActivity activity = open();
        activity.findViewById(R.id.btn_dismiss_group).performClick();
        ScreenTests.await(() -> activity.isFinishing() && MyGroups.getInstance().getGroup(mGroup.getGid()) == null);
    }
}
