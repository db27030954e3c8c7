/*
 * Checks that the P2P chat settings screen opens the conversation's picture grid, message history
 * and file list, each with the right activity and extras. It reads the intents Robolectric records
 * rather than starting the activities. Each click is followed by getNextStartedActivity, which
 * returns and removes the next recorded intent, so the three checks follow the click order.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_P2P;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/** The P2P chat settings open the conversation's picture grid, its history and its files. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailPagesTest {

    @Test
    public void opensPicturesHistoryAndFiles() throws Exception {
        ScreenTests.start();
        // The conversation must exist before the settings screen opens on it.
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("c30012", "30012", EntityGroupType.P2P);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDetailActivity.class)
                .putExtra(FriendDetailActivity.CONVERSATION_ID, "c30012")
                .putExtra(FriendDetailActivity.FRIEND_ID, "30012")
                .putExtra(FriendDetailActivity.CONVERSATION_NAME, "Gus");
        FriendDetailActivity settings = Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get();

        settings.findViewById(R.id.tv_view_chat_imglist).performClick();
        Intent pictures = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatImageListActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("c30012", pictures.getStringExtra(ChatImageListActivity.INTENT_KEY_CONVERSATIONID));

        settings.findViewById(R.id.tv_view_history_msg).performClick();
        Intent history = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatHistoryMsgActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("c30012", history.getStringExtra("CONVERSATION_ID"));

        settings.findViewById(R.id.tv_chat_file).performClick();
        Intent files = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatFileListActivity_P2P.class.getName(), files.getComponent().getClassName());
        // The file list receives the friend id as a long, 30012, while the picture grid and
        // history receive the conversation id as a string.
        assertEquals(30012L, files.getLongExtra(ChatFileListActivity.EXTRA_CONTACT_ID, 0));
        assertEquals("c30012", files.getStringExtra(ChatFileListActivity.EXTRA_CONVERSATION_ID));
    }
}
