package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

/**
 * A banner that asks the user to do something until dismissed.
 */
public interface AlertBannerActions {
    /**
     * SurveyPollAlertBanner returns false once dismiss has been called for the same session and
     * type.
     */
    boolean shouldDisplay();

    void dismiss();
}
