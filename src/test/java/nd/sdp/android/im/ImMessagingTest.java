package nd.sdp.android.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nd.sdp.core.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/** Sending, receiving and recalling messages in conversations, the transport replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class ImMessagingTest {

    private static final String PEER = "62001";

    private ImTestHost host;
    private ImLifecycleTest.Heard heard;

    @Before
    public void setUp() throws Exception {
        host = new ImTestHost();
        heard = new ImLifecycleTest.Heard();
        _IMManager.instance.addIMObserver(heard);
        host.started();
    }

    private static SDPMessageImpl stored(Conversation c, ISDPMessage m) {
        return MessageDbUtils.getMessageByLocalId(c.getDraft(), m.getLocalMsgID());
    }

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
        assertEquals(MessageStatus.SEND_SENDING, stored(c, m).getStatus());

        host.pump();
        SDPMessageImpl done = stored(c, m);
        assertEquals(MessageStatus.SEND_SUCCESS, done.getStatus());
        assertEquals(1L, done.getMsgId());
        assertEquals(System.currentTimeMillis() / 1000, done.getTime() >> 32, 5);
        assertTrue(heard.events.contains(m));
        assertTrue(chat.events.contains(m));
        assertEquals(m, c.getLastMessage());
    }

    @Test
    public void sendToAConversationWithoutMeIsForbiddenAndToAnUnknownOneFails() {
        CoreService.declareConversation("9001", 1, PEER, "62002");
        Conversation notMine = _IMManager.instance.createConversation("9001", PEER, EntityGroupType.P2P);
        Conversation unknown = _IMManager.instance.createConversation("9002", "62003", EntityGroupType.P2P);
        ISDPMessage forbidden = send(notMine, "x");
        ISDPMessage failed = send(unknown, "y");
        host.pump();
        assertEquals(MessageStatus.SEND_FORBIDDEN, stored(notMine, forbidden).getStatus());
        assertEquals(MessageStatus.SEND_FAIL, stored(unknown, failed).getStatus());
    }
}
