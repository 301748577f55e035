package com.pelnenix.bearing.client.global.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.IModel;

/**
 * A fragment showing one list: the ListView android.R.id.list of the layout
 * specifyContentViewId(), with android.R.id.empty as its empty view. The adapter may be set
 * before the view exists. setupDataSourceWithParameters() builds the data source from the saved
 * state, else from the arguments.
 */
public abstract class ABaseListViewFragment extends Fragment implements ADataSourceAdapter.Delegate {

    private ListView listView;
    private ListAdapter listAdapter;
    private Bundle savedState;

    /**
     * The layout; by default a bare list. A subclass that builds its view in onCreateView gives
     * none.
     */
    protected int specifyContentViewId() {
        return com.pelnenix.appvCT0xJrfV3.R.layout.list_fragment;
    }

    protected abstract void setupDataSource(Bundle parameters);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for setupDataSourceWithParameters, which may run after onCreate. It is null on a
        // first creation.
        savedState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a ListView with id android.R.id.list, which onViewCreated casts and
        // uses.
        return inflater.inflate(specifyContentViewId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        View emptyView = view.findViewById(android.R.id.empty);
        if (emptyView != null) {
            // Only when the layout has an empty view. Otherwise an empty list just shows nothing.
            listView.setEmptyView(emptyView);
        }
        // Applies an adapter set before the view existed, or null if none was set.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onListItemClick(listView, itemView, position, id);
            }
        });
        // Fast scroll is on by default; subclasses override setupFastScroll to change that. It
        // needs listView, so it only works while the view exists.
        setupFastScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so a later setListAdapter only stores the adapter and the old
        // view is not held.
        listView = null;
    }

    public void setupFastScroll() {
        listView.setFastScrollEnabled(true);
    }

    /**
     * Clicks are ignored unless a subclass overrides this.
     */
    public void onListItemClick(ListView listView, View view, int position, long id) {
    }

    public void setupDataSourceWithParameters() {
        // Saved state wins over the arguments. Both may be null, so setupDataSource must accept
        // null.
        setupDataSource(savedState != null ? savedState : getArguments());
    }

    public ListView getListView() {
        return listView;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        // Stored even without a view, so onViewCreated applies it later.
        listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public void setTitle(String title) {
        // Does nothing while the fragment is detached.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * A load left the list empty; the layout's empty view shows unless a subclass says more.
     */
    @Override
    public void setNoDataResourceForModel(IModel model) {
    }
}
