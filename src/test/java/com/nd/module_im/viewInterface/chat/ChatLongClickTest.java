/*
 * Tests the message long-click menu of an open P2P chat. Each test gets a fresh conversation and
 * peer, and saves any received messages to the database before `open` builds the chat, which also
 * sets `mChat` for later helpers. `menu` long-clicks the row showing a text and clicks the dialog
 * entry with the given label. `pick` builds the contact picker the chat started and clicks a
 * recent person, and the recipient's chat is then built from the next started intent. The results
 * are read from the conversation's last message, the database, the server state, the toast or a
 * registered collection component. `multiSelect` switches the chat into multi-select and checks
 * messages for the merged forward and delete tests.
 */
package com.nd.module_im.viewInterface.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.module_im.viewInterface.chat.longClick.MessageLongClickMenuFactory;
import com.nd.sdp.core.CoreService;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import standin.Settings;
import standin.server.ImServerState;

/** A message's long-click menu in the open chat (forward, share, recall, collect, more) and the multi-select it opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatLongClickTest {
    /**
     * A counter shared by the tests of this class gives each test its own conversation ("lc1",
     * "lc2", ...) and peer (21001, 21002, ...).
     */
    private static int sConv;
    private String mConvId;
    private String mPeer;
    private ChatActivity mChat;

    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        CoreService.reset();
        mConvId = "lc" + (++sConv);
        mPeer = String.valueOf(21000 + sConv);
    }

    /**
     * Must run before `menu`, `multiSelect` or any use of `mChat`, since it creates the
     * conversation and stores the chat in that field.
     */
    private ChatActivity open() {
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(mConvId, mPeer, EntityGroupType.P2P);
        mChat = Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                RuntimeEnvironment.getApplication(), mPeer, mConvId, "Peer", ChatFragment_P2P.class)).setup().get();
        return mChat;
    }

    /**
     * Saves an incoming text from the peer straight to the database as RECEIVED. The time argument
     * puts seconds into the high 32 bits: one minute ago plus `msgId`, so message 2 is now minus
     * 58 s, and messages 1, 2 and 3 fall one second apart in order.
     */
    private void received(String text, long msgId) {
        SDPMessageImpl m = MessageBuilder.buildMessage(text, mPeer, msgId,
                (System.currentTimeMillis() / 1000 - 60 + msgId) << 32, 0, mConvId, true, EntityGroupType.P2P.getValue());
        m.setStatus(MessageStatus.RECEIVED);
        MessageDbUtils.saveMessage(m);
    }

    /** A recent chat with a person named name, whom the contact picker lists. */
    private static String recentPerson(String uid, String name) {
        Settings.set("user." + uid + ".nickName", name);
        ScreenTests.recent("to" + uid, uid, EntityGroupType.P2P);
        return "to" + uid;
    }

    /** The chat list's row (or the picker's) showing the text, once it shows. */
    private static View row(Activity activity, int listId, String text) throws Exception {
        // Each poll lays the list out again and scans every row; no loop break means that if
        // several rows contain the text, the last one is used.
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        View[] found = new View[1];
        ScreenTests.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (ScreenTests.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Long-clicks the message showing text and picks the menu entry labelled label. */
    private void menu(String text, int label) throws Exception {
        // `performLongClick` must report the click as handled; the menu then shows as the latest
        // MaterialDialog, and its entries are matched by their `toString` against the label.
        assertTrue(row(mChat, R.id.list, text).performLongClick());
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (mChat.getString(label).equals(items.getAdapter().getItem(i).toString())) {
                // The item view comes from the adapter so that the list's item-click listener
                // receives a view, a position and an id.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        throw new AssertionError(mChat.getString(label) + " not in the menu");
    }

    /** Picks the person named name in the contact picker that the chat started. */
    private static void pick(String name) throws Exception {
        // Asserts that the next started activity is the picker before building it, so a wrong
        // intent fails here rather than later.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), intent.getComponent().getClassName());
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        row(picker, R.id.rv_recent_contact, name).performClick();
    }

    private static ISDPMessage last(String convId) {
        return _IMManager.instance.getConversation(convId).getLastMessage();
    }

    @Test
    public void forwardSendsTheMessageInTheChosenChat() throws Exception {
        String to = recentPerson("21901", "Fay");
        received("see you at five", 1);
        open();
        menu("see you at five", R.string.im_chat_forward);
        pick("Fay");
        // Building the recipient's chat from the intent the picker started is what sends the
        // forwarded message, which the next line polls for.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ScreenTests.await(() -> last(to) instanceof ITextMessage && "see you at five".equals(((ITextMessage) last(to)).getText()));
    }

    @Test
    public void shareHandsTheTextToTheSystemChooser() throws Exception {
        received("share this", 1);
        open();
        menu("share this", R.string.im_chat_share);
        // Share leaves the app: the started intent is a system chooser whose EXTRA_INTENT carries
        // the message text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("share this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ownMessageIsRecalledHereAndOnTheServerWithinTheTime() throws Exception {
        // Declaring the conversation to CoreService gives the server a record of it, so the recall
        // can be checked in ImServerState afterwards.
        CoreService.declareConversation(mConvId, EntityGroupType.P2P.getValue(), Settings.get("user.uid"), mPeer);
        open();
        ((EditText) mChat.findViewById(R.id.et_sendmessage)).setText("oops");
        mChat.findViewById(R.id.btn_send).performClick();
        // A positive message id shows the server has accepted the message; the recall needs that
        // id.
        IMProcess.waitFor(() -> last(mConvId).getMsgId() > 0);
        ISDPMessage sent = last(mConvId);
        menu("oops", R.string.im_chat_recall);
        IMProcess.waitFor(() -> MessageDbUtils.getMessageByLocalId(mConvId, sent.getLocalMsgID()).getRecallFlag()
                == RecallFlag.RECALL_SUCCESS.getValue());
        assertTrue(ImServerState.get(mConvId).find(sent.getMsgId()).recalled);
        // The peer's inbox must end with the recall notice.
        List<ImServerState.InboxEntry> peer = ImServerState.inbox(mPeer);
        assertTrue(peer.get(peer.size() - 1).message.content.contains("RECALL_MESSAGE"));

        // past the server's recall time: refused, and the chat says so
        ((EditText) mChat.findViewById(R.id.et_sendmessage)).setText("too late");
        mChat.findViewById(R.id.btn_send).performClick();
        // Waiting for an id above the first message ensures the last message is the new one and
        // already has its server id.
        IMProcess.waitFor(() -> last(mConvId).getMsgId() > sent.getMsgId());
        long lateId = last(mConvId).getMsgId();
        // Moves the server clock past the configured recall window plus 5 seconds; with
        // `im.recall_seconds` at 120 that is 125 seconds, and with the setting absent it is 5.
        ImServerState.aheadSeconds = Settings.getLong("im.recall_seconds", 0) + 5;
        menu("too late", R.string.im_chat_recall);
        IMProcess.waitFor(() -> mChat.getString(R.string.im_chat_recall_time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ImServerState.get(mConvId).find(lateId).recalled);
    }

    /** The collection component: keeps what it is given to collect. */
    public static class Collection extends ComponentBase {
        static MapScriptable sAdded;

        @Override
        public void onInit() {
            AppFactory.instance().registerEvent(getContext(), "collection_add_event", getId(), "add", true);
        }

        public MapScriptable add(Context context, MapScriptable param) {
            sAdded = param;
            MapScriptable result = new MapScriptable();
            result.put("result", true);
            return result;
        }
    }

    @Test
    public void collectHandsTheMessageToTheCollection() throws Exception {
        String components = Settings.get("components");
        // The menu factory is kept in the static field `sInstance`; the field is cleared so the
        // factory is built again with the changed component list, and it is cleared again in
        // `finally`.
        Field menus = MessageLongClickMenuFactory.class.getDeclaredField("sInstance");
        menus.setAccessible(true);
        // Appends the Collection component to the configured components; `finally` restores the
        // saved list, so later tests do not see it.
        Settings.set("components", components + ",com.nd.social.collection:" + Collection.class.getName());
        try {
            // The test world is started again after the components change so that the Collection
            // component is loaded before the chat opens.
            ScreenTests.start();
            menus.set(null, null);
            received("keep this", 1);
            open();
            menu("keep this", R.string.im_chat_collection);
            assertTrue(Collection.sAdded.get("message").toString().contains("keep this"));
        } finally {
            Settings.set("components", components);
            menus.set(null, null);
        }
    }

    /** "More" in the menu of the first: the chat is in multi-select; the messages are checked. */
    private void multiSelect(String... texts) throws Exception {
        // "More" is opened from the first text's menu, and every given text, the first included,
        // is then checked through its checkbox.
        menu(texts[0], R.string.im_chat_item_menu_more);
        assertEquals(View.VISIBLE, mChat.findViewById(R.id.more_bottom_btn_ln).getVisibility());
        for (String text : texts) {
            row(mChat, R.id.list, text).findViewById(R.id.cbCheck).performClick();
        }
    }

    @Test
    public void multiSelectedMessagesAreForwardedMerged() throws Exception {
        String to = recentPerson("21902", "Gil");
        received("one", 1);
        received("two", 2);
        received("three", 3);
        open();
        multiSelect("one", "three");
        // Forwards the two checked messages.
        mChat.findViewById(R.id.multi_forward_btn).performClick();
        // "two" between them is not chosen: the chat asks first
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirmation, the test polls until the picker's intent has been started before
        // `pick` pops it.
        ScreenTests.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        pick("Gil");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Building the recipient's chat sends the merged message, which arrives as an
        // IAssociateMessage whose summary is checked.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ScreenTests.await(() -> last(to) instanceof IAssociateMessage);
        String summary = ((IAssociateMessage) last(to)).getSummary();
        assertTrue(summary, summary.contains("one") && summary.contains("three") && !summary.contains("two"));
    }

    @Test
    public void multiSelectedMessagesAreDeleted() throws Exception {
        received("one", 1);
        received("two", 2);
        received("three", 3);
        open();
        multiSelect("one", "three");
        mChat.findViewById(R.id.multi_delete_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Messages 1 and 3 were checked and must be deleted; message 2 was not checked and must
        // remain.
        ScreenTests.await(() -> MessageDbUtils.getMessageByMsgId(mConvId, 1) == null);
        assertNull(MessageDbUtils.getMessageByMsgId(mConvId, 3));
        assertTrue(MessageDbUtils.getMessageByMsgId(mConvId, 2) != null);
    }
}
