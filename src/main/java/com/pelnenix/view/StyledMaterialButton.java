package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelnenix.view.util.StyleManager;

/**
 * A filled button in the theme's button colours (styled colours, else app_button_color and
 * app_button_text_color, which an event's theme can override). Disabled, it fades.
 */
public class StyledMaterialButton extends Button {

    /**
     * Order matters: the empty state set matches everything, so disabled must come first to be
     * chosen.
     */
    private static final int[][] STATES = {{-android.R.attr.state_enabled}, {}};

    public StyledMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] styled = StyleManager.styledColors(context, attrs);
        // Text and background are colour resource ids; 0 means unstyled and falls back to the app
        // colours.
        int text = styled[StyleManager.TEXT] != 0 ? styled[StyleManager.TEXT] : com.pelnenix.appvCT0xJrfV3.R.color.app_button_text_color;
        setTextColor(fading(StyleManager.color(this, text)));
        setStyledBackgroundColor(styled[StyleManager.BACKGROUND] != 0 ? styled[StyleManager.BACKGROUND] : com.pelnenix.appvCT0xJrfV3.R.color.app_button_color);
    }

    /** Fills the button with the theme's value of the colour resource. */
    public void setStyledBackgroundColor(int colorRes) {
        // Replaces any tint set before; disabled uses the faded colour.
        setBackgroundTintList(fading(StyleManager.color(this, colorRes)));
    }

    /** Draws the start drawable in the theme's value of the colour resource. */
    public void setStyledDrawableStart(int colorRes) {
        // Index 0 of the relative drawables is the start one (the left one in left-to-right
        // layouts).
        Drawable start = getCompoundDrawablesRelative()[0];
        if (start != null) {
            // Mutated so other views sharing this drawable keep their colour.
            start.mutate().setColorFilter(StyleManager.color(this, colorRes), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        setBackgroundTintList(tint);
    }

    private static ColorStateList fading(int color) {
        // The disabled colour is the colour passed through applyAlpha with 0.4, then the colour
        // itself for all other states.
        return new ColorStateList(STATES, new int[]{StyleManager.applyAlpha(color, 0.4f), color});
    }
}
