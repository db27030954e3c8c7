/*
 * Shows an interaction's frames in an ImageView by rescheduling a single Runnable on the main
 * looper, decoding each frame file from disk just before it appears. play cancels any pending step
 * and restarts from the first frame; stop only cancels the pending step.
 */
package com.nd.player.utils;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nd.player.animationlistener.OnPlayingCompleteListener;
import com.nd.player.bean.InteractionResource;

import java.util.List;

/** Plays an interaction's frame images once, one per frame duration, then tells the listener. */
public class FrameImgUtils {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mFrames;
    private final int mFrameDuration;
    private final ImageView mView;
    private final OnPlayingCompleteListener mListener;
    private int mNext;

    private final Runnable mShowNext = new Runnable() {
        @Override
        public void run() {
            // The step after the last frame calls the listener, so completion comes one frame
            // duration after the last image appears; with no frames it comes at once.
            if (mNext < mFrames.size()) {
                // A frame that fails to decode gives null, which clears the view for that step.
                mView.setImageBitmap(BitmapFactory.decodeFile(mFrames.get(mNext++)));
                mHandler.postDelayed(this, mFrameDuration);
            } else if (mListener != null) {
                mListener.onPlayingComplete();
            }
        }
    };

    public FrameImgUtils(InteractionResource resource, ImageView view, OnPlayingCompleteListener listener) {
        mFrames = resource.getFrames();
        mFrameDuration = resource.getFrameDuration();
        mView = view;
        mListener = listener;
    }

    public void play() {
        stop();
        mNext = 0;
        mHandler.post(mShowNext);
    }

    public void stop() {
        mHandler.removeCallbacks(mShowNext);
    }
}
