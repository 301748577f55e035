package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.OnBuildCallback;
import com.pelnenix.bearing.client.eventguide.detail.net.SessionUserPhotosFetcher;
import com.pelnenix.bearing.client.eventguide.detail.net.UserPhotosWatcher;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.survey.SurveyStub;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.socialsharing.SocialSharingListener;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout builder for a session.  Sessions can be scheduled,
 * shared, have ratings, etc.  They can also have user-generated
 * photos.
 */
public class SessionLayoutBuilder extends SchedulableLayoutBuilder
	implements UserPhotosWatcher, SocialSharingListener {
	// Constants
	private static final String TAG = SessionLayoutBuilder.class.toString();
	
	// The data
	Session 			_dataObject;
	
	// Our fetcher
	SessionUserPhotosFetcher photosFetcher;
	
	@Override
	String getTagDetailBaseUrl() {
		// The %s takes the tag oid; the list is fetched twenty items per page.
		return "nx://multilevelList/?listName=ScheduleByTopic&listLevel=2&tag_oid=%s&queryPageSize=20";
	}
	
	/**
	 * Helper method to load any objects that have a foreign key back
	 * to this object.
	 */
	@Override
	protected void onPostRelatedObjectFetch() {
		// The superclass fetch runs first, then the surveys, speakers, subsessions, activities and
		// tags load in this fixed order.
		super.onPostRelatedObjectFetch();
		
		// Now, load up the surveys, speakers, etc.
		loadRelatedSurveysWithType(Survey.SurveyType.POLLING);
		loadRelatedSpeakers();
		loadSubsessions();
		loadRelatedSurveysWithType(Survey.SurveyType.STANDARD);
		loadRelatedActivities();		
		loadRelatedTags();		
	}
	
	/**
	 * Loads a map of objects that this object has a foreign key to.
	 */
    @Override
	protected void loadRelatedObjects() {
		super.loadRelatedObjects();
		
		// Add in our speakers
		Session session = (Session)getModelObject();
		// Presenters come back ordered by sort_order_key and are stored under "presenters" in the
		// related-object map.
		java.util.List<Presenter> presenters = 
			session.getRelatedObjectsForTable("presenters", Presenter.class, "sort_order_key");
		getRelatedObjects().put("presenters", presenters);
		
		// Get our subsessions
		if(ApplicationSettings.isFeatureEnabled("subsessions")) {
			getRelatedObjects().put("subsessions", session.getSubsessions());
		}
	}
	
    public SessionLayoutBuilder(Parcel in) {
    	super(in);
    }
    
    public SessionLayoutBuilder() {
    	super();
    }
	 
    // boilerplate code for loading from a parcelable
    @SuppressWarnings("unchecked") 
	public static final Parcelable.Creator<SessionLayoutBuilder> CREATOR = 
		new Parcelable.Creator<SessionLayoutBuilder>() {
			public SessionLayoutBuilder createFromParcel(Parcel in) {
				return new SessionLayoutBuilder(in);
	    }
	 
	    public SessionLayoutBuilder[] newArray(int size) {
	    	return new SessionLayoutBuilder[size];
	    }
	};
	
	/**
	 * Sets up the schedule and remind-me buttons and the survey stub
	 * once the object has been fetched.
	 * 
	 * @param   syncObject   :  the fetched object; nothing is set up if null.
	 */
	@Override
	protected void onPostObjectFetch(SyncObject syncObject) {
		super.onPostObjectFetch(syncObject);
				
		// With no fetched object there is nothing for the buttons or survey to act on, so setup is
		// skipped.
		if(syncObject != null) {
			try {
				// If the detail fragment cannot be obtained, the buttons and survey stub are left
				// as they are and nothing is logged.
				OnBuildCallback listener = getDetailFragmentSafely();
				listener.setupSchedulableButton();
				listener.setupRemindableButton(_dataObject);
				loadSurveyStub();
			} 
			catch (InstantiationException e) {
			}
		}
	}
	
	/**
	 * @return   model object  :  the associated model object.
	 */
	@Override
	public SyncObject getModelObject() {
		return _dataObject;
	}
	
	/**
	 * @return ID to the layout that will be used to 
	 * inflate the Details view.
	 */
	@Override
	public int getLayoutID() {
		return R.layout.view_detail_activity;
	}
		
	/**
	 * Load the model object given the passed-in oid.
	 * 
	 * @param   oid   :  the oid of the model object to be loaded.
	 */
	@Override
	public SyncObject initModelObject(String oid) {
		// get the session object
		_dataObject = Session.findFirstByOid(Session.class, oid);
		return _dataObject;
	}
		
	/**
	 * Loads the card of the detail view.
	 * Errors are logged but not thrown to the client.
	 */
	@Override
	protected void loadCard() {
		try {
			// Get the card title
			android.widget.TextView title = 
				(android.widget.TextView)getDetailViewSafely().findViewById(R.id.cc_event_compass_list_title);
			title.setText(getCardTitle());
			
			//
			// Do we have a parent session?
			//
			android.widget.TextView parentSessionTextView = 
				(android.widget.TextView)
					getDetailViewSafely().findViewById(R.id.cc_event_compass_list_subtitle);
			if(ApplicationSettings.isFeatureEnabled("subsessions")) {
				// Get the parent session
				if(!android.text.TextUtils.isEmpty(_dataObject.getParentSessionOid())) {
					Session parentSession = 
						Session.findFirstByOid(Session.class,
							_dataObject.getParentSessionOid());
					if(parentSession != null) {
						// Create the text
						String subsessionPrefix = parentSessionTextView.getResources().getString(com.pelnenix.bearing.R.string.cc_subsession_prefix);
						android.text.Spanned spanned = android.text.Html.fromHtml (
							String.format ("%s <font color=\"#0000ff\">%s", 
								subsessionPrefix,
								parentSession.getName()
							)
						);
						parentSessionTextView.setText(spanned);
						parentSessionTextView.setVisibility(View.VISIBLE);
						
						// Set the tag to the parent session link
						String url = NavigatorUrl.detailUrlWithTableNameAndOid("activities",
								_dataObject.getParentSessionOid());
						parentSessionTextView.setTag(url);
						parentSessionTextView.setOnClickListener(getDetailFragmentSafely().getSharedClickListener());
					}
				}
			}

			//  get the secondary layout elements.
			android.widget.TextView activityCodeLabel = 		
				(android.widget.TextView)
					getDetailViewSafely().findViewById(R.id.cc_event_compass_list_activity_code);

			String activityCode = _dataObject.getSessionCode();
			// A missing or empty session code hides the label instead of showing a blank line.
			if (!StringUtility.isNullOrEmpty(activityCode)) {
				activityCodeLabel.setText(activityCode);
			} 
			else {
				activityCodeLabel.setVisibility(View.GONE);
			}
			android.widget.TextView locationLabel = 
				(android.widget.TextView)getDetailViewSafely().findViewById(R.id.cc_event_compass_list_location_text);
			locationLabel.setText(_dataObject.getLocationName());

			Asset mainAsset = _dataObject.imageMainAsset();
			addMainAsset(mainAsset);

			android.widget.TextView date = (android.widget.TextView)
				getDetailViewSafely().findViewById(R.id.cc_event_compass_list_date);
			date.setText(DateUtility.formatDisplayableStartAndEndDate(_dataObject.getStartDatetime(), _dataObject.getEndDatetime(), Event.getSelectedEventTimeZone()));

			// Stays null when the session has no location oid, and that null is passed on to
			// setupLocation.
			String locationUrl = null;
			if (!StringUtility.isNullOrEmpty(_dataObject.getLocationOid())) {
				locationUrl = NavigatorUrl.detailMapUrlWithTableNameAndOid(null, _dataObject.getLocationOid());
			}

			// layout the components
			getDetailFragmentSafely().setupLocation(locationUrl);
			getDetailFragmentSafely().setupLocationLabel(_dataObject.getLocationOid(), _dataObject.getLocationName());

			 // Handle ratings, comments, bookmarks Attendee count.
			 // All these are nop's if appropriate settings aren't on.
		    getDetailFragmentSafely().setupRatings();
			getDetailFragmentSafely().setupNotes();
			getDetailFragmentSafely().setupBookmarks();
		    getDetailFragmentSafely().setupAttendeeCount();
		} catch (java.lang.InstantiationException e) {
			CCLogger.warn(TAG, "loadCard", String.format("Unable to load card: %s", e.getMessage()));
		}
	}

	/**
	 * @return   :  The detail string, based on this object's description.
	 */
	@Override
	public String getDetailTextForModelObject() {
		String result = null;
		
		// A missing session yields null, but a session with no description yields an empty string.
		if (_dataObject == null) {
			result = null;
		}
		else {
			StringBuilder toReturn = new StringBuilder();
			if (!StringUtility.isNullOrEmpty(_dataObject.getSessionDescription())) {
				toReturn.append(_dataObject.getSessionDescription());
			}
			result = toReturn.toString();
		}		
		return result;
	}

	/**
	 * @return   :  The title string, based on this object's name.
	 */
	@Override
	public String getCardTitle() {
		String toReturn = null;
		
		if(_dataObject != null) {
			toReturn = _dataObject.getName();
		}
		return toReturn;
	}
	
	/**
	 * Sessions can always be rated.
	 */
	@Override
	protected boolean supportsRatings() { return true; }
	
	/**
	 * Sessions can always be checked in to.
	 */
	@Override
	protected boolean supportsCheckins() { return true; }
	
	//
	// Required for interacting with Android's Parcelable functionality.
	//
	/**
	 * Required for Parcelable support
	 * Tells the parcelable marshalling object
	 * what to marshall.
	 */
    @Override
	public void writeToParcel(Parcel out, int flags) {
		// Fields are written after the superclass fields, and readFromParcel must read them back
		// in the same order.
		super.writeToParcel(out, flags);
		out.writeParcelable(_dataObject, flags);
    }

  	/**
	 * Required for Parcelable support
	 * Tells the parcelable marshaller
	 * what to unmarshall.
	 */
    @Override
	void readFromParcel(Parcel in) {
    	super.readFromParcel(in);
    	// Session's class loader is passed so the parcel can rebuild the Session subclass.
    	_dataObject = in.readParcelable(Session.class.getClassLoader());
    }
    
    // Load the survey into the detail
	private void loadSurveyStub() {
		try {
			// If we're allowing surveys, create a obj and load
			android.view.View button = findViewByIdSafely(R.id.cc_event_guide_detail_survey_button);
			
			if(SurveyStub.shouldShowSurvey()) {
				button.setVisibility(View.VISIBLE);
				
				// Get our web view
				final android.webkit.WebView wv = (android.webkit.WebView)getDetailViewSafely()
					.findViewById(R.id.cc_event_guide_detail_survey_hidden_web_view);
				final SurveyStub survey = new SurveyStub(_dataObject.getOid());
				
				// Add in the listener.
				button.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View view) {
						// Post the survey if we're online
						if(NetworkAvailabilityCheck.isNetworkAvailable()) {
							survey.postWithWebView(wv);
						}
						else {
							android.widget.Toast.makeText(view.getContext(), 
									com.pelnenix.bearing.R.string.universal_network_connection_not_available, 
									android.widget.Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			else {
				button.setVisibility(View.GONE);
			}
		}
		catch(InstantiationException e) {
			CCLogger.warn(TAG, "loadSurvey", String.format("Unable to load survey: %s", e.getMessage()));
		}
	}
    
    @Override
    public void onStop() {
    	super.onStop();
    	// The watcher is detached on stop so no photo callbacks reach this builder afterwards; the
    	// fetcher exists only after an authenticated load.
    	if(photosFetcher != null) {
    		photosFetcher.removeWatcher(this);
    	}
    }
    
	//
	// Photo manipulation
	//
    /**
     * Grabs the user-photos for the session.
     */
    @Override
    protected void loadPhotos() {
    	// Already-loaded photos are shown again without a new fetch; onPhotoShareFinished clears
    	// the list to force a refetch.
    	if(photoAssets != null && photoAssets.size() > 0) {
    		loadPhotos(photoAssets);
    	}
    	else {
    		// The progress indicator is shown before either branch, so both paths are expected to
    		// end it.
    		showProgress(true);
        	
        	// Only fetch the user photos when the user is authenticated.
    		boolean isAuthenticated = 
        		AuthenticationHelper.isAuthenticated();
        	// Without a signed-in user only the superclass photos are loaded, and no user-photo
        	// fetch is made.
        	if(!isAuthenticated) {
        		super.loadPhotos();
        	}
        	else {
        		photosFetcher = new SessionUserPhotosFetcher();
        		photosFetcher.addWatcher(this);
        		photosFetcher.fetchPhotosFor(_dataObject.getOid());
        	}
    	}
    }
    
	@Override
	public void photosFinishedDownloading(List<Asset> assets) {
		if(DebugConstants.DEBUG) {
			CCLogger.log(TAG, "photosFinishedDownloading",
				String.format("Finished downloading %d photos",
					assets.size()));
		}
		// Preloaded assets go in first and the downloaded user photos after them, so the user
		// photos show at the end. For example, 2 preloaded and 3 downloaded give a list of 5.
		if(photoAssets == null) {
			photoAssets = new ArrayList<Asset>();
		}
		
		// Tack on the user assets onto the pre-loaded ones.
		List<Asset> preloadedAssets = getPreloadedAssets();

		photoAssets.addAll(preloadedAssets);
		photoAssets.addAll(assets);
				
		loadPhotos(photoAssets);
	}
	
	@Override
	public void photosFinishedDownloadingWithError(String error) {
		// Log it
		CCLogger.error(TAG, "photosFinishedDownloadingWithError", error);
		
		// Show the dialog only once until the user retries.
		try {
			android.content.Context context = getDetailViewSafely().getContext();
			// The flag is static on DetailLayoutBuilder, so one failure dialog is shown across all
			// detail builders until the user taps retry and it is reset.
			if(!DetailLayoutBuilder.hasShownFailedToLoadPhotoDialog) {
				DetailLayoutBuilder.hasShownFailedToLoadPhotoDialog = true;
				
				// Show the dialog
				SimpleAlertDialogBuilder.showFailedToLoadPhotosDialog(context, 
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialogInterface, int i) {
							// The flag is cleared before retrying so that a second failure can
							// show the dialog again.
							DetailLayoutBuilder.hasShownFailedToLoadPhotoDialog = false;
							loadPhotos();
						}
					});
				}
			// The fallback photos are loaded whether or not the dialog was shown.
			super.loadPhotos();
		}
		catch(java.lang.InstantiationException e) {
			CCLogger.warn(TAG, "photosFinishedDownloadingWithError", 
				String.format("Unable to finish loading photos: %s", e.getMessage()));
		}
	}
	
	//
	// Social Sharing Listener methods
	//
	@Override
	public void onPhotoShareStarted() {
		showProgress(true);
	}
	
	/**
	 * Removes all the previous related photo assets from the list,
	 * then re-loads them.
	 */
	@Override
	public void onPhotoShareFinished() {
		showProgress(false);
		// Clearing the list makes loadPhotos refetch from the server and pick up the newly shared
		// photo, instead of reusing the old list.
		if(photoAssets != null) { photoAssets.clear(); }
		loadPhotos();
	}
	
	/**
	 * A helper method to load any related 
	 * subsessions associated with this Session.
	 */
	protected void loadSubsessions() {
		try {
			// If we have no layout inflater, get out.
			if(getLayoutInflater() != null) {
				List<? extends SyncObject> activities = null; 
				android.view.ViewGroup activityContainer;
		
				// Get the activities
				if(!getRelatedObjects().isEmpty()) {
					activities = (List<? extends SyncObject>)getRelatedObjects().get("subsessions");
				}
		
				// Get our container
				activityContainer = (android.view.ViewGroup)getDetailViewSafely()
					.findViewById(R.id.cc_event_guide_detail_subsession);
				
				// Add in the related objects
				boolean needsDivider = false;
				// Old cards are removed first so that building again does not duplicate them.
				activityContainer.removeAllViews();
				
				if(activities != null && !activities.isEmpty()) {
					activityContainer.setVisibility(View.VISIBLE);
					getDetailFragmentSafely().getView().findViewById(R.id.cc_event_guide_detail_subsession_header)
						.setVisibility(View.VISIBLE);
					for(SyncObject activityObject : activities) {
						// Add in the divider if necessary
						if(needsDivider) {
							getLayoutInflater().inflate(R.layout.element_detail_divider_bar, activityContainer);
						}
		
						// The session to be loaded
						Session theSession = (Session)activityObject;
		
						// Now, create the subsession card
						android.view.ViewGroup subsessionCard = 
							(android.view.ViewGroup)getLayoutInflater().inflate(
							R.layout.list_item_left_image, 
							activityContainer, 
							false);
						// A card that failed to inflate is skipped and does not trigger a divider.
						if(subsessionCard != null) {
							// Load up the title
							android.widget.TextView title =
								(android.widget.TextView)subsessionCard.findViewById(R.id.list_item_title);
							android.widget.TextView firstSpeaker =
								(android.widget.TextView)subsessionCard.findViewById(R.id.list_item_subtitle);
							android.widget.TextView startAndEndTime = 
								(android.widget.TextView)subsessionCard.findViewById(R.id.list_item_role);
							android.widget.ImageView imageView = 
								(android.widget.ImageView)subsessionCard.findViewById(R.id.list_item_async_image);
		
							// Load up the data
							title.setText(theSession.getName());
							
							// Get the speaker
							String firstSpeakerName = null;
							// Only the first presenter is shown; if there is no presenter, or
							// their person record is missing, the subtitle is hidden.
							com.pelnenix.bearing.client.model.Presenter 
								presenter = 
									com.pelnenix.bearing.client.model.Presenter.getFirstPresenterByActivity(theSession.getOid());
							if(presenter != null) {
								com.pelnenix.bearing.client.model.Person 
									person = 
										Person.findFirstByOid(Person.class,presenter.getPersonOid());
								if(person != null) {
									firstSpeakerName = person.displayName();
								}
							}
							if(!StringUtility.isNullOrEmpty(firstSpeakerName)) {
								firstSpeaker.setText(firstSpeakerName);
							}
							else {
								firstSpeaker.setVisibility(View.GONE);
							}
							
							// Get the time
							String duration = DateUtility.formatTimeOnly(
								theSession.getStartDatetime(), 
								Event.getSelectedEventTimeZone());
							// The start and end times are formatted separately in the selected
							// event's time zone and joined with " - ".
							duration += " - " + 
								DateUtility.formatTimeOnly(
									theSession.getEndDatetime(), 
									Event.getSelectedEventTimeZone());
							startAndEndTime.setText(duration);
							startAndEndTime.setVisibility(View.VISIBLE);
		
							// Now get the image
							Asset imageAsset = theSession.imageMainAsset();
							// Sessions without a main image hide the image view rather than
							// showing an empty slot.
							if(imageAsset != null) {
								com.pelnenix.bearing.client.util.resource.loadable.ILoadable loadable = 
									imageAsset.getLoadable(true);
								android.graphics.drawable.Drawable drawable =
									getDetailFragmentSafely().getBitmapHandler().load(loadable, 
										imageView, 
										null);
								imageView.setImageDrawable(drawable);
							}
							else {
								imageView.setVisibility(View.GONE);
							}
		
							// Load up the listener for the click
							String url = NavigatorUrl.detailUrlWithTableNameAndOid(
								"activities", 
								theSession.getOid());
							subsessionCard.setTag(url);
							subsessionCard.setOnClickListener(
								getDetailFragmentSafely().getSharedClickListener());
		
							// Lastly, add this whole thing to the list view
							activityContainer.addView(subsessionCard);
		
							needsDivider = true;
						}
					}
				}
				else {
					// The header is looked up through the detail view here, but through the
					// fragment's view in the branch above.
					if(DebugConstants.DEBUG) {
						CCLogger.log(TAG, "loadRelatedActivities", 
							String.format("no activities for class %s", 
								getModelObject().getClass().getSimpleName()));
					}
					getDetailViewSafely().findViewById(R.id.cc_event_guide_detail_subsession_header)
						.setVisibility(View.GONE);
					activityContainer.setVisibility(View.GONE);
				}
			}
		} catch (java.lang.InstantiationException e) {
			CCLogger.warn(TAG, "loadSubsessions", String.format("Unable to subsessions: %s", e.getMessage()));
		}
	}

	@Override
	protected void setTitleBarText() {
		// With nicknames off the superclass picks the title; with them on, the session's own name
		// is used.
		if(!ApplicationSettings.isFeatureEnabled("entity_nicknames")) {
			super.setTitleBarText();
			return;
		}

		// Without a session the title bar is left untouched.
		if (_dataObject == null)
			return;

		String title = _dataObject.getName();

		try {
			getDetailFragmentSafely().initTitleBar(title);
		} catch (java.lang.InstantiationException e) {
			CCLogger.warn(TAG, "setTitleBarText", String.format("Unable to set title bar text: %s", e.getMessage()));
		}
	}
}
