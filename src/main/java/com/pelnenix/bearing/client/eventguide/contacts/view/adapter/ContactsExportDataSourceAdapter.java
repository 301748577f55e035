/*
 * Feeds the ContactItem entries of the adapter's model to a list view, one export-contact row per
 * contact. getView either reuses the AcceptedContactView holder stored in a recycled row's tag, or
 * inflates a new row and holder. It then fills in the name, job title and organization, and gives
 * the thumbnail a loadable for the avatar. The ILoadableHandler from setHandler is handed to each
 * holder and thumbnail only when a row is created, so it should be set before any rows are built.
 * The model callbacks just pass through to ADataSourceAdapter.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

public class ContactsExportDataSourceAdapter extends ADataSourceAdapter {

    public static final String TAG = ContactsExportDataSourceAdapter.class.getSimpleName();

    ImageBinder imageBinder;

    private LayoutInflater mInflater;

    public ContactsExportDataSourceAdapter(Context context, ImageBinder imageBinder) {
        this.imageBinder = imageBinder;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null when the contact is null or has no avatar URL, so the thumbnail has nothing to
     * load. Otherwise the ImageBinder builds the loadable.
     */
    ILoadable getLoadable(Contact object) {
        ILoadable loadable = null;

        if (isLoadable(object)) {
            loadable = imageBinder.getLoadable(object);
        }

        return loadable;
    }

    private ILoadableHandler handler;

    public void setHandler(ILoadableHandler handler) {
        this.handler = handler;
    }

    private boolean isLoadable(Contact object) {
        return (object != null && !StringUtility.isNullOrEmpty(object.getAvatarUrl()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The model holds ContactItem wrappers, and the row shows the Contact inside each one.
        final ContactItem item = (ContactItem) getModel().getItem(position);
        final Contact object = item.getContact();

        AcceptedContactView viewHolder;
        // Only a new row gets a holder. A recycled convertView already carries one in its tag,
        // along with the handler it was built with.
        if (convertView == null) {
            convertView = this.createViewFromResource(convertView, parent, AcceptedContactView.LAYOUT_RESOURCE_ID);
            viewHolder = new AcceptedContactView(convertView, handler);
            viewHolder.contactThumbnail.setBitmapHandler(handler);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AcceptedContactView) convertView.getTag();
        }

        viewHolder.setupView(object);
        // Set on every bind, null included, so a recycled thumbnail never keeps the previous
        // contact's loadable.
        viewHolder.contactThumbnail.setLoadable(getLoadable(object));

        return convertView;
    }

    private View createViewFromResource(View convertView, ViewGroup parent, int resource) {
        // Inflates with attachToRoot set to false so that the list view attaches the row itself; a
        // view that already exists is returned unchanged.
        if (convertView == null) {
            convertView = this.mInflater.inflate(resource, parent, false);
        }

        return convertView;
    }

    @Override
    public void modelDidFinishLoad(IModel model) {
        super.modelDidFinishLoad(model);
    }

    @Override
    public void modelDidFailLoadWithError(IModel model, String error) {
        super.modelDidFailLoadWithError(model, error);
    }

    @Override
    public void modelDidChange(IModel model) {
        super.modelDidChange(model);
    }

    public static class AcceptedContactView {
        private View container;

        public RoundedLoadableImageView contactThumbnail;
        public StyledTextView contactName;
        public StyledTextView organization;
        public StyledTextView jobTitle;

        public static int LAYOUT_RESOURCE_ID = R.layout.list_item_my_contact_export_contact;

        public AcceptedContactView(View container, ILoadableHandler handler) {
            this.container = container;

            initializeViewItems(handler);
        }

        public void setupView(Contact contact) {
            contactName.setText(contact.fullNameWithSuffix());

            // Each field sets its visibility on both branches because the holder is reused for
            // other contacts.
            if (TextUtils.isEmpty(contact.getJobTitle())) {
                jobTitle.setVisibility(View.GONE);
            } else {
                jobTitle.setVisibility(View.VISIBLE);
                jobTitle.setText(contact.getJobTitle());
            }
            if (TextUtils.isEmpty(contact.getOrganizationName())) {
                organization.setVisibility(View.GONE);
            } else {
                organization.setVisibility(View.VISIBLE);
                organization.setText(contact.getOrganizationName());
            }
        }

        void initializeViewItems(ILoadableHandler handler) {
            contactThumbnail = (RoundedLoadableImageView) container.findViewById(R.id.list_item_async_image);
            contactThumbnail.setBitmapHandler(handler);
            contactName = (StyledTextView) container.findViewById(R.id.cc_my_contact_contact_name);
            organization = (StyledTextView) container.findViewById(R.id.cc_my_contact_organization);
            jobTitle = (StyledTextView) container.findViewById(R.id.cc_my_contact_title);
        }
    }
}
