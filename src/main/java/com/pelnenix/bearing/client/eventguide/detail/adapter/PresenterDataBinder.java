/*
 * Shows a session's presenters as rows. Each row looks up the Person by the presenter's person oid
 * and shows the photo, display name, and a subtitle joined from job title and organization. A tap
 * opens the person's detail screen.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.List;

/**
 * The session's speakers: photo, name, job title and organization; a tap opens the speaker.
 */
public class PresenterDataBinder extends DetailRowDataBinder<Presenter> {

    public PresenterDataBinder(RecyclerViewDataBindAdapter adapter, List<Presenter> presenters) {
        super(adapter, presenters);
    }

    @Override
    void bindRow(RowHolder holder, Presenter presenter) {
        Person person = SyncObject.findFirstByOid(Person.class, presenter.getPersonOid());
        // When no Person has that oid, the row is bound empty, with the title cleared and the
        // subtitle and image hidden.
        if (person == null) {
            holder.show(null, null, null);
            return;
        }
        Asset image = person.imageMainAsset();
        String jobTitle = person.getAsString("job_title");
        String organization = person.getAsString("organization_name");
        // For example, "Chair" and "Board" give "Chair, Board". An empty job title gives just the
        // organization, and an empty organization gives just the job title.
        holder.show(person.displayName(), TextUtils.isEmpty(jobTitle) ? organization
                : TextUtils.isEmpty(organization) ? jobTitle : jobTitle + ", " + organization,
                image != null ? image.getAssetUrl() : null);
    }

    @Override
    String urlOf(Presenter presenter) {
        // The URL is built from the presenter alone, so the tap target exists even when the Person
        // lookup failed.
        return "nx://detail?tableName=people&oid=" + presenter.getPersonOid();
    }
}
