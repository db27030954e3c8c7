/*
 * Walks the no-disturb flag through every way it changes, in one test, since each step depends on
 * the server state the step before left. The manager sets flags and tells its observers. A
 * POL_ND_CHANGE system notice makes it query one conversation, sync() pulls the changes made since
 * its previous run, and NoDisturbClearer drops the flag. Writes made directly with NoDisturbCom
 * play another device changing the server, and waitFor from ImServersTestBase waits for observer
 * calls that may come later.
 */
package nd.sdp.android.im.sdk.im.noDisturb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.ImServersTestBase;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.core.noDisturb.NoDisturbClearer;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbCom;
import nd.sdp.android.im.sdk.im.conversation.ConversationNotifiable;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/** No-disturb: set, query on the server's notice, incremental sync, cleared on leaving. */
@RunWith(RobolectricTestRunner.class)
public class NoDisturbTest extends ImServersTestBase {

    private final NoDisturbManager manager = NoDisturbManager.INSTANCE;

    @Test
    public void setQuerySyncAndClear() throws Exception {
        // Each observer call as "cid on", e.g. "nd-1 true".
        final List<String> told = new ArrayList<>();
        NoDisturbObserver observer = (cid, on) -> told.add(cid + " " + on);
        manager.addNoDisturbObserver(observer);
        try {
            // a conversation that is open, and one that is not
            IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("nd-1", "72001", EntityGroupType.P2P);
            // Setting works whether or not the conversation exists locally.
            assertTrue(manager.setNoDisturb("nd-1", true));
            assertTrue(manager.setNoDisturb("nd-2", true));
            waitFor(() -> told.contains("nd-1 true") && told.contains("nd-2 true"));
            assertTrue(manager.isNoDisturb("nd-1"));
            assertTrue(manager.isNoDisturb("nd-2"));
            // After the holder is cleared, nd-1 is fetched again and still reports notifications
            // enabled.
            IMSDKInstanceHolder.INSTANCE.clear();
            assertTrue(IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation("nd-1")
                    .getExtension(ConversationNotifiable.class).isNotifyEnabled());

            // another device changes the server: the notice makes the SDK query it
            NoDisturbCom.setNoDisturb("nd-3", true);
            SystemMessageImpl notice = new SystemMessageImpl();
            notice.setRawMessage("{\"cmd\":\"POL_ND_CHANGE\",\"convid\":\"nd-3\"}");
            // Handed to the IM processor as if it came from the server, so the SDK queries nd-3.
            BusinessProcessorFactory.instance.getIMProcessor().onSystemMessage(notice);
            assertTrue(manager.isNoDisturb("nd-3"));
            // The server holds one entry for nd-3.
            assertEquals(1, NoDisturbCom.queryNoDisturb(Collections.singletonList("nd-3")).entities.size());

            // the incremental sync takes the changes since the last one
            manager.sync();
            NoDisturbCom.setNoDisturb("nd-2", false);
            NoDisturbCom.setNoDisturb("nd-4", true);
            // Takes only the two changes made since the previous sync.
            manager.sync();
            waitFor(() -> told.contains("nd-2 false") && told.contains("nd-4 true"));
            assertFalse(manager.isNoDisturb("nd-2"));
            assertTrue(manager.isNoDisturb("nd-4"));

            // leaving a conversation clears it
            NoDisturbClearer.clearNoDisturb("nd-1");
            assertFalse(manager.isNoDisturb("nd-1"));
        } finally {
            manager.removeNoDisturbObserver(observer);
        }
    }
}
