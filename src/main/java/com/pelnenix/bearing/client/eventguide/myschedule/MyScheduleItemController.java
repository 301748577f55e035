/*
 * Opens the detail screen for a schedule item. On create it shows the up button and starts a
 * background task that loads the invitee list. When that task finishes, the screen swaps a detail
 * fragment into the container. The fragment is only added after the load has returned, and only if
 * the activity is not finishing.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.eventguide.detail.DetailFragment;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.DebugConstants;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Implementation of the MySchedule Controller for Android platform.
 * Loads the list of invitees of the schedule item and then shows the item's detail.
 *
 */
public class MyScheduleItemController extends MyScheduleBaseController implements InvitationListContainer {


    /** TAG */
    private static final String TAG = MyScheduleItemController.class.getSimpleName();
    /** DEBUG */

    public static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    /**
     * Inits the list.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpButton();

        // retrieve the invitee list
        AsyncTask<Void, Void, Void> initInviteesTask = new CustomAsyncTask<Void, Void, Void>(this) {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread, so the detail fragment is not built until this call
                // returns.
                initInviteesList();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, which makes it a valid place to start the
                // fragment transaction.
                showDetailFragment();
            }
        };

        AsyncTaskInstrumentation.execute(initInviteesTask);
    }
    
    private void showDetailFragment() {
        // The task can finish after the user has left the screen; returning here avoids adding a
        // fragment to an activity that is going away.
        if (isFinishing())
            return;
        
        // The launching intent must carry a parcelable under "schedule_item". Without extras,
        // getParcelable throws a NullPointerException; without the item, getOid does.
        ScheduleItem scheduleItem = getIntent().getExtras().getParcelable("schedule_item");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        // The fragment gets only two arguments: this table name and the item's oid.
        args.putString("tableName", "schedule_items");
        args.putString("oid", scheduleItem.getOid());
        DetailFragment f = new DetailFragment();
        f.setArguments(args);
        fragmentTransaction.replace(R.id.container, f);
        // The task finishes asynchronously, so the activity may already have saved its state; this
        // commit still goes through, but the change can be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
