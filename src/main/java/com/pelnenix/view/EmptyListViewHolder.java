/*
 * Shows an empty-state card inside a recycler view: an icon, title, description and action button
 * that all start hidden and become visible one by one as content is set. The item constructor and
 * the setters only ever switch elements on, so hideAllElements is the way to reset a recycled
 * holder. EmptyListItem carries the same content plus the four visibility values through a Parcel.
 * getEmptyListItem builds one from the live views, so the state can be saved and later passed back
 * to the item constructor.
 */
package com.pelnenix.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;

/**
 * Viewholder in a recycler view used for displaying empty state.
 * Has methods to allow changes to the text, image, and visibility of items
 */
public class EmptyListViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView description;
    public StyledMaterialButton actionButton;

    /**
     * Last icon resource passed to setIconDrawableRes; it stays 0 until then, so getEmptyListItem
     * reports 0 for a holder whose icon was never set.
     */
    private int drawableRes;

    public EmptyListViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.empty_state_icon);
        title = (TextView) itemView.findViewById(R.id.empty_state_title);
        description = (TextView) itemView.findViewById(R.id.empty_state_description);
        actionButton = (StyledMaterialButton) itemView.findViewById(R.id.empty_state_action_button);

        hideAllElements();
    }

    public EmptyListViewHolder(View itemView, EmptyListItem item) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.empty_state_icon);
        title = (TextView) itemView.findViewById(R.id.empty_state_title);
        description = (TextView) itemView.findViewById(R.id.empty_state_description);
        actionButton = (StyledMaterialButton) itemView.findViewById(R.id.empty_state_action_button);

        hideAllElements();

        // Only non-empty content is applied, and the visibility fields stored in the item are not
        // read here, so each element shows exactly when its content is present. Example:
        // drawableRes 0, title "No sessions" and empty description and button text leave only the
        // title visible.
        if (item.getIconDrawableRes() != 0) {
            setIconDrawableRes(item.getIconDrawableRes());
        }

        String titleText = item.title;
        if (!TextUtils.isEmpty(titleText)) {
            setTitleText(titleText);
        }

        String descriptionText = item.description;
        if (!TextUtils.isEmpty(descriptionText)) {
            setDescriptionText(descriptionText);
        }

        String actionButtonText = item.actionButtonText;
        if (!TextUtils.isEmpty(actionButtonText)) {
            setActionButtonText(actionButtonText);
        }
    }

    /**
     * Get a new EmptyListItem with contents matching this ViewHolder's view values
     */
    public EmptyListItem getEmptyListItem() {
        // Text is read even from hidden views, so a hidden title still carries whatever text it
        // last had; the visibility values record which parts were actually shown.
        return new EmptyListItem(drawableRes,
                title.getText().toString(),
                description.getText().toString(),
                actionButton.getText().toString(),
                title.getVisibility(),
                description.getVisibility(),
                icon.getVisibility(),
                actionButton.getVisibility());
    }


    /**
     * Showing the view and recording the id together keeps getEmptyListItem in step with what is
     * displayed.
     */
    public void setIconDrawableRes(int drawableRes) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(drawableRes);

        this.drawableRes = drawableRes;
    }

    public void setTitleText(String titleText) {
        title.setText(titleText);
        title.setVisibility(View.VISIBLE);
    }

    public void setDescriptionText(String descriptionText) {
        description.setText(descriptionText);
        description.setVisibility(View.VISIBLE);
    }

    public void setActionButtonText(String actionButtonText) {
        actionButton.setText(actionButtonText);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Setting a listener also makes the button visible, even if no text has been given to it.
     */
    public void setActionButtonOnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(View.VISIBLE);

    }

    /**
     * Uses GONE rather than INVISIBLE so hidden elements take no space in the layout.
     */
    public void hideAllElements() {
        icon.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public static class EmptyListItem implements Parcelable {

        public int drawableRes;
        public String title;
        public String description;
        public String actionButtonText;
        public int titleVisibility;
        public int descriptionVisibility;
        public int iconVisibility;
        public int buttonVisibility;

        public EmptyListItem(int drawableRes, String title, String description, String actionButtonText, int titleVisibility, int descriptionVisibility, int iconVisibility, int buttonVisibility) {
            this.drawableRes = drawableRes;
            this.title = title;
            this.description = description;
            this.actionButtonText = actionButtonText;
            this.titleVisibility = titleVisibility;
            this.descriptionVisibility = descriptionVisibility;
            this.iconVisibility = iconVisibility;
            this.buttonVisibility = buttonVisibility;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: one int, three strings,
         * then four ints. Changing either method alone misaligns every later field.
         */
        public EmptyListItem(Parcel in) {
            drawableRes = in.readInt();
            title = in.readString();
            description = in.readString();
            actionButtonText = in.readString();
            titleVisibility = in.readInt();
            descriptionVisibility = in.readInt();
            iconVisibility = in.readInt();
            buttonVisibility = in.readInt();
        }


        /**
         * Required by Parcelable so the framework can rebuild single items and arrays of items
         * from a Parcel.
         */
        public static final Creator CREATOR = new Creator<EmptyListItem>() {
            @Override
            public EmptyListItem createFromParcel(Parcel in) {
                return new EmptyListItem(in);
            }

            @Override
            public EmptyListItem[] newArray(int size) {
                return new EmptyListItem[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors or other special objects.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(drawableRes);
            parcel.writeString(title);
            parcel.writeString(description);
            parcel.writeString(actionButtonText);
            parcel.writeInt(titleVisibility);
            parcel.writeInt(descriptionVisibility);
            parcel.writeInt(iconVisibility);
            parcel.writeInt(buttonVisibility);
        }

        public int getIconDrawableRes() {
            return drawableRes;
        }
    }
}
