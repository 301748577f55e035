/*
 * Lists the user's own schedule for the active event by filling the hooks of BaseScheduleFragment.
 * Those hooks supply the list loader id 201, the date-spinner loader id 301, a
 * start-time-then-name sort order, and content URIs under the "my-schedule" path, narrowed by the
 * spinner's selected date. An export menu item is shown or hidden by a background check that runs
 * after every load and every menu preparation. Adding an event goes through the AccessHandler
 * found in onStart, which can send the user to login first.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddEventListener;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.ExportCalendarDialogFragment;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.GuideActivity;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public class MyScheduleListFragment extends BaseScheduleFragment implements AddEventListener {

    private AccessHandler accessHandler;
    Menu menu;

    @Override
    public void onStart() {
        super.onStart();
        // Looks the handler up by tag only once. If no fragment has that tag it stays null, and
        // addEvent then does nothing.
        if (accessHandler == null) {
            accessHandler = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
        }
    }

    @Override
    protected String getAnalyticsTitle() {
        return getString(R.string.analytics_my_schedule_page_view_title);
    }

    @Override
    int getLoaderId() {
    	return 201;
    }
    
    @Override
    String getSortOrder() {
        // Sorts by start time, then by name with case ignored.
        return "start_datetime, name COLLATE NOCASE ASC";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.pelnenix.appvCT0xJrfV3.R.menu.myschedule_fragment_tabs, menu);

    }

    @Override
    public void addEvent() {
        if (accessHandler != null) {
            // The add-event dialog opens only when this call returns false.
            boolean redirect = accessHandler.redirectToLoginPage(true, "loginToSyncSchedule", "nx://mySchedule", getArguments());
            if (!redirect) {
                showAddEventDialog(null);
            }
        }
    }

    @Override
    protected Uri getListUri() {
        return EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(getActivity()), "my-schedule").build();
    }

    @Override
    protected Uri getListUri(int position) {
        // The spinner's formatted date at that position becomes an extra path segment under the
        // my-schedule list URI.
        String currentDate = dateSpinnerAdapter.getFormattedItem(position);
        return EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(getActivity()), "my-schedule")
                .appendPath(currentDate)
                .build();
    }

    @Override
    protected boolean doObserveChanges(Event event, Uri uri) {
        // Only the event's base my-schedule URI counts as a change; per-date URIs do not match
        // here.
        return EventContentProvider.buildListUri(event, "my-schedule").build().equals(uri);
    }

    @Override
    protected void triggerAdditionalUpdates(Event event) {
        // Passing true for notifyForDescendants also reports changes to URIs beneath the base one,
        // such as the per-date lists.
        getActivity().getContentResolver().registerContentObserver(
                EventContentProvider.buildListUri(event, "my-schedule").build(),
                true, getContentObserver());
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
	    // Rechecks export visibility after every load, since the active event's state may have
	    // changed.
	    this.showExportButton();

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Keeps the menu so showExportButton can find the export item. Until this runs, menu is
		// null and the check is skipped.
		this.menu = menu;
		this.showExportButton();

	}

 
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	setLoading(true);
        return loadByDate();
    }
    
    @Override
	public int getListEmptyViewMode() {
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);
        // Returns mode 2 when the active event exists and has session scheduling enabled, and 3
        // otherwise.
        return activeEvent != null && activeEvent.isSessionSchedulingEnabled() ? 2 : 3;
    }

    @Override
    protected ScheduleRecyclerAdapter.Model getAdapterModel() {
        return new ScheduleRecyclerAdapter.MyScheduleAdapterModel();
    }

    @Override
    protected void notifyOtherPage(Event event) {
        // Signals the "activity-tracks" list URI so observers of that list reload after this one
        // changes.
        Uri activityTrackLinkUri = EventContentProvider.buildListUri(event, "activity-tracks").build();
        getActivity().getContentResolver().notifyChange(activityTrackLinkUri, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch(item.getItemId()) {
            case com.pelnenix.appvCT0xJrfV3.R.id.action_export:
                exportSchedule();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    private void exportSchedule() {
        ExportCalendarDialogFragment fragment = new ExportCalendarDialogFragment();
        // Shows the export dialog by adding it with a tag, without adding it to the back stack.
        getActivity().getSupportFragmentManager().beginTransaction().add(fragment, "export_calendar_dialog").commit();
    }

    private void showExportButton(){
        if(menu != null) {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    if (getActivity() != null) {
                        // Assumes the hosting activity is a GuideActivity.
                        Event event = ((GuideActivity) getActivity()).getActiveEvent();

                        if (event == null) {
                            return false;
                        }

                        // Export is offered only for an event with session scheduling on that is
                        // in its active time period.
                        if (!event.isSessionSchedulingEnabled() || !event.isInActiveTimePeriod()) {
                            return false;
                        }

                        // A null export flag counts as not exported, so the item is shown.
                        if (event.isColumnValueNull(Event.IS_EXPORTED_TO_NATIVE_CALENDAR) ||
                                !event.isExportedToNativeCalendar()) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean hasMyScheduleItemsToExport) {
                    // Runs on the main thread. menu is checked again because the background check
                    // may finish after the menu is gone.
                    if (hasMyScheduleItemsToExport) {
                        if (menu != null) {
                                MenuItem exportItem = menu.findItem(com.pelnenix.appvCT0xJrfV3.R.id.action_export);
                                if (exportItem != null) exportItem.setVisible(true);
                        }
                    } else {
                        if (menu != null) {
                            MenuItem exportItem = menu.findItem(com.pelnenix.appvCT0xJrfV3.R.id.action_export);
                            if (exportItem != null) exportItem.setVisible(false);
                        }
                    }
                }
            };
            Void[] params = new Void[0];
            if (!(task instanceof AsyncTask)) {
                task.execute(params);
            } else {
                // Runs the task with no parameters through NewRelic's AsyncTaskInstrumentation.
                AsyncTaskInstrumentation.execute(task, params);
            }
        }
    }

    @Override
    int getDateSpinnerLoaderId() {
        return 301;
    }

    @Override
    Uri getDateSpinnerUri(Event event) {
        // The date spinner loads its dates from the "my_schedule_dates" list.
        return EventContentProvider.buildListUri(event, "my_schedule_dates").build();
    }

}
