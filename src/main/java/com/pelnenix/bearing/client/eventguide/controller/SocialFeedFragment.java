package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.eventcompass.ActivityFeedModel;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialPostDataBinder;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * The activity feed (nx://eventCompass, or the event's home): the social wall's posts in a strip
 * above the feed's posts; the next page of the feed loads when its last post comes into view. A
 * comment list's result (4632, extra feed_item) updates the post it was about. Opened for a push
 * without a URL (argument fragment = "notifications"), it opens the event's notifications list.
 */
public class SocialFeedFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SocialPostDataBinder feedAdapter;
    private SocialWallAdapter wallAdapter;
    private RecyclerView wall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null savedInstanceState limits this to the first creation, so a rotation or restore
        // does not open the notifications list again.
        if (savedInstanceState == null && getArguments() != null && "notifications".equals(getArguments().getString("fragment"))) {
            startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), "nx://notifications"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_feed, container, false);
        wall = (RecyclerView) view.findViewById(R.id.social_wall_list);
        LinearLayoutManager wallLayout = new LinearLayoutManager(getActivity());
        wallLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        wall.setLayoutManager(wallLayout);
        // The wall starts without a cursor; onLoadFinished supplies it.
        wallAdapter = new SocialWallAdapter(null);
        wall.setAdapter(wallAdapter);

        RecyclerView feed = (RecyclerView) view.findViewById(R.id.social_feed_list);
        final LinearLayoutManager feedLayout = new LinearLayoutManager(getActivity());
        feed.setLayoutManager(feedLayout);
        final ActivityFeedModel model = new ActivityFeedModel();
        feedAdapter = new SocialPostDataBinder(model, getActivity());
        feed.setAdapter(feedAdapter);
        feed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Asks for more only when the last visible position is the model's last item. With
                // 20 items, reaching position 19 while hasMore is true requests the next page.
                if (model.hasMore() && feedLayout.findLastVisibleItemPosition() == model.getCount() - 1) {
                    model.loadWithMore(true);
                }
            }
        });
        // Loader 0 feeds only the wall; the feed gets its data from the model.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results without the extra are ignored, and resultCode is not
        // checked.
        if (requestCode == 4632 && data != null && data.hasExtra("feed_item")) {
            feedAdapter.updateItem((FeedItem) data.getParcelableExtra("feed_item"));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the object column is fetched, newest published first, for the event that
        // Event.getSelectedEvent() returns.
        return new CursorLoader(getActivity(), EventContentProvider.buildListUri(Event.getSelectedEvent(), "socialwall_items").build(),
                new String[] {"object"}, null, null, "published DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        wallAdapter.swapCursor(cursor);
        // The strip is GONE when the cursor is null or empty, so an event without wall posts shows
        // only the feed.
        wall.setVisibility(cursor != null && cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Null makes the wall adapter drop the cursor the loader is about to close.
        wallAdapter.swapCursor(null);
    }
}
