/*
 * Builds the detail screen for a person. It looks up the Person by oid and fills a list-style card
 * with the display name, a formatted subtitle and an animated image. It relabels the description
 * header as a bio and supplies address, phone, email and web/social maps for the inherited contact
 * section. After related objects arrive it loads, in order, polling surveys, tags, related
 * activities and standard surveys. The _dataObject field is shared by all methods, and the contact
 * map builders assume it is non-null.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.LinkedHashMap;

public class PersonLayoutBuilder extends DetailLayoutBuilder {
	private static final String TAG = PersonLayoutBuilder.class.getSimpleName();
	
	public static final Parcelable.Creator<PersonLayoutBuilder> CREATOR = new Parcelable.Creator<PersonLayoutBuilder>() {
		@Override
		public PersonLayoutBuilder createFromParcel(Parcel in) {
			return new PersonLayoutBuilder(in);
		}

		@Override
		public PersonLayoutBuilder[] newArray(int size) {
			return new PersonLayoutBuilder[size];
		}
	};
	
	/**
	 * The person being shown; stays null until initModelObject assigns it.
	 */
	private Person _dataObject;
	
	public PersonLayoutBuilder() {
		super();
	}

	public PersonLayoutBuilder(Parcel in) {
		super(in);
	}
	
	/* (non-Javadoc)
	 * @see com.pelnenix.bearing.client.eventguide.detail.factory.DetailLayoutBuilder#onPostObjectFetch(com.pelnenix.bearing.client.model.SyncObject)
	 */
	@Override
	protected void onPostObjectFetch(SyncObject syncObject) {
		super.onPostObjectFetch(syncObject);
		// Header relabeling and contact info run only when a record was actually fetched.
		if (syncObject != null) {
			TextView headerTextView = null;
			try {
				// Either a thrown InstantiationException or a missing header view leaves
				// headerTextView null, and both skip the relabel without stopping the contact info
				// load.
				headerTextView = (TextView) getDetailViewSafely().findViewById(R.id.cc_event_guide_detail_description_section_header);
			}
			catch (InstantiationException e) {}
			
			if (headerTextView != null) {
				headerTextView.setText(com.pelnenix.bearing.R.string.cc_bio);
			}
			
			loadContactInfo();	
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pelnenix.bearing.client.eventguide.detail.factory.DetailLayoutBuilder#onPostRelatedObjectFetch()
	 */
	@Override
	protected void onPostRelatedObjectFetch() {
		super.onPostRelatedObjectFetch();
		loadRelatedSurveysWithType(Survey.SurveyType.POLLING);
		loadRelatedTags();
		loadRelatedActivities();
		loadRelatedSurveysWithType(Survey.SurveyType.STANDARD);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.view_detail_person;
	}

	@Override
	public SyncObject getModelObject() {
		return _dataObject;
	}

	@Override
	public SyncObject initModelObject(String oid) {
		// Looks the person up on every call, replacing whatever was held before.
		_dataObject = SyncObject.findFirstByOid(Person.class, oid);
		return _dataObject;
	}
	
	public String getDetailTextForModelObject() {
		// Returns null when nothing is loaded, but an empty string when the bio is null or empty.
		if (null == _dataObject) {
			return null;
		}
	
		StringBuilder toReturn = new StringBuilder();
		if (false == StringUtility.isNullOrEmpty(_dataObject.getBio())) {
			toReturn.append(_dataObject.getBio());
		}
			
		return toReturn.toString();		
	}
	
	protected void loadCard() {
		try {
			// Each getDetailViewSafely call can throw; the first throw abandons the rest of the
			// card, including notes and bookmarks.
			TextView title = (TextView) getDetailViewSafely().findViewById(R.id.list_item_title);
			title.setText(getCardTitle());
			
			TextView subtitle = (TextView) getDetailViewSafely().findViewById(R.id.list_item_subtitle);
			subtitle.setText(InformationFormatter.formatSubtitle(_dataObject));
			
			Asset imageAsset = _dataObject.imageMainAsset();
			loadAssetAnimated(imageAsset, R.id.list_item_async_image, true);
			
			getDetailFragmentSafely().setupNotes();
			getDetailFragmentSafely().setupBookmarks();
		}
		catch (InstantiationException e) {
			// The case where this has been dead long enough to have lost it's activity.
		}
	
	}
	
	public String getCardTitle() {
		String toReturn = null;
		if (_dataObject != null) {
			// Uses displayName rather than a raw name field; setTitleBarText uses the same value
			// when the nickname flag is on.
			toReturn = _dataObject.displayName();
		}
		return toReturn;
	}

	@Override
	String getTagDetailBaseUrl() {
		return "nx://multilevelList/?listName=PeopleByTag&listLevel=1&tag_oid=%s&queryPageSize=20";
	}
	
	@Override
	protected LinkedHashMap<String, String> getAddressConcatenated() {
		LinkedHashMap<String, String> address = new LinkedHashMap<String, String>();
		
		String formattedAddress = InformationFormatter.formatAddress(_dataObject);
		if (formattedAddress.length() > 0) {
			// Unlike the organization builder, labels here are used as returned, not lowercased.
			address.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_address), formattedAddress);
		}
		
		return address;
	}
	
	@Override
	protected LinkedHashMap<String, String> buildPhoneNumberMap() {
		LinkedHashMap<String, String> phones = new LinkedHashMap<String, String>();
		
		extractPhoneNumbers(phones, _dataObject);
		
		return phones;
	}
	
	@Override
	protected LinkedHashMap<String, String> buildEmailsMap() {
		LinkedHashMap<String, String> emails = new LinkedHashMap<String, String>();
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getEmail())) {
			// LinkedHashMap keeps insertion order, so the first email always iterates before the
			// second, and each appears only when non-empty.
			emails.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_email), _dataObject.getEmail());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getEmail2())) {
			emails.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_email_two), _dataObject.getEmail2());
		}
		
		return emails;
	}
	
	@Override
	protected LinkedHashMap<String, String> buildSocialMap() {
		LinkedHashMap<String, String> social = new LinkedHashMap<String, String>();
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getWebsite())) {
			// The first website always goes under the cc_website label, whichever branch is taken.
			social.put( ((_dataObject.getWebsite2() != null) ? 
					getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website) : 
					getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website)), 
					_dataObject.getWebsite());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getWebsite2())) {
			// The second website takes the cc_website_two label only when getWebsite() is
			// non-null. So website null and website2 "x" yields a single cc_website entry.
			social.put( ((_dataObject.getWebsite() != null) ? 
					getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website_two) : 
					getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_website)), 
					_dataObject.getWebsite2());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getLinkedinUrl())) {
			social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_linkedin), _dataObject.getLinkedinUrl());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getTwitterUrl())) {
			// The Twitter label is the only key in this map that is lowercased.
			social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.universal_twitter).toLowerCase(), _dataObject.getTwitterUrl());
		}
		
		if (false == StringUtility.isNullOrEmpty(_dataObject.getFacebookUrl())) {
			social.put(getDetailFragment().getResources().getString(com.pelnenix.bearing.R.string.cc_facebook), _dataObject.getFacebookUrl());
		}
		
		return social;
	}
	
	@Override
	protected void setTitleBarText() {
		// With the entity_nicknames flag off, the base class title logic runs; with it on, the
		// title is displayName, and nothing happens when no person is loaded.
		if (false == ApplicationSettings.isFeatureEnabled("entity_nicknames")) {
			super.setTitleBarText();
			return;
		}
		
		if (null == _dataObject) {
			return;
		}
		
		String title = _dataObject.displayName();
		try {
			getDetailFragmentSafely().initTitleBar(title);
		}
		catch (InstantiationException e) {
			CCLogger.warn(TAG, "setTitleBarText", String.format("Unable to set title bar text: %s", e.getMessage()));
			return;
		}
	}
}
