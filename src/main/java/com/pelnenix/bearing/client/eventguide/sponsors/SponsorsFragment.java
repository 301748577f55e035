/*
 * Fills the RecyclerFragment's list with sponsors: a CursorLoader queries the sponsors provider
 * sorted by sort order key and then organization name, and each load replaces the list's adapter
 * with a SponsorsAdapter over the new cursor. The loader is started once the activity exists, and
 * initLoader hands back the existing loader after recreation instead of querying again.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;

/**
 * The screen of nx://sponsors: the event's sponsors by sponsorship level; a row opens the
 * exhibitor's page.
 */
public class SponsorsFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    protected int getContentId() {
        return R.layout.view_sponsors;
    }

    @Override
    protected Uri getListUri() {
        return SponsorsContentProvider.getUri();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.sponsors_title);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The sort clause names its columns through the table aliases s and o, so the provider's
        // query has to define those aliases.
        return new CursorLoader(getActivity(), getListUri(), null, null, null, "s.sort_order_key, o.organization_name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The progress view hides on every result, a null cursor included, which leaves the list
        // without an adapter.
        setLoading(false);
        getRecyclerView().setAdapter(data == null ? null : new SponsorsAdapter(getActivity(), data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaching the adapter keeps the list from reading a cursor that the loader is about to
        // close.
        getRecyclerView().setAdapter(null);
    }
}
