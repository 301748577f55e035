/*
 * RecyclerView adapter for the inbox list. Each row shows the other attendee's avatar and name,
 * the message text and a timestamp, and the name and date are bold when the message is unread.
 * swapData replaces the backing list and redraws everything, and onBindViewHolder hands each
 * InboxItem to its holder. The holder keeps the bound message so that a click can tell the view
 * model which conversation to open.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.messaging.model.InboxItem;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.util.InboxTimestampFormatter;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.RoundedLoadableImageView;

import java.util.List;

import org.json.JSONException;

public class MyMessagesRecyclerAdapter extends RecyclerView.Adapter<MyMessagesRecyclerAdapter.ItemViewHolder> {

    private static final String TAG = MyMessagesRecyclerAdapter.class.getSimpleName();

    private MyMessagesViewModel viewModel;
    /**
     * Null until swapData is first called; getItemCount reports zero in that case, so
     * onBindViewHolder is not asked for a position.
     */
    private List<InboxItem> data;

    public MyMessagesRecyclerAdapter(MyMessagesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public MyMessagesRecyclerAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_inbox_card, parent, false);
        return new MyMessagesRecyclerAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyMessagesRecyclerAdapter.ItemViewHolder holder, int position) {
        InboxItem inboxItem = data.get(position);
        holder.bindView(inboxItem);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public void swapData(List<InboxItem> data) {
        // The list is kept by reference rather than copied, so later changes the caller makes to
        // it appear only after another notify.
        this.data = data;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        /**
         * Set on each bind and read by onClick, so a click acts on the message most recently bound
         * to this holder.
         */
        Message message;
        
        RoundedLoadableImageView avatarView;
        TextView attendeeView;
        TextView messageContentView;
        TextView dateView;

        ItemViewHolder(View view) {
            super(view);

            avatarView = (RoundedLoadableImageView) view.findViewById(R.id.list_item_async_image);
            attendeeView = (TextView) view.findViewById(R.id.messaging_author);
            messageContentView = (TextView) view.findViewById(R.id.message_content);
            dateView = (TextView) view.findViewById(R.id.message_date);

            // The whole row is the click target, handled by this holder's onClick.
            view.setOnClickListener(this);
        }

        void bindView(InboxItem inboxItem) {
            String avatarUrl = null;
            Attendee attendee = inboxItem.getAttendee();
            if (attendee != null) {
                avatarUrl = attendee.getAvatarUrl();
            }

            // The avatar URL passes through BucketUtil.parseBucketFlag before loading. The round
            // default avatar shows while the image loads, and dontAnimate skips the transition on
            // rows that recycle quickly.
            Glide.with(avatarView.getContext())
                    .load(BucketUtil.parseBucketFlag(avatarUrl))
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(com.pelnenix.bearing.R.drawable.default_avatar_round)
                    .into(avatarView);

            String attendeeName = null;
            if (attendee != null) {
                attendeeName = attendee.fullNameWithSuffix();
            }

            // A missing attendee or an empty name falls back to a localized "name unavailable"
            // string.
            if (!TextUtils.isEmpty(attendeeName)) {
                attendeeView.setText(attendeeName);
            } else {
                Context context = ApplicationDelegate.getContext();
                attendeeView.setText(context.getString(com.pelnenix.bearing.R.string.messaging_errors_name_unavailable));
            }

            try {
                message = inboxItem.getMessage();
                // Both branches set the typeface and colour explicitly, because a recycled holder
                // would otherwise keep the bold style or colour of an earlier row.
                if (message.isRead()) {
                    dateView.setTypeface(null, Typeface.NORMAL);
                    attendeeView.setTypeface(null, Typeface.NORMAL);

                    messageContentView.setTextColor(messageContentView.getResources().getColor(R.color.cc_inbox_message_text_old));
                } else {
                    dateView.setTypeface(null, Typeface.BOLD);
                    attendeeView.setTypeface(null, Typeface.BOLD);

                    messageContentView.setTextColor(messageContentView.getResources().getColor(R.color.cc_inbox_message_text_new));
                }
                messageContentView.setText(message.getText());

                InboxTimestampFormatter formatter = new InboxTimestampFormatter(ApplicationDelegate.getContext());
                dateView.setText(formatter.timestampForTime(message.getSendDate()));
            } catch (JSONException je) {
                // Nothing is cleared on failure, so the message text and date can keep what an
                // earlier binding of this holder set.
                CCLogger.error(TAG, "bindView", "Unable to bind view.", je);
            }
        }

        @Override
        public void onClick(View v) {
            // The other participant's id is looked up using the current user's id, and an empty
            // result makes the click do nothing.
            String attendeeOid = message.getOtherOid(User.getInstance().getOid());
            if (!TextUtils.isEmpty(attendeeOid)) {
                try {
                    String channelOid = message.getChannel();
                    // The view model receives both the attendee id and the channel id, so it can
                    // open the send-message screen for that conversation.
                    viewModel.openSendMessageFragment(attendeeOid, channelOid);
                } catch (JSONException je) {
                    CCLogger.error(TAG, "onClick", "Unable to click on item = " + message, je);
                }
            }
        }
    }
}
