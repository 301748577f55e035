package com.pelnenix.bearing.client.eventdirectory.event;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.EmptyListViewHolder;

import java.util.List;

/** The optimized event directory: every public event of the directory server, month by month. */
public class EventDirectoryFragment extends BaseEventListFragment {

    @Override
    protected int getLoaderId() {
        // The search list uses 302.
        return 301;
    }

    @Override
    protected void setupEmptyView(View rootView) {
        emptyListViewHolder = new EmptyListViewHolder(rootView);
    }

    /** The list's state shows in the offline header and the spinner; the empty view stays hidden. */
    @Override
    protected void updateEmptyView() {
    }

    @Override
    public TrackedParameterContext getMetricContext() {
        return TrackedParameterContext.ACTION_CONTEXT_EVENT_DIRECTORY;
    }

    @Override
    protected Loader<List<Object>> createLoader(int id, Bundle args) {
        // Always starts from the directory's first page with no query. Later pages come through
        // the loader's loadNextPage.
        return new EventsListAsyncTaskLoader(getContext(), getBaseEventDirectoryUrl());
    }
}
