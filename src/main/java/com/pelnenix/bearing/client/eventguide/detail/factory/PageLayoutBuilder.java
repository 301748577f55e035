/*
 * Builds the detail screen for a Page record. It looks up the page by oid and shows its main
 * image, uses its name as both card title and title bar, and uses its description as the detail
 * text. It loads related tags once the related objects arrive.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Page;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

public class PageLayoutBuilder extends DetailLayoutBuilder {
	private static final String TAG = PageLayoutBuilder.class.getSimpleName();

	public static final Parcelable.Creator<PageLayoutBuilder> CREATOR = new Parcelable.Creator<PageLayoutBuilder>() {
		@Override
		public PageLayoutBuilder createFromParcel(Parcel in) {
			return new PageLayoutBuilder(in);
		}

		@Override
		public PageLayoutBuilder[] newArray(int size) {
			return new PageLayoutBuilder[size];
		}
	};

	private Page _dataObject;

	public PageLayoutBuilder() {
		super();
	}

	public PageLayoutBuilder(Parcel in) {
		super(in);
	}

	@Override
	public int getLayoutID() {
		return R.layout.view_detail_page;
	}

	@Override
	public SyncObject initModelObject(String oid) {
		// Looks the page up on every call, replacing whatever was held before.
		_dataObject = SyncObject.findFirstByOid(Page.class, oid);
		return _dataObject;
	}

	@Override
	public SyncObject getModelObject() {
		return _dataObject;
	}

	@Override
	public String getDetailTextForModelObject() {
		// Requires initModelObject to have set _dataObject first; there is no null check here.
		return _dataObject.getDescription();
	}

	@Override
	protected void loadCard() {
		try {
			// The returned view is discarded. If this throws InstantiationException, addMainAsset
			// is skipped and the error is logged.
			getDetailViewSafely();
			Asset mainAsset = _dataObject.imageMainAsset();
			addMainAsset(mainAsset);
		}
		catch (InstantiationException e) {
			CCLogger.error(TAG, "loadCard: ", "view in invalid state", e);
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

	@Override
	protected void onPostRelatedObjectFetch() {
		super.onPostRelatedObjectFetch();
		loadRelatedTags();
	}

	@Override
	String getTagDetailBaseUrl() {
		// Format template for the tag list: the %s takes a tag oid, opening level 1 with 20 items
		// per page.
		return "nx://multilevelList/?listName=PagesByTag&listLevel=1&tag_oid=%s&queryPageSize=20";
	}

	@Override
	protected void setTitleBarText() {
		// No feature flag check and no null check here, unlike the other builders; the page name
		// is always the title.
		String title = _dataObject.getName();
		try {
			getDetailFragmentSafely().initTitleBar(title);
		}
		catch (InstantiationException e) {
			CCLogger.error(TAG, "loadCard: ", "view in invalid state", e);
		}
	}
}
