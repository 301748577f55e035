/*
 * Shows a list of MyNote items in a RecyclerView, one inflated row per note with elapsed time,
 * note text and the note's name as context. The list is replaced as a whole through swapData, and
 * the view model given to setViewModel supplies the deletion handler that binding, clicks and long
 * clicks all consult, so it must be set before any row is bound or tapped. While the handler's
 * selection is empty, a tap opens the linked entity page (context field) or the note's edit page.
 * Otherwise taps and long taps toggle the row's selection and the card's selected state.
 */
package com.pelnenix.bearing.client.eventguide.mynotes.view.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote;
import com.pelnenix.bearing.client.eventguide.mynotes.viewmodel.MyNotesViewModel;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.multiselect.ListItemSelectionHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.SocialSharingHandler;
import com.pelnenix.util.date.DateUtility;

import java.util.List;

/**
 *  Adapter for the my-notes recycler view
 */
public class MyNotesRecyclerAdapter extends RecyclerView.Adapter<MyNotesRecyclerAdapter.ItemViewHolder> {

    /**
     * Null until swapData is first called; getItemCount reports zero for null, so onBindViewHolder
     * is not reached without data.
     */
    protected List<MyNote> data;
    private MyNotesViewModel viewModel;

    public MyNotesRecyclerAdapter() {
    }

    public void setViewModel(MyNotesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_notes, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        MyNote myNote = data.get(position);
        holder.bindView(myNote);
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty list, which also makes isEmpty true.
        return data != null ? data.size(): 0;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public List<MyNote> getData() {
        return data;
    }

    public void swapData(List<MyNote> data) {
        // Keeps the caller's list reference as is, and null is accepted to clear the list.
        // notifyDataSetChanged then rebinds every visible row.
        this.data = data;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        MyNote myNote;
        View cardContainer;
        TextView timeElapsed;
        TextView noteText;
        TextView noteContext;

        ItemViewHolder(View view) {
            super(view);
            cardContainer = view.findViewById(R.id.cc_my_notes_card_container);
            timeElapsed = (TextView) view.findViewById(R.id.cc_my_notes_time_elapsed);
            noteText = (TextView) view.findViewById(R.id.cc_my_notes_text);
            noteContext = (TextView) view.findViewById(R.id.cc_my_notes_context);

            // Only the three text views get listeners; the card container is used only to show the
            // selected state.
            timeElapsed.setOnLongClickListener(this);
            noteText.setOnLongClickListener(this);
            noteContext.setOnLongClickListener(this);

            timeElapsed.setOnClickListener(this);
            noteText.setOnClickListener(this);
            noteContext.setOnClickListener(this);
        }

        void bindView(MyNote myNote) {
            this.myNote = myNote;
            CompassItem compassItem = myNote.getCompassItem();

            // The elapsed time is computed when the row is bound and is not refreshed until it is
            // bound again.
            timeElapsed.setText(DateUtility.getElapsedTimeInSmartFormat(compassItem.getUpdatedAt()));
            noteText.setText(compassItem.getMessage());
            noteContext.setText(myNote.getName());

            // Selection is recomputed on every bind because holders are recycled; without
            // resetting to false, a reused holder would keep the highlight of the row it showed
            // before.
            ListItemSelectionHandler<CompassItem> deletionHandler = viewModel.getDeletionHandler();
            if(!deletionHandler.isEmpty() && deletionHandler.containsItem(myNote.getCompassItem())) {
                cardContainer.setSelected(true);
            } else {
                cardContainer.setSelected(false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            toggleSelection();
            // Returning true consumes the long press, so onClick does not also fire and toggle the
            // selection back.
            return true;
        }

        @Override
        public void onClick(View v) {
            // An empty deletion selection means the list is not in multi-select mode, so the tap
            // navigates instead of selecting.
            if(viewModel.getDeletionHandler().isEmpty()) {
                if(R.id.cc_my_notes_context == v.getId())   {
                    openEntityDetailPage(v);
                } else {
                    openNoteEditPage(v);
                }
            } else {
                toggleSelection();
            }
        }

        private void openEntityDetailPage(final View v) {

            String entityTableName = myNote.getCompassItem().getEntityTableName();
            String entityOid = myNote.getCompassItem().getEntityRecordOid();
            // A null URL means no page exists for this context, and the tap does nothing.
            String nxUrl = SocialSharingHandler.getNxUrlForContext(entityTableName, entityOid);
            if (nxUrl != null) {
                IntentBuilder intentBuilder = new IntentBuilder();
                v.getContext().startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl));
            }
        }

        private void openNoteEditPage(View v) {
            String nxUrl = SocialSharingHandler.getNxUrlForNote(myNote.getCompassItem().getOid());

            // TextUtils.isEmpty covers both null and an empty string, so neither starts an
            // activity.
            if (!TextUtils.isEmpty(nxUrl)) {
                IntentBuilder intentBuilder = new IntentBuilder();
                Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl);
                // The note's compass item travels with the intent so the edit page receives the
                // item itself along with its URL.
                intent.putExtra("compass_item_tag", myNote.getCompassItem());
                v.getContext().startActivity(intent);
            }
        }

        private void toggleSelection() {
            // The handler returns the new selected state, which the card mirrors directly instead
            // of reading it back.
            boolean isSelected = viewModel.getDeletionHandler().toggleSelection(myNote.getCompassItem());
            cardContainer.setSelected(isSelected);
        }
    }
}
