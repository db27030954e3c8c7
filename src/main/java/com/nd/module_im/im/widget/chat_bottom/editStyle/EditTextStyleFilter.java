/*
 * Picks one colour from two flags and builds the input box's background and cursor from it.
 * getStyle is computed once per call, and with no colour both drawables fall back to the box's
 * defaults.
 */
package com.nd.module_im.im.widget.chat_bottom.editStyle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.nd.android.sdp.im.common.emotion.library.view.EmotionAppcompatEditText;

/**
 * The input box's look: an underline in the birthday colour for a birthday user, in the burn colour in burn mode,
 * else the box keeps its own background and cursor.
 */
public class EditTextStyleFilter implements IEditTextStyleFilter {
    private static final int BIRTHDAY = 0xFFFF7F50;
    private static final int BURN = 0xFFE64A19;

    private final boolean mIsBirthdayUser;
    private final boolean mIsBurn;

    public EditTextStyleFilter(boolean isBirthdayUser, boolean isBurn) {
        mIsBirthdayUser = isBirthdayUser;
        mIsBurn = isBurn;
    }

    @Override
    public IEditTextStyle getStyle() {
        // Burn mode wins over birthday, so a birthday user chatting in burn mode gets the burn
        // colour. With neither flag the colour is null.
        final Integer color = mIsBurn ? Integer.valueOf(BURN) : mIsBirthdayUser ? Integer.valueOf(BIRTHDAY) : null;
        return new IEditTextStyle() {
            @Override
            public Drawable getBackgroundDrawble(Context context, EmotionAppcompatEditText editText) {
                if (color == null) {
                    // Returns the box's current background, so applying this style leaves the box
                    // as it was.
                    return editText.getBackground();
                }
                GradientDrawable line = new GradientDrawable();
                // A 2 px stroke in the chosen colour.
                line.setStroke(2, color);
                return line;
            }

            @Override
            public Drawable getCursorDrawable(Context context) {
                if (color == null) {
                    // Null means no custom cursor drawable is supplied.
                    return null;
                }
                ColorDrawable cursor = new ColorDrawable(color);
                // The bounds give a width of 2 px and a height of 0.
                cursor.setBounds(0, 0, 2, 0);
                return cursor;
            }
        };
    }
}
