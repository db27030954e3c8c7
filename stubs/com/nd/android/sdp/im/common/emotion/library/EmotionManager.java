// Stands in for the maker's emotion (smiley) library's EmotionManager: the smileys are codes "[name]" in the text;
// a code whose name is a drawable of the app is drawn as that drawable, any other stays as text.
package com.nd.android.sdp.im.common.emotion.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmotionManager {

    private static final Pattern CODE = Pattern.compile("\\[(\\w+)]");
    private static final EmotionManager INSTANCE = new EmotionManager();
    private Context mContext;

    public static EmotionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The text with each code that names a drawable drawn as it, width x height. */
    public CharSequence decode(CharSequence text, int width, int height) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (mContext == null) {
            return builder;
        }
        Matcher m = CODE.matcher(builder);
        while (m.find()) {
            int id = mContext.getResources().getIdentifier(m.group(1), "drawable", mContext.getPackageName());
            if (id != 0) {
                Drawable d = mContext.getResources().getDrawable(id);
                d.setBounds(0, 0, width, height);
                builder.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** The text with the codes written as their names in brackets (what a notification shows). */
    public String decodeToText(Context context, String text) {
        return text == null ? "" : CODE.matcher(text).replaceAll("[$1]");
    }

    /** The file of a GIF smiley code ("file://" or "assets://" path), or null when it names none. */
    public String decodePic(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        return code.startsWith("file://") || code.startsWith("assets://") ? code : null;
    }

    /** Smileys bought in the mall have "mall:" codes. */
    public boolean isEmotionFromMall(String name) {
        return name != null && name.startsWith("mall:");
    }
}
