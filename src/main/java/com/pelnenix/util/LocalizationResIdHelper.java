package com.pelnenix.util;

import android.content.Context;

/**
 * Looks up string resources for one entity kind: "tags_title" for "session" is "session_tags_title" when the app
 * defines it, else the shared "tags_title".
 */
public class LocalizationResIdHelper {

    private final String prefix;

    public LocalizationResIdHelper(String prefix) {
        this.prefix = prefix;
    }

    public int getStringResId(Context context, String name) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(prefix + "_" + name, "string", packageName);
        // getIdentifier returns 0 for a missing resource. The shared name is then tried, and the
        // result is still 0 if neither exists.
        return id != 0 ? id : context.getResources().getIdentifier(name, "string", packageName);
    }
}
