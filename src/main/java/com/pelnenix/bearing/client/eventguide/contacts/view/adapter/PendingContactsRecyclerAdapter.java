/*
 * Lists pending contact requests in alphabetical sections, with accept and ignore buttons on each
 * row. The rows come from the base adapter's cursor processing, and the view types are layout IDs
 * that onCreateViewHolder inflates directly.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.contacts.ContactShareClickListener;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

public class PendingContactsRecyclerAdapter extends BaseContactsListRecyclerAdapter {

    private ContactShareClickListener shareClickListener;

    @Override
    public int getItemViewType(int position) {
        // Every position is either a section header or a pending-contact row; this adapter has no
        // offset row.
        return isHeader(position) ? R.layout.list_header_nue : R.layout.list_item_my_contact_pending_contact;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        ViewHolder vh;
        switch (viewType) {
            case R.layout.list_header_nue:
                vh = new SectionHeaderViewHolder(v);
                break;
            default:
                vh = new PendingContactItemViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        SectionedRecyclerViewAdapter.Section scl = getSectionByIndex(section);
        ((SectionHeaderViewHolder) holder).bind(scl);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int itemPosition) {
        // Binds only pending-contact holders and leaves any other holder type untouched.
        if (holder instanceof PendingContactItemViewHolder) {
            ContactListItem sli = (ContactListItem) getSectionByIndex(section).getList().get(itemPosition);
            ((PendingContactItemViewHolder) holder).bindView(sli);
        }
    }

    public void setShareClickListener(ContactShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    class PendingContactItemViewHolder extends ItemViewHolder {
        Button acceptButton;
        Button ignoreButton;

        @Override
        void bindView(ContactListItem sli) {
            super.bindView(sli);

            // Both buttons carry the contact's oid as their tag, so the one shared
            // ContactShareClickListener can tell which contact was tapped.
            acceptButton.setTag(sli.oid);
            ignoreButton.setTag(sli.oid);
        }

        private PendingContactItemViewHolder(View itemView) {
            super(itemView);

            acceptButton = (Button) itemView.findViewById(R.id.cc_my_contact_pending_contact_accept_button);
            // The listener is read when the holder is created. Holders built before
            // setShareClickListener keep whatever listener was set at that time, possibly null.
            acceptButton.setOnClickListener(shareClickListener);
            ignoreButton = (Button) itemView.findViewById(R.id.cc_my_contact_pending_contact_ignore_button);
            ignoreButton.setOnClickListener(shareClickListener);
        }
    }
}
