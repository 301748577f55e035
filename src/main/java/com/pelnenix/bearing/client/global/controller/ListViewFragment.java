package com.pelnenix.bearing.client.global.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.view.EmptyListListener;
import com.pelnenix.util.analytics.TrackedParameterMap;

/**
 * A list screen of the guide: its data source is built as soon as its view is, and it reaches the
 * guide's AccessHandler and the page-view metrics.
 */
public abstract class ListViewFragment extends ABaseListViewFragment {

    private TrackedParameterMap metricsStringValues;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the ListView exists and an adapter set by setupDataSource reaches
        // it at once.
        setupDataSourceWithParameters();
    }

    public TrackedParameterMap getMetricsStringValues() {
        // Made on first use, one map per fragment.
        if (metricsStringValues == null) {
            metricsStringValues = new TrackedParameterMap();
        }
        return metricsStringValues;
    }

    /**
     * Sets the empty list up for a signed-in or a signed-out user.
     */
    public void checkIfAuthenticated(EmptyListListener listener) {
        if (AuthenticationHelper.isAuthenticated()) {
            listener.setupAuthenticatedEmptyList();
        } else {
            listener.setupNotAuthenticatedEmptyList();
        }
    }

    public AccessHandler getAccessHandler() {
        // Null when detached or when no fragment has the tag. The cast fails if that tag holds
        // another type.
        return getActivity() == null ? null
                : (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag(AccessHandler.TAG);
    }

    /**
     * Puts the message into the text view viewId; null clears it.
     */
    public void setNoDataMessage(int viewId, String message) {
        // Does nothing when the view is gone or viewId is not a TextView.
        View view = getView() == null ? null : getView().findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(message);
        }
    }

    public void scrollToBottom() {
        ListView listView = getListView();
        // Needs both a view and an adapter; otherwise nothing scrolls.
        if (listView != null && getListAdapter() != null) {
            listView.setSelection(getListAdapter().getCount() - 1);
        }
    }
}
