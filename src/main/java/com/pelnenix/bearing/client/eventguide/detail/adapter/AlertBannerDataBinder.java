/*
 * Shows a one-row dismissible banner in a RecyclerView through the shared data-bind adapter. A tap
 * on the row calls the callback's click handler. The close button marks the banner dismissed,
 * notifies the callback and the adapter, and the binder then reports no rows.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * A banner with a call to action: a tap on it runs the action, its close button removes it.
 */
public class AlertBannerDataBinder extends RecyclerViewDataBinder<AlertBannerDataBinder.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    private final String text;
    private final AlertBannerCallback callback;
    /**
     * Once true it stays true for this binder, so the banner does not come back on later binds.
     */
    private boolean dismissed;

    public AlertBannerDataBinder(RecyclerViewDataBindAdapter adapter, String text, AlertBannerCallback callback) {
        super(adapter);
        this.text = text;
        this.callback = callback;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_alert_banner, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.view_alert_banner_text)).setText(text);
        // Listeners are set again on every bind, so a recycled view always acts for this binder's
        // callback.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBannerClick();
            }
        });
        holder.itemView.findViewById(R.id.view_alert_banner_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the adapter is notified, so the refresh sees a count of 0
                // and drops the row.
                dismissed = true;
                callback.onDismiss();
                dataBindAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A single row while shown, none after dismissal.
        return dismissed ? 0 : 1;
    }
}
