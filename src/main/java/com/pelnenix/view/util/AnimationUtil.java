package com.pelnenix.view.util;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Ready-made view animations.
 */
public class AnimationUtil {

    /** Slides a view up from below its place into it, in 300 ms. */
    public static Animation getSlideUpAnimation(Animation.AnimationListener listener) {
        // Y moves from one view height below (1f of its own height) up to its place. X does not
        // move.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        // Decelerates, so the view slows as it settles.
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(listener);
        return animation;
    }
}
