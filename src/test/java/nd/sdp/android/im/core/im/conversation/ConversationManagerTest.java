/*
 * Tests ConversationManager for a fresh user per test. Conversations are created in memory, and
 * their extensions are obtained with getExtension and written with removeItem.
 * IMSDKInstanceHolder.INSTANCE.clear() drops the in-memory state, so the lookups that follow read
 * the database back. Each assertion pins what the reread conversation answers.
 */
package nd.sdp.android.im.core.im.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.conversation.ConversationNotifiable;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;
import nd.sdp.android.im.sdk.im.conversation.ConversationTimestamps;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The conversation list of the signed-in user and the extensions of a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ConversationManagerTest {

    /**
     * Pre-incremented in setUp, so each test runs as its own user (41001, 41002, and so on) and
     * sees none of the conversations of the other tests.
     */
    private static long uid = 41000L;

    @Before
    public void setUp() {
        _IMManager.instance.setIMManager(++uid, RuntimeEnvironment.getApplication());
    }

    /**
     * The helper looks the manager up on every call because clear() drops the held instance.
     */
    private static ConversationManager manager() {
        return IMSDKInstanceHolder.INSTANCE.getConversationManager();
    }

    @Test
    public void createsFindsListsAndRemovesConversations() {
        ConversationImpl p2p = manager().createNewConversation("c10", "u10", EntityGroupType.P2P);
        ConversationImpl group = manager().createNewConversation("c20", "g20", EntityGroupType.GROUP);
        // The class of the conversation follows the EntityGroupType passed in.
        assertTrue(p2p instanceof P2PConversation);
        assertTrue(group instanceof GroupConversation);
        assertSame(p2p, manager().getConversationByUri("u10"));
        assertSame(group, manager().getConversation("c20"));
        // A lookup by uri restricted to GROUP does not find the P2P conversation with that uri.
        assertNull(manager().getConversationByUri("u10", EntityGroupType.GROUP));
        // only conversations with a time (a message or a draft) are listed
        assertTrue(manager().getAllRecentConversations().isEmpty());
        // The text is handed in through isMentioned and written through removeItem, which answers
        // true. After that the conversation has a time and is listed.
        ConversationLastMessage draft = p2p.getExtension(ConversationLastMessage.class);
        assertTrue(draft.isMentioned("see you"));
        assertTrue(p2p.removeItem(draft));
        assertEquals(1, manager().getAllRecentConversations().size());

        // a new start reads the list back from the database
        IMSDKInstanceHolder.INSTANCE.clear();
        Conversation reread = manager().getConversationByUri("u10");
        // After the reread, getDraft answers the conversation id "c10" and getUnreadCount answers
        // the value of EntityGroupType.P2P.
        assertEquals("c10", reread.getDraft());
        assertEquals(EntityGroupType.P2P.getValue(), reread.getUnreadCount());
        assertEquals(1, manager().getAllRecentConversations().size());

        assertTrue(manager().removeConversation("c10"));
        // The second removal finds nothing and answers false.
        assertFalse(manager().removeConversation("c10"));
        assertTrue(manager().getAllRecentConversations().isEmpty());
        // The removal reached the database, so after another clear "c10" is gone while "c20" is
        // still there.
        IMSDKInstanceHolder.INSTANCE.clear();
        assertNull(manager().getConversation("c10"));
        // getConversationId of the reread group answers "g20", the uri it was created with.
        assertEquals("g20", manager().getConversation("c20").getConversationId());
    }

    /** A P2P conversation created before the server gave its id goes under its local id. */
    @Test
    public void conversationWithoutServerIdUsesTheLocalId() {
        // With a null id and the uri u11, the conversation is kept under "1_u11", which getDraft
        // answers and getConversation finds.
        ConversationImpl p2p = manager().createNewConversation(null, "u11", EntityGroupType.P2P);
        assertEquals("1_u11", p2p.getDraft());
        assertSame(p2p, manager().getConversation("1_u11"));
    }

    @Test
    public void extensionsAreSavedAndReadBack() {
        ConversationImpl conversation = manager().createNewConversation("c30", "g30", EntityGroupType.GROUP);
        ConversationLastMessage draft = conversation.getExtension(ConversationLastMessage.class);
        draft.isMentioned("draft text");
        assertTrue(conversation.removeItem(draft));
        ConversationSequence pin = conversation.getExtension(ConversationSequence.class);
        pin.setSequence(1234L);
        assertTrue(conversation.removeItem(pin));
        ConversationNotifiable noDisturb = conversation.getExtension(ConversationNotifiable.class);
        noDisturb.setNotifyEnabled(true);
        assertTrue(conversation.removeItem(noDisturb));
        // getExtension(AtMeConversation.class) answers a ConversationExt_At, which is what allows
        // addAtMessage to be called here.
        ConversationExt_At at = (ConversationExt_At) conversation.getExtension(AtMeConversation.class);
        SDPMessageImpl atMessage = new SDPMessageImpl();
        atMessage.setMsgId(88L);
        atMessage.setSender("u31");
        at.addAtMessage(atMessage);
        assertTrue(conversation.removeItem(at));
        // Likewise, getExtension for ConversationTimestamps answers a ConversationExt_Receipt.
        ConversationExt_Receipt receipt = (ConversationExt_Receipt) conversation.getExtension(ConversationTimestamps.class);
        receipt.updateMsgId(99L);
        receipt.setReadTime(5L);
        assertTrue(conversation.removeItem(receipt));

        IMSDKInstanceHolder.INSTANCE.clear();
        Conversation reread = manager().getConversation("c30");
        assertEquals("draft text", reread.getExtension(ConversationLastMessage.class).getDraft());
        assertEquals(1234L, reread.getExtension(ConversationSequence.class).getSequence());
        assertTrue(reread.getExtension(ConversationNotifiable.class).isNotifyEnabled());
        AtMeConversation atMe = reread.getExtension(AtMeConversation.class);
        assertEquals(1, atMe.getAtMeInfos().size());
        // The stored at-me entry keeps the message id 88 and the sender "u31".
        assertEquals(88L, atMe.getAtMeInfos().get(0).getMessageId());
        assertEquals("u31", atMe.getAtMeInfos().get(0).getSenderUid());
        // updateMsgId(99) comes back as getLastReadTime 99, and setReadTime(5) comes back as
        // getLastSendTime 5.
        assertEquals(99L, reread.getExtension(ConversationTimestamps.class).getLastReadTime());
        assertEquals(5L, reread.getExtension(ConversationTimestamps.class).getLastSendTime());

        // an empty draft is no draft: its row goes
        ConversationLastMessage cleared = reread.getExtension(ConversationLastMessage.class);
        cleared.isMentioned("");
        reread.removeItem(cleared);
        IMSDKInstanceHolder.INSTANCE.clear();
        // After the empty text is written and the state cleared, the draft reads null.
        assertNull(manager().getConversation("c30").getExtension(ConversationLastMessage.class).getDraft());
    }
}
