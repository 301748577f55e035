package com.pelnenix.bearing.client.model;

import com.pelnenix.bearing.client.annotation.DBContext;

import java.util.LinkedHashMap;


/**
 * The event that is open in the guide, with its settings: a copy of the selected event's row of the
 * app database table events.
 */
@DBContext(DBContext.DBContextType.APP)
@DatabaseTable(tableName = "events")
public class OpenedEvent extends SyncObject {

    /** The selected event; no values (a null oid) when none is selected. */
    public OpenedEvent() {
        // With no selected event, Event.getSelectedEvent() gives null and the object stays empty.
        this(Event.getSelectedEvent());
    }

    public OpenedEvent(Event event) {
        super();
        if (event != null) {
            // Values are copied from the event's JSON, so later changes to the event do not reach
            // this copy.
            updateFromJSON(event.toJSON());
        }
    }

    /** Makes this event the opened, selected one. */
    @Override
    public void save() {
        // This does not store the values held here. It only records the oid as the selected event,
        // so edits to other values are not kept.
        Event.setSelectedEvent(getOid());
    }

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
        LinkedHashMap<String, Class<?>> toReturn = super.propertyNamesAndTypes();
        toReturn.put("name", String.class);
        toReturn.put("default_home", String.class);
        toReturn.put("features", String.class);
        toReturn.put("my_schedule_enabled", Boolean.class);
        toReturn.put("my_stuff_enabled", Boolean.class);
        toReturn.put("all_social_enabled", Boolean.class);
        return toReturn;
    }

    public String getName() {
        return getAsString("name");
    }

    public String getDefaultHome() {
        return getAsString("default_home");
    }

    public boolean isFeatureEnabled(Event.Feature feature) {
        // features is one string. Event.featureListed decides whether the feature appears in it.
        return Event.featureListed(getAsString("features"), feature);
    }

    public boolean isMyScheduleEnabled() {
        // An unset (null) value counts as off. The same rule holds for the two flags below.
        return Boolean.TRUE.equals(getAsBoolean("my_schedule_enabled"));
    }

    /** Notes, bookmarks and the other "my" items. */
    public boolean isMyStuffEnabled() {
        return Boolean.TRUE.equals(getAsBoolean("my_stuff_enabled"));
    }

    /** Every kind of social sharing is on. */
    public boolean isAllSocialEnabled() {
        return Boolean.TRUE.equals(getAsBoolean("all_social_enabled"));
    }
}
