/*
 * Robolectric tests that start the program as its launcher does and then drive the recent
 * conversations list. StartedIMApplication is the application. setUp names Alice and Bob, lets
 * IMProcess run, checks that the package's launch intent resolves to RecentConversationActivity,
 * builds the activity from that intent and pumps again. tearDown destroys the activity and
 * restores the user. Messages come in through CoreService.deliver or a host event. Each test waits
 * until the adapter and the freshly laid-out rows show the expected names, last messages, unread
 * counts and order.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.StartedIMApplication;
import com.nd.sdp.core.CoreService;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import standin.Settings;
import standin.server.ImServerState;

/** The program's start (manifest, Application, host, IM component) and its launcher, the recent conversations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedIMApplication.class)
public class RecentConversationActivityTest {
    /**
     * Kept so that tests can pause, stop, restart and resume the launcher, and so that tearDown
     * can destroy it.
     */
    private ActivityController<RecentConversationActivity> controller;
    private RecentConversationActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Settings.set("user.20002.nickName", "Alice");
        Settings.set("user.20003.nickName", "Bob");
        // Lets pending IM work run before the launcher is built.
        IMProcess.pump();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the manifest's launcher entry is RecentConversationActivity, so the activity
        // under test is the one the program starts.
        assertEquals(RecentConversationActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(RecentConversationActivity.class, launcher).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.rvRecentConversation);
        // Lets work started by the launcher's setup run before a test begins.
        IMProcess.pump();
    }

    /** The launcher goes, so the SDK tells it nothing more; the settings get their user back. */
    @After
    public void tearDown() {
        controller.destroy();
        StartedIMApplication.restoreUser();
    }

    /** The view of the list's item at the position, laid out anew. */
    private View item(int position) {
        // Measures at exactly 480 by 1600 and lays out, so that the RecyclerView binds holders for
        // the visible positions. findViewHolderForAdapterPosition returns null for a position with
        // no bound holder, and reading itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Text of the view with the given id inside the item at the position, after a fresh layout.
     */
    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    /**
     * Polls until the adapter holds exactly count items; a larger count never matches.
     */
    private void waitForItems(final int count) throws Exception {
        IMProcess.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * The status line's current text, which reflects the connection state.
     */
    private String status() {
        return ((TextView) activity.findViewById(R.id.tvRecentStatus)).getText().toString();
    }

    @Test
    public void startBringsUpTheLauncherForTheSignedInUserWithImConnected() {
        // The core service's signed-in uid is the settings' user.
        assertEquals(Settings.get("user.uid"), CoreService.signedInUid());
        assertEquals(IMConnectionStatus.CONNECT, _IMManager.instance.getIMConnectStatus());
        assertEquals(activity.getString(R.string.im_chat_connect), status());
        // No conversation is listed before any message arrives.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aConversationThatReceivesAMessageIsListedWithItsUnreadCountAndLastMessage() throws Exception {
        // Both deliveries come from 20002 with no conversation id, and the wait below expects them
        // to end up in one listed conversation.
        CoreService.deliver("20002", null, 1, "Content-Type: text/plain\r\n\r\nhello");
        CoreService.deliver("20002", null, 1, "Content-Type: text/plain\r\n\r\nare you there?");
        waitForItems(1);
        // The row can appear before its count reaches 2, so this waits for the count itself.
        IMProcess.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(text(0, R.id.tvRecentUnread));
            }
        });
        assertEquals("Alice", text(0, R.id.tvRecentName));
        assertEquals("are you there?", text(0, R.id.tvRecentLastMsg));
        assertEquals("2", text(0, R.id.tvRecentUnread));
        // The title ends with the total unread count over all conversations, here 2.
        assertTrue(activity.getSupportActionBar().getTitle().toString().endsWith("(2)"));

        item(0).performClick();
        // The tap starts ChatActivity with contactId 20002.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.nd.module_im.im.activity.ChatActivity", chat.getComponent().getClassName());
        assertEquals("20002", chat.getStringExtra("contactId"));
    }

    /** Carol's three messages are read in her chat: back on the list her row and the title have no unread count. */
    @Test
    public void readingAConversationInItsChatClearsItsUnreadCount() throws Exception {
        Settings.set("user.20004.nickName", "Carol");
        // Three deliveries, so the row's unread count and the title's suffix are both 3 before the
        // chat is opened.
        for (String text : new String[]{"one", "two", "three"}) {
            CoreService.deliver("20004", null, 1, "Content-Type: text/plain\r\n\r\n" + text);
        }
        IMProcess.waitFor(() -> list.getAdapter().getItemCount() == 1 && "3".equals(text(0, R.id.tvRecentUnread)));
        assertTrue(activity.getSupportActionBar().getTitle().toString().endsWith("(3)"));

        // Leaving for the chat as on a device: the launcher is paused and stopped, then the chat
        // is built, and the launcher is restarted and resumed only after the chat is destroyed.
        item(0).performClick();
        controller.pause().stop();
        ActivityController<ChatActivity> chat =
                Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Lets the chat's work run, including reading the conversation, before the chat is torn
        // down.
        IMProcess.pump();
        chat.pause().stop().destroy();
        controller.restart().resume();
        // The unread badge is hidden, not just set to zero.
        IMProcess.waitFor(() -> item(0).findViewById(R.id.tvRecentUnread).getVisibility() == View.GONE);
        // The title falls back to the plain recent title, without a count suffix.
        assertEquals(activity.getString(R.string.im_chat_recent_title), activity.getSupportActionBar().getTitle());
    }

    /** A host event sends the first message to a new contact: one row, under the conversation id the server gave. */
    @Test
    public void aNewConversationKeepsOneRowWhenItGetsItsIdFromTheServer() throws Exception {
        Settings.set("user.20007.nickName", "Dan");
        // Parameters of the message-post event: type 1, the contact's URI and a JSON array holding
        // one text/plain part.
        MapScriptable param = new MapScriptable();
        param.put("type", 1);
        param.put("URI", "20007");
        param.put("message", "[{\"content_type\":\"text/plain\",\"content\":\"hi Dan\"}]");
        AppFactory.instance().triggerEvent(activity, "event_ims_message_post", param);
        // Waits until the server state holds a message in the P2P conversation with 20007, meaning
        // the server gave the conversation its id.
        IMProcess.waitFor(() -> !ImServerState.p2p(Settings.get("user.uid"), "20007").messages.isEmpty());
        // Alice's later message takes the top row, which puts Dan's row second.
        CoreService.deliver("20002", null, 1, "Content-Type: text/plain\r\n\r\nhello");
        IMProcess.waitFor(() -> list.getAdapter().getItemCount() >= 2 && "Alice".equals(text(0, R.id.tvRecentName)));
        // Exactly two rows: a second row for Dan would make three.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Dan", text(1, R.id.tvRecentName));
        assertEquals("hi Dan", text(1, R.id.tvRecentLastMsg));
    }

    /** Otto, then Pia wrote: Pia is on top until Otto writes again. */
    @Test
    public void aNewMessageMovesItsConversationToTheTop() throws Exception {
        Settings.set("user.20005.nickName", "Otto");
        Settings.set("user.20006.nickName", "Pia");
        CoreService.deliver("20005", null, 1, "Content-Type: text/plain\r\n\r\nfrom Otto");
        CoreService.deliver("20006", null, 1, "Content-Type: text/plain\r\n\r\nfrom Pia");
        // Pia wrote last, so her row is on top.
        IMProcess.waitFor(() -> list.getAdapter().getItemCount() == 2 && "Pia".equals(text(0, R.id.tvRecentName)));
        CoreService.deliver("20005", null, 1, "Content-Type: text/plain\r\n\r\nOtto again");
        // Waiting on the top row's last message covers both the reorder and the new text.
        IMProcess.waitFor(() -> "Otto again".equals(text(0, R.id.tvRecentLastMsg)));
        assertEquals("Otto", text(0, R.id.tvRecentName));
        assertEquals("Pia", text(1, R.id.tvRecentName));
    }

    @Test
    public void aConversationIsPinnedAndUnpinnedFromItsLongClickMenu() throws Exception {
        // Alice writes first and Bob later, so Bob's row is on top before any pinning.
        CoreService.deliver("20002", null, 1, "Content-Type: text/plain\r\n\r\nfirst");
        waitForItems(1);
        CoreService.deliver("20003", null, 1, "Content-Type: text/plain\r\n\r\nlater");
        waitForItems(2);
        assertEquals("Bob", text(0, R.id.tvRecentName));

        // Pinning Alice's row, which is second, moves it above Bob's newer row. Unpinning it from
        // the top row puts Bob back on top.
        pickMenu(1, R.string.im_chat_recent_conversation_up);
        assertEquals("Alice", text(0, R.id.tvRecentName));
        pickMenu(0, R.string.im_chat_recent_conversation_up_cancel);
        assertEquals("Bob", text(0, R.id.tvRecentName));
    }

    /** Long-clicks the item and picks the menu entry, which must carry the label. */
    private void pickMenu(int position, int label) {
        // A long click opens an AlertDialog. Only its first entry is checked and clicked, and that
        // entry's label depends on whether the row is pinned.
        item(position).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView items = dialog.getListView();
        assertEquals(activity.getString(label), items.getAdapter().getItem(0));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // Lets the pin change reach the list before the caller reads the rows.
        IMProcess.pump();
    }

    @Test
    public void connectionStatusAndForceOfflineReachTheView() {
        // After a forced offline, the pump lets the status text, the dialog and the connection
        // status all change before they are checked.
        CoreService.forceOffline();
        IMProcess.pump();
        assertEquals(activity.getString(R.string.im_chat_force_offline), status());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(IMConnectionStatus.DISCONNECT, _IMManager.instance.getIMConnectStatus());
    }
}
