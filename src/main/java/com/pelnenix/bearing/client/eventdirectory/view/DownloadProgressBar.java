/*
 * Keeps a progress bar in step with the local broadcast "com.pelnenix.event.DownloadUpdate". The
 * receiver is registered only while the view is attached to a window, and it applies an update
 * only when the broadcast's event oid equals the one given to setOid. The progress extra falls
 * back to the current progress, so an update without that extra leaves the bar unchanged.
 */
package com.pelnenix.bearing.client.eventdirectory.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;

/** A progress bar that follows, while on screen, the download progress of the event set by setOid. */
public class DownloadProgressBar extends ProgressBar {

    private String oid;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While oid is null, because setOid has not been called or was given null, every
            // update is ignored.
            if (oid != null && oid.equals(intent.getStringExtra(EventDownloadService.EXTRA_EVENT_OID))) {
                setProgress(intent.getIntExtra(EventDownloadService.EXTRA_PROGRESS, getProgress()));
            }
        }
    };

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("com.pelnenix.event.DownloadUpdate"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }
}
