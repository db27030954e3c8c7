/*
 * Group search result whose entity kind is always GROUP, with the group id kept as the generic id.
 */
package com.nd.module_im.search_v2.pojo;

import com.nd.module_im.search_v2.utils.MatchTypes;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * A group found by a search.
 */
public class GroupResult extends SearchResult {
    private GroupResult(String gid, String convId, String name, MatchTypes matchTypes) {
        super(gid, convId, name, matchTypes);
    }

    public static GroupResult newInstance(String gid, String convId, String name, MatchTypes matchTypes) {
        return new GroupResult(gid, convId, name, matchTypes);
    }

    /**
     * Same value as getId(), under a group-specific name.
     */
    public String getGid() {
        return mId;
    }

    @Override
    public MessageEntity getEntity() {
        return MessageEntity.GROUP;
    }
}
