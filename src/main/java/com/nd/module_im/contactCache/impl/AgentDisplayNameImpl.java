/*
 * Supplies the display name for an agent user contact: the user's cached name, or null when the
 * contact itself is null.
 */
package com.nd.module_im.contactCache.impl;

import com.nd.module_im.contactCache.IContactDisplayName;

import nd.sdp.android.im.core.agent.AgentUser;

public class AgentDisplayNameImpl implements IContactDisplayName<AgentUser>{
    @Override
    public CharSequence getDisplayName(AgentUser contact) {
        if(contact == null) {
            return null;
        }
        return contact.getCacheName();
    }
}
