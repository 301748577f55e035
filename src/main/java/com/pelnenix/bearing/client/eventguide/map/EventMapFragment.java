/*
 * Picks the map in onCreate from the arguments, builds or restores a MapMarkerManager, and paints
 * the map's unpacked PNG as the MapView background. Markers load only from onMapReady, where the
 * manager is told to reload, to find the requested location, or to show every marker; it answers
 * through the delegate methods, which clear and add markers and end each load in onNoMoreResults.
 * The fragment keeps each marked location in shown, the one list that both camera fitting and tap
 * hit-testing read, and keeps the last fitted zoom in zoom, which sizes both the fit and the tap
 * radius.
 */
package com.pelnenix.bearing.client.eventguide.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.maps.model.MapMarkerManager;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory.BaseLocation;
import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;
import com.pelnenix.bearing.client.maps.view.popup.SummaryPopup;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.file.FileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of nx://map: an event map (its image, unpacked by MapInflateManager, behind the
 * location markers), the footer filters, a search, and a marker's popup that opens its item or the
 * items at that location. nx://map/?oid=<location> opens that location's map with its popup;
 * nx://map/?tableName=maps&oid=<map> opens that map; nx://map the event's first map.
 */
public class EventMapFragment extends Fragment implements MapMarkerManager.MapMarkerManagerDelegate, OnMapReadyCallback,
        GoogleMap.OnMapClickListener {

    private static final String STATE_MANAGER = "mapMarkerManager";
    /** The stand-in map draws the world 256dp wide at zoom 0; markers are fitted into FIT_DP. */
    private static final double FIT_DP = 160;
    /**
     * Tap radius in dp; onMapClick turns it into degrees at the current zoom.
     */
    private static final double TOUCH_DP = 24;
    /**
     * Upper bound for a fitted zoom, and the zoom used for a single point or for a callout before
     * any fit.
     */
    private static final float MAX_ZOOM = 18;

    private Map map;
    private String locationOid;
    private MapMarkerManager manager;
    private boolean restored;
    private MapView mapView;
    private GoogleMap googleMap;
    private ViewGroup popupContainer;
    private SummaryPopup popup;
    private MenuItem searchItem;
    /**
     * Locations in the order their markers were added; the marker objects are not kept, so this
     * list is what hit-tests and fits use.
     */
    private final List<BaseLocation> shown = new ArrayList<>();
    private float zoom = MAX_ZOOM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        String oid = getArguments().getString("oid");
        boolean isMap = "maps".equals(getArguments().getString("tableName"));
        locationOid = isMap ? null : oid;
        // Three cases: no oid takes the event's maps by pk and uses the first; tableName "maps"
        // selects that map; any other oid is a location, and its map is found through
        // locations.map_oid. If nothing matches, map is null and the image, title and marker load
        // are all skipped.
        List<Map> maps = SyncObject.findByCriteria(Map.class, oid == null ? null
                : isMap ? "oid = ?" : "oid IN (SELECT map_oid FROM locations WHERE oid = ?)",
                oid == null ? null : new String[] {oid}, "pk");
        map = maps.isEmpty() ? null : maps.get(0);
        // A restored manager reloads its own state in onMapReady instead of starting a new search,
        // and is given this fragment as its delegate again.
        restored = savedInstanceState != null;
        if (restored) {
            manager = savedInstanceState.getParcelable(STATE_MANAGER);
            manager.setDelegate(this);
        } else {
            manager = new MapMarkerManager(map, null, this);
        }
        popup = new SummaryPopup(getActivity(), map == null ? null : map.getOid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_event_map, container, false);
        mapView = (MapView) root.findViewById(R.id.map);
        mapView.onCreate(null);
        if (map != null) {
            // Same path layout MapInflateManager writes; createFromPath gives null while the file
            // is missing, as before the first unpack, and the background is then left as it is.
            Drawable image = Drawable.createFromPath(FileManager.getAssetsAbsolutePath() + Event.getSelectedEventOid()
                    + "/maps/" + map.getOid() + ".png");
            if (image != null) {
                mapView.setBackground(image);
            }
        }
        popupContainer = (ViewGroup) root.findViewById(R.id.map_popup_container);
        manager.initViews(root);
        mapView.getMapAsync(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (map != null) {
            getActivity().setTitle(map.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_MANAGER, manager);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Interactive, so the initializer keeps the tap handler and this fragment's listener, set
        // next, is the one used.
        new GoogleMapInitializer(true).init(googleMap);
        googleMap.setOnMapClickListener(this);
        // Without a map the base map shows with no markers.
        if (map == null) {
            return;
        }
        if (restored) {
            manager.reload();
        } else if (locationOid != null) {
            manager.searchForMarkers(new Object[] {locationOid});
        } else {
            manager.showAllMarkers();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.full_text_search_fragment, menu);
        searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                manager.searchForMarkers(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void clearSearch(View clickedView) {
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    @Override
    public void removeAllMarkers() {
        // Cleared together with the drawn markers so later fits and taps see only what is on the
        // map; googleMap is still null if this runs before onMapReady.
        shown.clear();
        if (popup.getPopupView() != null) {
            popup.getPopupView().setVisibility(View.GONE);
        }
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    @Override
    public void showMarkersAtLocations(BaseLocation... locations) {
        for (BaseLocation location : locations) {
            shown.add(location);
            // Needs googleMap, which holds because loads start only from onMapReady.
            googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    /**
     * A load is complete: the camera goes to the location to call out, with its popup, or fits
     * the markers.
     */
    @Override
    public void onNoMoreResults(boolean isSearching) {
        // With a callout the camera keeps its current zoom and is only centred.
        BaseLocation callout = manager.getCurrentCalloutLocation();
        if (callout != null) {
            showPopup(callout);
        } else if (!shown.isEmpty()) {
            // Bounds start at the opposite extremes, so the first location sets all four.
            double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
            for (BaseLocation location : shown) {
                minLat = Math.min(minLat, location.getLatitude());
                maxLat = Math.max(maxLat, location.getLatitude());
                minLng = Math.min(minLng, location.getLongitude());
                maxLng = Math.max(maxLng, location.getLongitude());
            }
            double span = Math.max(maxLat - minLat, maxLng - minLng);
            // At zoom z the world's 360 degrees span 256·2^z dp, so s degrees take 256·2^z·s/360
            // dp; solving for FIT_DP gives z = log2(FIT_DP·360/(256·s)). A span of 0.01 gives
            // log2(22500) ≈ 14.46; 0.0001 gives about 21.1, capped to 18; a span of 0, a single
            // place, would make the log infinite and takes MAX_ZOOM.
            zoom = span == 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.log(FIT_DP * 360 / (256 * span)) / Math.log(2));
            moveCamera((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        }
    }

    @Override
    public void onNoResultsForSearch() {
        Toast.makeText(getActivity(), R.string.map_search_no_results, Toast.LENGTH_SHORT).show();
    }

    /**
     * A tap near a marker shows its popup; elsewhere it closes the popup.
     */
    @Override
    public void onMapClick(LatLng point) {
        // TOUCH_DP in degrees at the last fitted zoom: at zoom 14, 24·360/(256·16384) ≈ 0.00206.
        // Each closer hit shrinks reach, so the nearest marker inside the radius wins; distance
        // mixes latitude and longitude degrees directly.
        double reach = TOUCH_DP * 360 / (256 * Math.pow(2, zoom));
        BaseLocation nearest = null;
        for (BaseLocation location : shown) {
            double distance = Math.hypot(location.getLatitude() - point.latitude, location.getLongitude() - point.longitude);
            if (distance < reach) {
                reach = distance;
                nearest = location;
            }
        }
        if (nearest != null) {
            showPopup(nearest);
        } else {
            popup.dismiss();
        }
    }

    private void moveCamera(double latitude, double longitude) {
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), zoom)));
    }

    /**
     * Centres the location; the popup's pointer sits on the map's centre.
     */
    private void showPopup(final BaseLocation location) {
        moveCamera(location.getLatitude(), location.getLongitude());
        popup.setItem(new ILocationItem() {
            @Override
            public BaseLocation getLocation() {
                return location;
            }
        });
        View view = popup.show(popupContainer);
        // Only a view not yet in the container is added and given listeners, so a view shown again
        // is not added twice or given a second set of listeners.
        if (view.getParent() == null) {
            popupContainer.addView(view);
            // A popup taller than the room above the map's centre moves down to stay below the bar.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    // A top of -40 gives a shift of 40 px; a top of zero or more resets the shift
                    // to 0.
                    v.setTranslationY(Math.max(0, -top));
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's tag is read as the nx URL to open; when IntentBuilder gives no
                    // intent, nothing opens.
                    Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), (String) v.getTag());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
