/*
 * Shows the settings layout with an up button and holds the event that the settings apply to.
 */
package com.pelnenix.bearing.client.eventguide.settings;

import android.os.Bundle;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

public class SettingsActivity extends BaseToolbarActivity implements ActiveEventHelper.IActiveEventContext {

    private Event event;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUpButton();

        // This activity is passed as the IActiveEventContext, so the event chosen from the saved
        // state or the intent arrives through setActiveEvent.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.settings_layout;
    }

    @Override
    public Event getActiveEvent() {
        return event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }
}
