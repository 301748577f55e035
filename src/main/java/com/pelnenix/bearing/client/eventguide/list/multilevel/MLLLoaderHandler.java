/*
 * Loader handler for one level of a multilevel list. It keeps a copy of the intent extras as bind
 * variables, turns them into a map to build a JavaScriptListQueryCursorModel from the list
 * template, and creates PagedListLoaders over that model. It also builds and caches the sectioned
 * paged adapter that displays the rows. The loader ID comes from the list level and the selected
 * event. Only the bind variables are parcelled, so after unparcelling the model and adapter start
 * out null.
 */
package com.pelnenix.bearing.client.eventguide.list.multilevel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.widget.ListAdapter;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.list.PagedListAdapter;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseLoaderHandler;
import com.pelnenix.bearing.client.eventguide.list.loader.BaseModelLoader;
import com.pelnenix.bearing.client.eventguide.list.loader.FTSCallback;
import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.global.controller.list.HighlightListAdapter;
import com.pelnenix.bearing.client.global.controller.list.JSONListAdapter;
import com.pelnenix.bearing.client.global.controller.list.SectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.controller.list.binder.RemoteImageBinder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ListTemplate;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.provider.LocalLoadableProvider;
import com.pelnenix.bearing.client.util.resource.provider.RemoteLoadableProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

import java.util.HashMap;

/**
 * MLLLoaderHandler
 * Description: Loader Handler for a multilevel list.
 */
public class MLLLoaderHandler extends BaseLoaderHandler {
    private static final String TAG = MLLLoaderHandler.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_LIST;

    /**
     * Built by generateModel, or replaced by the paging model of a restored PagedListLoader.
     */
    private JavaScriptListQueryCursorModel model;
    /**
     * Cached by getAdapter and rebuilt only on reset.
     */
    private ListAdapter adapter;
    /**
     * Private copy of the intent extras; it feeds bundleToMap and getLoaderID.
     */
    private Bundle bindVariables;

    public MLLLoaderHandler(Context context, FTSCallback callback, Bundle intentExtras, ListTemplate template) {
        this(context, callback, intentExtras, template, false);
    }

    public MLLLoaderHandler(Context context, FTSCallback callback, Bundle intentExtras, ListTemplate template, boolean reset) {
        super(context, callback);
        // Copies the bundle so later changes to the caller's extras do not alter the bind
        // variables.
        this.bindVariables = (intentExtras != null) ? new Bundle(intentExtras) : new Bundle();
        // Without a template no model is built, and getTableName, getListTitle and getAdapter
        // return null.
        if (template != null) {
            generateModel(template, reset);
        }
    }

    public MLLLoaderHandler(final Parcel in) {
        super(in);
        bindVariables = in.readBundle();
    }

    public String getTableName() {
        return (getModel() != null) ? getModel().getTableName() : null;
    }

    public String getListTitle() {
        return (getModel() != null) ? getModel().getListTitle() : null;
    }

    public JavaScriptListQueryCursorModel getModel() {
        return model;
    }

    public void generateModel(ListTemplate template, boolean reset) {
        // Keeps an existing model unless reset is requested.
        if (model == null || reset) {
            model = new JavaScriptListQueryCursorModel(template, bundleToMap());
        }
    }

    public ListAdapter getAdapter(FragmentActivity context, boolean reset) {
        // Returns the cached adapter unless reset is true; with no model and no cached adapter it
        // returns null.
        if ((adapter == null || reset) && getModel() != null) {
            final ImageBinder binder = new RemoteImageBinder(R.id.list_item_async_image, "assetPath", "assetUrl");
            JSONListAdapter innerAdapter = new HighlightListAdapter(context, null, R.layout.list_item_guide_left_image, R.layout.list_item_guide_left_image_highlight,
                new String[]{"title", "subtitle"},
                new int[]{R.id.list_item_title, R.id.list_item_subtitle}, binder);

            ListBitmapHandler handler = new ListBitmapHandler(new ResLoadable(com.pelnenix.bearing.R.drawable.ic_default));
            // The activity must be an AViewController, because the local image provider uses its
            // shared bitmap cache.
            AViewController avc = (AViewController) context;
            handler.addProvider(new LocalLoadableProvider(avc, avc.getSharedBitmapsCache()));
            handler.addProvider(new RemoteLoadableProvider(context));
            innerAdapter.setBitmapHandler(handler);

            // Bookmarks are enabled only when the feature is on and the list param cellFavoriting
            // equals the integer 1 or the string "1"; for example "1" enables them and 2 or "0"
            // does not.
            if (new OpenedEvent().isMyStuffEnabled() && getModel().getJavaScriptQueryCursor() != null && getModel().getJavaScriptQueryCursor().getListParams().get("cellFavoriting") != null
                    && (getModel().getJavaScriptQueryCursor().getListParams().get("cellFavoriting").equals(1) || getModel().getJavaScriptQueryCursor().getListParams().get("cellFavoriting").equals("1"))) {
                BookmarkHelper bookmarkHelper = new BookmarkHelper(context, getModel().getTableName(), R.id.cc_event_guide_list_bookmark);
                innerAdapter.setBookmarkHelper(bookmarkHelper);
            }

            // The inner row adapter is wrapped in a paged adapter that adds section headers.
            SectionedListDataSourceAdapter sectionedAdapter = new PagedListAdapter(context, innerAdapter, null, R.layout.list_event_guide_header, R.id.list_header_title);
            sectionedAdapter.setNotifyDataSetChanged(true);
            adapter = sectionedAdapter;
        }

        return adapter;
    }

    @Override
    public boolean restoreLoader(BaseModelLoader modelLoader) {
        boolean restored = false;
        if (modelLoader != null && modelLoader.isUsingModel(model)) {
            if (DEBUG)
                CCLogger.log(TAG, "restoreLoader: restoring model");

            if (modelLoader instanceof PagedListLoader) {
                model = (JavaScriptListQueryCursorModel) ((PagedListLoader) modelLoader).getPagingModel();
            }

            restored = true;
        }
        return restored;
    }

    @Override
    public int getLoaderID() {
        int levelID = 0;
        Object result = bindVariables.get("listLevel");
        if (result instanceof Integer) {
            levelID = ((Integer) result).intValue();
        } else if (result instanceof String) {
            Integer levelIDObj  = Integer.valueOf((String) result);
            levelID = levelIDObj.intValue();
        }


        int eventID = 0;
        Event event = Event.getSelectedEvent();
        if (event != null) {
            // The cast binds to getId() only, so the ID is narrowed to int before it is multiplied
            // by ten.
            eventID = (int) event.getId() * 10;
        }

        //loaderID convention: 4000 + level + (event * 10)
        int loaderID = levelID + eventID + 4000;

        return loaderID;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        return new PagedListLoader(getContext(), model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the bind variables are written; the Parcel constructor reads them back after the
        // base class state.
        parcel.writeBundle(bindVariables);
    }

    public static final Parcelable.Creator<MLLLoaderHandler> CREATOR = new Parcelable.Creator<MLLLoaderHandler>() {
        @Override
        public MLLLoaderHandler createFromParcel(Parcel parcel) {
            return new MLLLoaderHandler(parcel);
        }

        @Override
        public MLLLoaderHandler[] newArray(int i) {
            return new MLLLoaderHandler[i];
        }

    };

    protected HashMap<String, Object> bundleToMap() {
        // String values are copied as they are and string arrays are kept as arrays. Values of any
        // other type, such as an Integer listLevel, make getString and getStringArray return null,
        // so they are left out of the map.
        final HashMap<String, Object> out = new HashMap<String, Object>();
        for (String key : bindVariables.keySet()) {
            // detect if value is filter array or regular value
            String value = bindVariables.getString(key);
            if (value == null) {
                String[] arrayValue = bindVariables.getStringArray(key);
                if (arrayValue != null)
                out.put(key, arrayValue);
            } else {
                out.put(key, bindVariables.getString(key));
            }
        }
        return out;
    }
}
