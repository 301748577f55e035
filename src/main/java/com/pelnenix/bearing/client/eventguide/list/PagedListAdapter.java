package com.pelnenix.bearing.client.eventguide.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.SectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.util.DebugConstants;

/**
 * A specialized adapter that supports viewing paged data.
 * 
 * The main differences between the {@code PagedListAdapter} and its superclass
 * are that:
 * <ul>
 * <li> A special loading view is presented when the data is being fetched from
 * the backend server.
 * <li> Once there is no more data, the adapter returns data in the original way.
 * </ul>
 */
@Deprecated
public class PagedListAdapter extends SectionedListDataSourceAdapter {

    private static final String TAG = PagedListAdapter.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_LIST;

    public PagedListAdapter(Context context, ADataSourceAdapter listAdapter, ISectionedModel model, int sectionHeaderLayout, int sectionHeaderTitleID) {
        super(context, listAdapter,model,sectionHeaderLayout,sectionHeaderTitleID);
    }

    /**
     * The position just past the data shows a loading row while loading or while more pages exist.
     * Otherwise a real row is bound, which may request the next page.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = null;
    	
    	/*
    	 * We're either out of bounds (position > total count)
    	 * or we've reached the loading item, which is the next element after the list (hasMore())
    	 */
        if (getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE && (isLoading() || hasMore()) ) {
        	view = getPendingView(parent);
        } else {
            checkAndLoadNextPage(position);
            view = super.getView(position, convertView, parent);
        }
        
        return view;
    }

    private void checkAndLoadNextPage(int position) {
        if (hasMore()) {
            // super.getCount() excludes the loading row. With 20 items, binding position 19
            // requests the next page.
            if (position == super.getCount() - 1) {
                ((PagedListLoader.PagedModel) getModel()).broadcastPageLoad();
            }
        }
    }

    private View getPendingView(ViewGroup parent) {
        View view = null;
        Context context = parent.getContext();
        if( context != null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_loading, parent, false);
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        // Handle the case when position points beyond the data
        Object obj = null;
        // The loading row has no data item.
        if (position >= super.getCount()) {
            obj = null;
        } else {
            obj = super.getItem(position);
        }
        return obj;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Handle the case when position points to the last view, the progress bar view
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Handle the case when position points to the last view, the progress bar view
        boolean rv = false;
        if (position < super.getCount()) {
            rv = super.isEnabled(position);
        } else {
            // The loading view is never enabled, so it can't be selected unintentionally.
            rv = false;
        }
        return rv;
    }

    @Override
    public int getItemViewType(int position) {
        // Handle the case when position points to the last view, the progress bar view
        int typeId = 0;
        // The loading row is always at super.getCount(). IGNORE_ITEM_VIEW_TYPE keeps the list from
        // recycling it as a data row.
        if ( ( isLoading() || hasMore() ) && position == super.getCount()) {
            typeId = IGNORE_ITEM_VIEW_TYPE;
        } else {
            typeId = super.getItemViewType(position);
        }
        return typeId;
    }

    @Override
    public int getViewTypeCount() {
        // One extra type for the progress bar view
        return super.getViewTypeCount() + 1;
    }

    private boolean hasMore() {
        boolean hasMore = false;
        Model<?> model = (Model<?>) getModel();
        // Only a PagedModel can report more pages. Any other model counts as complete.
        if( model instanceof PagedListLoader.PagedModel && model.hasMore() ) {
            hasMore = true;
        }

        return hasMore;
    }

    private boolean isLoading() {
        Model<?> model = (Model<?>) getModel();
        boolean isLoading = false;
        // A missing model is treated as still loading.
        if (model == null || model.getState() == Model.ModelState.loading
                || model.getState() == Model.ModelState.needsReload) {

            isLoading = true;
        }
        return isLoading;
    }

    @Override
    public int getCount() {
        int length = 0;
        
        // One extra position for the loading view, unless the model is present and has no more pages
        if (getModel() != null && !hasMore()) {
            length = super.getCount();
        } else {
            length = super.getCount() + 1;
        }

        return length;
    }

}
