package com.pelnenix.bearing.client.global.controller.list.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONObject;

/**
 * Builds and fills row views from JSON objects: the value under from[i] goes into the text view
 * to[i]; the image comes from the ImageBinder.
 */
public class JSONViewBinder {

    private final int layoutId;
    private final String[] from;
    private final int[] to;
    private final ImageBinder imageBinder;

    public static class ViewHolder {
        View[] views;
        private LoadableImageView imageView;

        public LoadableImageView getImageView() {
            return imageView;
        }

        public void setImageView(LoadableImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * @throws RuntimeException when from and to differ in length
     */
    public JSONViewBinder(int layoutId, String[] from, int[] to, ImageBinder imageBinder) throws RuntimeException {
        // Checked up front, since loadView matches each from[i] to the view found for to[i].
        if (from.length != to.length) {
            throw new IllegalArgumentException("from and to must have the same length");
        }
        this.layoutId = layoutId;
        this.from = from;
        this.to = to;
        this.imageBinder = imageBinder;
    }

    /**
     * A row for the item, reusing convertView when it was made here.
     */
    public View getView(JSONObject item, View convertView, ViewGroup parent) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            // Inflates with the parent's context, so parent must not be null.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            convertView.setTag(bindViewHolder(convertView));
        }
        loadView((ViewHolder) convertView.getTag(), item);
        return convertView;
    }

    protected ViewHolder bindViewHolder(View view) {
        return bindViewHolder(view, new ViewHolder());
    }

    public ViewHolder bindViewHolder(View view, ViewHolder holder) {
        // views[i] is the view for to[i]; it is null when the layout lacks that id.
        holder.views = new View[to.length];
        for (int i = 0; i < to.length; i++) {
            holder.views[i] = view.findViewById(to[i]);
        }
        if (imageBinder != null) {
            View image = view.findViewById(imageBinder.getImageViewId());
            // A view of another type under the image id is ignored, and the holder gets no image
            // view.
            if (image instanceof LoadableImageView) {
                holder.setImageView((LoadableImageView) image);
            }
        }
        return holder;
    }

    /**
     * Missing or null values give empty text.
     */
    public void loadView(ViewHolder holder, JSONObject item) {
        for (int i = 0; i < from.length; i++) {
            // Null or non-text views are skipped and keep their content.
            if (holder.views[i] instanceof TextView) {
                // isNull is true both for a missing key and for a JSON null, so neither shows up
                // as text.
                boolean empty = item == null || item.isNull(from[i]);
                ((TextView) holder.views[i]).setText(empty ? "" : item.optString(from[i]));
            }
        }
        // A null item leaves the image view as it was.
        if (holder.getImageView() != null && item != null) {
            loadThumbnail(holder.getImageView(), item);
        }
    }

    /**
     * Shows the item's image, or the view's placeholder when it has none.
     */
    protected void loadThumbnail(LoadableImageView view, JSONObject item) {
        view.load(getLoadable(item));
    }

    public ILoadable getLoadable(JSONObject item) {
        // Null when no ImageBinder was given.
        return imageBinder == null ? null : imageBinder.getLoadable(item);
    }
}
