/*
 * Builds the attendee detail screen for a Contact. initModelObject looks the Contact up by oid and
 * stores it in _dataObject, and every other method reads that field. Once the base fetch finishes
 * with a non-null object, onPostObjectFetch runs the one-tap button, introductory, contact-info
 * and additional-field loaders in that order. loadCard fills the title, subtitle, avatar and
 * notes. loadDescription turns "bio" custom fields into title/subtitle rows when
 * custom_attendee_fields is enabled. The build*Map and getAddressConcatenated overrides return
 * insertion-ordered label-to-value maps whose labels come from string resources.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.detail.OnBuildCallback;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.ContactablePerson;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.StyledImageButton;
import com.pelnenix.view.StyledTextView;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;

/**
 * Class that gathers data about contacts and loads them into the detail view.
 */
public class ContactLayoutBuilder extends DetailLayoutBuilder {

    /**
     * Log tag used by the warning in loadCard.
     */
    private static final String TAG = ContactLayoutBuilder.class.getSimpleName();
    /**
     * Set only by initModelObject and null until then, or when no Contact matches the oid; most
     * readers check for null, but buildCustomFieldsMap requires it to be set.
     */
    private Contact _dataObject;

    public ContactLayoutBuilder() {
        super();
    }

    /**
     * Used by CREATOR when the builder is restored from a Parcel; all restored state is read by
     * the superclass constructor.
     */
    public ContactLayoutBuilder(Parcel in) {
        super(in);
    }

    @Override
    protected void onPostObjectFetch(SyncObject syncObject) {
        super.onPostObjectFetch(syncObject);
        // A null object skips every section loader, so the screen keeps only what the superclass
        // call produced; the one-tap buttons are loaded first and are keyed by the object's oid.
        if (syncObject != null) {
            loadOneTapButtons(syncObject.getOid());
            loadIntroductoryFields();
            loadContactInfo();
            loadAdditionalFields();
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.view_detail_attendee;
    }

    @Override
    public SyncObject getModelObject() {
        return _dataObject;
    }

    @Override
    public SyncObject initModelObject(String oid) {
        // Replaces any previously held Contact; the result may be null and is also returned to the
        // caller.
        _dataObject = SyncObject.findFirstByOid(Contact.class, oid);
        return _dataObject;
    }

    @Override
    public String getDetailTextForModelObject() {
        // Returns null with no Contact, otherwise the bio or an empty string; loadDescription
        // treats both empty cases alike through TextUtils.isEmpty when deciding on dividers.
        String toReturn;
        if (_dataObject == null) {
            toReturn = null;
        } else {
            StringBuilder toReturnBuf = new StringBuilder();
            if (!TextUtils.isEmpty(_dataObject.getBio())) {
                toReturnBuf.append(_dataObject.getBio());
            }
            toReturn = toReturnBuf.toString();
        }
        return toReturn;
    }

    /**
     * Required method, loads and puts the appropriate content into the card.
     * Override this for specific implementation.
     */
    @Override
    protected void loadCard() {
        // Without a Contact the card is left untouched.
        if (_dataObject != null) {
            try {
                View view = getDetailViewSafely();
                // Contacts never show the bookmark button, so it is hidden whenever the layout
                // contains it.
                StyledImageButton bookmarkButton = (StyledImageButton) view.findViewById(R.id.cc_event_compass_list_bookmark);
                if (bookmarkButton != null) {
                    bookmarkButton.setVisibility(View.GONE);
                }

                // The warning header is only made visible here and is never hidden by this method.
                if (_dataObject.isScannedContact()) {
                    StyledTextView scannedWarning = (StyledTextView) view.findViewById(R.id.cc_event_guide_scanned_contact_warning_header);
                    scannedWarning.setVisibility(View.VISIBLE);
                }

                TextView firstLine = (TextView) view.findViewById(R.id.list_item_title);
                firstLine.setText(getCardTitle());

                // The subtitle joins job title and organization. For example, "Engineer" and "Org"
                // give "Engineer\nOrg", an empty title with "Org" gives "Org" with no leading
                // newline, and both empty hide the subtitle.
                TextView subTitle = (TextView) getDetailViewSafely().findViewById(R.id.list_item_subtitle);
                String titleStr = _dataObject.getJobTitle();
                String organizationStr = _dataObject.getOrganizationName();
                if (StringUtility.isNullOrEmpty(titleStr)) {
                    titleStr = "";
                }
                StringBuilder sb = new StringBuilder(titleStr);
                // The newline is added only when both parts are non-empty, because sb already
                // holds the title at this point.
                if (!StringUtility.isNullOrEmpty(organizationStr) && sb.length() > 0) {
                    sb.append("\n");
                }

                if (StringUtility.isNullOrEmpty(organizationStr)) {
                    organizationStr = "";
                }
                sb.append(organizationStr);

                if (sb.length() > 0) {
                    subTitle.setText(sb.toString());
                    subTitle.setVisibility(View.VISIBLE);
                } else {
                    subTitle.setVisibility(View.GONE);
                }

                // The avatar is loaded asynchronously into the card's image view.
                ILoadable avatarImage = _dataObject.getIcon();
                loadAssetAnimated(avatarImage, R.id.list_item_async_image);

                OnBuildCallback fragment = getDetailFragmentSafely();
                fragment.setupNotes();
            } catch (InstantiationException e) {
                CCLogger.warn(TAG, "loadCard: failed.  e=" + e.getMessage());
            }
        }
    }

    @Override
    public String getCardTitle() {
        // Full name including suffix, or null when no Contact is loaded.
        String toReturn = null;
        if (_dataObject != null) {
            toReturn = _dataObject.fullNameWithSuffix();
        }

        return toReturn;
    }

    @Override
    String getTagDetailBaseUrl() {
        // The %s placeholder is filled with a tag oid; results are requested 20 per page.
        return "nx://multilevelList/?listName=PeopleByTag&listLevel=1&tag_oid=%s&queryPageSize=20";
    }

    //Region: <Description>

    @Override
    protected void loadDescription() {
        // The superclass fills the description first, and this override then adjusts the header
        // and adds custom rows.
        super.loadDescription();
        try {
            TextView header = (TextView)getDetailViewSafely().findViewById(R.id.cc_event_guide_detail_description_section_header);
            // With custom fields enabled, the header is hidden and the container gets a large top
            // margin instead; the cast requires the container to sit inside a LinearLayout.
            if(ApplicationSettings.isFeatureEnabled("custom_attendee_fields")) {
                header.setVisibility(View.GONE);

                ViewGroup container = (ViewGroup)getDetailViewSafely().findViewById(R.id.cc_event_guide_detail_description_container);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)container.getLayoutParams();
                params.topMargin = (int)getDetailFragmentSafely().getResources().getDimension(R.dimen.margin_large);
                container.setLayoutParams(params);

                if(_dataObject != null){
                    // A null or empty "bio" array adds nothing and leaves the container's
                    // visibility as the superclass set it.
                    JSONArray customFieldArray = _dataObject.getCustomFieldFor("bio");
                    if(customFieldArray != null && customFieldArray.length() != 0){
                        LinkedHashMap<String,String> bio = new LinkedHashMap<String, String>();
                        ContactablePerson.addCustomFieldsTo(bio, customFieldArray);
                        Set<String> keys = bio.keySet();
                        boolean needsDivider = false;
                        //Check to see if we are going to need a divider or not.
                        if(!TextUtils.isEmpty(getDetailTextForModelObject())){
                            needsDivider = true;
                        }

                        container.setVisibility(View.VISIBLE);
                        View description = (View)getDetailViewSafely().findViewById(R.id.cc_event_guide_detail_description);
                        if(!needsDivider){
                            description.setVisibility(View.GONE);
                        }

                        // If no inflater is available, the container is still shown but no rows
                        // are added.
                        if(getLayoutInflater() != null) {
                            for (String key : keys) {
                                if(needsDivider){
                                    // Passing the container as root attaches the divider
                                    // immediately, so it lands before the row added below.
                                    getLayoutInflater().inflate(R.layout.element_detail_divider_bar, container);
                                }

                                // Inflated without attaching so that the row's title and subtitle
                                // can be filled before addView places it after any divider.
                                ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.list_item_contact_element, container, false);
                                TextView title = (TextView) item.findViewById(R.id.list_item_title);
                                TextView subtitle = (TextView) item.findViewById(R.id.list_item_subtitle);

                                title.setText(key);
                                subtitle.setText(bio.get(key));

                                container.addView(item);
                                // Every row after the first gets a divider in front of it.
                                needsDivider = true;
                            }
                        }
                    }

                }

            } else {
                // With the feature disabled, the header is simply labelled with the bio string.
                header.setText(getDetailFragmentSafely().getResources().getString(com.pelnenix.bearing.R.string.cc_bio));
            }
        }catch(InstantiationException ignored) {}
    }

    //Endregion

    //Region: Contact Info

    @Override
    protected LinkedHashMap<String, String> getAddressConcatenated() {
        // The formatted address comes first under the address label, and custom "address" fields
        // follow when the feature is on; an empty formatted string adds no entry.
        LinkedHashMap<String, String> address = new LinkedHashMap<String, String>();
        String addressString = InformationFormatter.formatAddress(_dataObject);
        if (addressString.length() > 0) {
            address.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_address), addressString);
        }

        if(_dataObject != null && ApplicationSettings.isFeatureEnabled("custom_attendee_fields")){
            JSONArray customFieldArray = _dataObject.getCustomFieldFor("address");
            ContactablePerson.addCustomFieldsTo(address, customFieldArray);
        }

        return address;
    }

    /**
     * Add all phone number to the LinkedHashMap
     */
    protected LinkedHashMap<String, String> buildPhoneNumberMap() {
        LinkedHashMap<String, String> phones = new LinkedHashMap<String, String>();
        // The inherited extractPhoneNumbers fills the standard numbers first, so custom "contact"
        // fields appear after them.
        extractPhoneNumbers(phones, _dataObject);

        if(_dataObject != null && ApplicationSettings.isFeatureEnabled("custom_attendee_fields")){
            JSONArray customFieldArray = _dataObject.getCustomFieldFor("contact");
            ContactablePerson.addCustomFieldsTo(phones, customFieldArray);
        }

        return phones;
    }

    @Override
    protected LinkedHashMap<String, String> buildCustomFieldsMap(String customFieldType){
        LinkedHashMap<String, String> webCustomFields = new LinkedHashMap<String, String>();
        // Unlike the other builders, this one dereferences _dataObject without a null check.
        JSONArray customFieldArray = _dataObject.getCustomFieldFor(customFieldType);
        ContactablePerson.addCustomFieldsTo(webCustomFields, customFieldArray);

        return webCustomFields;
    }

    /**
     * return the emails in a LinkedHashMap
     *
     * @return a LinkedHashMap<String, String>
     */
    protected LinkedHashMap<String, String> buildEmailsMap() {
        LinkedHashMap<String, String> emails = new LinkedHashMap<String, String>();
        // Only the single display email is listed, and only when it is non-empty.
        if (_dataObject != null && !StringUtility.isNullOrEmpty(_dataObject.getDisplayEmail())) {
            emails.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_email), _dataObject.getDisplayEmail());
        }
        return emails;
    }

    /**
     * return the website, facebook, linkedin, twitter in a LinkedHashMap
     *
     * @return a LinkedHashMap<String, String>
     */
    @Override
    protected LinkedHashMap<String, String> buildSocialMap() {
        // Entries are ordered website, second website, LinkedIn, Twitter, Facebook, and each is
        // included only when its value is non-empty.
        LinkedHashMap<String, String> social = new LinkedHashMap<String, String>();

        if (_dataObject != null){
            if (!StringUtility.isNullOrEmpty(_dataObject.getWebsite())) {
                if (_dataObject.getWebsite2() != null){
                    social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website), _dataObject.getWebsite());
                }
                else{
                    social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website), _dataObject.getWebsite());
                }
            }

            // The second website is labelled as "website two" when the first website is non-null,
            // otherwise with the plain website label. For example, a null first website and a set
            // second one yield a single entry under the website label.
            if (!StringUtility.isNullOrEmpty(_dataObject.getWebsite2())) {

                if (_dataObject.getWebsite() != null){
                    social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website_two), _dataObject.getWebsite2());
                }
                else{
                    social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website), _dataObject.getWebsite2());
                }
            }

            if (!StringUtility.isNullOrEmpty(_dataObject.getLinkedinUrl())) {
                social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_linkedin), _dataObject.getLinkedinUrl());
            }

            if (!StringUtility.isNullOrEmpty(_dataObject.getTwitterUrl())) {
                // The Twitter label is lower-cased, unlike the other labels.
                social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.universal_twitter).toLowerCase(), _dataObject.getTwitterUrl());
            }

            if (!StringUtility.isNullOrEmpty(_dataObject.getFacebookUrl())) {
                social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_facebook), _dataObject.getFacebookUrl());
            }
        }

        return social;
    }

    //Endregion


    public static final Parcelable.Creator<ContactLayoutBuilder> CREATOR = new Parcelable.Creator<ContactLayoutBuilder>() {
        // Restores a builder by delegating to the Parcel constructor.
        @Override
        public ContactLayoutBuilder createFromParcel(Parcel src) {
            return new ContactLayoutBuilder(src);
        }

        @Override
        public ContactLayoutBuilder[] newArray(int size) {
            return new ContactLayoutBuilder[size];
        }
    };
}
