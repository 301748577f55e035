/*
 * Binds rows of a database cursor of schedule entries to list item views in a RecyclerView,
 * showing name, location, track colour, start and end times, an icon and an accessory button. A
 * Model supplies the column names and the table name, and the table name decides whether rows use
 * an entity oid and may be appointments. The adapter and its inner ViewHolder share one cursor,
 * which getItem moves to a row before each bind. They also share a set of oids whose toggle is
 * pending and a map of toggled states that override the cursor's own value. Row clicks go to the
 * schedule list click listener, while add-button clicks go through one shared listener to the
 * OnToggleListener. getClosestPositionToDate searches start times that it expects in ascending
 * order.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.schedule.BaseScheduleFragment;
import com.pelnenix.bearing.client.eventguide.schedule.schema.IGeneratedScheduleView;
import com.pelnenix.bearing.client.eventguide.schedule.schema.VActivitiesSchema;
import com.pelnenix.bearing.client.eventguide.schedule.schema.VMyScheduleSchema;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.Circle;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledTintableImageView;
import com.pelnenix.view.util.ImageSource;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.sqlcipher.CursorIndexOutOfBoundsException;

/**
 * Adapter over a single cursor; each holder reads the row the cursor is on when it is bound, so
 * every position change goes through getItem or getOidFromCurrentColumn.
 */
public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Copied into every holder on each bind, so a change only shows after enableScheduleAdd
     * triggers a redraw.
     */
    private boolean scheduleAddEnabled = true;
    /**
     * May be null, in which case formatDate yields an empty string and the time fields stay blank.
     */
    private final DateFormat startEndTimePattern;
    private final String multiDayPattern;
    /**
     * Parses stored timestamps of the form year-month-day hour:minute:second.millis in the time
     * zone given to the constructor.
     */
    private final SimpleDateFormat eventDateParser;
    /**
     * Oids whose toggle was already passed to the OnToggleListener; further taps on the same oid
     * are ignored until resetScheduleAddButtonsState or setCursor clears the set.
     */
    private Set<String> disabledScheduleActionOids = new HashSet<String>();
    private OnToggleListener onToggleListener;
    /**
     * Selected state per oid that wins over the cursor's schedule_item_oid column in
     * initAccessoryImage; setCursor does not clear it, so entries outlive a cursor swap.
     */
    private Map<String, Boolean> changedToggleStateMap = new HashMap<String, Boolean>();

    /**
     * Shared with the holders through getItem; moving it for one purpose changes the row any later
     * read sees.
     */
    private Cursor cursor;
    private final Model model;
    private static final String TAG = ScheduleRecyclerAdapter.class.getSimpleName();
    private static boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;
    private BaseScheduleFragment.ScheduleListClickListener scheduleListClickListener;
    private final View.OnClickListener scheduleToggleListener;

    /**
     * Maps logical fields to column names of the backing view; getField returns the column for a
     * logical key such as "schedule_item_oid".
     */
    public interface Model {
        String getField(String fieldName);
        String getTableName();
        String getOidColumn();
        String getStartColumn();
        String getEndColumn();
        String getNameColumn();
        String getLocationColumn();
        String getTrackColumn();
        String getTrackColorColumn();
        String getAssetUrlColumn();
        String getIconNameColumn();
        String getEntityOidColumn();
    }

    public void setOnToggleListener(OnToggleListener onToggleListener){
        this.onToggleListener = onToggleListener;
    }

    /**
     * The time zone only affects parsing; the multi-day pattern is taken once here from the
     * default locale, so a later locale change does not reach existing holders.
     */
    public ScheduleRecyclerAdapter(Cursor cursor, TimeZone tz, DateFormat startEndTimePattern, final Model model){
        super();
        this.cursor = cursor;
        this.model = model;
        this.startEndTimePattern = startEndTimePattern;
        this.multiDayPattern = getMultiDayPattern();
        this.eventDateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        eventDateParser.setTimeZone(tz);

        // One listener instance is shared by all toggle buttons and reads the Bundle that
        // initAccessoryImage stored as the button's tag.
        this.scheduleToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnToggleListener toggleListener = onToggleListener;
                Bundle tag = (Bundle) v.getTag();
                String oid;
                // If this is the my_schedule table use the entity oid which was set to its tag
                if (model.getTableName().equals("a_v_my_schedule_activity_tracks")) {
                    oid = tag.getString("entity_oid");

                    // abort if there is no entity oid
                    // this would be an appointment
                    if (oid == null) {
                        return;
                    }

                } else {
                    oid = tag.getString("oid");
                }
                // The oid is recorded before the callback so that a second quick tap on the same
                // row does nothing until the cursor is replaced. The new state is the inverse of
                // the button's current selection: an unselected button asks for true.
                if (!disabledScheduleActionOids.contains(oid)){
                    disabledScheduleActionOids.add(oid);
                    toggleListener.onChange(!v.isSelected(), oid, (StyledImageView) v);
                }
            }
        };
    }

    /**
     * Clearing the pending oids re-enables every toggle, since the new data is expected to reflect
     * the earlier changes; the whole list is then redrawn.
     */
    public void setCursor(Cursor cursor){
        this.cursor = cursor;
        resetScheduleAddButtonsState();
        notifyDataSetChanged();
    }

    public void resetScheduleAddButtonsState(){
        this.disabledScheduleActionOids.clear();
    }

    /**
     * Stored state is read by initAccessoryImage on the next bind of a row with this oid, before
     * the cursor catches up.
     */
    public void addChangedToggleState(String oid, boolean changedState){
        changedToggleStateMap.put(oid, changedState);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Redraws only when the value really changes, so repeated calls with the same flag cost
     * nothing.
     */
    public void enableScheduleAdd(boolean enable){
        if (scheduleAddEnabled != enable) {
            scheduleAddEnabled = enable;
            notifyDataSetChanged();
        }
    }

    /**
     * Asks the platform for the locale's best pattern holding an abbreviated month and a day, for
     * example "MMM d" in US English. It is called from the constructor, so an override cannot rely
     * on subclass fields.
     */
    protected String getMultiDayPattern() {
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_schedule_nue, parent, false);
        ViewHolder holder = new ViewHolder(model, view, multiDayPattern, scheduleToggleListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof ViewHolder) {
          ViewHolder vh = (ViewHolder) holder;
          // Listener and add flag are set on every bind because holders are recycled across
          // positions.
          vh.setScheduleToggleListener(scheduleToggleListener);
          vh.enableScheduleAdd(scheduleAddEnabled);
          // getItem moves the shared cursor to this position first; it passes null when the cursor
          // is null or closed, and setItem then leaves the views untouched.
          vh.setItem(getItem(position));
      }
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as an empty list.
        return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
    }


    /**
     * Returns the adapter's own cursor moved to the position, not a copy, so the row seen by the
     * caller changes with any later move.
     */
    protected Cursor getItem(int position) {
        Cursor cursor = null;
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.moveToPosition(position);
            cursor = this.cursor;
        }
        return cursor;
    }

    public void setShowAddEventScreenListener(BaseScheduleFragment.ScheduleListClickListener addEventScreenListener) {
        this.scheduleListClickListener = addEventScreenListener;
    }

    /**
     * The Calendar's instant is formatted with the time pattern given to the constructor.
     */
    public String formatDate(Calendar date) {
        return startEndTimePattern != null ? startEndTimePattern.format(date.getTime()) : "";
    }

    /**
     * Returns null for null input or for text that does not fit the parser pattern; parse errors
     * are logged, not thrown.
     */
    public Calendar parseDate(String date) {
        if (date == null) {
            return null;
        }
        Calendar cal;
        try {
            Date d = eventDateParser.parse(date);
            // The Calendar takes the parser's time zone so that later day comparisons and
            // formatting use the same zone as the stored text.
            cal = GregorianCalendar.getInstance();
            cal.setTimeZone(eventDateParser.getTimeZone());
            cal.setTime(d);
        } catch (ParseException e) {
            cal = null;
            CCLogger.error(TAG, "parseDate: ", e.getMessage());
        }
        return cal;
    }

    /**
     * Reads the "start_datetime" column by name rather than through the Model, and returns null
     * when the value cannot be parsed.
     */
    public Calendar getStartDate(int position) {
        Cursor data = getItem(position);
        return parseDate(data.getString(data.getColumnIndex("start_datetime")));
    }

    /**
     * Returns the position that is immediately before or after the given date.
     * If the given date is bigger than the bigger date in the schedule the last day of the schedule is returned.
     * If the given date is smaller than the smaller date in the schedule the first day of the schedule is returned.
     * The returned position is always the first position for that date.
     * Returns -1 when the schedule is empty.
     */
    public int getClosestPositionToDate(Calendar date) {
        // preStartTime and preIndex track the latest start at or before the date; nextStartTime
        // and nextIndex track the earliest start after it.
        Calendar preStartTime = null, nextStartTime = null;
        int nextIndex = 0, preIndex = 0;

        // Do a binary search
        int lo = 0;
        int hi = getItemCount() - 1;

        int mid;

        // Each pass checks both ends of the range first. If the start at lo is after the date,
        // every remaining row is too, so lo becomes next and lo - 1 becomes pre. For starts 9:00,
        // 10:00 and 11:00 with a date of 8:00, row 0 is next, no pre exists, and 0 is returned.
        while (lo <= hi) {
            Calendar item = getStartDate(lo);
            if (item.after(date)) {
                nextStartTime = item;
                nextIndex = lo;
                if (nextIndex > 0) {
                    preIndex = lo - 1;
                    preStartTime = getStartDate(preIndex);
                }
                break;
            }

            // If the start at hi is before the date, hi is the closest earlier row and hi + 1,
            // when it exists, is the closest later one.
            Calendar lastItem = getStartDate(hi);
            if (lastItem.before(date)) {
                preIndex = hi;
                preStartTime = lastItem;
                if (preIndex < getItemCount() - 1) {
                    nextIndex = preIndex + 1;
                    nextStartTime = getStartDate(nextIndex);
                }
                break;
            }

            // The unsigned shift halves the sum without turning negative if lo + hi overflows.
            mid = (lo + hi) >>> 1;
            Calendar midItem = getStartDate(mid);

            if (midItem.after(date)) {
                hi = mid - 1;
            } else if (midItem.before(date)) {
                lo = mid + 1;
            } else {
                // An exact match leaves next unset, so the result is this row moved back to the
                // first one with the same start.
                preIndex = mid;
                preStartTime = getStartDate(preIndex);
                break;
            }
        }

        // Move to the first item for that date.
        if (preStartTime != null) {
            Calendar item;
            // Steps back while the previous row has the same exact start time. For example, rows
            // 3, 4 and 5 all starting at 10:00 with preIndex 5 end with preIndex 3.
            for (int i = preIndex; i - 1 >= 0 && (item = getStartDate(i-1)) != null && item.compareTo(preStartTime) == 0; i--, preIndex--) {
            }
        }

        int index;
        if (preStartTime == null && nextStartTime == null) {
            index = -1;
        } else if (preStartTime == null) {
            index = nextIndex;
        } else if (nextStartTime == null) {
            index = preIndex;
        } else if (date.getTimeInMillis() - preStartTime.getTimeInMillis() < nextStartTime.getTimeInMillis()
                - date.getTimeInMillis()) {
            index = preIndex;
        } else {
            index = nextIndex;
        }

        return index;
    }

    /**
     * A negative position reads the row the cursor is already on. In the my-schedule table the
     * row's entity oid is returned, otherwise its own oid.
     */
    public String getOidFromCurrentColumn(int pos) {
        if (pos >= 0) {
            cursor.moveToPosition(pos);
        }
        String oid = null;
        if (model.getTableName().equals("a_v_my_schedule_activity_tracks")) {
            oid = cursor.getString(cursor.getColumnIndex(model.getEntityOidColumn()));
        } else {
            oid = cursor.getString(cursor.getColumnIndex(model.getOidColumn()));
        }
        return oid;
    }

    /**
     * Inner class so it can use the adapter's date helpers, toggle state map, row click listener
     * and getOidFromCurrentColumn.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, location, track;
        TextView startTime, startDate;
        TextView endTime, endDate;
        Circle circle;
        StyledTintableImageView icon;
        StyledImageView scheduleToggle;
        /**
         * Pattern for the start and end date labels of entries spanning several days.
         */
        String multidayFormat;
        /**
         * Detail link built on each bind and handed to launchSessionDetail on click.
         */
        String nxUrl;
        String scheduleOid;
        private final Model model;
        private View.OnClickListener scheduleToggleListener;
        /**
         * Decided on bind; selects the edit screen rather than the detail screen in onClick.
         */
        private boolean editScheduleEnabled;
        private boolean schedAddEnabled;

        public ViewHolder(final Model model, View itemView, String multidayFormat, View.OnClickListener scheduleToggleListener) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_name);
            location = (TextView) itemView.findViewById(R.id.list_location);
            track = (TextView) itemView.findViewById(R.id.list_track);
            circle = (Circle) itemView.findViewById(R.id.list_track_circle);
            startTime = (TextView) itemView.findViewById(R.id.list_start_time);
            startDate = (TextView) itemView.findViewById(R.id.list_start_date);
            endTime = (TextView) itemView.findViewById(R.id.list_end_time);
            endDate = (TextView) itemView.findViewById(R.id.list_end_date);
            icon = (StyledTintableImageView) itemView.findViewById(R.id.list_item_async_image);
            scheduleToggle = (StyledImageView) itemView.findViewById(R.id.list_add_schedule);
            // The whole row is clickable; the add button has its own listener set in
            // initAccessoryImage.
            itemView.setOnClickListener(this);
            this.multidayFormat = multidayFormat;
            this.model = model;
            this.scheduleToggleListener = scheduleToggleListener;

        }

        /**
         * Appointments link to the schedule_items table with the row's own oid. Other rows link to
         * activities with the oid from getOidFromCurrentColumn, which moves the adapter's cursor
         * back to this same row and, for my-schedule rows, picks the entity oid.
         */
        private String generateUrl(Cursor cursor) {
            String url;
            // If it's an appointment, generate the url for schedule item.
            if (isAppointment(cursor)) {
                Uri.Builder uriBuilder = Uri.parse("nx://detail").buildUpon();
                uriBuilder.appendQueryParameter("tableName", "schedule_items");
                uriBuilder.appendQueryParameter("oid", cursor.getString(cursor.getColumnIndex(model.getOidColumn())));
                url = uriBuilder.toString();
            } else {
                String baseTableName = "activities";
                url = "nx://detail" +
                        String.format("?tableName=%s&oid=%s", baseTableName, getOidFromCurrentColumn(cursor.getPosition()));
            }
            return url;
        }

        /**
         * Only rows of the my-schedule table can be appointments; in that table a null or empty
         * entity oid marks one.
         */
        private boolean isAppointment(Cursor cursor) {
            boolean result = false;

            //is there a related oid? Schedule items will have no related entity
            if (model.getTableName().equals("a_v_my_schedule_activity_tracks")) {
                String relatedEntityOid = cursor.getString(cursor.getColumnIndex(model.getEntityOidColumn()));
                result = TextUtils.isEmpty(relatedEntityOid);
            }
            return result;
        }

        /**
         * Private means an appointment that is editable with zero or fewer sent invitees, the
         * complement of isAppointmentHost among editable appointments.
         */
        private boolean isPrivateAppointment(Cursor cursor) {
            boolean result = false;

            if (isAppointment(cursor)) {
                // appointments that are editable and have no invitees are private ones.
                boolean isEditable = DatabaseQueryHelper.convertStringToBoolean(
                        cursor.getString(cursor.getColumnIndex("is_editable")));
                int numOfInvitees = cursor.getInt(cursor.getColumnIndex("sent_invitees_count"));
                if (isEditable && numOfInvitees <= 0) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Host means an editable appointment with at least one sent invitee.
         */
        private boolean isAppointmentHost(Cursor cursor) {
            boolean result = false;

            if (isAppointment(cursor)) {
                // appointments that are editable and have invitees are host ones.
                boolean isEditable = DatabaseQueryHelper.convertStringToBoolean(
                        cursor.getString(cursor.getColumnIndex("is_editable")));
                int numOfInvitees = cursor.getInt(cursor.getColumnIndex("sent_invitees_count"));
                if (isEditable && numOfInvitees > 0) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Planner-created means an appointment that is not editable and has an empty organizer.
         */
        private boolean isPlannerCreatedAppointment(Cursor cursor) {
            boolean result = false;

            if (isAppointment(cursor)) {
                boolean isEditable = DatabaseQueryHelper.convertStringToBoolean(
                        cursor.getString(cursor.getColumnIndex("is_editable")));
                boolean hasOrganizer = !TextUtils.isEmpty(cursor.getString(
                        cursor.getColumnIndex("organizer")));
                if (!isEditable && !hasOrganizer) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * A null cursor leaves the recycled views showing their previous row. The out-of-bounds
         * exception from the cursor is logged; fields set before it keep the new row's values, and
         * later ones keep the old row's.
         */
        private void setItem(final Cursor cursor) {
            try {
                if (cursor != null) {
                    name.setText(cursor.getString(cursor.getColumnIndex(model.getNameColumn())));
                    location.setText(cursor.getString(cursor.getColumnIndex(model.getLocationColumn())));

                    // With no track column the track text is not touched, so it keeps whatever the
                    // recycled view held.
                    if(!TextUtils.isEmpty(model.getTrackColumn())) {
                        String trackName =  cursor.getString(cursor.getColumnIndex(model.getTrackColumn()));
                        track.setText(trackName);
                    }

                    if(!TextUtils.isEmpty(model.getTrackColorColumn())) {
                        int index = cursor.getColumnIndex(model.getTrackColorColumn());
                        // The colour is only read when the column index is above zero; otherwise a
                        // warning is logged and the circle keeps its previous colour.
                        if(index > 0) {
                            String color = cursor.getString(index);
                            circle.setColor(RGBColor.colorFromString(color));
                        } else {
                            CCLogger.warn(TAG, "setItem: ", "could not get index for track color field.");
                        }
                    }

                    //start date and time
                    Calendar startAsDate = parseDate(cursor.getString(cursor.getColumnIndex(model.getStartColumn())));
                    // An unparseable or null start shows an empty time instead of failing.
                    startTime.setText(startAsDate != null ? formatDate(startAsDate) : "");

                    //end date and time
                    Calendar endAsDate = parseDate(cursor.getString(cursor.getColumnIndex(model.getEndColumn())));
                    endTime.setText(endAsDate != null ? formatDate(endAsDate) : "");

                    //multiday (if needed)
                    boolean isMultiday = startAsDate != null && endAsDate != null
                            && !DateUtility.isSameDay(startAsDate, endAsDate);
                    // The date labels appear only when both times parse and fall on different
                    // days, for example a start late on one day and an end the next morning. Both
                    // labels always change visibility together, so checking startDate stands for
                    // both.
                    if (startAsDate != null && endAsDate != null && isMultiday) {
                        startDate.setText(android.text.format.DateFormat.format(multidayFormat, startAsDate));
                        endDate.setText(android.text.format.DateFormat.format(multidayFormat, endAsDate));
                        if (startDate.getVisibility() != View.VISIBLE) {
                            startDate.setVisibility(View.VISIBLE);
                            endDate.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (startDate.getVisibility() != View.GONE) {
                            startDate.setVisibility(View.GONE);
                            endDate.setVisibility(View.GONE);
                        }
                    }

                    //click event
                    nxUrl = generateUrl(cursor);

                    //scheduleItemOid
                    scheduleOid = cursor.getString(cursor.getColumnIndex(model.getOidColumn()));
                    // Stored for onClick, since the cursor will have moved on by the time the row
                    // is tapped.
                    editScheduleEnabled = isEditScheduleEnabled(cursor);

                    //icon
                    //only set an icon name when the schedule_icons feature is enabled
                    ImageSource.Builder imageSourceBuilder = new ImageSource.Builder()
                            .assetUrl(cursor.getString(cursor.getColumnIndex(model.getAssetUrlColumn())));

                    // The icon name only joins the image source when the "schedule_icons" feature
                    // is on.
                    if(ApplicationSettings.isFeatureEnabled("schedule_icons")) {
                        imageSourceBuilder.iconName(cursor.getString(cursor.getColumnIndex(model.getIconNameColumn())));
                    }
                    ImageSource imageSource = imageSourceBuilder.build();



                    String imageUrl = imageSource.getAssetUrl();
                    // The icon is shown and loaded only when the built source has an asset URL;
                    // otherwise it is hidden so a recycled image does not remain.
                    if (imageUrl != null) {
                        if (icon.getVisibility() != View.VISIBLE) {
                            icon.setVisibility(View.VISIBLE);
                        }
                        icon.setTintColorRes(R.color.list_section_header_base);
                        icon.setImageSource(imageSource);
                        icon.loadImage(imageSource, null);
                    } else {
                        if (icon.getVisibility() != View.GONE) {
                            icon.setVisibility(View.GONE);
                        }
                    }

                    //setup add button
                    initAccessoryImage(cursor);
                }
            } catch (CursorIndexOutOfBoundsException ex) {
                CCLogger.error(TAG, "setItem: ", ex.getMessage());
            }
        }

        /**
         * True only for editable appointments in the my-schedule table.
         */
        private boolean isEditScheduleEnabled(Cursor c) {
            boolean result = false;
            if (model.getTableName().equals("a_v_my_schedule_activity_tracks")) {
                boolean isEditable = DatabaseQueryHelper.convertStringToBoolean(
                        c.getString(c.getColumnIndex("is_editable")));
                if (isEditable && isAppointment(c)) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Setup the accessory image.
         * - When schedule add is enabled and the item is not an appointment, show the add to schedule button
         * - For appointments, check the item state and show the appropriate image.
         *   If the appointment is private (editable, and no guests) don't show the accessory image.
         * - Otherwise hide the accessory image.
         */
        protected void initAccessoryImage(final Cursor cursor) {
            // Clickability, visibility and tint are reset on each bind because the button may come
            // from a row in a different state. Setting a click listener later makes the view
            // clickable again on the add branch.
            scheduleToggle.setClickable(false);
            scheduleToggle.setVisibility(View.VISIBLE);
            scheduleToggle.clearTintAndColorFilter();
            if (schedAddEnabled && cursor != null && !isAppointment(cursor)) {
                Bundle bundle = new Bundle();
                // When the model has an entity column, the oid ends up as the entity oid; for the
                // my-schedule model that is activity_oid, which then keys the toggle state map.
                String oid = "";
                if(!TextUtils.isEmpty(model.getOidColumn())) {
                    oid = cursor.getString(cursor.getColumnIndex(model.getOidColumn()));
                    bundle.putString("oid", oid);
                }
                if(!TextUtils.isEmpty(model.getEntityOidColumn())) {
                    oid = cursor.getString(cursor.getColumnIndex(model.getEntityOidColumn()));
                    bundle.putString("entity_oid", oid);
                }

                boolean isSelected;
                // A locally changed state wins; otherwise the row counts as selected when its
                // schedule_item_oid column is non-null.
                if(!TextUtils.isEmpty(oid) && changedToggleStateMap.containsKey(oid)) {
                    isSelected = changedToggleStateMap.get(oid);
                } else {
                    isSelected = (cursor.getString(cursor.getColumnIndex(model.getField("schedule_item_oid"))) != null);
                }
                scheduleToggle.setSelected(isSelected);
                scheduleToggle.setVisibility(View.VISIBLE);
                scheduleToggle.setTag(bundle);
                scheduleToggle.setOnClickListener(scheduleToggleListener);
                scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.selector_list_schedule_add);

                // Selected buttons get the remove-from-schedule tint.
                if (isSelected) {
                    scheduleToggle.setTint(R.color.list_section_header_base);
                    scheduleToggle.setTintTarget(R.color.schedule_remove_from_schedule_base);
                    scheduleToggle.refreshThemeValues();
                }
            } else if (cursor != null && isAppointment(cursor)) {
                // The order matters. Planner-created rows are not editable and have no organizer,
                // while host and private split editable rows by invitee count. What reaches the
                // final branch is therefore a non-editable appointment with an organizer, shown by
                // the user's invitation state.
                if (isPlannerCreatedAppointment(cursor)) { // appointments without organizer and editable attribute
                    scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.icon_accepted);
                } else if (isAppointmentHost(cursor)) { // hosts appointments
                    scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.icon_appointment);
                } else if (isPrivateAppointment(cursor)) { // private appointments
                    scheduleToggle.setVisibility(View.GONE);
                } else { // guests appointments
                    String invitationStateInString = cursor.getString(cursor.getColumnIndex("my_invitation_state"));
                    // The enum value is taken from the raw my_invitation_state text of the row.
                    ScheduleItemInvitee.State state = ScheduleItemInvitee.State.from(invitationStateInString);
                    switch (state) {
                        case ACCEPTED:
                            scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.icon_accepted);
                            break;
                        case PENDING:
                            scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.icon_tentative);
                            break;
                        case DECLINED:
                            scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.icon_declined);
                            break;
                        default: // any other state shows 'accepted'
                            scheduleToggle.setImageResource(com.pelnenix.bearing.R.drawable.icon_accepted);
                    }
                }
            } else {
                // Hidden when the add button is turned off for a non-appointment row, or when
                // there is no cursor.
                scheduleToggle.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (DEBUG) {
                CCLogger.verbose(TAG, "onClick: ", "position " + Integer.toString(getAdapterPosition()));
            }
            // Editable appointments open the edit screen unless the "appointment_detail_refresh"
            // feature is on, in which case they open the detail screen like other rows. Nothing
            // happens without a click listener.
            if (editScheduleEnabled
                    && scheduleListClickListener != null
                    && !ApplicationSettings.isFeatureEnabled("appointment_detail_refresh")) {
                scheduleListClickListener.showAddEventScreen(scheduleOid);
            } else if (scheduleListClickListener != null) {
                scheduleListClickListener.launchSessionDetail(nxUrl, scheduleOid);
            }
        }

        /**
         * Replaced on every bind so the holder uses the adapter's current listener.
         */
        public void setScheduleToggleListener(View.OnClickListener listener) {
            scheduleToggleListener = listener;
        }

        /**
         * Only stored; it takes effect when initAccessoryImage runs during the next setItem.
         */
        public void enableScheduleAdd(boolean scheduleAddEnabled) {
            schedAddEnabled = scheduleAddEnabled;
        }
    }

    /**
     * Receives the requested new selection, the oid taken from the button's tag, and the button
     * itself; the adapter does not read the returned value.
     */
    public interface OnToggleListener {
        public boolean onChange(boolean newState, String oid, StyledImageView view);
    }

    /**
     * Resolves each logical field through the field map of the generated schedule view. getField
     * returns null without a view, but getTableName calls the view directly.
     */
    private static abstract class GeneratedViewAdapterModel implements Model {
        private IGeneratedScheduleView view;

        @Override
        public String getField (String fieldName) {
            return (view != null) ? view.getFields().get(fieldName) : null;
        }

        public GeneratedViewAdapterModel(IGeneratedScheduleView view) {
            this.view = view;
        }

        @Override
        public String getNameColumn() {
            return getField("name");
        }

        @Override
        public String getTableName() {
            return view.getTableName();
        }

        @Override
        public String getLocationColumn() {
            return getField("location_name");
        }

        @Override
        public String getTrackColumn() {
            return getField("track_name");
        }

        @Override
        public String getTrackColorColumn() {
            return getField("track_color");
        }

        @Override
        public String getAssetUrlColumn() {
            return getField("asset_url");
        }

        @Override
        public String getIconNameColumn() {
            return getField("icon_name");
        }

        @Override

        public String getEndColumn() {
            return getField("end");
        }

        @Override
        public String getStartColumn() {
            return getField("start");
        }
    }

    /**
     * Model for the activities view; a null entity column means initAccessoryImage puts only "oid"
     * in the toggle tag.
     */
    public static class ScheduleAdapterModel extends GeneratedViewAdapterModel {

        public ScheduleAdapterModel(){
            super(new VActivitiesSchema());
        }

        @Override
        public String getOidColumn() {
            return "oid";
        }

        @Override
        public String getEntityOidColumn() {
            return null;
        }
    }

    /**
     * Model for the my-schedule view; activity_oid as the entity column makes toggles and detail
     * links use the related activity rather than the schedule row.
     */
    public static class MyScheduleAdapterModel extends GeneratedViewAdapterModel {

        public MyScheduleAdapterModel() {
            super(new VMyScheduleSchema());
        }

        @Override
        public String getOidColumn() {
            return "oid";
        }

        @Override
        public String getEntityOidColumn() {
            return "activity_oid";
        }
    }
}
