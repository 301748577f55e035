/*
 * Shows the schedule's activity list, loaded either through a ScheduleFilterHelper or for the day
 * picked in the date spinner. The filter query string is taken from saved state, then fragment
 * arguments, then the activity intent's data string, and is saved again in onSaveInstanceState.
 * The menu's filter button starts ScheduleFilterActivity with request code 99, and handleResult
 * replaces the helper with the string it returns. When the intent's data host matches the
 * filtered-schedule resource, the date spinner and filter button are hidden, the list loads on
 * every start and analytics are sent on every resume. Outside that mode, a banner shows the active
 * filter with a clear button.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public class ScheduleListFragment extends BaseScheduleFragment {

    /**
     * Null means no filter; a helper whose filters were cleared stays non-null but reports
     * hasFilter false.
     */
    private ScheduleFilterHelper filterHelper;
    /**
     * Follows setUserVisibleHint, so onStart records the schedule view action only while the page
     * is visible.
     */
    boolean showAchievement;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // With saved state present, arguments are skipped even if the saved string is empty:
        // recreation without a saved filter goes straight to the intent fallback.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("filterQueryString"))) {
                filterHelper = new ScheduleFilterHelper(savedInstanceState.getString("filterQueryString"));
            }
        } else if (args != null && !TextUtils.isEmpty(args.getString("filterQueryString"))) {
            filterHelper = new ScheduleFilterHelper(args.getString("filterQueryString"));
        }


        // if we still have no filter, try the intent
        if(filterHelper == null && !TextUtils.isEmpty(getActivity().getIntent().getDataString())){
            filterHelper = new ScheduleFilterHelper(getActivity().getIntent().getDataString());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Filtered-link mode has no day choice, so the spinner section is removed; otherwise the
        // banner is refreshed here and again in onCreateLoader.
        if(isFilteredScheduleNxUrl()){
            v.findViewById(R.id.schedule_date_spinner_section).setVisibility(View.GONE);
        }else {
            updateFilterBanner();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only filtered-link mode starts loading here.
        if(isFilteredScheduleNxUrl()){
            loadList();
        }
        if (showAchievement && getActivity() instanceof GuideActivity) {
            ((GuideActivity)getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SCHEDULE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No key is written for a null helper, so on recreation the filter comes from the intent
        // data string or stays unset.
        if (filterHelper != null) {
            outState.putString("filterQueryString", filterHelper.getFilterQueryString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFilteredScheduleNxUrl()){
            sendAnalytics();
        }
    }

    /**
     * Kept as a field so every banner refresh attaches the same listener.
     */
    private View.OnClickListener clearFilterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearFilter();
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        setLoading(true);

        if(!isFilteredScheduleNxUrl()){
            updateFilterBanner();
        }

        // Uses the date loader both when no helper exists and when one exists with every filter
        // cleared.
        if(filterHelper != null && filterHelper.hasFilter()){
            return loadByFilter(filterHelper);
        }else {
            return loadByDate();
        }

    }

    public Loader<Cursor> loadByFilter(ScheduleFilterHelper filterHelper) {
        // INVALID_POSITION when the spinner has no selection, for example before its dates load.
        int pos = daySpinner.getSelectedItemPosition();
        Event activeEvent = Event.getSelectedEvent();
        CursorLoader cursorLoader;

        // The unscoped URI with a null date is used in filtered-link mode, with no day selected or
        // with no selected event; otherwise the selected day's formatted date is appended to the
        // URI and also passed to the helper.
        if(isFilteredScheduleNxUrl() || pos == Spinner.INVALID_POSITION || activeEvent == null){
            cursorLoader = filterHelper.getCursorLoader(getActivity(), getListUri(), null, getSortOrder());
        }else {
            Uri listUri = getListUri(pos);
            String currentDate = dateSpinnerAdapter.getFormattedItem(pos);
            cursorLoader = filterHelper.getCursorLoader(getActivity(), listUri, currentDate, getSortOrder());
        }
        return cursorLoader;
    }

    @Override
    int getLoaderId() {
        // Kept apart from the date spinner loader id, 300, so the two loaders do not collide.
        return 200;
    }

    @Override
    String getSortOrder() {
        // Orders by start time, then by activity name ignoring case.
        return "start_datetime, activity_name COLLATE NOCASE ASC";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Filtered-link mode gets no filter button, so its filter can't be changed from the menu.
        if (!isFilteredScheduleNxUrl()) {
            MenuItem menuItem = menu.add(com.pelnenix.bearing.R.string.schedule_schedule_filter_button);
            TextView actionView = buildFilterMenuItem();
            menuItem.setActionView(actionView);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    protected Uri getListUri() {
        return EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(getActivity()), "activity-tracks").build();
    }

    @Override
    protected Uri getListUri(int position) {
        // The date string from the spinner adapter at this position becomes the last path segment
        // under activity-tracks.
        String currentDate = dateSpinnerAdapter.getFormattedItem(position);

        return EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(getActivity()), "activity-tracks").
                                    appendPath(currentDate).build();
    }

    @Override
    protected boolean doObserveChanges(Event event, Uri uri) {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        showAchievement = isVisibleToUser;
    }

    @Override
    protected void triggerAdditionalUpdates(Event event){
        // Passing true also reports changes to URIs under the activity-tracks list, such as the
        // date-scoped ones from getListUri(int).
        getActivity().getContentResolver().registerContentObserver(EventContentProvider.buildListUri(event, "activity-tracks").build(), true, getContentObserver());
    }

    @Override
    public int getListEmptyViewMode() {
        // Mode 1 when a filter is active, otherwise 0.
        return filterHelper != null && filterHelper.hasFilter() ? 1 : 0;
    }

    @Override
    protected String getAnalyticsTitle() {
        return getString(com.pelnenix.bearing.R.string.analytics_schedule_page_view_title);
    }

    @Override
    protected TrackedParameterType getAnalyticsType() {
        return filterHelper != null && filterHelper.hasFilter() ? TrackedParameterType.VIEW_TYPE_FILTERED_LIST : TrackedParameterType.VIEW_TYPE_LIST;
    }

    @Override
    protected boolean handleResult(int requestCode, Intent data) {
        boolean result = false;
        // The base class gets the first chance; request 99 is handled only when it declines.
        if (!super.handleResult(requestCode, data)) {
            switch (requestCode) {

                case 99:
                    result = true;
                    // Replaces the whole helper with the returned string instead of merging into
                    // the old one.
                    filterHelper = new ScheduleFilterHelper(data.getStringExtra("filterQueryString"));
                    savedSectionParcelable = null; // dont restore scroll position.
                    // Paired with dropping the saved section state so the new filtered list starts
                    // at the top.
                    shouldScrollTop = true;
                    sendAnalytics();
                    break;

            }
        }
        return result;
    }

    @Override
    protected ScheduleRecyclerAdapter.Model getAdapterModel() {
        return new ScheduleRecyclerAdapter.ScheduleAdapterModel();
    }

    @Override
    protected void updateAdapter(Cursor cursor) {
        // A saved section state is applied once: the cursor goes straight to the adapter, the
        // sectioned adapter restores its state and the field is cleared, so later loads go through
        // the base update.
        if (savedSectionParcelable != null) {
            adapter.setCursor(cursor);
            sectionedAdapter.onRestoreInstanceState(savedSectionParcelable);
            savedSectionParcelable = null;
        } else {
            super.updateAdapter(cursor);
        }
    }

    @Override
    protected void notifyOtherPage(Event event){
        // Tells observers of this event's my-schedule list that its data changed.
        Uri uri = EventContentProvider.buildListUri(event, "my-schedule").build();
        getActivity().getContentResolver().notifyChange(uri, null);
    }

    protected TextView buildFilterMenuItem() {
        final int textColor = getResources().getColor(R.color.nav_bar_text);
        TextView menuItem = ActionBarMenuItemStyler.getStyledTextActionView(getActivity(), textColor, android.R.color.holo_blue_light, android.R.color.transparent,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ScheduleFilterActivity.class);
                        // Sends null when no helper exists, so the filter screen starts with
                        // nothing selected.
                        intent.putExtra("filterQueryString", filterHelper != null ? filterHelper.getFilterQueryString() : null);
                        // Started from the parent fragment; 99 is the request code handleResult
                        // accepts.
                        getParentFragment().startActivityForResult(intent, 99);
                    }
                });

        menuItem.setText(com.pelnenix.bearing.R.string.schedule_schedule_filter_button);
        return menuItem;
    }

    private void updateFilterBanner() {
        if (getView() != null) {
            View filterBannerContainer = getView().findViewById(R.id.filter_banner_container);
            // Hidden first and shown again only by setFilterBannerText, so a helper with no filter
            // leaves the banner hidden.
            filterBannerContainer.setVisibility(View.GONE);
            if (filterHelper != null && filterHelper.hasFilter()) {
                // The query string is built on a background thread; onPostExecute runs on the main
                // thread, clearing the filter if the string comes back empty and otherwise showing
                // it.
                AsyncTask<ScheduleFilterHelper, Void, String> task = new AsyncTask<ScheduleFilterHelper, Void, String>() {
                    @Override
                    protected String doInBackground(final ScheduleFilterHelper... scheduleFilterHelpers) {
                        // built off the main thread
                        return scheduleFilterHelpers[0].getFilterQueryString();
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (TextUtils.isEmpty(result)) {
                            clearFilter();
                        } else {
                            setFilterBannerText(result);
                        }
                    }
                };

                // Runs on the thread pool executor through the instrumentation wrapper rather than
                // the default serial executor.
                AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR, filterHelper);
            }
        }
    }

    private void clearFilter() {
        if (getView() != null) {
            View filterBannerContainer = getView().findViewById(R.id.filter_banner_container);
            filterBannerContainer.setVisibility(View.GONE);
            if (filterHelper != null) {
                // The helper stays non-null, so the reload falls through hasFilter false to
                // loading by date.
                filterHelper.clearAllFilter();
                loadList();
            }
        }
    }


    /**
     * Puts the query string into the schedule_filter_banner format string and wires the clear
     * button to clearFilter.
     */
    final void setFilterBannerText(String filterQueryString) {
        if (getView() != null) {
            View filterBannerContainer = getView().findViewById(R.id.filter_banner_container);
            filterBannerContainer.setVisibility(View.VISIBLE);

            TextView filterBanner = (TextView) (filterBannerContainer.findViewById(R.id.filter_banner_text));
            filterBanner.setText(getString(com.pelnenix.bearing.R.string.schedule_filter_banner, filterQueryString));

            View clearFilter = (filterBannerContainer.findViewById(R.id.filter_banner_clear_button));
            clearFilter.setOnClickListener(clearFilterButtonListener);
        }
    }

    @Override
    int getDateSpinnerLoaderId() {
        return 300;
    }

    @Override
    Uri getDateSpinnerUri(Event event) {
        // Day choices for the spinner come from the event's schedule_dates list.
        return EventContentProvider.buildListUri(event, "schedule_dates").build();
    }

    private boolean isFilteredScheduleNxUrl(){

        // True only when the fragment is attached, the intent carries a data URI and that URI's
        // host equals the filtered-schedule resource string.
        return getActivity() != null && getActivity().getIntent().getData() != null && getActivity().getIntent().getData().getHost().equals(getString(com.pelnenix.bearing.R.string.cc_data_host_filtered_schedule_activities));
    }
}
