/*
 * Shared base for detail builders whose record is a session, or a schedule item backed by one.
 * After the object is fetched it shows a zero check-in count, then, if the network is up, asks a
 * SessionExtrasFetcher for the backing session's extras. The fetcher reports back through
 * finishedFetchingExtras. The check-in count, average rating and rating total are pushed into the
 * views by updateExtras. Subclasses decide through supportsRatings and supportsCheckins which of
 * those views are touched.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.content.res.Resources;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.net.IUpdatesSessionExtras;
import com.pelnenix.bearing.client.eventguide.detail.net.SessionExtrasFetcher;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.StyledRatingBar;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class SchedulableLayoutBuilder extends DetailLayoutBuilder implements
        IUpdatesSessionExtras {
    private static final String TAG = SchedulableLayoutBuilder.class.getSimpleName();

    /**
     * Lazily resolved backing session; once set it is reused and never recomputed.
     */
    private Session session;

    public SchedulableLayoutBuilder(Parcel in) {
        super(in);
    }

    public SchedulableLayoutBuilder() {
        super();
    }

    private Session getBackingSession() {
        // A Session model is used directly, and a ScheduleItem contributes its backing activity.
        // Any other or null model leaves the field null, so resolution is retried on the next
        // call.
        if (session == null) {
            SyncObject modelObject = getModelObject();
            if (modelObject instanceof Session) {
                session = (Session) modelObject;
            }
            else if (modelObject instanceof ScheduleItem) {
                ScheduleItem scheduleItem = (ScheduleItem) modelObject;
                session = scheduleItem.getBackingActivity();
            }
        }
        return session;
    }

    protected abstract boolean supportsRatings();

    protected abstract boolean supportsCheckins();

    /**
     * Set the checkin text to a default of 0 before fetching data in case this session does not
     * support checkins. This makes sure the layout still looks good.
     */
    protected void setDefaultCheckinText() {
        try {
            TextView checkinText = (TextView) getDetailViewSafely().findViewById(
                    R.id.cc_event_compass_list_attendees_text);
            Resources res = checkinText.getResources();
            // Quantity 0 selects the plural form and the same 0 fills the format argument.
            checkinText.setText(res.getQuantityString(R.plurals.checkin_count, 0, 0));
        }
        catch (InstantiationException e) {
            CCLogger.warn(TAG, "setDefaultCheckinText",
                    "View was detroyed. Default checkin text was not set.");
        }
    }
    
    protected void onPostObjectFetch(SyncObject syncObject) {
		super.onPostObjectFetch(syncObject);
		if (syncObject != null) {
			setDefaultCheckinText();
			// Without network no fetch is made, so the zero check-in text set above stays shown.
			if (NetworkAvailabilityCheck.isNetworkAvailable()) {
				SessionExtrasFetcher extrasFetcher = new SessionExtrasFetcher(this);
				Session backingSession = getBackingSession();
				// If no backing session can be resolved, nothing is fetched.
				if (backingSession != null) {
					extrasFetcher.fetchExtrasForOid(backingSession.getOid());
				}
			}
			else {
				CCLogger.warn(TAG, "build: network not available.  No extras will be fetched.");
			}
		}
	}
    
    @Override
	public void finishedFetchingExtras(boolean error, ArrayList<JSONObject> results) {
		// A failed call, a null list or an empty list all reset the views to zero check-ins, a 0.0
		// rating and zero ratings.
		if (error || results == null || results.size() == 0) {
			//if server call failed just update the extras views
			updateExtras(0, 0.0f, 0);
		}
		else {
			// Only the first result is read; any further entries are ignored.
			JSONObject result = results.get(0);
			// Extras whose oid differs from the backing session are ignored, and the view keeps its
			// current values.
			if (result.optString("oid") == null || result.optString("oid").equals(getBackingSession().getOid())) {
				// Missing keys default to zero. For example, {"checkin_count":5} leads to
				// updateExtras(5, 0.0f, 0).
				int checkins = result.optInt("checkin_count", 0);
				float averageRating = (float)result.optDouble("average_rating", 0.0);
				int totalRatings = result.optInt("total_ratings_count", 0);
				updateExtras(checkins, averageRating, totalRatings);
			}
		}
	}
    
    public void updateExtras(int checkins, float averageRating, int totalRatings) {
    	try {
    		View view = getDetailViewSafely();
    		if (view != null) {
    			// Subclasses opt in: rating views are updated only when supportsRatings() is true,
    			// and check-in views only when supportsCheckins() is true.
    			if (supportsRatings()) {
    				StyledRatingBar ratingBar = (StyledRatingBar) getDetailViewSafely().findViewById(R.id.cc_event_guide_rating);
    				if (ratingBar != null) {
	    				// The average is applied only while hasRated() is false, so an existing
	    				// rating on the bar is not overwritten.
	    				if (!ratingBar.hasRated()) {
	    					ratingBar.setRating(averageRating);
	    				}
    				}
    				
    				TextView ratings = (TextView) view.findViewById(R.id.cc_event_compass_list_rating_text);
    				if (ratings != null) {
	    				Resources res = getDetailFragmentSafely().getResources();
	    				// totalRatings serves both as the plural quantity and as the number
	    				// formatted into the text.
	    				ratings.setText(res.getQuantityString(R.plurals.rating_count, totalRatings, totalRatings)); 
    				}
    			}

    			if (supportsCheckins()) {
    				TextView attendees = (TextView) view.findViewById(R.id.cc_event_compass_list_attendees_text);
    				if (attendees != null) {
	    				Resources res = getDetailFragmentSafely().getResources();
	    				// Replaces the zero default set by setDefaultCheckinText with the fetched
	    				// check-in count.
	    				attendees.setText(res.getQuantityString(R.plurals.checkin_count, checkins, checkins));
    				}
    			}
    		}
    	} catch (InstantiationException e) {
    		CCLogger.warn(TAG, "updateExtras", "View was destroyed. Extras were not updated.");
    	}
    }
}
