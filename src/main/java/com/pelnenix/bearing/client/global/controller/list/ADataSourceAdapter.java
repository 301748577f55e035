package com.pelnenix.bearing.client.global.controller.list;

import android.widget.BaseAdapter;

import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.model.list.Model;

/**
 * A list adapter whose rows are the items of a Model. It listens to its model and refreshes the
 * list on each load; subclasses build the row views.
 */
public abstract class ADataSourceAdapter extends BaseAdapter implements IModelDelegate {

    /**
     * The screen showing the list; told when a load leaves the model empty.
     */
    public interface Delegate {
        void setNoDataResourceForModel(IModel model);
    }

    private Model<?> model;
    private Delegate delegate;

    public Model<?> getModel() {
        return model;
    }

    /**
     * Listens to the new model instead of the old one.
     */
    public void setModel(Model<?> model) {
        // Only a different model is dropped; setting the same one again keeps its single
        // registration, since addDelegate ignores duplicates.
        if (this.model != null && this.model != model) {
            this.model.removeDelegate(this);
        }
        this.model = model;
        if (model != null) {
            model.addDelegate(this);
        }
        // Refreshes for a null model too, which shows zero rows.
        notifyDataSetChanged();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return model == null ? 0 : model.getCount();
    }

    @Override
    public Object getItem(int position) {
        return model == null ? null : model.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't follow an item across loads.
        return position;
    }

    @Override
    public void modelDidStartLoad(IModel model) {
        notifyDataSetChanged();
    }

    @Override
    public void modelDidFinishLoad(IModel model) {
        // The delegate hears about an empty result before the list refreshes.
        notifyNoData(model);
        notifyDataSetChanged();
    }

    @Override
    public void modelDidFailLoadWithError(IModel model, String error) {
        notifyNoData(model);
        notifyDataSetChanged();
    }

    @Override
    public void modelDidCancelLoad(IModel model) {
        // A cancelled load gives no empty-state notice; only the list refreshes.
        notifyDataSetChanged();
    }

    @Override
    public void modelDidChange(IModel model) {
        notifyDataSetChanged();
    }

    private void notifyNoData(IModel model) {
        // Only a Model can be checked for emptiness; other IModel types never reach the delegate.
        if (delegate != null && model instanceof Model && ((Model<?>) model).isEmpty()) {
            delegate.setNoDataResourceForModel(model);
        }
    }
}
