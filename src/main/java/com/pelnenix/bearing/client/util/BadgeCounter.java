package com.pelnenix.bearing.client.util;

/** The text of a count badge: empty for none, "99+" above 99. */
public class BadgeCounter {
    public static String getCountString(int count) {
        // Negative counts also give empty text; 100 gives "99+".
        return count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count);
    }
}
