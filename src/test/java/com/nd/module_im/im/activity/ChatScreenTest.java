/*
 * Drives the chat activity and the server history screen under Robolectric against the in-process
 * IM SDK and CoreService, checking what the message list shows and what the conversation records.
 * Each test gets a fresh P2P conversation from setUp. It seeds messages through MessageDbUtils,
 * MessageRouter or CoreService and opens the screen with a built intent. It then polls with await
 * or IMProcess.waitFor, because loading and sending finish on later looper turns rather than
 * inside the click. Picker results are passed straight to the chat fragment's onActivityResult;
 * the pickers themselves are never launched.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.sdp.common.photopicker.entity.PhotoPickerResult;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.im.fragment.ChatFragment_FileAssistant;
import com.nd.module_im.im.fragment.ChatFragment_History;
import com.nd.module_im.IMProcess;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.sdp.core.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import standin.Settings;
import com.nd.module_im.ScreenTests;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import com.nd.module_im.im.fragment.ChatFragment_Group;
import com.nd.module_im.psp.ui.activity.ChatFragment_Psp;
import com.nd.module_im.psp.ui.widget.PspMenuItemView;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.sdk.im.message.IEventMessage;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import org.robolectric.shadows.ShadowToast;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;
import java.util.Arrays;
import java.util.HashMap;

/** The chat screen opened as the launcher opens it (ActivityUtil.getChatIntent), on a P2P conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * The other party of every P2P conversation here; messages built by message() come from this
     * uid.
     */
    private static final String PEER = "20002";
    /**
     * Static counter that setUp increments, so successive tests use new conversation ids (c7001,
     * c7002, ...) and do not see messages stored under an earlier test's id.
     */
    private static long conv = 7000;
    private String mConvId;
    private Conversation mConversation;

    /**
     * Polls condition until it returns true and gives up with an AssertionError after five
     * seconds. The condition is checked first. On false the deadline is tested, then the main
     * looper is idled so posted UI and SDK callbacks run, then the thread sleeps 10 ms before the
     * next check.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a P2P message from PEER in the current conversation, so it needs mConvId set by
     * setUp. The time in seconds is shifted left 32 bits before it is passed, which puts it in the
     * upper half of the long with a zero lower half; for example 1 second becomes 4294967296.
     */
    private SDPMessageImpl message(String text, long msgId, long seconds, boolean read) {
        return MessageBuilder.buildMessage(text, PEER, msgId, seconds << 32, 0,
                mConvId, read, EntityGroupType.P2P.getValue());
    }

    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        CoreService.reset();
        // Creates a new P2P conversation with PEER under a fresh id; tests later reach it again
        // through conversation() to read what the SDK stored.
        mConvId = "c" + (++conv);
        mConversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .createNewConversation(mConvId, PEER, EntityGroupType.P2P);
    }

    /** The conversation as the SDK holds it now. */
    private Conversation conversation() {
        // Looked up on every call rather than taken from mConversation, so assertions see the last
        // message and extensions as the SDK holds them after the screen has acted.
        return _IMManager.instance.getConversation(mConvId);
    }

    /**
     * Opens the chat the way the launcher does: current conversation, title "Peer", P2P fragment.
     * setup() runs create, start and resume, so the views exist on return.
     */
    private ActivityController<ChatActivity> open() {
        Intent intent = ActivityUtil.getChatIntent(RuntimeEnvironment.getApplication(), PEER, mConvId, "Peer",
                ChatFragment_P2P.class);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    @Test
    public void p2pChatShowsEarlierMessagesAndSendsText() throws Exception {
        // Message times are in seconds. The two saved messages are two hours and one hour old,
        // already read, with ids 1 and 2.
        long now = System.currentTimeMillis() / 1000;
        MessageDbUtils.saveMessage(message("first", 1, now - 7200, true));
        MessageDbUtils.saveMessage(message("second", 2, now - 3600, true));
        final ChatActivity activity = open().get();
        // Waits for the later message because the list loads after setup; the order check then
        // requires the older message above the newer one.
        await(() -> ScreenTests.shown(activity).contains("second"));
        List<String> shown = ScreenTests.shown(activity);
        assertTrue(shown.indexOf("first") < shown.indexOf("second"));
        // an hour apart: each shows its time
        int times = 0;
        for (String text : shown) {
            // Counts texts shaped as two digits, dash, two digits, space, then hour and minute,
            // which is the form of a time label. Two matches means neither message was grouped
            // under the other's time.
            times += text.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d") ? 1 : 0;
        }
        assertEquals(2, times);

        EditText input = (EditText) activity.findViewById(R.id.et_sendmessage);
        input.setText("hello there");
        activity.findViewById(R.id.btn_send).performClick();
        // The click empties the input synchronously, before the sent text has reached the list.
        assertEquals("", input.getText().toString());
        await(() -> ScreenTests.shown(activity).contains("hello there"));
        // sent through the conversation: it is its latest message now
        ISDPMessage sent = conversation().getLastMessage();
        // Checks both type and text, so a last message of another kind or with other text fails
        // here.
        assertTrue(sent instanceof ITextMessage && ((ITextMessage) sent).getText().equals("hello there"));
    }

    @Test
    public void messageReceivedWhileOpenShowsAndIsMarkedRead() throws Exception {
        MessageDbUtils.saveMessage(message("earlier", 2, System.currentTimeMillis() / 1000 - 60, true));
        final ChatActivity activity = open().get();
        await(() -> ScreenTests.shown(activity).contains("earlier"));
        // read=false makes this an unread message. Routing it while the chat is open must show it
        // and also bring the stored unread count to zero, which the second wait checks.
        SDPMessageImpl incoming = message("are you there?", 3, System.currentTimeMillis() / 1000, false);
        MessageRouter.onMessageReceived(incoming);
        await(() -> ScreenTests.shown(activity).contains("are you there?"));
        await(() -> MessageDbUtils.getUnreadCount(mConvId) == 0);
    }

    @Test
    public void draftIsKeptWhenLeftAndRestoredWhenOpened() throws Exception {
        ActivityController<ChatActivity> first = open();
        ((EditText) first.get().findViewById(R.id.et_sendmessage)).setText("half written");
        // Running pause, stop and destroy is what saves the draft. The assertion reads it from the
        // conversation's ConversationLastMessage extension, not from the view.
        first.pause().stop().destroy();
        assertEquals("half written", conversation().getExtension(ConversationLastMessage.class).getDraft());

        // A new activity on the same conversation must show the saved draft in its input.
        ChatActivity again = open().get();
        assertEquals("half written", ((EditText) again.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    @Test
    public void pickedPhotosResultIsSentAsPictureMessages() throws Exception {
        final ChatActivity activity = open().get();
        // A real 8x8 PNG is written to the cache directory, so the picture sender has an image
        // file to read.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getAbsolutePath());
        // Delivers the photo picker's result directly to the fragment under REQUEST_CODE_LOCAL,
        // with the chosen paths in the SELECTED_PHOTOS_V2 extra.
        activity.getChatFragment().onActivityResult(ChatFragment.REQUEST_CODE_LOCAL, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_PHOTOS_V2", new PhotoPickerResult(paths, true)));
        await(() -> conversation().getLastMessage() instanceof IPictureMessage);
        // The second wait checks the screen: ScreenTests.content at index 1 must be an image view.
        await(() -> ScreenTests.content(activity, 1) instanceof android.widget.ImageView);
    }

    /**
     * The file assistant opens as the contact picker opens it (no conversation id or name), under its name from the
     * agent server, and sends to the user's devices.
     */
    @Test
    public void fileAssistantChatSendsText() throws Exception {
        // No conversation id or name is passed. The activity must not finish for lack of them, and
        // its toolbar title must come from elsewhere, which the wait checks.
        Intent intent = ActivityUtil.getChatIntent(RuntimeEnvironment.getApplication(), MessageEntity.FILE_ASSISTANT_URI,
                null, null, ChatFragment_FileAssistant.class);
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        await(() -> ScreenTests.texts(activity.findViewById(R.id.toolbar)).contains("File assistant"));
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("note to self");
        activity.findViewById(R.id.btn_send).performClick();
        await(() -> ScreenTests.shown(activity).contains("note to self"));
    }

    /** A group chat shows the group's messages and sends a text that @-mentions the member picked. */
    @Test
    public void groupChatSendsTextWithMention() throws Exception {
        // Sets the member's nickname, so the mention inserted below uses it; the expected sent
        // text depends on this value.
        Settings.set("user.30004.nickName", "Bob");
        Group group = MyGroups.getInstance().createGroup("team", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList("30004"));
        final String convId = group.getConvid();
        // Saved as a GROUP message from the member in the group's conversation, one minute old,
        // using the same 32-bit shift as message().
        MessageDbUtils.saveMessage(MessageBuilder.buildMessage("morning all", "30004", 1,
                (System.currentTimeMillis() / 1000 - 60) << 32, 0, convId, true, EntityGroupType.GROUP.getValue()));
        Intent intent = ActivityUtil.getChatIntent(RuntimeEnvironment.getApplication(), String.valueOf(group.getGid()),
                convId, "team", ChatFragment_Group.class);
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        await(() -> ScreenTests.shown(activity).contains("morning all"));

        final EditText input = (EditText) activity.findViewById(R.id.et_sendmessage);
        input.setText("see the plan ");
        input.append("@"); // typing @ opens the member picker, whose result comes back below
        ArrayList<String> picked = new ArrayList<>();
        picked.add("30004");
        // Returns the member picker's result with the member's uid in select_group_members. The
        // fragment then writes the nickname into the input, which the wait observes.
        activity.getChatFragment().onActivityResult(ChatFragment_Group.AT_GROUP_MEMBER_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_group_members", picked));
        await(() -> input.getText().toString().contains("Bob"));
        activity.findViewById(R.id.btn_send).performClick();
        await(() -> _IMManager.instance.getConversation(convId).getLastMessage() instanceof ITextMessage);
        ISDPMessage sent = _IMManager.instance.getConversation(convId).getLastMessage();
        // The typed "@" plus the picked nickname and a trailing space follow the typed text. The
        // At header carries the picked uid, not the name.
        assertEquals("see the plan @Bob ", ((ITextMessage) sent).getText());
        assertEquals(Arrays.asList("30004"), Arrays.asList(sent.getHeader(MessageHeader_At.class).getAtUids()));
        await(() -> ScreenTests.shown(activity).contains(((ITextMessage) sent).getText()));
    }

    /** The handwriting pad, the netdisk and the collection pickers' results become a picture, a file, a text. */
    @Test
    public void pickedHandwritingNetdiskAndCollectionBecomeMessages() throws Exception {
        final ChatActivity activity = open().get();
        ChatFragment fragment = activity.getChatFragment();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "writing.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handwriting result: the data Uri points at the PNG, and the conversation's last message
        // must become a picture.
        fragment.onActivityResult(4098, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        await(() -> conversation().getLastMessage() instanceof IPictureMessage);

        // Netdisk result: one entry in send_list with md5, file name and a long size. The file
        // message's raw form must carry the file name.
        HashMap<String, Object> netdiskFile = new HashMap<>();
        netdiskFile.put("md5", "0123456789abcdef0123456789abcdef");
        netdiskFile.put("file_name", "plan.doc");
        netdiskFile.put("file_size", 2048L);
        ArrayList<HashMap<String, Object>> sendList = new ArrayList<>();
        sendList.add(netdiskFile);
        fragment.onActivityResult(ChatFragment.REQUEST_CODE_NETDISK, Activity.RESULT_OK,
                new Intent().putExtra("send_list", sendList));
        await(() -> conversation().getLastMessage() instanceof IFileMessage);
        assertTrue(conversation().getLastMessage().getRawMessage().contains("plan.doc"));

        // Collection result: the message value is a JSON array of parts, here one text/plain part
        // whose content becomes the text that is sent.
        HashMap<String, Object> collected = new HashMap<>();
        collected.put("message", "[{\"content_type\":\"text/plain\",\"content\":\"saved words\"}]");
        fragment.onActivityResult(ChatFragment.REQUEST_CODE_COLLECTION, Activity.RESULT_OK,
                new Intent().putExtra("selected_collection", collected));
        // Each step waits for a different last-message type (picture, then file, then text), so no
        // wait can pass on the previous step's message. Reordering the steps or repeating a type
        // would break that.
        await(() -> conversation().getLastMessage() instanceof ITextMessage);
        assertEquals("saved words", ((ITextMessage) conversation().getLastMessage()).getText());
        await(() -> ScreenTests.shown(activity).contains("saved words"));
    }

    /**
     * Collects menu item views depth first in child order, so list indexes follow the menu's
     * button order. It does not descend into a menu item view itself.
     */
    private static List<PspMenuItemView> menuItems(View view) {
        List<PspMenuItemView> out = new ArrayList<>();
        if (view instanceof PspMenuItemView) {
            out.add((PspMenuItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(menuItems(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** An official account's chat shows its menu: "click" sends the event message, "view" opens the address. */
    @Test
    public void officialAccountMenuSendsEventAndOpensPage() throws Exception {
        String uri = "281474976730001";
        String page = Settings.serverUrl() + "/news/today";
        // Stores an account whose menu has three buttons: a click button with key TODAY, a view
        // button pointing at a page under the server URL, and one with a null type and no
        // sub-buttons.
        OfficialAccountDetail account = new OfficialAccountDetail();
        account.setUri(Long.parseLong(uri));
        account.setPsp_id(5);
        account.setPsp_name("News");
        account.setConv_id("psp-conv-" + conv);
        account.setMenu_obj("{\"buttons\":[{\"type\":\"click\",\"name\":\"Today\",\"key\":\"TODAY\"},"
                + "{\"type\":\"view\",\"name\":\"Site\",\"url\":\"" + page + "\"},{\"type\":null,\"name\":\"More\"}]}");
        // Saved for the signed-in uid, so the chat screen finds the account and its menu when it
        // opens.
        assertTrue(OfficialAccountOperatorFactory.createOperator(RuntimeEnvironment.getApplication(),
                Settings.get("user.uid")).saveOfficialAccount(account));
        Intent intent = ActivityUtil.getChatIntent(RuntimeEnvironment.getApplication(), uri, account.getConv_id(),
                "News", ChatFragment_Psp.class);
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        final View bottom = activity.findViewById(R.id.chatBottomView);
        // The menu is built after setup, so the test waits until all three items are present.
        await(() -> menuItems(bottom).size() == 3);

        final List<ISDPMessage> sent = new ArrayList<>();
        // Subscribes before clicking, so the event message is captured when it is sent.
        MessageEntity.PUBLIC_NUMBER.getConversation(uri).observeMessages().subscribe(sent::add);
        menuItems(bottom).get(0).performClick();
        await(() -> !sent.isEmpty());
        assertTrue(sent.get(0) instanceof IEventMessage && sent.get(0).getRawMessage().contains("TODAY"));

        menuItems(bottom).get(1).performClick();
        // getNextStartedActivity removes the intent it returns, so the later assertNull sees only
        // what the third click started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.toUri(0).contains("/news/today"));
        // a menu without a type and without sub-menus does nothing
        menuItems(bottom).get(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The "+" panel's shake sends a shake; a second one within ten seconds is refused. */
    @Test
    public void shakeIsSentOnceInTenSeconds() throws Exception {
        final ChatActivity activity = open().get();
        final List<ISDPMessage> sent = new ArrayList<>();
        conversation().observeMessages().subscribe(sent::add);
        // Finds the child of the function panel labelled Shake; every child is read as a TextView.
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.gvBottomFunction);
        View shake = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            if ("Shake".equals(((TextView) panel.getChildAt(i)).getText().toString())) {
                shake = panel.getChildAt(i);
            }
        }
        shake.performClick();
        // The first shake must go out as a control message of type SHAKING.
        await(() -> !sent.isEmpty());
        assertEquals(ControlType.SHAKING, ((IControlMessage) sent.get(0)).getControlType());
        // A second click straight after is refused: the shake-invalid toast appears and no second
        // message reaches the subscriber.
        shake.performClick();
        assertEquals(activity.getString(R.string.im_chat_attach_shake_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent.size());
    }

    /** The server history (as the chat's top menu opens it) shows the server's messages; a jump shows the one picked. */
    @Test
    public void serverHistoryShowsMessagesAndJumpsToOne() throws Exception {
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            // Each delivery is a plain-text body (m0, m1, m2) behind a Content-Type header. The
            // returned ids let the jump below name the middle message.
            ids[i] = CoreService.deliver(PEER, mConvId, EntityGroupType.P2P.getValue(), "Content-Type: text/plain\r\n\r\nm" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHistoryMsgActivity.class)
                .putExtra("CONVERSATION_ID", mConvId);
        final ChatHistoryMsgActivity activity = Robolectric.buildActivity(ChatHistoryMsgActivity.class, intent)
                .setup().get();
        final View history = activity.findViewById(R.id.container);
        // The history fragment loads from the server, so this polls until the three bodies appear
        // in order.
        IMProcess.waitFor(() -> shown(history).equals(Arrays.asList("m0", "m1", "m2")));

        // Passes the fragment a result whose KEY_MSG_ID is the second message's id. The list then
        // ends at that message and shows only m0 and m1.
        activity.getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(4099,
                Activity.RESULT_OK, new Intent().putExtra(ChatFragment_History.KEY_MSG_ID, ids[1]));
        IMProcess.waitFor(() -> shown(history).equals(Arrays.asList("m0", "m1")));
    }

    /** A sent text shows "Unread" under it until the peer reads it, then "Read". */
    @Test
    public void p2pChatShowsPeerReadingSentText() throws Exception {
        // Declares the conversation on the server with the signed-in user and PEER as members, so
        // a read by PEER can be reported back to the sender.
        CoreService.declareConversation(mConvId, EntityGroupType.P2P.getValue(), Settings.get("user.uid"), PEER);
        final ChatActivity activity = open().get();
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("read me");
        activity.findViewById(R.id.btn_send).performClick();
        // Waits until the sent message has a positive id, meaning the server accepted it, and the
        // Unread label is shown.
        IMProcess.waitFor(() -> conversation().getLastMessage().getMsgId() > 0
                && ScreenTests.shown(activity).contains(activity.getString(R.string.im_chat_state_unread)));
        // PEER reads up to that id, after which the label under the text must change to Read.
        CoreService.read(PEER, mConvId, conversation().getLastMessage().getMsgId());
        IMProcess.waitFor(() -> ScreenTests.shown(activity).contains(activity.getString(R.string.im_chat_state_read)));
    }

    private static List<String> shown(View history) {
        RecyclerView list = (RecyclerView) history.findViewById(R.id.lv_message_history);
        // A RecyclerView creates item views only during layout, so the list is measured and laid
        // out at a fixed 480 by 4000 before its texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = ScreenTests.texts(list);
        // Keeps only texts of the form m plus one digit and drops times and state labels, so the
        // result compares directly with the delivered bodies.
        out.removeIf(text -> !text.matches("m\\d"));
        return out;
    }
}
