/*
 * Builds display text for the IM screens: full picture URLs from dentry ids, and coloured
 * Spannables for draft previews and highlighted ranges.
 */
package com.nd.module_im.common.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.nd.module_im.R;
import com.nd.smartcan.content.CsManager;

public final class IMStringUtils {
    private IMStringUtils() {
    }

    /** The address of a picture: a web address as it is, a content-service dentry id as its download. */
    public static String getFullImageUrl(String url, int size) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return url;
        }
        // Example: "abc" with size 160 gives the base URL plus "/download?dentryId=abc&size=160";
        // a size of 0 or less leaves out the size parameter.
        return CsManager.getBaseUrl() + "/download?dentryId=" + url + (size > 0 ? "&size=" + size : "");
    }

    /** A draft shown in the recent list: the draft mark in colour, then the draft's first maxLine lines. */
    public static CharSequence getDraffSpannedContent(Context context, String draft, int maxLine) {
        String text = draft == null ? "" : draft;
        // The -1 limit keeps trailing empty lines. With maxLine 2, "a\nb\nc" becomes "a\nb"; a
        // maxLine of 0 or less keeps every line.
        String[] lines = text.split("\n", -1);
        if (maxLine > 0 && lines.length > maxLine) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < maxLine; i++) {
                sb.append(i == 0 ? "" : "\n").append(lines[i]);
            }
            text = sb.toString();
        }
        String mark = context.getString(R.string.im_chat_draft);
        SpannableStringBuilder sb = new SpannableStringBuilder(mark).append(text);
        // Only the mark, from 0 to its length, is coloured; the draft text keeps the default
        // colour.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.im_chat_draft)), 0, mark.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /** The text with the characters from start to end in the colour of colorRes. */
    public static CharSequence getSpannedContent(Context context, String text, int end, int colorRes, int start) {
        SpannableString s = new SpannableString(text);
        // Note that end comes before start in the parameters. A range outside the text makes
        // setSpan throw IndexOutOfBoundsException.
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
