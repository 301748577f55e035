package com.pelnenix.bearing.client.global.controller.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end, once per page:
 * after asking it waits until the item count grows.
 */
public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Example: 20 items, 8 on screen, first visible position 7: 20 - 8 = 12 <= 7 + 5, so the next
     * page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int previousTotal;
    /**
     * Starts true, so the first scroll only records the initial count and doesn't load.
     */
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int currentPage);

    /**
     * Starts over from the first page, e.g. after the list was reloaded.
     */
    public void resetLoadingState() {
        // previousTotal at 0 lets the reloaded list's first count count as growth.
        previousTotal = 0;
        loading = true;
        currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A load counts as done only when the count grows; a page that adds nothing leaves loading
        // true, and no further page is asked for.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }
}
