/*
 * Inflates the subclass's layout, sets its RecyclerView up as a vertical list and finds an
 * optional progress view, then gives subclasses the list for their adapters and a switch for the
 * loading state. On save, the layout manager's own state goes into the bundle under list_position,
 * and getListPositionFromBundle reads it back so a subclass can restore the scroll position. The
 * layout has to contain R.id.recycler_view, because onCreateView sets the layout manager on it
 * straight away.
 */
package com.pelnenix.bearing.client.global.controller;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;

/**
 * A fragment showing the list at getListUri() in a RecyclerView (R.id.recycler_view of the
 * layout getContentId(), laid out as a vertical list). A view R.id.progress_bar shows while
 * loading. The list's scroll position is saved with the fragment's state.
 */
public abstract class RecyclerFragment extends Fragment {

    private static final String LIST_POSITION = "list_position";

    private RecyclerView recyclerView;
    private View progressView;

    protected abstract int getContentId();

    protected abstract Uri getListUri();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getContentId(), container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // A LinearLayoutManager lays the rows out vertically by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressView = root.findViewById(R.id.progress_bar);
        return root;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLoading(boolean loading) {
        // The progress view is optional, so a layout without R.id.progress_bar simply ignores
        // setLoading.
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    protected Parcelable getListPositionFromBundle(Bundle bundle) {
        // A null bundle, as on a first start, gives null.
        return bundle == null ? null : bundle.getParcelable(LIST_POSITION);
    }

    protected Parcelable getSavedListPositionfromLayoutManager() {
        // Gives null before the view is created, because there is no list or layout manager to
        // save yet.
        return recyclerView == null || recyclerView.getLayoutManager() == null ? null
                : recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that getListPositionFromBundle reads; a null state is stored as it
        // is.
        outState.putParcelable(LIST_POSITION, getSavedListPositionfromLayoutManager());
    }
}
