/*
 * Base for background tasks that fill attendee rows. Subclasses do their work and then call load
 * to bind one attendee into an inflated row: avatar, full name, job title and organization. Each
 * empty text field is collapsed, and a missing icon leaves the avatar invisible. The task cancels
 * itself when its activity detaches. One bitmap handler factory per task, created lazily with a
 * default round avatar, serves every row.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.CustomAsyncTask;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.RoundedLoadableImageView;

public abstract class AppointmentDetailUpdateTask<TParams, TProgress, TResult> extends CustomAsyncTask<TParams, TProgress, TResult> {

    private BitmapHandlerFactory  bitmapHandlerFactory;

    public AppointmentDetailUpdateTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onActivityDetached() {
        // cancel(true) interrupts running work, and a cancelled task does not reach onPostExecute,
        // so no rows are bound after the activity is gone.
        cancel(true);
    }

    /**
     * Returns true only when the view and attendee are non-null and the full name is non-empty;
     * callers skip the row otherwise. The view must contain a RoundedLoadableImageView with the
     * async-image id, since setBitmapHandler is called on it without a null check.
     */
    protected boolean load(View view, Attendee attendee) {
        boolean result = false;

        if(null != view && null != attendee) {
            String name = attendee.fullNameWithSuffix();

            if(!TextUtils.isEmpty(name)) {
                RoundedLoadableImageView avatar = (RoundedLoadableImageView) view.findViewById(R.id.list_item_async_image);

                avatar.setBitmapHandler(getBitmapHandler());

                loadThumbnail(avatar, attendee);

                /*
                 * Set name
                 */
                TextView contactName = (TextView) view.findViewById(R.id.cc_my_contact_contact_name);

                loadTextView(contactName, name);

                /*
                 * Set job title
                 */
                TextView jobTitle = (TextView) view.findViewById(R.id.cc_my_contact_title);

                loadTextView(jobTitle, attendee.getJobTitle());

                /*
                 * Set organization name
                 */
                TextView accountName = (TextView) view.findViewById(R.id.cc_my_contact_organization);

                loadTextView(accountName, attendee.getOrganizationName());

                result = true;
            }
        }

        return result;
    }

    /**
     * Returns null when no activity is attached. The factory is built once and kept for the task's
     * lifetime, while the handler is fetched from it on every call.
     */
    private ListBitmapHandler getBitmapHandler() {
        ListBitmapHandler result = null;

        if (null == this.getActivity()) {
            result = null;
        }
        else {
            if (null == bitmapHandlerFactory) {
                bitmapHandlerFactory = new BitmapHandlerFactory(this.getActivity());
                bitmapHandlerFactory.setDefaultLoadable(com.pelnenix.bearing.R.drawable.default_avatar_round);
            }

            result = bitmapHandlerFactory.getListBitmapHandler();
        }

        return result;
    }

    /**
     * A missing icon sets the avatar to INVISIBLE rather than GONE, so it still takes up its space
     * in the row.
     */
    private void loadThumbnail(RoundedLoadableImageView imageView, Attendee attendee) {
        // Set image
        if(null != imageView) {
            ILoadable image = attendee.getIcon();

            if(null != image) {
                imageView.setLoadable(image);
                imageView.setVisibility(View.VISIBLE);
            }
            else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Null or empty text sets the view to GONE, which collapses its space entirely.
     */
    private void loadTextView(TextView textView, String text) {
        if(null != textView) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }

}
