package com.pelnenix.util.analytics;

import java.util.Locale;

/** Where in the app a tracked action happened. */
public enum TrackedParameterContext {
    ACTION_CONTEXT_DETAIL,
    ACTION_CONTEXT_EVENT_DIRECTORY,
    ACTION_CONTEXT_EVENT_DIRECTORY_SEARCH,
    ACTION_CONTEXT_EVENT_GUIDE,
    ACTION_CONTEXT_SOCIAL_WALL;

    @Override
    public String toString() {
        // For example ACTION_CONTEXT_DETAIL gives "action_context_detail", whatever the device
        // locale.
        return name().toLowerCase(Locale.US);
    }
}
