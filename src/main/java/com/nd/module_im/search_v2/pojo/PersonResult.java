/*
 * Person search result built through Builder, with the uid as id and the nickname as name, plus an
 * organisation code and node name that can be filled in after creation. Ordering compares only the
 * match quality, so sorting a list puts full matches first.
 */
package com.nd.module_im.search_v2.pojo;

import com.nd.module_im.search_v2.utils.MatchTypes;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * A person found by a search, with the organisation code and node of the user when asked for.
 * Results sort by how well they matched.
 */
public class PersonResult extends SearchResult implements Comparable<PersonResult> {
    private String mOrgCode;
    private String mNodeName;

    /**
     * Fields left unset on the builder stay null here, except matchTypes, which defaults to
     * NO_MATCH.
     */
    private PersonResult(Builder builder) {
        super(builder.uid, builder.convId, builder.nickname, builder.matchTypes);
        mOrgCode = builder.orgCode;
        mNodeName = builder.nodeName;
    }

    public String getUid() {
        return mId;
    }

    public String getNickname() {
        return mName;
    }

    public String getOrgCode() {
        return mOrgCode;
    }

    public String getNodeName() {
        return mNodeName;
    }

    /**
     * Replaces the name rather than adding to it; setMainTitle then shows the new value.
     */
    public void appendNickname(String nickname) {
        mName = nickname;
    }

    public void appendOrgCode(String orgCode) {
        mOrgCode = orgCode;
    }

    public void appendNodeName(String nodeName) {
        mNodeName = nodeName;
    }

    @Override
    public MessageEntity getEntity() {
        return MessageEntity.PERSON;
    }

    /**
     * Uses the enum's declaration order, so FULL sorts before START, CONTAIN and NO_MATCH; two
     * results with the same match type compare equal whatever their names.
     */
    @Override
    public int compareTo(PersonResult another) {
        return mMatchTypes.compareTo(another.mMatchTypes);
    }

    public static class Builder {
        private final String uid;
        private String convId;
        private String nickname;
        private String orgCode;
        private String nodeName;
        /**
         * Default so compareTo meets no null unless matchTypes(null) is called.
         */
        private MatchTypes matchTypes = MatchTypes.NO_MATCH;

        public Builder(String uid) {
            this.uid = uid;
        }

        public Builder convId(String convId) {
            this.convId = convId;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder orgCode(String orgCode) {
            this.orgCode = orgCode;
            return this;
        }

        public Builder nodeName(String nodeName) {
            this.nodeName = nodeName;
            return this;
        }

        public Builder matchTypes(MatchTypes matchTypes) {
            this.matchTypes = matchTypes;
            return this;
        }

        public PersonResult build() {
            return new PersonResult(this);
        }
    }
}
