package com.pelnenix.bearing.client.eventguide.myschedule;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

/**
 * Fills the "invited by" card of an appointment with its organizer (an attendee, found by ident in the
 * background). The header and card are hidden when the user organized it or the organizer is unknown.
 */
public class InvitedByUpdateTask extends AppointmentDetailUpdateTask<Void, Void, Attendee> {

    private final ScheduleItem item;
    private final TextView header;
    private final RelativeLayout card;

    public InvitedByUpdateTask(ScheduleItem item, TextView header, RelativeLayout card, FragmentActivity activity) {
        super(activity);
        this.item = item;
        this.header = header;
        this.card = card;
    }

    @Override
    protected Attendee doInBackground(Void... params) {
        String organizer = item.getOrganizer();
        // With no organizer, or when the user is the organizer, this returns null, and that null
        // hides the header and card.
        if (organizer == null || organizer.equals(User.getInstance().getIdent())) {
            return null;
        }
        // Also null when no attendee has that ident.
        return SyncObject.findFirstByField(Attendee.class, "ident", organizer);
    }

    @Override
    protected void onPostExecute(Attendee organizer) {
        super.onPostExecute(organizer);
        // Both views are shown only when load returns true.
        int visibility = load(card, organizer) ? View.VISIBLE : View.GONE;
        // Either view may be null; each null one is skipped on its own.
        if (header != null) {
            header.setVisibility(visibility);
        }
        if (card != null) {
            card.setVisibility(visibility);
        }
    }
}
