/*
 * Search result whose entity kind is whatever the caller gives, unlike the fixed kinds of the
 * other results, so the avatar loading in setAvatar follows it.
 */
package com.nd.module_im.search_v2.pojo;

import com.nd.module_im.search_v2.utils.MatchTypes;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * An agent (app, friend, group or official-account agent) found by a search.
 */
public class AgentResult extends SearchResult {
    /**
     * Stored as given at creation and returned unchanged by getEntity.
     */
    private final MessageEntity mEntity;

    private AgentResult(MessageEntity entity, String id, String convId, String name, MatchTypes matchTypes) {
        super(id, convId, name, matchTypes);
        mEntity = entity;
    }

    public static AgentResult newInstance(MessageEntity entity, String id, String convId, String name, MatchTypes matchTypes) {
        return new AgentResult(entity, id, convId, name, matchTypes);
    }

    @Override
    public MessageEntity getEntity() {
        return mEntity;
    }
}
