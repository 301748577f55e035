/*
 * Draws one filled circle centred in the padded area, as large as the shorter padded side allows.
 * Its colour comes from the styled background resource, or a fallback resource, resolved through
 * StyleManager. setColor replaces it with a literal colour and redraws.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenix.view.util.StyleManager;

/**
 * A filled circle (track marker, page dot), in the styled background colour, else the theme's
 * list_section_header_base, until a colour is set.
 */
public class Circle extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 0 here means no styled background, so the fallback resource is used.
        int color = StyleManager.styledColors(context, attrs)[StyleManager.BACKGROUND];
        paint.setColor(StyleManager.color(this, color != 0 ? color : com.pelnenix.appvCT0xJrfV3.R.color.list_section_header_base));
    }

    public void setColor(int color) {
        // Takes a colour value, not a resource id as the constructor does.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. 100x60 px with 10 px padding all round: the padded area is 80x40, so radius 20 and
        // centre (50, 30).
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f, radius, paint);
    }
}
