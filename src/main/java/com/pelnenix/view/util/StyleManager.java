package com.pelnenix.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.pelnenix.bearing.R;

/**
 * Colour helpers of the Styled* views. Their colours are colour resources looked up through the view's
 * resources, which in an event's screens give the event theme's colours.
 */
public class StyleManager {

    /** Indexes into what styledColors returns. */
    public static final int TEXT = 0;
    public static final int BACKGROUND = 1;
    public static final int TINT = 2;
    public static final int TINT_TARGET = 3;

    /** The colour with its alpha scaled by the fraction, e.g. 0.7 of opaque white is 0xB3FFFFFF. */
    public static int applyAlpha(int color, float alpha) {
        // Keep alpha within 0..1 so the result stays in 0..255. The value is rounded: 255 * 0.7 =
        // 178.5 gives 179.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The StyledView colour resources set on a view (text, background, tint, tint target); 0 where unset. */
    public static int[] styledColors(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledView);
        // This order must match TEXT, BACKGROUND, TINT and TINT_TARGET, which index into the
        // array.
        int[] colors = new int[]{
                a.getResourceId(R.styleable.StyledView_styledTextColor, 0),
                a.getResourceId(R.styleable.StyledView_styledBackgroundColor, 0),
                a.getResourceId(R.styleable.StyledView_styledTint, 0),
                a.getResourceId(R.styleable.StyledView_styledTintTarget, 0)};
        // Recycled once the ids are copied out. The TypedArray must not be read after this.
        a.recycle();
        return colors;
    }

    /** The colour of a colour resource as the view's screen gives it (themed in an event). */
    public static int color(View view, int colorRes) {
        // Resolved on each call, so the same id gives a different colour when the view's resources
        // change.
        return view.getResources().getColor(colorRes);
    }
}
