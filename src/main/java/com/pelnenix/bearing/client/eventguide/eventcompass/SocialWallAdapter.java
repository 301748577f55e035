/*
 * Shows social wall posts from a database cursor in a RecyclerView, choosing a photo or text row
 * for each post. While more posts are expected, one loading spinner row is added at the end. Each
 * cursor row's "object" column is parsed into a SocialWallItemObject when needed, both to choose
 * the view type and to bind the row. Layout resource ids double as view types, so
 * onCreateViewHolder inflates the type directly and picks the holder class from it. Rows store
 * their link as a tag, and one shared click listener opens web links after logging an analytics
 * event.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.SocialWallItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterContext;

public class SocialWallAdapter extends RecyclerView.Adapter<SocialWallAdapter.ViewHolder> {

    /**
     * May be null, which counts as zero post rows.
     */
    private Cursor cursor;
    private View.OnClickListener onClickListener;
    /**
     * When true, one spinner row follows the last cursor row.
     */
    private boolean hasMore;

    public SocialWallAdapter(Cursor cursor){

        this.cursor = cursor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is a layout id returned by getItemViewType, so it can be inflated as is.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        ViewHolder viewHolder;

        switch (viewType){

            case R.layout.sw_text_post_item:
                viewHolder = new TextPostViewHolder(view);
                break;
            case R.layout.sw_photo_post_item:
                viewHolder = new PhotoPostViewHolder(view);
                break;
            // Reached for the spinner layout, whose holder binds nothing.
            default:
                viewHolder = new LoadingIndicatorViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The spinner position is past the cursor, so it yields null and the row is made
        // non-clickable.
        SocialWallItem.SocialWallItemObject object = getItemAtPosition(position);
        if (object != null) {
            holder.bindSocialPostData(object);
            holder.itemView.setClickable(true);
            // The link may be null or empty; the click listener ignores such tags.
            holder.itemView.setTag(object.getLink());
            holder.itemView.setOnClickListener(getOnClickListener());
        } else {
            holder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {

        // Example: a cursor with 10 rows and hasMore set gives 11, with the spinner at position
        // 10.
        int count = 0;

        if (null != cursor) {
            count = cursor.getCount();
        }

        if (hasMore){
            count++;
        }
        return count;
    }

    public void swapCursor(Cursor cursor) {

        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        // Returning here keeps a repeated call from notifying an insert or removal that would not
        // match the count.
        if (this.hasMore == hasMore) {
            return;
        }
        this.hasMore = hasMore;
        // The spinner row is the one past the cursor rows.
        int spinnerPosition = null != cursor ? cursor.getCount() : 0;
        if (hasMore) {
            notifyItemInserted(spinnerPosition);
        } else {
            notifyItemRemoved(spinnerPosition);
        }
    }

    public boolean hasMore(){
        return hasMore;
    }

    @Override
    public int getItemViewType(int position) {

        int result;
        // Example: with 10 rows and hasMore set, getItemCount is 11, so position 10 is the
        // spinner.
        if (hasMore && position == getItemCount() - 1) {
            result = R.layout.sw_load_more_spinner;
        } else {

            cursor.moveToPosition(position);

            SocialWallItem.SocialWallItemObject obj = getItemAtPosition(position);
            // Posts with no image URL, or with no cursor row at this position, use the text
            // layout.
            if (obj == null || TextUtils.isEmpty(obj.getImageUrl())) {
                result = R.layout.sw_text_post_item;
            } else {
                result = R.layout.sw_photo_post_item;
            }
        }

        return result;
    }

    private SocialWallItem.SocialWallItemObject getItemAtPosition(int position) {

        SocialWallItem.SocialWallItemObject object;
        // Each call parses the column again and returns a new object; positions at or past the
        // cursor count return null.
        if (cursor != null && cursor.getCount() > position){

            cursor.moveToPosition(position);
            object = new SocialWallItem.SocialWallItemObject(cursor.getString(cursor.getColumnIndex("object")));
        }

        else {
            object = null;
        }

        return object;
    }

    public View.OnClickListener getOnClickListener(){

        if (null == onClickListener) {

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() instanceof String) {
                        String url = (String) v.getTag();

                        if (!TextUtils.isEmpty(url)){

                            Context context = v.getContext();
                            IntentBuilder intentBuilder = new IntentBuilder();
                            // Only http and https links are handled, and other non-empty links do
                            // nothing. The analytics event is logged before the intent is built,
                            // so it is recorded even when NullIntentException stops the launch.
                            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)){

                                AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_SOCIAL_WALL, "", url);
                                try {
                                    context.startActivity(intentBuilder.buildIntentFromUrl(context, url));
                                } catch (NullIntentException e) {}
                            }

                        }
                    }
                }
            };
        }

        return onClickListener;
    }

    /**
     * This class holds the bound views for the social post list
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view passed to the RecyclerView.ViewHolder constructor.
         */
        View view;

        public ViewHolder (View view){

            super(view);

            this.view = view;
        }

        public abstract void bindSocialPostData(SocialWallItem.SocialWallItemObject object);

    }

    public static class PhotoPostViewHolder extends ViewHolder {
        private static final String TAG = PhotoPostViewHolder.class.getSimpleName();

        View gradient;
        View defaultImage;
        ImageView photo;
        ImageView socialMediaLogo;

        public PhotoPostViewHolder(View view) {
            super(view);

            gradient = view.findViewById(R.id.gradient);
            defaultImage = view.findViewById(R.id.default_image);
            photo = (ImageView) view.findViewById(R.id.post_image);
            socialMediaLogo = (ImageView) view.findViewById(R.id.social_media_logo);

        }

        @Override
        public void bindSocialPostData(SocialWallItem.SocialWallItemObject object){

            // Resets the recycled row to its placeholder state: default image shown, gradient and
            // logo hidden until Glide delivers the photo.
            defaultImage.setVisibility(View.VISIBLE);
            gradient.setVisibility(View.GONE);
            socialMediaLogo.setVisibility(View.GONE);
            photo.setImageDrawable(null);

            try {
                // When the image arrives, onResourceReady swaps the placeholder for the photo with
                // its gradient and logo. If Glide throws IllegalArgumentException, it is logged
                // and the placeholder stays.
                Glide.with(itemView.getContext())
                    .load(object.getImageUrl())
                    .into(new GlideDrawableImageViewTarget(photo) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            defaultImage.setVisibility(View.GONE);
                            gradient.setVisibility(View.VISIBLE);
                            socialMediaLogo.setVisibility(View.VISIBLE);
                        }
                    });
            } catch (IllegalArgumentException e){
                CCLogger.warn(TAG, "error loading image at " + object.getImageUrl() + "\n"
                        + "encounter exception: " + e.getMessage());
            }

            int resId;
            FeedItem.ObjectType type = object.getObjectType();
            // Instagram and Flickr get their own logos, and every other type gets the white
            // Twitter logo drawn over the photo.
            switch (type) {
                case INSTAGRAM:
                    resId = com.pelnenix.bearing.R.drawable.sw_instagram_logo;
                    break;
                case FLICKR:
                    resId = com.pelnenix.bearing.R.drawable.sw_flickr_logo;
                    break;
                default:
                    resId = com.pelnenix.bearing.R.drawable.sw_twitter_logo_white;
                    break;
            }

            socialMediaLogo.setImageResource(resId);
        }
    }

    public static class TextPostViewHolder extends ViewHolder {

        TextView textContent;
        ImageView socialMediaLogo;

        public TextPostViewHolder(View view){
            super(view);

            textContent = (TextView) view.findViewById(R.id.social_post_text_content);
            socialMediaLogo = (ImageView) view.findViewById(R.id.social_media_logo);
        }

        @Override
        public void bindSocialPostData(SocialWallItem.SocialWallItemObject object){

            textContent.setText(object.getText());

            int resId;
            FeedItem.ObjectType type = object.getObjectType();
            // Same mapping as the photo row, except the default is the blue Twitter logo on the
            // text background.
            switch (type){
                case INSTAGRAM:
                    resId = com.pelnenix.bearing.R.drawable.sw_instagram_logo;
                    break;
                case FLICKR:
                    resId = com.pelnenix.bearing.R.drawable.sw_flickr_logo;
                    break;
                default:
                    resId = com.pelnenix.bearing.R.drawable.sw_twitter_logo_blue;
                    break;
            }

            socialMediaLogo.setImageResource(resId);
        }
    }

    /**
     * Backs the spinner row, whose layout needs no data, so binding does nothing.
     */
    public static class LoadingIndicatorViewHolder extends ViewHolder {

        public LoadingIndicatorViewHolder(View view){
            super(view);
        }

        @Override
        public void bindSocialPostData(SocialWallItem.SocialWallItemObject object) {
        }
    }
}
