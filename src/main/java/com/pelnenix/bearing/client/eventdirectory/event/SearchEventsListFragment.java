package com.pelnenix.bearing.client.eventdirectory.event;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.EmptyListViewHolder;

import java.util.List;

/**
 * The directory server's matches for a search (argument "query"): names and localities of public
 * events, or a private event's exact short code, which then also unlocks its download.
 */
public class SearchEventsListFragment extends BaseEventListFragment {

    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the "query" argument, set before onCreate.
        query = getArguments().getString("query");
    }

    public void onSearch(String query) {
        // Stored first, because createLoader and getQuery read the field.
        this.query = query;
        doRefresh();
    }

    @Override
    protected String getQuery() {
        return query;
    }

    @Override
    protected int getLoaderId() {
        // The directory list uses 301.
        return 302;
    }

    @Override
    protected void setupEmptyView(View rootView) {
        emptyListViewHolder = new EmptyListViewHolder(rootView);
    }

    /** As in the directory, the empty view stays hidden. */
    @Override
    protected void updateEmptyView() {
    }

    @Override
    public TrackedParameterContext getMetricContext() {
        return TrackedParameterContext.ACTION_CONTEXT_EVENT_DIRECTORY_SEARCH;
    }

    @Override
    protected Loader<List<Object>> createLoader(int id, Bundle args) {
        // appendQueryParameter encodes the value; "new york" is sent as query=new%20york.
        String url = Uri.parse(getBaseEventDirectoryUrl()).buildUpon().appendQueryParameter("query", query).toString();
        return new EventsListAsyncTaskLoader(getContext(), url);
    }
}
