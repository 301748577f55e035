/*
 * Copies the My Schedule items of the active event into the device calendar after the user
 * confirms. export checks write permission and picks the first calendar the user can contribute
 * to. It then reads the event's my-schedule list through the app's content provider, ordered by
 * start, and inserts one calendar event per row. Start and end strings are parsed in the event's
 * time zone, so each entry lands at the same instant as in the app. Finally the event is flagged
 * as exported and a toast reports how many entries were inserted.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.date.DateUtility;

/**
 * Asks to copy the user's schedule into the device calendar (its first writable calendar) and
 * does it; the event then counts as exported, which hides the export action.
 */
public class ExportCalendarDialogFragment extends DialogFragment {
    /**
     * The format of the stored start_datetime and end_datetime values. It matches the pattern
     * MyScheduleAddFragment writes them with.
     */
    private static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.my_schedule_export_title)
                .setMessage(R.string.my_schedule_export_message)
                .setPositiveButton(R.string.my_schedule_export_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        export(getActivity());
                    }
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .create();
    }

    private static void export(Activity activity) {
        // Without write access it asks for both read and write and stops here. Nothing is inserted
        // or flagged, so the export happens on a later tap once access is granted.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        // Only calendars with at least contributor access accept new events. The first such row is
        // used, in whatever order the provider returns them.
        Cursor calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[] {CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[] {String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        // When there is no writable calendar, the user is told and the event stays unflagged.
        if (calendars == null || !calendars.moveToFirst()) {
            Toast.makeText(activity, R.string.my_schedule_export_no_calendar, Toast.LENGTH_SHORT).show();
            return;
        }
        long calendarId = calendars.getLong(0);
        calendars.close();

        Event event = ActiveEventHelper.getActiveEvent(activity);
        // Sorted by start so entries are inserted in time order. A null cursor skips the loop and
        // exports zero entries.
        Cursor items = resolver.query(EventContentProvider.buildListUri(event, "my-schedule").build(), null, null, null, "start_datetime");
        int count = 0;
        while (items != null && items.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, items.getString(items.getColumnIndex("name")));
            values.put(CalendarContract.Events.EVENT_LOCATION, items.getString(items.getColumnIndex("location_name")));
            // DTSTART and DTEND are epoch milliseconds. Parsing in the event's zone fixes the
            // instant: 09:00 in the event's zone stays 09:00 there, wherever the phone is.
            values.put(CalendarContract.Events.DTSTART, DateUtility.stringToDate(TIMESTAMP,
                    items.getString(items.getColumnIndex("start_datetime")), event.timeZone()).getTime());
            values.put(CalendarContract.Events.DTEND, DateUtility.stringToDate(TIMESTAMP,
                    items.getString(items.getColumnIndex("end_datetime")), event.timeZone()).getTime());
            // The event's zone id lets the calendar show the entry in that zone.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, event.timeZone().getID());
            resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            count++;
        }
        if (items != null) {
            items.close();
        }
        // Flagged even when count is zero, because every run that gets this far counts as an
        // export.
        event.put(Event.IS_EXPORTED_TO_NATIVE_CALENDAR, true);
        event.save();
        // The plural chooses its form from count and also fills the number in. For example, 3
        // gives the many-items form with 3.
        Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.my_schedule_exported, count, count),
                Toast.LENGTH_SHORT).show();
    }
}
