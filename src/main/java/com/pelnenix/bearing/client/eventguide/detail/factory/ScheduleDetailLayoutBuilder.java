package com.pelnenix.bearing.client.eventguide.detail.factory;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.util.StringUtility;

public class ScheduleDetailLayoutBuilder extends ScheduleCardLayoutBuilder {
    private final static String TAG = ScheduleDetailLayoutBuilder.class.getName();

    public int getLayoutID() {
        return R.layout.view_detail_schedule_item;
    }

    /**
     * Ratings are offered only for items linked to a record through a non-empty entity record oid.
     * Unlinked user-created entries get none.
     */
    protected boolean supportsRatings() {
        return _dataObject != null && !StringUtility.isNullOrEmpty(_dataObject.getEntityRecordOid());
    }

    protected boolean supportsCheckins() {
        return false;
    }
}
