/*
 * Binds lead scans to simple list rows. The title is the scan's getTitle, and the subtitle is its
 * scan time, formatted with both date and time for the device's locale. Recycled views passed in
 * by the list are reused.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.Scan;

/**
 * Lead scan rows: the lead's name (or badge code) and when it was scanned.
 */
public class ScansAdapter extends ArrayAdapter<Scan> {

    public ScansAdapter(Context context) {
        super(context, R.layout.list_item_simple);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set again below, so nothing from its
        // previous scan remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_simple, parent, false);
        Scan scan = getItem(position);
        ((TextView) row.findViewById(R.id.list_item_title)).setText(scan.getTitle());
        TextView time = (TextView) row.findViewById(R.id.list_item_subtitle);
        time.setText(DateUtils.formatDateTime(getContext(), scan.getScannedAt(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        // Made visible on every bind, whatever state the layout or a recycled row left it in.
        time.setVisibility(View.VISIBLE);
        return row;
    }
}
