/*
 * Shows a schedule item in the full detail layout instead of the card layout, inheriting all
 * loading from the card builder. It changes only ratings support, which here depends on the item,
 * and keeps checkins unsupported.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.util.StringUtility;

public class ScheduleDetailLayoutBuilder extends ScheduleCardLayoutBuilder {
    private final static String TAG = ScheduleDetailLayoutBuilder.class.getName();

    public static final android.os.Parcelable.Creator<ScheduleDetailLayoutBuilder> CREATOR = new android.os.Parcelable.Creator<ScheduleDetailLayoutBuilder>() {
        public ScheduleDetailLayoutBuilder createFromParcel(android.os.Parcel in) { return new ScheduleDetailLayoutBuilder(in); }
        public ScheduleDetailLayoutBuilder[] newArray(int size) { return new ScheduleDetailLayoutBuilder[size]; }
    };

    public ScheduleDetailLayoutBuilder(android.os.Parcel in) { super(in); }
    public ScheduleDetailLayoutBuilder() { }

    public int getLayoutID() {
        return R.layout.view_detail_schedule_item;
    }

    /**
     * Ratings are supported only for a loaded item linked to an entity record. User-created items
     * without an oid get none.
     */
    protected boolean supportsRatings() {
        return _dataObject != null && !StringUtility.isNullOrEmpty(_dataObject.getEntityRecordOid());
    }

    protected boolean supportsCheckins() {
        return false;
    }
}
