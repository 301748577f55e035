/*
 * Runs a two-step schedule filter screen inside one container: a category list first, then the
 * item list for one category, swapping fragments and handing the current filter query string to
 * each one through its arguments. The active event is set up through ActiveEventHelper in onCreate
 * and written back to saved state in onSaveInstanceState. applySelectedFilter ends the flow: it
 * logs which filters are set, returns the query string with RESULT_OK and finishes.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.DebugConstants;

public class ScheduleFilterActivity extends BaseToolbarActivity implements ActiveEventHelper.IActiveEventContext {
    private static final String TAG = ScheduleFilterActivity.class.getSimpleName();
    public static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    private Event event;

    @Override
    protected int specifyContentViewId() {
        return R.layout.view_schedule_filter_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gets saved state, the launch intent and this activity as the context, so the helper can
        // set up the event that getActiveEvent and setActiveEvent hold.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        // Runs only on first creation; after recreation the fragment manager brings back the shown
        // fragment, and replacing it here would throw away its state.
        if (savedInstanceState == null) {
            Fragment fragment = new ScheduleFilterCategoryFragment();
            Bundle bundle = new Bundle();
            // Copies the caller's query string as it is, which may be null if the caller sent no
            // extra.
            bundle.putString("filterQueryString", getIntent().getStringExtra("filterQueryString"));
            fragment.setArguments(bundle);

            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActiveEventHelper.saveActiveEvent(outState, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // None of these transactions go on the back stack, so back from an item list rebuilds the
        // category list with the item fragment's current query string instead of finishing the
        // activity.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if(frag != null && frag instanceof ScheduleFilterItemFragment){
            ScheduleFilterHelper helper = ((ScheduleFilterItemFragment) frag).getScheduleFilterHelper();
            backToFilterCategoryFragment(helper);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the item list for one category, seeded with the helper's query string so selections
     * made so far carry over.
     */
    public void launchFilterItemFragment(String filterCategory, ScheduleFilterHelper helper){
        Fragment fragment = new ScheduleFilterItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filterQueryString", helper.getFilterQueryString());
        bundle.putString("filterCategory", filterCategory);
        fragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Rebuilds the category list from scratch, so the query string in the arguments is the only
     * state it keeps.
     */
    public void backToFilterCategoryFragment(ScheduleFilterHelper helper) {
        Fragment fragment = new ScheduleFilterCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filterQueryString", helper.getFilterQueryString());
        fragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    public void applySelectedFilter(ScheduleFilterHelper scheduleFilterHelper) {
        // Logs whether the bookmarked filter is on and how many speaker, track and tag oids are
        // selected, before the result is set.
        AnalyticsEngine.logEventFilterApplied("activities", scheduleFilterHelper.hasFilter("bookmarked"),
                scheduleFilterHelper.getOidCountForFilter("speaker_oid"),
                scheduleFilterHelper.getOidCountForFilter("track_oid"),
                scheduleFilterHelper.getOidCountForFilter("tag_oid"));

        Intent intent = new Intent();
        intent.putExtra("filterQueryString", scheduleFilterHelper.getFilterQueryString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public Event getActiveEvent() {
        return this.event;
    }

    public void setActiveEvent(Event event) {
        this.event = event;
    }

}
