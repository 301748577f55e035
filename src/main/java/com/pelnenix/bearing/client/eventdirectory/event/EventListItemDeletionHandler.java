/*
 * Tracks which events are selected in the legacy list by oid, so two Event objects for the same
 * event count as one selection.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import com.pelnenix.bearing.client.model.Event;

import java.util.HashSet;
import java.util.Set;

/** The events selected in the legacy list (by oid), e.g. for deletion. */
public class EventListItemDeletionHandler {

    private final Set<String> selectedOids = new HashSet<String>();

    public boolean containsItem(Event event) {
        return selectedOids.contains(event.getOid());
    }

    public boolean isEmpty() {
        return selectedOids.isEmpty();
    }

    public void toggleSelection(Event event) {
        // remove reports whether the oid was present: a selected oid becomes unselected, and any
        // other oid is added.
        if (!selectedOids.remove(event.getOid())) {
            selectedOids.add(event.getOid());
        }
    }
}
