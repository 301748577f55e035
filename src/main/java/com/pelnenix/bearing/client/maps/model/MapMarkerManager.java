/*
 * Drives which set of map markers is shown from three footer toggle buttons, and relays results
 * from a MapMarkerDataSource to a weakly held delegate that draws or removes markers. A button
 * click runs updateSelectedState, which clears the markers and then does one of two things: if the
 * pressed button was already selected, it deselects it and loads the NONE filter; otherwise it
 * asks the delegate to clear the search and picks a filter by the view's tag. _selected holds the
 * chosen button's view id, or 0 for none, and is the only button state written to a parcel.
 * initViews has to run after a restore to reapply that selection. The data source is created
 * lazily and calls back into this object.
 */
package com.pelnenix.bearing.client.maps.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.maps.constants.CCMapConstants;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class MapMarkerManager implements Parcelable, CCMapConstants, MapMarkerDataSource.MapMarkerDataSourceDelegate {
    private static final String TAG = MapMarkerManager.class.getSimpleName();

    /**
     * Held weakly so this manager does not keep the delegate alive; getDelegate returns null once
     * it is collected or if none was set.
     */
    WeakReference<MapMarkerManagerDelegate> _delegate;
    MapMarkerDataSource _dataSource;
    /**
     * Filled by initViews, so click wiring and the deselect loops do nothing before initViews has
     * run.
     */
    final Set<View> _buttons;

    View _allLocations;
    View _bookmarks;
    View _reminders;

    Map _map;

    /**
     * View id of the selected footer button, or 0 when none is selected; it survives parceling.
     */
    int _selected;

    LocationWrapperFactory.BaseLocation currentCalloutLocation;

    /**
     * The data source is not built here; getDataSource creates it from this map on first use.
     */
    public MapMarkerManager(Map map, View bounds, MapMarkerManagerDelegate delegate){
        _map = map;
        _buttons = new HashSet<View>();
        setDelegate(delegate);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. _dataSource comes back null if it was
     * never created, and then getDataSource builds a fresh one from the restored map; in both
     * cases this manager becomes its delegate. The delegate and the buttons are not restored and
     * must be supplied again.
     */
    public MapMarkerManager(Parcel in) {
        readFromParcel(in);
        getDataSource().setDelegate(this);
        _buttons = new HashSet<View>();
    }

    public MapMarkerDataSource getDataSource() {
        if(_dataSource == null){
            _dataSource = new MapMarkerDataSource(_map);
            _dataSource.setDelegate(this);
        }

        return _dataSource;
    }

    public void setDelegate(MapMarkerManagerDelegate delegate) {
        _delegate = new WeakReference<MapMarkerManagerDelegate>(delegate);
    }

    public MapMarkerManagerDelegate getDelegate() {
        return _delegate!=null?_delegate.get():null;
    }

    /**
     * Data source callbacks are passed on to the delegate, and are dropped when it is gone.
     */
    @Override public void onReceiveResults(LocationWrapperFactory.BaseLocation... locations) {
        if(getDelegate()!=null){
            getDelegate().showMarkersAtLocations(locations);
        }
    }

    @Override public void onNoMoreResults(boolean isSearching) {
        if(getDelegate()!=null){
            getDelegate().onNoMoreResults(isSearching);
        }
    }

    @Override public void onNoResults() {
        if(getDelegate()!=null){
            getDelegate().onNoResultsForSearch();
        }
    }

    /**
     * Only stored; it is not written to the parcel.
     */
    @Override public void setCurrentCalloutLocation(LocationWrapperFactory.BaseLocation baseLocation) {
        currentCalloutLocation = baseLocation;
    }

    public LocationWrapperFactory.BaseLocation getCurrentCalloutLocation(){
        return currentCalloutLocation;
    }

    @Override public int describeContents() {return 0;}

    /**
     * The order must match readFromParcel: map, data source, selected id.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_map, flags);
        dest.writeParcelable(_dataSource, flags);
        dest.writeInt(_selected);
    }

    void readFromParcel(Parcel in){
        _map = in.readParcelable(Map.class.getClassLoader());
        _dataSource = in.readParcelable(MapMarkerDataSource.class.getClassLoader());
        _selected = in.readInt();
    }

    /**
     * Looks up the three footer buttons under bounds, marks the one whose id equals _selected (for
     * example, one restored from a parcel), and attaches the shared click listener. A null bounds
     * leaves everything untouched.
     */
    public void initViews(View bounds){
        if(bounds!=null){
            // Cleared first so repeated calls, such as after the views are recreated, do not keep
            // old button views.
            _buttons.clear();

            _allLocations = bounds.findViewById(R.id.cc_event_map_footer_location);
            _bookmarks = bounds.findViewById(R.id.cc_event_map_footer_bookmark);
            _reminders = bounds.findViewById(R.id.cc_event_map_footer_reminder);

            _buttons.add(_allLocations);
            _buttons.add(_bookmarks);
            _buttons.add(_reminders);

            for (View aView : _buttons) {
                if (aView.getId() == _selected) {
                    aView.setSelected(true);
                }
            }
            initButtonClickAction(bounds);
        }
    }

    /**
     * _selected takes the clicked id before the branch; the toggle-off path resets it to 0, and
     * the other path keeps it so the loop deselects every other button. Example: bookmarks is
     * selected and reminders is clicked, so markers are cleared, the search is cleared, the
     * REMINDERS filter loads, reminders is selected and bookmarks is deselected.
     */
    protected synchronized void updateSelectedState(View aView) {
        _selected = aView.getId();

        //Clear the screen before adding new markers
        clearMarkers();

        //If we're clicking the one that's already selected...
        if (aView.isSelected()) {

            aView.setSelected(false);
            _selected = 0;
            showPersistentOnly();

        } else {
            getDelegate().clearSearch(aView);
            // Tags must match the strings in showMarkersForView. An unknown or null tag loads
            // nothing and leaves the clicked button unselected, while the other buttons are still
            // deselected.
            showMarkersForView((String)aView.getTag());
            for (View button : _buttons) {
                if(button.getId() != _selected){
                    button.setSelected(false);
                }
            }
        }
    }

    /**
     * One listener is shared by all buttons and passes the clicked view to updateSelectedState;
     * only views already in _buttons get it.
     */
    protected void initButtonClickAction(View root){
        if(root!=null){
            View.OnClickListener buttonListener = new View.OnClickListener(){
                @Override public void onClick(View v) {
                    if(DebugConstants.DEBUG) CCLogger.log(TAG, "onClick: ");
                    updateSelectedState(v);
                }
            };
            for (View button : _buttons) {
                button.setOnClickListener(buttonListener);
            }
        }
    }

    protected void showMarkersForView(String tag){
        if ("allLocations".equals(tag)) {
            showAllMarkers();
        } else if ("bookmarks".equals(tag)) {
            showBookmarkedMarkers();
        } else if ("reminders".equals(tag)) {
            showReminderMarkers();
        }
    }

    /**
     * Deselects every button without touching the markers, so no filter appears active during a
     * search.
     */
    public void clearButtonStates(){
        for (View button : _buttons) {
            button.setSelected(false);
        }
        _selected = 0;
    }

    public void showPersistentOnly(){
        if(DebugConstants.DEBUG) CCLogger.log(TAG, "showPersistedOnly: ");
        getDataSource().applyFilter(MapFilterMode.NONE).load();
    }

    /**
     * Each show method applies its filter, loads it, then selects its own button; the button
     * fields must already be set by initViews.
     */
    public void showAllMarkers(){
        if(DebugConstants.DEBUG) CCLogger.log(TAG, "showAllMarkers: ");
        getDataSource().applyFilter(MapFilterMode.ALL).load();
        _allLocations.setSelected(true);
        _selected = _allLocations.getId();
    }

    /**
     * Removes drawn markers first, then asks the data source to reload with its current settings.
     */
    public void reload(){
        clearMarkers();
        getDataSource().reload();
    }

    public void showBookmarkedMarkers(){
        if(DebugConstants.DEBUG) CCLogger.log(TAG, "showBookmarkedMarkers: ");
        getDataSource().applyFilter(MapFilterMode.BOOKMARKS).load();
        _bookmarks.setSelected(true);
        _selected = _bookmarks.getId();
    }

    public void showReminderMarkers(){
        if(DebugConstants.DEBUG) CCLogger.log(TAG, "showReminderMarkers: ");
        getDataSource().applyFilter(MapFilterMode.REMINDERS).load();
        _reminders.setSelected(true);
        _selected = _reminders.getId();
    }

    /**
     * Markers and button states are cleared before the search starts, so results arrive on an
     * empty map.
     */
    public void searchForMarkers(String searchString){
        clearMarkers();
        clearButtonStates();
        getDataSource().search(searchString);
    }

    public void searchForMarkers(Object[] searchIds){
        // A null or empty id array is ignored, leaving markers and buttons as they are.
        if(searchIds!=null && searchIds.length > 0) {
            clearMarkers();
            clearButtonStates();
            getDataSource().search(searchIds);
        }
    }

    public void clearMarkers(){
        if(getDelegate()!=null){
            getDelegate().removeAllMarkers();
        }
    }

    /**
     * Marks the all-locations button as selected; it becomes the stored selection only when no
     * other id is stored.
     */
    public void selectDefaultButton(){
        //recover selected button from system if available
        if(_selected == 0){
            _selected = _allLocations.getId();
        }

        _allLocations.setSelected(true);
    }

    /**
     * Callbacks this manager makes for drawing and removing markers, for reporting empty or
     * finished results, and for clearing the search when a filter button is pressed.
     */
    public static interface MapMarkerManagerDelegate {
        public void onNoMoreResults(boolean isSearching);
        public void onNoResultsForSearch();
        public void showMarkersAtLocations(LocationWrapperFactory.BaseLocation... locations);
        public void clearSearch(View clickedView);
        public void removeAllMarkers();
    }

    /**
     * Rebuilds managers through the Parcel constructor.
     */
    public static final Creator<MapMarkerManager> CREATOR = new Creator<MapMarkerManager>() {
        @Override public MapMarkerManager createFromParcel(Parcel in) {
            return new MapMarkerManager(in);
        }

        @Override public MapMarkerManager[] newArray(int size) {
            return new MapMarkerManager[size];
        }

    };
}
