/*
 * Builds the detail screen for a person who may be stored either as an attendee record or as a
 * shared contact. It is a Parcelable DetailLayoutBuilder. initModelObject resolves the model
 * first, and onPostObjectFetch then either shows a private placeholder or loads the full sections.
 * The overridden hooks fill the header card and the description, and the map builders turn the
 * person's fields into label-to-value maps. When the custom_attendee_fields feature is on, custom
 * field groups add extra entries. Fragment and view access goes through the "Safely" getters,
 * whose InstantiationException is caught and logged so that a step is skipped rather than
 * crashing.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.ContactablePerson;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledTextView;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;

public class AttendeeLayoutBuilder extends DetailLayoutBuilder {
    private static final String TAG = AttendeeLayoutBuilder.class.getSimpleName();

    /**
     * The Parcel constructor only passes the parcel to super, so this class's own fields start
     * empty until initModelObject runs again.
     */
    public static final Parcelable.Creator<AttendeeLayoutBuilder> CREATOR = new Parcelable.Creator<AttendeeLayoutBuilder>() {

        @Override
        public AttendeeLayoutBuilder createFromParcel(Parcel source) {
            return new AttendeeLayoutBuilder(source);
        }

        @Override
        public AttendeeLayoutBuilder[] newArray(int size) {
            return new AttendeeLayoutBuilder[size];
        }
    };
    /**
     * Holds an Attendee, or a Contact when the person is shared as a contact; it is null when no
     * record matched.
     */
    private ContactablePerson _dataObject;
    private final ContactSharingHandler _contactSharingHandler = new ContactSharingHandler();
    /**
     * Together with isPublic, this decides whether the full profile or the private placeholder is
     * shown.
     */
    private boolean isContact;

    public AttendeeLayoutBuilder() {
        super();
    }

    public AttendeeLayoutBuilder(Parcel in) {
        super(in);
    }

    /**
     * Runs after the base class fetch. It shows the one-time inactive dialog, loads the one-tap
     * buttons, and then chooses between the private and full layouts.
     */
    @Override
    protected void onPostObjectFetch(SyncObject fetchedObject) {
        super.onPostObjectFetch(fetchedObject);

        if (fetchedObject != null) {
            // The fetched object's oid is the default contact id; an Attendee replaces it with its
            // own contact id before the one-tap buttons are loaded.
            String contactId = fetchedObject.getOid();

            // Peeling out the bit of relevant information from the fetchedObject
            if (fetchedObject instanceof Attendee) {
                Attendee attendee = (Attendee) fetchedObject;
                // For an unconfirmed attendee, show the 'not yet active' dialog once per event
                if (!attendee.isConfirmed() && !PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(Event.getSelectedEventOid(), PreferencesHelper.HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE)) {
                    // The flag is written before the dialog is shown, so the dialog appears at
                    // most once per selected event even if showing it fails.
                    PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(Event.getSelectedEventOid(), PreferencesHelper.HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE, true);
                    showNotYetActiveDialog();
                }
                contactId = attendee.getContactId();
            }
            loadOneTapButtons(contactId);

            try {
                View detailView = getDetailViewSafely();
                // Dereferences _dataObject, so initModelObject must have found a record. A person
                // who is neither a shared contact nor public gets the description header,
                // container and text hidden and the lock prompt shown.
                if (!isContact && !_dataObject.isPublic()) {
                    View textView = detailView.findViewById(R.id.cc_event_guide_detail_description_section_header);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }

                    View descriptionContainer = detailView.findViewById(R.id.cc_event_guide_detail_description_container);
                    if (descriptionContainer != null) {
                        descriptionContainer.setVisibility(View.GONE);
                    }

                    View description = detailView.findViewById(R.id.cc_event_guide_detail_description);
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }

                    showPrivate(detailView, true);
                } else {
                    // A contact or public person gets the introductory, contact and additional
                    // sections loaded, and the private prompt hidden.
                    loadIntroductoryFields();
                    loadContactInfo();
                    loadAdditionalFields();
                    showPrivate(detailView, false);
                }
            } catch (InstantiationException instantiationException) {
                CCLogger.warn(TAG, "build: failed. e=" + instantiationException.getMessage());
            }
        }
    }

    /**
     * The detail fragment is cast to a support Fragment to get its fragment manager; if it is
     * unavailable, only an error is logged.
     */
    private void showNotYetActiveDialog() {
        try {
            AccessDialog.buildDialog(
                    com.pelnenix.bearing.R.string.attendee_detail_inactive_attendee_modal_header,
                    com.pelnenix.bearing.R.string.attendee_detail_inactive_attendee_modal_body,
                    com.pelnenix.bearing.R.string.universal_ok,
                    null
            ).show(((Fragment) getDetailFragmentSafely()).getFragmentManager());
        } catch (InstantiationException e) {
            CCLogger.error(TAG, "showNotYetActiveDialog", "Unable to show not yet active dialog - detail fragment likely destroyed.", e);
        }
    }


    /**
     * Both views are cast without null checks, so the layout must contain the private prompt and
     * the lock image.
     */
    private void showPrivate(View detailView, boolean show) {
        StyledTextView textView = (StyledTextView) detailView.findViewById(R.id.private_prompt);
        textView.setVisibility(show ? View.VISIBLE : View.GONE);

        StyledImageView imageView = (StyledImageView) detailView.findViewById(R.id.lock);
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutID() {
        return R.layout.view_detail_attendee;
    }

    @Override
    public SyncObject getModelObject() {
        return _dataObject;
    }

    /**
     * First looks up an Attendee whose contact_id equals oid. If that oid is shared as a contact
     * under "attendees", the result is replaced by the Contact with that oid. For example, oid
     * "c1" yields the Attendee with contact_id "c1", or Contact "c1" when it is shared. The result
     * may be null.
     */
    @Override
    public SyncObject initModelObject(String oid) {
        _dataObject = SyncObject.findFirstByField(Attendee.class, "contact_id", oid);
        isContact = _contactSharingHandler.isAContact("attendees", oid);
        if (isContact) {
            _dataObject = SyncObject.findFirstByOid(Contact.class, oid);
        }
        return _dataObject;
    }

    /**
     * Returns the bio, or "" when there is no model or no bio, so callers never receive null.
     */
    @Override
    public String getDetailTextForModelObject() {
        String detailText;

        if (_dataObject == null) {
            detailText = "";
        } else {
            StringBuilder toReturn = new StringBuilder();

            if (!TextUtils.isEmpty(_dataObject.getBio())) {
                toReturn.append(_dataObject.getBio());
            }
            detailText = toReturn.toString();
        }
        return detailText;
    }

    /**
     * Fills the header card from _dataObject, which covers title, subtitle, icon, hidden bookmark,
     * notes and the inactive status. It does nothing when no model was found.
     */
    @Override
    protected void loadCard() {

        if (_dataObject != null) {
            try {
                // load title
                TextView titleTextView = (TextView) getDetailViewSafely().findViewById(R.id.list_item_title);
                titleTextView.setText(getCardTitle());

                // load subtitle/body
                TextView subtitleTextView = (TextView) getDetailViewSafely().findViewById(R.id.list_item_subtitle);

                // Do not show anything if both job title and organization name are empty
                String jobTitle = _dataObject.getJobTitle();
                String organizationName = _dataObject.getOrganizationName();

                // The subtitle joins job title and organisation with a newline only when both are
                // present. "X" and "Y" give "X\nY", an empty title with "Y" gives "Y", and both
                // empty hide the view.
                jobTitle = StringUtility.isNullOrEmpty(jobTitle) ? "" : jobTitle;
                StringBuilder subTitle = new StringBuilder(jobTitle);

                if (!StringUtility.isNullOrEmpty(organizationName) && subTitle.length() > 0) {
                    subTitle.append("\n");
                }

                organizationName = StringUtility.isNullOrEmpty(organizationName) ? "" : organizationName;
                subTitle.append(organizationName);

                if (subTitle.length() > 0) {
                    subtitleTextView.setText(subTitle.toString());
                    subtitleTextView.setVisibility(View.VISIBLE);
                } else {
                    subtitleTextView.setVisibility(View.GONE);
                }

                // load image
                ILoadable asset = _dataObject.getIcon();
                loadAssetAnimated(asset, R.id.list_item_async_image);

                // load bookmark
                final ImageButton bookmarkButton = (ImageButton) getDetailViewSafely().findViewById(R.id.cc_event_compass_list_bookmark);
                // The bookmark button is always hidden on this screen; notes are set up in its
                // place.
                bookmarkButton.setVisibility(View.GONE);
                getDetailFragmentSafely().setupNotes();

                // load not yet active
                TextView statusTextView = (TextView) getDetailViewSafely().findViewById(R.id.list_item_status);
                // The inactive label appears only for an unconfirmed Attendee; a Contact model
                // never shows it.
                if (showNotYetActive()) {
                    statusTextView.setText(ApplicationDelegate.getContext().getResources().getString(com.pelnenix.bearing.R.string.attendee_detail_attendee_not_active));
                    statusTextView.setVisibility(View.VISIBLE);
                } else {
                    statusTextView.setVisibility(View.GONE);
                }
            } catch (InstantiationException instantiationException) {
                CCLogger.warn(TAG, "loadCard: failed.  e=" + instantiationException.getMessage());
            }
        }
    }

    private boolean showNotYetActive() {
        return (_dataObject instanceof Attendee && !((Attendee) _dataObject).isConfirmed());
    }

    @Override
    public String getCardTitle() {
        // Null when there is no model, otherwise the full name with suffix.
        String toReturn = null;

        if (_dataObject != null) {
            toReturn = _dataObject.fullNameWithSuffix();
        }
        return toReturn;
    }

    /**
     * This screen has no related objects to load.
     */
    @Override
    protected void loadRelatedObjects() {
    }

    /**
     * Runs the base description load first, then either relabels the bio header or, with custom
     * attendee fields on, rebuilds the description container.
     */
    @Override
    protected void loadDescription() {
        super.loadDescription();
        try {
            TextView bioTextView = (TextView) getDetailViewSafely().findViewById(R.id.cc_event_guide_detail_description_section_header);
            // With the feature on, the header is hidden and a large top margin is put on the
            // container in its place.
            if (ApplicationSettings.isFeatureEnabled("custom_attendee_fields")) {
                bioTextView.setVisibility(View.GONE);
                ViewGroup containerView = (ViewGroup) getDetailViewSafely().findViewById(R.id.cc_event_guide_detail_description_container);
                LinearLayout.LayoutParams containerMarginParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
                containerMarginParams.topMargin = (int) getDetailFragmentSafely().getResources().getDimension(R.dimen.margin_large);
                containerView.setLayoutParams(containerMarginParams);

                // These early returns leave the container with whatever the base load put there.
                if (_dataObject == null) {
                    return;
                }
                LayoutInflater inflater = getLayoutInflater();

                if (inflater == null) {
                    return;
                }

                JSONArray customFieldData = _dataObject.getCustomFieldFor("bio");

                // The container is rebuilt only when the bio custom-field group has entries;
                // otherwise the base content stays.
                if (customFieldData != null && customFieldData.length() != 0) {
                    final LinkedHashMap<String, String> bio = new LinkedHashMap<String, String>();
                    ContactablePerson.addCustomFieldsTo(bio, customFieldData);
                    final Set<String> fieldNames = bio.keySet();
                    // Clears the base content so that the bio and the custom fields are not shown
                    // twice.
                    containerView.removeAllViews();

                    containerView.setVisibility(View.VISIBLE);
                    boolean addDivider = false;
                    // The plain bio, when present, goes first and makes the next entry start with
                    // a divider.
                    boolean hasBio = !TextUtils.isEmpty(getDetailTextForModelObject());
                    if (hasBio) {
                        TextView descriptionView = (TextView) inflater.inflate(R.layout.cc_event_guide_detail_description_text_view, null);
                        descriptionView.setMovementMethod(new SafeLinkMovementMethod());
                        setDescription(getDetailTextForModelObject(), descriptionView);
                        containerView.addView(descriptionView);
                        addDivider = true;
                    }


                    // Entries follow the map's insertion order, with a divider before each one
                    // except the first overall. A bio plus fields A and B gives bio, divider, A,
                    // divider, B; without a bio it gives A, divider, B.
                    for (String fieldName : fieldNames) {
                        if (addDivider) {
                            inflater.inflate(R.layout.element_detail_divider_bar, containerView);
                        }
                        ViewGroup attrContainer = (ViewGroup) inflater.inflate(R.layout.list_item_contact_element, containerView, false);
                        TextView title = (TextView) attrContainer.findViewById(R.id.list_item_title);
                        TextView titleData = (TextView) attrContainer.findViewById(R.id.list_item_subtitle);
                        title.setText(fieldName);
                        titleData.setText(bio.get(fieldName));
                        containerView.addView(attrContainer);
                        addDivider = true;
                    }
                    // The container is hidden only when neither a bio nor any field was added,
                    // which happens when the custom data yields an empty map.
                    if (!hasBio && !addDivider) {
                        containerView.setVisibility(View.GONE);
                    }
                }
            } else {
                // With the feature off, the header keeps its visibility and only gets the
                // localized bio label.
                bioTextView.setText(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_bio));
            }
        } catch (InstantiationException instantiationException) {
            CCLogger.warn(TAG, "loadDescription", String.format("Unable to load description: %s", instantiationException.getMessage()));
        }
    }

    @Override
    protected LinkedHashMap<String, String> buildPhoneNumberMap() {
        LinkedHashMap<String, String> phoneNumbers = new LinkedHashMap<String, String>();
        extractPhoneNumbers(phoneNumbers, _dataObject);
        if (_dataObject != null && ApplicationSettings.isFeatureEnabled("custom_attendee_fields")) {
            JSONArray customFieldData = _dataObject.getCustomFieldFor("contact");
            ContactablePerson.addCustomFieldsTo(phoneNumbers, customFieldData);
        }
        return phoneNumbers;
    }

    @Override
    protected LinkedHashMap<String, String> buildCustomFieldsMap(String name) {
        LinkedHashMap<String, String> customFields = new LinkedHashMap<String, String>();
        // Reads _dataObject with no null or feature check, so a model must exist before this is
        // called.
        JSONArray customFieldData = _dataObject.getCustomFieldFor(name);
        ContactablePerson.addCustomFieldsTo(customFields, customFieldData);
        return customFields;
    }

    @Override
    protected LinkedHashMap<String, String> buildEmailsMap() {
        LinkedHashMap<String, String> emailMap = new LinkedHashMap<String, String>();
        // Adds at most one entry, keyed by the localized email label; if the label lookup fails,
        // the map is returned empty.
        if (!StringUtility.isNullOrEmpty(_dataObject.getDisplayEmail())) {
            try {
                emailMap.put(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_email), _dataObject.getDisplayEmail());
            } catch (InstantiationException instantiationException) {
                CCLogger.warn(TAG, "buildEmailsMap", String.format("Unable to buildEmailsMap: %s", instantiationException.getMessage()));
            }
        }
        return emailMap;
    }

    @Override
    protected LinkedHashMap<String, String> buildSocialMap() {
        // Entries go in a fixed order: website, second website, LinkedIn, Twitter, Facebook, each
        // only when its URL is non-empty.
        LinkedHashMap<String, String> socialMap = new LinkedHashMap<String, String>();
        try {
            if (!StringUtility.isNullOrEmpty(_dataObject.getWebsite())) {
                socialMap.put(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_website), _dataObject.getWebsite());
            }

            if (!StringUtility.isNullOrEmpty(_dataObject.getWebsite2())) {
                String title;
                // The second site gets the "website two" label whenever the first website is
                // non-null, even if it is empty; otherwise it takes the plain website label.
                if (_dataObject.getWebsite() != null) {
                    title = getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_website_two);
                } else {
                    title = getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_website);
                }

                socialMap.put(title, _dataObject.getWebsite2());
            }

            if (!StringUtility.isNullOrEmpty(_dataObject.getLinkedinUrl())) {
                socialMap.put(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_linkedin), _dataObject.getLinkedinUrl());
            }

            if (!StringUtility.isNullOrEmpty(_dataObject.getTwitterUrl())) {
                // The Twitter label is lowercased before it is used as the key.
                socialMap.put(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.universal_twitter).toLowerCase(), _dataObject.getTwitterUrl());
            }

            if (!StringUtility.isNullOrEmpty(_dataObject.getFacebookUrl())) {
                socialMap.put(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_facebook), _dataObject.getFacebookUrl());
            }
        } catch (InstantiationException instantiationException) {
            CCLogger.warn(TAG, "buildSocialMap: failed to build map.  e=" + instantiationException.getMessage());
        }
        return socialMap;
    }

    @Override
    protected LinkedHashMap<String, String> getAddressConcatenated() {
        LinkedHashMap<String, String> addressMap = new LinkedHashMap<String, String>();
        String address = InformationFormatter.formatAddress(_dataObject);

        if (address.length() > 0) {
            try {
                addressMap.put(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_address), address);
            } catch (InstantiationException instantiationException) {
                CCLogger.warn(TAG, "getAddressConcatenated: failed.  e=" + instantiationException.getMessage());
            }
        }

        if (_dataObject != null && ApplicationSettings.isFeatureEnabled("custom_attendee_fields")) {
            JSONArray customFieldData = _dataObject.getCustomFieldFor("address");
            ContactablePerson.addCustomFieldsTo(addressMap, customFieldData);
        }

        return addressMap;
    }

}
