/*
 * Renders one activity-feed card in a RecyclerView row and handles its likes, flags, comment
 * navigation and taps. `createWidgets` looks up the child views and sets default visibility.
 * `bindWidgets` then fills them from the `FeedItem` in `valuesModel`, which must be set first, and
 * passes control to the social-wall or event-post context setup. Like and flag taps send a create
 * or delete request carrying the local access token. Like responses replace the item's object and
 * refresh both buttons, while flag taps flip the local flag state at once and save a copy of the
 * item in the background. The activity is held through a weak reference, so every navigation path
 * depends on it still being alive.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.eventcompass.ActivityFeedModel;
import com.pelnenix.bearing.client.eventguide.eventcompass.ParsedEntity;
import com.pelnenix.bearing.client.eventguide.gallery.FullScreenImageLoader;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.net.httpclient.HttpClientResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.FlatRectangularLoadableImageView;
import com.pelnenix.view.StyledCustomToggleButton;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one row view. Its public widget fields stay null until `createWidgets`
 * runs, which `bindWidgets` triggers lazily.
 */
public class SocialPostViewHolder extends RecyclerView.ViewHolder {

    /**
     * Every click listener reads this field when the click happens, not when the listener is
     * bound. A tap therefore acts on whatever model is set at that moment.
     */
    CommentValuesModel valuesModel;

    public FlatRectangularLoadableImageView photo;
    public LinearLayout container;
    public ImageView attendeeAvatar;
    public TextView attendeeName;
    public TextView attendeeTime;
    public TextView sharedFrom;
    public TextView postText;
    public ImageView photoType;
    public Button feedCommentButton;
    public StyledCustomToggleButton likeButton;
    public StyledCustomToggleButton flagButton;

    public FlagButtonHandler flagButtonHandler;

    /**
     * `getActivity` returns null once the activity has been collected. Only the comment click
     * listener checks for that before using it.
     */
    private final WeakReference<AppCompatActivity> activity;
    private final View view;

    static final String TAG = SocialPostViewHolder.class.getSimpleName();


    /**
     * Only stores the row view and a weak reference to the activity; no child views are looked up
     * here.
     */
    public SocialPostViewHolder(AppCompatActivity activity, View view) {
        super(view);

        this.activity = new WeakReference<AppCompatActivity>(activity);
        this.view = view;
    }

    public void setValuesModel(CommentValuesModel valuesModel) {
        this.valuesModel = valuesModel;
    }


    /**
     * Looks up each child view of the card and applies default states: the time is visible, the
     * shared-from line, photo and flag are hidden, and the like button is visible with a grey
     * unchecked color. The flag handler is created last because it needs the flag button, and it
     * is created even when that button is absent from the layout.
     */
    public void createWidgets() {

        View wrapper = getView();

        container = (LinearLayout) wrapper.findViewById(R.id.cc_social_feed_bottom_card);

        attendeeName = (TextView) wrapper.findViewById(R.id.cc_social_feed_attendee_name);
        attendeeAvatar = (ImageView) wrapper.findViewById(R.id.cc_social_feed_attendee_thumbnail);
        attendeeTime = (TextView) wrapper.findViewById(R.id.cc_social_feed_time_elapsed);
        attendeeTime.setVisibility(View.VISIBLE);

        postText = (TextView) wrapper.findViewById(R.id.cc_social_feed_caption);

        sharedFrom = (TextView) wrapper.findViewById(R.id.cc_social_feed_shared_from_session);
        // The shared-from text, photo, comment, like and flag views are null-checked because a
        // layout may not contain them.
        if(sharedFrom != null) {
            sharedFrom.setVisibility(View.GONE);
        }

        photo = (FlatRectangularLoadableImageView) wrapper.findViewById(R.id.cc_social_feed_photo);
        if(photo != null) {
            photo.setVisibility(View.GONE);
        }
        photoType = (ImageView) wrapper.findViewById(R.id.cc_social_feed_photo_type);

        feedCommentButton = (Button) wrapper.findViewById(R.id.cc_social_feed_comment_button);
        if(feedCommentButton != null) {
            // `getCompoundDrawables` returns four slots (left, top, right, bottom), with null in
            // any slot that has no drawable. SRC_ATOP keeps each drawable's shape and alpha but
            // paints it grey.
            Drawable[] buttonDrawables = feedCommentButton.getCompoundDrawables();
            for (Drawable buttonDrawable : buttonDrawables) {
                if (buttonDrawable != null) {
                    buttonDrawable.setColorFilter(feedCommentButton.getResources().getColor(R.color.cc_medium_grey), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        likeButton = (StyledCustomToggleButton) wrapper.findViewById(R.id.cc_social_feed_like_button);
        if(likeButton != null) {
            likeButton.setUncheckedColor(R.color.cc_medium_grey);
            likeButton.setVisibility(View.VISIBLE);
        }

        flagButton = (StyledCustomToggleButton) wrapper.findViewById(R.id.cc_social_feed_flag);
        if(flagButton != null) {
            flagButton.setVisibility(View.GONE);
        }

        // `loadFlagButton` in `bindWidgets` and the like result callback both call into this
        // handler, so it must exist before either runs.
        flagButtonHandler = new FlagButtonHandler(flagButton, getActivity());
    }

    /**
     * Binding order is: lazily create widgets, set up like and flag, show author and avatar, apply
     * the post context, then time, comment count, text and photo. The context step can hide
     * buttons that the earlier like and flag steps made visible.
     */
    public void bindWidgets() {

        // `container` serves as the marker for whether `createWidgets` has already run for this
        // holder.
        if(container == null) {
            createWidgets();
        }

        // The model, its feed item and that item's object are dereferenced here without checks, so
        // `bindWidgets` requires all three to be non-null.
        final FeedItem item = valuesModel.getFeedItem();
        final FeedItem.Actor actor = item.getActor();
        final FeedItem.FeedItemObject feedItemObject = item.getObject();

        /* get widgets and set flag and like click handlers */
        loadLikeButton(likeButton, item);
        loadFlagButton(flagButton, item);

        /* hide the flag for items that can't be flagged */
        if (!item.isFlaggable()) {
            flagButton.setVisibility(View.GONE);
        }

        if (actor != null) {
            attendeeName.setText(actor.getDisplayName());
            // The avatar load skips the in-memory cache and keeps only the downloaded source data
            // in the disk cache.
            Glide.with(getActivity())
                    .load(actor.getRemoteImage())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(attendeeAvatar);
        }

        setPostContext();
        // The published time is shown relative to now in the format chosen by `DateUtility`.
        attendeeTime.setText(DateUtility.getElapsedTimeInSmartFormat(item.getPublished()));
        updateCommentCount(feedCommentButton, feedItemObject.getCommentsTotalCount());

        String postTextString = feedItemObject.getContent();

        // Trimming makes whitespace-only content count as empty, so a caption of "   " becomes ""
        // and the text view is hidden.
        if(postTextString != null) {
            postTextString = postTextString.trim();
        }

        if (TextUtils.isEmpty(postTextString)) {
            postText.setVisibility(View.GONE);
        } else {
            postText.setVisibility(View.VISIBLE);
            postText.setText(postTextString);
        }

        // The low-res thumbnail is preferred, with the full remote image as fallback. For example,
        // an empty thumbnail and a remote image "x" give `imgUrl` = "x"; if both are empty the
        // photo is hidden.
        String imgUrl = "";
        if (!TextUtils.isEmpty(feedItemObject.getThumbLowRes())) {
            imgUrl = feedItemObject.getThumbLowRes();
        } else if (!TextUtils.isEmpty(feedItemObject.getRemoteImage())) {
            imgUrl = feedItemObject.getRemoteImage();
        }

        if (TextUtils.isEmpty(imgUrl)) {
            photo.setVisibility(View.GONE);
        } else {
            // If the image library rejects the load with IllegalArgumentException, the message is
            // logged and the photo view is still made visible below.
            try {
                Glide.with(getActivity())
                        .load(imgUrl)
                        .centerCrop()
                        .placeholder(com.pelnenix.bearing.R.drawable.pre_load)
                        .crossFade()
                        .into(photo);
            } catch (IllegalArgumentException e) {
                CCLogger.warn(TAG, "loadSocialWallView: " + e.getMessage());
            }

            photo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Social wall posts can't be liked or commented on; the author and the photo open the
     * original post and the source network is shown as an icon.
     */
    private void setSocialWallContext() {
        final FeedItem item = valuesModel.getFeedItem();

        if ((item == null) || (item.getObject() == null)) {
            return;
        }

        // For social wall posts, the author name and avatar open the external post link instead of
        // an attendee profile.
        bindSocialClick(attendeeName);
        bindSocialClick(attendeeAvatar);

        likeButton.setVisibility(View.GONE);
        feedCommentButton.setVisibility(View.GONE);
        photoType.setVisibility(View.VISIBLE);

        // The network icon is picked from the object type. Any type other than tweet, Flickr or
        // Instagram hides the icon.
        if (FeedItem.ObjectType.TWEET == item.getObject().getObjectType()) {
            photoType.setImageResource(com.pelnenix.bearing.R.drawable.af_twitter);
        } else if (FeedItem.ObjectType.FLICKR == item.getObject().getObjectType()) {
            photoType.setImageResource(com.pelnenix.bearing.R.drawable.af_flickr);
        } else if (FeedItem.ObjectType.INSTAGRAM == item.getObject().getObjectType()) {
            photoType.setImageResource(com.pelnenix.bearing.R.drawable.af_instagram);
        } else {
            photoType.setVisibility(View.GONE);
        }

        // The photo also opens the post link. When there is no image URL, `bindWidgets` keeps the
        // photo hidden, so this listener cannot be reached.
        bindSocialClick(photo);
    }

    /**
     * Sets up an in-app event post: attendee taps on the author, a session tap on the whole card,
     * a photo viewer, comment and flag visibility, and an optional shared-from line naming the
     * target.
     */
    private void setEventPostContext() {
        final FeedItem item = valuesModel.getFeedItem();

        if ((item == null) || (item.getObject() == null)) {
            return;
        }

        photoType.setVisibility(View.GONE);

        // The photo gets a viewer listener only when there is a low-res thumbnail. Otherwise this
        // call sets no photo listener, even though `bindWidgets` may still show the remote image.
        if (!TextUtils.isEmpty(item.getObject().getThumbLowRes())) {
            bindPhotoClick(photo);
        }

        // A tap anywhere on the card body opens the post's target through `bindSessionClick`.
        bindSessionClick(container);
        bindAttendeeClick(attendeeName);
        bindAttendeeClick(attendeeAvatar);

        // These views are enabled explicitly so they respond to the attendee listeners just
        // attached.
        attendeeName.setEnabled(true);
        attendeeAvatar.setEnabled(true);

        likeButton.setVisibility(View.VISIBLE);

        // The comment button needs both a commentable item and the "activity_feed_comments"
        // feature switch to be turned on.
        if (item.isCommentable() && ApplicationSettings.isFeatureEnabled("activity_feed_comments")) {
            feedCommentButton.setVisibility(View.VISIBLE);
        } else {
            feedCommentButton.setVisibility(View.GONE);
        }

        if (item.isFlaggable()) {

            // The flag icon shows whether the current user has already flagged this object.
            if (item.getObject().getFlagIncludesYou()) {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.flag_icon_active, 0, 0, 0);
            } else {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.flag_icon_inactive, 0, 0, 0);
            }

            flagButton.setVisibility(View.VISIBLE);

        } else {
            flagButton.setVisibility(View.GONE);
        }

        final FeedItem.Target target = item.getTarget();
        if (target != null) {
            String targetObjectType = target.getObjectType();
            String targetObjectOid = target.getOid();
            // The target's type and oid are wrapped in a `ParsedEntity` so a display name can be
            // looked up for the shared-from line.
            ParsedEntity topic = new ParsedEntity(targetObjectType, targetObjectOid);

            String topicName = topic.getName();
            String title = null;

            Event event = ActiveEventHelper.getActiveEvent(getActivity());

            // The title is the topic name unless that name is null or equals the localized
            // "unknown" string. In that case the active event's name is used. If neither is
            // available, the title stays null and the shared-from line stays hidden, as
            // `setPostContext` left it.
            if (topicName != null && !(getActivity().getString(com.pelnenix.bearing.R.string.unknown).equals(topicName))) {
                title = topicName;
            } else if (event != null) {
                title = event.getName();
            }

            if (!TextUtils.isEmpty(title)) {
                photoType.setVisibility(View.GONE);
                String preSharedFrom = getActivity().getString(com.pelnenix.bearing.R.string.activity_feed_shared_from);
                SpannableStringBuilder textBuilder = new SpannableStringBuilder(preSharedFrom + " " + title);
                // The span runs from the end of the prefix to the end of the text, so only the
                // space and the title are colored. For example, an 11-character prefix with the
                // title "Keynote" colors characters 11 to 19.
                textBuilder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.subtitle_link)), preSharedFrom.length(), textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sharedFrom.setText(textBuilder);
                sharedFrom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the shared-from line first so a recycled row never keeps the previous item's text. It
     * then passes to the social-wall or event-post setup.
     */
    private void setPostContext() {
        sharedFrom.setVisibility(View.GONE);
        final FeedItem item = valuesModel.getFeedItem();

        if ((item == null) || (item.getObject() == null)) {
            return;
        }

        if (item.isSocialWallItem()) {
            setSocialWallContext();

        } else if (item.isEventPostItem()) {
            setEventPostContext();

        } else {
            sharedFrom.setVisibility(View.GONE);
        }

    }


    /**
     * On click, the current item is read again. For a social wall item, its link is opened: http
     * or https links go through `buildIntentFromUrl`, and any other link is treated as an in-app
     * nx URL. For an event post, the target type is mapped to a table name, whose plural form and
     * the oid produce the nx URL of the target screen.
     */
    public void bindSessionClick(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FeedItem item = valuesModel.getFeedItem();

                if (item == null) {
                    return;
                }

                if (item.isSocialWallItem()) {
                    FeedItem.FeedItemObject object = item.getObject();
                    if (object != null) {
                        String intentUrl = object.getLink();
                        IntentBuilder intentBuilder = new IntentBuilder();
                        if (!TextUtils.isEmpty(intentUrl)) {
                            Intent intent;
                            // If no intent can be built for a web link, `NullIntentException` is
                            // thrown and caught, and the tap does nothing.
                            if (URLUtil.isHttpUrl(intentUrl) || URLUtil.isHttpsUrl(intentUrl)) {
                                try {
                                    intent = intentBuilder.buildIntentFromUrl(getActivity(), intentUrl);
                                    getActivity().startActivity(intent);
                                } catch (NullIntentException ex) {
                                    // No intent could be built for this url, so there is nothing to open.
                                }
                            } else {
                                intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), intentUrl);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                } else if (item.isEventPostItem()) {
                    FeedItem.Target target = item.getTarget();
                    if (target != null) {
                        String type = target.getObjectType();
                        String oid = target.getOid();
                        // `providerFor` can return null for a target type it does not know, and
                        // then the tap does nothing.
                        CompassItem.TableNameProvider nameProvider = CompassItem.TableNameProvider.providerFor(type);
                        if (nameProvider != null) {
                            String intentUrl = SocialSharingHandler.getNxUrlForContext(nameProvider.getPluralForm(), oid);
                            if (intentUrl != null) {
                                IntentBuilder intentBuilder = new IntentBuilder();
                                Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), intentUrl);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the author's attendee screen, subject to the invite-only check in
     * `navigateToAttendee`.
     */
    public void bindAttendeeClick(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToAttendee(valuesModel.getFeedItem(), getActivity());
            }
        });
    }

    /**
     * Enables the view and makes a tap open the item's remote image in the full-screen viewer.
     */
    public void bindPhotoClick(View v) {
        v.setEnabled(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPhoto(valuesModel.getFeedItem(), getActivity());
            }
        });
    }

    /**
     * Enables the view and makes a tap open the item's external link through `navigateToSocial`.
     */
    public void bindSocialClick(View v) {
        v.setEnabled(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToSocial(valuesModel.getFeedItem(), getActivity());
            }
        });
    }

    /**
     * On success, the "response" object of the reply is parsed into a new `FeedItemObject`. The
     * locally held flag and like URLs are copied into it, and its values are written into the
     * existing object, which is then saved. Anything else holding that object sees the new counts.
     * Failed results and unparsable replies change nothing, so the button keeps its previous
     * state.
     */
    final HttpClientResultCallback getLikeResultCallback(final FeedItem item, final QueuedShareItem queueItem) {
        return new HttpClientResultCallback() {
            @Override
            public void callback(HttpClientResult result) {
                if (result.isSuccess()) {
                    try {
                        JSONObject resultJson = new JSONObject(result.getMessage());
                        JSONObject responseJson = resultJson.getJSONObject("response");

                        if (item != null) {
                            FeedItem.FeedItemObject newEntity = new FeedItem.FeedItemObject(responseJson);
                            FeedItem.FeedItemObject oldEntity = item.getObject();
                            if (oldEntity != null) {
                                newEntity.setFlagUrl(oldEntity.getFlagUrl());
                                newEntity.setLikeUrl(oldEntity.getLikeUrl());
                                oldEntity.replaceWith(newEntity);
                                oldEntity.save();
                            } else {
                                item.setObject(newEntity);
                            }
                            // Both buttons are redrawn because the replaced object carries fresh
                            // like and flag state.
                            updateLikeButton(likeButton, item);
                            flagButtonHandler.updateFlagButton(item);
                        }
                    } catch (JSONException e) {
                        // If we failed to create the JSONObject, then there's something up with the
                        // input.  There's not much we can do, so just don't do anything.
                    }
                }
            }
        };
    }

    /**
     * Toggles the like. If the user already likes the item, a DELETE is sent; otherwise a POST is
     * sent. The button is not changed on tap; it changes only when the result callback runs.
     */
    public void bindLike(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedItem item = valuesModel.getFeedItem();
                if (item == null) {
                    return;
                }

                FeedItem.FeedItemObject feedItemObject = item.getObject();
                if (feedItemObject == null) {
                    return;
                }

                boolean userLikesItem = feedItemObject.getLikesIncludesYou();
                String url = feedItemObject.getLikeUrl();
                QueuedShareItem queueItem;

                if (userLikesItem) {
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.DELETE, url, item.getOid(), "feed_items");
                } else {
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.POST, url, item.getOid(), "feed_items");
                }
                HttpClientResultCallback saveDelegate = getLikeResultCallback(item, queueItem);

                if (userLikesItem) {
                    // For DELETE, the token goes in the query string. For example, a like URL
                    // ".../likes" becomes ".../likes?access_token=TOKEN". For POST, the token is
                    // sent in the JSON body instead.
                    new CompassHubHandler().doDelete(url + String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken()), saveDelegate);
                } else {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("access_token", AuthenticationHelper.getLocalAccessToken());
                        new CompassHubHandler().doCreate(url, data, saveDelegate);
                    } catch (JSONException e) {
                        // The request is not sent if its payload can't be built.
                    }
                }
            }
        });
    }

    /**
     * The count is both the plural selector and the format argument, so a count of 1 picks the
     * singular form and fills in 1.
     */
    public void updateCommentCount(Button commentButton, int count) {
        String prettyString = getActivity().getResources().getQuantityString(R.plurals.event_post_comment_count, count, count);
        commentButton.setText(prettyString);
    }

    private void loadLikeButton(StyledCustomToggleButton likeButton, FeedItem item) {
        updateLikeButton(likeButton, item);
        bindLike(likeButton);
    }

    /**
     * The count defaults to 0 when the item has no object. Text color, heart icon and checked
     * state all follow whether the current user likes the item.
     */
    final void updateLikeButton(StyledCustomToggleButton likeButton, FeedItem item) {
        int likeCount = 0;
        FeedItem.FeedItemObject feedItemObject = item.getObject();
        if (feedItemObject != null) {
            likeCount = feedItemObject.getLikesTotalCount();
        }
        updateLikeCount(likeButton, likeCount);

        Resources resources = likeButton.getResources();
        if ((feedItemObject != null) && feedItemObject.getLikesIncludesYou()) {
            likeButton.setTextColor(resources.getColor(R.color.list_section_header_base));
            likeButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.heart_active, 0, 0, 0);
            likeButton.setCheckedState(true);
        } else {
            likeButton.setTextColor(resources.getColor(R.color.cc_medium_grey));
            likeButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.heart_inactive, 0, 0, 0);
            likeButton.setCheckedState(false);
        }
    }

    private void updateLikeCount(StyledCustomToggleButton likeButton, int count) {
        String prettyString;

        // A count of 0 or less shows the plain like label instead of a numbered plural string.
        if (count <= 0) {
            prettyString = getActivity().getResources().getString(com.pelnenix.bearing.R.string.activity_feed_feed_like);
        } else {
            prettyString = getActivity().getResources().getQuantityString(R.plurals.event_post_like_count, count, count);
        }
        likeButton.setText(prettyString);
    }

    /**
     * Refreshes the flag icon and passes the handler a runnable that calls `handleFlagClick` when
     * the flag is tapped.
     */
    private void loadFlagButton(final StyledCustomToggleButton flagButton, FeedItem item) {
        flagButtonHandler.updateFlagButton(item);
        flagButtonHandler.bindFlagButton(item, new Runnable() {
            @Override
            public void run() {
                handleFlagClick(flagButton);
            }
        });
    }

    /**
     * Works like `bindLike` but for flags: DELETE with the token in the query string if the user
     * has already flagged the item, otherwise POST with the token in the body. The handler's
     * callback processes the reply.
     */
    public void handleFlagClick(View v) {
        final FeedItem item = valuesModel.getFeedItem();
        if (item != null) {
            FeedItem.FeedItemObject feedItemObject = item.getObject();
            if (feedItemObject != null) {
                String url = "";

                QueuedShareItem queueItem;
                if (feedItemObject.getFlagIncludesYou()) {
                    url = feedItemObject.getFlagUrl();
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.DELETE, url, item.getOid(), "feed_items");
                } else {
                    url = feedItemObject.getFlagUrl();
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.POST, url, item.getOid(), "feed_items");
                }

                HttpClientResultCallback saveDelegate = flagButtonHandler.getFlagResultCallback(item, queueItem);

                CompassHubHandler client;
                if (feedItemObject.getFlagIncludesYou()) {
                    client = new CompassHubHandler();
                    client.doDelete(url + String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken()), saveDelegate);
                } else {
                    client = new CompassHubHandler();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("access_token", AuthenticationHelper.getLocalAccessToken());
                        client.doCreate(url, data, saveDelegate);
                    } catch (JSONException e) {
                        // The request is not sent if its payload can't be built.
                    }
                }

                // The local flag state is flipped right after the request is issued, without
                // waiting for the server reply.
                boolean voted = feedItemObject.getFlagIncludesYou();
                item.setFlagIncludesYou(!voted);
            }

            AsyncTask<Void, Void, Void> updateLocalDBInBackTask;
            updateLocalDBInBackTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // A separate `FeedItem` with the same oid receives the current values and is
                    // saved on a worker thread, so the save does not run on the UI thread.
                    FeedItem threadSafeItem = new FeedItem(item.getOid());
                    threadSafeItem.replaceWith(item);
                    threadSafeItem.save();
                    return null;
                }
            };
            // Running on THREAD_POOL_EXECUTOR lets this save proceed in parallel rather than queue
            // behind other AsyncTasks on the default serial executor.
            AsyncTaskInstrumentation.executeOnExecutor(updateLocalDBInBackTask, AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public AppCompatActivity getActivity() {
        return this.activity.get();
    }

    public View getView() {
        return view;
    }

    /**
     * Uses `feedCommentButton`, so it must run after `createWidgets`. It binds the item passed in,
     * not `valuesModel`.
     */
    public void setCommentsNavigatable(final FeedItem item, final ActivityFeedModel adapter) {
        feedCommentButton.setOnClickListener(getCommentClickListener(item, adapter));
    }

    private View.OnClickListener getCommentClickListener(final FeedItem item, final ActivityFeedModel adapter) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedItem.FeedItemObject feedItemObject = item.getObject();
                if (feedItemObject != null) {
                    if (getActivity() != null) {
                        AppCompatActivity activity = getActivity();
                        CompassUriBuilder builder = new CompassUriBuilder("nx://commentList");
                        Intent intent = (new IntentBuilder()).buildBaseActivityIntentFromNxUrl(activity, builder.toString());
                        if (intent != null) {
                            intent.putExtra("table_name", "feed_items")
                                    .putExtra("feed_item_oid", feedItemObject.getOid())
                                    .putExtra("comment_create_url", getCommentPostUrl(feedItemObject.getOid()).toString());

                            intent.putExtra("feed_item", item);

                            if (item.getObject() != null && !TextUtils.isEmpty(item.getObject().getRemoteImage())) {
                                intent.putExtra("photo_url", item.getObject().getRemoteImage());
                            }

                            activity.startActivityForResult(intent, 4632);
                        }
                    }
                }
            }
        };
    }

    /**
     * Appends the oid and "comments" to the comment-post base URL, then adds the token. For
     * example, oid "abc" gives base + "/abc/comments?access_token=TOKEN".
     */
    public Uri getCommentPostUrl(String feedItemOid) {
        final CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SOCIAL_FEED_COMMENT_POST);
        builder.appendPath(feedItemOid);
        builder.appendPath("comments");
        builder.appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        return builder.build();
    }

    /**
     * Needs a `FragmentActivity` so it can find the fragment tagged "access_handler". Navigation
     * is allowed when the user is on the attendee list or the event is not invite-only. Otherwise,
     * the invite or request-access dialog is shown.
     */
    private void navigateToAttendee(FeedItem item, final Context c) {
        FeedItem.Actor actor = item.getActor();
        if (actor != null && c instanceof FragmentActivity) {
            // Check for restricted event attendee list
            if (NavigationAccessController.isUserOnAttendeeList() || !NavigationAccessController.isEventInviteOnly()) {
                NavigationHelper.navigateToAttendee(actor.getIdent(), c);
            } else {
                AccessHandler accessHandler = (AccessHandler) ((FragmentActivity) c).getSupportFragmentManager().findFragmentByTag("access_handler");
                accessHandler.showIWasInvitedOrRequestAccessDialog();
            }
        }
    }

    /**
     * Uses the same link rules as the social-wall branch of `bindSessionClick`, but starts the
     * activity from the given context.
     */
    private void navigateToSocial(FeedItem item, final Context c) {
        FeedItem.FeedItemObject feedItemObject = item.getObject();
        if (feedItemObject != null) {
            String intentUrl = feedItemObject.getLink();
            IntentBuilder intentBuilder = new IntentBuilder();
            if (!TextUtils.isEmpty(intentUrl)) {
                Intent intent;
                if (URLUtil.isHttpUrl(intentUrl) || URLUtil.isHttpsUrl(intentUrl)) {
                    try {
                        intent = intentBuilder.buildIntentFromUrl(getActivity(), intentUrl);
                        c.startActivity(intent);
                    } catch (NullIntentException ex) {
                        // No intent could be built for this url, so there is nothing to open.
                    }
                } else {
                    intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), intentUrl);
                    c.startActivity(intent);
                }
            }
        }
    }

    private void navigateToPhoto(FeedItem item, final Context c) {
        FeedItem.FeedItemObject feedItemObject = item.getObject();

        if (feedItemObject != null) {
            String url = feedItemObject.getRemoteImage();
            String eventOid = Event.getSelectedEventOid();
            String path = "";

            // The asset path is the part of the url starting at the event oid
            if (!TextUtils.isEmpty(eventOid)) {
                int indexOfEventOid = url.indexOf(eventOid);
                // An index of -1 (oid not found) or 0 (URL starts with the oid) leaves the path as
                // "".
                if (indexOfEventOid > 0) {
                    path = url.substring(indexOfEventOid);
                }
            }

            FullScreenImageLoader imageLoader = new FullScreenImageLoader(c);

            Asset asset = new Asset();
            asset.setAssetType("IMAGE_USER");
            asset.setAssetPath(path);
            asset.setAssetUrl(url);
            imageLoader.addAsset(asset);
            imageLoader.show(asset);
        }
    }
}
