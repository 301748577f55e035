package com.pelnenix.bearing.client.socialsharing;

import android.app.Activity;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.net.httpclient.HttpClientResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.view.StyledCustomToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flag ("report") button of a feed card or comment: shows whether the user flagged it and
 * takes the hub's answer to a flag or unflag.
 */
public class FlagButtonHandler {

    private final StyledCustomToggleButton flagButton;

    public FlagButtonHandler(StyledCustomToggleButton flagButton, Activity activity) {
        this.flagButton = flagButton;
    }

    public void updateFlagButton(FeedItem item) {
        // A feed item without an object shows as not flagged.
        show(item.getObject() != null && item.getObject().getFlagIncludesYou());
    }

    public void updateFlagButton(ShareComment comment) {
        show(comment.getFlagIncludesYou());
    }

    private void show(boolean flagged) {
        // Icon and checked state are set together so they never disagree.
        flagButton.setCompoundDrawablesWithIntrinsicBounds(flagged ? R.drawable.flag_icon_active : R.drawable.flag_icon_inactive, 0, 0, 0);
        flagButton.setCheckedState(flagged);
    }

    /** A tap on the button runs onClick (for the feed item or comment). */
    public void bindFlagButton(Object flaggable, final Runnable onClick) {
        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
    }

    /** On success the item's object becomes the hub's ("response"), keeping its urls. */
    public HttpClientResultCallback getFlagResultCallback(final FeedItem item, QueuedShareItem queueItem) {
        return new HttpClientResultCallback() {
            @Override
            public void callback(HttpClientResult result) {
                // A failed request changes nothing, and the button keeps its state.
                if (result.isSuccess()) {
                    try {
                        // The old flag and like URLs are carried onto the answer before it
                        // replaces the item's object. A reply without "response" throws
                        // JSONException and is ignored.
                        FeedItem.FeedItemObject answer = new FeedItem.FeedItemObject(new JSONObject(result.getMessage()).getJSONObject("response"));
                        answer.setFlagUrl(item.getObject().getFlagUrl());
                        answer.setLikeUrl(item.getObject().getLikeUrl());
                        item.getObject().replaceWith(answer);
                        // The button is redrawn from the answer's flag state.
                        updateFlagButton(item);
                    } catch (JSONException e) {
                        // An answer without the object leaves the item as it is.
                    }
                }
            }
        };
    }
}
