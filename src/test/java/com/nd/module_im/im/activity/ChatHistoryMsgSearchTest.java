/*
 * Posts three messages to a P2P conversation on the history server through ImServerState, opens
 * the history screen for that conversation and submits the query "lunch". The test checks that
 * exactly the two messages holding the keyword come back, newest first. The local conversation is
 * created only after the server posts, and the history URL is set before the activity is built.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.HistoryMessageUrlHolder;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import standin.Settings;
import standin.server.ImServerState;

/** The history screen's search: the conversation's messages on the history server that hold the keyword. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryMsgSearchTest {

    private static String text(String text) throws Exception {
        // Packs a text message the same way the app packs one before sending, so the server stores
        // the same content a real send would.
        SDPMessageImpl message = (SDPMessageImpl) SDPMessageFactory.createTextMessage(text);
        message.packMessage();
        return message.getSendContent();
    }

    @Test
    public void searchFindsTheMessagesWithTheKeyword() throws Exception {
        // start() returns the current user's id, which then serves as the second member and sender
        // of the conversation.
        String me = String.valueOf(ScreenTests.start());
        HistoryMessageUrlHolder.setHistoryMessageUrl(Settings.get("component.com.nd.social.im.HISTORY_MSG_URL"));
        ImServerState.Conversation c = ImServerState.declare("hconv1", ImServerState.P2P, Arrays.asList(me, "30006"));
        ImServerState.post(c, "30006", text("lunch at noon?"), null);
        ImServerState.post(c, me, text("after the report"), null);
        // Two of the three posts hold "lunch", and "lunch then" is the last one posted.
        ImServerState.post(c, "30006", text("lunch then"), null);
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("hconv1", "30006", EntityGroupType.P2P);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHistoryMsgActivity.class)
                .putExtra("CONVERSATION_ID", "hconv1");
        ChatHistoryMsgActivity activity = Robolectric.buildActivity(ChatHistoryMsgActivity.class, intent).setup().get();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("lunch", true);
        final ListView results = (ListView) activity.findViewById(R.id.lv_message_history);
        ScreenTests.await(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getCount());
        // Row 0 is the newest match, the last one posted. The older match is checked only by its
        // start.
        assertEquals("lunch then", results.getAdapter().getItem(0));
        assertTrue(((String) results.getAdapter().getItem(1)).startsWith("lunch at"));
    }
}
