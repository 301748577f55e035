/*
 * Builds an event's tablet home screen: the opened event's name as the title, and every launch
 * button from LaunchButtonDataSource in one container, without the paging of the phone launch
 * area. Buttons are added in the data source's order.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.LaunchButtonDataSource;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;

/**
 * Tablet home of an event: its name over all its launch buttons at once.
 */
public class TabletSplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tablet_splash, container, false);
        ((TextView) view.findViewById(R.id.tablet_splash_title)).setText(new OpenedEvent().getName());
        ViewGroup buttons = (ViewGroup) view.findViewById(R.id.tablet_splash_buttons);
        LaunchButtonDataSource dataSource = new LaunchButtonDataSource();
        // Each item is cast from Object to LaunchItem and inflated with the container as parent
        // before it is added.
        for (Object item : dataSource.getLaunchItems()) {
            buttons.addView(dataSource.inflateItem((LaunchItem) item, buttons));
        }
        return view;
    }
}
