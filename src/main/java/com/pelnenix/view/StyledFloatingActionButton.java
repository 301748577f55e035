/*
 * Tints the floating action button once at construction with the styled background colour
 * resource, or with a fallback resource when that is 0, resolved through StyleManager.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.pelnenix.view.util.StyleManager;

/**
 * A floating action button filled with the theme's colour (styled background, else
 * list_section_header_base).
 */
public class StyledFloatingActionButton extends FloatingActionButton {

    public StyledFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int background = StyleManager.styledColors(context, attrs)[StyleManager.BACKGROUND];
        // valueOf gives the same colour for every state, so pressed or disabled states keep this
        // tint.
        setBackgroundTintList(ColorStateList.valueOf(StyleManager.color(this,
                background != 0 ? background : com.pelnenix.appvCT0xJrfV3.R.color.list_section_header_base)));
    }
}
