/*
 * Caps the width offered to a linear layout at its boundedWidth attribute, then measures as usual.
 * A zero or missing attribute leaves measuring unchanged.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnenix.bearing.R;

/**
 * A linear layout no wider than its boundedWidth attribute (when set), e.g. to keep buttons a readable
 * width on tablets.
 */
public class BoundedLinearLayout extends LinearLayout {

    private final int boundedWidth;

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedLinearLayout);
        boundedWidth = a.getDimensionPixelSize(R.styleable.BoundedLinearLayout_boundedWidth, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only shrinks and keeps the parent's mode, e.g. an EXACTLY 1200 px spec with boundedWidth
        // 600 becomes EXACTLY 600, while a 400 px spec passes unchanged.
        if (boundedWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > boundedWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(boundedWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
