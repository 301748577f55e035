/*
 * Shows an event's schedule as a list under date section headers, filtered by the day chosen in a
 * spinner. onViewCreated builds the time format and adapters and starts the spinner loader.
 * DateSpinnerLoaderCallbacks fills the spinner with day rows and picks a position. Choosing a day
 * runs ScheduleOnItemSelectedListener, which restarts the list loader. The list's onLoadFinished
 * feeds the cursor into the sectioned adapter and then restores, or picks, a scroll position. A
 * content observer (onStart to onStop) and a local broadcast receiver (onAttach to onDetach)
 * reload the spinner when schedule data changes. The fields savedSectionParcelable, listState,
 * selectedDaySpinnerPosition and shouldScrollTop carry state between these callbacks. Subclasses
 * supply the loader ids, URIs, sort order, adapter model and extra updates.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleUpdateStatus;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.DateSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerStatement;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.view.SectionParcelable;
import com.pelnenix.bearing.client.view.SimpleSectionedRecyclerViewAdapter;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.BaseDrawerActivity;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.EmptyScheduleRecyclerView;
import com.pelnenix.view.StyledImageView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Subclasses must supply two loader ids, the list and spinner URIs, the sort order, the adapter
 * model and the empty-view mode, and must decide which other URIs should reload the spinner.
 */
public abstract class BaseScheduleFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = BaseScheduleFragment.class.getSimpleName();
    public static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;
    protected Spinner daySpinner;
    protected DateSpinnerAdapter dateSpinnerAdapter;

    protected ScheduleRecyclerAdapter adapter;
    protected DateSectionedRecyclerViewAdapter sectionedAdapter;

    /**
     * Saved section state of the sectioned adapter. Restored in onCreate, captured in
     * onDestroyView and onSaveInstanceState, and set to null wherever the sections must be rebuilt
     * from scratch.
     */
    protected SectionParcelable savedSectionParcelable;

    /**
     * An Integer so that null can mean "nothing picked yet". The spinner's onLoadFinished uses it
     * only while it is below the adapter's count, and the list's onLoadFinished compares it with
     * today's position.
     */
    private Integer selectedDaySpinnerPosition;
    /**
     * When true, the next list load scrolls to row 0 and clears the flag. This takes priority over
     * the first-load scroll to today.
     */
    protected boolean shouldScrollTop;

    /**
     * Created lazily by getContentObserver and set back to null in onStop, so each start registers
     * a fresh instance.
     */
    private ContentObserver observer;

    // Restore the list position (Using this so we're not tied to a particular
    // layout manager)
    private Parcelable listState;

    /**
     * Built once per fragment by initDateFormat and handed to ScheduleRecyclerAdapter. It must
     * exist before initAdapter runs.
     */
    private DateFormat eventTimeFormat;

    EntityPolicyHelper entityPolicyHelper;
    /**
     * Kept so that onStop can remove the same decoration instance that onStart added.
     */
    private DividerItemDecoration dividerItemDecoration;

    /**
     * Callbacks given to the list adapter, so that a row can open the add screen or a session
     * detail. initAddEventListener implements them.
     */
    public interface ScheduleListClickListener {
        void showAddEventScreen(String oid);

        void launchSessionDetail(String nxUrl, String sessionOid);
    }

    /**
     * The observer is built with a null Handler, so onChange is not tied to the main thread.
     * loadSpinner posts its work to the UI thread for that reason. A change reloads the spinner
     * with reset only when the URI is the selected event's own URI, or when the subclass's
     * doObserveChanges accepts it.
     */
    protected ContentObserver getContentObserver() {
        if (observer == null) {
            observer = new ContentObserver(null) {

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    final Event event = Event.getSelectedEvent();

                    // If content has changed based on active event or implementation specific, update the spinner.
                    if (event != null && (AppContentProvider.getEventUri(event).equals(uri) || doObserveChanges(event, uri))) {
                        loadSpinner(true);
                    }
                }
            };
        }
        return observer;
    }

    /**
     * Hook for subclasses: return true for any other changed URI that should rebuild the date
     * spinner.
     */
    protected abstract boolean doObserveChanges(Event event, Uri uri);

    /**
     * Bundle.getInt returns 0 when the key is missing. So with any saved state,
     * selectedDaySpinnerPosition becomes a number (0 if the key was never written) rather than
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            selectedDaySpinnerPosition = savedInstanceState.getInt("CURRENT_DATE_SELECTION");
            savedSectionParcelable = savedInstanceState.getParcelable("sectionParcelable");
        }

        entityPolicyHelper = new EntityPolicyHelper();
    }

    /**
     * Created once and kept, so the same instance is registered on each attach and unregistered on
     * each detach.
     */
    private BroadcastReceiver _receiver;

    /**
     * Registers the schedule update receiver so that the date spinner is reloaded
     * whenever a schedule update is broadcast locally.
     */

    private void registerScheduleUpdateReceiver() {
        if (_receiver == null) {
            _receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadSpinner(true);
                }
            };
        }

        // Registration happens in onAttach and removal in onDetach, so the receiver is active
        // exactly while the fragment is attached. Each broadcast restarts the spinner loader.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_receiver,
                new IntentFilter("com.pelnenix.schedule.updated"));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_receiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerScheduleUpdateReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver();
    }

    /**
     * Does nothing without an active event. Otherwise it opens MyScheduleAddController with a
     * default start time and, when oid is not empty, the matching schedule item to prefill.
     */
    protected void showAddEventDialog(String oid) {

        final Event activeEvent = ActiveEventHelper.getActiveEvent(this);
        if (activeEvent != null) {
            Date nowDate = new Date();
            // Rounds the current time to the nearest 15th minute to use as a default start time
            Date startDateTime = DateUtility.getCustomActivityStartDateTime(nowDate,
                    TimeZone.getTimeZone(activeEvent.getTimeZone()));
            // Fall back to the current time if no start time could be computed
            if (startDateTime == null) {
                startDateTime = new Date();
            }
            // Extras carry the start time as epoch milliseconds, plus the active event under its
            // own key.
            final Intent i = new Intent(getActivity(), MyScheduleAddController.class);
            final Bundle b = new Bundle();
            b.putLong("startDateTime", startDateTime.getTime());

            // An empty or null oid means a new, blank entry, so no lookup is done.
            if (!TextUtils.isEmpty(oid)) {
                ScheduleItem scheduleItem =
                        ScheduleItem.findFirstByOid(ScheduleItem.class, oid);
                b.putParcelable("schedule_item", scheduleItem);
            }

            i.putExtras(b);
            i.putExtra("com.pelnenix.activeEvent", activeEvent);
            // Started from the parent fragment, so the result goes there. Request code 1234 is one
            // of the two codes handleResult accepts.
            getParentFragment().startActivityForResult(i, 1234);
        }
    }

    /**
     * The layout includes the day spinner section that loadSpinner checks for visibility.
     */
    @Override
    protected int getContentId() {
        return R.layout.view_schedule_with_dropdown;
    }

    /**
     * Order matters here: initDateFormat must run before initAdapter, because the adapter takes
     * eventTimeFormat. loadSpinner(false) uses initLoader, so an existing spinner loader's data is
     * reused. Without an active event the adapters stay null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept until the first list load, which restores it into the layout manager.
        if (savedInstanceState != null) {
            listState = getListPositionFromBundle(savedInstanceState);
        }

        daySpinner = (Spinner) view.findViewById(R.id.cc_event_guide_schedule_spinner);

        final Event activeEvent = ActiveEventHelper.getActiveEvent(getActivity());
        if (activeEvent != null) {
            initDateFormat(activeEvent);
            initAdapter();
            loadSpinner(false);
        }
    }

    /**
     * Runs every time the fragment becomes visible. It reattaches the adapter, adds the divider,
     * registers the observer, and always restarts the spinner loader, so the days reflect current
     * data.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BaseDrawerActivity) {
            // enable the drawer opening button
            ((BaseDrawerActivity) getActivity()).showDrawerButton();
        }
        // Registering the adapter with RecyclerView
        getRecyclerView().setAdapter(sectionedAdapter);

        // A new decoration is made on each start; onStop removes it so dividers don't stack.
        dividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        getRecyclerView().addItemDecoration(dividerItemDecoration);

        // Only takes effect once initAdapter has created the adapter in onViewCreated.
        initAddEventListener();

        final Event event = ActiveEventHelper.getActiveEvent(this);
        if (event != null) {
            final Uri uri = AppContentProvider.getEventUri(event);
            // notifyForDescendants is true, so changes to URIs beneath the event's URI also reach
            // the observer.
            getActivity().getContentResolver().registerContentObserver(
                    uri, true, getContentObserver());
            triggerAdditionalUpdates(event);
        }

        loadSpinner(true);
    }

    /**
     * launchSessionDetail returns early when the fragment is detached, because it needs the
     * activity to build and start the intent.
     */
    private void initAddEventListener() {
        ScheduleListClickListener addEventScreenListener =
                new ScheduleListClickListener() {
                    @Override
                    public void showAddEventScreen(String oid) {
                        showAddEventDialog(oid);
                    }

                    @Override
                    public void launchSessionDetail(String nxUrl, String oid) {
                        if (getActivity() == null) {
                            return;
                        }
                        // launch the session detail
                        IntentBuilder intentBuilder = new IntentBuilder();
                        Intent intent =
                                intentBuilder.buildBaseActivityIntentFromNxUrl(
                                        getActivity(), nxUrl);
                        // NEW_TASK is added to the intent built from the nx URL before it is
                        // started.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                };
        if (adapter != null) {
            adapter.setShowAddEventScreenListener(addEventScreenListener);
        }
    }

    /**
     * Captures the layout manager state, so the next list load can restore the scroll position.
     */
    @Override
    public void onStop() {
        super.onStop();

        listState = getSavedListPositionfromLayoutManager();

        final Event event = ActiveEventHelper.getActiveEvent(this);
        if (event != null) {
            // Unregistered only when an active event exists, matching the registration condition
            // in onStart. The field is then set to null, so getContentObserver builds a new
            // observer on the next start.
            getActivity().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        // Remove the divider so it isn't added twice when the fragment starts again
        if (dividerItemDecoration != null) {
            getRecyclerView().removeItemDecoration(dividerItemDecoration);
        }
    }

    /**
     * Handles the result of the schedule update and add/update schedule item activities.
     *
     * @param requestCode the request code of the finished activity
     * @param data        the result data
     * @return true if the request code was handled
     */
    protected boolean handleResult(int requestCode, Intent data) {
        // Only request codes 200 and 1234 are handled, and for those the method returns true.
        // Other codes return false, so an overriding subclass can handle them itself.
        boolean handled = false;
        if (requestCode == 200 || requestCode == 1234) {
            // The shared update flag is cleared, so the result is consumed once.
            if (MyScheduleUpdateStatus.getInstance().isUpdated()) {
                MyScheduleUpdateStatus.getInstance().setUpdated(false);
            }

            savedSectionParcelable = null; //Force the recycler to reset
            // The menu is rebuilt, because the schedule may have changed.
            ActivityCompat.invalidateOptionsMenu(getActivity());
            handled = true;
        }
        return handled;
    }

    /**
     * Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            handleResult(requestCode, data);
        }
    }

    /**
     * Keeps the section state while the fragment outlives its view, such as on the back stack.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sectionedAdapter != null) {
            savedSectionParcelable = sectionedAdapter.onSaveInstanceState();
        }
    }

    /**
     * cancel() is called on the sectioned adapter before its state is captured. The day position
     * is written only when one was chosen; otherwise onCreate's getInt would fall back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (sectionedAdapter != null) {
            sectionedAdapter.cancel();
            savedSectionParcelable = sectionedAdapter.onSaveInstanceState();
        }
        outState.putParcelable("sectionParcelable", savedSectionParcelable);

        if (selectedDaySpinnerPosition != null) {
            outState.putInt("CURRENT_DATE_SELECTION", selectedDaySpinnerPosition);
        }
    }

    /**
     * Without a spinner selection or a selected event, the whole list URI is queried with no
     * selection. Otherwise the query uses the per-position URI, a selection built from the
     * spinner's formatted label, and the date as the first argument.
     */
    private Loader<Cursor> loadBy(String where, String arg) {
        final int pos = daySpinner.getSelectedItemPosition();
        Loader<Cursor> l;
        String selection = null;
        String[] selectionArgs = null;
        Event event = Event.getSelectedEvent();
        if (pos == Spinner.INVALID_POSITION || event == null) {
            l = new CursorLoader(getActivity(), getListUri(), null, selection, null, getSortOrder());
        } else {
            Uri loaderUri = getListUri(pos);
            String selectedDate = dateSpinnerAdapter.getFormattedItem(pos);
            ScheduleSpinnerStatement scheduleStatement = new ScheduleSpinnerStatement();

            selection = scheduleStatement.getSelection(selectedDate);
            if (!TextUtils.isEmpty(where)) {
                // The extra clause is appended verbatim, so it must bring its own leading operator
                // and placeholders. For example, where " AND x=?" with arg "v" gives selection
                // args {date, "v"}.
                selection += where;
            }

            String date = scheduleStatement.getSelectionValue(selectedDate, event);

            // An empty arg adds no second argument, so a where clause with its own placeholder
            // needs a non-empty arg.
            if (TextUtils.isEmpty(arg)) {
                selectionArgs = new String[]{date};
            } else {
                selectionArgs = new String[]{date, arg};
            }

            l = new CursorLoader(getActivity(), loaderUri, null, selection, selectionArgs, getSortOrder());
        }
        return l;
    }

    /**
     * The plain day filter, with no extra clause.
     */
    public Loader<Cursor> loadByDate() {
        return loadBy(null, null);
    }

    /**
     * Sections are keyed on the start_datetime column. A null cursor leaves the adapter unchanged.
     * A new cursor discards any saved section state.
     */
    protected void updateAdapter(Cursor newCursor) {
        if (newCursor != null) {
            sectionedAdapter.initWithCursor(newCursor, "start_datetime");
            savedSectionParcelable = null;
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Cleared before the early return, so the loading indicator stops even when nothing is
        // shown.
        setLoading(false);
        final Event event = ActiveEventHelper.getActiveEvent(this);
        if (event == null || getRecyclerView() == null) {
            return;
        }

        final int emptyViewMode = getListEmptyViewMode();
        if (adapter != null) {
            // The add buttons are reset on every finished load.
            adapter.resetScheduleAddButtonsState();
        }
        // If there is no saved state for the list's layout manager,
        // this is the first time loading the content
        boolean firstTimeLoad = false;
        if (listState == null) {
            firstTimeLoad = true;
            // Once set here, listState is restored below, which marks this pass as the first load.
            listState = getSavedListPositionfromLayoutManager();
        }
        // Only the list loader is handled here; the spinner loader has its own callbacks.
        if (loader.getId() == getLoaderId()) {
            final Cursor oldCursor = adapter == null ? null : adapter.getCursor();

            ((EmptyScheduleRecyclerView) getRecyclerView()).setEmptyViewMode(emptyViewMode);
            // Setting the adapter again keeps the recycler bound to the sectioned adapter on every
            // load.
            getRecyclerView().setAdapter(sectionedAdapter);

            if (oldCursor == data) {
                // Don't invalidate the list's adapter if the content hasn't changed
                // Try to reload the list's adapter in the case where it has been reset.
                if (LoaderStates.needsReload(sectionedAdapter.getState()) && data != null && sectionedAdapter.getItemCount() == 0) {
                    // This rebuilds the sections from the same cursor and returns early, skipping
                    // position restore and scrolling.
                    sectionedAdapter.initWithCursor(data, "start_datetime");
                    return;
                } else {
                    savedSectionParcelable = null; //Force the recycler to reset
                }
            } else {
                // If we have a new cursor initialize the adapter's sections with it
                updateAdapter(data);
            }
            // Restore the saved list position
            if (listState != null && getRecyclerView() != null) {
                // The saved position is applied once and then cleared.
                RecyclerView.LayoutManager manager =
                        getRecyclerView().getLayoutManager();
                manager.onRestoreInstanceState(listState);
                listState = null;
            }
            // First check if someone set the shouldScrollTop to true
            if (shouldScrollTop) {
                // The top-scroll request is honoured once.
                getRecyclerView().scrollToPosition(0);
                shouldScrollTop = false;

            } else if (firstTimeLoad) {
                // If there is no list position to restore and there wasn't a
                // flag set, scroll to today.
                boolean scroll = false;
                // True when the chosen spinner entry is the before-event or after-event label
                // rather than a real day.
                boolean showAddEventButton = false;
                // With a spinner, the list scrolls only when the chosen entry is the one closest
                // to now in the event's time zone.
                if (dateSpinnerAdapter != null) {
                    final Calendar now = Calendar.getInstance(TimeZone.getTimeZone(event.getTimeZone()));
                    final int todayPosition = dateSpinnerAdapter.getClosestPositionToDate(event, now);
                    if (todayPosition != Spinner.INVALID_POSITION && selectedDaySpinnerPosition.intValue() == todayPosition) {
                        scroll = true;

                        String formattedDate = dateSpinnerAdapter.getFormattedItem(selectedDaySpinnerPosition);

                        showAddEventButton = formattedDate.equals(getString(com.pelnenix.bearing.R.string.schedule_schedule_before_event)) ||
                                formattedDate.equals(getString(com.pelnenix.bearing.R.string.schedule_schedule_after_event));
                    }
                } else { // We're scrolling across all dates
                    // With no spinner adapter, the list spans all dates, so it always scrolls to
                    // now.
                    scroll = true;
                    showAddEventButton = true;
                }
                if (scroll) {

                    // The list position nearest now includes the header rows. For a real day it
                    // steps back one row, and -1 is mapped to 0. For example, 7 becomes 6 and 0
                    // becomes -1, then 0.
                    int selection = sectionedAdapter.getClosestPositionToDate(
                            Calendar.getInstance(TimeZone.getTimeZone(event.getTimeZone())));
                    // Step back one position unless the selected day is a before/after event bucket
                    if (!showAddEventButton) {
                        selection--;
                    }
                    getRecyclerView().scrollToPosition((selection == -1) ? 0 : selection);
                }
            }
        }
    }

    /**
     * The list loader is destroyed and the recycler detached, so no view keeps using the old
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getLoaderManager().destroyLoader(getLoaderId());
        if (getRecyclerView() != null) {
            getRecyclerView().setAdapter(null);
        }
    }

    /**
     * Both ids go to the same LoaderManager in load(), so they must differ; otherwise one set of
     * callbacks would replace the other.
     */
    abstract int getLoaderId();

    abstract int getDateSpinnerLoaderId();

    /**
     * The base adapter is created once, but whether adding to the schedule is enabled is
     * re-checked on every call. The sectioned adapter uses the full-date headers when the
     * launching intent's data host matches the filtered-schedule host string.
     */
    private void initAdapter() {
        final Event event = ActiveEventHelper.getActiveEvent(getActivity());
        if (event != null) {
            if (adapter == null) {
                adapter = new ScheduleRecyclerAdapter(null, TimeZone.getTimeZone(event.getTimeZone()), eventTimeFormat, getAdapterModel());
                ScheduleRecyclerAdapter.OnToggleListener onToggleListener = new ScheduleOnToggleListener();
                adapter.setOnToggleListener(onToggleListener);
            }
            // Adding is offered only when the event allows session scheduling and My Schedule is
            // enabled.
            adapter.enableScheduleAdd(event.isSessionSchedulingEnabled() && new OpenedEvent().isMyScheduleEnabled());

            if (sectionedAdapter == null) {
                boolean isFilteredNxUrl = getActivity() != null &&
                        getActivity().getIntent().getData() != null &&
                        getActivity().getIntent().getData().getHost().equals(getString(com.pelnenix.bearing.R.string.cc_data_host_filtered_schedule_activities));
                sectionedAdapter = new DateSectionedRecyclerViewAdapter(adapter, ActiveEventHelper.getActiveEvent(this), isFilteredNxUrl);
            }
        }
    }

    /**
     * Sends a page view, and records a schedule view when hosted by GuideActivity.
     */
    public void onPageSelected() {
        sendAnalytics();
        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SCHEDULE);
        }
    }

    protected String getAnalyticsTitle() {
        return getActivity().getTitle().toString();
    }

    protected TrackedParameterType getAnalyticsType() {
        return TrackedParameterType.VIEW_TYPE_LIST;
    }

    /**
     * The title comes from the activity, and the view type comes from getAnalyticsType, which
     * subclasses may override.
     */
    protected void sendAnalytics() {
        TrackedParameterMap map = new TrackedParameterMap();
        map.put(TrackedParameterType.VIEW_TITLE, getAnalyticsTitle());
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, getAnalyticsType(), "activities", getArguments(), map);
    }

    /**
     * Runs once per fragment. Times follow the device's 24-hour setting, for example 14:30 or 2:30
     * PM, and are shown in the event's time zone, not the device's.
     */
    private void initDateFormat(final Event activeEvent) {
        if (eventTimeFormat == null) {
            if (android.text.format.DateFormat.is24HourFormat(ApplicationDelegate.getContext())) {
                eventTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                eventTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            }
            eventTimeFormat.setTimeZone(TimeZone.getTimeZone(activeEvent.getTimeZone()));
        }
    }

    /**
     * Returns null when no fragment with that tag exists; ScheduleOnToggleListener then reports
     * the toggle as unhandled.
     */
    protected AccessHandler getAccessHandler() {
        return (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
    }

    abstract String getSortOrder();

    protected abstract ScheduleRecyclerAdapter.Model getAdapterModel();

    protected abstract void triggerAdditionalUpdates(Event activeEvent);

    protected abstract void notifyOtherPage(Event activeEvent);

    @Override
    protected abstract Uri getListUri();

    /**
     * Used by loadBy for the selected spinner position.
     */
    protected abstract Uri getListUri(int position);

    /**
     * Queried by DateSpinnerLoaderCallbacks with the event's start and end-plus-one-day as
     * arguments.
     */
    abstract Uri getDateSpinnerUri(Event activeEvent);

    /**
     * Applied to the recycler on each finished list load.
     */
    public abstract int getListEmptyViewMode();

    /**
     * Always resets, so the list query runs again.
     */
    protected void loadList() {
        loadList(true);
    }

    private void loadList(boolean reset) {
        load(reset, getLoaderId(), this);
    }

    /**
     * A restart runs a fresh query; initLoader reuses an existing loader and its last result. A
     * loader that was reset is always restarted, even when reset is false. The method does nothing
     * while detached.
     */
    private void load(boolean reset, int loaderId, LoaderManager.LoaderCallbacks callbacks) {
        if (getActivity() != null) {
            if (getLoaderManager() != null) {
                Loader<Cursor> l = getLoaderManager().getLoader(loaderId);
                if (reset || (l != null && l.isReset())) {
                    getLoaderManager().restartLoader(loaderId, null, callbacks);
                } else {
                    getLoaderManager().initLoader(loaderId, null, callbacks);
                }
            }
        }
    }

    /**
     * Skipped when there is no view or the spinner section is GONE. The work goes through
     * runOnUiThread because the observer's onChange may arrive on another thread.
     */
    public void loadSpinner(final boolean reset) {
        final View view = getView();
        if (view != null && view.findViewById(R.id.schedule_date_spinner_section).getVisibility() != View.GONE) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    load(reset, getDateSpinnerLoaderId(), new DateSpinnerLoaderCallbacks());
                }
            };

            if (getActivity() != null) {
                getActivity().runOnUiThread(runnable);
            }
        }
    }

    /**
     * Loads the date rows for the spinner, then turns them into a day list with
     * setupCursorWithEventRange.
     */
    class DateSpinnerLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Returns null when no event is selected.
            CursorLoader cursorLoader = null;
            Event e = Event.getSelectedEvent();
            if (e != null) {
                Uri dateListUri = getDateSpinnerUri(e);
                // The calendar is set to the event's zone before the day is added, so the upper
                // bound is the day after the event's last day in that zone.
                Calendar endD = Calendar.getInstance();

                endD.setTimeZone(e.timeZone());

                endD.setTime(e.getEndDate());

                endD.add(Calendar.DATE, 1);

                // The URI gets no selection string; the two date arguments, formatted with the
                // event's own formatter, are the range bounds.
                cursorLoader = new CursorLoader(getActivity(), dateListUri, null, null,
                        new String[]{e.getDateFormatter().format(e.getStartDate()), e.getDateFormatter().format(endD.getTime())}, null);
            }
            return cursorLoader;
        }

        /**
         * The spinner adapter is created once, and each load swaps in a new cursor.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (getActivity() == null || daySpinner == null) {
                return;
            }

            if (dateSpinnerAdapter == null) {
                dateSpinnerAdapter = new DateSpinnerAdapter(getActivity(), null);
            }

            final Event e = Event.getSelectedEvent();
            if (e != null) {
                dateSpinnerAdapter.changeCursor(setupCursorWithEventRange(data, e));

                daySpinner.clearFocus();
                daySpinner.setAdapter(dateSpinnerAdapter);

                // The listener is added only once. When the spinner reports a selection, it loads
                // the list for that day.
                if (daySpinner.getOnItemSelectedListener() == null) {
                    ScheduleOnItemSelectedListener spinnerListener = new ScheduleOnItemSelectedListener();
                    daySpinner.setOnItemSelectedListener(spinnerListener);
                }

                // The fallback is the position closest to now in the event's zone, or 0 when none
                // is found. A saved position wins while it is in range: a saved 9 with 7 rows
                // falls back to the closest position.
                int selection = dateSpinnerAdapter.getClosestPositionToDate(e,
                        Calendar.getInstance(TimeZone.getTimeZone(e.getTimeZone())));
                // It can't find the day in the event range
                if (selection == Spinner.INVALID_POSITION) {
                    selection = 0; //set it to the beginning
                }
                // Select the saved position unless it is out of range
                daySpinner.setSelection(selectedDaySpinnerPosition != null && selectedDaySpinnerPosition < dateSpinnerAdapter.getCount()
                        ? selectedDaySpinnerPosition
                        : selection);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        /**
         * Builds the cursor for the date spinner. For events of up to a week, every day
         * between the start and end date is added, preceded and followed by the before and
         * after event entries when the given cursor contains them. Longer events keep the
         * given cursor, or get only the start day if it is empty.
         *
         * @param c        Cursor for the before and after event entries
         * @param ourEvent the currently selected event
         * @return the cursor to show in the date spinner
         */
        public Cursor setupCursorWithEventRange(Cursor c, Event ourEvent) {

            final LocalDate start = new LocalDate(ourEvent.getStartDate());
            final LocalDate end = new LocalDate(ourEvent.getEndDate());
            // An inclusive day count: start on the 10th and end on the 12th gives 2 + 1 = 3 rows.
            int daysbetween = Days.daysBetween(start, end).getDays() + 1;


            if (daysbetween <= 7) {
                String dayBefore = ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.schedule_schedule_before_event);
                String afterEvent = ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.schedule_schedule_after_event);
                String displayTextColumn = "display_text";
                boolean dayBeforePresent = false;
                boolean afterEventPresent = false;
                // Only the first row is checked for the before label, and only the last row for
                // the after label.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    if (dayBefore.equals(c.getString(c.getColumnIndex(displayTextColumn)))) {
                        dayBeforePresent = true;
                    }
                }
                if (c.getCount() > 0 && c.moveToLast()) {
                    if (afterEvent.equals(c.getString(c.getColumnIndex(displayTextColumn)))) {
                        afterEventPresent = true;
                    }
                }
                // Adds day before the event and after the event to the list as selectable
                // items,however, these don't have specific dates associated with them and
                // are treated as special cases elsewhere
                final MatrixCursor result =
                        new MatrixCursor(new String[]{"_id",
                                displayTextColumn});
                // Row ids are numbered from 0 in display order, across the optional before row,
                // the days and the optional after row.
                int index = 0;

                if (dayBeforePresent) {
                    result.addRow(new Object[]{index++, dayBefore});
                }
                Calendar date = ourEvent.getStartCalendar();
                for (int i = 0; i < daysbetween; i++) {
                    // Each day is written as "year month day weekday", with the month 1-based and
                    // the weekday 0-based from Sunday. For example, January is 01, and Sunday
                    // (Calendar value 1) is 0.
                    result.addRow(new Object[]{index++,
                            String.format(Locale.getDefault(),
                                    "%d %02d %02d %d",
                                    date.get(Calendar.YEAR),
                                    date.get(Calendar.MONTH) + 1,
                                    date.get(Calendar.DAY_OF_MONTH),
                                    date.get(Calendar.DAY_OF_WEEK) - 1)});
                    date.add(Calendar.DATE, 1);
                }
                if (afterEventPresent) {
                    result.addRow(new Object[]{index++, afterEvent});
                }
                c = result;
            } else if (c.getCount() <= 0) {
                final MatrixCursor result = new MatrixCursor(new String[]{"_id", "display_text"});
                final Calendar startDay = ourEvent.getStartCalendar();
                result.addRow(new Object[]{1, String.format(Locale.getDefault(), "%d %02d %02d %d",
                        startDay.get(Calendar.YEAR), startDay.get(Calendar.MONTH) + 1,
                        startDay.get(Calendar.DAY_OF_MONTH), startDay.get(Calendar.DAY_OF_WEEK) - 1)});
                c = result;
            }
            return c;
        }
    }

    /**
     * Refreshes event list data on spinner selection event
     */
    private class ScheduleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            //Always scroll to the top on a spinner change
            getRecyclerView().scrollToPosition(0);
            //Force reset the sections
            savedSectionParcelable = null;
            // Kept so that it survives state saving, and so both onLoadFinished methods can reuse
            // it.
            selectedDaySpinnerPosition = pos;
            BaseScheduleFragment.this.loadList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Inserts section headers built from the start_datetime column into the
     * ScheduleRecyclerAdapter rows. The event is fixed when the adapter is constructed.
     */
    static class DateSectionedRecyclerViewAdapter extends SimpleSectionedRecyclerViewAdapter {
        private Event event;
        private boolean isFilteredNxUrl;

        public DateSectionedRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter, Event event, boolean isFilteredNxUrl) {
            super(baseAdapter, null);
            this.event = event;
            this.isFilteredNxUrl = isFilteredNxUrl;
        }

        @Override
        public SectionParcelable.SectionHeader generateSectionHeader(Cursor cursor, String filterFieldName) {
            SectionParcelable.SectionHeader header = null;
            if (baseAdapter instanceof ScheduleRecyclerAdapter) {
                ScheduleRecyclerAdapter adapter = (ScheduleRecyclerAdapter) baseAdapter;
                String start = cursor.getString(cursor.getColumnIndex(filterFieldName));
                final Calendar date = adapter.parseDate(start);

                if (date == null) {
                    header = new SectionParcelable.SectionHeader(start, start);
                } else {
                    String title;
                    // Compares against the event's start calendar, so anything earlier counts as
                    // before the event.
                    final boolean isBeforeEvent = date.before(event.getStartCalendar());

                    SimpleDateFormat eventDateFormat =
                            new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
                    eventDateFormat.setTimeZone(event.timeZone());

                    // Dates on the event's last day don't count as after the event
                    final boolean isFirstOrLastDay = eventDateFormat.format(date.getTime())
                            .equals(eventDateFormat.format(event.getEndCalendar().getTime()));
                    // A time later than the end but on the same calendar day as the end is not
                    // after the event. For example, an 18:00 end and a 20:00 item on that day keep
                    // the short title.
                    final boolean isAfterEvent = (date.after(event.getEndCalendar()) && !isFirstOrLastDay);

                    // Show the full day as title if the date is before the event start
                    // date, after the event end date, or the url loaded is a filtered
                    // nx url
                    if (event != null && (isBeforeEvent || isAfterEvent || isFilteredNxUrl)) {

                        // The formatter uses the event's zone, so the title names the event-local
                        // day.
                        title = eventDateFormat.format(date.getTime());
                        header = new SectionParcelable.SectionHeader(title, title);
                    } else {
                        title = adapter.formatDate(date);
                        header = new SectionParcelable.SectionHeader(title, "");
                    }
                }
            }
            return header;
        }

        @Override
        public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup viewGroup, int typeView) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_header_nue, viewGroup, false);

            return new SectionViewHolder(view);
        }

        @Override
        public void onBindSectionViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
            SectionParcelable.SectionHeader header = sectionHeaderForPosition(position);
            ((SectionViewHolder) sectionViewHolder).title.setText(header.title);

            // Preventing from showing empty section header at the top of the list
            if (position == 0 && TextUtils.isEmpty(header.title)) {
                sectionViewHolder.itemView.setMinimumHeight(0);
                sectionViewHolder.itemView.setVisibility(View.GONE);

                ((SectionViewHolder) sectionViewHolder).title.setVisibility(View.GONE);
            } else {
                // Non-first headers take the standard height from dimens. Because holders are
                // recycled, the GONE state set above is undone here.
                sectionViewHolder.itemView.setMinimumHeight(sectionViewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.sectioned_list_header_height));
                sectionViewHolder.itemView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(header.title)) {
                    ((SectionViewHolder) sectionViewHolder).title.setVisibility(View.VISIBLE);
                } else {
                    ((SectionViewHolder) sectionViewHolder).title.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns -1 when the base adapter is not a ScheduleRecyclerAdapter or no row matches.
         * Otherwise the data index is converted with getPositionOfDataIndex, because the shown
         * list also holds header rows.
         */
        public int getClosestPositionToDate(final Calendar date) {
            int position = -1;
            if (baseAdapter instanceof ScheduleRecyclerAdapter) {
                ScheduleRecyclerAdapter adapter = (ScheduleRecyclerAdapter) baseAdapter;
                int index = adapter.getClosestPositionToDate(date);

                if (index != -1) {
                    position = getPositionOfDataIndex(index);
                }
            }
            return position;
        }
    }

    /**
     * Listens to schedule toggle clicks
     */
    private class ScheduleOnToggleListener implements ScheduleRecyclerAdapter.OnToggleListener {
        @Override
        public boolean onChange(boolean add, String oid, StyledImageView scheduleImageView) {
            AccessHandler accessHandler = getAccessHandler();
            if (accessHandler == null) {
                return false;
            }

            boolean handled = false;
            if (add && accessHandler.redirectToLoginPage(true, "loginToSyncSchedule", "nx://mySchedule", getArguments())) {
                if (adapter != null) {
                    adapter.resetScheduleAddButtonsState();
                    adapter.notifyDataSetChanged();
                }
            } else {
                // This needs to be on another thread
                ScheduleToggleTask task = new ScheduleToggleTask(add, oid, scheduleImageView);
                // SERIAL_EXECUTOR runs toggle tasks one at a time in submission order, so quick
                // add and remove taps apply in the order they were made.
                AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.SERIAL_EXECUTOR);

                handled = true;
            }

            return handled;
        }
    }
}
