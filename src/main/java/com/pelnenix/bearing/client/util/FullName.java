package com.pelnenix.bearing.client.util;

import android.text.TextUtils;

/**
 * A person's name as lists show it: "First Last, Suffix", or the display name when there are no names.
 */
public class FullName {

    private final String firstName;
    private final String lastName;
    private final String displayName;
    private final String suffix;

    public FullName(String firstName, String lastName, String displayName, String suffix) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        // Missing names become empty strings and trim removes the leftover space: "Ann" with no
        // last name gives "Ann".
        String name = TextUtils.join(" ", new String[] {TextUtils.isEmpty(firstName) ? "" : firstName,
                TextUtils.isEmpty(lastName) ? "" : lastName}).trim();
        if (name.isEmpty()) {
            // The suffix is not shown when only the display name is used.
            return displayName == null ? "" : displayName;
        }
        return TextUtils.isEmpty(suffix) ? name : name + ", " + suffix;
    }
}
