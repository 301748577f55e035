/*
 * Builds the account side menu: a list whose rows depend on sign-in state, phone versus tablet and
 * the "login_update" feature flag, above a header showing the signed-in user's name and avatar.
 * refresh() rebuilds both list and header, and it runs on resume, when a
 * "com.pelnenix.userUpdated" local broadcast arrives, and after logout cleanup finishes. Row
 * clicks are dispatched by comparing the row title with string resources, so each title also
 * serves as the row's identity. Editing the profile photo starts an activity for a result, and
 * onActivityResult passes the returned image to the uploader, which supplies a progress dialog.
 * Five quick taps on the avatar show a build-version toast.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.CleanupLogoutTaskDelegate;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.user.ProfilePhotoUploader;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.ErrorTracker;
import com.pelnenix.view.RoundedLoadableImageView;

import java.util.ArrayList;

/**
 * The receiver and the photo uploader are registered in onStart and unregistered in onStop, so
 * registration holds only while the fragment is started.
 */
public class MyAccountFragment extends ABaseListViewFragment {
    private static final String TAG = MyAccountFragment.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_USER_SYNC;

    /**
     * List item model.
     */
    public static class MyAccountItem {
        /**
         * -1 is the "no image" marker tested by hasLeftImage(); the title-only and right-image
         * constructors leave this default in place.
         */
        int imageLeftId = -1;
        String title;
        int imageRightId;

        /**
         * Row with a left icon and no right icon.
         */
        MyAccountItem(int imageLeftId, String listItemTitle) {
            this.imageLeftId = imageLeftId;
            title = listItemTitle;
            imageRightId = -1;
        }

        MyAccountItem(String listItemTitle) {
            title = listItemTitle;
            imageRightId = -1;
        }

        /**
         * Row with a right icon such as the arrow; hasLeftImage() is false because the left id
         * keeps its -1 default.
         */
        MyAccountItem(String listItemTitle, int imageRightId) {
            title = listItemTitle;
            this.imageRightId = imageRightId;
        }

        boolean hasLeftImage() {
            return imageLeftId != -1;
        }

        boolean hasRightImage() {
            return imageRightId != -1;
        }

    }

    /**
     * Data model for the adapter.
     */
    public static class MyAccountModel extends ArrayList<MyAccountItem> {

        /**
         * Rows are chosen once, at construction, from the auth state and flag at that moment, so a
         * change shows only after a new model is built.
         */
        public MyAccountModel() {
            setupItems();
        }

        private boolean showUpdatedLogin() {
            return ApplicationSettings.isFeatureEnabled("login_update");
        }

        /**
         * Uses the application context, so rows can be built without the fragment being attached.
         */
        private String getString(int id) {
            return ApplicationDelegate.getContext().getResources().getString(id);
        }

        /**
         * For example, a signed-in phone user with the flag on gets All Events (with arrow),
         * Account Settings, Log Out; with the flag off, Events, Account Settings, Edit Profile,
         * Edit Profile Photo, Log Out. Signed out on a tablet with the flag on, only Planner Login
         * appears.
         */
        private void setupItems() {
            if (AuthenticationHelper.isAuthenticated()) {
                // logged in user
                if (!ApplicationDelegate.isTablet()) {
                    if (showUpdatedLogin()) {
                        add(new MyAccountItem(getString(R.string.directory_side_nav_all_events), R.drawable.icon_arrow));
                    } else {
                        add(new MyAccountItem(getString(R.string.directory_side_nav_events)));
                    }
                }
                
                add(new MyAccountItem(getString(R.string.directory_side_nav_account_settings)));

                if (!showUpdatedLogin()) {
                    add(new MyAccountItem(getString(R.string.edit_profile_title)));
                    add(new MyAccountItem(getString(R.string.settings_menu_edit_profile_photo)));
                }

                add(new MyAccountItem(getString(R.string.directory_side_nav_log_out)));
            } else {
                // signed out
                if (showUpdatedLogin()) {
                    // show "All Events...", then "Planner Account" / "Log In"
                    if (!ApplicationDelegate.isTablet()) {
                        add(new MyAccountItem(getString(R.string.directory_side_nav_all_events), R.drawable.icon_arrow));
                    }
                    add(new MyAccountItem(R.drawable.icon_planner_login, getString(R.string.directory_side_nav_planner_login)));
                } else {
                    // show "My Events", then "Log In"
                    if (!ApplicationDelegate.isTablet()) {
                        add(new MyAccountItem(getString(R.string.directory_side_nav_events)));
                    }
                    add(new MyAccountItem(getString(R.string.login_title)));
                }
            }
        }

        /**
         * Returns a typed array because the adapter constructor below takes an array rather than
         * the list.
         */
        @Override
        public MyAccountItem[] toArray() {
            MyAccountItem[] array = new MyAccountItem[this.size()];
            return this.toArray(array);
        }
    }

    /**
     * Adapter class. Uses the static ViewHolder pattern.
     */
    static class MyAccountAdapter extends ArrayAdapter<MyAccountItem> {

        /**
         * The row layout named here must also contain the three ids looked up in getView.
         */
        public MyAccountAdapter(Context context, MyAccountModel data) {
            super(context, com.pelnenix.appvCT0xJrfV3.R.layout.list_item_my_account, data.toArray());
        }

        @Override
        public View getView(int position, View recycledView, ViewGroup container) {
            MyAccountItemViewHolder recycledHolder;

            // Inflating with attachToRoot false lets the ListView add the row itself; the holder
            // saved in the tag avoids repeating findViewById on recycled rows.
            if (recycledView == null) {
                recycledView = LayoutInflater.from(getContext()).inflate(com.pelnenix.appvCT0xJrfV3.R.layout.list_item_my_account, container, false);

                recycledHolder = new MyAccountItemViewHolder();
                recycledHolder.leftImageView = (ImageView) recycledView.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.list_item_image_left);
                recycledHolder.titleView = (TextView) recycledView.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.list_item_title);
                recycledHolder.rightImageView = (ImageView)recycledView.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.list_item_image_right);
                recycledView.setTag(recycledHolder);
            } else {
                // Recycling
                recycledHolder = (MyAccountItemViewHolder) recycledView.getTag();
            }

            MyAccountItem item = getItem(position);

            // Both branches set visibility because a recycled row may still show the image of the
            // item it held before.
            if (item.hasLeftImage()) {
                recycledHolder.leftImageView.setImageDrawable(getContext().getResources().getDrawable(item.imageLeftId));
                recycledHolder.leftImageView.setVisibility(View.VISIBLE);
            } else {
                recycledHolder.leftImageView.setVisibility(View.GONE);
            }

            recycledHolder.titleView.setText(item.title);

            if (item.hasRightImage()) {
                recycledHolder.rightImageView.setImageDrawable(getContext().getResources().getDrawable(item.imageRightId));
                recycledHolder.rightImageView.setVisibility(View.VISIBLE);
            } else {
                recycledHolder.rightImageView.setVisibility(View.GONE);
            }

            // The title doubles as the accessibility description for the row.
            recycledView.setContentDescription(item.title);

            return recycledView;
        }

    }

    /**
     * Static class to calculate and hold view references for the list items to recycle.
     */
    static class MyAccountItemViewHolder {
        ImageView leftImageView;
        TextView titleView;
        ImageView rightImageView;
    }

    //---------------------------------------------- Members ------------------------------------------------//
    private MultipleTapDetector detector;
    /**
     * Kept in a field so the same instance that was registered can be unregistered in onStop.
     */
    BroadcastReceiver receiver;
    BitmapHandlerFactory bitmapHandlerFactory;
    private ProfilePhotoUploader profilePhotoUploader;

    //--------------------------------------------- Receivers -----------------------------------------------//
    /**
     * Listen for changes to the user
     */
    private IntentFilter getUserUpdatedFilter() {
        // The action string must match the one the user-update broadcast is sent with.
        return new IntentFilter("com.pelnenix.userUpdated");
    }

    /**
     * Creates the factory on first use with the round default avatar as fallback; needs an
     * attached activity at that first call.
     */
    BitmapHandler getBitmapHandler() {
        if (bitmapHandlerFactory == null) {
            bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
            bitmapHandlerFactory.setDefaultLoadable(R.drawable.default_avatar_round);
        }
        return bitmapHandlerFactory.getBitmapHandler();
    }

    //--------------------------------------------- Fragment Lifecycle ---------------------------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it already exists when onStart registers it and onStop unregisters it.
        profilePhotoUploader = new ProfilePhotoUploader();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerUserUpdateReceiver();
        // Builds the list on start; onResume then rebuilds it again together with the header.
        setupDataSourceWithParameters();

        profilePhotoUploader.register(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters both the broadcast receiver and the photo uploader, pairing with the two
        // registrations in onStart.
        unregisterReceiver();
    }

    @Override
    public void setupFastScroll() {
        // do nothing
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows carry no id, so the match below relies on each title equalling one of the resource
        // strings the model was built from.
        MyAccountItem data = (MyAccountItem) l.getItemAtPosition(position);

        // Log Out, then the two sign-in titles, settings, edit profile, the events titles and the
        // photo row are tested in this order; the first match wins.
        if (getResources().getString(R.string.directory_side_nav_log_out).equals(data.title)) {
            exitSearchMode();
            this.signOut();
        } else if (getResources().getString(R.string.directory_side_nav_planner_login).equals(data.title)
                  || getResources().getString(R.string.login_title).equals(data.title)) {
            exitSearchMode();
            this.signIn();
        } else if (getResources().getString(R.string.directory_side_nav_account_settings).equals(data.title)) {
            this.showAccountSettings();
        } else if (getResources().getString(R.string.edit_profile_title).equals(data.title)
                   && !ApplicationSettings.isFeatureEnabled("login_update")) {
            // edit profile is not offered when the login update feature is being used
            this.showProfileSettings();
        } else if (getResources().getString(R.string.directory_side_nav_all_events).equals(data.title)
                    || getResources().getString(R.string.directory_side_nav_events).equals(data.title)) {
            exitSearchMode();
            this.showMyEvents();
        } else if (getResources().getString(R.string.settings_menu_edit_profile_photo).equals(data.title)
                   && !ApplicationSettings.isFeatureEnabled("login_update")) {
            // As with Edit Profile, the flag is checked again here, so the action runs only while
            // the flag is off, even if the list was built under a different flag state.
            Intent intent = profilePhotoUploader.promptEditProfilePhoto(getActivity());
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, GuideActivity.REQUEST_PROFILE_PHOTO);
        } else {
            // MyAccountItem defines no toString, so this logs the default Object string of the
            // item.
            CCLogger.warn(TAG, "onListItemClick button not implemented: " + data);
        }
    }

    private void exitSearchMode() {
        // stub; nothing needs to be done in this fragment
    }

    //--------------------------------------------- Methods ---------------------------------------------//

    /**
     *  Specify the layout.
     */
    @Override
    protected int specifyContentViewId() {
        return com.pelnenix.appvCT0xJrfV3.R.layout.view_my_account;
    }

    /**
     * Rebuild the list model and adapter while the fragment is attached.
     */
    @Override
    protected void setupDataSource(Bundle bundle) {

        // Guards against refresh() arriving from a broadcast or the logout callback when no
        // activity is attached; locking on the activity serializes rebuilds that lock the same
        // activity, and the detach check is made inside the lock.
        if (getActivity() != null) {
            synchronized (getActivity()) {
                if (!isDetached()) {
                    MyAccountModel model = new MyAccountModel();

                    // Create a custom adapter and bind the list to it.
                    MyAccountAdapter adapter = new MyAccountAdapter(getActivity(), model);
                    setListAdapter(adapter);
                }
            }
        }
    }

    private void registerUserUpdateReceiver() {
        if (receiver == null) {
            // The receiver is built only once and reused, so each onStart registers the same
            // instance that the previous onStop removed.
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    MyAccountFragment.this.refresh();
                }
            };

        }

        // Local broadcasts reach only receivers in this process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, getUserUpdatedFilter());
    }

    private void unregisterReceiver() {
        // Relies on registerUserUpdateReceiver having run in onStart so that the receiver field is
        // set.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        profilePhotoUploader.unregister(getActivity());
    }

    private void showProfileSettings() {
        IntentBuilder intentBuilder = new IntentBuilder();
        intentBuilder.showProfileSettings(null,null,getActivity());
    }

    private void showAccountSettings() {
        IntentBuilder intentBuilder = new IntentBuilder();
        intentBuilder.showAccountSettings(getActivity());
    }

	/**
	 * Open up the Sign in Activity
	 */
	private void signIn() {
	    // When offline, only the connectivity dialog is shown; when online and already signed in,
	    // nothing happens.
	    if (NetworkAvailabilityCheck.isNetworkAvailable()) {
            if (!AuthenticationHelper.isAuthenticated()) {
                AuthenticationHelper.redirectToLoginPage(getActivity(), false, false);
                // On phones the menu sits in a drawer, which is closed after the login page opens.
                if(!ApplicationDelegate.isTablet()){
                  slideLeft();
                }
            }
        }
        else {
            SimpleAlertDialogBuilder.showCheckConnectivityDialog(getActivity());
        }
	}

  /**
   * Sign out.
   */
  private void signOut() {
      // Refreshing after cleanup finishes lets the list switch to the signed-out rows.
      CleanupLogoutTaskDelegate delegate = new CleanupLogoutTaskDelegate() {
          @Override
          public void cleanupFinished() {
            MyAccountFragment.this.refresh();
          }
      };
      AuthenticationHelper.logOut(getActivity(), delegate);
  }

    private void showMyEvents() {
        // On tablets this row is not built by the model, so the drawer handling applies only to
        // phones.
        if (!ApplicationDelegate.isTablet()) {
            slideLeft();
        }
    }

    private void slideLeft() {
        // Closes the drawer only when the host is EventDirectoryController; with any other host or
        // no activity it does nothing.
        if (this.getActivity() != null
                && (this.getActivity() instanceof EventDirectoryController)) {
            ((EventDirectoryController) this.getActivity()).closeDrawer();
        }
    }

    /**
     * Initialize the header (if visible) of the fragment.
     */
    private void initHeader() {
        // Does nothing before the view exists; the touch listener is set again on each refresh but
        // always forwards to the single detector from getTapDetector, so a tap sequence continues
        // across refreshes.
        if (getView() != null) {
            View header = getView().findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_myaccount_header);
            TextView username = (TextView) getView().findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_account_header_title);
            RoundedLoadableImageView imageView = (RoundedLoadableImageView) getView().findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_account_icon_async);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return getTapDetector().onTouchEvent(event);
                }
            });

            // When signed out, the whole header is hidden and the old name cleared.
            if (!AuthenticationHelper.isAuthenticated()) {
                header.setVisibility(View.GONE);
                username.setText(null);
            } else {
                header.setVisibility(View.VISIBLE);
                username.setText(User.getInstance().displayName());
                username.setVisibility(View.VISIBLE);
                
                // Download the user's icon
                ILoadable userIcon = User.getInstance().getUserIcon();
                // With no icon the image view is hidden; otherwise the handler's default avatar
                // covers the loading time.
                if (userIcon != null) {
                    imageView.setBitmapHandler(getBitmapHandler());
                    imageView.setLoadable(userIcon);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    //---------------------------------------------- Public Methods -------------------------------------------//
    public void refresh() {
        // Rebuilds the list first, then the header, both from the current auth state.
        setupDataSource(null);
        initHeader();
    }

    public MultipleTapDetector getTapDetector() {
        if (detector == null) {
            // Five single-finger taps inside the detector's timeout window trigger the toast.
            detector = new MultipleTapDetector(5) {

                @Override
                public void onTapThresholdReached() {
                    ErrorTracker.getBuildVersionToast(getActivity()).show();
                }
            };
        }

        return detector;
    }

    /**
     * On save instance state, detach the activity from the application delegate. It is attached again in
     * onActivityCreated().
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Calls super first, then detaches; the cast assumes the application class is
        // ApplicationDelegate.
        super.onSaveInstanceState(outState);
        ((ApplicationDelegate) getActivity().getApplication()).detach(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Re-attaches the activity once it exists again, pairing with the detach in
        // onSaveInstanceState.
        super.onActivityCreated(savedInstanceState);
        ((ApplicationDelegate) getActivity().getApplication()).attach(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile-photo request code with RESULT_OK is handled; cancelled or other
        // results are ignored.
        if (GuideActivity.REQUEST_PROFILE_PHOTO == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Skips the upload when the fragment has no view.
                if (getView() != null) {
                    // The camera handler converts the result into an image URI, which the uploader
                    // sends while the returned progress dialog is shown.
                    Uri imageUri = CameraHandler.getInstance(getActivity()).handleActivityResult(resultCode, data);
                    ThemedProgressDialogFragment fragmentToShow = profilePhotoUploader.uploadPhotoForResult(imageUri, getActivity());
                    fragmentToShow.show((getActivity()).getSupportFragmentManager(), "themed_progress_dialog_fragment");
                }
            }
        }
    }

    /**
     * Counts single-pointer taps from the first ACTION_DOWN of a sequence and calls
     * onTapThresholdReached once the count hits the threshold within TIMEOUT.
     */
    abstract static class MultipleTapDetector {
        /** Log tag */
        private static final String TAG =
                MultipleTapDetector.class.getSimpleName();

        /** Timeout after the first tap */
        private static final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout() * 5;

        /**
         * Number of taps that fires the callback; compared for equality with tapCount.
         */
        private final int tapThreshold;

        /**
         * Event time of the sequence's first down; 0 means no sequence is running.
         */
        private long firstDownTime = 0;
        /**
         * A byte is enough for the threshold of five used in this class.
         */
        private byte tapCount = 0;

        public MultipleTapDetector(int taps) {
            this.tapThreshold = taps;
        }

        /**
         * Starts a new sequence at the given down time with zero taps counted.
         */
        private void reset(long downTime) {
            this.firstDownTime = downTime;
            tapCount = 0;
        }

        /**
         * Method called for every MotionEvent on the observed view.
         * @param event
         * @return Whether or not the event was consumed or not.
         */
        public boolean onTouchEvent(MotionEvent event) {
            // Example: with a 300 ms double-tap timeout, TIMEOUT is 1500 ms; five single taps
            // whose last up comes within 1500 ms of the first down fire the callback.
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down starts a new sequence when none is running or the first down is older
                // than TIMEOUT; otherwise the count continues.
                if (firstDownTime == 0 || event.getEventTime() - firstDownTime > TIMEOUT) {
                    reset(event.getDownTime());
                }
                // Returning true for ACTION_DOWN makes the view keep sending this gesture's later
                // events here.
                break;
            case MotionEvent.ACTION_UP:
                // A multi-pointer up clears firstDownTime, so the next down resets the count to
                // zero.
                if (event.getPointerCount() == 1) {
                    ++tapCount;
                } else {
                    /* Multiple points touched screen for this event; reset tap count */
                    firstDownTime = 0;
                }

                // On reaching the threshold, the callback runs, the sequence ends and the event is
                // consumed; any other up returns false.
                if (tapCount == tapThreshold && (event.getEventTime() - firstDownTime) < TIMEOUT) {
                    onTapThresholdReached();
                    firstDownTime = 0;
                    break;
                }
                return false;
            // Move and other actions are not consumed.
            default:
                return false;
            }

            return true;
        }

        /** Method to be overridden when the tap threshold is reached. */
        public abstract void onTapThresholdReached();
    }

}
