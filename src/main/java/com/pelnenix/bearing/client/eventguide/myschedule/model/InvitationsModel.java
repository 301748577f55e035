/*
 * Loads the signed-in user's invitee rows joined to their schedule items and organizers, ordered
 * by start time, and turns each row into an Invitation. CursorModel runs getSql with getSqlArgs
 * and passes each resulting row to itemForRow. The column list of the SQL must match what
 * itemForRow reads.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.model;

import android.database.Cursor;

import com.pelnenix.bearing.client.eventguide.attendees.AttendeeManager;
import com.pelnenix.bearing.client.eventguide.list.loader.CursorModel;
import com.pelnenix.bearing.client.eventguide.myschedule.InvitationsManager;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.date.DateUtility;

/** The invitations the signed-in user received, by start time; none when signed out. */
public class InvitationsModel extends CursorModel<Invitation> {

    /** The invitations not answered yet. */
    public static int getBadgeCount() {
        return InvitationsManager.getInstance().getInboxNewCount(AttendeeManager.getSelectedAttendee());
    }

    @Override
    protected String getSql() {
        // The LEFT JOIN keeps an invitation whose organizer has no attendee row; its
        // organizer_name is then null. The inner JOIN leaves out any invitee whose schedule item
        // is missing.
        return "SELECT i.oid, i.schedule_item_oid, i.ident, i.state, i.state_save_status, s.name, s.start_datetime,"
                + " s.end_datetime, a.display_name AS organizer_name FROM schedule_item_invitees i"
                + " JOIN schedule_items s ON s.oid = i.schedule_item_oid LEFT JOIN attendees a ON a.ident = s.organizer"
                + " WHERE i.ident = ? ORDER BY s.start_datetime";
    }

    @Override
    protected String[] getSqlArgs() {
        // A null ident is bound as an empty string, so the argument array never holds null.
        String ident = User.getInstance().getIdent();
        return new String[] {ident == null ? "" : ident};
    }

    @Override
    protected Invitation itemForRow(Cursor row) {
        ScheduleItemInvitee invitee = new ScheduleItemInvitee();
        // Copies each invitee property from the column with the same name. Because
        // getColumnIndexOrThrow throws when a column is missing, every property name of
        // ScheduleItemInvitee must be among the columns that getSql selects.
        for (String column : invitee.propertyNames()) {
            invitee.put(column, row.getString(row.getColumnIndexOrThrow(column)));
        }
        return new Invitation(invitee, row.getString(row.getColumnIndexOrThrow("name")),
                DateUtility.formatDisplayableStartAndEndDate(row.getString(row.getColumnIndexOrThrow("start_datetime")),
                        row.getString(row.getColumnIndexOrThrow("end_datetime"))),
                row.getString(row.getColumnIndexOrThrow("organizer_name")));
    }
}
