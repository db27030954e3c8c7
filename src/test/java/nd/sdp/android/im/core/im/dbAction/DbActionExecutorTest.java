/*
 * Checks that DbActionExecutor writes the queued database actions for one received message as a
 * single unit. Actions are queued under the message's local id, the conversation adds its own
 * through onMessageArrived, and executeAction runs the whole chain. It answers true only when
 * everything committed. The test first receives a message normally, then breaks the messages table
 * and checks that none of the second message's rows remain.
 */
package nd.sdp.android.im.core.im.dbAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationDbOperator;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.dbAction.actions.MessageCompleteAction;
import nd.sdp.android.im.core.im.dbAction.actions.MessageUpdateAction;
import nd.sdp.android.im.core.im.imCore.messageComplete.InboxDao;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.observer.MessageObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A received message's rows (inbox position, message, conversation) are written together or not at all. */
@RunWith(RobolectricTestRunner.class)
public class DbActionExecutorTest {

    /**
     * All messages go to "c50" from "u50". The time puts 100 + msgId in the upper 32 bits, so
     * msgId 7 gives 107 << 32 = 459561500672. Unread messages raise the conversation's unread
     * count.
     */
    private static SDPMessageImpl received(String text, long msgId, long inboxId) {
        SDPMessageImpl message = TextMessageImpl.newInstance(text);
        message.setConversationId("c50");
        message.setSender("u50");
        message.setMsgId(msgId);
        message.setTime((100L + msgId) << 32);
        message.setInBoxMsgId(inboxId);
        message.setRead(false);
        return message;
    }

    /** Queues what AbstractMessageReceiver queues for one message (the conversation adds its own row), runs it. */
    private static boolean receive(SDPMessageImpl message, ConversationImpl conversation) {
        // The local id is the key of the chain, and the same key is used to queue and to run it.
        String id = message.getLocalMsgID();
        DbActionExecutor.INSTANCE.addAction(id, new MessageCompleteAction(message));
        DbActionExecutor.INSTANCE.addAction(id, new MessageUpdateAction(message));
        conversation.onMessageArrived(message);
        return DbActionExecutor.INSTANCE.executeAction(id);
    }

    @Test
    public void writesOneMessageInOneTransaction() throws Exception {
        // A fixed uid gives this test its own database.
        _IMManager.instance.setIMManager(51001L, RuntimeEnvironment.getApplication());
        ConversationImpl conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .createNewConversation("c50", "u50", EntityGroupType.P2P);

        final List<ISDPMessage> heard = new ArrayList<>();
        conversation.addObserver(new MessageObserver() {
            public void onMessageReceived(ISDPMessage message) { }
            public void onMessageSent(ISDPMessage message) { heard.add(message); }   // the chat reads it as received
            public void onMessageFailed(ISDPMessage message) { }
            public void onMessageChanged(ISDPMessage message, String action) { }
        });

        SDPMessageImpl first = received("one", 7L, 70L);
        assertTrue(receive(first, conversation));
        // The observer was told exactly once, about this message.
        assertEquals(Arrays.<ISDPMessage>asList(first), heard);
        assertSame(first, conversation.getLastMessage());
        assertEquals(1, conversation.getCount());
        assertNotNull(MessageDbUtils.getMessageByMsgId("c50", 7L));
        assertEquals(1, InboxDao.loadInboxItems().size());
        // The conversation row read from the database counts the one unread message.
        assertEquals(1, ((ConversationImpl) ConversationDbOperator.findConversationById("c50")).getBean().getUnreadCount());
        // the chain ran once and is gone
        assertFalse(DbActionExecutor.INSTANCE.executeAction(first.getLocalMsgID()));

        // a message the messages table cannot take: nothing of its chain stays
        ImDbUtils.getImDb().execNonQuery("drop table messages");
        // The new table has only two columns, so writing the message row fails inside the chain.
        ImDbUtils.getImDb().execNonQuery("create table messages (localMsgId TEXT PRIMARY KEY, conversationId TEXT)");
        SDPMessageImpl second = received("two", 8L, 80L);
        assertFalse(receive(second, conversation));
        // The inbox still holds one item, so the second message's inbox row was rolled back with
        // the rest of its chain.
        assertEquals(1, InboxDao.loadInboxItems().size());
        assertNull(MessageDbUtils.getMessageByMsgId("c50", 8L));
    }
}
