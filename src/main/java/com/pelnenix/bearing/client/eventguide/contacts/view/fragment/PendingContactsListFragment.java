/*
 * Shows the active event's pending contact requests in a recycler list, fed by a CursorLoader on
 * the event's contacts list URI. onViewCreated builds the adapter and the view model that wraps
 * it, then starts the loader. Each finished load hands its cursor to the view model, and a reset
 * hands it null.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.PendingContactsRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactsViewModel;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.view.EmptyListViewHolder;

/**
 * The contact requests to the user, by name, each with accept and ignore; the list follows the
 * answers as they are stored.
 */
public class PendingContactsListFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private PendingContactsViewModel viewModel;

    @Override
    protected int getContentId() {
        return R.layout.contacts_list_layout;
    }

    @Override
    protected Uri getListUri() {
        // The URI names the "contacts" list of the event that ActiveEventHelper finds for this
        // fragment; onCreateLoader queries this URI.
        return EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(this), "contacts").build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PendingContactsRecyclerAdapter adapter = new PendingContactsRecyclerAdapter();
        // Must be set before initLoader below, because onCreateLoader calls
        // viewModel.getBaseSelection().
        viewModel = new PendingContactsViewModel(adapter);
        getRecyclerView().setAdapter(adapter);
        new EmptyListViewHolder(view.findViewById(android.R.id.empty))
                .setTitleText(getString(com.pelnenix.bearing.R.string.contacts_pending_empty_title));
        // Loader id 0. initLoader reuses an existing loader with that id, for example after a
        // configuration change, so its last cursor comes back through onLoadFinished without a new
        // query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(com.pelnenix.bearing.R.string.contacts_pending_title);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loading state is set here and cleared again in onLoadFinished.
        setLoading(true);
        // A null projection returns all columns. Rows are sorted by first name, then last name,
        // both ignoring case.
        return new CursorLoader(getActivity(), getListUri(), null, viewModel.getBaseSelection(), null, ContactsModel.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setLoading(false);
        viewModel.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Null drops the adapter's reference to the cursor the loader is about to close.
        viewModel.swapCursor(null);
    }
}
