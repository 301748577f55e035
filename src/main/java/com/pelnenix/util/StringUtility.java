/*
 * Null-tolerant string helpers: null counts as empty, and a null list joins to an empty string.
 */
package com.pelnenix.util;

import java.util.List;

public class StringUtility {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static String componentsJoinedByString(List<String> components, String separator) {
        return components == null ? "" : String.join(separator, components);
    }
}
