/*
 * Every data step goes through an MLLAdapterFetcher built from the fragment arguments, and the
 * fragment ties it to the lifecycle, the search menu and the toolbar's expand and collapse
 * callbacks. Expanding search puts the fetcher into search mode and collapsing clears it, each
 * time installing a freshly generated adapter; a submitted query goes straight to the fetcher. A
 * tapped row picks its next URL and opens it through IntentBuilder.
 */
package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.search.FullTextSearchLoaderHandler;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

/**
 * The screen of nx://multilevelList/?listName=..&listLevel=..: one level of a list template, its
 * other URL parameters bound into the template's query. A row opens the URL of its "url" column (the
 * next level), else its detail page. Where search covers the list's table, the search item searches
 * within that table.
 */
public class MultiLevelListFragment extends ABaseListViewFragment implements BaseToolbarActivity.ExpandSearchDelegate {

    private MLLAdapterFetcher fetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetcher = new MLLAdapterFetcher(getArguments(), getActivity());
        // Without a template the screen gets no title, adapter, loader or options menu, so it
        // stays empty.
        if (fetcher.getListTemplate() != null) {
            setTitle(fetcher.getTitle());
            setListAdapter(fetcher.generateAdapter(getActivity()));
            fetcher.restartLoader(getActivity());
            // onCreateOptionsMenu, which reads the fetcher's search hint, only runs when the
            // fetcher allows search.
            setHasOptionsMenu(fetcher.searchEnabled());
        }
    }

    @Override
    public void onStart() {
        // The cast requires the host to be a BaseToolbarActivity; registering is what lets it call
        // onExpandSearchView and onCollapseSearchView.
        super.onStart();
        ((BaseToolbarActivity) getActivity()).addExpandSearchDelegate(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.full_text_search_fragment, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(fetcher.getSearchHint());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                fetcher.onSearch(query, getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView, so a search starts only on
                // submit.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onExpandSearchView(MenuItem item) {
        // The toolbar can call back while the fragment is detached, when getActivity() is null.
        if (isAdded()) {
            fetcher.startSearch(getActivity());
            // Generated after startSearch, so the adapter is made with the fetcher already in
            // search mode.
            setListAdapter(fetcher.generateAdapter(getActivity()));
        }
    }

    @Override
    public void onCollapseSearchView(MenuItem item) {
        if (isAdded()) {
            fetcher.clearSearch(getActivity());
            setListAdapter(fetcher.generateAdapter(getActivity()));
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        if (!(item instanceof Cursor)) {
            return;
        }
        Cursor row = (Cursor) item;
        int urlColumn = row.getColumnIndex("url");
        String url;
        if (fetcher.isSearching()) {
            url = FullTextSearchLoaderHandler.navigationUrlForCursor(row);
        } else if (urlColumn >= 0 && !row.isNull(urlColumn)) {
            url = row.getString(urlColumn);
        } else {
            url = "nx://detail/?tableName=" + EntityMetadata.baseTableNameFor(fetcher.getTableName())
                    + "&oid=" + row.getString(row.getColumnIndex("oid"));
        }
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), url));
    }

    /**
     * Empty, as onCreate sets the data up through the fetcher.
     */
    @Override
    protected void setupDataSource(Bundle parameters) {
    }
}
