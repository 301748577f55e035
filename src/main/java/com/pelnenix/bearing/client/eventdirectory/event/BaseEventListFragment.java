/*
 * Shows a paged, pull-to-refreshable list of events in a recycler and routes taps and swipes on
 * them to open, download, access-check or delete actions. Two loaders feed one adapter: a
 * subclass-built list loader supplies pages of events, and a cursor loader with id 306 supplies
 * the oids of downloaded events so rows can be marked. Refresh requests travel as local
 * broadcasts, and each fragment holds its receiver only between onStart and onStop. When a hidden
 * event is deleted, a broadcast tagged with the sender's loader id lets other lists drop the same
 * event. An offline header decoration is added or removed to match network state.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDeletionConfirmDialog;
import com.pelnenix.bearing.client.eventdirectory.controller.EventDownloadingActivity;
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.global.controller.list.EndlessOnScrollListener;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.navigation.access.CheckEventAccessDialog;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.Environment;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.view.EmptyListViewHolder;
import com.pelnenix.view.HeaderDecoration;
import com.pelnenix.view.util.ItemTouchCallback;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses choose the loader id, build the list loader, set up and update the empty view, and
 * name the analytics context. This class handles lifecycle wiring, paging, refresh and the actions
 * on each row.
 */
public abstract class BaseEventListFragment extends RecyclerFragment implements EventDeletionConfirmDialog.OnDeletedListener, EventDeletionConfirmDialog.OnDismissedListener {
    /**
     * Created in onCreateView and shared by both loader callbacks, the broadcast receiver and the
     * deletion callback.
     */
    EventsListRecyclerAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays null until onStart attaches it. onCreateView clears it so each new recycler view gets
     * its own listener.
     */
    private EndlessOnScrollListener loadMoreListener;
    private BroadcastReceiver broadcastReceiver;
    private HeaderDecoration headerDecoration;

    /**
     * Holds the paging loader returned by initLoader or restartLoader. onLoadMore asks it for the
     * next page, and onLoaderReset clears it only when the reset loader is this same instance.
     */
    private EventsListAsyncTaskLoader loader;

    /**
     * onSaveInstanceState reads from it, so it must be set before state is saved. onViewCreated
     * builds it only on restore and otherwise leaves the work to setupEmptyView.
     */
    protected EmptyListViewHolder emptyListViewHolder;

    private ItemTouchHelperExtension helper;
    private ItemTouchHelperExtension.Callback itemTouchHelperCallback;
    private IEventAction eventActionListener;

    @Override
    protected int getContentId() {
        return R.layout.events_list_layout;
    }

    /**
     * Used both as the list loader id and as the tag on hidden-deletion broadcasts. It shares a
     * LoaderManager with loader 306, so it must differ from 306.
     */
    abstract protected int getLoaderId();

    protected abstract void setupEmptyView(View rootView);

    public abstract TrackedParameterContext getMetricContext();

    /**
     * Called from LightWeightEventsLoaderCallback.onCreateLoader. onActivityCreated and doRefresh
     * cast the result to EventsListAsyncTaskLoader, so it must be that type.
     */
    protected abstract Loader<List<Object>> createLoader(int id, Bundle args);

    protected abstract void updateEmptyView();

    @Override
    protected Uri getListUri() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new EventsListRecyclerAdapter();
        adapter.setEventActionListener(getEventActionListener());
        // Starting with hasMore true lets the first scroll request pages before any loader has
        // reported.
        adapter.setHasMore(true);
        getRecyclerView().setAdapter(adapter);
        // A new recycler view needs its own scroll listener, attached again in onStart.
        loadMoreListener = null;

        // Adds swipe handling for rows; onResume and onDialogDismissed later close any row left
        // swiped open.
        helper = new ItemTouchHelperExtension(getItemTouchHelperCallback());
        helper.attachToRecyclerView(getRecyclerView());

        //Inflate a custom view to add as item decoration.
        View headerView = inflater.inflate(R.layout.offline_state_list_view, null);
        // Built once per view. updateOfflineHeader attaches and detaches it as network state
        // changes.
        headerDecoration = new HeaderDecoration(headerView);

        // A deletion dialog kept across recreation still points at the old fragment, so it is
        // rebound here to send its deletion and dismissal callbacks to this instance.
        final EventDeletionConfirmDialog dialog = (EventDeletionConfirmDialog) getFragmentManager().findFragmentByTag(EventDeletionConfirmDialog.TAG);
        if (null != dialog) {
            dialog.setOnDeletedListener(this);
            dialog.setOnDismissedListener(this);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onViewCreated reads back, so a restored empty state skips
        // setupEmptyView.
        outState.putParcelable("emptyStateParcelable", emptyListViewHolder.getEmptyListItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EmptyListViewHolder.EmptyListItem emptyListItem = null;

        if (savedInstanceState != null) {
            emptyListItem = savedInstanceState.getParcelable("emptyStateParcelable");
        }

        if (emptyListItem != null) {
            emptyListViewHolder = new EmptyListViewHolder(view, emptyListItem);
        }
        else {
            setupEmptyView(view);
        }

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.list_swipe_refresh);
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not reload directly. It broadcasts, and every started list
                // fragment, this one included, receives it and calls doRefresh.
                Intent localIntent = new Intent("com.pelnenix.eventDirectory.needsRefresh");
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(localIntent);
            }
        };
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Shows the spinner and resets endless-scroll paging, then restarts the loader so loading
     * starts again from fresh data. The restart is skipped while detached from an activity. The
     * spinner is cleared by onLoadFinished or onLoaderReset.
     */
    protected void doRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        if (null != loadMoreListener) {
            loadMoreListener.resetLoadingState();
        }
        if (null != getActivity()) {
            loader = (EventsListAsyncTaskLoader)getLoaderManager().restartLoader(getLoaderId(), null, new LightWeightEventsLoaderCallback());
        }

        updateEmptyView();
        updateOfflineHeader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader after recreation, so data already loaded is
        // delivered again rather than fetched anew.
        loader = (EventsListAsyncTaskLoader)getLoaderManager().initLoader(getLoaderId(), null, new LightWeightEventsLoaderCallback());
        getLoaderManager().initLoader(306, null, new DownloadedEventsLoaderCallback());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check makes sure only one listener is attached per recycler view across
        // repeated onStart calls.
        if (null == loadMoreListener) {
            loadMoreListener = getEndlessOnScrollListener();
            getRecyclerView().addOnScrollListener(loadMoreListener);
        }

        // Registering here and unregistering in onStop means refreshes and deletions are handled
        // only while the fragment is started.
        registerBroadcastReceiver();

        updateOfflineHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (helper != null) {
            helper.closeOpenedPreItem();
        }
    }

    @Override
    public void onDialogDismissed() {
        if (helper != null) {
            helper.closeOpenedPreItem();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterBroadcastReceiver();
    }

    public void registerBroadcastReceiver(){
        // The null check guards against double registration. unregisterBroadcastReceiver sets the
        // field back to null so the next onStart registers again.
        if (null == broadcastReceiver) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.pelnenix.userUpdated".equals(intent.getAction()) ||
                            "com.pelnenix.eventDirectory.needsRefresh".equals(intent.getAction())) {
                        doRefresh();
                    }
                    else if("com.pelnenix.event.HiddenEventDeleted".equals(intent.getAction())) {
                        // -1 is the fallback when the extra is missing, and then nothing is
                        // removed. The sender already removed the event in onEventDeleted and
                        // skips its own broadcast. Example: a list with id 5 deletes and
                        // broadcasts 5, a list with id 7 removes the event, and list 5 ignores it.
                        int loaderId = intent.getIntExtra("ParamLoaderId", -1);

                        if (loaderId != getLoaderId() && loaderId != -1) {
                            LightWeightEvent event = intent.getParcelableExtra("ParamDeleteHiddenEvent");
                            adapter.removeAnEvent(event);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnenix.eventDirectory.needsRefresh");
            filter.addAction("com.pelnenix.userUpdated");
            filter.addAction("com.pelnenix.event.HiddenEventDeleted");
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(broadcastReceiver, filter);
        }
    }

    public void unregisterBroadcastReceiver() {
        if (null != broadcastReceiver) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Use the offline event header as a decorator on the recycler view.
     */
    private void showOfflineHeader() {
        // Removing first keeps repeated calls from stacking duplicate decorations.
        getRecyclerView().removeItemDecoration(headerDecoration);
        getRecyclerView().addItemDecoration(headerDecoration);
    }

    /**
     * Remove the header item decorator on the recycler view.
     */
    private void hideOfflineHeader() {
        getRecyclerView().removeItemDecoration(headerDecoration);
    }

    private void updateOfflineHeader() {
        // Checked on start, on refresh, and on the first scroll after a load-more attempt.
        if (NetworkAvailabilityCheck.isOnline()) {
            hideOfflineHeader();
        }
        else {
            showOfflineHeader();
        }
    }

    private EndlessOnScrollListener getEndlessOnScrollListener() {
        // The cast requires the recycler to use a LinearLayoutManager.
        return new EndlessOnScrollListener((LinearLayoutManager)getRecyclerView().getLayoutManager()) {

            /* A flag to indicate whether or not to update the offline header based on network connection.
             * We set it to true if we load more, and set it back to false once offline header is updated
             * in the onScrolled callback.
             */
            boolean updateHeader = false;

            @Override
            public void onLoadMore(int current_page) {
                if (NetworkAvailabilityCheck.isOnline()) {
                    // A page is requested only when online, the adapter reports more data, it
                    // holds more than one item, and both activity and loader exist. With a count
                    // of 0 or 1 no request is made.
                    if (adapter.hasMore() && adapter.getItemCount() > 1 && null != getActivity() && loader != null) {
                        loader.loadNextPage();
                    }
                }
                else {
                    // When offline no load starts, so the spinner is stopped here instead of
                    // waiting for onLoadFinished.
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Set even when no page was requested, so the header also reflects going offline.
                updateHeader = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The header update waits for the next scroll callback and runs once per load-more
                // attempt.
                if (updateHeader) {
                    updateOfflineHeader();
                    updateHeader = false;
                }
            }
        };
    }

    protected String getBaseEventDirectoryUrl() {
        String environmentVar;
        Environment env = ApplicationDelegate.getEnvironment();

        // Production adds no environment segment to the host. Any other environment inserts "."
        // plus the cc_environment string, so a value of staging would give an events.staging host.
        // The application oid string becomes a path segment.
        switch (env) {
            case PRODUCTION:
                environmentVar = "";
                break;
            default:
                environmentVar = "." + ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.cc_environment);
                break;
        }

        String appOid = ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.cc_application_oid);
        return "https://events" + environmentVar + ".eventhub.example/api/client/event_directory/" + appOid + "/directory";
    }

    /**
     * Returns null by default. A non-empty value from an override is added as the short_code
     * parameter of download URLs.
     */
    protected String getQuery() {
        return null;
    }

    /**
     * Created once and cached, so every adapter built in onCreateView gets the same listener.
     */
    private IEventAction getEventActionListener() {
        if (null == eventActionListener) {
            eventActionListener = new EventActionListener();
        }
        return eventActionListener;
    }

    /**
     * Created once and reused across view recreations.
     */
    private ItemTouchHelperExtension.Callback getItemTouchHelperCallback() {
        if (null == itemTouchHelperCallback) {
            itemTouchHelperCallback = new ItemTouchCallback(0, ItemTouchHelper.START);
        }
        return itemTouchHelperCallback;
    }

    @Override
    public void onEventDeleted(LightWeightEvent lightWeightEvent, boolean isHidden) {
        // Only hidden deletions change this list directly; other deletions leave the adapter as it
        // is.
        if (isHidden && null != adapter) {
            adapter.removeAnEvent(lightWeightEvent);
            // the other lists drop it too
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(new Intent("com.pelnenix.event.HiddenEventDeleted")
                    .putExtra("ParamLoaderId", getLoaderId()).putExtra("ParamDeleteHiddenEvent", lightWeightEvent));
        }
    }

    class DownloadedEventsLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects only the oid column of rows whose is_downloaded equals 1.
            return new CursorLoader(getContext(), AppContentProvider.getEventsUri(), new String[] {"oid"}, "is_downloaded = ?", new String[]{"1"}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Set<String> downloadedEventOids = new HashSet<>();

            // A null or empty cursor yields an empty set, which is still passed on, so every row
            // loses its downloaded mark.
            if (null != data && data.moveToFirst()) {
                do {
                    downloadedEventOids.add(data.getString(data.getColumnIndex("oid")));
                } while (data.moveToNext());
            }

            adapter.swapDownloadedEvent(downloadedEventOids);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    class LightWeightEventsLoaderCallback implements LoaderManager.LoaderCallbacks<List<Object>> {
        @Override
        public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
            return createLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
            // Runs for every finished load, first page and later pages alike, so the spinner stops
            // whichever load finished.
            swipeRefreshLayout.setRefreshing(false);

            // Only the paging loader reports hasMore; other loaders leave the previous value.
            if (loader instanceof EventsListAsyncTaskLoader) {
                adapter.setHasMore(((EventsListAsyncTaskLoader)loader).hasMore());
            }

            adapter.swapData(data);
        }

        @Override
        public void onLoaderReset(Loader<List<Object>> loader) {
            swipeRefreshLayout.setRefreshing(false);
            // After restartLoader the field may already point at the new loader, so only a
            // matching instance is cleared.
            if (BaseEventListFragment.this.loader == loader) {
                BaseEventListFragment.this.loader = null;
            }
        }
    }

    class EventActionListener implements IEventAction {

        @Override
        public void openEvent(LightWeightEvent event, boolean isDownloaded) {
            // The metric is logged as an open for downloaded events and as a download otherwise,
            // before the branch runs.
            String query = getQuery();

            logMetricForEventAction(isDownloaded ? TrackedParameterValue.EVENT_ACTION_OPEN : TrackedParameterValue.EVENT_ACTION_DOWNLOAD, event);

            if (isDownloaded) {
                startOpenEventIntent(event);
            }
            else {
                // A locked event that is not yet downloaded goes through the access dialog instead
                // of downloading directly.
                if ("locked".equals(event.getType())) {
                    CheckEventAccessDialog frag = CheckEventAccessDialog.newInstance(event, getMetricContext());
                    frag.show(getFragmentManager(), null);
                }
                else {
                    startDownloadEventIntent(event, query);
                }
            }
        }

        private void startDownloadEventIntent(LightWeightEvent event, String query) {
            Uri.Builder uriBuilder = Uri.parse(event.getDirectoryInfoUrl()).buildUpon();

            // Example: a query of AB12 appends short_code=AB12 to the event's directory info URL.
            // An empty or null query leaves the URL unchanged.
            if (!android.text.TextUtils.isEmpty(query)) {
                uriBuilder.appendQueryParameter("short_code", query);
            }
            Intent eventDownloadIntent = EventDownloadingActivity.buildEventDownloadingIntent(getContext(), event.getOid(), event.getName(), uriBuilder.toString(), null, event, getMetricContext());
            startActivity(eventDownloadIntent);
        }

        private void startOpenEventIntent(LightWeightEvent event) {
            Intent eventOpenIntent = EventOpeningActivity.buildEventOpeningIntent(getContext(), event.getOid(), event.getName());
            startActivity(eventOpenIntent);
        }

        @Override
        public void deleteEvent(LightWeightEvent event) {
            // The delete metric is logged when the confirmation dialog is shown, before the user
            // confirms.
            logMetricForEventAction(TrackedParameterValue.EVENT_ACTION_DELETE, event);
            EventDeletionConfirmDialog frag = EventDeletionConfirmDialog.newInstance(event);
            frag.setOnDeletedListener(BaseEventListFragment.this);
            frag.setOnDismissedListener(BaseEventListFragment.this);
            // The tag lets onCreateView find this dialog after recreation and rebind its
            // listeners.
            frag.show(getFragmentManager(), EventDeletionConfirmDialog.TAG);
        }

        private void logMetricForEventAction(TrackedParameterValue eventAction, LightWeightEvent event) {
            AnalyticsEngine.logEventDirectoryMetrics(getMetricContext(), TrackedActionType.EVENT_DIRECTORY_ACTION, event, eventAction);
        }
    }
}
