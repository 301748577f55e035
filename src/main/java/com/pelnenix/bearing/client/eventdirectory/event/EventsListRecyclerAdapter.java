/*
 * Shows a month-grouped list of events in a RecyclerView, with each month opening under a header
 * row and an optional loading spinner row at the end. The list holds Calendar objects for headers
 * and LightWeightEvent objects for events. getItemViewType returns a layout resource id chosen
 * from each element's type, and onCreateViewHolder inflates that id directly. The set of
 * downloaded event oids decides each row's button style, its label, whether delete clicks act and
 * whether the row can be swiped. Set the action listener before rows are created, because each
 * item holder keeps its own copy.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.util.ISwipable;
import com.loopeer.itemtouchhelperextension.Extension;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EventsListRecyclerAdapter extends RecyclerView.Adapter<EventsListRecyclerAdapter.ViewHolder> {

    /**
     * Each element must be a Calendar (header) or a LightWeightEvent (event), since binding casts
     * every non-Calendar element to LightWeightEvent.
     */
    private List<Object> data;
    /**
     * When true, one spinner row is counted after the last data row.
     */
    private boolean hasMore;

    private IEventAction eventActionListener;
    /**
     * Null is treated as no event downloaded.
     */
    private Set<String> downloadedEventOids;

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // viewType is a layout resource id from getItemViewType, so it is inflated as is.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        ViewHolder viewHolder;
        switch (viewType) {
            case R.layout.events_list_header:
                viewHolder = new HeaderViewHolder(view);
                break;
            case R.layout.events_list_item:
                // The listener is captured now, so a later setEventActionListener call does not
                // reach holders that already exist.
                viewHolder = new ItemViewHolder(view, eventActionListener);
                break;
            // Only the spinner layout lands here, and it gets no binding.
            default:
                viewHolder = new ViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (holder instanceof HeaderViewHolder) {
            // Asks the platform for the locale's own order and separators for the month name and
            // year.
            String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMM yyyy");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

            final Calendar month = (Calendar) this.data.get(position);

            ((HeaderViewHolder) holder).title.setText(simpleDateFormat.format(month.getTime()));
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            LightWeightEvent item = (LightWeightEvent) this.data.get(position);

            // A position past the data maps to the spinner type, so the last event still gets a
            // divider. In [Cal, E1, E2, Cal, E3], E2 has no divider but E3 keeps one.
            boolean showDivider = getItemViewType(position + 1) != R.layout.events_list_header;

            itemViewHolder.bindView(item, downloadedEventOids != null && downloadedEventOids.contains(item.getOid()), showDivider);
        }
    }


    @Override
    public int getItemCount() {
        // Example: five data rows with hasMore set give six rows.
        int count = 0;
        if (data != null) {
            count = data.size();
        }

        if (hasMore) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions outside the data, -1 included, map to the spinner. removeAnEvent relies on
        // this when it checks the neighbours of the first or last row.
        return data == null || position > (data.size() - 1) || position < 0 ? R.layout.sw_load_more_spinner
                : data.get(position) instanceof Calendar ? R.layout.events_list_header
                : R.layout.events_list_item;
    }

    public void setHasMore(boolean hasMore) {
        // Returning early avoids sending an insert or remove notice for a row that is already
        // there or already gone.
        if (this.hasMore == hasMore) {
            return;
        }
        this.hasMore = hasMore;
        // The spinner row is the one past the data rows.
        int spinnerPosition = data == null ? 0 : data.size();
        if (hasMore) {
            this.notifyItemInserted(spinnerPosition);
        } else {
            this.notifyItemRemoved(spinnerPosition);
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * The list is kept by reference and later changed in place by removeAnEvent, so it must allow
     * removal.
     */
    public void swapData(List<Object> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * Rebinds every row so button labels, colours and swipability follow the new set.
     */
    public void swapDownloadedEvent(Set<String> eventOids) {
        this.downloadedEventOids = eventOids;
        this.notifyDataSetChanged();
    }

    public void setEventActionListener(IEventAction eventActionListener) {
        this.eventActionListener = eventActionListener;
    }

    /**
     * Example: in [Cal, E1, Cal, E2], removing E1 at index 1 finds a header above it and no event
     * below it. The header is removed too, which sends a range removal starting at 0 with a count
     * of 2.
     */
    public void removeAnEvent(LightWeightEvent lightWeightEvent) {
        int position = getItemPosition(lightWeightEvent);

        if (position != -1) {
            int positionStart = position;
            int itemCount = 1;

            int before = position - 1;
            int after = position + 1;

            // A header left without any event below it is removed as well
            boolean shouldRemoveHeader = getItemViewType(before) != R.layout.events_list_item &&
                    getItemViewType(after) != R.layout.events_list_item;

            // The event goes first. The header sits at a lower index, so its position does not
            // shift.
            data.remove(position);
            if (shouldRemoveHeader && before >= 0 && getItemViewType(before) == R.layout.events_list_header) {
                data.remove(before);
                itemCount ++;
                positionStart = before;
            }

            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Matches by oid rather than by reference and returns the first match. It returns -1 when
     * nothing matches or no data is set.
     */
    public int getItemPosition(LightWeightEvent lightWeightEvent) {
        if (data == null) {
            return -1;
        }
        for (int i = 0; i < data.size(); i++) {
            Object temp = data.get(i);
            if (temp instanceof LightWeightEvent) {
                LightWeightEvent event = (LightWeightEvent)temp;
                if (event.getOid().equals(lightWeightEvent.getOid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Base holder, used as it stands for the spinner row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View view;

        public ViewHolder(final View view) {
            super(view);

            this.view = view;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        TextView title;

        public HeaderViewHolder(final View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.list_header_title);
        }
    }

    /**
     * The event row holder. It is bound by bindView, sends button clicks to the listener and tells
     * the swipe helper whether the row may slide open.
     */
    public class ItemViewHolder extends ViewHolder implements View.OnClickListener, ISwipable, Extension {
        ImageView eventIcon;
        TextView eventName;
        TextView eventLocality;
        TextView eventTime;
        StyledMaterialButton actionButton;

        View actionDelete;
        View divider;

        View contentView;

        IEventAction eventActionListener;

        private LightWeightEvent item;
        private boolean isDownloaded;

        public ItemViewHolder(final View view, IEventAction eventActionListener) {
            super(view);

            contentView = view.findViewById(R.id.content_view);
            // Made clickable so the front layer takes touches while the swipe helper moves it over
            // the delete action.
            contentView.setClickable(true);

            actionDelete = view.findViewById(R.id.action_delete);
            eventIcon = (ImageView) view.findViewById(R.id.event_icon);
            eventName = (TextView) view.findViewById(R.id.event_name);
            eventLocality = (TextView) view.findViewById(R.id.event_locality);
            eventTime = (TextView) view.findViewById(R.id.event_time);
            actionButton = (StyledMaterialButton) view.findViewById(R.id.event_action_button);
            divider = view.findViewById(R.id.divider);

            this.eventActionListener = eventActionListener;

            actionButton.setOnClickListener(this);
            actionDelete.setOnClickListener(this);
        }

        /**
         * Stores the event and its downloaded state last, so later clicks and swipe checks use the
         * most recent binding.
         */
        public void bindView(LightWeightEvent lightWeightEvent, boolean isDownloaded, boolean showDivider) {
            final Context context = itemView.getContext();

            eventName.setText(lightWeightEvent.getName());
            eventLocality.setText(lightWeightEvent.getLocality());

            String dateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM d, yyyy");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
            // Shows the start and end dates with the locale's short pattern, joined by " - ".
            eventTime.setText(simpleDateFormat.format(lightWeightEvent.getStartDate().getTime())
                    + " - " + simpleDateFormat.format(lightWeightEvent.getEndDate().getTime()));

            // Sets object icon
            Glide.with(eventIcon.getContext())
                    .load(BucketUtil.parseBucketFlag(lightWeightEvent.getIconUrl()))
                    .fitCenter()
                    .placeholder(com.pelnenix.bearing.R.drawable.ic_default)
                    .error(com.pelnenix.bearing.R.drawable.ic_default)
                    .into(eventIcon);

            // Downloaded events get grey colours and an open label, while others get the app
            // button colours and a download label. A preview event gets its own wording in either
            // case.
            if (isDownloaded) {
                actionButton.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
                actionButton.setStyledBackgroundColor(R.color.cc_light_grey);
                if (lightWeightEvent.getIsPreview()) {
                    actionButton.setText(context.getText(com.pelnenix.bearing.R.string.directory_preview_event_open));
                } else {
                    actionButton.setText(context.getText(com.pelnenix.bearing.R.string.directory_event_open));
                }
            } else {
                actionButton.setTextColor(context.getResources().getColor(R.color.app_button_text_color));
                actionButton.setStyledBackgroundColor(R.color.app_button_color);
                if (lightWeightEvent.getIsPreview()) {
                    actionButton.setText(context.getText(com.pelnenix.bearing.R.string.directory_preview_event_download));
                } else {
                    actionButton.setText(context.getText(com.pelnenix.bearing.R.string.directory_event_download));
                }
            }

            if (showDivider) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            this.isDownloaded = isDownloaded;
            this.item = lightWeightEvent;
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing when no listener was given at creation.
            if (eventActionListener != null) {
                switch (v.getId()) {
                    case R.id.action_delete:
                        // Delete only acts on downloaded events, which are also the only rows
                        // isSwipable lets slide open.
                        if (isDownloaded) {
                            eventActionListener.deleteEvent(item);
                        }
                        break;
                    case R.id.event_action_button:
                        // The open button serves both cases. The listener gets the downloaded flag
                        // to tell opening from downloading.
                        eventActionListener.openEvent(item, isDownloaded);
                        break;
                }
            }
        }

        @Override
        public boolean isSwipable() {
            // Only downloaded events can be swiped to reveal the delete action.
            return isDownloaded;
        }

        @Override
        public View getContentView() {
            return contentView;
        }

        @Override
        public float getActionWidth() {
            // The swipe distance equals the delete view's measured width, which is zero until that
            // view has been laid out.
            return actionDelete.getWidth();
        }
    }

}
