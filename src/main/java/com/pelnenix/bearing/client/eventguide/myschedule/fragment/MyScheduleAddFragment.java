/*
 * Keeps the appointment being created or edited in its own fields, so it survives while the
 * controller swaps in the invitee picker and back. init fills name, location, start and end either
 * from a given schedule_item or from a start time. The date and time pickers change start and end
 * in place, and showTimes redraws them. save validates the input and writes the ScheduleItem, then
 * adds a PENDING invitee row for each newly invited attendee. It broadcasts the schedule change,
 * posts the item with its invitee idents to the server, and closes with RESULT_OK. The post is
 * asynchronous and only logs a failure; the local save stands either way.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.InviteeListUpdateTask;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The appointment form of MyScheduleAddController: name, location, day, start and end time and the invitees
 * (the controller's invitations). Save stores the appointment and its invitees in the event database, tells
 * the schedule lists and sends it to the hub.
 */
public class MyScheduleAddFragment extends android.support.v4.app.Fragment {
    private static final String TAG = MyScheduleAddFragment.class.getSimpleName();

    /**
     * The edited item, or null for a new appointment until save creates it. onStart and save use
     * null to tell creating from editing.
     */
    private ScheduleItem item;
    private TimeZone timeZone;
    /**
     * Held in the event's zone and edited in place by the pickers. A null start marks the fragment
     * as not yet initialised.
     */
    private Calendar start;
    private Calendar end;
    /**
     * Hold the typed text between onDestroyView and the next onCreateView.
     */
    private String name;
    private String location;
    private EditText nameView;
    private EditText locationView;
    private TextView dayView;
    private TextView startView;
    private TextView endView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The save and cancel actions come from the options menu.
        setHasOptionsMenu(true);
        // The controller shows this same fragment again after the invitees screen; what was entered stays.
        if (start == null) {
            init();
        }
        ((MyScheduleAddController) getActivity()).setCurrentScheduleitem(item);
    }

    private void init() {
        // Every time is handled in the active event's zone, so the pickers, the display and the
        // stored values agree.
        timeZone = ActiveEventHelper.getActiveEvent(getActivity()).timeZone();
        item = getArguments().getParcelable("schedule_item");
        start = Calendar.getInstance(timeZone);
        if (item != null) {
            name = item.getName();
            location = item.getLocation();
            start.setTime(item.getStartDatetime());
            end = Calendar.getInstance(timeZone);
            end.setTime(item.getEndDatetime());
        } else {
            // 0 means no start was given. DateUtility then proposes one based on now, in the
            // event's zone.
            long startDateTime = getArguments().getLong("startDateTime", 0);
            start.setTime(startDateTime > 0 ? new Date(startDateTime) : DateUtility.getCustomActivityStartDateTime(new Date(), timeZone));
            end = (Calendar) start.clone();
            // A new appointment defaults to 30 minutes, for example 14:00 to 14:30.
            end.add(Calendar.MINUTE, 30);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_my_schedule_add, container, false);
        nameView = (EditText) view.findViewById(R.id.my_schedule_add_name);
        locationView = (EditText) view.findViewById(R.id.my_schedule_add_location);
        dayView = (TextView) view.findViewById(R.id.my_schedule_add_day);
        startView = (TextView) view.findViewById(R.id.my_schedule_add_start);
        endView = (TextView) view.findViewById(R.id.my_schedule_add_end);
        nameView.setText(name);
        locationView.setText(location);
        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // The picked day goes to both start and end, so the appointment stays on
                        // one day and its times keep their hour and minute.
                        start.set(year, month, day);
                        end.set(year, month, day);
                        showTimes();
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Each listener edits its own Calendar, so start and end change independently. An end
        // before the start is possible here, and save rejects it.
        startView.setOnClickListener(new TimeListener(start));
        endView.setOnClickListener(new TimeListener(end));
        view.findViewById(R.id.my_schedule_add_invitees_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyScheduleAddController) getActivity()).showAddInvitationFragment();
            }
        });
        showTimes();
        // Fills the invitee list in the background from the item and the controller's current
        // invitations.
        new InviteeListUpdateTask(inflater, item, (LinearLayout) view.findViewById(R.id.my_schedule_add_invitees), getActivity(),
                ((MyScheduleAddController) getActivity()).getInvitations()).execute();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(item == null ? R.string.my_schedule_add_title : R.string.my_schedule_edit_title);
        // Makes the activity rebuild the options menu, which calls this fragment's
        // onCreateOptionsMenu again.
        getActivity().invalidateOptionsMenu();
    }

    /** The typed text outlives the view while the invitees screen shows. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        name = nameView.getText().toString();
        location = locationView.getText().toString();
    }

    private void showTimes() {
        // A skeleton, not a fixed pattern: the locale chooses the order and punctuation of
        // weekday, month, day and year.
        dayView.setText(format("EEEMMMdyyyy", start));
        startView.setText(DateUtility.formatTimeOnly(start.getTime(), timeZone));
        endView.setText(DateUtility.formatTimeOnly(end.getTime(), timeZone));
    }

    private String format(String skeleton, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton),
                Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(calendar.getTime());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_invitations, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        if (menuItem.getItemId() == R.id.action_cancel) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void save() {
        // The trimmed name must not be empty, so a name of only spaces is rejected.
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameView.setError(getString(R.string.my_schedule_add_name_required));
            return;
        }
        // Equal times are rejected too, for example a start and end both at 10:00.
        if (!end.after(start)) {
            endView.setError(getString(R.string.my_schedule_add_end_before_start));
            return;
        }
        // Taken before item is assigned, because afterwards item is never null. send needs this
        // value to choose between the collection URL and the item's URL.
        boolean created = item == null;
        if (created) {
            item = new ScheduleItem();
            // A new item gets an oid made on the device with the sch- prefix, so invitee rows can
            // refer to it straight away.
            item.put("oid", "sch-" + UUID.randomUUID());
            // The creator is the organizer. InvitedByUpdateTask hides the invited-by card when the
            // organizer is the user.
            item.put("organizer", User.getInstance().getIdent());
            item.put("is_editable", true);
        }
        item.put("name", name);
        item.put("location", locationView.getText().toString().trim());
        item.put("start_datetime", format(start));
        item.put("end_datetime", format(end));
        item.put("is_user_updated", true);
        item.save();

        Map<String, JSONObject> invitations = ((MyScheduleAddController) getActivity()).getInvitations();
        // Keeps the idents in the invitation map's order without duplicates. They are sent as the
        // invitees array.
        Set<String> idents = new LinkedHashSet<>();
        for (String oid : invitations.keySet()) {
            // Invitations are keyed by attendee oid. An oid with no local attendee is skipped and
            // is not sent.
            Attendee attendee = SyncObject.findFirstByOid(Attendee.class, oid);
            if (attendee != null) {
                idents.add(attendee.getIdent());
                // A new PENDING row is added only for attendees without one for this item, so
                // saving again neither duplicates rows nor resets answers.
                if (ScheduleItemInvitee.findFirstByIdentAndScheduleItem(attendee.getIdent(), item.getOid()) == null) {
                    ScheduleItemInvitee invitee = new ScheduleItemInvitee();
                    invitee.put("oid", "inv-" + UUID.randomUUID());
                    invitee.put("schedule_item_oid", item.getOid());
                    invitee.put("ident", attendee.getIdent());
                    invitee.put("state", ScheduleItemInvitee.State.PENDING.name());
                    invitee.save();
                }
            }
        }
        // Tells the schedule lists to reload. It is sent after the local saves, so the lists read
        // the new data.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.pelnenix.schedule.updated"));
        send(created, idents);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private static String format(Calendar calendar) {
        // Locale.US keeps the digits ASCII on any device. The Calendar's own zone is used, so the
        // string is in event-local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    private void send(boolean created, Set<String> idents) {
        JSONObject body;
        try {
            // The invitee idents travel inside the item's JSON. A JSONException is rethrown as an
            // unchecked error.
            body = item.toJSON().put("invitees", new JSONArray(idents));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // A new item is posted to the collection URL; an edited item is posted to the URL ending
        // in its oid.
        String url = (created ? ScheduleItem.serverUri() : ScheduleItem.serverUri().appendPath(item.getOid())).appendAccessToken().toString();
        CompassHttpClient.getInstance().post(url, body, new HttpClientResultCallback() {
            @Override
            public void callback(HttpClientResult result) {
                // The callback only logs, because the item is already saved locally and the
                // activity may be gone by then.
                if (!result.isSuccess()) {
                    CCLogger.error(TAG, "send", "The appointment was not sent: " + result.getMessage());
                }
            }
        });
    }

    /** Sets the hour and minute of its time from a picker. */
    private class TimeListener implements View.OnClickListener {
        /**
         * Either start or end: the same Calendar object as the fragment's field, so edits show up
         * there directly.
         */
        private final Calendar time;

        TimeListener(Calendar time) {
            this.time = time;
        }

        @Override
        public void onClick(View v) {
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hour, int minute) {
                    // Only the hour and minute change; the day stays as the date picker set it.
                    time.set(Calendar.HOUR_OF_DAY, hour);
                    time.set(Calendar.MINUTE, minute);
                    showTimes();
                }
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                    android.text.format.DateFormat.is24HourFormat(getActivity())).show();
        }
    }
}
