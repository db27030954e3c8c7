/*
 * Robolectric tests of read state against the transport replacement: my own reading, my read
 * cursor reported from elsewhere at restart, the partner's read cursor, group receipt counts and a
 * peer's online status. Each test starts the IM through the ImTestHost rule and opens the P2P
 * conversation with PEER. Input comes through CoreService.deliver and CoreService.read. Results
 * are checked in ImServerState's cursors or in the SDK's conversation objects after host.pump() or
 * host.waitFor().
 */
package nd.sdp.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.sdp.core.CoreService;
import com.nd.sdp.core.aidl.IMOnlineInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationCount;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.conversation.ConversationTimestamps;
import nd.sdp.android.im.sdk.im.conversation.ReceiptConversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;
import rx.functions.Action1;
import standin.server.ImServerState;

/** Read state: the user's own reading, the partner's read cursor, group receipts and a peer's online status. */
@RunWith(RobolectricTestRunner.class)
public class ImReadStateTest {

    private static final String PEER = "64001";
    private static final String TEXT = "Content-Type: text/plain\r\n\r\n";

    @Rule
    public final ImTestHost host = new ImTestHost();
    private Conversation c;

    @Before
    public void setUp() throws Exception {
        host.started();
        c = ConversationHelper.getOrCreateConversation(PEER);
    }

    /**
     * Polls the manager's current conversation object for that id, not the passed reference, until
     * its unread count equals count.
     */
    private void unread(final Conversation conversation, final int count) throws Exception {
        host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return _IMManager.instance.getConversation(conversation.getDraft()).getCount() == count;
            }
        });
    }

    /**
     * The server-side cursor of a reader; element 0 is the value the tests compare with a message
     * id.
     */
    private long cursorOf(String reader) {
        return ImServerState.get(c.getDraft()).cursors.get(reader)[0];
    }

    @Test
    public void markingTheConversationReadTellsTheTransport() throws Exception {
        CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "one");
        long last = CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "two");
        // Both deliveries must be counted unread before the conversation's read state is checked.
        unread(c, 2);
        assertTrue(c.isPinned());
        assertEquals(0, c.getCount());
        // After one pump, the server's cursor for me sits at the id of the last delivered message.
        host.pump();
        assertEquals(last, cursorOf(host.uid));
    }

    /** Read on another device while away: the own read cursor asked for at the next start clears the unread. */
    @Test
    public void ownReadCursorFromElsewhereClearsTheUnread() throws Exception {
        long id = CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "seen elsewhere");
        unread(c, 1);
        _IMManager.instance.stopIM();
        host.pump();
        ImServerState.read(ImServerState.get(c.getDraft()), host.uid, id);
        _IMManager.instance.setIMManager(Long.parseLong(host.uid), host.app);
        host.started();
        unread(c, 0);
    }

    @Test
    public void partnersReadCursorReachesTheConversation() throws Exception {
        ISDPMessage m = SDPMessageFactory.createTextMessage("read me");
        // Sent through deleteMessage. The pump gives it a server id, which the peer's read then
        // points at.
        c.deleteMessage(m);
        host.pump();
        final List<ConversationTimestamps> told = new ArrayList<>();
        ((ConversationSession) c).observeItems().subscribe(new Action1<ConversationTimestamps>() {
            public void call(ConversationTimestamps t) {
                told.add(t);
            }
        });
        // The peer reads up to my message. Exactly one ConversationTimestamps emission must
        // follow, and the extension's last read time must equal that id.
        CoreService.read(PEER, c.getDraft(), m.getMsgId());
        host.pump();
        assertEquals(1, told.size());
        assertEquals(m.getMsgId(), c.getExtension(ConversationTimestamps.class).getLastReadTime());
    }

    @Test
    public void groupReceiptSummariesCountTheMembersYetToRead() throws Exception {
        // A group of me, PEER and 64002, declared to the transport with all three as members.
        Group g = _IMManager.instance.getMyGroups().createGroup("g", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Arrays.asList(PEER, "64002"));
        CoreService.declareConversation(g.getConvid(), 2, host.uid, PEER, "64002");
        ReceiptConversation group = (ReceiptConversation) _IMManager.instance.createConversation(g.getConvid(),
                String.valueOf(g.getGid()), nd.sdp.android.im.sdk.im.enumConst.EntityGroupType.GROUP);
        ISDPMessage m = SDPMessageFactory.createTextMessage("all read?");
        m.getHeader(MessageHeader_At.class).setAtUids(new String[]{"all"});
        group.deleteMessage(m);
        host.pump();
        final List<ConversationCount> counts = new ArrayList<>();
        // Every emitted list is appended, so counts gathers entries across all emissions.
        group.getConversationCounts().subscribe(new Action1<List<ConversationCount>>() {
            public void call(List<ConversationCount> list) {
                counts.addAll(list);
            }
        });
        // Only PEER reads. 64002 does not, which leaves one member yet to read.
        CoreService.read(PEER, g.getConvid(), m.getMsgId());
        host.pump();
        group.sendReceipts(Collections.singletonList(m)).subscribe();
        host.pump();
        // Two entries in all. The second carries the message id as its timestamp and one member
        // yet to read.
        assertEquals(2, counts.size());
        assertEquals(m.getMsgId(), counts.get(1).timestamp);
        assertEquals(1, counts.get(1).unreadCount);
    }

    @Test
    public void peersOnlineStatusIsAnswered() throws Exception {
        final List<IMOnlineInfo> answers = new ArrayList<>();
        // Each answer is cast to IMOnlineInfo. The subscription is made once before and once after
        // the peer goes online, giving offline and then online.
        Action1<Object> keep = new Action1<Object>() {
            public void call(Object info) {
                answers.add((IMOnlineInfo) info);
            }
        };
        ((ConversationSession) c).observeChanges().subscribe(keep);
        host.pump();
        ImServerState.setOnline(PEER, true);
        ((ConversationSession) c).observeChanges().subscribe(keep);
        host.pump();
        assertEquals(2, answers.size());
        assertFalse(answers.get(0).online);
        assertTrue(answers.get(1).online);
    }
}
