/*
 * Backs the top section of an appointment's detail: it formats the schedule item's start and end
 * in the selected event's time zone, and turns accept and decline taps into a response on the held
 * appointment.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.view.View;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.util.date.DateUtility;

/**
 * The top of an appointment's detail: its name, time and place, and the user's answer.
 */
public class AppointmentDetailMainSectionViewModel {

    public Appointment appointment;

    public AppointmentDetailMainSectionViewModel(Appointment appointment) {
        this.appointment = appointment;
    }

    public String getReadableAppointmentDateTime() {
        return DateUtility.formatDisplayableStartAndEndDate(appointment.getScheduleItem().getStartDatetime(),
                appointment.getScheduleItem().getEndDatetime(), Event.getSelectedEventTimeZone(), true);
    }

    /**
     * The tapped view is ignored; the two handlers differ only in the state they pass to respond.
     */
    public void acceptAppointment(View view) {
        appointment.respond(ScheduleItemInvitee.State.ACCEPTED);
    }

    public void declineAppointment(View view) {
        appointment.respond(ScheduleItemInvitee.State.DECLINED);
    }
}
