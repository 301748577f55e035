package com.pelnenix.bearing.client.eventguide.detail;

import android.content.res.Resources;
import android.view.View;

import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;

/**
 * The host of a layout builder (DetailFragment): sets up the parts of a detail page that act on the
 * shown object (notes, bookmarks, schedule, reminder, sharing, location, map) and gives the builder its
 * view and resources.
 */
public interface OnBuildCallback {
    void setupNotes();

    void setupBookmarks();

    void setupRatings();

    void setupAttendeeCount();

    void setupSchedulableButton();

    void setupSharingButton();

    /** A Session or a ScheduleItem; a reminder is offered for the session behind it. */
    void setupRemindableButton(SyncObject remindable);

    /** The map link; null hides it. */
    void setupLocation(String url);

    /** The location's name, linking to its detail when oid is set. */
    void setupLocationLabel(String oid, String name);

    /**
     * If either value is null, the map preview is hidden.
     */
    void setupMapPreview(Double latitude, Double longitude);

    /**
     * Ignored while the fragment has no activity.
     */
    void initTitleBar(String title);

    /**
     * getResources and getView are Fragment's own methods, so DetailFragment fulfils them by
     * inheritance.
     */
    Resources getResources();

    /**
     * Null before the page's view exists, so a builder calling it must allow for that.
     */
    View getView();

    /** Opens the nx:// URL in the tag of the tapped view. */
    View.OnClickListener getSharedClickListener();

    BitmapHandler getBitmapHandler();
}
