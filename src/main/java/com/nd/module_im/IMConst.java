/*
 * Holds the two picture sizes the IM screens request, one for thumbnails and a larger one for
 * full-screen views.
 */
package com.nd.module_im;

/**
 * Sizes of the pictures the IM screens ask the content service for.
 */
public final class IMConst {
    /** Thumbnail size in chat items and lists. */
    public static final int DEFAULT_THUMB_SIZE = 240;
    /** Size of a picture opened full screen. */
    public static final int DEFAULT_BIG_SIZE = 960;

    private IMConst() {
    }
}
