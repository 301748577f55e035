/*
 * Shows a sponsor cursor as a RecyclerView list in which a title row comes before each run of rows
 * that share a sponsorship level. The constructor scans the cursor once to record where headers go
 * and how many there are, then wraps the cursor in an inner CursorAdapter that inflates and fills
 * the item rows. RecyclerView positions mix headers and rows, so binding a row first subtracts the
 * headers above it to find its cursor row. It then moves the shared cursor to that row and reads a
 * Sponsor from it. Tapping a row opens the detail screen for that organization.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.sponsors.model.Sponsor;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.GlideImageLoader;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.ViewHolder> {

    /**
     * The two values only need to differ from each other so that onCreateViewHolder can tell the
     * two row kinds apart.
     */
    private static final int VIEW_TYPE_HEADER = 30;
    private static final int VIEW_TYPE_ITEM = 31;

    private SponsorsCursorAdapter cursorAdapter;

    /**
     * Maps each header's adapter position to its level name, which may be null; it is filled only
     * in initHeaderCount and only read afterwards.
     */
    private Map<Integer, String> headerPositions = new LinkedHashMap<Integer, String>();
    private int headerCount;

    public SponsorsAdapter(Context context, Cursor cursor) {
        // Runs before the cursor is wrapped and reads it directly, so the cursor must be non-null
        // and positioned before its first row, since the scan starts with moveToNext.
        initHeaderCount(cursor);
        cursorAdapter = new SponsorsCursorAdapter(context, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.containsKey(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = new HeaderViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_nue, parent, false));
                break;
            case VIEW_TYPE_ITEM:
                holder = new ItemViewHolder(
                        cursorAdapter.newView(parent.getContext(), cursorAdapter.getCursor(), parent));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            String header = headerPositions.get(position);
            // A null level name is stored as a header key like any other, so rows with no level
            // still get a title, using this default text.
            if (header == null) {
                header = holder.view.getContext().getString(com.pelnenix.bearing.R.string.sponsors_default_header);
            }
            ((HeaderViewHolder) holder).title.setText(header);
        } else if (holder instanceof ItemViewHolder) {
            // Example: levels A, A, B put headers at positions 0 and 3, so position 4 has two
            // earlier headers and binds cursor row 2.
            int adjustedPosition = position - getPreviousHeadersCount(position);
            cursorAdapter.getCursor().moveToPosition(adjustedPosition);
            // Calls the holder overload rather than the View overload, so the holder built in
            // onCreateViewHolder is filled directly without going through view tags.
            cursorAdapter.bindView((ItemViewHolder) holder, cursorAdapter.getCursor());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a sponsor when the data changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // Every cursor row plus one header per distinct level; the wrapper counts a null cursor as
        // zero rows.
        return cursorAdapter.getCount() + headerCount;
    }

    private void initHeaderCount(Cursor data) {
        Set<String> levelNameBucket = new HashSet<>();

        while (data.moveToNext()) {
            String name = data.getString(data.getColumnIndex("sponsorship_level"));
            if (levelNameBucket.add(name)) {
                // A level's first row at cursor position p already has size minus 1 headers above
                // it, so its header goes at p plus that count: for levels A, A, B the header for B
                // lands at 2 + 2 - 1 = 3. Rows must arrive grouped by level, because a level met
                // again later adds no second header.
                headerPositions.put(data.getPosition() + levelNameBucket.size() - 1, name);
            }
        }

        headerCount = levelNameBucket.size();
        // Puts the cursor back on its first row, since the scan left it past the end.
        data.moveToFirst();
    }

    /**
     * Counts header keys strictly below the position, which for an item position equals the number
     * of headers shown above it; the cost grows linearly with the number of levels.
     */
    private int getPreviousHeadersCount(int position) {
        int previousHeadersCount = 0;
        for (Integer key : headerPositions.keySet()) {
            if (key < position) {
                ++previousHeadersCount;
            }
        }

        return previousHeadersCount;
    }

    /**
     * Builds a detail URL for the organizations record with this oid and starts the matching
     * activity; with a null context nothing happens.
     */
    void onClick(String oid, Context context) {
        String url = NavigatorUrl.detailUrlWithTableNameAndOid("organizations", oid);
        IntentBuilder intentBuilder = new IntentBuilder();
        if (context != null) {
            context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, url));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {

        TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.list_header_title);
        }
    }

    public static class ItemViewHolder extends ViewHolder {

        View emptyImagePlaceholder;
        ImageView mainImage;
        TextView organizationName;
        TextView locationName;

        public ItemViewHolder(View view) {
            super(view);
            emptyImagePlaceholder = view.findViewById(R.id.empty_image_placeholder);
            mainImage = (ImageView) view.findViewById(R.id.main_image);
            organizationName = (TextView) view.findViewById(R.id.organization_name);
            locationName = (TextView) view.findViewById(R.id.location_name);
        }
    }

    /**
     * Adapts the same cursor for item views only; the false constructor argument turns off
     * auto-requery.
     */
    private class SponsorsCursorAdapter extends CursorAdapter {

        public SponsorsCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
        }

        @Override
        public Object getItem(int position) {
            // Moves the shared cursor, so callers must not rely on its position afterwards;
            // returns null when there is no cursor.
            Sponsor sponsor = null;
            if (getCursor() != null) {
                getCursor().moveToPosition(position);
                sponsor = new Sponsor(getCursor());
            }
            return sponsor;
        }

        @Override
        public int getCount() {
            return getCursor() != null ? getCursor().getCount() : 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.view_sponsor_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ItemViewHolder holder;
            // The first time a view is bound through this View overload, a holder is created and
            // cached in the view's tag.
            if (view.getTag() == null) {
                holder = new ItemViewHolder(view);
                view.setTag(holder);
            }
            bindView((ItemViewHolder) view.getTag(), cursor);
        }

        public void bindView(ItemViewHolder holder, Cursor cursor) {
            final Sponsor sponsor = new Sponsor(cursor);
            final String oid = sponsor.getOid();

            // The listener is replaced on every bind, so a recycled view always opens the sponsor
            // it now shows, whose oid is captured through the final local.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SponsorsAdapter.this.onClick(oid, view.getContext());
                }
            });

            bindMainImage(sponsor, holder);
            bindOrganizationName(sponsor, holder);
            bindLocationName(sponsor, holder);
        }

        private void bindMainImage(Sponsor sponsor, ItemViewHolder holder) {
            // Both branches set the visibility of both views because recycled holders keep
            // whatever the previous sponsor left; a null or empty URL shows the placeholder.
            if (TextUtils.isEmpty(sponsor.getAssetUrl())) {
                holder.emptyImagePlaceholder.setVisibility(View.VISIBLE);
                holder.mainImage.setVisibility(View.GONE);
            } else {
                holder.emptyImagePlaceholder.setVisibility(View.GONE);
                holder.mainImage.setVisibility(View.VISIBLE);
                GlideImageLoader.loadImage(holder.mainImage, sponsor.getAssetUrl());
            }
        }

        private void bindOrganizationName(Sponsor sponsor, ItemViewHolder holder) {
            holder.organizationName.setText(sponsor.getOrganizationName());
        }

        private void bindLocationName(Sponsor sponsor, ItemViewHolder holder) {
            // Hidden when the name is null or empty and made visible again otherwise, for the same
            // recycling reason.
            if (TextUtils.isEmpty(sponsor.getLocationName())) {
                holder.locationName.setVisibility(View.GONE);
            } else {
                holder.locationName.setVisibility(View.VISIBLE);
                holder.locationName.setText(sponsor.getLocationName());
            }
        }
    }
}
