/*
 * Exercises the P2P chat settings screen's actions end to end: adding and removing a friend
 * against FriendEndpoints, and toggling no-disturb and pin and clearing history against the SDK.
 * open creates the conversation and launches the screen, and confirm presses the positive button
 * of the dialog an action raises. Outcomes are awaited because they arrive through the server and
 * later callbacks. tearDown puts back any user a test signed in as.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.StartedIMApplication;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.ScreenTests;
import com.nd.sdp.core.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;
import standin.Settings;
import standin.server.FriendEndpoints;

/** The P2P chat settings: the friend added and removed; no-disturb and pin on and off; the history cleared. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailActionsTest {
    /**
     * The uid signed in before the test switched users; null when no switch happened.
     */
    private String mUser;

    @After
    public void tearDown() {
        // Restores the application's user first, then puts back the saved uid when one was
        // recorded.
        StartedIMApplication.restoreUser();
        if (mUser != null) {
            Settings.set("user.uid", mUser);
        }
    }

    /**
     * Creates the P2P conversation first, because the screen is opened on an existing conversation
     * id together with the friend id and a name.
     */
    private static FriendDetailActivity open(String conversationId, String uid) throws Exception {
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(conversationId, uid, EntityGroupType.P2P);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDetailActivity.class)
                .putExtra(FriendDetailActivity.CONVERSATION_ID, conversationId)
                .putExtra(FriendDetailActivity.FRIEND_ID, uid)
                .putExtra(FriendDetailActivity.CONVERSATION_NAME, "Finn");
        return Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get();
    }

    private static void confirm() throws Exception {
        // Waits until the latest dialog is a showing MaterialDialog with a non-empty title, so the
        // click reaches the confirmation and not an earlier or still-loading dialog.
        ScreenTests.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().length() > 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void addsAndRemovesTheFriend() throws Exception {
        FriendEndpoints.reset();
        ScreenTests.start();
        // Returns the uid it replaced, which is kept for tearDown.
        mUser = ScreenTests.signInTransportAsSdkUser();   // the friend agent's notice of the new friend reaches the SDK's user
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        FriendEndpoints.policy(Settings.get("user.orgId"), 1);
        Settings.set("user.30010.orgId", Settings.get("user.orgId"));
        FriendManager.getInstance().startSync();
        // Waits until the friend sync has completed once (update time equals 1), so the screen
        // starts from the server's friend list.
        ScreenTests.await(() -> _IMManager.instance.getMyFriends().getLastUpdateTime() == 1);
        FriendDetailActivity settings = open("c30010", "30010");
        final View add = settings.findViewById(R.id.btn_add_friend);
        final View delete = settings.findViewById(R.id.tv_add_del_friend);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        confirm();
        // The add request must reach the server before the buttons switch: delete becomes visible
        // and add is hidden.
        ScreenTests.await(() -> FriendEndpoints.sent("30010") != null);
        IMProcess.waitFor(() -> delete.getVisibility() == View.VISIBLE && add.getVisibility() == View.GONE);
        delete.performClick();
        confirm();
        // After removal on the server, the add button shows again.
        ScreenTests.await(() -> !FriendEndpoints.isFriend("30010") && add.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(application = StartedIMApplication.class)
    public void noDisturbPinAndClearHistory() throws Exception {
        // Runs the started application's pending work before the screen opens.
        IMProcess.pump();
        final FriendDetailActivity settings = open("c30011", "30011");
        // A delivered message gives the conversation a history to clear.
        CoreService.deliver("30011", "c30011", EntityGroupType.P2P.getValue(), "Content-Type: text/plain\r\n\r\nhi");
        final Conversation conversation = _IMManager.instance.getConversation("c30011");
        IMProcess.waitFor(() -> conversation.getLastMessage() != null);

        View noDisturb = settings.findViewById(R.id.scNoDisturb);
        noDisturb.performClick();
        ScreenTests.await(() -> NoDisturbManager.INSTANCE.isNoDisturb("c30011"));
        noDisturb.performClick();
        ScreenTests.await(() -> !NoDisturbManager.INSTANCE.isNoDisturb("c30011"));

        View pin = settings.findViewById(R.id.scTop);
        pin.performClick();
        // Pinning changes the top time within the click, so it is checked without waiting: above
        // zero when pinned, zero when unpinned.
        assertTrue(ConversationUtils.getTopTime(conversation) > 0);
        pin.performClick();
        assertEquals(0, ConversationUtils.getTopTime(conversation));

        settings.findViewById(R.id.tv_clear_chat_recorder).performClick();
        confirm();
        ScreenTests.await(() -> settings.getString(R.string.im_chat_clear_chat_recorder_sucs)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the success toast, the conversation has no last message.
        assertNull(conversation.getLastMessage());
    }
}
