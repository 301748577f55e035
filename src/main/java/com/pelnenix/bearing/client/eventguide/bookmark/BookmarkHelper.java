package com.pelnenix.bearing.client.eventguide.bookmark;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.pelnenix.bearing.client.eventguide.detail.DetailActions;
import com.pelnenix.bearing.client.model.Bookmark;

/**
 * Bookmarks entities in the event database, off the main thread. A helper made for a list binds
 * the bookmark button (bookmarkViewId) of each row of one table.
 */
public class BookmarkHelper {

    private String tableName;
    private int bookmarkViewId;

    /**
     * Has no table or view id, so it suits only toggleBookmarkSingleAsync.
     */
    public BookmarkHelper() {
    }

    public BookmarkHelper(Context context, String tableName, int bookmarkViewId) {
        this.tableName = tableName;
        this.bookmarkViewId = bookmarkViewId;
    }

    public void toggleBookmarkSingleAsync(final String tableName, final String oid, final boolean bookmark) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The bookmark is toggled only when the stored state differs from the wanted one,
                // so a repeated call for the same state changes nothing.
                if (Bookmark.isBookmark(tableName, oid) != bookmark) {
                    DetailActions.toggleBookmark(tableName, oid);
                }
            }
        });
    }

    /**
     * Shows the row's bookmark state; a tap flips it.
     */
    public void bindBookmarkButton(View rowView, final String oid) {
        View button = rowView.findViewById(bookmarkViewId);
        // Rows without a bookmark button are left alone.
        if (button == null) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        // State and listener are set on every bind, replacing those of an earlier bind.
        button.setSelected(Bookmark.isBookmark(tableName, oid));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button flips at once; the stored bookmark follows in the background.
                v.setSelected(!v.isSelected());
                toggleBookmarkSingleAsync(tableName, oid, v.isSelected());
            }
        });
    }
}
