/*
 * Seeds a user nickname, an official account with its agent user, and a plain agent user. It then
 * resolves each one through the contact cache by type and key and expects the display name.
 */
package com.nd.module_im.contactCache;

import static org.junit.Assert.assertEquals;

import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Settings;
import standin.server.AgentEndpoints;
import standin.server.PspEndpoints;

/** Contact display names from the contact cache: a user, an official account (by its agent uri) and an agent, by name. */
@RunWith(RobolectricTestRunner.class)
public class ContactDisplayNameTest {

    /**
     * The call blocks on the observable and keeps only its last emission, so any earlier
     * placeholder value is ignored; an observable that completes empty makes last() throw.
     */
    private static String name(ContactCacheType type, String key) {
        return ContactCacheManager.getInstance().getDisplayNameExceptKey(type, key).toBlocking().last().toString();
    }

    @Test
    public void usersAccountsAndAgentsShowByName() throws Exception {
        ScreenTests.start();
        Settings.set("user.7401.nickName", "Fay");
        PspEndpoints.putAccount(9401, "Weather", "281474976809401", "cpsp9401", "PSP");
        AgentEndpoints.putAgentUser("281474976809401", "psp", "9401");
        AgentEndpoints.putAgentUser("281474976709402", "helper", "Helper");

        assertEquals("Fay", name(ContactCacheType.USER, "7401"));
        // The PSP key is the agent uri given to both putAccount and putAgentUser, and the expected
        // name is the account's "Weather", not the agent user's value.
        assertEquals("Weather", name(ContactCacheType.PSP, "281474976809401"));
        assertEquals("Helper", name(ContactCacheType.AGENT, "281474976709402"));
    }
}
