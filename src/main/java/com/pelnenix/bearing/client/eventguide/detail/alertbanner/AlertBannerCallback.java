/*
 * Told when an alert banner is tapped or dismissed.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

public interface AlertBannerCallback {
    void onBannerClick();

    void onDismiss();
}
