package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.model.list.Model;

import org.json.JSONArray;

/**
 * Uses the same trailing pending-row scheme as AListWithPendingViewAdapter, on top of
 * JSONListAdapter.
 */
public class JSONListWithPendingViewAdapter extends JSONListAdapter {

    private int pendingResource = R.layout.list_item_loading;

    /**
     * Constructor
     *
     * @param context    The context to use
     * @param model      The model to display
     * @param viewFormat The resource id of the view format
     * @param from       An array of strings describing what term from the underlying model to map to the various views
     * @param to         An array of view ids describing which views should be used to display the content described in "from"
     * @param imageBinder   A binder to use if any of the from columns need conversion to a bitmap
     * @throws RuntimeException if the superclass constructor rejects the arguments
     */
    public JSONListWithPendingViewAdapter(Context context, Model<JSONArray> model, int viewFormat, String[] from, int[] to, ImageBinder imageBinder) throws RuntimeException {
        super(context, model, viewFormat, from, to, imageBinder);
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the pending row gets the loading layout; every other row is built by
        // JSONListAdapter.
        if (getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE && (isLoading() || hasMore())) {
            // last item and loading/more
            return getPendingView(parent);
        }
        else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Returns null when the parent has no Context.
     */
    private View getPendingView(ViewGroup parent) {
        View v = null;
        Context context = parent.getContext();
        if(context != null){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(pendingResource, parent, false);
        }

        return v;
    }

    @Override
    public Object getItem(int position) {
        // The pending row is at position super.getCount() and has no item, so super is never asked
        // for it.
        if (position >= super.getCount()) {
            return null;
        }

        return super.getItem(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // The pending row is never clickable.
        if (position >= super.getCount()) {
            return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 JSON rows and a load in progress, position 5 is the pending row and getCount()
        // returns 6.
        if ((isLoading() || hasMore()) && position == super.getCount()) {
            // last item and loading/more
            return IGNORE_ITEM_VIEW_TYPE;
        }
        else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }
    
    private boolean hasMore() {
        Model<?> model = getModel();
        return model != null && model.hasMore();
    }

    private boolean isLoading(){
        Model<?> model = getModel();
        // A null model counts as loading.
        return (model == null || model.getState() == Model.ModelState.loading || model.getState() == Model.ModelState.needsReload);
    }

    @Override
    public int getCount() {
        if (isLoading() || hasMore()) {
            return super.getCount() + 1;
        }
        else {
            return super.getCount();
        }
    }
}
