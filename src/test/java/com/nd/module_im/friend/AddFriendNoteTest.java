/*
 * Checks the note dialog that appears when adding a friend, under two policies published for the
 * own org. syncPolicy publishes a policy and waits until the friend sync has applied it.
 * noteDialog starts adding someone and waits for a dialog with an input field. Under policy 1, Dan
 * belongs to another org, so the note is still asked for; the dialog is cancelled and nothing is
 * sent. Under policy 0, Eve's note travels with the request, and she stays a non-friend awaiting
 * confirmation.
 */
package com.nd.module_im.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.friend.utils.AddFriendManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import standin.Settings;
import standin.server.FriendEndpoints;

/**
 * Adding a friend where the org's policy (from the friend server) asks for approval, or where the user is of another
 * org: the note dialog; its note goes with the request, which then waits for the other's confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendNoteTest {

    /**
     * Completion is detected by the friends' last update time equalling the policy value. Sync 1
     * then 0 only works because each new value differs from the one before.
     */
    private static void syncPolicy(int value) throws Exception {
        FriendEndpoints.policy(Settings.get("user.orgId"), value);
        FriendManager.getInstance().startSync();
        ScreenTests.await(() -> _IMManager.instance.getMyFriends().getLastUpdateTime() == value);
    }

    private static MaterialDialog noteDialog(Activity activity, String uri, String name) throws Exception {
        AddFriendManager.startAddFriend(activity, uri, name, null);
        // Requiring an input field separates the note dialog from a plain confirmation dialog,
        // which has none.
        ScreenTests.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void approvalPolicyOrOtherOrgAsksForANoteSentWithTheRequest() throws Exception {
        // The endpoints are reset before the host starts, so no policy or sent request left by an
        // earlier test leaks into this one.
        FriendEndpoints.reset();
        ScreenTests.start();
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        Settings.set("user.30051.nickName", "Dan");
        Settings.set("user.30051.orgId", "987654");
        Settings.set("user.30052.nickName", "Eve");
        Settings.set("user.30052.orgId", Settings.get("user.orgId"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.im_chat_IMModuleTheme);

        // the own org adds without approval, but Dan is of another org: a note is asked for; cancelled, nothing sent
        syncPolicy(1);
        noteDialog(activity, "30051", "Dan").getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancelling leaves no request stored for 30051.
        assertNull(FriendEndpoints.sent("30051"));

        // the own org needs approval: the note goes with the request, which waits
        syncPolicy(0);
        MaterialDialog note = noteDialog(activity, "30052", "Eve");
        note.getInputEditText().setText("from the club");
        note.getActionButton(DialogAction.POSITIVE).performClick();
        // The wait-for-confirm toast is awaited first, so the request has been handled before its
        // stored message is read.
        ScreenTests.await(() -> activity.getString(R.string.im_chat_add_friend_sucs_wait_for_confirm)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("from the club", FriendEndpoints.sent("30052").get("message"));
        // The request is stored with the note, but 30052 is not yet a friend.
        assertFalse(FriendEndpoints.isFriend("30052"));
    }
}
