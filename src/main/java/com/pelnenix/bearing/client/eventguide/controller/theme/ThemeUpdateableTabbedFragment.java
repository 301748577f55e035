/*
 * Keeps a tabbed fragment's tab strip in the host activity's action-bar colours and shows or hides
 * its count badge. The subclass supplies tabHost, the badge view and the count text. Both update
 * methods do nothing until those views are set.
 */
package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelnenix.bearing.client.global.controller.AViewController;

/**
 * Tabs (tabHost, set by the subclass) in the host's navigation-bar colours, with a count badge
 * (notificationsCountView) that is hidden while there is nothing to count.
 */
public abstract class ThemeUpdateableTabbedFragment extends ThemeUpdateableFragment {

    protected FragmentTabHost tabHost;
    protected TextView notificationsCountView;

    protected abstract String getNotificationsCount();

    public void updateNotificationsBadgeCount() {
        if (notificationsCountView != null) {
            String count = getNotificationsCount();
            // A null or empty count and the exact text "0" hide the badge. "3" shows it, but "00"
            // or " 0" would still show, since the check compares strings. The text is set even
            // when the badge is hidden.
            boolean empty = TextUtils.isEmpty(count) || "0".equals(count);
            notificationsCountView.setText(count);
            notificationsCountView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void updateTheme() {
        // Returns early before the subclass has set tabHost, and when the fragment is detached,
        // since getActivity() is then null and fails the instanceof check.
        if (tabHost == null || !(getActivity() instanceof AViewController)) {
            return;
        }
        AViewController host = (AViewController) getActivity();
        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setBackgroundColor(host.getActionBarBackgroundColor());
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            // Only tab indicators with a view of id android.R.id.title are recoloured; indicators
            // without one are skipped by the null check below.
            TextView title = (TextView) tabWidget.getChildTabViewAt(i).findViewById(android.R.id.title);
            if (title != null) {
                title.setTextColor(host.getActionBarTitleColor());
            }
        }
    }
}
