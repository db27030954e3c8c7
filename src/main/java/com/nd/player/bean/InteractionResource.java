/*
 * An immutable description of an unpacked interaction. DownloadThread builds it and sends it
 * inside a Bundle, which is why it is Serializable, and FrameImgUtils reads its frames and frame
 * duration.
 */
package com.nd.player.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A downloaded interaction: a GIF ("gif") or a sequence of frame images ("pics") in local files. */
public class InteractionResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mType;
    private final String mGifSrc;
    private final ArrayList<String> mFrames;
    private final int mFrameDuration;

    public InteractionResource(String type, String gifSrc, List<String> frames, int frameDuration) {
        mType = type;
        mGifSrc = gifSrc;
        // The frames are copied into an ArrayList, so the object stays serializable whatever list
        // was passed and later changes to the caller's list do not reach it. A null list throws
        // here.
        mFrames = new ArrayList<>(frames);
        mFrameDuration = frameDuration;
    }

    public String getType() {
        return mType;
    }

    /** The GIF's URI for the image loader. */
    public String getGifSrc() {
        return mGifSrc;
    }

    /** The frame images' file paths, in playing order. */
    public List<String> getFrames() {
        return mFrames;
    }

    /** How long each frame shows, in milliseconds. */
    public int getFrameDuration() {
        return mFrameDuration;
    }
}
