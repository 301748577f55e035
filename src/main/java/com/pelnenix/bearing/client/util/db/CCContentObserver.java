package com.pelnenix.bearing.client.util.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the observer its owner gives on content URIs, and unregisters all of them at once.
 */
public class CCContentObserver {

    public interface ContentObserverWrapper {
        ContentObserver getContentObserver();

        Context getContext();
    }

    private final ContentObserverWrapper wrapper;
    /**
     * One entry per registration, all unregistered together.
     */
    private final List<ContentObserver> registered = new ArrayList<ContentObserver>();
    private ContentResolver resolver;

    public CCContentObserver(ContentObserverWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /** Does nothing while the owner has no context or no observer. */
    public void registerSelf(Uri uri, boolean notifyForDescendants) {
        Context context = wrapper.getContext();
        ContentObserver observer = wrapper.getContentObserver();
        if (context != null && observer != null) {
            // The last resolver is kept for unregisterSelf.
            resolver = context.getContentResolver();
            resolver.registerContentObserver(uri, notifyForDescendants, observer);
            registered.add(observer);
        }
    }

    /**
     * Before any registration the resolver is null, but the list is empty, so the loop never uses
     * it.
     */
    public void unregisterSelf() {
        for (ContentObserver observer : registered) {
            resolver.unregisterContentObserver(observer);
        }
        registered.clear();
    }
}
