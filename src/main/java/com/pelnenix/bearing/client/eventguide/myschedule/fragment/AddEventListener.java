package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

/** A page that adds an appointment when the schedule's floating button is tapped. */
public interface AddEventListener {
    void addEvent();
}
