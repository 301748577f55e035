/*
 * Shows full text search results in a sectioned list and keeps a toolbar search view in step with
 * the current query. A FullTextSearchLoaderHandler holds the query and serves as the loader
 * callbacks. restartLoader with id 100 runs it, and results come back through onLoaderResult,
 * which swaps the cursor into the adapter. A SearchParcel records the typed text and whether the
 * search view is expanded; it is saved with the instance state and read when the options menu is
 * built. Submitting a query reruns the loader, and collapsing the search view sends the activity a
 * back press.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.controller.SectionCursorAdapter;
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.PersonUtil;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * ABaseListViewFragment to display results from Full Text Search
 */
public class FullTextSearchFragment extends ABaseListViewFragment implements FTSCallback, BaseToolbarActivity.ExpandSearchDelegate {
    public static final String TAG = FullTextSearchFragment.class.getSimpleName();

    /**
     * Holds the query and acts as the callbacks for loader 100; it is written to and read back
     * from the instance state as a Parcelable.
     */
    private FullTextSearchLoaderHandler searchLoaderHandler;
    /**
     * Start time in milliseconds of the latest search; 0 means no timing is pending, and
     * onLoaderResult resets it to 0 after logging.
     */
    private long ftsStartTime;


    @Override
    protected int specifyContentViewId() {
        return R.layout.view_list;
    }

    /**
     * Replaces the handler with a new one holding the query; a handler set before onCreate is kept
     * there when there is no saved state, instead of one built from the arguments. A null query
     * throws on toString.
     */
    public void setSearchQuery(CharSequence query){
        searchLoaderHandler = new FullTextSearchLoaderHandler(this);
        searchLoaderHandler.setQuery(query.toString());
    }

    /**
     * bindView reads column 1 as the entity type ("people" gets a subtitle lookup), column 2 as
     * the object id and column 3 as the title.
     */
    SectionCursorAdapter adapter;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SectionCursorAdapter(getActivity(), null, R.layout.list_header_global_search, 1){
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // Each row uses list_item_simple, inflated through the fragment's inflater with
                // the bundle onCreate received.
                return getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_simple, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView title = (TextView) view.findViewById(R.id.list_item_title);
                final TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
                final String oid = cursor.getString(2);
                title.setText(cursor.getString(3));
                // Rows are recycled, so every bind hides the subtitle and tags it with a new
                // token; a lookup started for an earlier bind then sees a different tag and drops
                // its result.
                subtitle.setVisibility(View.GONE);
                final Object bindToken = new Object();
                subtitle.setTag(bindToken);
                if("people".equals(cursor.getString(1))) {
                    // Person rows load the person off the main thread to build a subtitle from its
                    // secondary attribute.
                    AsyncTask<Void, Void, Person> personLoaderTask = new AsyncTask<Void, Void, Person>() {
                        @Override
                        protected Person doInBackground(Void... params) {
                            Person person = new Person();
                            person.load(oid);
                            return person;
                        }

                        @Override
                        protected void onPostExecute(Person person) {
                            // The view was rebound to another row while loading, so this result
                            // belongs to a row no longer shown.
                            if (subtitle.getTag() != bindToken) {
                                return;
                            }
                            String subTitleTxt = PersonUtil.formatPersonsSecondaryAttribute(person);
                            // An empty formatted value leaves the subtitle hidden.
                            if (!TextUtils.isEmpty(subTitleTxt)) {
                                subtitle.setText(subTitleTxt);
                                subtitle.setVisibility(View.VISIBLE);
                            }
                        }
                    };

                    // Runs on the thread pool so several rows' lookups proceed in parallel,
                    // through the New Relic instrumentation wrapper.
                    AsyncTaskInstrumentation.executeOnExecutor(personLoaderTask, AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public String formatGroup(String tableName) {
                // Section headers show the plural display name of the table the group's rows come
                // from.
                return EntityMetadata.pluralDisplayNameForTableName(tableName);
            }
        };

        setListAdapter(adapter);

        // On recreation the handler and parcel come back under the keys onSaveInstanceState
        // writes.
        if(savedInstanceState != null){
            searchLoaderHandler = savedInstanceState.getParcelable("full_text_search_utility");
            searchParcel = savedInstanceState.getParcelable("search_parcel");
        }
        else{
            // A non-empty "search" argument wins over "query" because it is applied second; with
            // both "a" and "b" present as query and search, the handler ends up with "b".
            if(searchLoaderHandler == null) {
                searchLoaderHandler = new FullTextSearchLoaderHandler(this);
                if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("query"))) {
                    searchLoaderHandler.setQuery(getArguments().getString("query"));
                }
                if(getArguments() != null && !TextUtils.isEmpty(getArguments().getString("search"))){
                    searchLoaderHandler.setQuery(getArguments().getString("search"));
                }
            }
            // A new fragment starts with the search view marked expanded and the parcel's text set
            // to the handler's query.
            getSearchParcel().setOngoingSearch(searchLoaderHandler.getQuery());
            getSearchParcel().setSearchExpanded(true);
            // we keep track of the active search query
            getSearchParcel().setOngoingSearch(searchLoaderHandler.getQuery());
        }


        // Context and callback are set on both paths, including for a handler restored from the
        // bundle, before any loader starts.
        searchLoaderHandler.setContext(getActivity());
        searchLoaderHandler.setCallback(this);
        // An empty query starts no loader, so the list stays empty until a search is submitted.
        if(!TextUtils.isEmpty(searchLoaderHandler.getQuery())) {
            ftsStartTime = System.currentTimeMillis();
            getLoaderManager().restartLoader(100, null, searchLoaderHandler);
        }


        // Needed for onCreateOptionsMenu to be called and build the search view.
        setHasOptionsMenu(true);
    }

    private SearchParcel searchParcel;
    /**
     * Created lazily, so callers get a non-null parcel even when the bundle held none.
     */
    private SearchParcel getSearchParcel() {
        if(searchParcel == null) {
            searchParcel = new SearchParcel();
        }
        return searchParcel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(specifyContentViewId(), container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registers for expand and collapse calls from the toolbar activity; other activities are
        // handled by the listener set in onCreateOptionsMenu.
        if(getActivity() instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) getActivity()).addExpandSearchDelegate(this);
        }
    }

    /**
     * restartLoader replaces a loader that holds the old query's results with one for the new
     * query.
     */
    private void onSearch(String query){
        ftsStartTime = System.currentTimeMillis();
        searchLoaderHandler.setQuery(query);
        getLoaderManager().restartLoader(100, null, searchLoaderHandler);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        if(listView != null){
            // Only Cursor items navigate: the handler turns the cursor into a navigation URL,
            // which IntentBuilder turns into an intent to start.
            Object theObject = listView.getItemAtPosition(position);
            if(theObject instanceof Cursor){
                String navigateUrl = FullTextSearchLoaderHandler.navigationUrlForCursor((Cursor) theObject);
                IntentBuilder intentBuilder = new IntentBuilder();
                startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(getContext(),navigateUrl));
            }
        }
    }

    /**
     * Left empty because the data comes from the search loader rather than from extras.
     */
    @Override
    protected void setupDataSource(Bundle extras) {

    }

    @Override
    public void onLoaderResult(Object data, int id) {
        // A null result falls through to swapCursor(null), which empties the list.
        Cursor cursor = (Cursor) data;

        // An empty result clears the adapter before the new cursor is swapped in
        if(cursor != null
                && cursor.getCount() == 0){
            adapter.swapCursor(null);
        }

        adapter.swapCursor(cursor);

        // Example: a search started at 1000 ms and answered at 1250 ms logs 250; resetting to 0
        // keeps a second delivery of the same search from being logged again.
        if(ftsStartTime != 0) {
            long ftsDuration = System.currentTimeMillis() - ftsStartTime;
            CCLogger.verbose(TAG, "onLoaderResult", "full text search duration = " + ftsDuration);
            ftsStartTime = 0;
        }
    }

    @Override
    public void onLoaderReset() {
        // Drops the adapter's cursor when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.full_text_search_fragment, menu);


        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        // Read before the listeners below are attached, so the posted runnable restores the saved
        // text and state rather than anything those listeners write later.
        final String queryText = getSearchParcel().getOngoingSearch();
        final boolean isExpanded = getSearchParcel().isSearchExpanded();
        // Posting defers the restore until the search view is ready; when text is present, focus
        // is cleared after it is set.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.setQuery(queryText, false);
                if(!TextUtils.isEmpty(queryText)) {
                    searchView.clearFocus();
                }

                if(!isExpanded) {
                    Activity activity = getActivity();
                    if(activity != null) {
                        if (activity instanceof AViewController) {
                            // Collapse only if the parent activity (viewcontroller) also reports its search view as expanded
                            boolean isParentActivitySearchExpanded = ((AViewController) activity).isSearchViewExpanded();
                            if(isParentActivitySearchExpanded) {
                                MenuItemCompat.collapseActionView(item);
                            }
                        }
                    }
                }
            }
        });


        // Expand the search view if the saved state says it was expanded
        if(getSearchParcel().isSearchExpanded()) {
            // The item is expanded and the view de-iconified so the restored query is visible at
            // once.
            item.expandActionView();
            searchView.setIconified(false);
        }
        searchView.setQueryHint(getString(com.pelnenix.bearing.R.string.universal_search));

        // A new search has come in, so let's fire it off
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Runs the search for the submitted text and drops focus from the field.
                onSearch(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change is stored so the text survives recreation, but no search runs until
                // submit.
                getSearchParcel().setOngoingSearch(newText);
                return true;
            }
        });

        // The activity does not notify expand/collapse itself here, so track the state on the menu item
        if(!(getActivity() instanceof BaseToolbarActivity)) {
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    onCollapseSearchView(item);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    onExpandSearchView(item);
                    return true; // Return true to expand action view
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The handler is saved under the key onCreate reads back.
        outState.putParcelable("full_text_search_utility", searchLoaderHandler);
        searchParcel = getSearchParcel();
        // The expanded flag is refreshed from the activity's own search view state just before
        // saving.
        searchParcel.setSearchExpanded(((AViewController)getActivity()).isSearchViewExpanded());
        outState.putParcelable("search_parcel", searchParcel);
    }

    @Override
    public void onExpandSearchView(MenuItem item) {
        getSearchParcel().setSearchExpanded(true);
    }

    @Override
    public void onCollapseSearchView(MenuItem item) {
        // Collapsing counts as leaving the search: unless the activity is already finishing, it
        // gets a back press.
        getSearchParcel().setSearchExpanded(false);
        if(getActivity() != null
                && !getActivity().isFinishing()) {
            getActivity().onBackPressed();
        }
    }
}
