/*
 * Shows one row of a detail table through a layout builder chosen by table name and lets the
 * builder call back into the fragment to wire up the page's buttons. onCreate picks or restores
 * the builder, onCreateView inflates its layout, and onViewCreated runs build with the row's oid.
 * During build the builder calls the setup methods, which look up views in the inflated layout and
 * read the shown object back through getModelObject. Taps then go to DetailActions, the ratings
 * table, the schedule and reminder code, the share chooser, or the shared URL opener.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.factory.AttendeeLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.ContactLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.DetailLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.LocationLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.OrganizationLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.PageLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.PersonLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.ScheduleCardLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.ScheduleDetailLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.detail.factory.SessionLayoutBuilder;
import com.pelnenix.bearing.client.eventguide.map.GoogleMapInitializer;
import com.pelnenix.bearing.client.eventguide.reminders.IRemindable;
import com.pelnenix.bearing.client.eventguide.reminders.ReminderDialogFragment;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActionResult;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.util.CCLogger;

import java.util.List;
import java.util.UUID;

/**
 * The detail page of the layout-builder design: picks the builder by the argument "tableName"
 * (schedule items: the card with "myScheduleCardView" "true", else the detail), inflates its layout and
 * has it build the row "oid". As the builder's OnBuildCallback it runs the page's actions: note,
 * bookmark, rating, schedule, reminder, share, location link and map preview.
 */
public class DetailFragment extends Fragment implements OnBuildCallback {
    private static final String TAG = DetailFragment.class.getSimpleName();
    /**
     * Key under which the builder itself is parcelled, so a recreated fragment gets the same
     * builder back instead of building a new one.
     */
    private static final String STATE_BUILDER = "detailLayoutBuilder";

    private DetailLayoutBuilder builder;
    private BitmapHandler bitmapHandler;
    /**
     * The location link last given to setupLocation; the map preview reads it when tapped, so it
     * follows later setupLocation calls.
     */
    private String mapUrl;
    /**
     * Kept for onActivityResult, which needs to know which item the reminder dialog acted on.
     */
    private IRemindable remindable;

    private final View.OnClickListener sharedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The URL comes from the tapped view's tag, set by setupLocation, setupLocationLabel
            // or the builder before the listener is attached.
            open(view.getContext(), (String) view.getTag());
        }
    };

    /** Opens an nx:// URL in the app, any other in the browser. */
    static void open(Context context, String url) {
        Intent intent = url.startsWith("nx:")
                ? new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    static DetailLayoutBuilder builderFor(String tableName, Bundle args) {
        // Table names are reduced to their base name first, so the switch sees only the base names
        // listed here.
        switch (EntityMetadata.baseTableNameFor(tableName)) {
            case "attendees":
                return new AttendeeLayoutBuilder();
            case "contacts":
                return new ContactLayoutBuilder();
            case "locations":
                return new LocationLayoutBuilder();
            case "organizations":
                return new OrganizationLayoutBuilder();
            case "pages":
                return new PageLayoutBuilder();
            case "people":
                return new PersonLayoutBuilder();
            case "activities":
                return new SessionLayoutBuilder();
            case "schedule_items":
                // Schedule items use the card design only when the argument is the exact string
                // "true". A missing argument or any other value gives the full detail design.
                return "true".equals(args.getString("myScheduleCardView"))
                        ? new ScheduleCardLayoutBuilder() : new ScheduleDetailLayoutBuilder();
            default:
                // An unknown table gets no builder; onCreate logs it and onCreateView then returns
                // no view.
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore, the parcelled builder keeps what it held. Otherwise a new one is chosen from
        // the arguments.
        builder = savedInstanceState != null ? (DetailLayoutBuilder) savedInstanceState.getParcelable(STATE_BUILDER)
                : builderFor(getArguments().getString("tableName"), getArguments());
        if (builder == null) {
            CCLogger.warn(TAG, "onCreate", "No detail page for table " + getArguments().getString("tableName"));
        } else {
            // Set in both cases, because after recreation this is a new fragment instance and the
            // restored builder must call back into it.
            builder.setDetailFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The builder decides the layout; without a builder the fragment has no view, and find
        // returns null in every setup method.
        return builder == null ? null : inflater.inflate(builder.getLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (builder != null) {
            // Built only after the view exists, because the setup callbacks look up their views
            // through getView().
            builder.build(getArguments().getString("oid"));
        }
        // A share button that the page's builder did not set up has nothing to share.
        View share = find(R.id.cc_event_compass_list_share);
        // Runs after build, so any listener set by setupSharingButton during build is already in
        // place.
        if (share != null && !share.hasOnClickListeners()) {
            share.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when no builder was found; onCreate then sees null again and logs the
        // table once more.
        outState.putParcelable(STATE_BUILDER, builder);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (builder != null) {
            builder.onStop();
        }
    }

    private SyncObject model() {
        // Valid only after the builder has built its object; every caller here runs during or
        // after build.
        return builder.getModelObject();
    }

    private String table() {
        // Derived from the model's class rather than from the "tableName" argument, so notes,
        // bookmarks and sharing use the class's own table name.
        return SyncObject.tableNameForClass(model().getClass());
    }

    /** The session behind the page: the session itself, or the one a schedule item stands for. */
    private Session session() {
        SyncObject model = model();
        return model instanceof Session ? (Session) model
                : model instanceof ScheduleItem ? ((ScheduleItem) model).getBackingActivity() : null;
    }

    private <T extends View> T find(int id) {
        View view = getView();
        // Null before the view is created and after it is destroyed. The cast is unchecked, so a
        // wrong target type fails at the caller's assignment.
        return view == null ? null : (T) view.findViewById(id);
    }

    @Override
    public void setupNotes() {
        final View button = find(R.id.cc_event_guide_detail_note);
        final TextView text = find(R.id.cc_event_guide_detail_note_text);
        if (button == null) {
            return;
        }
        // Without a note the button is unselected and the text is hidden. With one, the text shows
        // the message.
        CompassItem note = DetailActions.noteFor(table(), model().getOid());
        button.setVisibility(View.VISIBLE);
        button.setSelected(note != null);
        if (text != null) {
            text.setText(note == null ? "" : note.getMessage());
            text.setVisibility(note == null ? View.GONE : View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the dialog is confirmed this method runs again to refresh the selected
                // state and text; the listener set again is equivalent.
                DetailActions.editNote(view.getContext(), table(), model().getOid(), new Runnable() {
                    @Override
                    public void run() {
                        setupNotes();
                    }
                });
            }
        });
    }

    @Override
    public void setupBookmarks() {
        View button = find(R.id.cc_event_compass_list_bookmark);
        if (button == null) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setSelected(Bookmark.isBookmark(table(), model().getOid()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state becomes the state toggleBookmark returns: true when
                // a bookmark was just added.
                view.setSelected(DetailActions.toggleBookmark(table(), model().getOid()));
            }
        });
    }

    /** The rating bar shows the average; the user's own rating is kept in the ratings table. */
    @Override
    public void setupRatings() {
        RatingBar ratingBar = find(R.id.cc_event_guide_rating);
        View ratingText = find(R.id.cc_event_compass_list_rating_text);
        final Session session = session();
        // Ratings apply only to a session, including the session behind a schedule item; other
        // pages keep the bar in its layout state.
        if (ratingBar == null || session == null) {
            return;
        }
        ratingBar.setVisibility(View.VISIBLE);
        if (ratingText != null) {
            ratingText.setVisibility(View.VISIBLE);
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Only changes made by the user are written, so setting the bar from code does not
                // create rating rows.
                if (fromUser) {
                    String[] entity = {"activities", session.getOid()};
                    ContentValues row = new ContentValues();
                    row.put("oid", UUID.randomUUID().toString());
                    row.put("entity_table_name", entity[0]);
                    row.put("entity_record_oid", entity[1]);
                    // The bar's float is rounded to a whole number: 3.5 is stored as 4 and 2.4 as
                    // 2.
                    row.put("rating", Math.round(rating));
                    // The session's earlier ratings are deleted before the insert, so at most one
                    // row per session remains in the ratings table.
                    StorageManager.getInstance().getWritableDatabase().delete("ratings",
                            "entity_table_name = ? AND entity_record_oid = ?", entity);
                    StorageManager.getInstance().getWritableDatabase().insertWithOnConflict("ratings", null, row,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });
    }

    @Override
    public void setupAttendeeCount() {
        View attendees = find(R.id.cc_event_compass_list_attendees_text);
        if (attendees != null) {
            // The builder decides whether the page's entity has a check-in count; the view is
            // shown or hidden to match.
            attendees.setVisibility(builder.supportsCheckinCount() ? View.VISIBLE : View.GONE);
        }
    }

    /** Adds the session to the user's schedule or takes it off. */
    @Override
    public void setupSchedulableButton() {
        View button = find(R.id.cc_event_compass_list_schedule);
        final Session session = session();
        if (button == null) {
            return;
        }
        button.setVisibility(session == null ? View.GONE : View.VISIBLE);
        if (session == null) {
            return;
        }
        // Selected when any schedule item points at this session's oid.
        button.setSelected(scheduleItemFor(session) != null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds when no schedule item exists and removes when one does; the list is queried
                // again afterwards so the button reflects what was actually stored.
                ScheduleActionResult.perform(scheduleItemFor(session) == null, session.getOid());
                view.setSelected(scheduleItemFor(session) != null);
            }
        });
    }

    private static ScheduleItem scheduleItemFor(Session session) {
        List<ScheduleItem> items = SyncObject.findByCriteria(ScheduleItem.class,
                "entity_table_name = 'activities' AND entity_record_oid = ?", new String[] {session.getOid()}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public void setupSharingButton() {
        View button = find(R.id.cc_event_compass_list_share);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject and the chooser title are the builder's card title; the shared text
                // is the page's web URL for this row.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, builder.getCardTitle())
                        .putExtra(Intent.EXTRA_TEXT, CompassUriBuilder.buildOEGDetailPageUrl(table(), model().getOid()));
                startActivity(Intent.createChooser(share, builder.getCardTitle()));
            }
        });
    }

    @Override
    public void setupRemindableButton(SyncObject remindable) {
        View button = find(R.id.cc_event_guide_detail_reminder);
        if (button == null) {
            return;
        }
        // A remindable passed by the builder takes precedence; otherwise the session behind the
        // page is used. With neither, the button is hidden.
        final IRemindable session = remindable instanceof IRemindable ? (IRemindable) remindable : session();
        button.setVisibility(session == null ? View.GONE : View.VISIBLE);
        if (session == null) {
            return;
        }
        button.setSelected(Reminder.reminderExistsFor(session));
        this.remindable = session;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReminderDialogFragment dialog = new ReminderDialogFragment();
                dialog.setRemindable(session);
                // The request code 201 must match the one checked in onActivityResult, which
                // refreshes the button when the dialog answers.
                dialog.setTargetFragment(DetailFragment.this, 201);
                dialog.show(getFragmentManager(), "reminder");
            }
        });
    }

    /** The reminder dialog's answer (201): the button shows whether a reminder is set now. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        View button = find(R.id.cc_event_guide_detail_reminder);
        if (requestCode == 201 && button != null && remindable != null) {
            button.setSelected(Reminder.reminderExistsFor(remindable));
        }
    }

    @Override
    public void setupLocation(String url) {
        View link = find(R.id.cc_event_compass_list_location);
        mapUrl = url;
        if (link != null) {
            // A null URL hides the link. The tag and listener are still set, but a hidden view
            // cannot be tapped.
            link.setVisibility(url == null ? View.GONE : View.VISIBLE);
            link.setTag(url);
            link.setOnClickListener(sharedClickListener);
        }
    }

    @Override
    public void setupLocationLabel(String oid, String name) {
        TextView label = find(R.id.cc_event_compass_list_location_text);
        if (label == null) {
            return;
        }
        label.setText(name);
        // The name alone decides visibility. The label is tappable only when an oid is given, and
        // then opens that location's detail page through the shared listener.
        label.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(oid)) {
            label.setTag(NavigatorUrl.detailUrlWithTableNameAndOid("locations", oid));
            label.setOnClickListener(sharedClickListener);
        }
    }

    /** A map of the point with a marker; a tap opens the map link. No coordinates: no map. */
    @Override
    public void setupMapPreview(final Double latitude, final Double longitude) {
        MapView mapView = find(R.id.cc_event_guide_detail_map_preview);
        if (mapView == null) {
            return;
        }
        // Both coordinates are required; one null hides the whole preview.
        mapView.setVisibility(latitude == null || longitude == null ? View.GONE : View.VISIBLE);
        if (latitude == null || longitude == null) {
            return;
        }
        // A MapView draws only after its lifecycle calls are forwarded. Here they are made once,
        // when the preview is set up.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                LatLng point = new LatLng(latitude, longitude);
                new GoogleMapInitializer(false).init(map);
                // Zoom level 16 centred on the point, with a single marker added on it.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(point, 16)));
                map.addMarker(new MarkerOptions().position(point));
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Nothing happens when no map link was set or the fragment is no longer
                        // attached.
                        if (mapUrl != null && getActivity() != null) {
                            open(getActivity(), mapUrl);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initTitleBar(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public View.OnClickListener getSharedClickListener() {
        return sharedClickListener;
    }

    @Override
    public BitmapHandler getBitmapHandler() {
        // Created lazily on the first call and reused afterwards. The first call needs an attached
        // activity for the factory.
        if (bitmapHandler == null) {
            BitmapHandlerFactory factory = new BitmapHandlerFactory(getActivity());
            factory.setDefaultLoadable(com.pelnenix.bearing.R.drawable.image_placeholder);
            bitmapHandler = factory.getBitmapHandler();
        }
        return bitmapHandler;
    }
}
