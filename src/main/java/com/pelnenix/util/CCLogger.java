/*
 * Static wrappers over android.util.Log at debug, verbose, warning and error levels; each takes
 * its tag from tag() and, when a method name is given, puts it before the message through line().
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * The app's logger: every line goes to android.util.Log with the caller's tag, and "method: message" when a
 * method name is given.
 */
public class CCLogger {

    /**
     * A Class gives its simple name, so SomeThing.class logs under "SomeThing"; any other object,
     * a String included, goes through String.valueOf, and null becomes "null".
     */
    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    /**
     * Joins with a single space: ("onCreate", "done") gives "onCreate done".
     */
    private static String line(String method, String message) {
        return method + " " + message;
    }

    /**
     * Without a tag, lines go under the fixed tag "CCLogger"; a null message prints as "null".
     */
    public static void log(String message) {
        Log.d("CCLogger", String.valueOf(message));
    }

    public static void log(Object tag, String message) {
        Log.d(tag(tag), String.valueOf(message));
    }

    public static void log(Object tag, String method, String message) {
        Log.d(tag(tag), line(method, message));
    }

    public static void verbose(Object tag, String method, String message) {
        Log.v(tag(tag), line(method, message));
    }

    public static void warn(Object tag, String message) {
        Log.w(tag(tag), String.valueOf(message));
    }

    public static void warn(Object tag, String method, String message) {
        Log.w(tag(tag), line(method, message));
    }

    public static void error(Object tag, String message) {
        Log.e(tag(tag), String.valueOf(message));
    }

    public static void error(Object tag, String message, Throwable throwable) {
        Log.e(tag(tag), String.valueOf(message), throwable);
    }

    public static void error(Object tag, String method, String message) {
        Log.e(tag(tag), line(method, message));
    }

    public static void error(Object tag, String method, String message, Throwable throwable) {
        Log.e(tag(tag), line(method, message), throwable);
    }
}
