/*
 * Caches the viewable launch items and inflates one launch button view per item. getLaunchItems
 * loads the list lazily from LaunchItem.getAllViewableItems and keeps it until clear drops it.
 * Both methods are synchronized on this object, so a clear cannot interleave with a load.
 * inflateItem wires each button to the parent's context as its click listener, and to the optional
 * handler when one is still reachable.
 */
package com.pelnenix.bearing.client.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.StyledLaunchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LaunchButtonDataSource {

    private static final String TAG = LaunchButtonDataSource.class.getSimpleName();
    /**
     * Weak, so the data source does not keep the handler alive. Null when the no-argument
     * constructor was used.
     */
    WeakReference<ILoadableHandler> handler;
    List<?> launchItems;

    public LaunchButtonDataSource() {}

    public LaunchButtonDataSource(ILoadableHandler handler) {
        setBitmapHandler(handler);
    }

    private void setBitmapHandler(ILoadableHandler handler) {
        this.handler = new WeakReference<ILoadableHandler>(handler);
    }

    private ILoadableHandler getBitmapHandler() {
        return handler == null ? null : handler.get();
    }

    public synchronized void clear() {
        if (DebugConstants.DEBUG) {
            CCLogger.log(TAG, "clear: ");
        }
        // Synchronized with getLaunchItems(). The next getLaunchItems() call reloads from the database.
        launchItems = null;
    }

    public synchronized List<?> getLaunchItems() {
        try {
            //There can be NPE's when this is called while the launch items are being cleared by sync.  As a fix
            //we can return an empty list.
            if (launchItems == null) {
                launchItems = LaunchItem.getAllViewableItems();
            }
        } catch (NullPointerException e) {
            CCLogger.warn(TAG, "Launch items have been cleared and are likely being updated during sync. To prevent an error further up the calling stack, returning an empty list.");

            // The empty list is not cached. launchItems stays null, so the next call tries the
            // load again.
            return new ArrayList<>();
        }
        return launchItems;
    }

    /**
     * Returns null when either argument is null. Otherwise it returns a view inflated against
     * parent but not attached to it.
     */
    public View inflateItem(LaunchItem theLaunchItem, ViewGroup parent) {
        View buttonView = null;

        if (theLaunchItem != null && parent != null) {
            buttonView = LayoutInflater.from(parent.getContext()).inflate(com.pelnenix.appvCT0xJrfV3.R.layout.view_launch_button, parent, false);
            StyledLaunchButton launchButton = (StyledLaunchButton) buttonView.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_event_guide_launch_button);

            // Only a context that implements View.OnClickListener receives the clicks. Any other
            // context leaves the button without a listener.
            if(parent.getContext() instanceof View.OnClickListener) {
                launchButton.setOnClickListener((View.OnClickListener) parent.getContext());
            } else {
                CCLogger.warn(TAG, "inflateItem", "parent context not onClickListener.  LaunchButton will not be clickable. parent=" + (parent.getContext() == null ? null : parent.getContext().getClass().toString()));
            }

            if (getBitmapHandler() != null) {
                launchButton.setBitmapHandler(getBitmapHandler());
            }
            launchButton.setLaunchItem(theLaunchItem);
        }
        return buttonView;
    }

}
