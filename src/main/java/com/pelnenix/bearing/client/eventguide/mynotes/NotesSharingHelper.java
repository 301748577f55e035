package com.pelnenix.bearing.client.eventguide.mynotes;

import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.util.date.DateUtility;

import java.util.List;

/**
 * The e-mail that exports the notes: a subject naming the event, an HTML body with the event's name
 * and, per note, what it is about, its text and when it was written.
 */
public class NotesSharingHelper {

    /**
     * The event's name is the format argument of the subject string resource.
     */
    public String getEmailSubject(Event event) {
        return ApplicationDelegate.getContext().getString(R.string.my_notes_email_subject, event.getName());
    }

    public String getEmailBody(Event event, List<MyNote> notes) {
        // Names and note texts are HTML-escaped, so a "<" or "&" shows as text. Every note must
        // have a CompassItem.
        StringBuilder body = new StringBuilder("<h2>").append(TextUtils.htmlEncode(event.getName())).append("</h2>");
        for (MyNote note : notes) {
            CompassItem item = note.getCompassItem();
            body.append("<p><b>").append(TextUtils.htmlEncode(note.getName())).append("</b><br/>")
                    .append(TextUtils.htmlEncode(item.getMessage())).append("<br/><i>")
                    .append(DateUtility.MESSAGE_DATE_FORMATTER.format(item.getUpdatedAt())).append("</i></p>");
        }
        return body.toString();
    }
}
