package com.pelnenix.bearing.client.eventguide.detail.adapter;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.Survey;

import java.util.List;

/**
 * The polls or surveys of a session (its own and its tags'), by name.
 */
public class SurveyPollDataBinder extends DetailRowDataBinder<Survey> {

    public SurveyPollDataBinder(RecyclerViewDataBindAdapter adapter, List<Survey> surveys, Session session) {
        super(adapter, surveys);
    }

    @Override
    void bindRow(RowHolder holder, Survey survey) {
        holder.show(survey.getAsString("name"), null, null);
    }

    @Override
    String urlOf(Survey survey) {
        return null;
    }
}
