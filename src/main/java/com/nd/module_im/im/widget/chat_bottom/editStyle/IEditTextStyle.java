package com.nd.module_im.im.widget.chat_bottom.editStyle;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nd.android.sdp.im.common.emotion.library.view.EmotionAppcompatEditText;

/** The look of the chat's input box. */
public interface IEditTextStyle {
    /**
     * Both methods give drawables for the box passed in; the context is there for resources.
     */
    Drawable getBackgroundDrawble(Context context, EmotionAppcompatEditText editText);

    Drawable getCursorDrawable(Context context);
}
