/*
 * A single callback with no arguments, so the reason playback ended is not passed on.
 */
package com.nd.player.animationlistener;

/** Told when an interaction has played to its end, was tapped, or could not be downloaded. */
public interface OnPlayingCompleteListener {

    void onPlayingComplete();
}
