package com.pelnenix.bearing.client.eventguide.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.client.model.Event;

/**
 * The event a screen shows. A screen that keeps its own (IActiveEventContext) takes it from its
 * saved state or launching intent (extra ACTIVE_EVENT); any other screen shows the selected event.
 */
public class ActiveEventHelper {

    /**
     * The same key is used in saved state, intents and bundles.
     */
    public static final String ACTIVE_EVENT = "com.pelnenix.activeEvent";

    public interface IActiveEventContext {
        Event getActiveEvent();

        void setActiveEvent(Event event);
    }

    public static Event getActiveEvent(Context context) {
        Event event = null;
        if (context instanceof IActiveEventContext) {
            event = ((IActiveEventContext) context).getActiveEvent();
        }
        // A context with no event of its own, or whose event is null, falls back to the selected
        // event.
        return event != null ? event : Event.getSelectedEvent();
    }

    public static Event getActiveEvent(Fragment fragment) {
        // A detached fragment has no activity and so gets the selected event.
        return getActiveEvent(fragment.getActivity());
    }

    /**
     * Saved state first, then the intent, then the selected event.
     */
    public static void initActiveEvent(Bundle savedInstanceState, Intent intent, IActiveEventContext context) {
        // Saved state wins over the intent, so a recreated screen keeps its event.
        Event event = savedInstanceState == null ? null : (Event) savedInstanceState.getParcelable(ACTIVE_EVENT);
        if (event == null && intent != null) {
            event = intent.getParcelableExtra(ACTIVE_EVENT);
        }
        context.setActiveEvent(event != null ? event : Event.getSelectedEvent());
    }

    public static void saveActiveEvent(Bundle outState, IActiveEventContext context) {
        // Lets initActiveEvent restore this event before it looks at the intent.
        outState.putParcelable(ACTIVE_EVENT, context.getActiveEvent());
    }

    /**
     * Puts the activity's event into the bundle, for the next screen's intent.
     */
    public static Bundle bundleActiveEvent(Activity activity, Bundle bundle) {
        bundle.putParcelable(ACTIVE_EVENT, getActiveEvent(activity));
        return bundle;
    }
}
