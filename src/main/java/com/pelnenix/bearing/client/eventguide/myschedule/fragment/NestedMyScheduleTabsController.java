/*
 * Hosts the My Schedule area as two tabs, the schedule controller and invitations, and shows a
 * badge with the invitation count. Between onStart and onStop a content observer watches the
 * event's invitations list and schedule-item-invitees entity URIs and recomputes the badge on any
 * change. getNotificationsCount formats that number from InvitationsModel.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableTabbedFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.model.InvitationsModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.BadgeCounter;
import com.pelnenix.bearing.client.util.db.CCContentObserver;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;

public class NestedMyScheduleTabsController extends ThemeUpdateableTabbedFragment implements CCContentObserver.ContentObserverWrapper{
	private static final String TAG = NestedMyScheduleTabsController.class.getSimpleName();
    private CCContentObserver contentObserver;
    private ContentObserver observer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabbed_fragment, container, false);

		String scheduleTab = getString(com.pelnenix.bearing.R.string.schedule_schedule_tab_title);
		String invitationsTab = getString(com.pelnenix.bearing.R.string.schedule_invitations_tab_title);
		
        tabHost = (FragmentTabHost)view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; the child fragment manager scopes the tab
        // fragments to this fragment.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        TabSpec scheduleTabSpec = tabHost.newTabSpec(scheduleTab).setIndicator(scheduleTab);
        // The saved-state bundle is passed as the schedule tab's arguments and is null on first
        // creation; the invitations tab gets no arguments.
        tabHost.addTab(scheduleTabSpec, MyScheduleTabsController.class, savedInstanceState);

        TabSpec invitationsTabSpec = tabHost.newTabSpec(invitationsTab).setIndicator(invitationsTab);
        tabHost.addTab(invitationsTabSpec, InvitationsFragment.class, null);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// Looked up before updateTheme and before the first badge update in onStart.
		notificationsCountView = (TextView) view.findViewById(R.id.notifications_badge_count);
		updateTheme();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Refreshed on every start because changes made while stopped were not observed.
		updateNotificationsBadgeCount();
		registerContentObserver();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		unregisterContentObserver();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (tabHost != null) {
			// Clears the tab host's click listener once state is saved; a null tabHost means no
			// view was created.
			tabHost.setOnClickListener(null);
		}
    }
	
	@Override
	protected String getNotificationsCount() {
		int count = InvitationsModel.getBadgeCount();
		// BadgeCounter turns the raw invitation count into the text shown on the badge.
		return BadgeCounter.getCountString(count);
	}
	
	private void registerContentObserver() {
		Event event = ActiveEventHelper.getActiveEvent(getActivity());
        if (event == null) {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer for null event.");
            return;
        }
        
        // The Handler binds onChange to the calling thread, so the badge update runs there.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                updateNotificationsBadgeCount();
            }
        };
        
        if (contentObserver == null) {
            contentObserver = new CCContentObserver(this);
        }

        // The same wrapper is registered for two URIs, so a change to either the invitations or
        // the invitees updates the badge.
        Uri uri = EventContentProvider.buildListUri(event, "invitations").build();
        contentObserver.registerSelf(uri, false);
        uri = EventContentProvider.buildEntityUri(event, "schedule-item-invitees").build();
        contentObserver.registerSelf(uri, false);
	}
	
    private void unregisterContentObserver() {
        if (contentObserver != null) {
            contentObserver.unregisterSelf();
            contentObserver = null;
        }
        observer = null;
    }

	@Override
	public ContentObserver getContentObserver() {
		// Null until onStart registers it, again after onStop, and whenever no active event was
		// found.
		return observer;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}
}
