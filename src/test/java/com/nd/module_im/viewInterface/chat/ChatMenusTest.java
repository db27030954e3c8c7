/*
 * Drives the chat screens under Robolectric to check their menus: the toolbar's top menu for a P2P
 * and a group chat, a received text's long-press menu and its Copy action, the "+" panel with
 * menus read from settings, and burn-after-reading mode. Two nested components, Forum and
 * PageRecorder, are registered with AppFactory before ScreenTests.start, so menu actions aimed at
 * other components land in their static fields, where the tests read them. The helpers pick,
 * openP2P and plusEntry find entries by their visible label, so the expected strings must match
 * the shown text exactly.
 */
package com.nd.module_im.viewInterface.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.nd.module_im.chatfilelist.activity.ChatFileListActivity;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_P2P;
import com.nd.module_im.IMProcess;
import com.nd.module_im.group.activity.GroupDetailActivity;
import com.nd.module_im.group.activity.GroupShowNoticeActivity;
import com.nd.module_im.im.activity.ChatHistoryMsgActivity;
import com.nd.module_im.im.activity.ChatImageListActivity;
import com.nd.module_im.im.activity.FriendDetailActivity;
import com.nd.module_im.im.fragment.ChatFragment_Group;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import java.util.Arrays;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_Group;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.viewInterface.chat.chatListItem.ChatMultiCheckCallback;
import com.nd.module_im.viewInterface.chat.longClick.IChatListLongClickMenu;
import com.nd.module_im.viewInterface.chat.longClick.MessageLongClickMenuFactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.sdp.core.CoreService;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.vm.PageUri;

import nd.sdp.android.im.core.im.conversation.P2PConversation;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import java.util.concurrent.TimeUnit;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import nd.sdp.android.im.sdk._IMManager;
import org.robolectric.RuntimeEnvironment;
import standin.Settings;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/** The chat's menus: the top menu of each chat type and what its entry opens; a message's long-press menu and its copy. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {

    /** Stands for the forum component: records the section that the group's Forum entry opens. */
    public static class Forum extends ComponentBase {
        /**
         * Static so the test can read what the component instance received; only open sets it, and
         * the test waits for it to become non-null.
         */
        static MapScriptable sSection;

        @Override
        public void onInit() {
            // Binds the event name to this component's "open" method, which is how the group
            // chat's Forum entry reaches it.
            AppFactory.instance().registerEvent(getContext(), "event_forum_special_sectionhome", getId(), "open", false);
        }

        /**
         * Called with the event's parameters; it keeps them and returns null.
         */
        public MapScriptable open(Context context, MapScriptable param) {
            sSection = param;
            return null;
        }
    }

    /** Picks the top menu's entry through the toolbar; returns the screen it starts. */
    private static Intent pick(Activity chat, String label) throws Exception {
        // Opens the toolbar's top menu and taps the entry whose text equals label.
        ScreenTests.topMenu(chat, label);
        // The screen may be started after the tap returns, so this peeks without taking the intent
        // until one is there.
        IMProcess.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next pick sees
        // only the screen its own tap starts.
        return shadowOf(chat).getNextStartedActivity();
    }

    /** The chat toolbar's menu button drops the top menu; each entry of a P2P and of a group chat opens its screen. */
    @Test
    public void topMenuEntriesOfPersonAndGroupChatsOpenTheirScreens() throws Exception {
        // Registered before start so the Forum entry's event has a receiver once the app is up.
        AppFactory.instance().registerComponent("test.forum", Forum.class);
        ScreenTests.start();
        // The P2P chat with peer 20005 over conversation pt1; its four entries are checked in the
        // order below.
        ChatActivity p2p = openP2P("pt1", "20005");
        assertEquals(ChatFileListActivity_P2P.class.getName(), pick(p2p, "Files").getComponent().getClassName());
        assertEquals(ChatHistoryMsgActivity.class.getName(), pick(p2p, "History").getComponent().getClassName());
        assertEquals(ChatImageListActivity.class.getName(), pick(p2p, "Pictures").getComponent().getClassName());
        assertEquals(FriendDetailActivity.class.getName(), pick(p2p, "Settings").getComponent().getClassName());

        // A group whose only other member is 30004; its gid and convid are the values the Files
        // intent must carry.
        Group group = MyGroups.getInstance().createGroup("crew", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30004"));
        // Opened with the group fragment, so the top menu shows the group's entries (Notice,
        // Forum) in place of the P2P ones (Pictures).
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                RuntimeEnvironment.getApplication(), String.valueOf(group.getGid()), group.getConvid(), "crew",
                ChatFragment_Group.class)).setup().get();
        Intent files = pick(chat, "Files");
        assertEquals(ChatFileListActivity_Group.class.getName(), files.getComponent().getClassName());
        // The 0 default makes a missing extra fail unless the gid is itself 0.
        assertEquals(group.getGid(), files.getLongExtra(ChatFileListActivity.EXTRA_CONTACT_ID, 0));
        assertEquals(group.getConvid(), files.getStringExtra(ChatFileListActivity.EXTRA_CONVERSATION_ID));
        assertEquals(ChatHistoryMsgActivity.class.getName(), pick(chat, "History").getComponent().getClassName());
        assertEquals(GroupShowNoticeActivity.class.getName(), pick(chat, "Notice").getComponent().getClassName());
        assertEquals(GroupDetailActivity.class.getName(), pick(chat, "Settings").getComponent().getClassName());
        // Forum starts no screen; it fires the event that Forum.open records, so this taps
        // directly and waits on sSection.
        ScreenTests.topMenu(chat, "Forum");
        IMProcess.waitFor(() -> Forum.sSection != null);
        // The forum section is scoped by the group id, passed as a string under "scopeid".
        assertEquals(String.valueOf(group.getGid()), Forum.sSection.get("scopeid"));
    }

    @Test
    public void longPressMenuOfAReceivedTextAndItsCopy() throws Exception {
        ScreenTests.start();
        // A text message set up as if received from 30008 in conversation pc7; the menu is built
        // from this state.
        SDPMessageImpl text = (SDPMessageImpl) SDPMessageFactory.createTextMessage("meet at nine");
        text.setConversationId("pc7");
        text.setSender("30008");
        text.setStatus(MessageStatus.RECEIVED);
        // The menu factory takes a multi-check callback; these bodies do nothing because only the
        // labels and Copy are under test.
        ChatMultiCheckCallback multi = new ChatMultiCheckCallback() {
            public void openMultiCheck() { }
            public void check(ISDPMessage message) { }
            public void unCheck(ISDPMessage message) { }
        };
        // A plain Activity is enough here: the items only need a Context for their labels and
        // their clicks.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<IChatListLongClickMenu> items = MessageLongClickMenuFactory.getInstance().buildMenuItems(text, multi);
        StringBuilder labels = new StringBuilder();
        for (IChatListLongClickMenu item : items) {
            labels.append(item.getLabel(chat)).append('|');
        }
        // Each label is followed by '|', so the string also pins the order and the count of five
        // entries.
        assertEquals("Copy|Forward|Share|Delete|More|", labels.toString());

        // Index 0 is Copy, as the label string above shows.
        items.get(0).onClick(chat);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text into the system clipboard as the first item of the primary
        // clip.
        assertEquals("meet at nine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The component of the pages that the dynamic menus open: it records the last one. */
    public static class PageRecorder extends ComponentBase {
        /**
         * Holds the PageUri of the last page that this component was asked to open; only goPage
         * sets it.
         */
        static PageUri sOpened;

        @Override
        public void onInit() {
        }

        @Override
        public void goPage(Context context, PageUri pageUri) {
            // The dynamic menu's cmp URI arrives here with its page name and query parameters
            // already split out.
            sOpened = pageUri;
        }
    }

    private static ChatActivity openP2P(String convId, String peer) throws Exception {
        // The conversation must exist under convId before the chat screen opens on it.
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(convId, peer, EntityGroupType.P2P);
        // The peer's id is also the chat's contact id; "Peer" is only the title.
        return Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                RuntimeEnvironment.getApplication(), peer, convId, "Peer", ChatFragment_P2P.class)).setup().get();
    }

    /** The "+" panel's entry with this label. */
    private static View plusEntry(Activity chat, String label) {
        // The "+" panel's children are cast to TextView, so each entry is expected to be a
        // TextView with its label as text.
        ViewGroup panel = (ViewGroup) chat.findViewById(R.id.gvBottomFunction);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (label.equals(((TextView) panel.getChildAt(i)).getText().toString())) {
                return panel.getChildAt(i);
            }
        }
        // A missing entry fails the test here, so a bare call to plusEntry serves as an assertion
        // that the entry is shown.
        throw new AssertionError(label + " not in the + menu");
    }

    @Test
    public void plusMenuOfP2PChatAndItsDynamicMenuOpensThePage() throws Exception {
        // Entries are split by ';' and fields by '|': a number, a label and a cmp URI whose #uid#
        // and #touid# are filled in when the entry opens.
        Settings.set("component.com.nd.social.im.DYNAMIC_MENUS",
                "1|Vote|cmp://test.menu/vote?from=#uid#&to=#touid#;2|Poll|cmp://test.menu/poll");
        // "test.menu" is the host of both URIs, so their pages go to PageRecorder.goPage.
        AppFactory.instance().registerComponent("test.menu", PageRecorder.class);
        ScreenTests.start();
        // Cleared right after start while the panel below still expects Vote, so the menus must
        // have been read during start.
        Settings.set("component.com.nd.social.im.DYNAMIC_MENUS", null);
        CoreService.reset();
        ChatActivity chat = openP2P("pm1", "20003");
        ViewGroup panel = (ViewGroup) chat.findViewById(R.id.gvBottomFunction);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < panel.getChildCount(); i++) {
            labels.append(((TextView) panel.getChildAt(i)).getText()).append('|');
        }
        // Vote follows the fixed entries; Poll, whose entry begins with 2, is expected not to
        // appear in this P2P panel.
        assertEquals("Video|Camera|Photos|Burn after reading|File|Handwriting|Scrawl|Shake|Net disk|Vote|", labels.toString());
        plusEntry(chat, "Vote").performClick();
        ScreenTests.await(() -> PageRecorder.sOpened != null);
        assertEquals("vote", PageRecorder.sOpened.getPageName());
        // #touid# became the peer, 20003, and #uid# below became the signed-in user's uid.
        assertEquals("20003", PageRecorder.sOpened.getParam().get("to"));
        assertEquals(Settings.get("user.uid"), PageRecorder.sOpened.getParam().get("from"));
    }

    @Test
    public void burnModeSendsBurnMessagesAndAReadOneBurnsAway() throws Exception {
        ScreenTests.start();
        CoreService.reset();
        ChatActivity chat = openP2P("pb1", "20004");
        // Tapping Burn after reading starts a new ChatActivity intent instead of changing the
        // current screen.
        plusEntry(chat, chat.getString(R.string.im_chat_attach_burn)).performClick();
        // Robolectric only records the started intent, so the burn-mode screen is built from it by
        // hand.
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        final Conversation c = _IMManager.instance.getConversation("pb1");
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("gone soon");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending from burn mode must leave a burn message as the conversation's last message.
        ScreenTests.await(() -> c.getLastMessage() != null && c.getLastMessage().isBurn());

        // the peer's burn message, read here: it burns away when its countdown ends
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs on this TestScheduler, which moves only when
        // advanceTimeBy is called.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            // The id argument puts the current time in seconds into the upper 32 bits of a long,
            // e.g. 1 << 32 for second 1.
            SDPMessageImpl in = MessageBuilder.buildMessage("Content-Type: text-burn/plain\r\n\r\nsecret", "20004", 9,
                    System.currentTimeMillis() / 1000 << 32, 0, "pb1", false, EntityGroupType.P2P.getValue());
            MessageRouter.onMessageReceived(in);
            // Routing is asynchronous, so the message's stored copy is awaited before it is
            // flagged.
            ScreenTests.await(() -> MessageDbUtils.getMessageByLocalId("pb1", in.getLocalMsgID()) != null);
            ((P2PConversation) c).getSettings().setFlag(in.getLocalMsgID());
            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            // Nine seconds in, the message is still stored.
            assertTrue(MessageDbUtils.getMessageByLocalId("pb1", in.getLocalMsgID()) != null);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            // One more second, ten in all, and the stored message must go; deletion may still
            // finish asynchronously, hence the await.
            ScreenTests.await(() -> MessageDbUtils.getMessageByLocalId("pb1", in.getLocalMsgID()) == null);
        } finally {
            // In finally so later tests get the real schedulers back even when an assertion above
            // fails.
            RxJavaHooks.reset();
        }

        // In burn mode the same panel slot shows the exit label; tapping it starts a normal chat
        // intent.
        plusEntry(chat, chat.getString(R.string.im_chat_attach_burn_exit)).performClick();
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // Passes only if the burn entry is back, because plusEntry throws when it is missing.
        plusEntry(chat, chat.getString(R.string.im_chat_attach_burn));
    }
}
