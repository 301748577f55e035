/*
 * Builds a centred, clickable, all-caps 14sp text view for use as an action-bar item. Its text
 * turns to the pressed colour while pressed. textColor is a colour value, while the pressed and
 * background arguments are resource ids resolved through context.getColor.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A text action view for the action bar: the given text colour, another while pressed, on a given background. */
public class ActionBarMenuItemStyler {

    public static TextView getStyledTextActionView(Context context, int textColor, int pressedColorRes,
                                                   int backgroundColorRes, View.OnClickListener listener) {
        TextView view = new TextView(context);
        // A state list uses the first entry that matches, so the pressed set must come before the
        // empty catch-all set, or the normal colour would always win.
        view.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{context.getColor(pressedColorRes), textColor}));
        view.setBackgroundColor(context.getColor(backgroundColorRes));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setAllCaps(true);
        view.setGravity(Gravity.CENTER);
        // 12dp of horizontal padding in pixels: at density 2.0 this is 24 px on each side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setClickable(true);
        view.setOnClickListener(listener);
        return view;
    }
}
