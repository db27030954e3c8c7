package nd.sdp.android.im.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nd.sdp.android.im.ImServersTestBase;
import standin.server.AgentEndpoints;

/** Agent users by uri: memory, then the database, then the agent server; a new locale empties both caches. */
@RunWith(RobolectricTestRunner.class)
public class AgentUserCacheTest extends ImServersTestBase {

    @Test
    public void lookupGoesMemoryDatabaseServer() throws Exception {
        final String a = "agent-a-" + uid;
        AgentEndpoints.putAgentUser(a, "bot", "Helper");
        // the first lookup answers null and fetches in the background
        assertNull(AgentUserCache.getAgentUser(a));
        waitFor(() -> AgentUserCache.getAgentUser(a) != null);
        assertEquals("Helper", AgentUserDao.findAgentUser(a).getAgentUser());

        // kept in memory: neither the server nor the database is asked again
        AgentEndpoints.putAgentUser(a, "bot", "Renamed");
        AgentUserDao.deleteAllAgentUsers();
        assertEquals("Helper", AgentUserCache.getOrFetchAgentUser(a).getAgentUser());

        // a user in the database only
        AgentUser stored = new AgentUser();
        stored.setUri("agent-b-" + uid);
        stored.setCacheName("Stored");
        AgentUserDao.saveAgentUser(stored);
        assertEquals("Stored", AgentUserCache.getOrFetchAgentUser("agent-b-" + uid).getCacheName());
        assertNull(AgentUserCache.getOrFetchAgentUser("agent-none-" + uid));

        // a new locale empties memory and database: the user comes again from the server
        AgentUserCache.refreshLanguageCache();
        AgentUserDao.saveAgentUser(stored);
        AgentUserCache.refreshLanguageCache();
        assertNotNull(AgentUserDao.findAgentUser("agent-b-" + uid));
        RuntimeEnvironment.setQualifiers("fr");
        AgentUserCache.refreshLanguageCache();
        assertNull(AgentUserDao.findAgentUser("agent-b-" + uid));
        assertEquals("Renamed", AgentUserCache.getOrFetchAgentUser(a).getAgentUser());
    }
}
