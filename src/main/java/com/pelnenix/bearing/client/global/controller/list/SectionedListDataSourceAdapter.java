/*
 * Wraps an ADataSourceAdapter and adds section header rows. A position whose model item is a
 * String is a header, drawn from the header layout with the model's header string, and every other
 * position is passed to the wrapped adapter. The sectioned model is held weakly and is also set on
 * the wrapped adapter, so both index the same items. The adapter registers as the model's delegate
 * and refreshes on load start, finish, failure and change, but only once
 * setNotifyDataSetChanged(true) has been called. Attach and detach calls are passed on to the
 * wrapped adapter.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.model.IAttachable;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.StyledTextView;

import java.lang.ref.WeakReference;

/**
 *
 * An adapter for datasource that delegate handling of section header rows.
 */
public class SectionedListDataSourceAdapter extends AdapterWrapper implements IAttachable, IModelDelegate {

    private static final String TAG = SectionedListDataSourceAdapter.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_LIST;
    protected LayoutInflater _inflater;
    private int _headerResID = R.layout.list_header;
    private int _headerTitleID = R.id.list_header_title;
    /**
     * If the model has been collected, getModel returns null, getItem returns null and no row
     * counts as a header.
     */
    private WeakReference<ISectionedModel> _modelWrapper;
    /**
     * The wrapped adapter's type count, taken once, which is the first index it does not use.
     * Example: wrapped types 0 and 1 give header type 2, and getViewTypeCount gives 3.
     */
    protected int _sectionHeaderType;
    /**
     * False by default, so the delegate callbacks do not refresh the list until it is turned on.
     */
    private boolean notifyDataSetChanged;

    public SectionedListDataSourceAdapter(Context context, ADataSourceAdapter wrapped, ISectionedModel model, int headerResID, int headerTitleID) {
        super(wrapped);
        _headerResID = headerResID;
        _headerTitleID = headerTitleID;
        init(context, wrapped, model);
    }

    private void init(Context context, ADataSourceAdapter wrapped, ISectionedModel model) {
        _inflater = LayoutInflater.from(context);
        // setSectionedModel also sets the model on the wrapped adapter and calls
        // notifyDataSetChanged, so _inflater is assigned before it.
        setSectionedModel(model);

        if (model != null) {
            model.addDelegate(this);
        }

        // Set again without the instanceof check, so the wrapped adapter always shares this model.
        wrapped.setModel((Model) model);

        // Read only here, so later changes to the wrapped adapter's type count are not picked up.
        _sectionHeaderType = wrapped.getViewTypeCount();
    }

    public void setNotifyDataSetChanged(boolean notifyDataSetChanged){
        this.notifyDataSetChanged = notifyDataSetChanged;
    }


    public void setSectionedModel(ISectionedModel model) {
        // Weak reference to the model to avoid a memory leak.
        _modelWrapper = new WeakReference<ISectionedModel>(model);

        if (getWrappedAdapter() instanceof ADataSourceAdapter){
            getWrappedAdapter().setModel((Model) model);
        }

        notifyDataSetChanged();
    }

    public ISectionedModel getModel() {
        return _modelWrapper == null ? null : _modelWrapper.get();
    }

    @Override
    public Object getItem(int position) {

        // Items come straight from the model, so positions include header strings.
        return getModel() != null ? ((Model) getModel()).getItem(position) : null;
    }

    @Override
    public int getCount() {
        // The count comes from the wrapped adapter, so header rows must be part of its count.
        return getWrappedAdapter() != null ? getWrappedAdapter().getCount() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // One more type than the wrapped adapter, for the header row.
        return getWrappedAdapter() == null ? 0 : getWrappedAdapter().getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        Object item = getItem(position);

        if (item instanceof String) {
            return _sectionHeaderType;
        }
        else {
            return getWrappedAdapter().getItemViewType(position);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be clicked.
        if (getItemViewType(position) == _sectionHeaderType) {
            return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == _sectionHeaderType) {
            SectionHeaderViewHolder holder;

            // check for existing headerview
            if (convertView == null || !(convertView.getTag() instanceof SectionHeaderViewHolder)) {
                convertView = _inflater.inflate(_headerResID, parent, false);
                holder = new SectionHeaderViewHolder();
                holder.textView = (TextView)convertView.findViewById(_headerTitleID);
                convertView.setTag(holder);
            }
            else {
                holder = (SectionHeaderViewHolder)convertView.getTag();

                // We use a special StyledTextView to work with the theme.  Just refresh
                // it so it will pickup any new theme data.
                if (holder.textView instanceof StyledTextView) {
                    ((StyledTextView)holder.textView).refreshThemeValues();
                }
            }

            String sectionHeader = getModel().getHeaderStringForPosition(position);
            // A null or empty header is shown as empty text.
            holder.textView.setText(StringUtility.isNullOrEmpty(sectionHeader) ? "" : sectionHeader);

            return convertView;
        }
        else {
            // The wrapped adapter gets the same position, headers included.
            return getWrappedAdapter().getView(position, convertView, parent);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public void modelDidFinishLoad(IModel model) {
        if (notifyDataSetChanged){
            notifyDataSetChanged();
        }
    }

    @Override
    public void modelDidFailLoadWithError(IModel model, String error) {
        if (notifyDataSetChanged){
            notifyDataSetChanged();
        }
    }

    @Override
    public void modelDidStartLoad(IModel model) {
        if (DEBUG) {
            CCLogger.log(TAG, "modelDidStartLoad");
        }

        if (notifyDataSetChanged){
            notifyDataSetChanged();
        }
    }

    @Override
    public void modelDidCancelLoad(IModel model) {
        //Not implemented
    }

    @Override
    public void modelDidChange(IModel model) {
        if (notifyDataSetChanged){
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach() {
        if (getWrappedAdapter() instanceof IAttachable) {
            ((IAttachable)getWrappedAdapter()).onAttach();
        }
    }

    @Override
    public void onDetach() {
        if (getWrappedAdapter() instanceof IAttachable) {
            ((IAttachable) getWrappedAdapter()).onDetach();
        }
    }

    /**
     * Caches the header's title TextView in the view tag so recycled headers skip findViewById.
     */
    static class SectionHeaderViewHolder
    {
        public TextView textView;
    }
}
