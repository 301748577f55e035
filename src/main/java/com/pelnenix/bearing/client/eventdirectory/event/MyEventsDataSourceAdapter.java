/*
 * Turns a model of event JSON objects and string marker rows into list rows, built on
 * AListWithPendingViewAdapter. getItemViewType sorts each row by its download flag, its
 * is_downloaded value or its marker string. inflateViewOfType picks a layout for that type, and
 * getView recycles rows through a ViewHolder tag before binding them with loadView,
 * populateEventCard and loadTextContent. The constructor's caller owns the eventsRefreshing flag
 * and the deletion handler that tracks selection, and both are read at bind and enable time.
 * setBitmapHandler should be called before rows are built, and registerEventDataBroadcasts should
 * be paired with unregisterEventDataBroadcasts so the model reloads when the user changes.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventdirectory.view.DownloadProgressBar;
import com.pelnenix.bearing.client.global.controller.list.AListWithPendingViewAdapter;
import com.pelnenix.bearing.client.global.controller.list.binder.RemoteImageBinder;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.LoadableImageView;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventsDataSourceAdapter extends AListWithPendingViewAdapter {

	/**
	 * Created lazily by getUserEventReceiver, so registering and unregistering pass the same
	 * instance.
	 */
	private BroadcastReceiver userEventReceiver;
	
	/**
	 * Shared with the constructor's caller; isLoading ORs it into the superclass loading state, so
	 * an outside refresh counts as loading.
	 */
	private final AtomicBoolean eventsRefreshing;
	
	/**
	 * These type ids are assigned once by initViewTypes as consecutive numbers after the
	 * superclass's own view types.
	 */
	int itemTypeDefault;
	int itemTypeNonlocal;
	int itemTypeProgress;
	int itemTypeToday;
	int itemTypeSeparator;
	int itemTypeUpcoming;
	int itemTypeAccessHiddenEvent;
	private ILoadableHandler handler;
	private EventListItemDeletionHandler deletionHandler;
	/**
	 * One past the highest type id from initViewTypes; getViewTypeCount returns it.
	 */
	private int viewTypeCount;
	private final RemoteImageBinder imageBinder;

    private static final String TAG = MyEventsDataSourceAdapter.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_MY_EVENTS;
    
    /**
     * imageBinder and deletionHandler may be null for isLoadable, getView and isEnabled, since
     * each checks them before use; toggleSelection does not check deletionHandler.
     */
    public MyEventsDataSourceAdapter(Model<JSONArray> model, RemoteImageBinder imageBinder, EventListItemDeletionHandler deletionHandler, AtomicBoolean eventsRefreshing) throws RuntimeException
	{
		setModel(model);
		viewTypeCount = initViewTypes();
		this.imageBinder = imageBinder;
		this.deletionHandler = deletionHandler;
		this.eventsRefreshing = eventsRefreshing;
	}
	
	/**
	 * Sets the Bitmap handler given to the image views; may be set back to null.
	 * 
	 * @param handler
	 */
	public void setBitmapHandler(ILoadableHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * bindViewHolder reads this only when a new row view is built, so rows built earlier keep the
	 * handler they were given.
	 */
	ILoadableHandler getBitmapHandler() {
		return handler;
	}
	
	/**
	 * Builds the receiver on first call and returns the same object afterwards, which lets
	 * unregister remove exactly what register added.
	 */
	private BroadcastReceiver getUserEventReceiver() {
		if (userEventReceiver == null) {
			userEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (DEBUG) {
						CCLogger.log(TAG, "onReceive", String.format("intent action = %s", intent.getAction()));
					}
					if ("com.pelnenix.userUpdated".equals(intent.getAction())) {
						if (DEBUG) {
							CCLogger.log(TAG, "onReceive", "user updated.  refreshing my events");
						}
						// Reloads the backing model through loadWithMore(false); the refreshed
						// rows reach the list through the model.
						getModel().loadWithMore(false);
					}
				}
			};
		}
		
		return userEventReceiver;
	}
	
	/**
	 * Checks to see if we should (and can) load an image in this View.
	 * 
	 * @param json
	 * @return
	 */
	boolean isLoadable(JSONObject json) {
		// True only if json is non-null, the binder exists and has loadable keys, and json
		// contains the binder's asset URL key; json without that key gives false.
		boolean loadable = false;
		if (json != null) {
			loadable = imageBinder != null && imageBinder.hasLoadableKeys();
			loadable = loadable && json.has(imageBinder.getAssetUrlKey());
		}
		return loadable;
	}

	/**
	 * This returns a loadable of the appropriate [mutually-exclusive] type based on what's defined in the passed in JSONObject.
	 * 
	 * @param json
	 * @return
	 */
    ILoadable getLoadable(JSONObject json)
	{
		// Returns null when nothing can be loaded, and loadView passes that null straight to the
		// image view.
		return isLoadable(json) && imageBinder != null ?
				imageBinder.getLoadable(json) : null;
	}
	// The LayoutInflater is obtained from the passed in parent's Context
	public View inflateViewOfType(int type, ViewGroup parent)
	{
		// Returns null when parent is null, because the inflater comes from the parent's context.
		// Types are compared in order, and any type that matches none of them, itemTypeDefault
		// included, gets the event card layout. Passing false for attach leaves it to the list to
		// add the view.
		View view = null;
		LayoutInflater vi = null;
		if(parent != null)
		{
			vi = LayoutInflater.from(parent.getContext());
		}
		if( vi != null)
		{			
			if( itemTypeProgress == type )
			{
				view = vi.inflate(R.layout.list_item_event_directory_progress, parent, false);
			}
			else if( itemTypeNonlocal == type )
			{
				view = vi.inflate(R.layout.list_item_event_directory_nolo, parent, false);
			}
			else if( itemTypeSeparator == type )
			{
				view = vi.inflate(R.layout.list_item_separator, parent, false);
			}
			else if( itemTypeToday == type )
			{
				view = vi.inflate(R.layout.list_item_today_indicator, parent, false);
			}
			else if( itemTypeUpcoming == type )
			{
				view = vi.inflate(R.layout.list_item_upcoming, parent, false);
			}
			else if( itemTypeAccessHiddenEvent == type )
			{
				view = vi.inflate(R.layout.list_item_access_hidden_events, parent, false);
			}
			else
			{
				view = vi.inflate(R.layout.list_item_event_directory_card, parent, false);
			}
		}
		return view;
	}
	
	@Override
	public View getView(int position,
		    			View convertView,
			    		ViewGroup parent)
	{
		View reuseView = null;
		
		// A non-null view from the superclass is returned unchanged; this class builds the row
		// only when the superclass returns null.
		reuseView = super.getView(position, convertView, parent);
		if ( reuseView == null ) 
		{
			ViewHolder viewHolder = null;
	        int type = getItemViewType(position);
			if(convertView != null)
			{
		        viewHolder = (ViewHolder) convertView.getTag();
		        // A recycled view with no holder, or one built for a different type, is dropped so
		        // the row is inflated again with the layout that matches its type.
		        if (viewHolder == null || viewHolder.type != type) {
		        	convertView = null;
		        }
			}
	        if (convertView == null)
	        {
	        	convertView = inflateViewOfType(type, parent);
	            	
	            // The holder is tagged onto the view only when inflation gave a view, so a later
	            // getTag on a recycled view sees either a full holder or none.
	            viewHolder = new ViewHolder();
	            viewHolder.type = type;
	            
            	if(convertView != null)
            	{
            			bindViewHolder(viewHolder, convertView);
            		
    	        	convertView.setTag(viewHolder);
            	}
	        } 
	        //Reused view
        	if(convertView == null)
        	{
        		reuseView = null;
        	}
        	else
        	{
    	        Object obj = getItem(position);
    			if (obj instanceof JSONObject) {
    				Event event = Event.fromJSON((JSONObject) obj);
    				// The circle marks events in progress: started and not yet ended.
    				boolean containsCircle = !event.hasEnded() && event.hasStarted();
    				
    				loadView(position, viewHolder, convertView, (JSONObject) obj, containsCircle);
    				
    				// Selection is set or cleared on every bind, because a recycled card would
    				// otherwise keep the selected state of the event it showed before.
    				if (deletionHandler != null && deletionHandler.containsItem(event)) {
    					viewHolder.whiteCard.setSelected(true);
    				} else {
    					viewHolder.whiteCard.setSelected(false);
    				}
    			} else if (type == itemTypeToday) {
    				// A today marker row has no JSON; it shows the formatted current date in the
    				// holder's eventDate.
    				MyEventsListItemLayout layout = (MyEventsListItemLayout) convertView;
    				loadLayoutConfiguration(position, layout, true);
    				viewHolder.eventDate.setText(DateUtility.formatTodayDate());
    				
    			} else {
    				// Separator, upcoming and access marker rows also land here; they are logged
    				// and returned with their inflated layout unbound.
    				CCLogger.warn(TAG, "getView", String.format("object at position not of compatible type. position = %s, convertView = %s, parent = %s", position, convertView, parent));
    			}
	        	reuseView = convertView;
        	}
		}
		return reuseView;
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}
	
	@Override
    public int getItemViewType(int position) 
	{
		// Only superclass type 0 is refined here, and any other superclass type is returned as is.
		// Order matters: progress flags are tested before is_downloaded, so an event flagged
		// "queued" with is_downloaded false becomes itemTypeProgress, not itemTypeNonlocal. String
		// markers fail the flag and download tests, which accept only JSON objects, and so reach
		// the marker checks.
		int type = super.getItemViewType(position);
		if(type == 0)
		{
			if ( isDownloadingItem(position) || isQueued(position) || isPaused(position)) 
			{
				type = itemTypeProgress;
			}
			else if ( isFailedDownloadItem(position) || isNotDownloaded(position))
			{
				type = itemTypeNonlocal;
			}
			else if(isMarkerMatching(position, "separator"))
			{
				type = itemTypeSeparator;
			}
			else if(isMarkerMatching(position, "today"))
			{
				type = itemTypeToday;
			}
			else if(isMarkerMatching(position, "upcoming"))
			{
				type = itemTypeUpcoming;
			}
			else if(isMarkerMatching(position, "accessHiddenEvent"))
			{
				type = itemTypeAccessHiddenEvent;
			}
			else
			{
				type = itemTypeDefault;
			}
		}
		return type;
    }
	
	@Override
	public boolean areAllItemsEnabled() {
		// False because separator, today, upcoming and access marker rows are disabled in
		// isEnabled.
		return false;
	}
    
    @Override
	public boolean isEnabled(int position) {
		// Marker rows are never enabled. Other rows are enabled, except that while the deletion
		// handler holds a selection, a JSON row stays enabled only when its is_downloaded is true.
		boolean enable = false;
		int type = getItemViewType(position);
		if (itemTypeSeparator != type 
				&& itemTypeToday != type
				&& itemTypeUpcoming != type 
				&& itemTypeAccessHiddenEvent != type) {
			enable = true;
			if (deletionHandler != null && !deletionHandler.isEmpty()) {
				Object obj = getItem(position);
				if (obj != null && obj instanceof JSONObject) {
					JSONObject json = (JSONObject)obj;
					// only downloaded events are enabled while selecting
					enable = json.optBoolean("is_downloaded");
				}
			}
		}
		
		return enable;
	}
    
    @Override
    protected boolean isLoading() {
    	// The list counts as loading while either the superclass loads or the shared refresh flag
    	// is set.
    	return super.isLoading() || eventsRefreshing.get();
    }
    
    private int initViewTypes() {
		// Numbering starts at the superclass count so the ids never clash with its types. If that
		// count were 2, default would be 2, access hidden 8, and the method would return 9.
		int nextType = super.getViewTypeCount();
	     
		itemTypeDefault = nextType++;
	 	itemTypeProgress = nextType++;
	 	itemTypeNonlocal = nextType++;
		itemTypeSeparator = nextType++;
		itemTypeToday = nextType++;
		itemTypeUpcoming = nextType++;
		itemTypeAccessHiddenEvent = nextType++;
    	
	 	return nextType;
	}
	
    protected void loadView(int position, ViewHolder viewHolder, View convertView, JSONObject json, boolean containsCircle) {
    	// Resources come from the application context, not from the row's view.
    	Resources resources = ApplicationDelegate.getContext().getResources();
    	
    	MyEventsListItemLayout layout = (MyEventsListItemLayout) convertView;
    	loadLayoutConfiguration(position, layout, containsCircle);
    	
		// Called with null when the row has nothing loadable.
		viewHolder.imageView.load(getLoadable(json));
		String flag = json.optString("flag");
		viewHolder.oid = json.optString("oid");
		loadTextContent(viewHolder, json);
		if (DEBUG) {
			CCLogger.verbose(TAG, "loadView", String.format("position = %s, json oid = %s, flag = %s, is downloaded = %s, published = %s", position, json.optString("oid"), flag, json.optString("is_downloaded"), json.optBoolean("published")));
		}
		
		// The status icon is made visible first; later branches then set the image or hide it
		// again.
		viewHolder.eventStatusView.setVisibility(View.VISIBLE);
		
		// The flag branches match getItemViewType: "failed" rows use the nonlocal layout, and
		// queued, paused and downloading rows use the progress layout that holds progressView.
		if("failed".equals(flag)){ // The event failed to download.
			viewHolder.helpText.setVisibility(View.VISIBLE);
			viewHolder.helpText.setText(resources.getString(com.pelnenix.bearing.R.string.directory_event_item_download_error_help_text));
		}
		else if("queued".equals(flag)){ // The event is queued and waiting for downloading.
			viewHolder.location.setVisibility(View.VISIBLE);
			viewHolder.eventStatusView.setImageDrawable(null);
			viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_empty_icon));
			// optInt returns 0 when "progress" is missing, so the bar starts empty.
			viewHolder.progressView.setProgress(json.optInt("progress"));
			viewHolder.progressView.setOid(viewHolder.oid);
		}
		else if("pausedDownload".equals(flag)){ // The event is paused downloading.
			viewHolder.location.setVisibility(View.VISIBLE);
			viewHolder.eventStatusView.setImageResource(com.pelnenix.bearing.R.drawable.ed_icon_pause);
			viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_pause_icon));
			viewHolder.progressView.setOid(viewHolder.oid);
			viewHolder.progressView.setProgress(json.optInt("progress"));
		}
		else if("downloading".equals(flag)){ // The event is being downloaded.
			viewHolder.progressView.setOid(viewHolder.oid);
			viewHolder.progressView.setProgress(json.optInt("progress"));
			viewHolder.eventStatusView.setImageDrawable(null);
			viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_empty_icon));
		}
		else {
			populateEventCard(viewHolder, json);
		}
    }

	/**
	 * Chooses one of four cases in order: private and unpublished, unpublished, private and
	 * published, or public and published. Within a case, is_downloaded picks the icon. For
	 * example, a private, published, downloaded event hides the help text and leaves the status
	 * icon invisible.
	 */
	private void populateEventCard(ViewHolder viewHolder, JSONObject json) {
		
		Resources resources = ApplicationDelegate.getContext().getResources();
		boolean isDownloaded = json.optBoolean("is_downloaded");
		// optBoolean returns false for a missing key, so an event without "published" is treated
		// as unpublished.
		if(json.optBoolean("is_private") && !json.optBoolean("published")){
			viewHolder.helpText.setVisibility(View.VISIBLE);
			viewHolder.eventStatusView.setVisibility(View.VISIBLE);
			viewHolder.helpText.setText(resources.getString(com.pelnenix.bearing.R.string.directory_event_item_preview_event_help_text));
			
			if(!isDownloaded){ // Private but not yet published.
				viewHolder.eventStatusView.setImageDrawable(resources.getDrawable(com.pelnenix.bearing.R.drawable.ed_icon_password));
				viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_lock_icon));
			}
			else { // Private but not yet  published.
				viewHolder.eventStatusView.setImageDrawable(resources.getDrawable(com.pelnenix.bearing.R.drawable.ed_icon_preview));
				viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_preview_icon));
			}
		} 
		else if(!json.optBoolean("published")){ // Just in preview
			viewHolder.helpText.setVisibility(View.VISIBLE);
			viewHolder.helpText.setText(resources.getString(com.pelnenix.bearing.R.string.directory_event_item_preview_event_help_text));
			viewHolder.eventStatusView.setVisibility(View.VISIBLE);
			viewHolder.eventStatusView.setImageDrawable(resources.getDrawable(com.pelnenix.bearing.R.drawable.ed_icon_preview));
			viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_preview_icon));
		}
		else if(json.optBoolean("is_private")){
			if(!isDownloaded){
				viewHolder.helpText.setVisibility(View.VISIBLE);
				viewHolder.helpText.setText(resources.getString(com.pelnenix.bearing.R.string.directory_event_item_private_event_help_text));
				viewHolder.eventStatusView.setImageDrawable(resources.getDrawable(com.pelnenix.bearing.R.drawable.ed_icon_password));
				viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_lock_icon));
			}
			else {
				// Help text is both cleared and set GONE so a recycled card shows no text left
				// from a previous event.
				viewHolder.helpText.setVisibility(View.GONE);
				viewHolder.helpText.setText("");
				viewHolder.eventStatusView.setVisibility(View.INVISIBLE);
				viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_empty_icon));
			}
		}
		else {
			viewHolder.helpText.setVisibility(View.GONE);
			viewHolder.helpText.setText("");
			viewHolder.eventStatusView.setContentDescription(resources.getString(com.pelnenix.bearing.R.string.description_status_download_icon));
			if(!isDownloaded){
				viewHolder.eventStatusView.setImageDrawable(resources.getDrawable(com.pelnenix.bearing.R.drawable.ed_icon_download));
			}
			else {
				// A downloaded public event hides the icon but keeps the download description set
				// above.
				viewHolder.eventStatusView.setVisibility(View.INVISIBLE);
			}
		}
	}
    
    /**
     * findViewById returns null for ids a layout does not have, and only imageView is null-checked
     * before use here.
     */
    protected void bindViewHolder(ViewHolder viewHolder, View convertView) {
		viewHolder.title = (TextView)convertView.findViewById(R.id.list_item_title);
        viewHolder.location = (TextView)convertView.findViewById(R.id.list_item_location);
        viewHolder.helpText = (TextView)convertView.findViewById(R.id.list_item_help_text);
        viewHolder.eventDate = (TextView)convertView.findViewById(R.id.list_item_date);
        viewHolder.imageView = (LoadableImageView)convertView.findViewById(R.id.list_item_async_image);
        // The handler is copied into the image view now; setting a new one later does not reach
        // this view.
        if(viewHolder.imageView != null){
        	viewHolder.imageView.setBitmapHandler(getBitmapHandler());
        }
        viewHolder.eventStatusView = (ImageView)convertView.findViewById(R.id.cc_event_status_image);
        viewHolder.progressView = (DownloadProgressBar) convertView.findViewById(R.id.list_item_progress);
        viewHolder.whiteCard = convertView.findViewById(R.id.cc_event_directory_white_card);
	}
	
    private boolean isMarkerMatching(int position, String typeMarker) {
    	// "separator" is matched as a prefix, so a marker such as "separator1" also matches, while
    	// the other markers need exact equality. Non-string items never match.
    	boolean isMatching = true;
    	
    	Object obj = getItem(position);
    	if (typeMarker.equals("separator")) {
    		isMatching = obj instanceof String && ((String) obj).startsWith("separator");
    	} else {
    		isMatching = obj instanceof String && typeMarker.equals(obj);
    	}
    	
    	return isMatching;
    }
    
    private void loadTextContent(ViewHolder viewHolder, JSONObject json) {
    	// date
		viewHolder.eventDate.setText(json.optString("start_and_end_date"));

		// title		
		viewHolder.title.setText(json.optString("name"));
		
		// location
		String location = json.optString("locality");
		// optString returns an empty string for a missing locality, which hides the location line.
		if (StringUtility.isNullOrEmpty(location)) {
			viewHolder.location.setVisibility(View.GONE);
			
		} else {
			viewHolder.location.setVisibility(View.VISIBLE);
			viewHolder.location.setText(location);
		}
    }
    
    private void loadLayoutConfiguration(int position, MyEventsListItemLayout layout, boolean circleEnabled) {
    	// Whether a row draws its bottom line depends only on its position in the list.
    	layout.bottomLineEnabled(bottomLineEnabled(position));
    	layout.circleEnabled(circleEnabled);
    }
    
    /**
     * While searching, only the last model row loses its line. Otherwise the last row index is
     * items plus separators minus one. With 3 past, 0 today and 2 upcoming events, separatorCount
     * is 1 for past plus 1 for no today, so 2; the bottom index is 5+2-1=6, and positions 6 and up
     * get no line.
     */
    private boolean bottomLineEnabled(int position) {
    	boolean enable = true;
    	
    	MyEventsModel model = (MyEventsModel) getModel();
    	if (model.isSearching()) {
    		if(position == (model.getCount() - 1)) {
    			enable = false;
    		}
    	} else {
	    	int numberOfPastItems = model.getPastEventsCount();
	    	int numberOfTodayItems = model.getCurrentEventsCount();
	    	int numberOfUpcomingItems = model.getFutureEventsCount();
	    	int totalItems = numberOfPastItems + numberOfTodayItems + numberOfUpcomingItems;
	    	
	    	int separatorCount = 0;
	    	if (numberOfPastItems > 0) {
	    		separatorCount++;
	    	}
	    	if (numberOfTodayItems > 0) {
	    		separatorCount++;
	    	} else if (numberOfPastItems + numberOfUpcomingItems > 0) {
	    		separatorCount++;
	    		if (numberOfPastItems == 0) {
	    			separatorCount++;
	    		}
	    	}
	    	// With no upcoming events, one separator fewer is counted.
	    	if (numberOfUpcomingItems == 0 && separatorCount > 0) {
				separatorCount--;
			}
	    	int bottomIndex = totalItems + separatorCount - 1;
	    	
	    	if (position >= bottomIndex) {
	    		enable = false;
	    	}
    	}
    	
    	return enable;
    }
    
    /**
     * These flag helpers all go through matchesFlag, which compares the item's "flag" string
     * exactly.
     */
    protected boolean isDownloadingItem(int position) {
    	return matchesFlag(position, "downloading");
    }
    
    private boolean isPaused(int position) {
    	return matchesFlag(position, "pausedDownload");
    }
    
    protected boolean isQueued(int position) {
    	return matchesFlag(position, "queued");
    }
    
    protected boolean isFailedDownloadItem(int position) {
    	return matchesFlag(position, "failed");
    }
    
    protected boolean isNotDownloaded(int position) {
    	// A JSON row without "is_downloaded" counts as not downloaded, and non-JSON rows never
    	// match.
    	boolean matches;
    	Object obj = getItem(position);
    	if (obj instanceof JSONObject) {
			matches = !((JSONObject)obj).optBoolean("is_downloaded");
		} else {
			matches = false;
		}
    	return matches;
    }
    
    private boolean matchesFlag(int position, String aFlag) {
    	boolean matches;
    	Object obj = getItem(position);
    	
		if (obj instanceof JSONObject) {
			// A missing flag gives an empty string, which matches none of the flags passed in.
			String flag = ((JSONObject)obj).optString("flag");
			matches = aFlag.equals(flag);
		} else {
			matches = false;
		}
		
    	return matches;
    }
    
    /**
     * Registers event data broadcasts with the given Context.
     * 
     * @param context
     */
    public void registerEventDataBroadcasts(Context context) {
    	// Registers with the local broadcast manager for only the user-updated action, so the
    	// receiver hears broadcasts from inside this app alone.
    	IntentFilter filter = new IntentFilter("com.pelnenix.userUpdated");
    	LocalBroadcastManager.getInstance(context).registerReceiver(getUserEventReceiver(), filter);
	}
    
    /**
     * Unregisters event data broadcasts with the given context.
     * 
     * @param context
     */
    public void unregisterEventDataBroadcasts(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(getUserEventReceiver());
	}
    
    /**
     * Updates the event identified by <code>eventOid</code> with the given <code>flag</code>.
     * This is convenience method for updating a model the notifying stale data.
     * 
     * @param eventOid
     * @param flag
     */
    public void updateEvent(String eventOid, String flag) {
    	// The cast requires the model to be a MyEventsModel; any other model throws
    	// ClassCastException.
    	MyEventsModel model = (MyEventsModel) getModel();
    	model.updateEventState(eventOid, flag);
    	
    	// Notifying makes the list call getItemViewType again, so a row whose flag changed, say
    	// from "queued" to "downloading", is rebound with its new layout.
    	notifyDataSetChanged();
    }
    
    /**
	 * This updates a single event in the model.
	 * @param json
	 */
	protected void replaceEvent(JSONObject json, boolean notifyDataChange){
		MyEventsModel model = (MyEventsModel) getModel();
		model.replaceEvent(json);
		
		// Passing false lets a caller make several replacements and notify once.
		if (notifyDataChange) {
			notifyDataSetChanged();
		}
	}
	
    /**
     * This updates events in the model.
     * @param updateEvents collection of {@link Event Events} or <code>JSONObject</code>s to update in
     * the backing model.
     * @param notifyDataChange
     */
    protected void replaceEvents(Collection<?> updateEvents, boolean notifyDataChange) {
    	MyEventsModel model = (MyEventsModel) getModel();
    	
    	JSONObject eventJson;
    	// Entries that are neither Event nor JSONObject are skipped without error.
    	for (Object obj : updateEvents) {
    		if (obj instanceof Event) {
    			eventJson = ((Event)obj).toJSON();
    		} else if (obj instanceof JSONObject) {
    			eventJson = (JSONObject) obj;
    		} else {
    			eventJson = null;
    		}
    		
    		if (eventJson != null) {
    			model.replaceEvent(eventJson);
    		}
    	}
    	
    	if (notifyDataChange) {
    		notifyDataSetChanged();
    	}
    }
    
    /**
	 * This toggle the selection value of a model object.
	 * @param event
	 */
    public void toggleSelection(Event event){
    	// deletionHandler must be set before this is called, since it is used without a null
    	// check.
    	deletionHandler.toggleSelection(event);
    	notifyDataSetChanged();
    }
    
    @Override
	public int getCount() {
		// Uses the model's count when the model exists and has rows; otherwise the superclass
		// count is returned.
		return getModel() != null && !getModel().isEmpty() ?
				getModel().getCount() : super.getCount();
	}
    
	/**
	 * Stored as the row view's tag; type lets getView reject a recycled view built for another
	 * type, and oid is set for event rows in loadView.
	 */
	static class ViewHolder 
	{
		public TextView title;
        public TextView location;
        public TextView helpText;
        public TextView eventDate;
        public LoadableImageView imageView;
        public ImageView eventStatusView;
        public DownloadProgressBar progressView;
        public View whiteCard;
        public int type;
        public String oid;
    }
}
