package com.pelnenix.bearing.client.eventguide.detail.model;

import android.databinding.ObservableField;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;

/**
 * An appointment of My Schedule as the signed-in user sees it: appointmentState is the user's own
 * answer to the invitation. Without an invitation (an appointment of the planner or of the user)
 * there is nothing to answer: it is mandatory.
 */
public class Appointment {

    public final ObservableField<ScheduleItemInvitee.State> appointmentState = new ObservableField<ScheduleItemInvitee.State>();
    private final ScheduleItem item;
    private final ScheduleItemInvitee invitation;

    public Appointment(ScheduleItem item) {
        this.item = item;
        // The invitation is looked up once, for the user signed in at construction.
        invitation = ScheduleItemInvitee.findFirstByIdentAndScheduleItem(User.getInstance().getIdent(), item.getOid());
        // Without an invitation appointmentState stays null, and the appointment is mandatory.
        if (invitation != null) {
            appointmentState.set(invitation.getState());
        }
    }

    public boolean isMandatory() {
        return invitation == null;
    }

    public String getName() {
        return item.getName();
    }

    public String getLocation() {
        return item.getLocation();
    }

    public ScheduleItem getScheduleItem() {
        return item;
    }

    /** Answers the invitation; the answer is stored for the next sync (state_save_status UPDATED). */
    public void respond(final ScheduleItemInvitee.State state) {
        // The shown state changes at once; the stored answer is written later on a pool thread.
        // Call only when isMandatory() is false, since the write goes through the invitation.
        appointmentState.set(state);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                invitation.put("state", state.name());
                invitation.setStateSaveStatus(ScheduleItemInvitee.UPDATED);
                invitation.save();
            }
        });
    }
}
