/*
 * Lists the selected event's notifications in a RecyclerView, fed by a CursorLoader on the event
 * content provider and sorted newest published first. An empty view shows when the cursor has no
 * rows. Each loader result replaces the adapter's cursor, and a reset drops it.
 */
package com.pelnenix.bearing.client.eventguide.list;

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
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/** The event's notifications (nx://notifications), newest first; it follows new pushes. */
public class NotificationsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private NotificationsAdapter adapter;
    private View empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        getActivity().setTitle(R.string.notifications_title);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.notifications_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts without a cursor; onLoadFinished supplies one.
        adapter = new NotificationsAdapter(null);
        list.setAdapter(adapter);
        empty = view.findViewById(R.id.notifications_empty);
        // Loader id 0 is the only one here. initLoader reuses an existing loader across recreation
        // and delivers its last result again.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selected event is read when the loader is created. Four columns are projected,
        // sorted by published_at descending.
        return new CursorLoader(getActivity(), EventContentProvider.buildListUri(Event.getSelectedEvent(), "notifications").build(),
                new String[] {"notification_state", "nx_url", "message", "published_at"}, null, null, "published_at DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // Checked after the swap so that the empty view matches the new cursor's row count.
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it, so the adapter never reads a closed
        // cursor.
        adapter.swapCursor(null);
    }
}
