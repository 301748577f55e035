package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.view.StyledTextView;

import org.json.JSONException;
import org.json.JSONObject;

class HomeItemsModel extends NavigationItemsModel {

    private String homeButtonTitle;

    HomeItemsModel(Resources res, Event argOwningEvent) {
        super(res, argOwningEvent);
        // Resolved once at construction and reused by getSectionTitle and getHomeButtonItem, so
        // this instance keeps the string from that moment.
        homeButtonTitle = getResources().getString(R.string.side_nav_home);
    }

    @Override
    public String getSectionTitle() {
        return homeButtonTitle;
    }

    @Override
    void asyncLoadWithMore() { }

    @Override
    protected NavigationItemsModel.Builder loadWithMore() {
        return null;
    }

    JSONObject getHomeButtonItem() {
        String url = "nx://home";
        return new Builder().buildListItem(homeButtonTitle, R.drawable.house_icon, url, false);
    }

    @Override
    public int getHeaderViewLayoutRes() {
        return com.pelnenix.appvCT0xJrfV3.R.layout.list_item_expandable_event_extras_home_header;
    }

    @Override
    public View bindHeaderView(LayoutInflater inflater, View convertView, ViewGroup parent, ColorSetter colorSetter, boolean isExpanded) {
        // Reuses a recycled header view when the list supplies one and inflates only otherwise,
        // with attachToRoot false because the list adds the view to the parent itself.
        if (convertView == null) {
            convertView = inflater.inflate(getHeaderViewLayoutRes(), parent, false);
        }
        StyledTextView textView = (StyledTextView) convertView.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.list_header_title);
        textView.setText(getSectionTitle());

        ImageView iconView = (ImageView) convertView.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.list_header_icon);
        // Layouts without an icon view show only the title.
        if (iconView != null) {
            JSONObject homeButton = getHomeButtonItem();
            Drawable iconDrawable;
            try {
                // If the item has no integer res_id, getInt throws and the catch below uses the
                // same house icon.
                iconDrawable = getResources().getDrawable(homeButton.getInt("res_id"));
            } catch (JSONException e) {
                // fallback to the default icon
                iconDrawable = getResources().getDrawable(R.drawable.house_icon);
            }

            // Tinted with the ColorSetter's icon label color on every bind.
            colorSetter.tintWithIconLabelColor(iconDrawable);
            iconView.setImageDrawable(iconDrawable);
        }
        return convertView;

    }
}
