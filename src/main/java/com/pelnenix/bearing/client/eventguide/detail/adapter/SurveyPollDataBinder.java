/*
 * Lists a session's surveys or polls by name. A tap launches the chosen survey through
 * SurveyHelper with the session as context and opens the polling screen once the launch succeeds.
 * urlOf returns null and bindViewHolder sets its own listener, so the base class's URL opening is
 * never used here.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cvent.pollingsdk.init.LaunchStatus;
import com.cvent.pollingsdk.view.PollingSDKActivity;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.pollingsdk.client.SurveyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The polls or surveys of a session (its own and its tags'), by name. A tap opens the poll or survey for the
 * session in the polling screen.
 */
public class SurveyPollDataBinder extends DetailRowDataBinder<Survey> {

    /**
     * The same list given to the base class, kept here so the click handler can look up the survey
     * at a position.
     */
    private final List<Survey> surveys;
    /**
     * Supplies the entity oid for the survey context and metadata.
     */
    private final Session session;

    public SurveyPollDataBinder(RecyclerViewDataBindAdapter adapter, List<Survey> surveys, Session session) {
        super(adapter, surveys);
        this.surveys = surveys;
        this.session = session;
    }

    @Override
    void bindRow(RowHolder holder, Survey survey) {
        holder.show(survey.getAsString("name"), null, null);
    }

    @Override
    String urlOf(Survey survey) {
        // Null makes the base class clear the row's listener; the override then installs the
        // survey launcher.
        return null;
    }

    @Override
    public void bindViewHolder(RowHolder holder, int position) {
        // Must run first: the base call clears the listener, and the launcher set afterwards
        // replaces it.
        super.bindViewHolder(holder, position);
        final Survey survey = surveys.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's context is cast straight to Activity to start the polling screen.
                final Activity activity = (Activity) v.getContext();
                Event event = Event.getSelectedEvent();
                Map<String, Object> metadata = new HashMap<>();
                // Tags the launch with the session as its entity, matching the session oid passed
                // in the survey context.
                metadata.put("entityType", "Session");
                metadata.put("entityOid", session.getOid());
                SurveyHelper.launchSurvey(survey, Survey.generateSurveyContext(event.getOid(), survey.getCventSurveyId(),
                        session.getOid(), null, null), metadata, null, null, event, new LaunchStatus() {
                    @Override
                    public void call(LaunchStatus.LaunchStateEnum launchStateEnum) {
                        if (LaunchStatus.LaunchStateEnum.SUCCESS == launchStateEnum) {
                            // The polling screen opens only on SUCCESS; other outcomes just
                            // return.
                            activity.startActivity(new Intent(activity, PollingSDKActivity.class));
                        }
                        // Reset after every launch outcome, whether or not it succeeded.
                        SurveyHelper.isPreparingToLaunchSurvey = false;
                    }
                });
            }
        });
    }
}
