/*
 * Settles in onCreate which note and which entity are being edited. Save then passes both, with
 * the trimmed text, to DetailActions.saveNote and closes the activity. When a note is found, the
 * table and oid are taken from it, so the header name and the saved note refer to that note's
 * entity.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailActions;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SyncObject;

/**
 * The note editor (nx://note): the note given as extra compass_item_tag or by noteOid, else the note
 * on the entity tableName/oid, or a new one there. Save stores it (empty text deletes it) and closes.
 */
public class NoteEditFragment extends Fragment {

    private CompassItem note;
    private String table;
    private String oid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Bundle extras = args.getBundle("com.pelnenix.extraData");
        // getBundle gives null when there are no extras, and that case falls straight through to
        // the oid lookup.
        note = extras == null ? null : (CompassItem) extras.getParcelable("compass_item_tag");
        if (note == null) {
            note = SyncObject.findFirstByOid(CompassItem.class, args.getString("noteOid"));
        }
        // Taken from the note when one was found, because a note opened by oid may come without
        // tableName or oid arguments.
        table = note != null ? note.getEntityTableName() : args.getString("tableName");
        oid = note != null ? note.getEntityRecordOid() : args.getString("oid");
        if (note == null) {
            // Last fallback is the note on this entity. It may still be null; the text then starts
            // empty, and saveNote still gets table and oid.
            note = DetailActions.noteFor(table, oid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_edit_layout, container, false);
        ((TextView) view.findViewById(R.id.cc_note_edit_context)).setText(MyNote.nameOf(table, oid));
        final EditText text = (EditText) view.findViewById(R.id.cc_note_edit_text);
        // Only on a fresh view. After recreation the EditText restores the user's edited text
        // itself, and setting the stored message would overwrite it.
        if (savedInstanceState == null && note != null) {
            text.setText(note.getMessage());
        }
        view.findViewById(R.id.cc_note_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so text of only spaces counts as empty.
                DetailActions.saveNote(note, table, oid, text.getText().toString().trim());
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(com.pelnenix.bearing.R.string.detail_page_note_title);
    }
}
