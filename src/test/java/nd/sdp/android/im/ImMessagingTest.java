/*
 * Robolectric tests of sent, rejected, historical, recalled, burn-after-reading and muted
 * messages, run against the transport replacement CoreService and its server state ImServerState.
 * Each test gets a started IM from the ImTestHost rule. It then moves the work along with
 * host.pump() or polls with host.waitFor(), and reads the result back from MessageDbUtils by local
 * or server id. The global observer heard is registered before the start and collects every event
 * the IM manager reports. RxJavaHooks are reset after each test because the burn test swaps the
 * computation scheduler.
 */
package nd.sdp.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.sdp.core.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.server.ImServerState;

/** Sending, receiving and recalling messages in conversations, the transport replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class ImMessagingTest {

    /**
     * The blacklist test asserts SPAMMER is muted before delivering to it, so that test depends on
     * this uid being muted once the IM has started.
     */
    private static final String PEER = "62001";
    private static final String SPAMMER = "62009";
    /**
     * Header block put before a body to make a plain text message in the form CoreService.deliver
     * takes; the blank line ends the headers.
     */
    private static final String TEXT = "Content-Type: text/plain\r\n\r\n";

    @Rule
    public final ImTestHost host = new ImTestHost();
    private ImLifecycleTest.Heard heard;

    @Before
    public void setUp() throws Exception {
        // heard is registered before host.started() so that events raised during the start are
        // caught too.
        heard = new ImLifecycleTest.Heard();
        _IMManager.instance.addIMObserver(heard);
        host.started();
    }

    @After
    public void tearDown() {
        // Removes the computation-scheduler hook the burn test installs; without this, later tests
        // would run their timers on a TestScheduler that nobody advances.
        RxJavaHooks.reset();
    }

    /**
     * Reads the persisted row by conversation key (getDraft(), used in every test here as the
     * conversation's id) and local id, so assertions see what was stored, not the in-memory
     * object.
     */
    private static SDPMessageImpl stored(Conversation c, ISDPMessage m) {
        return MessageDbUtils.getMessageByLocalId(c.getDraft(), m.getLocalMsgID());
    }

    /**
     * Creates a text message and hands it to the conversation through deleteMessage, which must
     * return true; the transport's answer only arrives on a later host.pump().
     */
    private ISDPMessage send(Conversation c, String text) {
        ISDPMessage m = SDPMessageFactory.createTextMessage(text);
        assertTrue(c.deleteMessage(m));
        return m;
    }

    @Test
    public void sentTextIsSavedSendingThenTakesTheServersIdAndTime() {
        Conversation c = ConversationHelper.getOrCreateConversation(PEER);
        ImLifecycleTest.Heard chat = new ImLifecycleTest.Heard();
        c.addObserver(chat);
        ISDPMessage m = send(c, "hello");
        // Before any pump, the row already exists with status SEND_SENDING.
        assertEquals(MessageStatus.SEND_SENDING, stored(c, m).getStatus());

        // One pump lets the transport answer. The row then takes the server's id, 1 here because
        // nothing else was sent in this conversation, and the server's time.
        host.pump();
        SDPMessageImpl done = stored(c, m);
        assertEquals(MessageStatus.SEND_SUCCESS, done.getStatus());
        assertEquals(1L, done.getMsgId());
        // The stored time keeps epoch seconds in its high 32 bits, so shifting right by 32 gives
        // seconds, which must be within 5 of now.
        assertEquals(System.currentTimeMillis() / 1000, done.getTime() >> 32, 5);
        // The send is reported to both the global observer and the conversation's own observer,
        // and it becomes the last message.
        assertTrue(heard.events.contains(m));
        assertTrue(chat.events.contains(m));
        assertEquals(m, c.getLastMessage());
    }

    @Test
    public void sendToAConversationWithoutMeIsForbiddenAndToAnUnknownOneFails() {
        // Conversation 9001 is declared with PEER and 62002 but not me, so sending there ends in
        // SEND_FORBIDDEN. 9002 is never declared, so sending there ends in SEND_FAIL.
        CoreService.declareConversation("9001", 1, PEER, "62002");
        Conversation notMine = _IMManager.instance.createConversation("9001", PEER, EntityGroupType.P2P);
        Conversation unknown = _IMManager.instance.createConversation("9002", "62003", EntityGroupType.P2P);
        ISDPMessage forbidden = send(notMine, "x");
        ISDPMessage failed = send(unknown, "y");
        host.pump();
        assertEquals(MessageStatus.SEND_FORBIDDEN, stored(notMine, forbidden).getStatus());
        assertEquals(MessageStatus.SEND_FAIL, stored(unknown, failed).getStatus());
    }

    /** Waits until the conversation has stored the peer's message of that id. */
    private SDPMessageImpl received(final Conversation c, final long msgId) throws Exception {
        // Polls until the message appears by server id, then reads it once more to return it.
        host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MessageDbUtils.getMessageByMsgId(c.getDraft(), msgId) != null;
            }
        });
        return MessageDbUtils.getMessageByMsgId(c.getDraft(), msgId);
    }

    @Test
    public void historyPageComesFromTheTransport() throws Exception {
        Conversation c = ConversationHelper.getOrCreateConversation(PEER);
        // Both messages go only to the transport, and the test does not wait for them locally,
        // because the history page is fetched from the transport.
        CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "a");
        CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "b");
        final List<Conversation.ConversationSyncResult> pages = new ArrayList<>();
        Action1<Conversation.ConversationSyncResult> keep = new Action1<Conversation.ConversationSyncResult>() {
            public void call(Conversation.ConversationSyncResult page) {
                pages.add(page);
            }
        };
        // syncSince(0, 10) asks for up to 10 messages since time 0; every page emitted is appended
        // to pages in order.
        c.syncSince(0, 10).subscribe(keep);
        host.pump();
        Conversation unknown = _IMManager.instance.createConversation("9003", "62004", EntityGroupType.P2P);
        unknown.syncSince(0, 10).subscribe(keep);
        host.pump();
        // The known conversation gives one page holding both messages, newest first ('b' at index
        // 0). The undeclared 9003 still gives a page, carrying its id but null messages.
        assertEquals(2, pages.size());
        assertEquals(2, pages.get(0).messages.size());
        assertEquals("b", ((TextMessageImpl) pages.get(0).messages.get(0)).getText());
        assertEquals("9003", pages.get(1).conversationId);
        assertNull(pages.get(1).messages);
    }

    @Test
    public void ownMessageIsRecalledAndAPeersRecallApplied() throws Exception {
        Conversation c = ConversationHelper.getOrCreateConversation(PEER);
        ISDPMessage mine = send(c, "oops");
        // The first pump completes the send. containsMessage must then hold, and the second pump
        // completes the recall: the local row has RECALL_SUCCESS and the server's copy is flagged
        // recalled.
        host.pump();
        assertTrue(c.containsMessage(mine));
        host.pump();
        assertEquals(RecallFlag.RECALL_SUCCESS.getValue(), stored(c, mine).getRecallFlag());
        assertTrue(ImServerState.get(c.getDraft()).find(mine.getMsgId()).recalled);

        long id = CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "never mind");
        SDPMessageImpl theirs = received(c, id);
        // Events are cleared so that the first event after this delivery must be the recalled
        // message.
        heard.events.clear();
        // The peer's control/json recall names its target by msg_time, the stored time of the
        // message, not by its id.
        CoreService.deliver(PEER, c.getDraft(), 1, "Content-Type: control/json\r\n\r\n{\"cmd\":\"RECALL_MESSAGE\","
                + "\"msg_time\":" + theirs.getTime() + "}");
        host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !heard.events.isEmpty();
            }
        });
        SDPMessageImpl recalled = MessageDbUtils.getMessageByMsgId(c.getDraft(), id);
        // The peer's message stays stored, flagged RECALL_RECEIVED, is the event reported, and no
        // longer counts as unread.
        assertEquals(RecallFlag.RECALL_RECEIVED.getValue(), recalled.getRecallFlag());
        assertEquals(recalled, heard.events.get(0));
        assertEquals(0, c.getCount());
    }

    /** A burn-after-reading message opened: the transport is told, and when the countdown ends it is deleted. */
    @Test
    public void burnCountdownEndsInDeletion() throws Exception {
        Conversation c = ConversationHelper.getOrCreateConversation(PEER);
        long id = CoreService.deliver(PEER, c.getDraft(), 1, "Content-Type: text-burn/plain\r\n\r\nsecret");
        SDPMessageImpl secret = received(c, id);
        // The computation scheduler is replaced by a TestScheduler, so the countdown moves only
        // when the test advances this clock.
        final TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        ((ConversationSession) c).getSettings().setFlag(secret.getLocalMsgID());
        // After the pump the server no longer holds the message.
        host.pump();
        assertNull(ImServerState.get(c.getDraft()).find(id));
        // The row is still stored at 9 seconds and gone at 10, which places the end of the
        // countdown between the two.
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        assertEquals(secret, stored(c, secret));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertNull(stored(c, secret));
    }

    @Test
    public void blacklistedSendersMessageIsDroppedButAcknowledged() throws Exception {
        Conversation c = ConversationHelper.getOrCreateConversation(SPAMMER);
        // Precondition: the sender is muted. Its message is acknowledged in my inbox but never
        // stored or counted.
        assertTrue(_IMManager.instance.getMyFriends().isMuted(SPAMMER));
        CoreService.deliver(SPAMMER, c.getDraft(), 1, TEXT + "spam");
        // The test waits on the ack rather than on storage, because storage never happens. Inbox
        // entry 0 is this message since nothing else was delivered to me.
        host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ImServerState.inbox(host.uid).get(0).acked;
            }
        });
        assertNull(c.getLastMessage());
        assertEquals(0, c.getCount());
    }
}
