/*
 * Follows user c1 through the ConcernManager singleton and checks each change against the stub
 * server's concern record and against the local store read back through FriendManager. The steps
 * build on one another. Shake and ring path are set on the concern that addConcern stored. Removal
 * must then clear the server, the local list and getConcern alike.
 */
package nd.sdp.android.im.sdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.sdk.im.concern.ConcernManager;
import standin.server.FriendEndpoints;

/** Concerns through ConcernManager: follow, shake, ring, fetch, unfollow; is-my-concern after each change. */
@RunWith(RobolectricTestRunner.class)
public class ConcernTest extends FriendTestBase {

    @Test
    public void followShakeRingUnfollow() throws Exception {
        ConcernManager concerns = ConcernManager.INSTANCE;
        assertFalse(concerns.isMyConcern("c1"));
        // addConcern returns the stored concern; for c1 the test expects the conversation id
        // conv_c1.
        Concern followed = concerns.addConcern("c1");
        assertEquals("conv_c1", followed.conversationId);
        assertTrue(FriendEndpoints.isConcern("c1"));
        assertTrue(concerns.isMyConcern("c1"));

        concerns.setConcernShake("c1", 2);
        concerns.setConcernRingPath("c1", "ring.mp3");
        // get(0) is enough because this test's fresh user has no concern but c1.
        Concern stored = friends.getConcerns().get(0);
        assertEquals(2, stored.getShake());
        assertEquals("ring.mp3", stored.ringPath);
        assertEquals("c1", concerns.getConcern("c1").getUri());

        // removeConcern reports success with true; the following checks confirm that every place
        // that held c1 no longer does.
        assertTrue(concerns.removeConcern("c1"));
        assertFalse(FriendEndpoints.isConcern("c1"));
        assertFalse(concerns.isMyConcern("c1"));
        assertTrue(friends.getConcerns().isEmpty());
        assertNull(concerns.getConcern("c1"));
    }
}
