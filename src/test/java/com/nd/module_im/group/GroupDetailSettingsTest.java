/*
 * Each test starts with a fresh group "crew" and its conversation, and opens the detail screen for
 * that group. It waits until the screen's content is visible before acting. One test changes the
 * invite and join policies, picks a new avatar through the photo picker, and clears the history,
 * each time awaiting its toast. The other toggles no-disturb and pinning on and off and checks the
 * conversation's state.
 */
package com.nd.module_im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nd.android.sdp.common.photopicker.PhotoPickerActivity;
import com.nd.android.sdp.common.photopicker.entity.PhotoPickerResult;
import com.nd.module_im.R;
import com.nd.module_im.group.activity.GroupDetailActivity;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.ScreenTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupInvitePolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;

/** The group detail screen's settings: avatar, join and invite policies, no-disturb, pin, clear the history. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailSettingsTest {
    private Group mGroup;
    private GroupDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        mGroup = MyGroups.getInstance().createGroup("crew", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30004"));
        // The group needs a conversation so that no-disturb, pinning and clearing the history have
        // something to act on.
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(mGroup.getConvid(),
                String.valueOf(mGroup.getGid()), EntityGroupType.GROUP);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("gid", mGroup.getGid());
        mActivity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        final View content = mActivity.findViewById(R.id.rl_content);
        // The content only becomes visible after the group detail has loaded, so clicks before
        // that would reach a screen that isn't ready.
        ScreenTests.await(() -> content.getVisibility() == View.VISIBLE);
    }

    /**
     * Resets the toasts after a match, so a later call with the same text waits for a new toast
     * instead of matching the old one. Three calls here expect im_chat_modify_success.
     */
    private void awaitToast(int resId) throws Exception {
        final String text = mActivity.getString(resId);
        ScreenTests.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void policiesAvatarAndClearHistory() throws Exception {
        mActivity.findViewById(R.id.sc_group_invite).performClick();
        awaitToast(R.string.im_chat_modify_success);
        // The invite policy is read back from the group detail's "invite_policy" entry after the
        // switch was clicked.
        assertEquals(GroupInvitePolicy.ONLY_MANAGER.getValue(), 
                MyGroups.getInstance().getDetailObservable(mGroup.getGid()).toBlocking().first().get("invite_policy"));

        final TextView policy = (TextView) mActivity.findViewById(R.id.tv_group_join_policy);
        policy.performClick();
        // The item index is the enum's ordinal, so this relies on the dialog listing join policies
        // in GroupJoinRequestPolicy's declaration order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(GroupJoinRequestPolicy.MANUAL_GRANT.ordinal());
        ScreenTests.await(() -> mActivity.getString(R.string.im_chat_group_join_manual_grant).equals(policy.getText().toString()));
        awaitToast(R.string.im_chat_modify_success);

        // A small temporary file with a .jpg suffix is handed back to the screen as the picked
        // photo.
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        mActivity.findViewById(R.id.iv_group_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's reply carries the chosen paths inside a PhotoPickerResult under
        // "SELECTED_PHOTOS_V2", answering the same intent the avatar click started.
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS_V2",
                new PhotoPickerResult(new ArrayList<>(Arrays.asList(avatar.getAbsolutePath())), false)));
        awaitToast(R.string.im_chat_modify_success);

        mActivity.findViewById(R.id.tv_clear_chat_recorder).performClick();
        // Clearing the history is confirmed by the im_chat_deleted toast, not by
        // im_chat_modify_success.
        awaitToast(R.string.im_chat_deleted);
    }

    @Test
    public void noDisturbAndPin() throws Exception {
        final String conversationId = mGroup.getConvid();
        View noDisturb = mActivity.findViewById(R.id.scNoDisturb);
        noDisturb.performClick();
        // Each click toggles no-disturb, and the change is applied asynchronously, so each state
        // is awaited.
        ScreenTests.await(() -> NoDisturbManager.INSTANCE.isNoDisturb(conversationId));
        noDisturb.performClick();
        ScreenTests.await(() -> !NoDisturbManager.INSTANCE.isNoDisturb(conversationId));

        Conversation conversation = _IMManager.instance.getConversation(conversationId);
        View pin = mActivity.findViewById(R.id.scTop);
        pin.performClick();
        // Pinning is asserted right after the click with no wait: the top time becomes positive,
        // and unpinning sets it back to 0.
        assertTrue(ConversationUtils.getTopTime(conversation) > 0);
        pin.performClick();
        assertEquals(0, ConversationUtils.getTopTime(conversation));
    }
}
