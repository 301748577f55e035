package com.pelnenix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.pelnenix.view.util.StyleManager;

/**
 * An image button drawn in its styled tint colour from the screen's theme.
 */
public class StyledImageButton extends ImageButton {

    public StyledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int tint = StyleManager.styledColors(context, attrs)[StyleManager.TINT];
        if (tint != 0) {
            setColorFilter(StyleManager.color(this, tint), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
