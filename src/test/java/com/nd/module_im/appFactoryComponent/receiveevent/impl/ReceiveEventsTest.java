/*
 * Checks that events other modules send through AppFactory reach the IM transport as messages.
 * ImTestHost supplies the Application, and AppFactory is initialized on it before host.started().
 * The test then triggers three send events for the same peer conversation and waits each time
 * until ImServerState holds a message with the expected text. onServer scans only the given
 * conversation.
 */
package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nd.sdp.android.im.ImTestHost;
import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import standin.server.ImServerState;

/** The events other modules send the IM component through the host: each message reaches the transport. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveEventsTest {
    private static final String PEER = "63001";

    @Rule
    public final ImTestHost host = new ImTestHost();

    @Before
    public void setUp() {
        // AppFactory must be initialized on the host Application before the host is started, so
        // the IM component's event handlers are in place when the events are triggered.
        AppFactory.instance().init(host.app);
        host.started();
    }

    @SuppressWarnings("unchecked")
    private static MapScriptable param(Object... pairs) {
        MapScriptable map = new MapScriptable();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Whether the server holds a message of the conversation whose content has the text. */
    private boolean onServer(String convId, String text) {
        // An unknown conversation has no messages yet, so the check returns false and the caller's
        // wait keeps polling.
        ImServerState.Conversation c = ImServerState.get(convId);
        if (c == null) {
            return false;
        }
        for (ImServerState.Message m : c.messages) {
            // Matches by substring of the stored content, since each event wraps the text in its
            // own format.
            if (m.content.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendMessageAndSyncMessagesReachTheTransport() throws Exception {
        String convId = ConversationHelper.getOrCreateConversation(PEER).getDraft();
        // Type 1 with the peer's uid as URI; the message is a JSON array of content parts, here
        // one plain-text part.
        AppFactory.instance().triggerEvent(host.app, "event_ims_message_post", param("type", 1, "URI", PEER,
                "message", "[{\"content_type\":\"text/plain\",\"content\":\"from another module\"}]"));
        host.waitFor(() -> onServer(convId, "from another module"));

        // Sends by conversation id; the msg JSON carries its own mid, and the content field holds
        // the checked text.
        AppFactory.instance().triggerEvent(host.app, "send_customIMMessage",
                param("conversationId", convId, "msg", "{\"mid\":\"1\",\"content\":\"synced\"}"));
        host.waitFor(() -> onServer(convId, "synced"));

        // Sends by the peer's uid instead of the conversation id; it is expected to land in the
        // same conversation, found by the "room7" part of the content.
        AppFactory.instance().triggerEvent(host.app, "send_customIMMessage_personal",
                param("uid", PEER, "msg", "meeting://room7"));
        host.waitFor(() -> onServer(convId, "room7"));
    }
}
