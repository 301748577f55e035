/*
 * Decides whether a session's poll or survey banner should show, based on the current time against
 * the session's start and end. A dismissal is remembered per event, as an event preference keyed
 * by type and session oid. The Builder fills in a single instance field by field and returns it as
 * AlertBannerActions.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

import java.util.Date;

/**
 * The call to take a session's polls (type 0, while the session runs) or surveys (type 1, once it
 * has ended). Dismissing it hides it for that session and type for good.
 */
public class SurveyPollAlertBanner implements AlertBannerActions {

    private String eventOid;
    private String sessionOid;
    private Date start;
    private Date end;
    /**
     * 0 means poll, shown during the session; any other value is treated as survey, shown from the
     * end onward.
     */
    private int type;

    public static class Builder {
        /**
         * Each Builder owns one banner, so build() returns the same object every time, and later
         * setter calls change that object.
         */
        private final SurveyPollAlertBanner banner = new SurveyPollAlertBanner();

        public Builder eventOid(String eventOid) {
            banner.eventOid = eventOid;
            return this;
        }

        public Builder sessionOid(String sessionOid) {
            banner.sessionOid = sessionOid;
            return this;
        }

        public Builder startDateTime(Date start) {
            banner.start = start;
            return this;
        }

        public Builder endDateTime(Date end) {
            banner.end = end;
            return this;
        }

        public Builder type(int type) {
            banner.type = type;
            return this;
        }

        public AlertBannerActions build() {
            return banner;
        }
    }

    private String dismissedKey() {
        // For example, type 1 and session oid "s1" give "alertBannerDismissed_1_s1". Poll and
        // survey dismissals for a session are therefore kept apart.
        return "alertBannerDismissed_" + type + "_" + sessionOid;
    }

    @Override
    public boolean shouldDisplay() {
        Date now = new Date();
        // Both bounds are inclusive: a poll shows from start through end, and a survey from end
        // onward. A missing date it needs means no banner.
        boolean due = type == 0 ? start != null && end != null && !now.before(start) && !now.after(end)
                : end != null && !now.before(end);
        return due && !PreferencesHelper.getBooleanPreferenceForEvent(eventOid, dismissedKey());
    }

    @Override
    public void dismiss() {
        // Stored under the event, so the same session and type stay dismissed for that event.
        PreferencesHelper.setBooleanPreferenceForEvent(eventOid, dismissedKey(), true);
    }
}
