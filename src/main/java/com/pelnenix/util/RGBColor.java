package com.pelnenix.util;

import android.graphics.Color;
import android.text.TextUtils;

/** Colours given as hex text, and whether a colour is dark. */
public class RGBColor {

    /** "#RRGGBB", "RRGGBB" or with alpha first; empty gives transparent. */
    public static int colorFromString(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        // A missing "#" is added, e.g. "FF0000" becomes "#FF0000". Color.parseColor throws
        // IllegalArgumentException for text it cannot parse.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    /** Dark when its perceived brightness is below half: light text reads on it. */
    public static boolean isDark(int color) {
        // Pure red gives 0.299 * 255 = 76.2, below 128, so it counts as dark; white gives 255.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) < 128;
    }
}
