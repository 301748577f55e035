package com.pelnenix.bearing.client.global.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * The way into an event: selects the event of extra com.pelnenix.activeEvent (its database opens)
 * and hands it on to the event's home screen, nx://home.
 */
public class SplashController extends Activity implements ActiveEventHelper.IActiveEventContext {

    private Event activeEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activeEvent is read right after, so it must be set through setActiveEvent during this
        // call.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
        if (activeEvent != null) {
            Event.setSelectedEvent(activeEvent);
            Intent home = new IntentBuilder().buildBaseActivityIntentFromNxUrl(this, "nx://home");
            // Null when the address can't be resolved; then no screen is started.
            if (home != null) {
                startActivity(home);
            }
        }
        // Runs in every case, so this activity never stays open, with or without an event.
        finish();
    }

    @Override
    public Event getActiveEvent() {
        return activeEvent;
    }

    @Override
    public void setActiveEvent(Event event) {
        activeEvent = event;
    }
}
