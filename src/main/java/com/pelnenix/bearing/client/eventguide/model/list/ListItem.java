package com.pelnenix.bearing.client.eventguide.model.list;

import java.util.List;

/**
 * One row of a sectioned list: the header of its section and the items it shows.
 */
public class ListItem<T> {

    private final String sectionHeader;
    private final List<T> items;

    /**
     * The list is kept as given, not copied.
     */
    public ListItem(String sectionHeader, List<T> items) {
        this.sectionHeader = sectionHeader;
        this.items = items;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public List<T> getItems() {
        return items;
    }
}
