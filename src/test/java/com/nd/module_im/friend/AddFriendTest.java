/*
 * Publishes policy 1 for the own org and waits until the friend sync reports update time 1. Adding
 * oneself is then refused with a toast. Adding Carol, who is in the same org, shows a confirmation
 * naming her, and confirming it stores a request for 30005.
 */
package com.nd.module_im.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.friend.utils.AddFriendManager;

import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk._IMManager;
import standin.Settings;
import standin.server.FriendEndpoints;
import standin.server.StubServer;

/** Adding a friend: not oneself; in an org whose policy needs no note, a confirmation sends the request. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {


    @Test
    public void selfRefusedOtherConfirmedAndRequested() throws Exception {
        FriendEndpoints.reset();   // before the host's start, whose policy sync would else read an earlier test's policy
        ScreenTests.start();
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        // With policy 1 and Carol in the own org, no note is asked for, so the confirmation dialog
        // appears instead of the note dialog.
        FriendEndpoints.policy(Settings.get("user.orgId"), 1);
        Settings.set("user.30005.nickName", "Carol");
        Settings.set("user.30005.orgId", Settings.get("user.orgId"));
        nd.sdp.android.im.sdk.friend.manager.FriendManager.getInstance().startSync();
        // The sync counts as applied when the friends' last update time equals the published
        // policy value, 1.
        ScreenTests.await(() -> _IMManager.instance.getMyFriends().getLastUpdateTime() == 1);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.im_chat_IMModuleTheme);

        // Adding the own uid is refused at once: the toast is read right away with no wait.
        AddFriendManager.startAddFriend(activity, Settings.get("user.uid"), "me", null);
        assertEquals(activity.getString(R.string.im_chat_friend_canot_add_self), ShadowToast.getTextOfLatestToast());

        AddFriendManager.startAddFriend(activity, "30005", "Carol", null);
        // The confirmation counts as ready only once its title has text, not merely once a dialog
        // is showing.
        ScreenTests.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().length() > 0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getContentView().getText().toString().contains("Carol"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The request is sent in the background, so the test waits until the endpoint has stored
        // it.
        ScreenTests.await(() -> FriendEndpoints.sent("30005") != null);
        assertNotNull(FriendEndpoints.sent("30005"));
    }
}
