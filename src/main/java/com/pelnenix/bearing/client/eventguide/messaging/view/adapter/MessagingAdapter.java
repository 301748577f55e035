/*
 * Adapter that turns a messaging model's messages into list rows, using one of two bubble layouts
 * chosen by message type. getItemViewType maps each message's type value to a layout. getView
 * reuses a recycled row only when its holder was built for that same type; otherwise it inflates
 * the matching layout and binds a new holder. Holders resolve their padding sizes and style the
 * bubble once, at bind time, and loadView then fills in the text and formatted send date for each
 * position. Setting a new model refreshes the list.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.messaging.model.Message;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessagingModel;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.StyledTextView;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONException;

/**
 *  Simple ListView adapter of Messages for the messaging feature.
 */
public class MessagingAdapter extends ADataSourceAdapter {


    private static String TAG = MessagingAdapter.class.getSimpleName();

    /**
     * These constants are the view-type values: RECEIVER equals the SENT type's value and SENDER
     * equals the RECEIVED type's value. getView compares against SENDER to pick the layout.
     */
    private static final int RECEIVER = Message.Type.SENT.getVal();
    private static final int SENDER = Message.Type.RECEIVED.getVal();

    private MessagingModel model;

    private LayoutInflater inflater;

    /**
     * Held weakly so the adapter does not keep the context alive; holders read it only to convert
     * padding dimensions.
     */
    private WeakReference<Context> contextRef;

    private ILoadable senderLoadable;

    public MessagingAdapter(Context context, ILoadable senderLoadable) {
        inflater = LayoutInflater.from(context);
        contextRef = new WeakReference<>(context);
        this.senderLoadable = senderLoadable;
    }

    public void setModel(MessagingModel model) {
        this.model = model;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return model == null ? 0 : model.getCount();
    }

    @Override
    public Object getItem(int position) {
        return model == null ? null : model.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = (Message)getItem(position);
        // A missing message falls back to the SENDER layout.
        return message != null ? message.getType().getVal() : SENDER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int requiredViewType = getItemViewType(position);

        MessageViewHolder holder;
        // The tag is a MessageViewHolder because every inflated row gets one set below. A row
        // built for the other type is not reused, and a fresh one is inflated instead.
        if (convertView != null && ((MessageViewHolder)convertView.getTag()).getViewType() == requiredViewType) {
            holder = (MessageViewHolder)convertView.getTag();
        } else {
            if (requiredViewType == SENDER) {
                convertView = inflater.inflate(R.layout.list_item_message_sender, parent, false);
                holder = new SenderViewHolder();
            } else {
                convertView = inflater.inflate(R.layout.list_item_message_receiver, parent, false);
                holder = new ReceiverViewHolder();
            }
            holder.bind(convertView);
            convertView.setTag(holder);
        }

        Object item = getItem(position);
        if (item instanceof Message) {
            // Styling happened once in bind, so on every call, reused rows included, only the
            // per-message content is set here.
            loadView(holder, (Message)item, position);
        }

        return convertView;
    }

    private void loadView(MessageViewHolder holder, Message message, int position) {
        if (holder != null && message != null) {
            try {
                holder.messageText.setText(message.getText());
                holder.messageText.setTextIsSelectable(true);

                // The send date is treated as epoch milliseconds, the unit the Date constructor
                // expects.
                long sendDate = message.getSendDate();
                Date date = new Date(sendDate);
                String messageDate = DateUtility.MESSAGE_DATE_FORMATTER.format(date);
                holder.extraMessageText.setText(messageDate);
            } catch (JSONException je){
                CCLogger.error(TAG, "loadView", "", je);

                // An exception has occurred loading this view, so set empty strings as text.
                holder.messageText.setText("");
                holder.extraMessageText.setText("");
            }
        } else {
            CCLogger.log(TAG, "loadView", "Unable to load view, holder = "+holder+", message = "+message);
        }
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEmpty() {
        return model == null || model.getCount() == 0;
    }

    abstract class MessageViewHolder {
        StyledTextView messageText;
        StyledTextView extraMessageText;

        /**
         * Set by the subclass constructor; getView compares it with the required type to decide
         * whether a recycled row fits.
         */
        int viewType = -1;

        int small = 5;
        int large = 10;

        MessageViewHolder(int viewType) {
            this.viewType = viewType;

            // The defaults of 5 and 10 are replaced by the dimension resources in pixels, or by -1
            // when the context has already been collected.
            large = convertDpToPixels(R.dimen.padding_message_large);
            small = convertDpToPixels(R.dimen.padding_message_small);
        }

        void bind(View convertView) {
            messageText = (StyledTextView) convertView.findViewById(R.id.message);
            extraMessageText = (StyledTextView) convertView.findViewById(R.id.extra_message);
        }

        int getViewType() {
            return viewType;
        }

        protected int convertDpToPixels (int dimen) {
            int convertedDpInPixels = -1;
            Context context = contextRef.get();
            if (context != null) {
                convertedDpInPixels = context.getResources().getDimensionPixelSize(dimen);
            }

            return convertedDpInPixels;
        }
    }

    class SenderViewHolder extends MessageViewHolder {

        RoundedLoadableImageView avatar;

        SenderViewHolder() {
            super(SENDER);
        }

        @Override
        void bind(View convertView) {
            super.bind(convertView);

            // Sender bubbles get the grey background and the larger padding on the left. The
            // avatar is loaded once per inflated row, so every sender row shows the image from the
            // same senderLoadable.
            messageText.setBackgroundResource(com.pelnenix.bearing.R.drawable.grey);
            messageText.setPadding(large, small, small, small);

            avatar = (RoundedLoadableImageView)convertView.findViewById(R.id.sender_thumbnail);
            avatar.load(senderLoadable);
        }
    }

    class ReceiverViewHolder extends MessageViewHolder {
        ReceiverViewHolder() {
            super(RECEIVER);
        }

        @Override
        void bind(View convertView) {
            super.bind(convertView);

            messageText.setBackgroundResource(com.pelnenix.bearing.R.drawable.blue);
            // Receiver rows mirror the sender style, with a blue background and the larger padding
            // on the right, and they have no avatar.
            messageText.setPadding(small, small, large, small);
        }
    }

}
