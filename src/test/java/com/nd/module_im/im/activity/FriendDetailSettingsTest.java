package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;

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

/** The P2P chat settings: a changed remark of the friend is shown; the friend is put on the blacklist after confirming. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailSettingsTest {

    @Test
    public void showsChangedRemarkAndBlacklists() throws Exception {
        FriendEndpoints.reset();
        ScreenTests.start();
        FriendModules.setServiceUrl(Settings.get("friend.url"));
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("c30009", "30009", EntityGroupType.P2P);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDetailActivity.class)
                .putExtra(FriendDetailActivity.CONVERSATION_ID, "c30009")
                .putExtra(FriendDetailActivity.FRIEND_ID, "30009")
                .putExtra(FriendDetailActivity.CONVERSATION_NAME, "Evie");
        FriendDetailActivity settings = Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) settings.findViewById(R.id.tv_friend_name);

        Friend friend = new Friend();
        friend.setUserId("30009");
        friend.setRemarkName("Eve S.");
        FriendManager.getInstance().removeFriend(friend);
        ScreenTests.await(() -> "Eve S.".equals(name.getText().toString()));

        settings.findViewById(R.id.tv_add_del_blacklist).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        ScreenTests.await(() -> FriendEndpoints.isBlocked("30009"));
        assertEquals(settings.getString(R.string.im_chat_add_blacklist), confirm.getTitleView().getText().toString());
    }
}
