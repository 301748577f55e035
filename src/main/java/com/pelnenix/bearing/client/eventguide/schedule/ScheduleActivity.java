/*
 * Hosts one schedule screen, chosen by the host of the intent's data URI. The activities host and
 * the invitations host both open ScheduleTabsFragment with a matching "tab" argument. The
 * my-schedule host opens a tabs controller, nested or plain depending on two feature flags.
 * onCreate opens the screen only on a fresh start. onNewIntent replaces the screen only when
 * scheduleNxUrlCompare judges the new URI to lead somewhere different, and it calls setIntent
 * first because openFragment reads getIntent().
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.MyScheduleTabsController;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.NestedMyScheduleTabsController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.GuideActivity;

public class ScheduleActivity extends GuideActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so opening a new one
        // would add a duplicate.
        if (savedInstanceState == null) {
            openFragment(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        final Uri oldUrl = this.getIntent().getData();
        final Uri newUrl = newIntent.getData();

        if(!scheduleNxUrlCompare(oldUrl, newUrl)){
            setIntent(newIntent);
            openFragment(newIntent);
        }
    }

    private void openFragment(Intent intent) {
        // Requires an intent with a data URI; an intent without data throws a NullPointerException
        // on getHost.
        String type = intent.getData().getHost();
        Fragment frag = null;
        Bundle bundle = new Bundle();
        if (type.equals(getString(R.string.cc_data_host_schedule_activities))) {
            setTitle(getString(R.string.schedule_schedule_tab_title));
            frag = new ScheduleTabsFragment();
            bundle.putString("tab", getString(R.string.schedule_schedule_tab_title));
            // Reads getIntent() rather than the parameter; this is the same intent because
            // onNewIntent calls setIntent before calling here.
            bundle.putString("filterQueryString", getIntent().getDataString());
        }else if(type.equals(getString(R.string.cc_data_host_schedule_myschedule))){
            this.setTitle(getString(R.string.schedule_my_schedule_tab_title));
            // The nested controller is used only when both the app setting and the event feature
            // are enabled.
            if(ApplicationSettings.isFeatureEnabled("attendee_appointments") &&
                    Event.isFeatureEnabled(Event.Feature.ATTENDEE_APPOINTMENTS)){
                frag = new NestedMyScheduleTabsController();
            }
            else {
                frag = new MyScheduleTabsController();
            }
            bundle.putString("tab", getString(R.string.schedule_my_schedule_tab_title));
        }else if(type.equals(getString(R.string.cc_data_host_invitations))){
            this.setTitle(getString(R.string.schedule_invitations_tab_title));
            frag = new ScheduleTabsFragment();
            bundle.putString("tab", getString(R.string.schedule_invitations_tab_title));
        }
        // An unrecognized host opens nothing and leaves the current fragment in place.
        if (frag != null) {
            if (getIntent().getExtras() != null) {
                // Intent extras are copied after the "tab" argument, so an extra named "tab"
                // replaces it.
                bundle.putAll(getIntent().getExtras());
            }
            frag.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Tags the fragment with the full data URI string.
            ft.replace(com.pelnenix.appvCT0xJrfV3.R.id.container, frag, getIntent().getData().toString());
            ft.commit();
        }
    }

    public boolean scheduleNxUrlCompare(final Uri oldUri, final Uri newUri){
        // Two URLs count as the same when they are equal or lead to the same tab
        boolean sameNxUrl = true;

        // Two null URIs count as the same and one null URI counts as different. Otherwise the URIs
        // differ only when they are unequal and their tab keys are also unequal.
        if(oldUri == null && newUri == null)
            sameNxUrl = true;
        else if(oldUri == null || newUri == null)
            sameNxUrl = false;
        else if(!oldUri.equals(newUri) && !getTabKeyFromNxUrl(oldUri).equals(getTabKeyFromNxUrl(newUri)))
            sameNxUrl = false;

        return sameNxUrl;
    }

    /**
     * Derives the tab key from the "tab" query parameter, lowercased with whitespace removed, so
     * "My Schedule" gives "myschedule". Without that parameter it uses the lowercased host string
     * found after "://", checking invitations and then my-schedule. Anything else falls back to
     * the activities host.
     */
    public String getTabKeyFromNxUrl(final Uri uri){

        if(uri == null)
            return null;
        else if(uri.getQueryParameter("tab") != null)
            return uri.getQueryParameter("tab").toLowerCase().replaceAll("\\s+","");
        else if(uri.toString().toLowerCase().contains("://" + getResources().getString(R.string.cc_data_host_invitations).toLowerCase()))
            return getResources().getString(R.string.cc_data_host_invitations).toLowerCase();
        else if (uri.toString().toLowerCase().contains("://" + getResources().getString(R.string.cc_data_host_schedule_myschedule).toLowerCase()))
            return getResources().getString(R.string.cc_data_host_schedule_myschedule).toLowerCase();

        return getResources().getString(R.string.cc_data_host_schedule_activities).toLowerCase();
    }

}
