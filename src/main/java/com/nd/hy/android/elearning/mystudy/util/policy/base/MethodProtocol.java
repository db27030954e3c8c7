/*
 * Wraps a page URI string unchanged and fixed at construction; it may be empty, which is what
 * MyStudyFacade returns when no page is configured.
 */
package com.nd.hy.android.elearning.mystudy.util.policy.base;

/** A call into another module: the component page (cmp URI) that serves it. */
public class MethodProtocol {

    private final String mCmpUri;

    public MethodProtocol(String cmpUri) {
        mCmpUri = cmpUri;
    }

    /** The page's URI, ready for the id of what it opens to be appended; empty when no module serves it. */
    public String getCmpUri() {
        return mCmpUri;
    }
}
