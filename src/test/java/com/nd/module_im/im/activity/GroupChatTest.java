/*
 * Robolectric tests of a group chat opened through the same chat intent the launcher builds. setUp
 * starts the screen environment, resets the core service, signs the transport in as the SDK's
 * user, names Bob, creates a group with Bob as its member and declares that group's conversation
 * to the core service so that deliveries and reads can be addressed to it. tearDown writes the
 * signed-in uid back into the settings. Each test either delivers Bob's messages with deliver and
 * then opens the chat with open, or opens the chat first and sends from it. Both kinds wait
 * through IMProcess rather than assume that arrivals are immediate.
 */
package com.nd.module_im.im.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.ScreenTests;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.fragment.ChatFragment_Group;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.sdp.core.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.Settings;

/** A group chat opened as the launcher opens it: the @-me tip and the read receipts of a sent @ message. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * Bob's uid. setUp gives it a nickname and passes it as the only member when the group is
     * created, and deliver always sends as this uid.
     */
    private static final String BOB = "30004";
    /**
     * Uid returned by signing the transport in; tearDown writes it back to the user.uid setting.
     */
    private String mUser;
    /**
     * Conversation id taken from the created group. It is used to declare the conversation, to
     * deliver into it and to open the chat.
     */
    private String mConvId;
    private Group mGroup;

    /** The transport signs in the SDK's own user of this test (arrivals are for their owner). */
    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        // The reset runs before the sign-in and before the group is created and declared, so all
        // three are made after it.
        CoreService.reset();
        mUser = ScreenTests.signInTransportAsSdkUser();
        // Bob's nickname, which the @-me tip's text is later checked against.
        Settings.set("user." + BOB + ".nickName", "Bob");
        mGroup = MyGroups.getInstance().createGroup("team", "intro", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList(BOB));
        mConvId = mGroup.getConvid();
        // Declares the group conversation with the SDK's uid and Bob as participants, so
        // CoreService.deliver and CoreService.read can address mConvId with Bob as the actor.
        CoreService.declareConversation(mConvId, EntityGroupType.GROUP.getValue(), SdkContext.getUidString(), BOB);
    }

    @After
    public void tearDown() {
        // Puts back the uid that the sign-in in setUp returned.
        Settings.set("user.uid", mUser);
    }

    /**
     * Builds the chat intent with the group id as the contact, the group's conversation id, the
     * title "team" and the group chat fragment class. Robolectric's setup() then takes
     * ChatActivity through create, start and resume.
     */
    private ChatActivity open() {
        Intent intent = ActivityUtil.getChatIntent(RuntimeEnvironment.getApplication(),
                String.valueOf(mGroup.getGid()), mConvId, "team", ChatFragment_Group.class);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * The delivered body is the Content-Type line, any extra header lines (each must end in CRLF),
     * an empty line, then the text. With empty headers the body is "Content-Type: text/plain",
     * CRLF, CRLF, text. With "Content-At: <uid>\r\n" the body has two header lines before the
     * blank line.
     */
    private long deliver(String headers, String text) {
        return CoreService.deliver(BOB, mConvId, EntityGroupType.GROUP.getValue(),
                "Content-Type: text/plain\r\n" + headers + "\r\n" + text);
    }

    /**
     * A message that @-mentions me, off the screen: the tip names Bob; opening reads it (the @ mark goes); a tap jumps
     * to it and the tip goes.
     */
    @Test
    public void atMeTipJumpsToTheMessage() throws Exception {
        // The SDK's own uid, used as the Content-At target so that the middle message mentions
        // this user.
        final String me = SdkContext.getUidString();
        // Six messages before and six after the mentioned one. This places the @ message seventh
        // of 13 and pushes it away from the newest rows that the chat shows first.
        for (int i = 0; i < 6; i++) {
            deliver("", "before " + i);
        }
        deliver("Content-At: " + me + "\r\n", "look here");
        for (int i = 0; i < 6; i++) {
            deliver("", "after " + i);
        }
        // 6 + 1 + 6 = 13. Opening only after all are stored means the chat loads every message at
        // once instead of receiving some while it is open.
        IMProcess.waitFor(() -> _IMManager.instance.getConversation(mConvId).getCount() == 13);
        final ChatActivity activity = open();
        final TextView tip = (TextView) activity.findViewById(R.id.tvChatTip);
        // The tip is shown asynchronously after the chat loads, so this waits instead of reading
        // the tip's visibility at once.
        IMProcess.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        // The tip's string resource is formatted with the sender's nickname, which comes from the
        // setting made in setUp.
        assertEquals(activity.getString(R.string.im_chat_at_msg_tip_one, "Bob"), tip.getText().toString());
        // opening reads the conversation: its @ mark (the recent list's) goes, the tip stays
        IMProcess.waitFor(() -> !ConversationUtils.isConversationWithAtExtInfo(mConvId));
        // Checked after the conversation is read: the tip's visibility does not depend on the @
        // mark in the recent list.
        assertEquals(View.VISIBLE, tip.getVisibility());

        // Tapping the tip should scroll the list to the mentioned message and hide the tip, and
        // the wait below checks both.
        tip.performClick();
        // The layout manager gives the first and last visible positions that the wait below
        // compares against the @ message's row.
        final LinearLayoutManager rows = (LinearLayoutManager) ((RecyclerView) activity.findViewById(R.id.list))
                .getLayoutManager();
        // the list's first row is the "more" header: the seventh message is row 7
        IMProcess.waitFor(() -> tip.getVisibility() == View.GONE && rows.findFirstVisibleItemPosition() <= 7
                && rows.findLastVisibleItemPosition() >= 7);
    }

    /** A sent text that @-mentions Bob shows "1 unread" under it, then "All read" once Bob reads it. */
    @Test
    public void sentAtMessageShowsUnreadCountUntilRead() throws Exception {
        // Opened before anything is sent, so the sent message and its read state appear in a live
        // chat.
        final ChatActivity activity = open();
        final EditText input = (EditText) activity.findViewById(R.id.et_sendmessage);
        // The text ends with "@", as when a user starts typing a mention. The member pick is then
        // handed to the fragment directly instead of through the picker screen.
        input.setText("see the plan ");
        input.append("@");
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(BOB));
        // Feeds the fragment's onActivityResult with the @-member request code, RESULT_OK and
        // Bob's uid in the select_group_members list, as the member picker would return them.
        activity.getChatFragment().onActivityResult(ChatFragment_Group.AT_GROUP_MEMBER_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_group_members", picked));
        activity.findViewById(R.id.btn_send).performClick();
        // The conversation is looked up after the send so that getLastMessage reflects the message
        // just sent.
        final Conversation conversation = _IMManager.instance.getConversation(mConvId);
        // A positive message id shows the send has completed. "1 unread" is expected because Bob
        // is the only member besides the sender.
        IMProcess.waitFor(() -> conversation.getLastMessage().getMsgId() > 0
                && ScreenTests.shown(activity).contains(activity.getString(R.string.im_chat_state_unread_count, "1")));

        // Bob reads up to the sent message's id, which should turn its receipt from the unread
        // count into "All read".
        CoreService.read(BOB, mConvId, conversation.getLastMessage().getMsgId());
        IMProcess.waitFor(() -> ScreenTests.shown(activity).contains(activity.getString(R.string.im_chat_state_all_read)));
    }
}
