/*
 * Hosts the live Q&A ask-question screen. onCreate resolves the active event through
 * ActiveEventHelper, passing this activity as the IActiveEventContext whose setter and getter keep
 * it in a field. On a first launch it places a SessionLiveQAAskQuestionFragment in R.id.container
 * and hands that fragment the intent's extras unchanged as its arguments.
 */
package com.pelnenix.bearing.client.eventguide.detail.liveqa;

import android.os.Bundle;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseToolbarActivity;

public class SessionLiveQAAskQuestionActivity extends BaseToolbarActivity implements
        ActiveEventHelper.IActiveEventContext{

    /**
     * Set only through setActiveEvent and returned by getActiveEvent.
     */
    private Event event;

    @Override
    protected int specifyContentViewId() {
        return R.layout.session_live_qa_ask_question_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        showUpButton();

        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        // After recreation the restored fragment, with the question typed so far, stays.
        if (savedInstanceState == null) {
            SessionLiveQAAskQuestionFragment sessionLiveQAAskQuestionFragment =
                    new SessionLiveQAAskQuestionFragment();
            sessionLiveQAAskQuestionFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, sessionLiveQAAskQuestionFragment)
                    .commit();
        }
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
