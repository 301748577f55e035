/*
 * Supplies the side menu's Event Guide section: a header with a localized title and one row per
 * viewable launch item, with the rows built by loadWithMore on the background thread that the base
 * class's asyncLoadWithMore starts.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import org.json.JSONException;

/**
 * The side menu's "Event Guide" section: the event's launch items the user may see.
 */
class EventGuideItemsModel extends NavigationItemsModel {

    EventGuideItemsModel(Resources res, Event owningEvent) {
        super(res, owningEvent);
    }

    @Override
    public String getSectionTitle() {
        return getResources().getString(R.string.side_nav_event_guide);
    }

    @Override
    protected Builder loadWithMore() {
        Builder builder = new Builder();
        for (LaunchItem item : LaunchItem.getAllViewableItems()) {
            // The display name wins when it has text; a null or empty one falls back to the item's
            // plain name.
            String title = TextUtils.isEmpty(item.getDisplayName()) ? item.getName() : item.getDisplayName();
            try {
                // buildListItem has already appended the row to the builder, so the extra "oid"
                // key lands on the same object that ends up in the section's items; the true marks
                // the row as a launch item.
                builder.buildListItem(title, item.getIconName(), item.getUrl(), true).put("oid", item.getOid());
            } catch (JSONException e) {
                // Cannot happen: "oid" is a valid key.
            }
        }
        return builder;
    }

    @Override
    public int getHeaderViewLayoutRes() {
        return com.pelnenix.appvCT0xJrfV3.R.layout.list_header;
    }

    @Override
    public View bindHeaderView(LayoutInflater inflater, View convertView, ViewGroup parent, ColorSetter colorSetter, boolean isExpanded) {
        // A recycled header view is reused when the list hands one back; colorSetter and
        // isExpanded do not change what this header shows.
        if (convertView == null) {
            convertView = inflater.inflate(getHeaderViewLayoutRes(), parent, false);
        }
        ((TextView) convertView.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.list_header_title)).setText(getSectionTitle());
        return convertView;
    }
}
