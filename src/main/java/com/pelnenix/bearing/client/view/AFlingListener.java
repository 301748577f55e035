package com.pelnenix.bearing.client.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a mainly horizontal fling into a page step: a fling to the left shows the next page, one to
 * the right the previous page.
 */
public abstract class AFlingListener extends GestureDetector.SimpleOnGestureListener {

    public abstract void next();

    public abstract void previous();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Ties and mainly vertical flings return false and are left to other listeners.
        if (Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        // A negative velocity is a leftward fling.
        if (velocityX < 0) {
            next();
        } else {
            previous();
        }
        return true;
    }
}
