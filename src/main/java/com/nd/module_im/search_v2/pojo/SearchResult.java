/*
 * Common base of all search results: a fixed id, conversation id and match type, a replaceable
 * name, and row binding that lets each subclass choose its avatar through getEntity. Being
 * Serializable, results can be put into bundles.
 */
package com.nd.module_im.search_v2.pojo;

import android.widget.ImageView;
import android.widget.TextView;

import com.nd.module_im.common.singleton.AvatarManger;
import com.nd.module_im.search_v2.utils.MatchTypes;

import java.io.Serializable;

import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * One contact found by a search: its id, conversation id, name and kind, and how it matched.
 */
public abstract class SearchResult implements Serializable {
    protected final String mId;
    protected final String mConvId;
    /**
     * Not final because PersonResult.appendNickname replaces it.
     */
    protected String mName;
    protected final MatchTypes mMatchTypes;

    protected SearchResult(String id, String convId, String name, MatchTypes matchTypes) {
        mId = id;
        mConvId = convId;
        mName = name;
        mMatchTypes = matchTypes;
    }

    public abstract MessageEntity getEntity();

    public String getId() {
        return mId;
    }

    public String getConvId() {
        return mConvId;
    }

    public String getName() {
        return mName;
    }

    public MatchTypes getMatchTypes() {
        return mMatchTypes;
    }

    public void setAvatar(ImageView imageView) {
        // The kind returned by getEntity decides which avatar source is used for this id.
        AvatarManger.instance.displayAvatar(getEntity(), mId, imageView, true);
    }

    public void setMainTitle(TextView textView) {
        // A null name falls back to the id, so an unnamed contact is still labelled.
        textView.setText(mName == null ? mId : mName);
    }
}
