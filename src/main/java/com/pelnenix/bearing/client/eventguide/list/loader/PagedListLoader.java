package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads a paged model a page at a time: first page on start, the next one each time the model asks
 * (broadcastPageLoad, when the list shows its last row).
 */
public class PagedListLoader extends BaseModelLoader {

    public PagedListLoader(Context context, PagedModel<?> model) {
        super(context, model);
        // The model asks this loader for its pages, so each paged model is tied to one loader.
        model.loader = this;
    }

    public PagedModel<?> getPagingModel() {
        return (PagedModel<?>) getModel();
    }

    void loadNextPage() {
        // Set before signalling the change, so the forced load appends a page. If the loader is
        // stopped, the load waits for the next start.
        more = true;
        onContentChanged();
    }

    /**
     * A cursor model that shows pageSize rows per loaded page. Each load queries all pages so far
     * plus one row, which tells whether there are more.
     */
    public abstract static class PagedModel<T> extends CursorModel<T> {

        protected int pageSize = 20;
        private int pages;
        private boolean morePages = true;
        private PagedListLoader loader;

        /**
         * Asks the loader for the next page, once the list is laid out, unless one is loading or
         * there is none.
         */
        public void broadcastPageLoad() {
            // Posting runs the check on the main thread, after the current layout pass.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (loader != null && hasMore() && getState() != ModelState.loading) {
                        loader.loadNextPage();
                    }
                }
            });
        }

        /**
         * True until a load shows the last row; false after a failed load.
         */
        @Override
        public boolean hasMore() {
            return morePages && getState() != ModelState.failed;
        }

        @Override
        protected Cursor fetch(boolean more) {
            // With pageSize 20, the first load asks for 21 rows and the next for 41. The extra row
            // shows whether another page exists.
            return query(((more ? pages : 0) + 1) * pageSize + 1);
        }

        @Override
        protected void apply(Cursor data, boolean more) {
            // A load that doesn't append resets the model to one page.
            pages = more ? pages + 1 : 1;
            int shown = pages * pageSize;
            // Getting the extra row back means another page exists.
            morePages = data.getCount() > shown;
            // The extra row is queried but never shown.
            setCursor(data, Math.min(data.getCount(), shown));
        }
    }
}
