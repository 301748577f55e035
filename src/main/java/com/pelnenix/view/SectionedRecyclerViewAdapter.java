/*
 * Adapts titled sections to RecyclerView by flattening them into one position range: getOffSet()
 * leading rows, then for each non-empty section a header followed by its items.
 * getSectionIndexAndRelativePosition maps an adapter position back to a section and relative
 * index, with -1 marking a header. getItemViewType and onBindViewHolder use that mapping to route
 * each row to the header, item or offset hooks that subclasses supply. Subclasses fill the
 * sections list and report counts through getSectionCount and getItemCount(section).
 */
package com.pelnenix.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.pelnenix.appvCT0xJrfV3.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * The list itself is handed out by getSections; the position mapping synchronizes on it while
     * iterating.
     */
    private List<Section> sections = new ArrayList<>();

    public static class Section {
        String title;
        List<Object> list;

        public Section(String title, List list) {
            this.title = title;
            this.list = list;
        }

        public String getTitle() {
            return title;
        }

        public List<Object> getList() {
            return list;
        }
    }

    public List<Section> getSections() {
        return sections;
    }

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition);

    public void onBindOffsetViewHolder(VH holder, int position) {}

    /**
     * title must be non-null because equals is called on it; a section whose own title is null
     * simply doesn't match.
     */
    public boolean sectionsContains(String title) {
        for (Section section : sections) {
            if (title.equals(section.getTitle())) {
                return true;
            }
        }

        return false;
    }

    public int getOffSet() {
        return 0;
    }

    /**
     * Offset rows are never headers, since their mapping returns the non-negative position itself
     * as the second value.
     */
    public final boolean isHeader(int position) {
        boolean isHeader = false;
        if (position >= 0) {
            int[] sectionInfo = getSectionIndexAndRelativePosition(position);
            isHeader = sectionInfo[1] == -1;
        }
        return isHeader;
    }

    /**
     * Skips empty sections and returns {section index, relative position}, where -1 is a header.
     * E.g. no offset and sizes [2, 0, 3]: position 3 passes section 0 (3 > 2, leaving 0), skips
     * section 1 and yields {2, -1}; position 4 yields {2, 0}. Positions before the offset give
     * {-1, position}; positions past the end give the section count and the leftover.
     */
    private int[] getSectionIndexAndRelativePosition(int itemPosition) {
        int sectionStartPosition = itemPosition - getOffSet();
        if (sectionStartPosition >= 0) {
            synchronized (sections) {
                int relativePosition = sectionStartPosition;

                int sectionIndex = 0;
                for (Section section : sections) {
                    if (section.getList().isEmpty()) {
                        sectionIndex++;
                    } else if (relativePosition <= section.getList().size()) {
                        return new int[] { sectionIndex, (relativePosition - 1) };
                    } else {
                        relativePosition -= section.getList().size() + 1;
                        sectionIndex++;
                    }
                }
                return new int[] { sectionIndex, relativePosition };
            }
        }
        return new int[]{-1, itemPosition};
    }

    /**
     * Counts come from getSectionCount and getItemCount(section), not from sections, so the two
     * must agree. Empty sections add no header here, and the position mapping skips them likewise.
     */
    @Override
    public final int getItemCount() {
        int localItemCount = 0;
        for (int sectionIndex = 0; sectionIndex < getSectionCount(); sectionIndex++) {
            int sectionItems = getItemCount(sectionIndex);
            if (sectionItems > 0) {
                localItemCount += sectionItems + 1;
            }
        }
        return getOffSet() + localItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (isHeader(position)) {
            // getHeaderViewType receives the adapter position, not the section index.
            viewType = getHeaderViewType(position);
        } else {
            int[] sectionIndexAndPosition = getSectionIndexAndRelativePosition(position);
            // The cursor subtracts one header per section index plus the offset; e.g. sizes [2,
            // 3], no offset, position 4 maps to section 1, relative 1, cursor 2.
            viewType = getItemViewType(sectionIndexAndPosition[0], sectionIndexAndPosition[1],
                    position - (sectionIndexAndPosition[0] + 1) - getOffSet()
            );
        }
        return viewType;
    }

    public int getHeaderViewType(int section) {
        return R.layout.list_header;
    }

    public int getItemViewType(int section, int relativePosition, int cursorPosition) {
        return -1;
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        // Grid params are swapped for staggered ones that fill the width and wrap the height.
        // Offset and item rows get setFullSpan(false), headers leave the span flag as it is, and
        // params built or changed here are set back on the view at the end.
        StaggeredGridLayoutManager.LayoutParams lp = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            lp = new StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
            );
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        int[] sectionIndexAndPosition = getSectionIndexAndRelativePosition(position);
        if (sectionIndexAndPosition[0] == -1 && getOffSet() > 0) {
            if (lp != null) {
                lp.setFullSpan(false);
            }
            onBindOffsetViewHolder(holder, position);
        } else if (sectionIndexAndPosition[1] == -1) {
            onBindHeaderViewHolder(holder, sectionIndexAndPosition[0]);
        } else {
            if (lp != null) {
                lp.setFullSpan(false);
            }
            onBindViewHolder(holder, sectionIndexAndPosition[0], sectionIndexAndPosition[1]);
        }
        if (lp != null) {
            holder.itemView.setLayoutParams(lp);
        }
    }

    /**
     * The base implementation forwards to the two-argument bind, so payloads are ignored and each
     * partial update rebinds the whole row.
     */
    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
