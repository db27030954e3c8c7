/*
 * Drops twelve small squares per call across the container at random horizontal spots and slides
 * each one down the container's height. Each petal is removed after its own fall time. Petals
 * still falling are kept in a list, so destroy can stop and remove them all when the screen goes.
 */
package com.nd.module_im.im.widget.lift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Drops petals over the chat's content: a few small coloured views falling from the top. */
public class Lift {
    private static final int PETALS = 12;
    private final Activity mActivity;
    private final RelativeLayout mContainer;
    private final List<View> mPetals = new ArrayList<>();
    private final Random mRandom = new Random();

    public Lift(Activity activity, RelativeLayout container) {
        mActivity = activity;
        mContainer = container;
    }

    public void fallLift(PetalInfo info) {
        if (mContainer == null) {
            return;
        }
        // At least 1, because Random.nextInt(0) throws when the container has not been laid out
        // yet.
        int width = Math.max(mContainer.getWidth(), 1);
        int height = Math.max(mContainer.getHeight(), 1);
        for (int i = 0; i < PETALS; i++) {
            final View petal = new View(mActivity);
            petal.setBackgroundColor(info.color);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(16, 16);
            // The square is 16 by 16 px, and its left margin is anywhere from 0 to width minus 1.
            lp.leftMargin = mRandom.nextInt(width);
            mContainer.addView(petal, lp);
            mPetals.add(petal);
            TranslateAnimation fall = new TranslateAnimation(0, 0, 0, height);
            // Each fall lasts from 2000 to 3499 ms, so the petals land at different times.
            fall.setDuration(2000 + mRandom.nextInt(1500));
            fall.setFillAfter(true);
            petal.startAnimation(fall);
            // Removal happens once the animation's time is over; fill-after only holds the last
            // frame until then.
            petal.postDelayed(() -> remove(petal), fall.getDuration());
        }
    }

    private void remove(View petal) {
        ((ViewGroup) mContainer).removeView(petal);
        mPetals.remove(petal);
    }

    public void destroy() {
        for (View petal : mPetals) {
            petal.clearAnimation();
            // Removes every petal still falling and empties the list.
            mContainer.removeView(petal);
        }
        mPetals.clear();
    }
}
