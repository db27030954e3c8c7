/*
 * Resolves a key to an official account detail for the contact cache. It checks the followed
 * accounts by URI first. It then falls back to the agent user cache and fetches the account by the
 * agent's numeric id. A miss at both steps ends in ContactProviderException, never a null return.
 */
package com.nd.module_im.contactCache.impl;

import android.support.annotation.NonNull;

import com.nd.module_im.contactCache.IContactProvider;
import com.nd.module_im.contactCache.exception.ContactProviderException;

import nd.sdp.android.im.contact.psp.MyOfficialAccounts;
import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.core.agent.AgentUser;
import nd.sdp.android.im.core.agent.AgentUserCache;

public class PspProviderImpl implements IContactProvider<OfficialAccountDetail> {

    @Override
    @NonNull
    public OfficialAccountDetail getContact(String key) throws ContactProviderException {
        OfficialAccountDetail ret = null;

        //从我的psp里寻找
        ret = MyOfficialAccounts.INSTANCE.getPspInfoByUri(key);

        if (ret == null) {
            // Reached only when the key is not among the followed accounts; a null agent skips the
            // fetch and leads straight to the exception below.
            AgentUser agent = AgentUserCache.getOrFetchAgentUser(key);
            if (agent != null) {
                try {
                    long agentId = Long.parseLong(agent.getAgentUser());
                    ret = OfficialAccountUtil.fetchAndSaveAccount(agentId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Turning a miss into ContactProviderException is what lets getContact keep its @NonNull
        // contract.
        if (ret == null) {
            throw new ContactProviderException("get psp is null");
        }

        return ret;
    }
}
