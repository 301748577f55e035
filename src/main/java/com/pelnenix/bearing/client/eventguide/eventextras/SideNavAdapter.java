/*
 * Feeds the event's side-menu ListView from a flat list that notifyDataSetChanged rebuilds: the
 * Home row, the Event Guide section object, the guide's rows when the per-event preference says
 * expanded, then the settings entries. The guide loads asynchronously and rebuilds the list when
 * it finishes, so the list first shows without guide rows. toggle flips the stored preference and
 * rebuilds. getView picks one of four row kinds from each entry's position and type.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.view.util.ColorSetter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of an event: Home, the "Event Guide" section (collapsible, state kept per event in
 * "isEventGuideExpanded") with the event's items, and the settings card. Items are the home or
 * guide row (JSONObject, keys "url" and "oid"), the section (to toggle) or a SideNavSetting.
 */
public class SideNavAdapter extends BaseAdapter {

    /**
     * Per-event boolean preference key; toggle flips it, and every rebuild and guide header bind
     * reads it.
     */
    private static final String GUIDE_EXPANDED = "isEventGuideExpanded";

    private final LayoutInflater inflater;
    private final Event event;
    private final HomeItemsModel home;
    private final EventGuideItemsModel guide;
    private final SideNavSettingsModel settings = new SideNavSettingsModel(false);
    private final NavigationItemViewBinder binder;
    private final ColorSetter colorSetter = new ColorSetter();
    /**
     * The flattened rows. Only notifyDataSetChanged fills it, clearing it first, so a change to
     * home, guide or settings shows only after that call.
     */
    private final List<Object> items = new ArrayList<>();

    public SideNavAdapter(Context context, Event event) {
        this.inflater = LayoutInflater.from(context);
        this.event = event;
        home = new HomeItemsModel(context.getResources(), event);
        guide = new EventGuideItemsModel(context.getResources(), event);
        final String[] from = {"title"};
        final int[] to = {R.id.list_item_title};
        // Picks each guide row's icon: a launch icon named by "image_name" (passed along with an
        // "ic_"-prefixed name), else the drawable in "res_id". optInt gives 0 when that key is
        // also missing.
        ImageBinder images = new ImageBinder(R.id.list_item_image) {
            @Override
            public ILoadable getLoadable(Object item) {
                JSONObject row = (JSONObject) item;
                String image = row.optString("image_name", null);
                return image != null ? LaunchItem.getLoadable(image, "ic_" + image, inflater.getContext().getResources())
                        : new ResLoadable(row.optInt("res_id"));
            }
        };
        // Tablets get their own binder, and phones inflate the launch-item layout; both map the
        // row's "title" key to the title view.
        binder = ApplicationDelegate.isTablet() ? new TabletNavigationItemViewBinder(from, to, images)
                : new NavigationItemViewBinder(R.layout.list_item_event_extras_launch_item, from, to, images);
        binder.setColorSetter(colorSetter);
        // The callback is set before the first asyncLoadWithMore so that the loaded rows reach the
        // list.
        guide.setOnLoaded(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        guide.asyncLoadWithMore();
        // Builds the rows at once, while the guide is still empty, so the ListView has Home, the
        // section and the settings before the load ends.
        notifyDataSetChanged();
    }

    /** Loads the event's items again and rebuilds the settings card (after sign-in or out). */
    public void reload() {
        // The settings are rebuilt first so that the immediate rebuild below already shows them;
        // the guide rows follow when the load calls back.
        settings.reload();
        guide.asyncLoadWithMore();
        notifyDataSetChanged();
    }

    /** Opens or closes the Event Guide section. */
    public void toggle(Object section) {
        // Only the guide section toggles, and any other object is ignored. Example: a stored false
        // becomes true, and the rebuild then inserts each guide row right after the section entry.
        if (section == guide) {
            PreferencesHelper.setBooleanPreferenceForEvent(event.getOid(), GUIDE_EXPANDED, !isGuideExpanded());
            notifyDataSetChanged();
        }
    }

    private boolean isGuideExpanded() {
        return PreferencesHelper.getBooleanPreferenceForEvent(event.getOid(), GUIDE_EXPANDED);
    }

    @Override
    public void notifyDataSetChanged() {
        // The order sets the positions: 0 is always Home, 1 the section, then the guide rows, then
        // the settings. getItemViewType relies on this order.
        items.clear();
        items.add(home.getHomeButtonItem());
        items.add(guide);
        if (isGuideExpanded()) {
            for (int i = 0; i < guide.getItems().length(); i++) {
                items.add(guide.getItems().optJSONObject(i));
            }
        }
        items.addAll(settings);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 3, so that ListView recycles views
        // per kind.
        return 4;
    }

    /** 0 Home, 1 section header, 2 guide row, 3 settings row. */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Position 0 is Home even though that row is a JSONObject. The other JSONObjects are guide
        // rows, and anything else is taken as a settings entry.
        return position == 0 ? 0 : item == guide ? 1 : item instanceof JSONObject ? 2 : 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                // Home's header is always bound as expanded, while the guide's header gets the
                // stored state.
                return home.bindHeaderView(inflater, convertView, parent, colorSetter, true);
            case 1:
                return guide.bindHeaderView(inflater, convertView, parent, colorSetter, isGuideExpanded());
            case 2:
                return binder.getView((JSONObject) items.get(position), convertView, parent);
            default:
                // Settings rows reuse the account list layout and set only the setting's title.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_my_account, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.list_item_title))
                        .setText(((SideNavSettingsModel.SideNavSetting) items.get(position)).getTitle());
                return convertView;
        }
    }
}
