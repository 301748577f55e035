/*
 * Wraps another RecyclerView adapter and places section header rows among its items.
 * initWithCursor walks a cursor once, records a header each time a new section value appears and a
 * data row for every cursor row, and then publishes the resulting SectionParcelable and notifies.
 * After that, each adapter position is resolved through that parcelable's tracker. Header rows are
 * bound by the subclass with view type 0, while data rows go to the base adapter at their cursor
 * position with its view type shifted up by one. A numeric state is kept beside the sections and
 * travels with them through save and restore.
 */
package com.pelnenix.bearing.client.view;

import android.database.Cursor;
import android.database.StaleDataException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.schedule.LoaderStates;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.util.CCLogger;

public abstract class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String TAG = SimpleSectionedRecyclerViewAdapter.class.getSimpleName();

  protected RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter;
  /**
   * False once the base adapter reports no items; getItemCount then uses the base count instead of
   * the tracker size.
   */
  private boolean valid = true;
  private int state = 0;
  private SectionParcelable sectionParcelable;

  public SimpleSectionedRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter, SectionParcelable sectionParcelable) {
    this.sectionParcelable = sectionParcelable;
    if (sectionParcelable == null) {
      this.sectionParcelable = new SectionParcelable();
    }
    this.baseAdapter = baseAdapter;
    // The base adapter must be non-null; each of its change callbacks recomputes valid before
    // passing the change on.
    this.baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        valid = SimpleSectionedRecyclerViewAdapter.this.baseAdapter.getItemCount() > 0;
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeChanged(final int positionStart, final int itemCount) {
        valid = SimpleSectionedRecyclerViewAdapter.this.baseAdapter.getItemCount() > 0;
        notifyItemRangeChanged(positionStart, itemCount);
      }

      @Override
      public void onItemRangeRemoved(final int positionStart, final int itemCount) {
        valid = SimpleSectionedRecyclerViewAdapter.this.baseAdapter.getItemCount() > 0;
        notifyDataSetChanged();
      }
    });
  }

  public void initWithCursor(Cursor data, String dataColumnToSectionBy) {
    SectionParcelable loadedSections = new SectionParcelable();
    try {
      // The state is 1 from the start of a walk and becomes 2 only in updateData, so a closed
      // cursor or a caught exception leaves it at 1 and keeps the previous sections.
      setState(1);
      if (data.isClosed()) {
        return;//do nothing
      }

      // An empty cursor publishes empty sections right away.
      if (!data.moveToFirst()) {
        updateData(data, loadedSections);
        return;
      }

      // contains relies on SectionHeader equality, so a value seen earlier adds no second header
      // even if other sections came in between, and its rows follow whatever header is last.
      do {
        // Get the section for this data object.
        SectionParcelable.SectionHeader currentSection = generateSectionHeader(data, dataColumnToSectionBy);

        // Add a section this is new.
        if (!loadedSections.sections.contains(currentSection)) {
          // Headers are tracked by section index and rows by cursor position, so get yields a
          // section index on a header and a cursor row on data. Rows in sections A, A, B give
          // header 0, row 0, row 1, header 1, row 2: five positions.
          loadedSections.tracker.addHeader(loadedSections.sections.size());
          loadedSections.sections.add(currentSection);
        }
        // Add the position mapping for this item.
        loadedSections.tracker.addData(data.getPosition());
      } while (data.moveToNext());
    } catch (StaleDataException | net.sqlcipher.StaleDataException | IllegalStateException e) {
      CCLogger.warn(TAG, "initWithCursor: ", "cursor closed prematurely or data corrupt");
      return;//cursor is either closed prematurely or data is corrupted.
    }
    updateData(data, loadedSections);
  }

  private void updateData(Cursor data, SectionParcelable loadedSections) {
    setState(2);
    setSectionParcelable(loadedSections);
    // Only a ScheduleRecyclerAdapter is handed the cursor here; other base adapters are not given
    // it.
    if (baseAdapter instanceof ScheduleRecyclerAdapter) {
      ((ScheduleRecyclerAdapter) baseAdapter).setCursor(data);
    }
    notifyDataSetChanged();
  }

  public void cancel() {
    // Only logs a warning when LoaderStates reports the current state as not cancellable; the
    // method changes no state.
    if (!LoaderStates.isCancellable(state)) {
      CCLogger.warn(TAG, "cancel: ", "called to cancel but was not loading");
    }
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setSectionParcelable(SectionParcelable parcelable) {
    this.sectionParcelable = parcelable;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
    // Type 0 is reserved for headers; any other type is shifted back down by one before it reaches
    // the base adapter.
    return typeView == 0
            ? onCreateSectionViewHolder(parent, typeView)
            : baseAdapter.onCreateViewHolder(parent, typeView - 1);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
    if (isSectionHeaderPosition(position)) {
      onBindSectionViewHolder(sectionViewHolder, position);
    }
    else {
      // Data rows are bound at the tracker's cursor position, not at the adapter position.
      baseAdapter.onBindViewHolder(sectionViewHolder,
              sectionParcelable.tracker.get(position));
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With sections present, a base type of 0 becomes 1 here and returns to 0 in
    // onCreateViewHolder; with an empty tracker, base types pass through unchanged.
    return sectionParcelable.tracker.isEmpty() ?
            baseAdapter.getItemViewType(position)
            : isSectionHeaderPosition(position)
            ? 0
            : baseAdapter.getItemViewType(sectionParcelable.tracker.get(position)) + 1;
  }

  public boolean isSectionHeaderPosition(int position) {
    return !sectionParcelable.tracker.isEmpty()
            && sectionParcelable.tracker.isHeader(position);
  }

  public SectionParcelable.SectionHeader sectionHeaderForPosition(int position) {
    // Null for data rows; for a header, the tracker value indexes the sections list.
    return !isSectionHeaderPosition(position) ? null : sectionParcelable.sections.get(sectionParcelable.tracker.get(position));
  }

  public abstract SectionParcelable.SectionHeader generateSectionHeader(Cursor data, String dataColumnToSectionBy);

  public abstract void onBindSectionViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position);

  public abstract RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int typeView);

  public int getPositionOfDataIndex(int indexInDataSet) {
    return sectionParcelable.tracker.indexOf(indexInDataSet, 0);
  }

  @Override
  public long getItemId(int position) {
    return sectionParcelable.tracker.isEmpty() ? position : sectionParcelable.tracker.get(position);
  }

  @Override
  public int getItemCount() {
    // In the A, A, B example this is 5 while the base adapter has items.
    return (valid ? sectionParcelable.tracker.size() : baseAdapter.getItemCount());
  }

  public SectionParcelable onSaveInstanceState() {
    // Returns the live parcelable itself, not a copy, with the current state stamped on it; in
    // state 3 nothing is saved.
    SectionParcelable copy = state == 3 ? null : sectionParcelable;
    if (copy != null) {
      copy.setState(state);
    }
    return copy;
  }

  public void onRestoreInstanceState(SectionParcelable parcel) {
    sectionParcelable = parcel;
    // A null parcel installs empty sections and keeps the current state without notifying;
    // otherwise the saved state is adopted and the list is refreshed.
    if (sectionParcelable == null) {
      sectionParcelable = new SectionParcelable();
    }
    else {
      state = sectionParcelable.getState();
      notifyDataSetChanged();
    }
  }

  public int getState() {
    return state;
  }

  public static class SectionViewHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public SectionViewHolder(View itemView) {
      super(itemView);
      // Looks up the title view once, so binding can set its text without searching again.
      title = (TextView) itemView.findViewById(R.id.list_header_title);
    }
  }
}
