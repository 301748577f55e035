/*
 * Holds the views of one comment card in a social feed and fills them from a ShareComment. After
 * construction, bindWidgets looks up the widgets in the wrapped view and shows name, avatar,
 * elapsed time and text. It hides the share, photo, comment and like controls and wires flag and
 * attendee clicks. A flag tap calls handleFlagClick, which sends a delete or create request to the
 * comment's flag URL and, on success, toggles the local flag state and redraws the button. The
 * Context is held weakly so the holder does not keep an activity alive.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.CommentListActivity;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.FlatRectangularLoadableImageView;
import com.pelnenix.view.StyledCustomToggleButton;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCommentViewHolder {
    public LinearLayout container;
    public TextView attendeeName;
    public ImageView attendeeAvatar;
    public TextView elapsedTime;
    public TextView postText;
    public TextView sharedFrom;
    public Button feedCommentButton;
    public StyledCustomToggleButton likeButton;
    public FlatRectangularLoadableImageView photo;
    public ImageView photoType;
    public StyledCustomToggleButton flagButton;
    /**
     * Created only when the comment is flaggable and the context is an Activity; otherwise it
     * stays null.
     */
    public FlagButtonHandler flagButtonHandler;
    
    /**
     * Weak, so getContext returns null once the context has been collected.
     */
    private final WeakReference<Context> context;
    private final View view;
    /**
     * Public and replaceable through setShareComment; the click listener reads whatever comment is
     * current when it fires.
     */
    public ShareComment shareComment;

    public ShareCommentViewHolder(Context context, View view, ShareComment shareComment) {
        this.context = new WeakReference<>(context);
        this.view = view;
        this.shareComment = shareComment;
    }

	/**
	 * A utility method to convert a regular dp to pixels.
	 * @param dp a value in dp
	 * @param res resources instance for getting display metrics
	 * @return the equivalent number of pixels, truncated to an int
	 */
	public static int dpToPx(int dp, Resources res) {
		// Example: at density 2.0, 8 dp gives 16 px; at density 1.5, 5 dp gives 7.5, truncated to
		// 7.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

    /**
     * Binds the comment card widgets, showing only those a comment uses.
     */
    public void bindWidgets() {
        // Must run after construction on a view from the feed card layout, because each lookup is
        // cast to a specific widget type.
        View wrapper = getView();
        container = (LinearLayout) wrapper.findViewById(R.id.cc_social_feed_bottom_card);
        attendeeName = (TextView) wrapper.findViewById(R.id.cc_social_feed_attendee_name);
        attendeeAvatar = (ImageView) wrapper.findViewById(R.id.cc_social_feed_attendee_thumbnail);
        elapsedTime = (TextView) wrapper.findViewById(R.id.cc_social_feed_time_elapsed);
        postText = (TextView) wrapper.findViewById(R.id.cc_social_feed_caption);

        // Every widget's visibility is set explicitly, so each call leaves the same set shown and
        // hidden whatever the earlier state.
        container.setVisibility(View.VISIBLE);
        attendeeName.setVisibility(View.VISIBLE);
        attendeeAvatar.setVisibility(View.VISIBLE);
        elapsedTime.setVisibility(View.VISIBLE);
        postText.setVisibility(View.VISIBLE);

        sharedFrom = (TextView) wrapper.findViewById(R.id.cc_social_feed_shared_from_session);
        sharedFrom.setVisibility(View.GONE);
        photo = (FlatRectangularLoadableImageView) wrapper.findViewById(R.id.cc_social_feed_photo);
        photo.setVisibility(View.GONE);
        photoType = (ImageView) wrapper.findViewById(R.id.cc_social_feed_photo_type);
        photoType.setVisibility(View.GONE);
        feedCommentButton = (Button) wrapper.findViewById(R.id.cc_social_feed_comment_button);
        feedCommentButton.setVisibility(View.GONE);
        likeButton = (StyledCustomToggleButton) wrapper.findViewById(R.id.cc_social_feed_like_button);
        likeButton.setVisibility(View.GONE);

        flagButton = (StyledCustomToggleButton) wrapper.findViewById(R.id.cc_social_feed_flag);
        // For a flaggable comment with a non-Activity context, no handler is made and the button's
        // visibility is left as it was.
        if (this.shareComment.isFlaggable()) {
            if(getContext() instanceof Activity) {
                Activity activity = ((Activity)getContext());
                flagButtonHandler = new FlagButtonHandler(flagButton, activity);
                flagButtonHandler.updateFlagButton(this.shareComment);
                // The handler runs this on a flag tap, which leads to the network request in
                // handleFlagClick.
                flagButtonHandler.bindFlagButton(this.shareComment, new Runnable() {
                    @Override
                    public void run() {
                        handleFlagClick();
                    }
                });
                flagButton.setVisibility(View.VISIBLE);
            }
        } else {
            flagButton.setVisibility(View.GONE);
        }

        // The integer resources are dp counts converted to pixels here; the container gets thin
        // padding on top and thick padding on the other three sides.
        int thickPadding = dpToPx(getContext().getResources().getInteger(R.integer.activity_feed_comment_padding_thick), getContext().getResources());
        int thinPadding = dpToPx(getContext().getResources().getInteger(R.integer.activity_feed_comment_padding_thin), getContext().getResources());
        int textIndent = dpToPx(getContext().getResources().getInteger(R.integer.activity_feed_comment_text_indent), getContext().getResources());
        this.container.setPadding(thickPadding, thinPadding, thickPadding, thickPadding);

        this.setAttendeeName(this.shareComment.getContactName());
        this.setAttendeeAvatar(this.shareComment.getContactAvatar());
        this.bindAttendeeClick(this.attendeeAvatar);
        this.bindAttendeeClick(this.attendeeName);
        // The stored createdAt string is parsed into a Date before being shown as elapsed time.
        this.setElapsedTime(DateUtility.stringToDate(this.shareComment.getCreatedAt()));
        this.setPostText(this.shareComment.getBody());
        // Relative start padding indents the text on the left in left-to-right layouts and on the
        // right in right-to-left ones.
        this.postText.setPaddingRelative(textIndent, 0, 0, 0);
    }

    public void bindAttendeeClick(View view) {
        view.setEnabled(true);
        // The listener reads the holder's comment and context at click time, not at binding time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAttendee(ShareCommentViewHolder.this.shareComment, ShareCommentViewHolder.this.getContext());
            }
        });
    }

    public Context getContext() {
        return context.get();
    }

    public View getView() {
        return view;
    }

    public void setAttendeeName(String attendeeName) {
        this.attendeeName.setText(attendeeName);
    }

    public void setAttendeeAvatar(String remoteImage) {
        // Loading is skipped when the context is gone or the activity is finishing. The image
        // bypasses the memory cache, and only the downloaded source is kept on disk.
        if (getContext() != null && !(getContext() instanceof Activity && ((Activity) getContext()).isFinishing())) {
            Glide.with(getContext())
                    .load(remoteImage)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(this.attendeeAvatar);
        }
    }

    public void setElapsedTime(Date createdAt) {
        this.elapsedTime.setText(DateUtility.getElapsedTimeInSmartFormat(createdAt));
    }

    public void setPostText(String postText) {
        this.postText.setText(postText);
    }

    public void setShareComment(ShareComment shareComment) {
        this.shareComment = shareComment;
    }

    public void handleFlagClick() {
        // Captured so the callback toggles the same comment object even if setShareComment
        // replaces the field before the reply arrives.
        final ShareComment comment = this.shareComment;
        if (comment != null) {
            String url = comment.getFlagUrl();
            HttpClientResultCallback callback = new HttpClientResultCallback() {
                @Override
                public void didStartRequest() {
                }

                @Override
                public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                    // Success toggles the local flag without reading the response. The start and
                    // error callbacks are empty, so a failed request leaves the button unchanged.
                    comment.setFlagIncludesYou(!comment.getFlagIncludesYou());
                    flagButtonHandler.updateFlagButton(comment);

                }

                @Override
                public void didFinishWithError(HubError hubError) {
                }
            };

            // Already flagged by this user means unflag: a delete with the token as a query
            // parameter, so a flag URL u becomes u?access_token=<token>. Otherwise a create
            // request carries the token in a JSON body.
            if (comment.getFlagIncludesYou()) {
                CompassHubHandler compassHubHandler = new CompassHubHandler();
                url += (String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken()));
                compassHubHandler.doDelete(url, callback);
            } else {
                JSONObject data = new JSONObject();
                try {
                    data.put("access_token", AuthenticationHelper.getLocalAccessToken());
                    CompassHubHandler compassHubHandler = new CompassHubHandler();
                    compassHubHandler.doCreate(url, data, callback);
                } catch (JSONException ignored) {

                }
            }
        }
    }

    private void navigateToAttendee(final ShareComment item, Context context) {
        if (item != null) {
            // Navigation happens only from CommentListActivity; clicks in any other context do
            // nothing.
            if (context instanceof CommentListActivity) {
                // A user not on the attendee list of an invite-only event gets the access dialog
                // instead of the attendee page.
                if (!NavigationAccessController.isUserOnAttendeeList() && NavigationAccessController.isEventInviteOnly()) {
                    AccessHandler accessHandler = ((CommentListActivity)getContext()).getAccessHandler();
                    accessHandler.showIWasInvitedOrRequestAccessDialog();
                } else {
                    NavigationHelper.navigateToAttendee(item.getContactIdent(), context);
                }
            }
        }
    }

}
