package com.pelnenix.bearing.client.eventguide.eventextras;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class TabletNavigationItemViewBinder extends NavigationItemViewBinder {

    private static boolean DEBUG = DebugConstants.DEBUG_LAUNCH_ICONS;
    /**
     * Uses the parent's class name, so these logs appear under NavigationItemViewBinder.
     */
    private static String TAG = NavigationItemViewBinder.class.getSimpleName();

    public TabletNavigationItemViewBinder(String[] from, int[] to, ImageBinder binder) throws RuntimeException {
        super(R.layout.list_item_event_extras_launch_item, from, to, binder);
    }

    /**
     * In the tablet, the data from sourceObjectToBind may have well-known image names (or keys)
     * and not necessarily a URL string.  This will define the well-known image that should be
     * loaded.
     *
     * @param imageView view that contains the image
     * @param sourceObjectToBind source object to bind
     */
    @Override
    protected void loadThumbnail(LoadableImageView imageView, JSONObject sourceObjectToBind ) {
        // The launch item layout must use LaunchIconImageView, or this cast throws.
        LaunchIconImageView launchIconImageView = (LaunchIconImageView)imageView;
        if (isLaunchItem(sourceObjectToBind)) {
            if(DEBUG) { CCLogger.log(TAG, "loadThumbnail", "Loading launch item"); }
            // grab the image key from the object to bind
            String key = null;
            try {
                // A missing image_name leaves key null, and setKey then keeps the current icon.
                key = (String)sourceObjectToBind.get("image_name");
            } catch (JSONException e) {
                // do nothing
            }
            launchIconImageView.setKey(key);
        } else {
            if(DEBUG) { CCLogger.log(TAG, "loadThumbnail", "Loading event extra"); }
            // event extras do not have key so set it to null
            launchIconImageView.setKey(null);
            super.loadThumbnail(imageView, sourceObjectToBind);
        }
    }

    /**
     * True only when "launch_item" holds true; a missing or non-boolean value gives false.
     */
    private boolean isLaunchItem(JSONObject sourceObjectToBind) {
        boolean retval = false;
        try {
            retval = sourceObjectToBind.getBoolean("launch_item");
        } catch (JSONException e) {
            // do nothing
        }
        return retval;
    }
}
