/*
 * Binds the single location header row of a detail list: the location name, an embedded map
 * centred on the location with a marker, and an optional note and bookmark button bar.
 * newViewHolder inflates the row and starts the MapView, whose GoogleMap arrives later through
 * onMapReady, while bindViewHolder stores the coordinates and URL on the holder. Either event can
 * happen first, so both paths call setupMap, which draws only once the map and both coordinates
 * are present. Taps on the two toggles go to the data's callback as index 0 (note) or 1
 * (bookmark).
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.map.GoogleMapInitializer;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.LocationDetailMainSection;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.view.StyledCustomToggleButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Supplies exactly one item, built from the one LocationDetailMainSection given at construction.
 */
public class LocationDetailMainSectionDataBinder extends RecyclerViewDataBinder<LocationDetailMainSectionDataBinder.ViewHolder> {


    /**
     * The holder is its own OnMapReadyCallback, so the map delivered by getMapAsync lands in this
     * holder's googleMap field and stays there for later binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

        final TextView name;
        final MapView mapView;
        final StyledCustomToggleButton noteButton;
        final StyledCustomToggleButton bookmarkButton;
        public final View buttonArea;
        public final View divider;
        /**
         * Null until onMapReady runs; bindViewHolder checks it to decide whether the map can be
         * drawn right away.
         */
        GoogleMap googleMap;

        /**
         * These are boxed and unset until setupMapData runs. setupMap unboxes them into LatLng and
         * draws nothing while either is null.
         */
        Double latitude;
        Double longitude;
        /**
         * Read by the map click listener when the tap happens, not when the listener is set, so
         * the latest value passed to setupMapData decides where a tap leads.
         */
        String url;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.view_location_detail_name);
            mapView = (MapView) itemView.findViewById(R.id.map);
            noteButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_note);
            bookmarkButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_bookmark);
            buttonArea = itemView.findViewById(R.id.view_person_detail_main_buttonbar);
            divider = itemView.findViewById(R.id.view_location_detail_divider);
        }

        /**
         * Only records the values; nothing is drawn here, so a caller whose map is already ready
         * must call setupMap afterwards.
         */
        public void setupMapData(Double lat, Double lng, String url) {
            latitude = lat;
            longitude = lng;
            this.url = url;
        }

        @Override
        public void onMapReady(GoogleMap map) {
            // Initialises the Maps SDK with the item's context so that CameraUpdateFactory can be
            // used in setupMap.
            MapsInitializer.initialize(itemView.getContext());
            googleMap = map;
            setupMap();
        }

        /**
         * Does nothing while the map or either coordinate is missing. Otherwise it centres the
         * camera at zoom 12 on the point, e.g. latitude 40.0 and longitude -75.0 give a camera and
         * one marker at (40.0, -75.0).
         */
        public void setupMap() {
            if (googleMap != null && latitude != null && longitude != null) {
                CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(latitude, longitude), 12);
                new GoogleMapInitializer(false).init(googleMap);
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Any tap on the map builds an activity intent from the stored URL and starts it
                // from the MapView's context.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        IntentBuilder intentBuilder = new IntentBuilder();
                        Context context = mapView.getContext();
                        context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, url));
                    }
                });
            }
        }

        /**
         * The MapView's onCreate and onResume are called by hand here rather than by an activity,
         * and must run before getMapAsync. A layout without a map view skips all of this.
         */
        public void initializeMapView() {
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // Set the map ready callback to receive the GoogleMap object
                mapView.onResume();
                mapView.getMapAsync(this);

                // figure out device height, take a certain percentage of it, set mapView height and mapView layout params
                ViewGroup.LayoutParams mapLayoutParams = mapView.getLayoutParams();
                DisplayMetrics displayMetrics = itemView.getContext().getResources().getDisplayMetrics();
                float screenHeight = displayMetrics.heightPixels;
                // The map takes 30% of the screen height, truncated to whole pixels: 1920 px gives
                // 1920 * 0.3 = 576.
                mapLayoutParams.height = (int) (screenHeight * .3);
                mapView.setLayoutParams(mapLayoutParams);

            }
        }
    }


    /**
     * May be null, in which case bindViewHolder leaves the holder untouched.
     */
    private final LocationDetailMainSection data;

    public LocationDetailMainSectionDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, LocationDetailMainSection recyclerViewDataBindItem) {
        super(dataBindAdapter);
        data = recyclerViewDataBindItem;
    }

    @Override
    public LocationDetailMainSectionDataBinder.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View locationMapView = inflater.inflate(R.layout.view_location_detail_main_section, parent, false);
        LocationDetailMainSectionDataBinder.ViewHolder viewHolder = new LocationDetailMainSectionDataBinder.ViewHolder(locationMapView);
        // Runs once for each newly inflated row, not on every bind, so each MapView is created and
        // asks for its map only once.
        viewHolder.initializeMapView();
        return viewHolder;
    }

    @Override
    public void bindViewHolder(LocationDetailMainSectionDataBinder.ViewHolder holder, int position) {

        if (data != null) {
            setupTextView(holder.name, data.getName());
            holder.setupMapData(data.getLatitude(), data.getLongitude(), data.getUrl());
            // On a rebind the map may already be ready, so the new data is drawn now; otherwise
            // onMapReady draws it with the values just stored.
            if(holder.googleMap != null){
                holder.setupMap();
            }

            // A new OpenedEvent is queried on each bind; its setting decides whether the button
            // area and divider show.
            OpenedEvent oe = new OpenedEvent();
            if(oe.isMyStuffEnabled())  {
                holder.buttonArea.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                setupNoteButton(holder.noteButton);
                setupBookmarkButton(holder.bookmarkButton);
            } else {
                holder.buttonArea.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty text hides the view entirely (GONE) instead of showing a blank line.
     */
    private void setupTextView(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The checked state comes from hasNote. The callback is looked up at click time, so one set
     * after binding is still used, and a null callback makes the click do nothing.
     */
    private void setupNoteButton(final StyledCustomToggleButton button) {
        button.setCheckedState(data.hasNote());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicDetailMainCallback detailMainCallback = data.getDetailMainCallback();
                if (detailMainCallback != null) {
                    // 0 = note button
                    detailMainCallback.bottomButtonClicked(0);
                }
            }
        });
    }

    private void setupBookmarkButton(final StyledCustomToggleButton button) {
        button.setCheckedState(data.isBookmarked());
        Context context = button.getContext();
        // The label is picked from the button's selected state as read right after
        // setCheckedState.
        button.setText(button.isSelected()
                ? context.getString(com.pelnenix.bearing.R.string.detail_page_action_bar_bookmarked)
                : context.getString(com.pelnenix.bearing.R.string.detail_page_action_bar_bookmark));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicDetailMainCallback detailMainCallback = data.getDetailMainCallback();
                if (detailMainCallback != null) {
                    // 1 = bookmark button
                    detailMainCallback.bottomButtonClicked(1);
                }
            }
        });
    }


    /**
     * This binder always contributes a single row.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

}
