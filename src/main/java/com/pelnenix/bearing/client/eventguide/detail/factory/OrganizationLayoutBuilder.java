/*
 * Builds the detail screen for an organization record. It looks up the Organization by oid, then
 * fills the card with its name, main image and location link. It also supplies the address, phone,
 * email and web/social maps that the inherited loadContactInfo consumes. The base class drives the
 * sequence through onPostObjectFetch and onPostRelatedObjectFetch. Contact info is added once the
 * object is fetched; polling surveys, standard surveys and tags are added once related objects
 * arrive. Every method shares the single _dataObject field, set by initModelObject or
 * readFromParcel, and the contact map builders dereference it without a null check.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Organization;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.LinkedHashMap;

public class OrganizationLayoutBuilder extends DetailLayoutBuilder {
	private static final String TAG = OrganizationLayoutBuilder.class.getSimpleName();
	
	/**
	 * Lets Android rebuild a builder from a Parcel by routing through the Parcel constructor.
	 */
	public static final Parcelable.Creator<OrganizationLayoutBuilder> CREATOR = new Parcelable.Creator<OrganizationLayoutBuilder>() {
		@Override
		public OrganizationLayoutBuilder createFromParcel(Parcel in) {
			return new OrganizationLayoutBuilder(in);
		}

		@Override
		public OrganizationLayoutBuilder[] newArray(int size) {
			return new OrganizationLayoutBuilder[size];
		}
	};
	
	/**
	 * The organization being shown; stays null until initModelObject or readFromParcel assigns it.
	 */
	private Organization _dataObject;
	
	public OrganizationLayoutBuilder() {
		super();
	}
	
	public OrganizationLayoutBuilder(Parcel in) {
		super(in);
	}
	
	@Override
	void readFromParcel(Parcel in) {
        // The superclass fields are read first and the organization last, mirroring the order in
        // writeToParcel; reordering either method alone would misalign the parcel.
        super.readFromParcel(in);
        _dataObject = in.readParcelable(Organization.class.getClassLoader());
	}
	
	@Override
    public void writeToParcel(Parcel out, int flags) {
        // Must write in exactly the order readFromParcel reads: superclass data, then the
        // organization.
        super.writeToParcel(out, flags);
        out.writeParcelable(_dataObject, flags);
    }
	
	/* (non-Javadoc)
	 * @see com.pelnenix.bearing.client.eventguide.detail.factory.DetailLayoutBuilder#onPostObjectFetch(com.pelnenix.bearing.client.model.SyncObject)
	 */
	@Override
	protected void onPostObjectFetch(SyncObject syncObject) {
		super.onPostObjectFetch(syncObject);
		// Contact info is built only when a record was fetched, because the map builders below
		// call getters on _dataObject with no null check.
		if (syncObject != null) {
			loadContactInfo();
		}
	}

	/* (non-Javadoc)
	 * @see com.pelnenix.bearing.client.eventguide.detail.factory.DetailLayoutBuilder#onPostRelatedObjectFetch()
	 */
	@Override
	protected void onPostRelatedObjectFetch() {
		super.onPostRelatedObjectFetch();
		// Polling surveys are requested before standard ones, followed by tags.
		loadRelatedSurveysWithType(Survey.SurveyType.POLLING);
		loadRelatedSurveysWithType(Survey.SurveyType.STANDARD);
		loadRelatedTags();
	}

	@Override
	public int getLayoutID() {
		return R.layout.view_detail_organization;
	}

	@Override
	public SyncObject getModelObject() {
		return _dataObject;
	}

	@Override
	public SyncObject initModelObject(String oid) {
		// The lookup runs only while no organization is held, so an organization restored from a
		// parcel is kept and the oid argument is ignored. A null lookup result is stored as null,
		// so the next call tries again.
		if (_dataObject == null) {
			_dataObject = SyncObject.findFirstByOid(Organization.class, oid);
		}
		return _dataObject;
	}
	
	public String getDetailTextForModelObject() {
		// Returns null when nothing is loaded, but an empty string when the description is null or
		// empty.
		if (null == _dataObject) {
			return null;
		}
	
		StringBuilder toReturn = new StringBuilder();
		if (false == StringUtility.isNullOrEmpty(_dataObject.getOrgDescription())) {
			toReturn.append(_dataObject.getOrgDescription());
		}
			
		return toReturn.toString();		
	}
	
	protected void loadCard() {
		try {
			// Throws InstantiationException when no view is available; the catch below then skips
			// all of the card setup.
			View view = getDetailViewSafely();
			TextView title = (TextView)view.findViewById(R.id.cc_event_compass_list_title);
			title.setText(getCardTitle());
			TextView subtitle = (TextView)view.findViewById(R.id.cc_event_compass_list_subtitle);
			Asset mainAsset = _dataObject.imageMainAsset();
			addMainAsset(mainAsset);
			
			String locationUrl = null;
			// A map link is built only when there is a location oid; otherwise setupLocation
			// receives null. The label on the next lines is still set from the raw oid and name in
			// both cases.
			if (false == StringUtility.isNullOrEmpty(_dataObject.getLocationOid())) {
				locationUrl = NavigatorUrl.detailMapUrlWithTableNameAndOid(null, _dataObject.getLocationOid());
			}
			getDetailFragmentSafely().setupLocation(locationUrl);
			getDetailFragmentSafely().setupLocationLabel(_dataObject.getLocationOid(), _dataObject.getLocationName());
			getDetailFragmentSafely().setupNotes();
			getDetailFragmentSafely().setupBookmarks();
		}
		catch (InstantiationException e) {
			// The case where this has been dead long enough to have lost it's activity.
		}
		
	}
	
	public String getCardTitle() {
		String toReturn = null;
		// Returns null until an organization is loaded; setTitleBarText reads the same
		// getOrganizationName value.
		if (_dataObject != null) {
			toReturn = _dataObject.getOrganizationName();
		}
		return toReturn;
	}
	
	@Override
	protected LinkedHashMap<String, String> getAddressConcatenated() {
		LinkedHashMap<String, String> address = new LinkedHashMap<String, String>();
		
		// The result of formatAddress is used without a null check, and an entry is added only
		// when it is non-empty.
		String formattedAddress = InformationFormatter.formatAddress(_dataObject);
		if (formattedAddress.length() > 0) {
			// Keys are lowercased localized labels, so two labels that lowercase to the same text
			// would collapse into one entry.
			address.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.organization_detail_contact_info_address).toLowerCase(), formattedAddress);
		}
		
		return address;
	}
	
	@Override
	protected LinkedHashMap<String, String> buildPhoneNumberMap() {
		LinkedHashMap<String, String> phones = new LinkedHashMap<String, String>();
		
		// The inherited extractPhoneNumbers is handed the empty map to populate from the
		// organization.
		extractPhoneNumbers(phones, _dataObject);
		
		return phones;
	}
	
	@Override
	protected LinkedHashMap<String, String> buildEmailsMap() {
		LinkedHashMap<String, String> emails = new LinkedHashMap<String, String>();
		
		// LinkedHashMap keeps insertion order, so the first email always iterates before the
		// second, and each appears only when non-empty.
		if (false == StringUtility.isNullOrEmpty(_dataObject.getEmail())) {
			emails.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.organization_detail_contact_info_email).toLowerCase(), _dataObject.getEmail());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getEmail2())) {
			emails.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.organization_detail_contact_info_email2).toLowerCase(), _dataObject.getEmail2());
		}
		
		return emails;
	}
	
	@Override
	protected LinkedHashMap<String, String> buildSocialMap() {
		LinkedHashMap<String, String> social = new LinkedHashMap<String, String>();
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getWebsite())) {
			// The first website always goes under the plain website label, whichever branch of the
			// conditional is taken.
			social.put( ((_dataObject.getWebsite2() != null) ? 
								getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.organization_detail_contact_info_website).toLowerCase() : 
								getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.organization_detail_contact_info_website).toLowerCase()), 
						_dataObject.getWebsite());
		}
		
		// The second website takes the website2 label only when getWebsite() is non-null. For
		// example, website null and website2 "x" gives a single entry under the plain website
		// label. Website "" and website2 "x" gives that entry under the website2 label.
		if (false == StringUtility.isNullOrEmpty(_dataObject.getWebsite2())) {
			social.put( ((_dataObject.getWebsite() != null) ? 
								getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.organization_detail_contact_info_website2).toLowerCase() : 
								getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.organization_detail_contact_info_website).toLowerCase()), 
						_dataObject.getWebsite2());
		}
		
		// Social links follow in the fixed order LinkedIn, Twitter, Facebook, each with a
		// lowercased label and only when non-empty.
		if (false == StringUtility.isNullOrEmpty(_dataObject.getLinkedinUrl())) {
			social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.universal_linked_in).toLowerCase(), _dataObject.getLinkedinUrl());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getTwitterUrl())) {
			social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.universal_twitter).toLowerCase(), _dataObject.getTwitterUrl());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getFacebookUrl())) {
			social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.universal_facebook).toLowerCase(), _dataObject.getFacebookUrl());
		}
		
		return social;
	}
	
	@Override
	protected void setTitleBarText() {
		// With the entity_nicknames flag off, the base class's title logic runs unchanged; with it
		// on, the title is the organization name.
		if (false == ApplicationSettings.isFeatureEnabled("entity_nicknames")) {
			super.setTitleBarText();
			return;
		}

		// With no organization loaded, the title bar is left as it is.
		if (null == _dataObject) {
			return;
		}

		String title = _dataObject.getOrganizationName();
		try {
			getDetailFragmentSafely().initTitleBar(title);
		}
		catch (InstantiationException e) {
			// A missing fragment is logged as a warning and the title is not set.
			CCLogger.warn(TAG, "setTitleBarText", String.format("Unable to set title bar text: %s", e.getMessage()));
			return;
		}
	}

	@Override
	String getTagDetailBaseUrl() {
		// A format template whose single %s takes a tag oid; it opens level 2 of the named list
		// with 20 items per page.
		return "nx://multilevelList/?listName=ExhibitorsByCategory&listLevel=2&tag_oid=%s&queryPageSize=20";
	}
}
