/*
 * Hosts the add-schedule-item flow, swapping MyScheduleAddFragment and AddInviteesFragment in one
 * container. onCreate fills the inherited invitations map on a background task and only then shows
 * the add fragment, without animation. The invitee picker slides in from the right. Back, or a
 * call to onInvitationsAdded, slides the add fragment in from the left. currentFragment records
 * which fragment was last shown, so onBackPressed knows whether to leave the activity or return to
 * the add fragment. The activity also holds the schedule item being edited, for its fragments to
 * set and read.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.AddInviteesFragment;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.MyScheduleAddFragment;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.util.DebugConstants;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.Map;

import org.json.JSONObject;

public class MyScheduleAddController extends MyScheduleBaseController {
    private static final String TAG = MyScheduleAddController.class.getSimpleName();
    public static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    private MyScheduleAddFragment addFragment;
    private AddInviteesFragment inviteesFragment;
    private Fragment currentFragment;
    private ScheduleItem currentScheduleItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initInviteesList reads the intent extras off the main thread. The add fragment is shown
        // only in onPostExecute, so it is created after the map has been filled.
        CustomAsyncTask<Void, Void, Void> initInviteesTask = new CustomAsyncTask<Void,Void,Void>(this) {
            @Override
            protected Void doInBackground(Void... params) {
                initInviteesList();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The -1 animation ids are ignored because animate is false.
                showMyScheduleAddFragment(false, -1, -1);
            }

        };
        AsyncTaskInstrumentation.execute(initInviteesTask);
    }

    /**
     * When the AddInviteesFragment is visible, ignore the backpress and just revert the display to the add schedule item fragment
     */
    @Override
    public void onBackPressed() {
        if(currentFragment instanceof AddInviteesFragment) {
            showMyScheduleAddFragment();
        } else {
            super.onBackPressed();
        }
    }

    public void showMyScheduleAddFragment() {
        showMyScheduleAddFragment(true, R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private void showMyScheduleAddFragment(boolean animate, int enterAnimation, int exitAnimation) {
        // The same add fragment instance is reused for each return from the picker, while
        // showAddInvitationFragment creates a new AddInviteesFragment every time.
        if(null == addFragment) {
            addFragment = new MyScheduleAddFragment();
        }
        showFragment(addFragment, animate, enterAnimation, exitAnimation);
        showUpButton();
    }

    public void showAddInvitationFragment() {
        inviteesFragment = new AddInviteesFragment();
        showFragment(inviteesFragment, true, R.anim.enter_from_right, R.anim.exit_to_left);
        hideUpButton();
    }

    private void showFragment(Fragment fragment, boolean animate, int enterAnimation, int exitAnimation) {

        // When the activity is finishing nothing happens, and currentFragment keeps its old value.
        if(!isFinishing()) {
            currentFragment = fragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Each fragment receives the activity's intent extras as its arguments.
            fragment.setArguments(getIntent().getExtras());
            if (animate) {
                fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
            }
            fragmentTransaction.replace(R.id.container, fragment);
            // commitAllowingStateLoss does not throw when called after the state has been saved,
            // for example when the background task finishes late. In that case the transaction can
            // be lost if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * @param invitations the list of invitations that will be added to the original
     */
    public void onInvitationsAdded(Map<String, JSONObject> invitations) {

        // putAll merges into the shared map; an oid already present is overwritten by the new
        // JSON.
        this.invitations.putAll(invitations);

        showMyScheduleAddFragment();
    }

    public void setCurrentScheduleitem(ScheduleItem scheduleItem) {
        this.currentScheduleItem = scheduleItem;
    }

    public ScheduleItem getCurrentScheduleItem() {
        return currentScheduleItem;
    }
}
