/*
 * Lists messages without the loading row that the parent adapter keeps at position 0. The
 * constructor hides that row, and the count, view type, lookup and bind methods all drop the
 * parent's offset of one, so adapter position equals list index. The conversation passed up is
 * null, so the parent's burn-after-reading step never runs here.
 */
package com.nd.module_im.im.adapter;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * The server-history list: the chat list's rows without the "loading earlier" row (the history screen shows its
 * own header and footer while it fetches).
 */
public class MessageHistoryAdapter extends SDPMessageAdapter {

    public MessageHistoryAdapter(FragmentActivity activity, List<ISDPMessage> messages) {
        // No RecyclerView and no conversation are passed; getStateText and the holders still work,
        // because they read only the messages and the activity.
        super(activity, null, messages, null);
        // Sets the parent's mShowMore to false; the parent's position-0 branch is bypassed below
        // anyway.
        removeMoreProgressBar(true);
    }

    @Override
    public int getItemCount() {
        // No extra row: three messages give a count of 3, not the parent's 4.
        return mMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the parent's private TYPE_MESSAGE, so onCreateViewHolder always builds a
        // MessageHolder and never the indicator row.
        return 1;
    }

    @Override
    public ISDPMessage getMessage(int position) {
        // Index without the parent's minus one: position 0 is mMessages.get(0).
        return mMessages.get(position);
    }

    /**
     * Overridden so position 0 is bound as a message instead of hitting the parent's indicator
     * branch.
     */
    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        ((MessageHolder) holder).bind(getMessage(position));
    }
}
