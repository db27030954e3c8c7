/*
 * Tests burn-after-reading messages in a P2P chat. `setUp` signs the SDK user in on the transport,
 * declares a fresh conversation to CoreService with that user and a peer, and creates the same
 * conversation locally. `open` builds the chat from an intent for it, and `plus` switches burn
 * mode through the "+" panel, which starts a new chat activity. The sent-message test waits for
 * the server's id and simulates the peer's read with `CoreService.burn`. The received-message test
 * replaces the Rx computation scheduler with a TestScheduler so the countdown runs only when the
 * test advances the clock.
 */
package com.nd.module_im.viewInterface.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.module_im.IMProcess;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.activity.ChatActivity;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.module_im.ScreenTests;
import com.nd.sdp.core.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.Settings;
import standin.server.ImServerState;

/** Burn after reading in a P2P chat: a sent burn message goes when the peer reads it; a received one when its countdown ends. */
@RunWith(RobolectricTestRunner.class)
public class BurnMessageTest {
    /**
     * A counter shared by the tests of this class, so each test gets its own conversation and peer
     * ("bm1" with peer 21501, then "bm2" with 21502), and no state carries over between tests.
     */
    private static int sConv;
    private String mConvId;
    private String mPeer;
    private String mUser;

    /** The transport signs in the SDK's own user of this test (arrivals are for their owner). */
    @Before
    public void setUp() throws Exception {
        ScreenTests.start();
        CoreService.reset();
        // The value returned here is written back to `user.uid` in `tearDown`.
        mUser = ScreenTests.signInTransportAsSdkUser();
        mConvId = "bm" + (++sConv);
        mPeer = String.valueOf(21500 + sConv);
        // The conversation is declared to CoreService with both members and then created locally,
        // so server-side actions such as burn and delivery find it.
        CoreService.declareConversation(mConvId, EntityGroupType.P2P.getValue(), Settings.get("user.uid"), mPeer);
        IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(mConvId, mPeer, EntityGroupType.P2P);
    }

    @After
    public void tearDown() {
        Settings.set("user.uid", mUser);
    }

    private ChatActivity open() {
        return Robolectric.buildActivity(ChatActivity.class, ActivityUtil.getChatIntent(
                RuntimeEnvironment.getApplication(), mPeer, mConvId, "Peer", ChatFragment_P2P.class)).setup().get();
    }

    /** Clicks the "+" menu's entry (burn on or off); the chat opens again in the other mode. */
    private static ChatActivity plus(ChatActivity chat, int label) {
        // Each entry of the "+" panel is taken to be a TextView and matched on its label; the
        // click starts a chat activity in the other mode, which is built and returned. A missing
        // label fails with an AssertionError.
        ViewGroup panel = (ViewGroup) chat.findViewById(R.id.gvBottomFunction);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (chat.getString(label).equals(((TextView) panel.getChildAt(i)).getText().toString())) {
                panel.getChildAt(i).performClick();
                return Robolectric.buildActivity(ChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            }
        }
        throw new AssertionError(chat.getString(label) + " not in the + menu");
    }

    private static boolean shown(ChatActivity chat, String text) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
        // Lays the message list out at 480x4000 before reading its texts, so rows added or removed
        // since the last pass are reflected.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ScreenTests.texts(list).contains(text);
    }

    @Test
    public void sentBurnMessageIsDeletedWhenThePeerReadsIt() throws Exception {
        ChatActivity chat = plus(open(), R.string.im_chat_attach_burn);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("gone soon");
        chat.findViewById(R.id.btn_send).performClick();
        ISDPMessage[] sent = new ISDPMessage[1];
        // Waits until the last message is a burn message with a positive message id, because the
        // burn call below needs that id.
        IMProcess.waitFor(() -> (sent[0] = _IMManager.instance.getConversation(mConvId).getLastMessage()) != null
                && sent[0].isBurn() && sent[0].getMsgId() > 0);

        // Makes CoreService act as the peer reading the message by its id.
        CoreService.burn(mPeer, mConvId, sent[0].getMsgId());
        // The message must be gone both from the database, looked up by local id, and from the
        // screen.
        IMProcess.waitFor(() -> MessageDbUtils.getMessageByLocalId(mConvId, sent[0].getLocalMsgID()) == null
                && !shown(chat, "gone soon"));

        // Leaves burn mode and enters it again; `plus` fails if either label is missing from the
        // panel.
        plus(plus(chat, R.string.im_chat_attach_burn_exit), R.string.im_chat_attach_burn);
    }

    @Test
    public void receivedBurnMessageShownIsDeletedWhenItsCountdownEnds() throws Exception {
        // With the TestScheduler installed, computation timers fire only when `advanceTimeBy` is
        // called; the `finally` resets the hooks so later tests get the normal scheduler.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            ChatActivity chat = open();
            // The delivered content carries a `text-burn/plain` content type header, a blank line,
            // then the body.
            long id = CoreService.deliver(mPeer, mConvId, EntityGroupType.P2P.getValue(),
                    "Content-Type: text-burn/plain\r\n\r\nsecret");
            // the chat refreshes its list every 300 ms of the clock
            IMProcess.waitFor(() -> {
                // Each poll moves the clock 300 ms, one list refresh, and checks the screen again.
                clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
                return shown(chat, "secret");
            });
            // shown is read: the server is told, and it deletes its copy
            IMProcess.waitFor(() -> ImServerState.get(mConvId).find(id) == null);
            // After 9 seconds of clock time the message must still exist; one more second (10 in
            // all) must remove it, which bounds the countdown to more than 9 and at most 10
            // seconds from here.
            clock.advanceTimeBy(9, TimeUnit.SECONDS);
            // Runs pending work so that a deletion due within those 9 seconds would already have
            // happened before the check.
            IMProcess.pump();
            assertNotNull(MessageDbUtils.getMessageByMsgId(mConvId, id));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            IMProcess.waitFor(() -> MessageDbUtils.getMessageByMsgId(mConvId, id) == null && !shown(chat, "secret"));
        } finally {
            RxJavaHooks.reset();
        }
    }
}
