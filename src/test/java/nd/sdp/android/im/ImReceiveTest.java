/*
 * Robolectric tests of incoming messages delivered through the transport replacement CoreService:
 * while online, before start, or lost and then recovered by inbox paging. They cover P2P, group,
 * unknown, agent and system conversations. setUp only registers the global observer heard, so each
 * test chooses when host.started() runs. arrived waits until the conversation exists, holds the
 * message and the server shows it acknowledged, then checks the unread count and the last message.
 * conversationOf finds, in the server inbox, the conversation id of a message delivered without
 * one.
 */
package nd.sdp.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nd.sdp.core.CoreService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.agent.AgentUser;
import nd.sdp.android.im.core.agent.AgentUserDao;
import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import standin.server.ImServerState;

/** Messages of other users arriving, online, offline and by inbox completion, in each kind of conversation. */
@RunWith(RobolectricTestRunner.class)
public class ImReceiveTest {

    private static final String PEER = "63001";
    private static final String TEXT = "Content-Type: text/plain\r\n\r\n";

    @Rule
    public final ImTestHost host = new ImTestHost();
    private ImLifecycleTest.Heard heard;

    @Before
    public void setUp() throws Exception {
        heard = new ImLifecycleTest.Heard();
        _IMManager.instance.addIMObserver(heard);
    }

    /** The conversation of the id once it holds the message, stored, counted unread and acknowledged. */
    private Conversation arrived(final String conversationId, final long msgId, int unread) throws Exception {
        // All three conditions are polled together because creating the conversation, storing the
        // message and acknowledging it can finish in any order.
        host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Conversation c = _IMManager.instance.getConversation(conversationId);
                return c != null && MessageDbUtils.getMessageByMsgId(conversationId, msgId) != null && acked(msgId);
            }
        });
        Conversation c = _IMManager.instance.getConversation(conversationId);
        assertEquals(unread, c.getCount());
        assertEquals(msgId, c.getLastMessage().getMsgId());
        return c;
    }

    /**
     * True unless an inbox entry with that id is still unacknowledged, so an id absent from the
     * inbox also counts as acked.
     */
    private boolean acked(long msgId) {
        for (ImServerState.InboxEntry e : ImServerState.inbox(host.uid)) {
            if (e.message.msgId == msgId && !e.acked) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the conversation id the server gave a message from that sender, and fails the test
     * if the inbox holds no such message.
     */
    private static String conversationOf(long msgId, String sender) {
        for (ImServerState.InboxEntry e : ImServerState.inbox(CoreService.signedInUid())) {
            if (e.message.msgId == msgId && e.message.sender.equals(sender)) {
                return e.message.conversationId;
            }
        }
        throw new AssertionError("no such message");
    }

    @Test
    public void onlineP2PMessageIsStoredCountedAndAcknowledged() throws Exception {
        host.started();
        Conversation c = ConversationHelper.getOrCreateConversation(PEER);
        CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "one");
        long id = CoreService.deliver(PEER, c.getDraft(), 1, TEXT + "two");
        // Both messages are counted unread, and the last one reads "two".
        arrived(c.getDraft(), id, 2);
        assertEquals("two", ((TextMessageImpl) c.getLastMessage()).getText());
        assertTrue(heard.events.contains(c.getLastMessage()));
    }

    /** A message of a conversation the SDK does not know waits until the entity-group server names it. */
    @Test
    public void messageOfAnUnknownConversationIsHeldThenReplayed() throws Exception {
        host.started();
        // Delivered with no conversation id, so at first the SDK knows no conversation for it.
        // Once the message is stored, the unknown-message pool must be empty.
        long id = CoreService.deliver(PEER, null, 1, TEXT + "who?");
        Conversation c = arrived(conversationOf(id, PEER), id, 1);
        assertEquals(PEER, c.getConversationId());
        assertTrue(IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().isEmpty());
    }

    @Test
    public void groupMessageCreatesTheGroupsConversation() throws Exception {
        host.started();
        Group g = _IMManager.instance.getMyGroups().createGroup("g", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT,
                Collections.singletonList(PEER));
        // Declared to the transport with me and PEER as members. The resulting conversation's id
        // is the group's gid as a string, not its convid.
        CoreService.declareConversation(g.getConvid(), 2, host.uid, PEER);
        long id = CoreService.deliver(PEER, g.getConvid(), 2, TEXT + "hi all");
        Conversation c = arrived(g.getConvid(), id, 1);
        assertEquals(String.valueOf(g.getGid()), c.getConversationId());
    }

    @Test
    public void officialAccountAndAgentMessagesFindTheirConversations() throws Exception {
        host.started();
        // Agent records of kinds PSP and APP are saved locally first. MessageEntity.getType must
        // then report PUBLIC_NUMBER and APP_AGENT for these uris.
        agent("281474976800001", "PSP");
        agent("281474976800002", "APP");
        long psp = CoreService.deliver("281474976800001", null, 1, TEXT + "news");
        long app = CoreService.deliver("281474976800002", null, 1, TEXT + "service");
        arrived(conversationOf(psp, "281474976800001"), psp, 1);
        arrived(conversationOf(app, "281474976800002"), app, 1);
        assertEquals(MessageEntity.PUBLIC_NUMBER, MessageEntity.getType("281474976800001", false));
        assertEquals(MessageEntity.APP_AGENT, MessageEntity.getType("281474976800002", false));
    }

    private static void agent(String uri, String kind) {
        // Stores an agent user of that uri, using the kind as both its agent and its cache name.
        AgentUser user = new AgentUser();
        user.setUri(uri);
        user.setAgent(kind);
        user.setCacheName(kind);
        AgentUserDao.saveAgentUser(user);
    }

    @Test
    public void systemNotificationGoesToTheAssistantsConversation() throws Exception {
        host.started();
        // A system/json friend-added notice from FRIEND_AGENT_URI must land in the conversation
        // whose id is that uri.
        long id = CoreService.deliver(MessageEntity.FRIEND_AGENT_URI, null, 1, "Content-Type: system/json\r\n\r\n"
                + "{\"cmd\":\"NTF_FRIEND_ADDED\",\"friend\":{\"uri\":\"" + PEER + "\",\"tag_id\":0}}");
        Conversation c = arrived(conversationOf(id, MessageEntity.FRIEND_AGENT_URI), id, 1);
        assertEquals(MessageEntity.FRIEND_AGENT_URI, c.getConversationId());
    }

    @Test
    public void whatCameWhileAwayComesInTheOfflineBatch() throws Exception {
        String conv = ConversationHelper.getOrCreateConversation(PEER).getDraft();
        // All 25 are delivered before start, so they come in the offline batch. arrived expects
        // the last to have id 25 and all 25 to be unread.
        for (int i = 0; i < 25; i++) {
            CoreService.deliver(PEER, conv, 1, TEXT + i);
        }
        host.started();
        arrived(conv, 25, 25);
        // The connection status passes through RECEIVING during the batch, and its last status is
        // CONNECT.
        assertTrue(heard.events.contains(IMConnectionStatus.RECEIVING));
        List<Object> statuses = new ArrayList<>(heard.events);   // the messages' own events may come after the last status
        statuses.removeIf(e -> !(e instanceof IMConnectionStatus));
        assertEquals(IMConnectionStatus.CONNECT, statuses.get(statuses.size() - 1));
    }

    /** A new user's database, 27 of the peer's messages at once right after the start: each stored once, all counted. */
    @Test
    public void manyMessagesAtOnceOnAFreshDatabaseAreEachStoredOnce() throws Exception {
        host.started();
        long last = 0;
        // 27 messages are delivered with no conversation id right after start. Each must be stored
        // exactly once and counted, the last one being "m26".
        for (int i = 0; i < 27; i++) {
            last = CoreService.deliver(PEER, null, 1, TEXT + "m" + i);
        }
        String conv = conversationOf(last, PEER);
        // With a limit of 100 every row comes back, so a size of exactly 27 shows there are no
        // duplicates.
        host.waitFor(() -> MessageDbUtils.listMessagesBefore(conv, null, 100).size() == 27);
        Conversation c = arrived(conv, last, 27);
        assertEquals("m26", ((TextMessageImpl) c.getLastMessage()).getText());
    }

    /** Messages handed to the app but never stored (the app was gone) come back by paging the inbox. */
    @Test
    public void inboxCompletionFetchesWhatTheOfflineBatchLacks() throws Exception {
        host.started();
        String conv = ConversationHelper.getOrCreateConversation(PEER).getDraft();
        long id = CoreService.deliver(PEER, conv, 1, TEXT + "lost");
        // Removing the queued service starts without running them drops the app's handling of the
        // arrival, so the message is never stored or acknowledged.
        while (shadowOf(host.app).getNextStartedService() != null) {
            // the app does not run: the arrival is lost
        }
        // After a stop and a new start, inbox paging must find the unacknowledged message and
        // store it as one unread message.
        _IMManager.instance.stopIM();
        host.pump();
        _IMManager.instance.setIMManager(Long.parseLong(host.uid), host.app);
        host.started();
        arrived(conv, id, 1);
    }
}
