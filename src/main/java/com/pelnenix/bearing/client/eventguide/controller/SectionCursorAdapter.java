/*
 * Maps a cursor's rows to a list, inserting a header item wherever the groupColumn value changes
 * from one row to the next. swapCursor rebuilds the positions list before handing the cursor to
 * CursorAdapter. The other methods translate each list position through that list: a String entry
 * is a header and an Integer is a cursor position. Headers use a second view type and are
 * disabled, so they cannot be clicked. Subclasses bind rows through CursorAdapter's newView and
 * bindView and may override formatGroup to change the header text.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A CursorAdapter that puts a header (layout headerLayout, text in list_header_title) before each
 * run of rows with the same value in groupColumn; formatGroup gives the header text. Header items
 * are their text, row items the cursor moved to the row.
 */
public abstract class SectionCursorAdapter extends CursorAdapter {

    private final int headerLayout;
    private final int groupColumn;
    /** Per position: a header text (String) or the row's cursor position (Integer). */
    private final List<Object> positions = new ArrayList<Object>();

    public SectionCursorAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn) {
        // A null cursor goes to super here; the swapCursor call below builds the positions and
        // attaches the real cursor.
        super(context, null, false);
        this.headerLayout = headerLayout;
        this.groupColumn = groupColumn;
        swapCursor(cursor);
    }

    public String formatGroup(String group) {
        return group;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        positions.clear();
        String group = null;
        // Walks every row once, and a null cursor leaves positions empty. Example: groups A, A, B
        // give positions ["A", 0, 1, "B", 2], which is five items for three rows.
        for (int i = 0; newCursor != null && newCursor.moveToPosition(i); i++) {
            String rowGroup = newCursor.getString(groupColumn);
            // The first row always starts a section, even when its group is null. TextUtils.equals
            // treats two nulls as equal, so consecutive null groups share one header.
            if (i == 0 || !TextUtils.equals(rowGroup, group)) {
                String header = formatGroup(rowGroup);
                // A null header text is stored as an empty string, so the entry is still
                // recognised as a header by instanceof String.
                positions.add(header != null ? header : "");
            }
            group = rowGroup;
            positions.add(i);
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public int getCount() {
        // With no cursor the count is 0, even if positions were left over from before.
        return getCursor() == null ? 0 : positions.size();
    }

    @Override
    public Object getItem(int position) {
        Object at = positions.get(position);
        return at instanceof String ? at : super.getItem((Integer) at);
    }

    @Override
    public long getItemId(int position) {
        Object at = positions.get(position);
        // Headers report the id -1.
        return at instanceof String ? -1 : super.getItemId((Integer) at);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return positions.get(position) instanceof String ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(positions.get(position) instanceof String);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object at = positions.get(position);
        if (!(at instanceof String)) {
            // A row's stored cursor position is passed to CursorAdapter.getView, which moves the
            // cursor there and binds the row.
            return super.getView((Integer) at, convertView, parent);
        }
        // A convertView arriving here is a header view, because getItemViewType keeps the two
        // kinds apart for recycling.
        View header = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(headerLayout, parent, false);
        ((TextView) header.findViewById(R.id.list_header_title)).setText((String) at);
        return header;
    }
}
