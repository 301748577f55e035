/*
 * Builds the detail screen for a Location. initModelObject stores the Location found by oid in
 * _dataObject, and the other methods read it. After the base fetch, only the contact-info section
 * is loaded, and loadRelatedObjects is replaced with a no-op. loadCard fills the title, then sets
 * up notes, bookmarks, the location link and a map preview. The map builders return
 * insertion-ordered label-to-value maps for the address, phones, up to two emails and social
 * links. setTitleBarText uses the location name when the entity_nicknames feature is enabled.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.detail.OnBuildCallback;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.LinkedHashMap;

/**
 * Class that gathers data about locations and loads them into the detail view.
 */
public class LocationLayoutBuilder extends DetailLayoutBuilder {

    /**
     * Log tag for the errors and warnings below.
     */
    private static final String TAG = LocationLayoutBuilder.class.getSimpleName();
    /**
     * Package-visible and set only by initModelObject; it is null until then or when no Location
     * matches the oid.
     */
    Location _dataObject;

    public LocationLayoutBuilder() {
        super();
    }

    public LocationLayoutBuilder(Parcel in) {
        super(in);
    }

    @Override
    protected void onPostObjectFetch(SyncObject syncObject) {
        super.onPostObjectFetch(syncObject);
        // Locations load only the contact-info section, and only when the fetch returned an
        // object.
        if (syncObject != null) {
            loadContactInfo();
        }
    }

    @Override
    protected void loadRelatedObjects() {
        /* No-op */
    }

    @Override
    public SyncObject getModelObject() {
        return _dataObject;
    }

    @Override
    public int getLayoutID() {
        return R.layout.view_detail_location;
    }

    @Override
    public SyncObject initModelObject(String oid) {
        // Replaces the held Location, which may become null, and returns it.
        _dataObject = SyncObject.findFirstByOid(Location.class, oid);
        return _dataObject;
    }

    @Override
    public String getDetailTextForModelObject() {
        // The Location's own description text, or null when none is loaded.
        return _dataObject == null ? null : _dataObject.getLocationDescription();
    }

    /**
     * Required method, loads and puts the appropriate content into the card.
     * Override this for specific implementation.
     */
    @Override
    protected void loadCard() {
        // Requires _dataObject to be set, because its oid, latitude and longitude are read without
        // a check. Steps run in the order title, notes, bookmarks, location link, map preview.
        try {
            View view = getDetailViewSafely();
            OnBuildCallback fragment = getDetailFragmentSafely();
            TextView firstLine = (TextView) view.findViewById(R.id.list_item_title);
            firstLine.setText(getCardTitle());

            fragment.setupNotes();

            fragment.setupBookmarks();

            // The map URL is built from the oid alone, with a null table name.
            String mapUrl = NavigatorUrl.detailMapUrlWithTableNameAndOid(null, _dataObject.getOid());
            fragment.setupLocation(mapUrl);

            fragment.setupMapPreview(_dataObject.getLatitude(), _dataObject.getLongitude());
        } catch (InstantiationException e) {
            CCLogger.error(TAG, "loadCard:", " encountered exception getting view or fragment", e);
        }
    }

    @Override
    public String getCardTitle() {
        String toReturn = null;
        if (_dataObject != null) {
            toReturn = _dataObject.getName();
        }

        return toReturn;
    }

    protected LinkedHashMap<String, String> getAddressConcatenated() {
        LinkedHashMap<String, String> address = new LinkedHashMap<String, String>();
        // Only the formatted address is listed here, with no custom fields; an empty string adds
        // nothing.
        String addressString = InformationFormatter.formatAddress(_dataObject);
        if (addressString.length() > 0) {
            address.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_address),   addressString);
        }

        return address;
    }

    /**
     * Add all phone number to the LinkedHashMap
     */
    protected LinkedHashMap<String, String> buildPhoneNumberMap() {
        LinkedHashMap<String, String> phones = new LinkedHashMap<String, String>();
        // Holds only the numbers found by the inherited extractPhoneNumbers.
        extractPhoneNumbers(phones, _dataObject);
        return phones;
    }

    /**
     * return the emails in a LinkedHashMap
     *
     * @return a LinkedHashMap<String, String>
     */
    protected LinkedHashMap<String, String> buildEmailsMap() {
        LinkedHashMap<String, String> emails = new LinkedHashMap<String, String>();
        // Up to two entries, each added only when non-empty; _dataObject must be set.
        if (!StringUtility.isNullOrEmpty(_dataObject.getEmail())) {
            emails.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_email), _dataObject.getEmail());
        }

        if (!StringUtility.isNullOrEmpty(_dataObject.getEmail2())) {
            emails.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_email_two), _dataObject.getEmail2());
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
        LinkedHashMap<String, String> social = new LinkedHashMap<String, String>();

        // Entries are ordered website, second website, LinkedIn, Twitter, Facebook, and only
        // non-empty values are included.
        if (!StringUtility.isNullOrEmpty(_dataObject.getWebsite())) {
            if (_dataObject.getWebsite2() != null){
                social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website),   _dataObject.getWebsite());
            }
            else{
                social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website),   _dataObject.getWebsite());
            }
        }

        // The second website gets the "website two" label when the first is non-null, otherwise
        // the plain website label.
        if (!StringUtility.isNullOrEmpty(_dataObject.getWebsite2())) {

            if (_dataObject.getWebsite() != null){
                social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website_two),   _dataObject.getWebsite2());
            }
            else{
                social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website),   _dataObject.getWebsite2());
            }
        }

        if (!StringUtility.isNullOrEmpty(_dataObject.getLinkedinUrl())) {
            social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_linkedin),   _dataObject.getLinkedinUrl());
        }

        if (!StringUtility.isNullOrEmpty(_dataObject.getTwitterUrl())) {
            // The Twitter label is lower-cased.
            social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.universal_twitter).toLowerCase(),   _dataObject.getTwitterUrl());
        }

        if (!StringUtility.isNullOrEmpty(_dataObject.getFacebookUrl())) {
            social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_facebook), _dataObject.getFacebookUrl());
        }

        return social;
    }

    /**
     * Set the title bar text, using the location name when entity nicknames are enabled
     */
    @Override
    protected void setTitleBarText() {
        // With nicknames disabled, the base title logic applies. With them enabled, the location
        // name is used, and a missing Location leaves the title unset.
        if (!ApplicationSettings.isFeatureEnabled("entity_nicknames")) {
            super.setTitleBarText();
        } else {
            if (_dataObject != null) {
                String title = _dataObject.getName();
                try {
                    OnBuildCallback buildCallback = getDetailFragmentSafely();
                    buildCallback.initTitleBar(title);
                } catch (InstantiationException e) {
                    CCLogger.warn(TAG, "setTitleBarText",
                            String.format("Unable to set title bar text: %s", e.getMessage()));
                }
            }
        }
    }

    public static final Parcelable.Creator<LocationLayoutBuilder> CREATOR = new Parcelable.Creator<LocationLayoutBuilder>() {
        // Restores a builder through the Parcel constructor.
        @Override
        public LocationLayoutBuilder createFromParcel(Parcel src) {
            return new LocationLayoutBuilder(src);
        }

        @Override
        public LocationLayoutBuilder[] newArray(int size) {
            return new LocationLayoutBuilder[size];
        }
    };
}
