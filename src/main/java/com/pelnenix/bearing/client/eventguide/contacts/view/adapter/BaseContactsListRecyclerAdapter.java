/*
 * Turns a contacts Cursor into alphabetical sections for a RecyclerView, and supplies the view
 * holders that subclasses inflate and bind. swapCursor rebuilds the section list from every cursor
 * row and then notifies the view. getSectionCount and getItemCount(section) then read that list
 * back for the sectioned base adapter. Each row becomes a ContactListItem that copies its columns,
 * and ItemViewHolder.bindView shows its avatar, name, title and organization. Subclasses pick the
 * view types and create the holders, reusing SectionHeaderViewHolder and ItemViewHolder.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.view.ListSectionedRecyclerViewAdapter;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactsListRecyclerAdapter extends ListSectionedRecyclerViewAdapter {

    @Override
    public int getItemCount(int section) {
        Section scl = getSectionByIndex(section);
        return scl.getList().size();
    }

    @Override
    public int getSectionCount() {
        // Reports 0 when there is no section list yet, instead of failing.
        return getSections() != null ? getSections().size() : 0;
    }

    public void swapCursor(Cursor cursor) {
        // Sections must be rebuilt before notifyDataSetChanged so that the view reads its counts
        // from the new data.
        processCursor(cursor);
        notifyDataSetChanged();
    }

    private void processCursor(Cursor cursor) {
        // Old sections are cleared first, so a null or empty cursor leaves no sections at all.
        getSections().clear();
        if (cursor != null && cursor.getCount() >= 1) {
            // moveToFirst puts the cursor on row 0 before the do-while reads it, and the count
            // check above stops the loop from reading an empty cursor.
            cursor.moveToFirst();
            do {
                ContactListItem cli = new ContactListItem(cursor);
                addToSections(cli);
            } while (cursor.moveToNext());
        }
    }

    // Groups items into sections keyed by the upper-cased first letter of the full name.
    private void addToSections(ContactListItem cli) {
        synchronized (getSections()) {
            // The key is the first character of the FullName string in upper case, so "alice" and
            // "Adam" both land in section "A".
            String initial = cli.getFullName().toString().substring(0, 1).toUpperCase();

            // Sections are appended in the order their initial first appears, so the cursor's row
            // order sets the section order. For example, rows Bob, alice, Ben give section B (Bob,
            // Ben) and then section A (alice).
            if (getSections().size() == 0 || !sectionsContains(initial)) {
                List<ContactListItem> sectionList = new ArrayList<ContactListItem>();
                sectionList.add(cli);

                getSections().add(new ContactListSection(initial, sectionList));
            } else {
                Section scl = getSectionByTitle(initial);
                scl.getList().add(cli);
            }
        }
    }

    @Override
    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class ContactListSection extends Section {
        protected ContactListSection(String title, List<ContactListItem> list) {
            super(title, list);
        }
    }

    protected static class ContactListItem {
        /**
         * Raw column values copied from one cursor row, so the item stays usable after the cursor
         * moves on or is swapped.
         */
        String avatarUrl;
        String displayName;
        String firstName;
        String lastName;
        String suffix;
        String title;
        String status;
        String oid;
        String organization;

        protected ContactListItem(Cursor cursor) {
            this.avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
            this.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            this.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            this.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            this.suffix = cursor.getString(cursor.getColumnIndex("suffix"));
            this.title = cursor.getString(cursor.getColumnIndex("job_title"));
            this.status = cursor.getString(cursor.getColumnIndex("status"));
            this.oid = cursor.getString(cursor.getColumnIndex("oid"));
            this.organization = cursor.getString(cursor.getColumnIndex("organization_name"));
        }

        protected FullName getFullName() {
            // Built fresh on each call from the stored name parts; addToSections uses its string
            // as the section key.
            return new FullName(firstName, lastName, displayName, suffix);
        }
    }

    protected class SectionHeaderViewHolder extends BaseContactsListRecyclerAdapter.ViewHolder {
        TextView header;

        SectionHeaderViewHolder(View itemView) {
            super(itemView);

            header = (TextView) itemView.findViewById(R.id.list_header_title);
        }

        public void bind(SectionedRecyclerViewAdapter.Section section) {
            header.setText(section.getTitle());
        }
    }

    class ItemViewHolder extends ViewHolder {
        RoundedLoadableImageView contactThumbnail;
        TextView contactName;
        TextView title;
        TextView organization;

        ItemViewHolder(View itemView) {
            super(itemView);

            contactThumbnail = (RoundedLoadableImageView) itemView.findViewById(R.id.list_item_async_image);
            contactName = (TextView) itemView.findViewById(R.id.cc_my_contact_contact_name);
            title = (TextView) itemView.findViewById(R.id.cc_my_contact_title);
            organization = (TextView) itemView.findViewById(R.id.cc_my_contact_organization);
        }

        void bindView(ContactListItem item) {
            // Loads the avatar through Glide after passing avatarUrl through
            // BucketUtil.parseBucketFlag. The placeholder shows until the image arrives, and
            // dontAnimate skips the transition.
            Glide.with(contactThumbnail.getContext())
                    .load(BucketUtil.parseBucketFlag(item.avatarUrl))
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(com.pelnenix.bearing.R.drawable.default_avatar_round)
                    .into(contactThumbnail);

            // Built from the same name parts as getFullName, so the shown name matches its section
            // initial.
            contactName.setText(new FullName(item.firstName, item.lastName, item.displayName, item.suffix).toString());

            setTextForTextView(item.title, title);
            setTextForTextView(item.organization, organization);
        }

        private void setTextForTextView(String value, TextView target) {
            // TextUtils.isEmpty treats null and "" alike. Both branches set visibility because
            // holders are recycled, and a view hidden for one contact must show again for the
            // next.
            if (TextUtils.isEmpty(value)) {
                target.setVisibility(View.GONE);
            } else {
                target.setText(value);
                target.setVisibility(View.VISIBLE);
            }
        }
    }
}
