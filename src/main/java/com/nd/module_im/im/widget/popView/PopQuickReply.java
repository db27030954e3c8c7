package com.nd.module_im.im.widget.popView;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.module_im.R;

/**
 * The quick replies over the chat list: the user's own replies (kept per user) or, for a flower thank-you, the
 * replies given; picking one hands it to the listener.
 */
public class PopQuickReply {

    /**
     * Receives the row position and the reply text.
     */
    public interface onItemSelectListener {
        void onItemSelect(int pos, String content);
    }

    private final Context mContext;
    /**
     * Stored per user id, so each account has its own saved replies.
     */
    private final SharedPreferences mPrefs;
    private ListView mListView;
    private onItemSelectListener mListener;
    private String[] mReplies;
    /**
     * Read through isAllowEdit by callers; nothing in this class changes behaviour on it.
     */
    private boolean mAllowEdit = true;

    public PopQuickReply(Context context, long uid) {
        mContext = context;
        mPrefs = context.getSharedPreferences("im_quick_reply_" + uid, Context.MODE_PRIVATE);
    }

    public void setListView(ListView listView) {
        mListView = listView;
        // The text is read from the adapter shown at tap time, so it is the user's own reply or
        // one of the given replies, whichever was shown.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            String content = (String) parent.getItemAtPosition(position);
            if (mListener != null) {
                mListener.onItemSelect(position, content);
            }
        });
    }

    public void setOnItemSelectListener(onItemSelectListener listener) {
        mListener = listener;
    }

    /** Replies to offer instead of the user's own; null goes back to the user's own. */
    public void setQuickReply(String[] replies) {
        mReplies = replies;
    }

    public void setAllowEdit(boolean allowEdit) {
        mAllowEdit = allowEdit;
    }

    public boolean isAllowEdit() {
        return mAllowEdit;
    }

    /**
     * Priority order: the given replies, then the saved ones, then the built-in resource list.
     * Saved replies are one string split on newlines, so "Yes\nNo" gives two rows.
     */
    private String[] getReplies() {
        if (mReplies != null) {
            return mReplies;
        }
        String saved = mPrefs.getString("replies", null);
        return saved != null ? saved.split("\n") : mContext.getResources().getStringArray(R.array.im_chat_quick_replies);
    }

    public boolean isShow() {
        return mListView != null && mListView.getVisibility() == View.VISIBLE;
    }

    public void show(RecyclerView anchor, int maxHeight) {
        if (mListView == null) {
            return;
        }
        // The adapter is rebuilt on every show, so changes to saved or given replies appear the
        // next time. setListView must have been called first, or nothing is shown.
        mListView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, getReplies()));
        mListView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }
}
