// Stands in for the maker's emotion library's EmotionView: the smiley keyboard. Its keys insert "[name]" codes into
// the input box; sendGif hands a GIF smiley to the event.
package com.nd.android.sdp.im.common.emotion.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.android.sdp.im.common.emotion.library.IEmotionEventV2;

public class EmotionView extends LinearLayout {
    private IEmotionEventV2 mEvent;
    private EditText mEditText;

    public EmotionView(Context context) {
        super(context);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int groupSize, IEmotionEventV2 event, EmotionAppcompatEditText editText, int width) {
        mEvent = event;
        mEditText = editText;
    }

    /** A smiley key: its code goes into the input box at the cursor. */
    public void insert(String name) {
        if (mEditText != null) {
            mEditText.getText().insert(Math.max(mEditText.getSelectionStart(), 0), "[" + name + "]");
        }
    }

    /** A GIF smiley key. */
    public void sendGif(String code, int width, int height, long size) {
        if (mEvent != null) {
            mEvent.onEmotionSend(code, width, height, size);
        }
    }
}
