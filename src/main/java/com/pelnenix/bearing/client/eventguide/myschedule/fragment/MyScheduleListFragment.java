/*
 * Shows one day of the user's schedule as a sectioned list and keeps it current. setupDataSource
 * restores or creates an HourlyScheduleItemModel, filters it by the "selectedDate" argument,
 * connects it to the item adapter and a sectioned wrapper, starts a load when needed and scrolls
 * to an hour. A local broadcast and a content observer on the event's "my-schedule" list are
 * registered between onAttach and onDetach, and both call updateView to refresh the model.
 * Separately, a handler task started in onStart and removed in onStop redraws time markers on the
 * visible rows at each quarter hour.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.model.list.HourlyScheduleItemModel;
import com.pelnenix.bearing.client.eventguide.myschedule.adapter.ScheduleItemDataSourceAdapter;
import com.pelnenix.bearing.client.eventguide.myschedule.view.ScheduleItemHeaderLayout;
import com.pelnenix.bearing.client.eventguide.myschedule.view.SummaryScheduleItemView;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.global.controller.list.ScheduleSectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.CCContentObserver;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.ErrorTracker;
import com.pelnenix.util.date.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Class that loads and displays the 24 hour schedule for an event. To display
 * the schedule for a specific day, the selected day should be added as the
 * "selectedDate" argument.
 */
public class MyScheduleListFragment extends ABaseListViewFragment implements CCContentObserver.ContentObserverWrapper{
	private static final String TAG = MyScheduleListFragment.class.getSimpleName();
    /**
     * Shared by every instance; getSelectedDate sets its time zone to the event's before each
     * parse, so the zone reflects the most recent call.
     */
    private final static SimpleDateFormat selectedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;
	/**
	 * Both are assigned in setupDataSource; the model notifies the adapter as its delegate, and
	 * updateView and onSaveInstanceState read _model.
	 */
	ScheduleItemDataSourceAdapter _adapter = null;
	HourlyScheduleItemModel _model = null;
    private BroadcastReceiver receiver;
    /**
     * Built on the first onStart and reused; it reposts itself through handler, so onStop removes
     * it by this same reference.
     */
    private Runnable timeIndicatorTask;
    private final Handler handler = new Handler();
    private CCContentObserver contentObserver;
    /**
     * Rebuilt on each registration and cleared on unregistration; it stays null when no active
     * event was found.
     */
    private ContentObserver observer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(DEBUG){
			CCLogger.log(String.format("%s.onCreateView - arguments : %s", TAG, getArguments()));
		}
		View theView = inflater.inflate(R.layout.view_card_list, container, false);
		return theView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedState){
		super.onViewCreated(view, savedState);
		
		setupDataSourceWithParameters();
	}
	
    private void registerScheduleUpdateReceiver() {
        // The receiver is created once, so later register and unregister calls use the same
        // instance.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateView();
                }
            };
        }
        // Registered from onAttach and removed in onDetach; any local broadcast with this action
        // refreshes the model.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, new IntentFilter("com.pelnenix.schedule.updated"));
    }

    protected void updateView(){
    	// Reloads the model with the adapter as the callback target; setupDataSource must have run
    	// first so that _model is set.
    	_model.refreshData(_adapter);
    }
    
    private void unregisterReceiver(){
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * The schedule item views display activity indicators and time markers that need to be updated while the user stares at the screen.
     * adapting and rebinding the views would be overkill (and occasionally a bit buggy).  Instead loop through all visible views and just
     * grab the current time when it runs, and try to update just the indicator/marker that needs to be updated.
     */
    private void updateVisibleViews(){
        ListView listView = getListView();
        if(listView != null){
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            
            // One timestamp is taken per pass so every header compares against the same instant;
            // summary views are updated without it.
            Calendar now = Calendar.getInstance();
            // Child indexes are relative to the first visible row, so index 0 is the top visible
            // view and the loop visits last minus first plus one children.
            for(int i=0; i <= (lastVisible - firstVisible); i++){
                View child = listView.getChildAt(i);
                if(child instanceof SummaryScheduleItemView){
                    ((SummaryScheduleItemView) child).update();
                }else if(child instanceof ScheduleItemHeaderLayout){
                    ((ScheduleItemHeaderLayout) child).update(now);
                }
            }
        }
    }
    
    /**
     * Starts the task that periodically updates the time indicators of the visible views.
     */
    @Override
    public void onStart(){
        super.onStart();
        // Redraws right away so the markers are current as soon as the fragment becomes visible.
        updateVisibleViews();

        if(timeIndicatorTask == null){
            timeIndicatorTask = new Runnable() {
                @Override
                public void run() {
                    // if the view isn't loaded, don't bother doing anything.
                    if(getView() != null){
                        if(DEBUG){
                            CCLogger.verbose(TAG, "run: ", "time indicator should update.");
                        }
                        updateVisibleViews();
                        // Reschedules for the next quarter hour; once getView() is null the chain
                        // stops until onStart posts the task again.
                        handler.postDelayed(timeIndicatorTask, getTimeTillNextMarkerUpdate(Calendar.getInstance()));
                    }
                }
            };
        }
        
        // The first run is posted with no delay, so updateVisibleViews runs twice on start, and
        // after that the task aligns itself to quarter hours.
        if(!handler.post(timeIndicatorTask)){
            CCLogger.verbose(TAG, "onStart: ", "unable to add timer task.");
        }
    }
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Both refresh sources live from attach to detach, unlike the marker task, which only runs
        // between onStart and onStop.
        registerScheduleUpdateReceiver();
        registerContentObserver();
    }
    
    @Override
    public void onDetach(){
        super.onDetach();
        unregisterReceiver();
        unregisterContentObserver();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(timeIndicatorTask);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getArguments() != null) {
            // Arguments such as "selectedDate" are copied alongside the parcelled model under
            // "model", the key setupDataSource reads from its bundle.
            outState.putAll(getArguments());
        }
        outState.putParcelable("model", _model);
    }

    /**
     * Calculates the number of milliseconds left before the next quarter-hour
     * boundary is crossed.
     */
    private long getTimeTillNextMarkerUpdate(Calendar calendar){
        // Only the minute field is used: at 10:37:50 the remainder is 7 and the wait is 8 minutes,
        // ending at 10:45:50. On an exact boundary such as minute 30 the wait is a full 15
        // minutes, and in DEBUG builds it is always 15 seconds.
        int minutes = calendar.get(Calendar.MINUTE);
        int rem = minutes % 15;
        return DEBUG ? TimeUnit.SECONDS.toMillis(15) : rem > 0 ? TimeUnit.MINUTES.toMillis(15 - rem) : TimeUnit.MINUTES.toMillis(15);
    }
	
	@Override
	protected void setupDataSource(Bundle intentExtras) {
		// Without a view there is no list to attach the adapter to, so nothing is set up.
		if(getView() != null){
			_adapter = new ScheduleItemDataSourceAdapter(ActiveEventHelper.getActiveEvent(this));
			if(intentExtras != null)
				_model = intentExtras.getParcelable("model");
			if(_model == null)
				_model = new HourlyScheduleItemModel();
			
			final Date selectedDate = getSelectedDate();
			// The query is set to the raw argument string only when that string parses as a date
			// in the event's time zone; otherwise the model keeps its existing or default query.
			if (selectedDate != null) {
				_model.setQuery(getSelectedDateArgument());
			}

			// The model reports to the adapter, and the adapter holds both the model and this
			// fragment as its delegate; the sectioned wrapper takes the same adapter and model.
			_model.addDelegate(_adapter);
			_adapter.setModel(_model);
			_adapter.setDelegate(this);
			final ScheduleSectionedListDataSourceAdapter sectionedAdapter = new ScheduleSectionedListDataSourceAdapter(
					getActivity(), _adapter, _model, R.layout.list_item_my_schedule_separator,
					R.id.my_schedule_separator_hour, ActiveEventHelper.getActiveEvent(this));
			setListAdapter(sectionedAdapter);
			// Skips the load when data is already present or a load is in progress, which avoids a
			// duplicate request after a saved model is restored.
			if (!_model.isLoaded() && _model.getState() != Model.ModelState.loading) {
				_model.loadWithMore(false);
			}
			
			int selectedPostion = getSelectedHour(selectedDate);
			getListView().setSelection(selectedPostion);
		}
	}
	
	private Date getSelectedDate(){
		// Returns null when no argument was passed, when the event has no time zone, or when
		// parsing fails; a NullPointerException during parsing is also reported to the error
		// tracker.
		Date date = null;
		String d = getSelectedDateArgument();
		if(d != null){
			TimeZone z = Event.getSelectedEventTimeZone();
			if(z != null){
				try{
					selectedDateFormat.setTimeZone(z);
					date = selectedDateFormat.parse(d);
				}catch(ParseException e){
					if(DEBUG){
						CCLogger.error(TAG, "getSelectedDate", "exception parsing " + d + ": " + e.getLocalizedMessage());					
					}				
				} catch (NullPointerException e){
		    		if(DEBUG){
		    			CCLogger.error(TAG, "getSelectedDate", "npe parsing " + d + ": " + e.getLocalizedMessage());		    			
		    		}
		    		ErrorTracker.logSilentException(MyScheduleListFragment.class, e);
				}
			}
		}
			
		return date;
	}
	
	private String getSelectedDateArgument(){
		Bundle arguments = getArguments();
		
		String s = null;
		if(arguments == null){
			if(DEBUG){
				CCLogger.log(String.format("%s.getSelectedDateArgument : no date filter was passed in arguments", TAG));
			}
		}else{
			// Still null when the bundle has no "selectedDate" key.
			s = arguments.getString("selectedDate");
			if(DEBUG){
				CCLogger.log(TAG, String.format("getSelectedDateArgument : arguments : %s", arguments));
			}
		}
		
		return s;
	}
	
    /**
     * Fast scroll is disabled for the schedule list.
     */
    @Override
    public void setupFastScroll() {
    	getListView().setFastScrollEnabled(false);    	
    }

	protected int getSelectedHour(Date selectedDate) {

		// Without an event time zone the raw value 7 is returned as the row position, not doubled
		// as in the other path.
		int selectedPostion = 7; // Default position without an event time zone
		int hourOfDay = 7;
		
		TimeZone eventTimeZone = Event.getSelectedEventTimeZone();
		
		if (eventTimeZone == null){
			return selectedPostion;
		}
		
		Calendar calendar = Calendar.getInstance(eventTimeZone);
		// With no selected date the calendar stays at the current time, so the today branch below
		// applies.
		if (selectedDate != null) {
			calendar.setTime(selectedDate);
		}

		// For any other day hourOfDay stays 7, which gives row 14.
		if (DateUtility.isToday(calendar)) {
			// Get Current hour in the event's timezone
			
			Calendar today = Calendar.getInstance(eventTimeZone);
			
			// At 09:20 event time this gives 8 and a row of 16, so the list opens one hour before
			// now.
			hourOfDay = today.get(Calendar.HOUR_OF_DAY) - 1;
		}

		// Get Position to scroll the list to
		// Each hour is divided into two rows, so we multiply by 2
		selectedPostion = (hourOfDay * 2);
		
		if (DEBUG) {
			CCLogger.log(TAG, "getSelectedHour",String.format("selectedDate = %s, selected item : %s, hour of day : %s", selectedDate, selectedPostion, hourOfDay));
		}
		return selectedPostion;
	}	

	@Override
	public void onResume() {
		super.onResume();
		if(DEBUG){
			CCLogger.log(String.format("%s.onResume", TAG));
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
   private void registerContentObserver() {
        Event event = ActiveEventHelper.getActiveEvent(getActivity());
        // Returning here leaves observer null, so this fragment receives no change notifications.
        if (event == null) {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer for null event.");
            return;
        }

        // A new observer is built on every registration; its Handler is bound to the calling
        // thread, which is where onChange refreshes the model.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                updateView();
            }
        };

        // The wrapper is reused across registrations and is dropped in unregisterContentObserver,
        // which also clears observer.
        if (contentObserver == null) {
            contentObserver = new CCContentObserver(this);
        }

        Uri uri = EventContentProvider.buildListUri(event, "my-schedule").build();
        contentObserver.registerSelf(uri, false);
    }

    private void unregisterContentObserver() {
        if (contentObserver != null) {
            contentObserver.unregisterSelf();
            contentObserver = null;
        }
        observer = null;
    }

	@Override
	public ContentObserver getContentObserver() {
		// Exposes the observer built in registerContentObserver; it is null before registration,
		// after unregistration, or when no active event exists.
		return observer;
	}

	@Override
	public Context getContext() {
		// Returns the host activity, which is null while the fragment is detached.
		return getActivity();
	}	
}
