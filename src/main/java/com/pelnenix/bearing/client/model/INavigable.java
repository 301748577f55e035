package com.pelnenix.bearing.client.model;

/**
 * Something that leads to a screen: its nx:// URL.
 */
public interface INavigable {
    String getUrl();
}
