package com.pelnenix.bearing.client.model;

/**
 * What the main row of a page's detail shows: image, name and description.
 */
public class PageDetailMainSection {
    /**
     * All values are fixed at construction. There is no callback, unlike the other detail
     * sections.
     */
    private final String imageUrl;
    private final String name;
    private final String description;

    public PageDetailMainSection(String imageUrl, String name, String description) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
