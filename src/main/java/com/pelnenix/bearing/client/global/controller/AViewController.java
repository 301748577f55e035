/*
 * Base activity that sets up each screen and shows the synchronization state in its action bar.
 * onCreate sets the subclass's content view, restores or creates the rotation state, and builds a
 * ResourceProxy that getResources returns from then on. SyncIndicatorManager observes the sync
 * handler's observable between onStart and onStop and turns each new sync state into UI calls.
 * State 1 shows a small progress item in the menu, and states 2 to 5 show a custom "big sync" view
 * in the action bar. The menu item calls need the menu that onCreateOptionsMenu stores, and the
 * big bar is tracked by activityBigSyncEnabled.
 */
package com.pelnenix.bearing.client.global.controller;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.controller.IScreenLockable;
import com.pelnenix.bearing.client.eventguide.controller.ScreenLocker;
import com.pelnenix.bearing.client.eventguide.helper.OnBackPressedListener;
import com.pelnenix.bearing.client.eventguide.sync.SyncHandler;
import com.pelnenix.bearing.client.eventguide.sync.SyncObservable;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.cache.BitmapsCacheRetainFragment;
import com.pelnenix.bearing.client.util.cache.SharedBitmapsCacheInterface;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

import java.util.Observable;
import java.util.Observer;

public abstract class AViewController extends BaseGameActivity implements IScreenLockable, SharedBitmapsCacheInterface {

    private static final String TAG = AViewController.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_CONTROLLER;
    /**
     * Creates the manager on first use. onCreate assigns a new instance anyway, so any instance
     * created here before onCreate is replaced.
     */
    public SyncIndicatorManager getSyncIndicatorManager() {
		if(syncIndicatorManager == null){
			syncIndicatorManager = new SyncIndicatorManager();
		}
		return syncIndicatorManager;
	}

	/**
	 * Built once by getResources(DBContextType) and returned by every later call.
	 */
	private ResourceProxy resources;
    private BitmapsCacheRetainFragment bitmapsCacheFragment;
    /**
     * Saved under "rotationState" in onSaveInstanceState and restored in onCreate.
     */
    private RotationState rotationState;
    /**
     * True while the big sync custom view is on the action bar, so repeated show or hide calls do
     * nothing.
     */
    private boolean activityBigSyncEnabled; 
    private SyncIndicatorManager syncIndicatorManager;
    /**
     * Stored by onCreateOptionsMenu and null until then, so the progress item methods do nothing
     * before the menu exists.
     */
    private Menu menu;
    
	/**
     * Subclasses provide an ID for their root view.
     *
     * @return int
     */
    abstract protected int specifyContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes ahead of
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // A subclass returns -1 to skip setting a content view here.
        if (specifyContentViewId() != -1) {
            setContentView(specifyContentViewId());
        }
        
        Intent intent = getIntent();
        // A search intent's query is only logged and is not otherwise used here.
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            CCLogger.verbose(TAG, "onCreate", "search " + query);
        }

        // With a saved parcel, the restored state is told the current configuration. Without one,
        // a fresh state is built from that configuration. A null parcel leaves rotationState null.
        if (savedInstanceState != null && savedInstanceState.containsKey("rotationState")) {
            rotationState = savedInstanceState.getParcelable("rotationState");
            if (rotationState != null) {
                rotationState.onCreateFromParcel(getResources().getConfiguration());
            }
        } else {
            rotationState = new RotationState(getResources().getConfiguration());
        }
        // Runs after rotationState is set, so ScreenLocker sees the restored or new state.
        updateLockState();
        syncIndicatorManager = new SyncIndicatorManager();
    	// Update analytics watcher orientation info.
		Configuration configuration = ApplicationDelegate.getContext().getResources().getConfiguration();
		AnalyticsEngine.updateOrientation(configuration);
    }

    /**
     * Can consume the back press; when it is absent or returns false, the default back behavior
     * runs.
     */
    private OnBackPressedListener onBackPressedListener;
    
    @Override
    public void onBackPressed() {
        boolean consumed = false;

        if (onBackPressedListener != null) {
            consumed = onBackPressedListener.onBackPressed();
        }

        if (!consumed) {
            super.onBackPressed();
        }
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Registering at start and removing at stop limits sync updates to the time the activity
		// is visible.
		getSyncIndicatorManager().onStart();
    }

    @Override
	protected void onStop() {
		super.onStop();
        getSyncIndicatorManager().onStop();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    boolean result= super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    // The menu is kept so later state changes can toggle the progress item.
    this.menu = menu;
    inflater.inflate(R.menu.menu_progress_indicator,menu);
    MenuItem actionIndeterminateProgress = menu.findItem(R.id.action_indeterminate_progress);
    // The progress layout is attached only when the menu XML gave the item no action view.
    if(actionIndeterminateProgress != null && actionIndeterminateProgress.getActionView() == null)
    	actionIndeterminateProgress.setActionView(R.layout.actionbar_indeterminate_progress);
    // The menu now exists, so the current sync state is applied to it without animation.
    getSyncIndicatorManager().onOptionsMenuCreated();
    return result;
    }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        	// The home/up button goes through onBackPressed, so onBackPressedListener can
        	// intercept it too.
        	case android.R.id.home:
              onBackPressed();
              handled = true;
              break;
	        default:
	            handled = false;
              break;
        }

        return handled;
	}

    public class SyncIndicatorManager implements Observer{
    	/**
    	 * The last sync state seen, starting at 0. For example, if the observable reports 2 while
    	 * this is 0, state becomes 2 and the big bar is shown.
    	 */
    	int state = 0;
		public SyncIndicatorManager(){
			super();
		}
    	/**
    	 * Called from ViewController
    	 */
		public void onStart() {
			SynchronizationClient client = SynchronizationClient.getInstance();
			SyncHandler syncHandler = client.getSyncHandler();
			if(syncHandler != null){
				// The current state is applied before registering, with false so the UI changes
				// without animation.
				this.update(syncHandler.getObservable(), false);
			}
			if(syncHandler != null)
				syncHandler.getObservable().addObserver(this);
		}
    	/**
    	 * Called from ViewController
    	 */
		public void onStop() {
			SynchronizationClient client = SynchronizationClient.getInstance();
			SyncHandler syncHandler = client.getSyncHandler();
			if(syncHandler != null)
				syncHandler.getObservable().deleteObserver(this);
		}
		/**
		 * Called when the sync observable notifies its observers
		 */
		@Override
		public void update(Observable observable, Object data) {
			// A Boolean payload chooses animation; any other payload, including null, animates.
			boolean animate = true;
			if(data instanceof Boolean){
				animate = ((Boolean)data).booleanValue();
			}
			SyncObservable sob = ((SyncObservable) observable);
			// The UI is touched only when the sync state actually changes.
			if(state != sob.getSyncState()){
				state = sob.getSyncState();
				updateState(animate);
			}
		}
		public void onOptionsMenuCreated() {
			updateState(false);
		}
		private void updateState(boolean animate){
    		// 1 shows the small spinner, 2 to 4 show the big bar and configure its text, and 5
    		// only configures. Any other value hides both indicators.
    		switch(this.state){
    			case 1:
    				AViewController.this.hideBigSyncBar(false);
    				AViewController.this.showProgressBarIndeterminateOnActionBar();
    				break;
    			case 2:
    			case 3:
    			case 4:
    				AViewController.this.hideProgressBarIndeterminateOnActionBar();
					AViewController.this.showBigSyncBar(animate);
					AViewController.this.configureBigSyncState(this.state, animate);
    				break;
    			case 5:
    				AViewController.this.configureBigSyncState(this.state, animate);
    				break;
    			default:
    				AViewController.this.hideBigSyncBar(animate);
    				AViewController.this.hideProgressBarIndeterminateOnActionBar();
    				break;
    		}
    	}
    }
    
    /**
     * Subclasses may return EVENT, which switches colors and the proxy's context. The proxy keeps
     * whichever type was in effect on its first build.
     */
    protected DBContext.DBContextType getDBContextType() {
        return DBContext.DBContextType.APP;
    }

	@Override
	public Resources getResources() {
		return  getResources(getDBContextType());
	}
    
    @Override
	public BitmapsCacheRetainFragment getSharedBitmapsCache(){
    	// The retain fragment is keyed by the selected event's oid, or "appTheme" when none is
    	// selected. None is created while finishing, so this can return null.
    	if (bitmapsCacheFragment == null && !isFinishing()){
    		String cacheSuffix = Event.getSelectedEventOid() != null ? Event.getSelectedEventOid(): "appTheme";
    		bitmapsCacheFragment = BitmapsCacheRetainFragment.findOrCreateRetainFragment(getSupportFragmentManager(),cacheSuffix, this);
    	}
    	return bitmapsCacheFragment;
    }
    
    public void disableScreenRotation()
    {
        ScreenLocker.disableScreenRotation(this);
    }

    public void enableScreenRotation()
    {
        ScreenLocker.enableScreenRotation(this);
    }

    /**
     * Written to outState under "saved_bundle" only when it holds something.
     */
    final Bundle savedBundle = new Bundle();
    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putParcelable("rotationState", rotationState);
    	if(!savedBundle.isEmpty()){
    		outState.putBundle("saved_bundle", savedBundle);
    	}
	}

	/**
	 * The argument matters only on the first call; after that the cached proxy is returned
	 * whatever the type.
	 */
	protected Resources getResources(DBContext.DBContextType dbContextType) {
		if (resources == null){
	        // Display metrics come from the application context's default display, not from this
	        // activity.
	        WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        DisplayMetrics dm = new DisplayMetrics();
	        display.getMetrics(dm);
	        resources = new ResourceProxy(getAssets(), dm, super.getResources().getConfiguration(), this, dbContextType);
	        // The proxy is given the platform Resources it wraps.
	        resources.setRealResources(super.getResources());
		}
		return resources;
	}
    
    public void updateLockState() {
    	ScreenLocker.updateLockState(this);
    }

	/**
	 * EVENT screens use event navigation colors, and every other type uses app colors.
	 */
	public int getActionBarBackgroundColor() {
		if(getDBContextType() == DBContext.DBContextType.EVENT)
			return getResources().getColor(R.color.nav_bar_background);
		else
			return getResources().getColor(R.color.app_navigation_bar_color);
	}
	
    public int getActionBarTitleColor() {
    	if(getDBContextType() == DBContext.DBContextType.EVENT)
    		return getResources().getColor(R.color.nav_bar_text);
    	else
    		return getResources().getColor(R.color.app_navigation_bar_text_color);
    }

	/**
	 * Returns false when the menu is not created yet or has no search item.
	 */
	public boolean isSearchViewExpanded() {
		if(menu != null){
			MenuItem searchItem = menu.findItem(R.id.action_search);
			if(searchItem != null){
				return MenuItemCompat.isActionViewExpanded(searchItem);
			}
		}
		return false;
	}
	
	
	public void showProgressBarIndeterminateOnActionBar(){
		if(menu != null){
			MenuItem actionIndeterminateProgress = menu.findItem(R.id.action_indeterminate_progress);
			if(actionIndeterminateProgress != null)
				actionIndeterminateProgress.setVisible(true);
		}
	}
	
	public void hideProgressBarIndeterminateOnActionBar(){
		if(menu != null){
			MenuItem actionIndeterminateProgress = menu.findItem(R.id.action_indeterminate_progress);
			if(actionIndeterminateProgress != null)
				actionIndeterminateProgress.setVisible(false);
		}
	}
	
	/**
	 * Does nothing unless the custom view holds the spinner image.
	 */
	public void setSpinnerResource(int resourceId, View customView) {
		if(customView != null){
			ImageView iv = (ImageView) customView.findViewById(R.id.big_sync_progress_spinner);
			if(iv != null){
				iv.setImageResource(resourceId);
			}
		}
	}

	/**
	 * States 2 to 4 show the bar, pick a spinner color and text, and return. A state outside 2 to
	 * 5 hides the bar. Nothing happens without an action bar, a custom view or a spinner inside
	 * it.
	 */
	public void configureBigSyncState(final int state, boolean animate) {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			View customView = actionBar.getCustomView();
			if(customView != null){
				ImageView iv = (ImageView) customView.findViewById(R.id.big_sync_progress_spinner);
				if(iv != null){
					switch(state){
						case 2:
							showBigSyncBar(animate);
							setSpinnerResource(com.pelnenix.bearing.R.drawable.needle_spinner_red, customView);
							setBigSyncText(com.pelnenix.bearing.R.string.big_sync_downloading, customView);
							return;
						case 3:
							showBigSyncBar(animate);
							setSpinnerResource(com.pelnenix.bearing.R.drawable.needle_spinner_yellow, customView);
							setBigSyncText(com.pelnenix.bearing.R.string.big_sync_unpacking, customView);
							return;
						case 4:
							showBigSyncBar(animate);
							setSpinnerResource(com.pelnenix.bearing.R.drawable.needle_spinner_green, customView);
							setBigSyncText(com.pelnenix.bearing.R.string.big_sync_clean, customView);
							return;
						case 5:
							showBigSyncBar(animate);
							setSpinnerResource(com.pelnenix.bearing.R.drawable.needle_spinner_red, customView);
							setBigSyncText(com.pelnenix.bearing.R.string.big_sync_fail, customView);
							Toast.makeText(this, com.pelnenix.bearing.R.string.big_sync_fail, Toast.LENGTH_LONG).show();
					}
					hideBigSyncBar(animate);
				}
			}
		}
		

	}

	public void setBigSyncText(String string, View customView) {
		if(customView != null){
			TextView txt = (TextView) customView.findViewById(R.id.big_sync_progress_text);
			if(txt != null){
				txt.setText(string);
                // The text takes the title color, so it matches the current context type.
                txt.setTextColor(getActionBarTitleColor());
			}
		}
	}
    /**
     * The title is also pushed to the support action bar, which may not reflect the window title
     * by itself.
     */
    public void setTitle(CharSequence title){
      super.setTitle(title);
      if(getSupportActionBar() != null){
          getSupportActionBar().setTitle(title);
      }
    }

	
	/**
	 * The string is resolved through getResources, which is the proxy.
	 */
	public void setBigSyncText(int bigSyncString, View customView) {
		String string = getResources().getString(bigSyncString);
		setBigSyncText(string, customView);
	}



	/**
	 * Only the first call after a hide inflates the custom view. It starts a full rotation on the
	 * spinner, and the linear interpolator keeps the speed constant.
	 */
	public void showBigSyncBar(boolean animate) {
		if(!activityBigSyncEnabled){
			activityBigSyncEnabled = true;
			ActionBar actionBar = getSupportActionBar();
	        if (actionBar != null) {
	        	actionBar.setCustomView(R.layout.view_big_sync_progress);
	            actionBar.setDisplayShowCustomEnabled(true);
				ImageView iv = (ImageView) actionBar.getCustomView().findViewById(R.id.big_sync_progress_spinner);
				Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation_360);
				if(rotation != null){
					rotation.setInterpolator(new LinearInterpolator());
					iv.startAnimation(rotation);
				}
	        }
		}
	}



	/**
	 * Only turns off custom display; the view stays on the action bar until the next show replaces
	 * it.
	 */
	public void hideBigSyncBar(boolean animate) {
		if(activityBigSyncEnabled){
			activityBigSyncEnabled = false;
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowCustomEnabled(false);
			}
		}
	}


}
