/*
 * Official-account search result keyed by its uri, whose entity kind is always PUBLIC_NUMBER.
 */
package com.nd.module_im.search_v2.pojo;

import com.nd.module_im.search_v2.utils.MatchTypes;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * An official account found by a search.
 */
public class PspResult extends SearchResult {
    /**
     * Takes name before convId, unlike the superclass constructor, and reorders them when passing
     * them up.
     */
    private PspResult(String uri, String name, String convId, MatchTypes matchTypes) {
        super(uri, convId, name, matchTypes);
    }

    public static PspResult newInstance(String uri, String name, String convId, MatchTypes matchTypes) {
        return new PspResult(uri, name, convId, matchTypes);
    }

    @Override
    public MessageEntity getEntity() {
        return MessageEntity.PUBLIC_NUMBER;
    }
}
