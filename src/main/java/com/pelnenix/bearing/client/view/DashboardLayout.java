/*
 * Measures every visible child against a third of the page width and takes the tallest as the row
 * height. From the available height it then picks one to three rows, and the page count is the
 * visible child count divided by the cells on one page, rounded up. Its own width is that many
 * page widths, so a horizontal scroller can page through it. Layout fills cells row by row, page
 * after page, centring each child in its cell.
 */
package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the launch buttons out in pages side by side, each page as wide as the scroller showing it:
 * a grid of three columns and as many rows (at most three) as the page height holds.
 */
public class DashboardLayout extends ViewGroup {

    private static final int COLUMNS = 3;
    private static final int MAX_ROWS = 3;

    private int pages;
    private int rows = 1;
    private int pageWidth;
    private int rowHeight;

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPages() {
        return pages;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        pageWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellSpec = MeasureSpec.makeMeasureSpec(pageWidth / COLUMNS, MeasureSpec.AT_MOST);
        int count = 0;
        rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                count++;
            }
        }
        // An unknown height or no visible children give three rows. Otherwise, for example, height
        // 500 and row height 150 give 500/150 = 3 rows, and a height of 100 still gives at least
        // 1.
        rows = rowHeight == 0 || height == 0 ? MAX_ROWS : Math.max(1, Math.min(MAX_ROWS, height / rowHeight));
        int perPage = COLUMNS * rows;
        // Ceiling division: 10 children at 9 per page give (10 + 8) / 9 = 2 pages.
        pages = (count + perPage - 1) / perPage;
        // Zero pages still measure one page wide.
        setMeasuredDimension(Math.max(1, pages) * pageWidth, height > 0 ? height : rows * rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = pageWidth / COLUMNS;
        // Cells stretch to share the laid-out height evenly but never shrink below the row height.
        int cellHeight = Math.max(rowHeight, (b - t) / rows);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int page = index / (COLUMNS * rows);
            int cell = index % (COLUMNS * rows);
            int x = page * pageWidth + (cell % COLUMNS) * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
            int y = (cell / COLUMNS) * cellHeight + (cellHeight - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            index++;
        }
    }
}
