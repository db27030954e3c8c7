/*
 * Checks the lookup order of AgentUserCache: memory first, then the AgentUserDao table, then
 * AgentEndpoints. getAgentUser answers only what is already cached and starts a background fetch,
 * while getOrFetchAgentUser fetches in the foreground. refreshLanguageCache empties memory and the
 * table only when the app's locale differs from the one seen before. The locale is changed through
 * Resources and put back in a finally block so later tests keep it.
 */
package nd.sdp.android.im.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.Configuration;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import nd.sdp.android.im.ImServersTestBase;
import nd.sdp.android.im.core.SdkContext;
import standin.server.AgentEndpoints;

/** Agent users by uri: memory, then the database, then the agent server; a new locale empties both caches. */
@RunWith(RobolectricTestRunner.class)
public class AgentUserCacheTest extends ImServersTestBase {

    @Test
    public void lookupGoesMemoryDatabaseServer() throws Exception {
        // The uris carry the host's uid so they differ from those of other tests.
        final String a = "agent-a-" + uid;
        final String c = "agent-c-" + uid;
        AgentEndpoints.putAgentUser(a, "bot", "Helper");
        AgentEndpoints.putAgentUser(c, "bot", "Helper");
        // the first lookup answers null and fetches in the background (which may still write after its user shows)
        assertNull(AgentUserCache.getAgentUser(c));
        waitFor(() -> AgentUserCache.getAgentUser(c) != null);
        // The background fetch also wrote a row to the database.
        assertEquals("Helper", AgentUserDao.findAgentUser(c).getAgentUser());

        // fetched in the foreground and kept in memory: neither the server nor the database is asked again
        assertEquals("Helper", AgentUserCache.getOrFetchAgentUser(a).getAgentUser());
        AgentEndpoints.putAgentUser(a, "bot", "Renamed");
        AgentUserDao.deleteAllAgentUsers();
        assertEquals("Helper", AgentUserCache.getOrFetchAgentUser(a).getAgentUser());

        // a user in the database only
        AgentUser stored = new AgentUser();
        stored.setUri("agent-b-" + uid);
        stored.setCacheName("Stored");
        AgentUserDao.saveAgentUser(stored);
        assertEquals("Stored", AgentUserCache.getOrFetchAgentUser("agent-b-" + uid).getCacheName());
        // A uri known neither to the table nor to the server gives null.
        assertNull(AgentUserCache.getOrFetchAgentUser("agent-none-" + uid));

        // a new locale empties memory and database: the user comes again from the server
        AgentUserCache.refreshLanguageCache();
        AgentUserDao.saveAgentUser(stored);
        AgentUserCache.refreshLanguageCache();
        // The row saved between two refreshes survives, so a refresh with an unchanged locale
        // leaves the table alone.
        assertNotNull(AgentUserDao.findAgentUser("agent-b-" + uid));
        Resources resources = SdkContext.getAppContext().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        // Picks a language different from the current one: French, unless the locale is already
        // French, in which case German.
        configuration.locale = "fr".equals(locale.getLanguage()) ? Locale.GERMAN : Locale.FRENCH;
        resources.updateConfiguration(configuration, null);
        try {
            AgentUserCache.refreshLanguageCache();
            assertNull(AgentUserDao.findAgentUser("agent-b-" + uid));
            // "Renamed" comes straight from the server, showing that the memory cache was emptied
            // along with the table.
            assertEquals("Renamed", AgentUserCache.getOrFetchAgentUser(a).getAgentUser());
        } finally {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, null);
        }
    }
}
