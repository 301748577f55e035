/*
 * Builds one swipeable page per calendar day of the active event, each a MyScheduleListFragment
 * given that day as a yyyy-MM-dd string, under scrolling tabs titled with the weekday and date.
 * onCreate must fill the day list before onCreateView builds the adapter, because the adapter
 * reads that list for its page count, its pages and its titles. The add-appointment action reads
 * the pager's current page, so it depends on onCreateView having run.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * My Schedule as one page of hourly cards (MyScheduleListFragment) per day of the event, opening on today
 * while the event runs; its menu adds an appointment.
 */
public class MyScheduleTabsController extends Fragment {

    /**
     * One Calendar per event day, in order and each at the event start's time of day; it is filled
     * once in onCreate and only read after that.
     */
    private final List<Calendar> days = new ArrayList<>();
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Event event = ActiveEventHelper.getActiveEvent(getActivity());
        // Walks from the start one day at a time while the day is not after the end. For example,
        // a start of Monday 09:00 and an end of Wednesday 17:00 gives Monday, Tuesday and
        // Wednesday, since Thursday 09:00 is after the end.
        Calendar day = event.getStartCalendar();
        while (!day.after(event.getEndCalendar())) {
            // The walking calendar is changed on the next line, so each entry is a clone;
            // otherwise every entry would show the final day.
            days.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_my_schedule_tabs, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager keeps the day pages owned by this fragment, and they are
        // rebuilt with it.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // MyScheduleListFragment receives its day only through this argument; the date is
                // formatted in the day's own time zone.
                args.putString("selectedDate", format("yyyy-MM-dd", days.get(position)));
                return Fragment.instantiate(getActivity(), MyScheduleListFragment.class.getName(), args);
            }

            @Override
            public int getCount() {
                return days.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A locale-aware weekday, month and day pattern, so the fields follow the user's
                // locale order.
                return format(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEMMMd"), days.get(position));
            }
        });
        // Opens on the page whose day equals today in the event's time zone. If several pages
        // matched, the last would win; if none matches, the pager stays on the first day.
        for (int i = 0; i < days.size(); i++) {
            if (DateUtility.isSameDay(days.get(i), Calendar.getInstance(days.get(i).getTimeZone()))) {
                pager.setCurrentItem(i);
            }
        }
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(pager);
        return view;
    }

    /**
     * Formats in the calendar's own time zone rather than the device's, so a day near midnight is
     * not shown as the day before or after.
     */
    private static String format(String pattern, Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(day.getTimeZone());
        return format.format(day.getTime());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.myschedule_add, menu);
    }

    /** Adding needs a signed-in user; the sign-in returns here. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_add_appointment) {
            return super.onOptionsItemSelected(item);
        }
        if (!AuthenticationHelper.isAuthenticated()) {
            AuthenticationHelper.redirectToLoginPage(getActivity(), "nx://mySchedule");
            return true;
        }
        // The shown day, at the coming quarter hour.
        Event event = ActiveEventHelper.getActiveEvent(getActivity());
        // Cloned so that setting the hour and minute does not change the stored page day.
        Calendar start = (Calendar) days.get(pager.getCurrentItem()).clone();
        Calendar now = Calendar.getInstance(start.getTimeZone());
        // Takes the hour and minute of the suggested start, worked out from the current time in
        // the event's time zone, and puts them onto the day of the shown page.
        now.setTime(DateUtility.getCustomActivityStartDateTime(new Date(), event.timeZone()));
        start.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        start.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        // The start goes to the add screen as epoch milliseconds, along with the active event.
        startActivityForResult(new Intent(getActivity(), MyScheduleAddController.class)
                .putExtra("startDateTime", start.getTimeInMillis()).putExtra(ActiveEventHelper.ACTIVE_EVENT, event), 1234);
        return true;
    }
}
