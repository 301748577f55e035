package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

import com.pelnenix.view.util.StyleManager;

/**
 * A rating bar with stars in the theme's colour (styled tint, else list_section_header_base), which knows
 * whether the user has rated with it.
 */
public class StyledRatingBar extends RatingBar {

    private boolean rated;

    public StyledRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int tint = StyleManager.styledColors(context, attrs)[StyleManager.TINT];
        int color = StyleManager.color(this, tint != 0 ? tint : com.pelnenix.appvCT0xJrfV3.R.color.list_section_header_base);
        // The progress tint colours the filled stars.
        setProgressTintList(ColorStateList.valueOf(color));
    }

    /** True once the user has set a rating by touch. */
    public boolean hasRated() {
        return rated;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Only a handled touch ending with ACTION_UP on a bar the user can change counts;
        // setRating from code never sets this.
        if (handled && !isIndicator() && event.getAction() == MotionEvent.ACTION_UP) {
            // Never reset, so it stays true for the life of the view.
            rated = true;
        }
        return handled;
    }
}
