package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.List;

/**
 * The selected event's lead scans, newest first; read again each time the list is shown.
 */
public class ScansLoader extends AsyncTaskLoader<List<Scan>> {

    public ScansLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // No result is cached; every start reads the database again.
        forceLoad();
    }

    @Override
    public List<Scan> loadInBackground() {
        // Uses the event selected when the load runs.
        return SyncObject.findByCriteria(Scan.class, "event_oid = ?", new String[] {Event.getSelectedEventOid()}, "scanned_at DESC");
    }
}
