package com.pelnenix.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A recycler view that shows its empty view while its adapter has nothing to show. The empty view is set,
 * or else found as a sibling with the id android:empty when the list is attached. An adapter that is an
 * IShouldShowEmptyView decides itself when it counts as empty.
 */
public class EmptyRecyclerView extends RecyclerView {

    protected View emptyView;

    /**
     * Item changes and moves do not recheck; an IShouldShowEmptyView adapter whose answer changes
     * then needs notifyDataSetChanged.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // The hook runs before the check, so a subclass's parts are found before the first
        // visibility change.
        setupOtherEmptyStateView(emptyView);
        checkIfEmpty();
    }

    /** Subclasses find the parts of their empty view here (super first). */
    protected void setupOtherEmptyStateView(View emptyViewContainer) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregister from the old adapter first, or it would keep switching this list's empty
        // view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        // With a null adapter no observer is registered, and the check below hides the empty view.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (emptyView == null && getParent() instanceof View) {
            // Searches the parent's whole subtree for the first view with that id.
            View sibling = ((View) getParent()).findViewById(android.R.id.empty);
            if (sibling != null) {
                setEmptyView(sibling);
            }
        }
    }

    /** Shows the empty view when there is an adapter with nothing to show, hides it otherwise. */
    protected void checkIfEmpty() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            // No adapter counts as not empty, so the empty view stays hidden until one is set.
            boolean empty = adapter != null && (adapter instanceof IShouldShowEmptyView
                    ? ((IShouldShowEmptyView) adapter).shouldShowEmpty() : adapter.getItemCount() == 0);
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
