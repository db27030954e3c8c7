// Stand-in for the sign-in library's organization node of a user (com.nd.smartcan.accountclient): the user's org.
package com.nd.smartcan.accountclient.core;

public class OrgNode {

    private final long mOrgId;

    public OrgNode(long orgId) {
        mOrgId = orgId;
    }

    public long getOrgId() {
        return mOrgId;
    }
}
