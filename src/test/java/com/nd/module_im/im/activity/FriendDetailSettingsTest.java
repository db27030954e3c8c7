/*
 * Checks two P2P chat settings actions against FriendEndpoints: editing the friend's remark, then
 * putting the friend on the blacklist. Before the screen opens, the friend exists on the server
 * and, through saveFriend, in the local store, so the screen treats the peer as a friend. The
 * remark editor is reached by position inside the dialog's content view. The blacklist dialog is
 * confirmed through its positive button.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.Settings;
import standin.server.FriendEndpoints;

/** The P2P chat settings: the friend's remark changed in its editor is shown; the friend is put on the blacklist after confirming. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailSettingsTest {
    /**
     * The uid that signInTransportAsSdkUser replaced; tearDown restores it.
     */
    private String mUser;

    @After
    public void tearDown() {
        if (mUser != null) {
            Settings.set("user.uid", mUser);
        }
    }

    @Test
    public void showsChangedRemarkAndBlacklists() throws Exception {
        FriendEndpoints.reset();
        ScreenTests.start();
        FriendEndpoints.friend("30009", 0, null);
        // Switches the signed-in user and keeps the previous uid for tearDown.
        mUser = ScreenTests.signInTransportAsSdkUser();   // the friend agent's notices reach the SDK's user
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        Friend friend = new Friend();
        friend.setUserId("30009");
        FriendManager.getInstance().getFriendDao().saveFriend(friend);   // the server's friend, as a sync stores it
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("c30009", "30009", EntityGroupType.P2P);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDetailActivity.class)
                .putExtra(FriendDetailActivity.CONVERSATION_ID, "c30009")
                .putExtra(FriendDetailActivity.FRIEND_ID, "30009")
                .putExtra(FriendDetailActivity.CONVERSATION_NAME, "Evie");
        FriendDetailActivity settings = Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) settings.findViewById(R.id.tv_friend_name);

        settings.findViewById(R.id.tv_set_friend_desc).performClick();
        // The editor is the first child of the dialog's content view. Its child 1 is the text
        // field, and its child 2 holds the buttons, of which child 1 is pressed to save. Any
        // change to the editor's layout breaks these indexes.
        ViewGroup editor = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) editor.getChildAt(1)).setText("Eve S.");
        ((ViewGroup) editor.getChildAt(2)).getChildAt(1).performClick();
        // The name view shows the new remark once the change has gone through.
        IMProcess.waitFor(() -> "Eve S.".equals(name.getText().toString()));

        settings.findViewById(R.id.tv_add_del_blacklist).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        ScreenTests.await(() -> FriendEndpoints.isBlocked("30009"));
        // The title checked after confirming shows that the dialog was the add-to-blacklist one.
        assertEquals(settings.getString(R.string.im_chat_add_blacklist), confirm.getTitleView().getText().toString());
    }
}
