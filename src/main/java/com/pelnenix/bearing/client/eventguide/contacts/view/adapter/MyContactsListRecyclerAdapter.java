/*
 * Shows the user's contacts in alphabetical sections, with an optional top row giving the number
 * of pending contacts. The contacts arrive through the base adapter's swapCursor. The pending
 * count comes from a second cursor set by swapPendingContactsCursor. While that cursor has rows,
 * getOffSet reports one extra row and getItemViewType makes position 0 the pending row. View types
 * are layout resource IDs, which onCreateViewHolder inflates directly and maps to holders. Taps on
 * contact rows and on the pending row go to the IMyContactsAction listener when one is set.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.contacts.IMyContactsAction;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.view.IShouldShowEmptyView;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

public class MyContactsListRecyclerAdapter extends BaseContactsListRecyclerAdapter implements IShouldShowEmptyView {

    private Cursor pendingContactsCursor;
    private IMyContactsAction myContactsActionListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout ID, so it is inflated with no lookup.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        ViewHolder vh;
        switch (viewType) {
            case R.layout.list_header_nue:
                vh = new SectionHeaderViewHolder(v);
                break;
            case R.layout.list_item_pending_contacts_layout:
                vh = new PendingCountHeaderViewHolder(v);
                break;
            default:
                vh = new ContactItemViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindOffsetViewHolder(RecyclerView.ViewHolder holder, int offset) {
        // Reads pendingContactsCursor directly, so it expects a cursor supplied through
        // swapPendingContactsCursor.
        int count = pendingContactsCursor.getCount();
        PendingCountHeaderViewHolder headerHolder = (PendingCountHeaderViewHolder) holder;
        headerHolder.pendingCount.setText(Integer.toString(count));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        SectionedRecyclerViewAdapter.Section scl = getSectionByIndex(section);
        ((SectionHeaderViewHolder) holder).bind(scl);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int itemPosition) {
        ContactListItem cli = (ContactListItem) getSectionByIndex(section).getList().get(itemPosition);
        ((ContactItemViewHolder) holder).bindView(cli);
    }

    @Override
    public int getOffSet() {
        return hasPendingContacts() ? 1 : 0;
    }

    @Override
    public boolean shouldShowEmpty() {
        // Uses the base adapter's overall item count, not the per-section overload.
        return super.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The pending check runs first, so position 0 is never taken for a section header while
        // the pending row is shown.
        return (hasPendingContacts() && position == 0) ? R.layout.list_item_pending_contacts_layout
                : isHeader(position) ? R.layout.list_header_nue
                : R.layout.list_item_my_contacts_contact;
    }

    public class ContactItemViewHolder extends ItemViewHolder implements View.OnClickListener {
        TextView contactRequested;
        String oid;

        private ContactItemViewHolder(View itemView) {
            super(itemView);

            contactRequested = (TextView) itemView.findViewById(R.id.cc_my_contact_contact_requested);
            itemView.setOnClickListener(this);
        }

        @Override
        void bindView(ContactListItem item) {
            super.bindView(item);
            // valueOf needs status to be the exact name of a Contact.Status constant. The
            // requested label shows only for requested contacts and is hidden otherwise, so
            // recycled rows are reset.
            if (Contact.Status.requested == Contact.Status.valueOf(item.status)) {
                contactRequested.setVisibility(View.VISIBLE);
            } else {
                contactRequested.setVisibility(View.GONE);
            }

            // Kept so that onClick opens the contact this holder last showed.
            oid = item.oid;
        }

        @Override
        public void onClick(View view) {
            if (myContactsActionListener != null) {
                myContactsActionListener.openContactDetail(view.getContext(), oid);
            }
        }
    }

    public class PendingCountHeaderViewHolder extends ViewHolder implements View.OnClickListener {
        TextView pendingCount;

        private PendingCountHeaderViewHolder(View itemView) {
            super(itemView);

            pendingCount = (TextView) itemView.findViewById(R.id.cc_pending_contact_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (myContactsActionListener != null) {
                myContactsActionListener.openPendingContactsList(view.getContext());
            }
        }
    }

    public void setMyContactsActionListener(IMyContactsAction myContactsActionListener) {
        this.myContactsActionListener = myContactsActionListener;
    }

    public void swapPendingContactsCursor(Cursor cursor) {
        // A new cursor can add or remove the pending row, which shifts every position, so the
        // whole list is refreshed.
        pendingContactsCursor = cursor;
        notifyDataSetChanged();
    }

    private boolean hasPendingContacts() {
        return pendingContactsCursor != null && pendingContactsCursor.getCount() > 0;
    }
}
