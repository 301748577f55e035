/*
 * Builds an event's phone home screen. It inflates the launch area layout, adds one button view
 * per launch item from a LaunchButtonDataSource into the dashboard, and links the pagination view
 * to its page indicator. Buttons are added in the order the data source lists them.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.LaunchButtonDataSource;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.view.DashboardLayout;
import com.pelnenix.bearing.client.view.LaunchAreaPageIndicator;
import com.pelnenix.bearing.client.view.LaunchAreaPaginationView;

/**
 * Phone home of an event: its launch buttons in pages that swipe sideways, with a page indicator.
 */
public class LaunchAreaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_area, container, false);
        DashboardLayout dashboard = (DashboardLayout) view.findViewById(R.id.cc_event_guide_launcher_button_area);
        LaunchButtonDataSource dataSource = new LaunchButtonDataSource();
        // Items come back as plain Objects and are cast to LaunchItem. inflateItem gets the
        // dashboard as parent, and the view it returns is then added to the dashboard.
        for (Object item : dataSource.getLaunchItems()) {
            dashboard.addView(dataSource.inflateItem((LaunchItem) item, dashboard));
        }
        LaunchAreaPaginationView pagination = (LaunchAreaPaginationView) view.findViewById(R.id.launch_area_pagination);
        // The page indicator becomes the pagination view's delegate, linking the two views of the
        // same layout.
        pagination.setDelegate((LaunchAreaPageIndicator) view.findViewById(R.id.launch_area_page_indicator));
        return view;
    }
}
