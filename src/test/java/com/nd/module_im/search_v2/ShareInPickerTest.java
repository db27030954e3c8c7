/*
 * Follows a plain-text ACTION_SEND through the share flow. ShareInSelectContactActivity is built
 * with the shared text and must start SelectContactActivity, whose intent is taken from the share
 * activity's shadow. The test polls until the recent person's row is bound, clicks it, and builds
 * the chat activity from the intent the application started next. It finishes once that
 * conversation's last message is a text message with the shared words.
 */
package com.nd.module_im.search_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.module_im.search_v2.activity.ShareInSelectContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import standin.Settings;

/** The share picker: an ACTION_SEND text, the recent person chosen, is sent in that person's chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareInPickerTest {

    /**
     * Returns the recent-list row whose `tvItemTitle` shows the expected nickname, or null while
     * the row is not bound yet; the caller polls on the null.
     */
    private static View eve(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tvItemTitle);
            if (title != null && "Eve".equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void sharedTextIsSentInTheChosenChat() throws Exception {
        ScreenTests.start();
        Settings.set("user.7301.nickName", "Eve");
        ScreenTests.recent("c7301", "7301", EntityGroupType.P2P);

        Intent send = new Intent(RuntimeEnvironment.getApplication(), ShareInSelectContactActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        ShareInSelectContactActivity share = Robolectric.buildActivity(ShareInSelectContactActivity.class, send).setup().get();
        // The share activity itself only starts the picker; its intent is read from the share
        // activity's shadow.
        Intent pick = shadowOf(share).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), pick.getComponent().getClassName());
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        final RecyclerView list = (RecyclerView) picker.findViewById(R.id.rv_recent_contact);
        ScreenTests.await(() -> eve(list) != null);
        eve(list).performClick();

        // The click starts the chat through the application, so this intent comes from the
        // application's queue.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chat is built from that intent so it can send the shared text; the next step polls
        // the conversation's last message until it is that text.
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        ScreenTests.await(() -> _IMManager.instance.getConversation("c7301").getLastMessage() instanceof ITextMessage
                && "shared words".equals(((ITextMessage) _IMManager.instance.getConversation("c7301").getLastMessage()).getText()));
    }
}
