package com.nd.module_im.im.widget.lift;

/** A falling-petal animation: the words that trigger it and the colour of its petals. */
public class PetalInfo {
    /**
     * Matched against the lower-cased message text, so it must itself be in lower case to ever
     * match.
     */
    public final String keyword;
    public final int color;

    public PetalInfo(String keyword, int color) {
        this.keyword = keyword;
        this.color = color;
    }
}
