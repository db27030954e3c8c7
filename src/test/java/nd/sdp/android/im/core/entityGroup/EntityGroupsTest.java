/*
 * Exercises entity-group lookups against the IM server state kept by ImServerState.
 * EntityGroupIdResolver answers from its local store, or asks the server and keeps the answer.
 * P2PEntityGroupRequest fetches a one-to-one group by peer uri or by conversation id. A
 * merged-forward message first uploads its item list, then goes to the transport, and
 * ForwardMessageFetcher later reads the list back by the message's rid.
 */
package nd.sdp.android.im.core.entityGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.ImServersTestBase;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.AssociateMessageImpl;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroup;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroupRequest;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.ForwardMessageFetcher;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import standin.server.ImServerState;

/** Entity groups of conversations, one-to-one entity groups, and merged-forward lists on the entity-group server. */
@RunWith(RobolectricTestRunner.class)
public class EntityGroupsTest extends ImServersTestBase {

    @Test
    public void entityGroupOfAConversationIsFetchedThenKept() {
        // Creates a one-to-one conversation between this user and 71001 on the server and takes
        // its id.
        String cid = ImServerState.p2p(String.valueOf(uid), "71001").id;
        // Before any fetch, the local lookup has nothing and answers "".
        assertEquals("", EntityGroupIdResolver.getEntityGroupIdLocal(EntityGroupType.P2P, cid));
        // For a P2P conversation, the entity group id the server gives equals the conversation id.
        assertEquals(cid, EntityGroupIdResolver.getEntityGroupId(EntityGroupType.P2P, cid));
        assertEquals(cid, EntityGroupIdResolver.getEntityGroupIdLocal(EntityGroupType.P2P, cid));
        // An id the server does not know gives "" rather than null.
        assertEquals("", EntityGroupIdResolver.getEntityGroupId(EntityGroupType.P2P, "unknown"));
    }

    @Test
    public void p2pEntityGroupByPeerOrConversation() throws Exception {
        P2PEntityGroup byPeer = P2PEntityGroupRequest.fetchByUri("71002");
        assertTrue(byPeer.getMember1().equals("71002") || byPeer.getMember2().equals("71002"));
        P2PEntityGroup byConversation = P2PEntityGroupRequest.fetchByConvId(byPeer.getConvid());
        assertEquals(byPeer.getGid(), byConversation.getGid());
        // An unknown conversation gives null.
        assertNull(P2PEntityGroupRequest.fetchByConvId("unknown"));
    }

    /**
     * Time is 1000 + id, so items 1 and 2 get 1001 and 1002. The content is a header line, a blank
     * line, then the text.
     */
    private static ForwardMessage forward(long id, String text) {
        ForwardMessage m = new ForwardMessage();
        m.setMsgId(id);
        m.setTime(1000 + id);
        m.setSender("71003");
        m.setConversationId("c-old");
        m.setContent("Content-Type: text/plain\r\n\r\n" + text);
        return m;
    }

    @Test
    public void mergedForwardListIsSentThenFetchedBack() throws Exception {
        String cid = ImServerState.p2p(String.valueOf(uid), "71004").id;
        ConversationImpl conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .createNewConversation(cid, "71004", EntityGroupType.P2P);
        List<ForwardMessage> items = new ArrayList<>();
        items.add(forward(1, "first"));
        items.add(forward(2, "second"));
        // The values 1001 and 1002 match the times of the two items, and "first..." is the summary
        // text.
        AssociateMessageImpl sent = (AssociateMessageImpl) SDPMessageFactory.createAssociateMessage(items, 1001, 1002,
                "Chat", "first...", EntityGroupType.P2P.getValue());
        assertTrue(conversation.deleteMessage(sent));
        // the list goes to the server first; the message then goes to the transport with the list's id
        waitFor(() -> {
            Intent in;
            while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (in.getIntExtra("CODE", 0) == 10023) {
                    return true;
                }
            }
            return false;
        });
        // The rid is the id of the uploaded list, set once the upload finished.
        assertNotNull(sent.getRid());

        // Only the rid and the type are set, as on a message that has just arrived.
        AssociateMessageImpl received = new AssociateMessageImpl();
        received.setRid(sent.getRid());
        received.setEntityGroupType(EntityGroupType.P2P);
        // toList collects every emission, and toBlocking().single() blocks until the stream
        // completes.
        List<List<ForwardMessage>> lists = ForwardMessageFetcher.fetchForwardMessages(received).toList().toBlocking().single();
        // The first emitted list is empty, and the second holds the two items from the server.
        assertTrue(lists.get(0).isEmpty());
        List<ForwardMessage> fetched = lists.get(1);
        assertEquals(2, fetched.size());
        // The raw message is the text after the header block and the blank line.
        assertEquals("second", fetched.get(1).getMessage().getRawMessage());
        // The fetch also stores the fetched items on the message itself.
        assertEquals(fetched, received.getMessageList().messages);
    }
}
