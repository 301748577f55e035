/*
 * Shows the events stored on this device in a ListView built in code, backed by MyEventsModel
 * through MyEventsDataSourceAdapter. onStart registers the adapter for event data broadcasts and
 * reloads the model; onStop unregisters it, so updates arrive only while the fragment is started.
 * Tapping an event row starts EventOpeningActivity with the row's oid and name.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventdirectory.controller.EventOpeningActivity;
import com.pelnenix.bearing.client.global.controller.list.binder.RemoteImageBinder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The directory without event_directory_optimization: the legacy "My Events" timeline of the
 * events on this device (MyEventsModel); a tap opens the event.
 */
public class LegacyEventDirectoryFragment extends Fragment {

    private MyEventsDataSourceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setDivider(null);
        adapter = new MyEventsDataSourceAdapter(new MyEventsModel(),
                new RemoteImageBinder(R.id.list_item_async_image, null, "icon_url"), null, new AtomicBoolean(false));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = adapter.getItem(position);
                // Section markers are plain strings, so only event rows, which are JSONObjects,
                // react to taps.
                if (row instanceof JSONObject) {
                    JSONObject event = (JSONObject) row;
                    startActivity(EventOpeningActivity.buildEventOpeningIntent(getContext(), event.optString("oid"), event.optString("name")));
                }
            }
        });
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.registerEventDataBroadcasts(getContext());
        // The model reloads on every start, so events downloaded or deleted elsewhere show up when
        // the screen returns.
        adapter.getModel().loadWithMore(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with the registration in onStart; without it the receiver would stay
        // registered after the screen stops.
        adapter.unregisterEventDataBroadcasts(getContext());
    }
}
