package com.pelnenix.bearing.client.eventdirectory.event;

import com.pelnenix.bearing.client.model.LightWeightEvent;

/** What a row of the event lists asks for: open (or download) its event, or delete it. */
public interface IEventAction {
    /**
     * isDownloaded tells whether the event is already on the device.
     */
    void openEvent(LightWeightEvent event, boolean isDownloaded);

    void deleteEvent(LightWeightEvent event);
}
