/*
 * Draws a loading indicator from three ring images in an inflated layout, each turning at its own
 * speed. Colours come from XML attributes. init then inflates the rings, and spinRing restyles
 * each ring's stroke and starts its rotation, so the colour fields must be read before init runs.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnenix.bearing.R;

/**
 * A spinner component with three spinning "fancy" rings of colors.
 */
public class FancySpinner extends FrameLayout {

    @ColorRes
    private int innerSpinnerColor;
    @ColorRes
    private int middleSpinnerColor;
    @ColorRes
    private int outerSpinnerColor;

    public FancySpinner(Context context) {
        this(context, null);
    }

    public FancySpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A missing attribute falls back to the app's button or navigation bar colour.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FancySpinner);

        innerSpinnerColor = typedArray.getResourceId(R.styleable.FancySpinner_innerSpinnerColor, com.pelnenix.appvCT0xJrfV3.R.color.app_button_color);
        middleSpinnerColor = typedArray.getResourceId(R.styleable.FancySpinner_middleSpinnerColor, com.pelnenix.appvCT0xJrfV3.R.color.app_navigation_bar_color);
        outerSpinnerColor = typedArray.getResourceId(R.styleable.FancySpinner_outerSpinnerColor, com.pelnenix.appvCT0xJrfV3.R.color.app_button_color);

        init();
    }

    private void init() {
        inflate(getContext(), com.pelnenix.appvCT0xJrfV3.R.layout.fancy_spinner, this);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Durations of 1500, 3000 and 4500 ms run the same spin animation, so the middle ring
        // turns at half and the outer at a third of the inner ring's speed.
        spinRing(com.pelnenix.appvCT0xJrfV3.R.id.spinner_inner, innerSpinnerColor, com.pelnenix.appvCT0xJrfV3.R.dimen.spinner_inner_width, 1500);
        spinRing(com.pelnenix.appvCT0xJrfV3.R.id.spinner_middle, middleSpinnerColor, com.pelnenix.appvCT0xJrfV3.R.dimen.spinner_middle_width, 3000);
        spinRing(com.pelnenix.appvCT0xJrfV3.R.id.spinner_outer, outerSpinnerColor, com.pelnenix.appvCT0xJrfV3.R.dimen.spinner_outer_width, 4500);
    }

    private void spinRing(int viewId, int colorRes, int widthRes, int duration) {
        ImageView spinnerView  =(ImageView) findViewById(viewId);

        // The ring image must hold a GradientDrawable, otherwise this cast throws.
        GradientDrawable spinnerDrawable = (GradientDrawable) spinnerView.getDrawable();
        // The width resource is passed as the dash length with a 1000 px gap, so each ring is
        // drawn as dashes of that length separated by 1000 px gaps.
        spinnerDrawable.
            setStroke(getResources().getDimensionPixelSize(com.pelnenix.appvCT0xJrfV3.R.dimen.spinner_stroke_width),
                getResources().getColor(colorRes),
                getResources().getDimensionPixelSize(widthRes),
                1000);

        Animation spinAnim = AnimationUtils.loadAnimation(getContext(), com.pelnenix.appvCT0xJrfV3.R.anim.spin_360);
        // Overriding the loaded duration is what gives each ring its own speed.
        spinAnim.setDuration(duration);
        spinnerView.startAnimation(spinAnim);
    }
}
