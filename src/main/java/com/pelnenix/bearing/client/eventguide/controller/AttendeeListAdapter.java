/*
 * Binds attendee list rows from JSON items, mapping four JSON keys onto the row's text views. Any
 * item that is an Integer is a status code rather than an attendee. Such items get their own view
 * type, cannot be selected, and show a placeholder message. For normal rows, the name moves to a
 * centered view when the attendee has only a name. The thumbnail comes from the model's Attendee
 * icon, using the shared bitmap handler, rather than from the JSON.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.attendees.model.AttendeeListModel;
import com.pelnenix.bearing.client.global.controller.list.JSONListAdapter;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.LoadableImageView;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

import org.json.JSONObject;

/**
 * A list adapter for binding Attendee list items
 */
public class AttendeeListAdapter extends JSONListAdapter {

    /**
     * VALUES and IDS pair by index: ordered_display_name fills both the normal and the centered
     * name view, job_title fills the title, and organization_name fills the organization. Both
     * arrays must keep the same length and order.
     */
    private static String[] VALUES = new String[] {
        "ordered_display_name",
        "ordered_display_name",
        "job_title",
        "organization_name"
    };

    private static int[] IDS = new int[] {
        R.id.cc_my_contact_contact_name,
        R.id.cc_my_contact_contact_name_centered,
        R.id.cc_my_contact_title,
        R.id.cc_my_contact_organization
    };

    private ILoadableHandler listBitmapHandler;

    /**
     * This is the first view type past the parent's types. For example, if the parent reports 1
     * type, placeholders use type 1 and getViewTypeCount returns 2.
     */
    private int searchViewModeMessageViewType;

    public AttendeeListAdapter(Activity activity, ILoadableHandler listBitmapHandler) {
        super(activity, null, R.layout.list_item_attendee_list, VALUES, IDS);
        this.listBitmapHandler = listBitmapHandler;
        // The value is read from super, so it is not affected by this class's override, which adds
        // one.
        searchViewModeMessageViewType = super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return item instanceof Integer ? searchViewModeMessageViewType : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    //
    // Use this to inform the list that not all items can be selected
    //
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    //
    // Use this to inform the list whether this item can be selected
    //
    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        // Placeholder items are never selectable, which is why areAllItemsEnabled returns false.
        return !(item instanceof Integer) && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        Object item = getItem(position);

        if (item instanceof Integer) {

            // Code 0 means the search limit was exceeded, 1 means results are still syncing, and 2
            // means the list is still loading. Any other Integer leaves this at 0 and falls
            // through to the normal row path below.
            int placeHolderStringRes = 0;
            switch ((Integer) item) {

                case 0:
                    placeHolderStringRes = com.pelnenix.bearing.R.string.attendee_directory_exceed_limit_search_result;
                    break;
                case 1:
                    placeHolderStringRes = com.pelnenix.bearing.R.string.attendee_directory_search_result_still_sync;
                    break;
                case 2:
                    placeHolderStringRes = com.pelnenix.bearing.R.string.attendees_list_still_loading;
                default:
                    break;
            }

            //
            // If there is a special placeholder string resource, then
            //  inject the special "place holder" view.
            //
            if(placeHolderStringRes != 0) {
                // The placeholder is inflated fresh each time; convertView is not reused for it.
                view = inflater.inflate(R.layout.search_view_limit_exceed_message_view, parent, false);

                TextView textView = (TextView) view.findViewById(R.id.text_message);
                textView.setText(placeHolderStringRes);
                return view;
            }
        }

        view = super.getView(position, convertView, parent);
        if(null != view) {
            // The content description is the position as text; for example, row 3 gets "3".
            view.setContentDescription(String.valueOf(position));
            alignNameWithAvatar(position, view);
        }
        return view;
    }

    // When a search result has only a name, display it in the centered name view.
    private void alignNameWithAvatar(int position, View view) {
        StyledTextView textView = (StyledTextView)view.findViewById(R.id.cc_my_contact_contact_name);
        if (textView != null) {
            StyledTextView centeredTextView = (StyledTextView)view.findViewById(R.id.cc_my_contact_contact_name_centered);
            if (centeredTextView != null) {
                // The model is cast to AttendeeListModel, so this adapter only works with that
                // model.
                AttendeeListModel model = (AttendeeListModel)getModel();

                // Exactly one of the two name views stays visible: the centered one when the
                // attendee has only a name, the normal one otherwise.
                if(!model.hasNameOnly(position)) {
                    //
                    // Hide center aligned text view
                    //
                    textView.setVisibility(View.VISIBLE);
                    centeredTextView.setVisibility(View.GONE);
                } else {

                    //
                    // Hide original text view
                    //
                    textView.setVisibility(View.GONE);
                    centeredTextView.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    //
    // This override kills "thumbnail loading"
    //
    @Override
    protected void loadThumbnail(LoadableImageView loadableImageView, JSONObject jsonObject) {

    }

    @Override
    public void loadView(ViewHolder holder, JSONObject item, int position) {
        // The parent fills the text views from the JSON first; the icon is then loaded from the
        // Attendee at the same position.
        super.loadView(holder, item, position);

        AttendeeListModel attendeeListModel = (AttendeeListModel) getModel();
        Attendee attendee = attendeeListModel.getAttendee(position);

        if (holder != null) {
            // The cast holds because bindViewHolder stores a RoundedLoadableImageView as the
            // holder's image view.
            loadThumbnail((RoundedLoadableImageView)holder.getImageView(), attendee);
        }
    }

    @Override
    protected ViewHolder bindViewHolder(View view) {
        // A RoundedViewHolder is passed so the parent binds the text views into it. The image view
        // is then attached and given the shared bitmap handler.
        ViewHolder holder = super.bindViewHolder(view, new RoundedViewHolder());
        holder.setImageView((RoundedLoadableImageView) view.findViewById(R.id.list_item_async_image));
        holder.getImageView().setBitmapHandler(listBitmapHandler);
        return holder;
    }

    /**
     * This overload takes an Attendee. The JSONObject overload above is empty, so the parent's
     * JSON-based thumbnail loading does nothing.
     */
    protected void loadThumbnail(RoundedLoadableImageView listItem, Attendee attendee) {

        if (attendee != null && listItem != null) {
            ILoadable loadable = attendee.getIcon();

            if (loadable != null) {
                // INVISIBLE, not GONE, keeps the image's space so the text stays aligned.
                // setLoadable and load are still called when the icon is null.
                listItem.setVisibility(View.VISIBLE);
            } else {
                listItem.setVisibility(View.INVISIBLE);
            }

            listItem.setLoadable(loadable);
            listItem.load(loadable);
        }
    }
}
