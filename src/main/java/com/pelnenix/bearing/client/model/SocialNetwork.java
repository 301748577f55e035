/*
 * Lists the supported networks, each with its display name in usual capitalization, such as
 * LinkedIn for LINKEDIN.
 */
package com.pelnenix.bearing.client.model;

/**
 * The social networks content is shared to.
 */
public enum SocialNetwork {
    FACEBOOK("Facebook"),
    LINKEDIN("LinkedIn"),
    TWITTER("Twitter");

    private final String capitalizedName;

    SocialNetwork(String capitalizedName) {
        this.capitalizedName = capitalizedName;
    }

    public String getCapitalizedName() {
        return capitalizedName;
    }
}
