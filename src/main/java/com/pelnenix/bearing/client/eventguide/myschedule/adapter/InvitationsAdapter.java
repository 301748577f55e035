package com.pelnenix.bearing.client.eventguide.myschedule.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.myschedule.ExceptionCallback;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.myschedule.ServiceException;
import com.pelnenix.bearing.client.eventguide.myschedule.StatusChooser;
import com.pelnenix.bearing.client.eventguide.myschedule.StatusSelectionCallback;
import com.pelnenix.bearing.client.eventguide.myschedule.model.Invitation;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

import java.util.ArrayList;
import java.util.List;

/**
 * Class InvitationsAdapter.
 */
public class InvitationsAdapter extends ADataSourceAdapter {
    
    /** context. */
    Context context;
    
    /** handler. */
    MyScheduleHandler handler = new MyScheduleHandler();
    
    /** states. */
    List<ScheduleItemInvitee.State> states;
    
    /** model the states were built from. */
    @SuppressWarnings("rawtypes")
    CursorModel statesModel;
    
    /**
     * Instantiates a new invitations adapter.
     *
     * @param context the context
     */
    public InvitationsAdapter(Context context) {
        this.context = context;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row is inflated against the parent for layout params but not attached, as adapter
        // views must be.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_invitation, parent, false);
        CursorModel model = (CursorModel) getModel();
        // Returns null while no model is loaded.
        if (model == null)
            return null;
        // Built on the first getView for each loaded model, with the stored state of each model row at that time.
        // It then records choices made in this adapter.
        if (states == null || statesModel != model) {
            statesModel = model;
            states = new ArrayList<ScheduleItemInvitee.State>(model.getCount());
            for (int i = 0; i < model.getCount(); i++)
                states.add(((Invitation) model.getItem(i)).getInvitee().getState());
        }

        final Object object = model.getItem(position);

        // Rows that are not an Invitation are returned without binding.
        if (object instanceof Invitation) {
            final Invitation invitation = (Invitation) object;

            // The holder and its status listener are made on every bind: a recycled row must answer
            // the invitation it shows now.
            final ViewHolder viewHolder;
            {
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                viewHolder.date = (TextView) convertView.findViewById(R.id.list_item_date);
                viewHolder.organizer = (TextView) convertView.findViewById(R.id.list_item_organizer);
                LinearLayout status = ((LinearLayout) convertView.findViewById(R.id.list_item_status));
                if (status != null) {
                    status.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            StatusChooser chooser = new StatusChooser();
                            chooser.setCallback(new StatusSelectionCallback() {

                                @Override
                                public void onSelection(final ScheduleItemInvitee.State state) {
                                    // Choosing the state already shown for this row does nothing.
                                    if (state == states.get(position))
                                        return;
                                    // The local state is updated and redrawn before the server
                                    // call, and its errors are ignored. The row therefore shows
                                    // the chosen state even if saving fails.
                                    states.set(position, state);
                                    notifyDataSetChanged();
                                    invitation.getInvitee().setState(state, new ExceptionCallback<ScheduleItemInvitee>() {

                                        @Override
                                        public void onSuccess(ScheduleItemInvitee param) {
                                            invitation.getInvitee().setStateSaveStatus(ScheduleItemInvitee.UPDATED);
                                            invitation.getInvitee().save();
                                        }

                                        @Override
                                        public void onError(final ServiceException exception) {
                                            // handle the exception with no error shown to user
                                        }
                                    });


                                }
                            });
                            // The context must be a FragmentActivity, or this cast throws.
                            chooser.show(((FragmentActivity) context).getSupportFragmentManager(), "StatusChooserDialog");
                        }
                    });
                    viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.list_item_status_icon);
                    viewHolder.statusText = (TextView) convertView.findViewById(R.id.list_item_status_text);
                    convertView.setTag(viewHolder);
                }
            }
            buildView(position, invitation, viewHolder);
        }

        return convertView;
    }


    /**
     * @param position the position
     * @param invitation the invitation
     * @param viewHolder the view holder
     */
    private void buildView(int position, Invitation invitation, ViewHolder viewHolder) {
        viewHolder.title.setText(invitation.getTitle());
        viewHolder.date.setText(invitation.getDisplayDate());
        viewHolder.organizer.setText(context.getResources()
                .getString(com.pelnenix.bearing.R.string.schedule_invitations_item_from_label, invitation.getOrganizerName()));
        // The status comes from the adapter's states list, not from the invitation's invitee.
        ScheduleItemInvitee.State state = states.get(position);
        buildStatusView(viewHolder, state);
    }

    /*
     * Setup the correct image and label for the button based on the state.
     */
    /**
     * Builds the status view.
     *
     * @param viewHolder the view holder
     * @param state the state
     */
    private void buildStatusView(ViewHolder viewHolder, ScheduleItemInvitee.State state) {
        switch (state) {
        // Covers PENDING and any other state that is neither accepted nor declined.
        default:
            setupStatusButton(viewHolder, com.pelnenix.bearing.R.drawable.pending_invite, com.pelnenix.bearing.R.string.universal_not_responded, context);
            break;
        case ACCEPTED:
            setupStatusButton(viewHolder, com.pelnenix.bearing.R.drawable.accepted_invite, com.pelnenix.bearing.R.string.universal_accepted, context);
            break;
        case DECLINED:
            setupStatusButton(viewHolder, com.pelnenix.bearing.R.drawable.declined_invite, com.pelnenix.bearing.R.string.universal_declined, context);
            break;
        }
    }


    /*
     * Helper for updating the ui based on the menu choice.
     */
    /**
     * Setup status button.
     *
     * @param viewHolder the view holder
     * @param image the image
     * @param text the text
     * @param context the context
     */
    private void setupStatusButton(ViewHolder viewHolder, int image, int text, Context context) {
        viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(image));
        viewHolder.statusText.setText(text);
    }

    /**
     * Class ViewHolder.
     */
    private static class ViewHolder {
        
        /** title. */
        private TextView title;
        
        /** organizer. */
        private TextView organizer;
        
        /** statusIcon. */
        private ImageView statusIcon;
        
        /** statusText. */
        private TextView statusText;
        
        /** date. */
        private TextView date;
    }


}
