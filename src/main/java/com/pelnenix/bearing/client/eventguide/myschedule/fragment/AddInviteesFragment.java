/*
 * Lets the user pick attendees to invite to a schedule item, using a token search box above a
 * sectioned, paged attendee list. Typed text goes through FilteredInvitationListAdapter's filter,
 * which calls search. search stores the query and restarts loader 104, whose onCreateLoader builds
 * an InvitationListModel from that query and the oids to exclude, and onLoadFinished pushes the
 * result into the list adapter. Tapping a row adds it as a token, and the save action hands all
 * tokens, keyed by oid, to the host activity, which must implement MyScheduleAddController. The
 * query and the loader's identity string are kept in the saved state so they survive recreation.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.attendees.model.InvitationListModel;
import com.pelnenix.bearing.client.eventguide.controller.AttendeeListAdapter;
import com.pelnenix.bearing.client.eventguide.list.PagedListAdapter;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.SectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.widget.KeyboardHelper;
import com.pelnenix.util.CCLogger;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays controls and lists for sending invitations to other attendees for adding an item to your schedule.
 *
 */
public class AddInviteesFragment extends ABaseListViewFragment implements LoaderManager.LoaderCallbacks<CursorModel<?>> {

    private static final String TAG = AddInviteesFragment.class.getSimpleName();

    /**
     * toString of the loader last used for id 104, saved across recreation so onViewCreated can
     * tell whether the existing loader is the one this fragment started.
     */
    private String loaderString;
    /**
     * Initial search query; the filter resets to this same string when the search text is emptied,
     * so the first load and an emptied search build identical models.
     */
    private String query = "9999999999999999999";
    private AddInviteesSearchView searchView;
    /**
     * Created lazily by getBitmapHandler and then reused on every later call.
     */
    private BitmapHandlerFactory bitmapHandlerFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save and cancel actions never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // hold onto the list adapter so we can update our list model during searches
        super.onViewCreated(view, savedInstanceState);
        setupDataSourceWithParameters();

        // Restored values override the field defaults; without saved state loaderString stays null
        // and query keeps its initial string.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("searchQuery");
            loaderString = savedInstanceState.getString("loaderString");
        }

        // initLoader if the loader string is not blank
        // and either there is no loader yet or the stored loaderString matches the existing loader
        final LoaderManager mgr = getActivity().getSupportLoaderManager();
        // On a fresh start loaderString is null, so the loader is restarted. After recreation with
        // a saved loaderString equal to the current loader's toString, initLoader reuses that
        // loader and its data instead of reloading.
        if (!TextUtils.isEmpty(loaderString)
                && (mgr.getLoader(104) == null
                || loaderString.equals(mgr.getLoader(104).toString()))) {
            mgr.initLoader(104, null, this);
        } else {
            // otherwise restart the loader
            mgr.restartLoader(104, null, this);
        }

        // store the current loaderString
        loaderString = mgr.getLoader(104).toString();

        final ListView listView = getListView();
        listView.setSelector(android.R.color.transparent);

        // Assigned only after the loader has been started above, which is why getExcludedOids
        // checks searchView for null.
        this.searchView = (AddInviteesSearchView) view.findViewById(R.id.search_view);
        searchView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        this.searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {

                // once we've passed the limit all key events are blocked except for delete,
            	// but we want to handle the delete event in order to make sure the auto-select token in our autocomplete text view
            	// gets highlighted which determines where the text input will resume and so here we grant permission only to
            	// the delete key to ever get to our search view
                return (!allowMoreInvitees()) && (keyEvent.getKeyCode() != KeyEvent.KEYCODE_DEL);
            }
        });
        // The casts rely on setupDataSource having installed a PagedListAdapter that wraps an
        // AttendeeListAdapter; the wrapper shares that adapter's items and supplies the filter
        // that drives search.
        this.searchView.setAdapter(new FilteredInvitationListAdapter(this,(AttendeeListAdapter)((PagedListAdapter)getListAdapter()).getWrappedAdapter()));
        this.searchView.setFocusableInTouchMode(true);
        this.searchView.requestFocus();

    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Read back in onViewCreated to rebuild the same query and to choose between initLoader
        // and restartLoader.
        bundle.putString("searchQuery", query);
        bundle.putString("loaderString", loaderString);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(getString(com.pelnenix.bearing.R.string.schedule_add_invitees_title));

        // Forces the options menu to be rebuilt, which calls onCreateOptionsMenu again.
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    @Override
    public Loader<CursorModel<?>> onCreateLoader(final int id, final Bundle args) {
        // Each loader start builds a fresh model from the current query and exclusions, so a
        // restart after tokens are added also leaves those attendees out of the list.
        final InvitationListModel model = new InvitationListModel();
        // Asks the model to relabel an empty section header with the localized "other" string and
        // headers matching the pattern, whose first character is outside the A to z range, as "#".
        model.replaceHeader("", getResources().getString(com.pelnenix.bearing.R.string.other));
        model.replaceHeader("[^A-z].*", "#");
        model.setQuery(query);
        model.setExclusions(getExcludedOids());

        return new PagedListLoader(getActivity(), model);
    }

    @Override
    public void onLoadFinished(final Loader<CursorModel<?>> cursorModelLoader, final CursorModel<?> cursorModel) {
        // Results that arrive after the fragment has been removed are dropped, so the list adapter
        // is not touched.
        if (isAdded()) {
            setModel(cursorModel);
        }
    }

    @Override
    public void onLoaderReset(final Loader<CursorModel<?>> loader) {
        // A null model clears the adapter's data when the loader's data is released.
        setModel(null);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // Taps are ignored once the invitee limit is reached, and only items that are a JSONObject
        // become tokens; other item types do nothing.
        if(!isDetached()) {
            if (allowMoreInvitees()) {

                final Object item = l.getItemAtPosition(position);

				if(item instanceof JSONObject) {
                    final JSONObject jsonObject = (JSONObject) item;
					searchView.performCompletion(jsonObject);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.action_invitations, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        // The keyboard is dismissed for every menu item, including ones passed on to the
        // superclass.
        KeyboardHelper.dismissKeyboard(getActivity());
        
        switch (item.getItemId()) {
            case R.id.action_save:
                // Keyed by oid, so two tokens with the same oid collapse into the later one; a
                // token whose JSON has no oid is logged and left out.
                final Map<String, JSONObject> invitations = new HashMap<>();

                for( Object object : this.searchView.getObjects() ) {
                    if(object instanceof JSONObject) {
                        try {
                            final JSONObject json = (JSONObject) object;
                            invitations.put(json.getString("oid"), json);
                        } catch (JSONException e) {
							CCLogger.error(TAG, "onOptionsItemSelected", "Unable to save invitee " + object, e);
                        }
                    }
                }

                // Throws ClassCastException if the host activity does not implement
                // MyScheduleAddController.
                final MyScheduleAddController addInviteeFragmentController = ((MyScheduleAddController) getActivity());
                addInviteeFragmentController.onInvitationsAdded(invitations);
                result = true;
                break;
            // Cancel reports an empty map instead of the picked tokens.
            case R.id.action_cancel:
                ((MyScheduleAddController) getActivity()).onInvitationsAdded(new HashMap<String, JSONObject>());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }

        return result;
    }

    /**
     * Collects the oids to keep out of the list: those already invited through the activity plus
     * those of every token in the search view. An oid can appear twice when it is in both, and
     * tokens whose JSON lacks an oid are skipped without logging.
     */
    private List<String> getExcludedOids() {
        final List<String> oids = new ArrayList<>();

        final Map<String, JSONObject> invitations = ((MyScheduleAddController) getActivity()).getInvitations();

        for (final String oid : invitations.keySet()) {
            oids.add(oid);
        }
        
        if (this.searchView != null) {

            List<?> objs = this.searchView.getObjects();

            for (Object obj : objs) {
                if(obj instanceof JSONObject) {
                    try {
                        JSONObject json = (JSONObject) obj;
                        oids.add(json.getString("oid"));
                    } catch (JSONException e) {
                    }
                }
            }
        }        

        return oids;
    }

    /**
     * Counts pending tokens plus the activity's existing invitations against a combined limit: 5
     * tokens and 3 existing give 8, which is under 9, so one more is allowed; at 9 it returns
     * false. Needs searchView to be set, so it is valid only after onViewCreated.
     */
    private boolean allowMoreInvitees() {
        final int pending = searchView.getObjects().size();
        return (pending + ((MyScheduleAddController) getActivity()).getInvitations().size()) < 9;
    }

    /**
     * Routes the loaded model to whichever adapter type is installed, checking ADataSourceAdapter
     * first; any other adapter type leaves the model unused. The sectioned branch casts the model
     * to ISectionedModel, so the loader must return one.
     */
    private void setModel(final CursorModel cursorModel) {

        final ListAdapter adapter = getListAdapter();

        if (adapter instanceof ADataSourceAdapter) {
            ((ADataSourceAdapter) adapter).setModel(cursorModel);
        } else if (adapter instanceof SectionedListDataSourceAdapter) {
            final SectionedListDataSourceAdapter sectionedListAdapter = (SectionedListDataSourceAdapter) adapter;
            sectionedListAdapter.setSectionedModel((ISectionedModel) cursorModel);
        }

    }

    @Override
    protected void setupDataSource(final Bundle intentExtras) {
        // The attendee adapter is wrapped in a sectioned paged adapter that uses the invitations
        // header layout; onViewCreated unwraps it again for the search view.
        final AttendeeListAdapter adapter = new AttendeeListAdapter(getActivity(),this.getBitmapHandler());
        final SectionedListDataSourceAdapter sectionedAdapter = new PagedListAdapter(getActivity(), adapter, null, R.layout.list_event_guide_invitations_header, R.id.list_header_title);
        setListAdapter(sectionedAdapter);
        sectionedAdapter.setNotifyDataSetChanged(true);
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_invitees_layout;
    }

    /**
     * Sets a new search query on the model and reloads the data.
     *
     * @param query
     *
     */
    protected void search(final String query) {
        // Skipped when the fragment has no activity, leaving the stored query unchanged; otherwise
        // the restart makes onCreateLoader build a new model with this query.
        if (getActivity() != null) {
            this.query = query;

            // reset the model and load
            final LoaderManager mgr = getActivity().getSupportLoaderManager();

            if (mgr != null) {
                mgr.restartLoader(104, null, this);
            }
        }
    }

    private ListBitmapHandler getBitmapHandler() {
        // The factory is built once with the round default avatar as its default loadable, and
        // every call returns that factory's list bitmap handler.
        if ( this.bitmapHandlerFactory == null){
            this.bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
            this.bitmapHandlerFactory.setDefaultLoadable(com.pelnenix.bearing.R.drawable.default_avatar_round);
        }
        return this.bitmapHandlerFactory.getListBitmapHandler();
    }

    @Override
    public void setupFastScroll() {
        // do nothing
    }

    /**
     * A Filter that updates the fragment's model using a search query
     */
    final static class InvitationListFilter extends Filter {

        private AddInviteesFragment fragment;

        InvitationListFilter(final AddInviteesFragment addInviteesFragment) {
            this.fragment = addInviteesFragment;
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // No results are computed here; the actual work is the loader restart done in
            // publishResults.
            return new FilterResults();
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the main thread, where the loader may be restarted (performFiltering runs on a
            // background thread). The search is skipped while the fragment is not visible.
            if (fragment != null && fragment.isVisible()) {
                // An empty constraint resets the search to the initial query string used for the
                // first load.
                if (!TextUtils.isEmpty(constraint)) {
                    fragment.search(constraint.toString());
                } else {
                    fragment.search("9999999999999999999");
                }
            }
        }

    }

    /**
     * Trivial adapter that wraps the adapter of the fragment list view and
     * will be used as the adapter for the auto complete text view
     */
    final static class FilteredInvitationListAdapter extends BaseAdapter implements Filterable {

        /**
         * The same adapter instance backs the fragment's list, so count and item lookups reflect
         * the latest loaded model.
         */
        private AttendeeListAdapter adapter;
        private AddInviteesFragment fragment;

        public FilteredInvitationListAdapter(AddInviteesFragment fragment,AttendeeListAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;
        }

        @Override
        public Filter getFilter() {
            // A new filter is created on each call, and each one points at the same fragment.
            return new InvitationListFilter(this.fragment);
        }

        @Override
        public  int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position,final View view,final ViewGroup parent) {
            return null;
        }
    }

}
