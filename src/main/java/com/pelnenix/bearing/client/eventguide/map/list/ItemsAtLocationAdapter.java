package com.pelnenix.bearing.client.eventguide.map.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.global.controller.list.AListWithPendingViewAdapter;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.util.date.DateUtility;

import java.util.TimeZone;

public class ItemsAtLocationAdapter extends AListWithPendingViewAdapter {
    TimeZone timeZone = Event.getSelectedEventTimeZone();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // While the items load, the row after them is the parent's pending row.
        if (getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE) {
            return super.getView(position, convertView, parent);
        }
        View view = null;

        // A row layout is inflated only when there is no recycled view to reuse; if the context or
        // the inflation result is null, this returns a null view.
        if (convertView == null) {
            Context context = parent.getContext();
            if (context == null) {
                return view;
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_guide_left_image, parent, false);
            if (convertView == null) {
                return view;
            }
        }

        // The child views are cached in the view's tag, so findViewById runs only once for each
        // inflated layout, not on every bind.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.list_item_title);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.list_item_async_image);
            convertView.setTag(viewHolder);
        }

        fillView(position, (CursorModel) getModel(), viewHolder);
        view = convertView;
        return view;
    }

    private ViewHolder fillView(int position, CursorModel<?> model, ViewHolder viewHolder) {
        if (model != null) {

            Object object = model.getItem(position);
            // Most of the time when getting the item, it is a cursor so switch off that.
            if (object instanceof Cursor) {
                Cursor item = (Cursor) model.getItem(position);
                ContentValues values = new ContentValues();
                DatabaseQueryHelper.cursorRowToContentValues(item, values);
                String name = getName(values);
                viewHolder.title.setText(name);
                String startEndDate = getFormattedStartEndDate(values);
                viewHolder.subtitle.setText(startEndDate);
                // The subtitle is hidden when the date string is null or empty, which is the case
                // for every row without an activity_name column.
                viewHolder.subtitle.setVisibility(TextUtils.isEmpty(startEndDate)? View.GONE : View.VISIBLE);

                // No images for this one!
                viewHolder.icon.setVisibility(View.GONE);
            }

        }
        return viewHolder;
    }

    /**
     * Columns are checked in priority order: name, then organization_name, then activity_name. For
     * example, a row holding both name and activity_name shows its name. If none of the three
     * columns is present, the result is null.
     */
    protected String getName(ContentValues values) {
        return values.containsKey("name")? values.getAsString("name") :
            values.containsKey("organization_name")? values.getAsString("organization_name") :
                values.getAsString("activity_name");
    }

    protected String getFormattedStartEndDate(ContentValues values) {
        String timeString = null;
        // Only activity rows carry start and end datetimes, so other kinds of rows get a null
        // subtitle.
        if (values.containsKey("activity_name")) {
            String startDatetime = values.getAsString("start_datetime");
            String endDatetime = values.getAsString("end_datetime");
            timeString = DateUtility.formatDisplayableStartAndEndDate(startDatetime, endDatetime);
        }

        return timeString;
    }

    public static String generateUrl(ContentValues values) {
        String tableName;
        if (values.containsKey("name")) {
            tableName = "locations";
        } else if (values.containsKey("organization_name")) {
            tableName = "organizations";
        } else {
            tableName = "activities";
        }

        String toReturn;
        String baseTableName = EntityMetadata.baseTableNameFor(tableName);
        String oid = values.getAsString("oid");
        if(baseTableName.equals("maps")){
            toReturn = String.format("%s/?tableName=%s&oid=%s", "nx://map", baseTableName, oid);
        }
        else{
            toReturn = String.format("%s/?tableName=%s&oid=%s", "nx://detail", baseTableName, oid);
        }
        return toReturn;
    }

    /**
     * Holds the looked-up child views of one row layout, stored as that layout's tag.
     */
    protected static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView icon;
    }
}
