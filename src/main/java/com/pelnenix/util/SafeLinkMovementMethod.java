package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/** Tappable links, where a link that no app on the device can open is ignored instead of crashing. */
public class SafeLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            CCLogger.warn(SafeLinkMovementMethod.class, "onTouchEvent", "no app opens the link: " + e.getMessage());
            // true marks the touch as handled, so the failed tap ends here.
            return true;
        }
    }
}
