package com.pelnenix.bearing.client.maps.view.popup;

import android.view.View;

import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;

/**
 * A popup for a map item: set the item, show it in a parent (returns the popup's view), dismiss.
 */
public interface IMapPopup {
    void setItem(ILocationItem item);

    /**
     * The returned view is the popup's own, not the parent passed in.
     */
    View show(View parent);

    void dismiss();
}
