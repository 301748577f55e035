/*
 * Shows a dialog listing invitation states as rows, each with an icon and a label. A tap hands the
 * chosen state to a callback set beforehand, then closes the dialog. The static states array feeds
 * both the adapter's row count and the click handling, so list position i always stands for
 * states[i]. The dialog's start and stop are also passed on to an application state monitor.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Class StatusChooser.
 */
@Instrumented
public class StatusChooser extends DialogFragment implements OnItemClickListener, TraceFieldInterface {
    
    /** states. */
    static ScheduleItemInvitee.State states[] = new ScheduleItemInvitee.State[] { ScheduleItemInvitee.State.ACCEPTED,
            ScheduleItemInvitee.State.DECLINED };

    /** callback. */
    private StatusSelectionCallback callback;
    /**
     * Fulfils TraceFieldInterface with an empty body, so the trace passed in is discarded.
     */
    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent and then handed to the builder as the dialog's whole
        // content.
        View chooserView = getActivity().getLayoutInflater().inflate(R.layout.choose_account, null);
        ListView lv = (ListView) chooserView.findViewById(android.R.id.list);
        // The adapter holds no items of its own; its overridden getCount and getView read the
        // states array, and getView inflates each row itself.
        StatusAdapter adapter = new StatusAdapter(getActivity(), R.layout.list_item_appointment_status);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        builder.setView(chooserView);
        Dialog dialog = builder.create();
        // Runs before the dialog is shown, because window features must be requested before its
        // content is installed; this removes the title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes states directly; for example, position 1 passes DECLINED. With no
        // callback set, the tap only closes the dialog.
        if (callback != null)
            callback.onSelection(states[position]);
        dismiss();
    }

    /**
     * @param callback the callback to set.
     */
    public void setCallback(StatusSelectionCallback callback) {
        // The callback lives only in this field and is not part of the fragment arguments. If the
        // system recreates the dialog, the field is null and a tap only dismisses it.
        this.callback = callback;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Reports the dialog becoming visible as an activity start; onStop below reports the
        // matching stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * Class ViewHolder.
     */
    static class ViewHolder {
        
        /** textView. */
        TextView textView;
        
        /** imageView. */
        ImageView imageView;
    }

    /**
     * Class StatusAdapter.
     */
    static class StatusAdapter extends ArrayAdapter<ScheduleItemInvitee.State> {

        /** inflater. */
        private LayoutInflater inflater;
        
        /**
         * Instantiates a new status adapter.
         *
         * @param context the context
         * @param textViewResourceId the text view resource id
         */
        public StatusAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from states, not from ArrayAdapter's own list, which stays empty.
            return states.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated once, its child views are looked up once, and they are cached
            // in a holder attached as the tag; a recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_appointment_status, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.appointment_status_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.appointment_status_text);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // pending_invite is the fallback icon for any state not matched below; with states
            // holding only ACCEPTED and DECLINED, each row ends up with one of those two icons.
            int resource = com.pelnenix.bearing.R.drawable.pending_invite;
            switch (states[position]) {
            case DECLINED:
                resource = com.pelnenix.bearing.R.drawable.declined_invite;
                break;
            case ACCEPTED:
                resource = com.pelnenix.bearing.R.drawable.accepted_invite;
                break;
            }
            holder.imageView.setImageDrawable(getContext().getResources().getDrawable(resource));
            // The row text is the state's displayValue, taken for the same position as the icon.
            holder.textView.setText(states[position].displayValue());
            return convertView;

        }
    }
}
