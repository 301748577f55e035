/*
 * Binds notification rows from a cursor into a RecyclerView. The cursor has columns
 * "notification_state", "nx_url", "message" and "published_at". Unread rows get a white
 * background, a visible unread icon and bold text. Rows with a non-empty URL become clickable
 * through one shared listener, which reads the URL from the view tag and starts an intent for it.
 * The cursor's position is shared state: binding moves it to the row, and then to the neighbouring
 * rows to choose the padding. swapCursor replaces the data source and rebinds every row.
 */
package com.pelnenix.bearing.client.eventguide.list;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.SyncDateHelper;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows. Its position changes during every
     * bind.
     */
    private Cursor cursor;
    private View.OnClickListener onClickListener;
    /**
     * Resolved once per adapter from the application context. The full value separates read and
     * unread groups, and the half value is used between rows in the same group.
     */
    private int padding = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding);
    private int paddingHalf = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.notifications_list_item_padding_half);

    public NotificationsAdapter(Cursor cursor) {
        this.cursor = cursor;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Synchronized because binding moves the shared cursor several times, and the row's values
     * must be read before the position changes.
     */
    @Override
    public synchronized void onBindViewHolder(ViewHolder holder, int position) {
        cursor.moveToPosition(position);

        boolean isUnread = false;
        // Only UNREAD counts as unread. READ, UNKNOWN or any other parsed state is drawn as read.
        if (Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state"))) == Notification.NotificationState.UNREAD) {
            isUnread = true;
        }

        String navigationUrl = cursor.getString(cursor.getColumnIndex("nx_url"));
        // A null or empty URL leaves the row non-clickable.
        boolean isNavigatable = !TextUtils.isEmpty(navigationUrl);

        // Holders are recycled, so both branches set the background, icon visibility and typeface.
        // Otherwise a read row could keep an earlier unread row's styling.
        if (isUnread) {
            holder.itemView.setBackgroundResource(android.R.color.white);
            holder.unreadIcon.setVisibility(View.VISIBLE);
            holder.notificationContent.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.itemView.setBackground(null);
            holder.unreadIcon.setVisibility(View.INVISIBLE);
            holder.notificationContent.setTypeface(Typeface.DEFAULT);
        }
        holder.actionIcon.setVisibility(isNavigatable ? View.VISIBLE : View.INVISIBLE);
        holder.contentContainer.setEnabled(isNavigatable);
        holder.contentContainer.setClickable(isNavigatable);
        // Clearing the listener for non-navigable rows stops a recycled holder from keeping a
        // previous row's click behaviour.
        holder.contentContainer.setOnClickListener(isNavigatable ? getOnClickListener() : null);
        // The shared listener reads the URL from this tag, so the tag must be set on every bind.
        holder.contentContainer.setTag(navigationUrl);

        holder.notificationContent.setText(cursor.getString(cursor.getColumnIndex("message")));
        holder.timestamps.setText(getTimestampText(cursor.getString(cursor.getColumnIndex("published_at"))));

        // Must stay last, because it moves the cursor to the neighbouring rows.
        adjustRowPadding(holder.contentContainer, position, isUnread);
    }

    /**
     * Created on first use and reused for every row. The URL comes from the clicked view's tag,
     * not from the listener.
     */
    public View.OnClickListener getOnClickListener() {
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag that is not a String, including null, makes the click do nothing.
                    if (v.getTag() instanceof String) {
                        String url = (String) v.getTag();
                        Context context = v.getContext();
                        IntentBuilder intentBuilder = new IntentBuilder();
                        // Any URL that is neither http nor https goes through
                        // buildBaseActivityIntentFromNxUrl instead of buildIntentFromUrl.
                        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                            context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), url));
                        } else {
                            try {
                                context.startActivity(intentBuilder.buildIntentFromUrl(context, url));
                            } catch (NullIntentException e) {
                                // do nothing
                            }

                        }
                    }
                }
            };
        }
        return onClickListener;
    }

    /**
     * Chooses full or half padding for the top and bottom of each row. Full padding goes on the
     * list's outer edges and where the read state changes between neighbours. For example, a read
     * row under an unread row gets full top padding, and an unread row above a read row gets full
     * bottom padding.
     */
    private void adjustRowPadding(View view, int position, boolean isCurrentPositionUnread) {
        int topPadding = paddingHalf;
        int bottomPadding = paddingHalf;

        // Stays UNKNOWN when there is no neighbour, which matches neither condition below. The
        // list edges are handled by the position checks instead.
        Notification.NotificationState notificationStateAbove = Notification.NotificationState.UNKNOWN;
        Notification.NotificationState notificationStateBelow = Notification.NotificationState.UNKNOWN;

        if (position - 1 >= 0) {
            cursor.moveToPosition(position - 1);
            notificationStateAbove = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state")));
        }
        if (position + 1 < cursor.getCount()) {
            cursor.moveToPosition(position + 1);
            notificationStateBelow = Notification.NotificationState.fromString(cursor.getString(cursor.getColumnIndex("notification_state")));
        }
        // Full top padding applies to the first row, or to a read row whose row above is unread.
        if (position == 0 || ((isCurrentPositionUnread == false) && (notificationStateAbove == Notification.NotificationState.UNREAD))) {
            topPadding = padding;
        }
        // Full bottom padding applies to the last row, or to an unread row whose row below is
        // READ.
        if (position == cursor.getCount() - 1 || ((isCurrentPositionUnread == true) && (notificationStateBelow == Notification.NotificationState.READ))) {
            bottomPadding = padding;
        }
        view.setPadding(0, topPadding, 0, bottomPadding);
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * Returns relative text for recent timestamps and a short date for older ones. Returns null
     * when no resources are available.
     */
    protected String getTimestampText(String dateTime) {
        Resources resources = ApplicationDelegate.getContext().getResources();
        if (resources == null) {
            return null;
        }

        // The stored string is parsed as UTC before the elapsed time is measured.
        Date publishedAt = SyncDateHelper.getDate(dateTime, DateFormatterConstants.UTC_TZ);
        long secsElapsed = DateUtility.getElapsedTimeInSecondsSinceCreation(publishedAt);
        String timestampText;

        // For example, 45 seconds gives the "few seconds" text, 150 seconds gives 150 / 60 = 2
        // minutes, and 7300 seconds gives 7300 / 3600 = 2 hours. Both divisions round down.
        if (secsElapsed < 60) {
            timestampText = resources.getString(com.pelnenix.bearing.R.string.notification_timestamps_few_seconds);
        } else if (secsElapsed < 3600) {
            int minute = (int) (secsElapsed / 60);
            timestampText = resources.getQuantityString(R.plurals.notification_timestamps_minute, minute,minute);
        } else if (secsElapsed < 86400) {
            int hour = (int) (secsElapsed / 3600);
            timestampText = resources.getQuantityString(R.plurals.notification_timestamps_hour, hour, hour);
        } else {
            // A day or more elapsed shows a weekday, day and month in the default locale, with no
            // year and no time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
            timestampText = dateFormat.format(publishedAt);
        }
        return timestampText;
    }

    /**
     * Caches the row's child views once per inflated row, so binding skips repeated view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View unreadIcon;
        TextView notificationContent;
        View actionIcon;
        TextView timestamps;
        View contentContainer;

        public ViewHolder(View v) {
            super(v);

            unreadIcon = v.findViewById(R.id.notification_unread_icon);
            notificationContent = (TextView) v.findViewById(R.id.notification_content);
            actionIcon = v.findViewById(R.id.notification_action_icon);
            timestamps = (TextView) v.findViewById(R.id.notification_timestamps);
            contentContainer = v.findViewById(R.id.content);
        }
    }
}
