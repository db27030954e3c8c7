/*
 * Keeps the best match type seen over a chain of compare calls, with keyword and texts lowercased
 * in the default locale.
 */
package com.nd.module_im.search_v2.utils;

import java.util.Locale;

/**
 * Matches one keyword against several texts (compare calls chained), ignoring case; match() gives
 * the best of them: the whole text, its start, or a part of it.
 */
public class MatchPattern {
    private final String mKeyword;
    private MatchTypes mBest = MatchTypes.NO_MATCH;

    public MatchPattern(String keyword) {
        // A null keyword is stored as an empty keyword.
        mKeyword = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
    }

    public MatchPattern compare(String text) {
        // A null text is skipped and leaves the best match unchanged.
        if (text == null) {
            return this;
        }
        String t = text.toLowerCase(Locale.getDefault());
        MatchTypes type = t.equals(mKeyword) ? MatchTypes.FULL
                : t.startsWith(mKeyword) ? MatchTypes.START
                : t.contains(mKeyword) ? MatchTypes.CONTAIN : MatchTypes.NO_MATCH;
        // A lower ordinal is better, so mBest only improves: keyword li against Alice gives
        // CONTAIN, then against Lin START, and a later Bob leaves START.
        if (type.ordinal() < mBest.ordinal()) {
            mBest = type;
        }
        return this;
    }

    public MatchTypes match() {
        return mBest;
    }
}
