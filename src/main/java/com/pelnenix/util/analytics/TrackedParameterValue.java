/*
 * Fixed values sent with tracked actions; toString gives their wire form, the constant name in
 * lower case.
 */
package com.pelnenix.util.analytics;

import java.util.Locale;

/** A fixed parameter value of a tracked action. */
public enum TrackedParameterValue {
    ALERT_DISMISSED_ACTION,
    ALERT_POLL,
    ALERT_SURVEY,
    ALERT_TAPPED_ACTION,
    AUTH_ACTION_IGNORE,
    AUTH_ACTION_SIGN_UP,
    AUTH_PROVIDER_EMAIL,
    EVENT_ACTION_CANCEL,
    EVENT_ACTION_DELETE,
    EVENT_ACTION_DOWNLOAD,
    EVENT_ACTION_OPEN,
    EVENT_SOCIAL_ACTION_SHARE,
    LIVE_QA_ACTION_PULL_TO_REFRESH,
    LIVE_QA_ACTION_TAP_TO_REFRESH,
    LIVE_QA_USER_TYPE_MODERATOR;

    @Override
    public String toString() {
        // Locale.US keeps the lower-casing the same on every device, whatever its language's
        // letter rules.
        return name().toLowerCase(Locale.US);
    }
}
