package com.nd.module_im.im.widget.popView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.nd.module_im.R;

/** The "n new messages" tip over the chat list: counts the messages that arrived below the visible part. */
public class ChatPopNewMessage extends AppCompatTextView {
    /**
     * Counts arrivals since the tip was last hidden. Any visibility other than VISIBLE resets it.
     */
    private int mCount;

    public ChatPopNewMessage(Context context) {
        super(context);
    }

    public ChatPopNewMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCount() {
        mCount++;
        // Only the text changes here; checkVisibility must be called to show the tip.
        setText(getResources().getString(R.string.im_chat_messages_unread, mCount));
    }

    public int getCount() {
        return mCount;
    }

    /** Shown while there are counted messages. */
    public void checkVisibility() {
        setVisibility(mCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            // Hiding the tip by any route clears the count, so the next message starts again from
            // one.
            mCount = 0;
        }
    }
}
