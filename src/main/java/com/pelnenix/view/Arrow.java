/*
 * Draws one stroked chevron inside the view's padded area. It points right when the arrowDirection
 * attribute reads 1 and left otherwise. Direction and paint are fixed in the constructor, and
 * onDraw rebuilds one reused path from the current size on each draw.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleManager;

/**
 * A chevron pointing left or right (attribute arrowDirection), in the theme's event_icons_tint.
 */
public class Arrow extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final boolean pointsRight;

    public Arrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Arrow);
        // Any other value, including a missing attribute (default 0), gives a left-pointing arrow.
        pointsRight = a.getInt(R.styleable.Arrow_arrowDirection, 0) == 1;
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp, e.g. 9 px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(StyleManager.color(this, com.pelnenix.appvCT0xJrfV3.R.color.event_icons_tint));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting each edge by the stroke width keeps the stroke and its round caps inside the
        // view, e.g. 48 px wide, no padding, 9 px stroke: x runs from 9 to 39.
        float left = getPaddingLeft() + paint.getStrokeWidth();
        float right = getWidth() - getPaddingRight() - paint.getStrokeWidth();
        float top = getPaddingTop() + paint.getStrokeWidth();
        float bottom = getHeight() - getPaddingBottom() - paint.getStrokeWidth();
        // The path is reused across draws, so without the reset old segments would pile up.
        path.reset();
        path.moveTo(pointsRight ? left : right, top);
        path.lineTo(pointsRight ? right : left, (top + bottom) / 2f);
        path.lineTo(pointsRight ? left : right, bottom);
        canvas.drawPath(path, paint);
    }
}
