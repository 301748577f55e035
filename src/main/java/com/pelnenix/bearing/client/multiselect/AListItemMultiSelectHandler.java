package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The items selected in a multi-select list, kept across recreation as a Parcelable. Each toggle
 * is reported to the callback; confirming the selection hands it to the callback's action.
 * Subclasses supply the CREATOR.
 */
public abstract class AListItemMultiSelectHandler<T> implements Parcelable {

    public interface ListSelectionCallback {
        void onConfirmAction(AListItemMultiSelectHandler<?> handler);

        void onToggleSelection(AListItemMultiSelectHandler<?> handler);
    }

    protected final ArrayList<T> selectedItems;
    /**
     * Not written to the parcel; a restored handler has no callback until setCallback is called
     * again.
     */
    private ListSelectionCallback callback;

    protected AListItemMultiSelectHandler() {
        selectedItems = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    protected AListItemMultiSelectHandler(Parcel in) {
        // The subclass's class loader is used so that items of the app's own Parcelable types can
        // be read.
        selectedItems = in.readArrayList(getClass().getClassLoader());
    }

    public void setCallback(ListSelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns whether the item is selected afterwards.
     */
    public boolean toggleSelection(T item) {
        // remove() returns true when the item was there, so an item not selected is added at the
        // end. equals() decides whether two items are the same.
        boolean selected = !selectedItems.remove(item);
        if (selected) {
            selectedItems.add(item);
        }
        // Called on every toggle, on or off.
        if (callback != null) {
            callback.onToggleSelection(this);
        }
        return selected;
    }

    public boolean containsItem(T item) {
        return selectedItems.contains(item);
    }

    public boolean isEmpty() {
        return selectedItems.isEmpty();
    }

    public int size() {
        return selectedItems.size();
    }

    public List<T> getSelectedItems() {
        // The live list is returned, so changes made by the caller change the selection.
        return selectedItems;
    }

    public void clear() {
        // The callback is not told about clearing.
        selectedItems.clear();
    }

    public void confirmListSelection() {
        if (callback != null) {
            callback.onConfirmAction(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(selectedItems);
    }
}
