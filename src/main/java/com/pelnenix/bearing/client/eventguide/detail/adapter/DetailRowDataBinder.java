package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.resource.BucketUtil;

import java.util.List;

/**
 * One detail row per item: an optional image, a title and a subtitle; a tap opens the item.
 */
abstract class DetailRowDataBinder<T> extends RecyclerViewDataBinder<DetailRowDataBinder.RowHolder> {

    /**
     * Caches the row's image, title and subtitle views, looked up once per inflated row.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subtitle;

        RowHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.view_detail_row_image);
            title = (TextView) view.findViewById(R.id.view_detail_row_title);
            subtitle = (TextView) view.findViewById(R.id.view_detail_row_subtitle);
        }

        /**
         * An empty or null subtitle hides the subtitle view, and an empty or null image URL hides
         * the image. For example, show("Agenda", null, null) leaves only the title visible.
         */
        void show(String titleText, String subtitleText, String imageUrl) {
            title.setText(titleText);
            subtitle.setText(subtitleText);
            subtitle.setVisibility(TextUtils.isEmpty(subtitleText) ? View.GONE : View.VISIBLE);
            loadImage(image, imageUrl);
        }
    }

    /**
     * Kept as passed, so the row count follows this list; positions index straight into it.
     */
    private final List<T> items;

    DetailRowDataBinder(RecyclerViewDataBindAdapter adapter, List<T> items) {
        super(adapter);
        this.items = items;
    }

    abstract void bindRow(RowHolder holder, T item);

    /** The nx:// or web URL a tap opens; null for none. */
    abstract String urlOf(T item);

    @Override
    public RowHolder newViewHolder(ViewGroup parent) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_list_row, parent, false));
    }

    @Override
    public void bindViewHolder(RowHolder holder, int position) {
        final T item = items.get(position);
        bindRow(holder, item);
        final String url = urlOf(item);
        // A null URL clears the listener rather than leaving it alone, because a recycled holder
        // would otherwise keep the previous item's tap target.
        holder.itemView.setOnClickListener(url == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v.getContext(), url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The image, or no image view for an empty URL. */
    static void loadImage(ImageView view, String url) {
        // Visibility is set before loading, so an empty URL both hides the view and skips the
        // Glide request.
        view.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            // The URL goes through BucketUtil.parseBucketFlag before Glide loads it, and the
            // result fades in.
            Glide.with(view.getContext()).load(BucketUtil.parseBucketFlag(url)).crossFade().into(view);
        }
    }

    /** An nx:// URL opens its screen; any other URL goes to the app that shows it. */
    static void openUrl(Context context, String url) {
        // Only a URL starting with "nx:" is built into an in-app screen intent; anything else
        // becomes an ACTION_VIEW intent for the parsed URI.
        Intent intent = url.startsWith("nx:") ? new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url)
                : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        // The nx builder can return null, and then nothing is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
