/*
 * Adds one live Q&A row to a session detail page while the given state says Q&A is enabled. The
 * ask button starts the ask screen with request code 555, routed through the fragment that
 * contains the row when one is found. The moderate button is shown only to moderators and opens
 * the moderator screen. The state can be swapped later through updateLiveQaState.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAAskQuestionActivity;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAModeratorAccessActivity;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Event;

/**
 * A session's live Q&amp;A, shown once the hub reports it enabled: "ask a question" (the screen
 * returns RESULT_OK for request 555 to the page's fragment) and, for a moderator, the moderator page.
 */
public class LiveQADataBinder extends RecyclerViewDataBinder<LiveQADataBinder.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Sent as the "session_oid" extra to both Q&A screens.
     */
    private final String sessionOid;
    /**
     * Null is allowed; getItemCount then reports no row, so bindViewHolder never reads a null
     * state.
     */
    private SessionLiveQAState state;

    public LiveQADataBinder(RecyclerViewDataBindAdapter adapter, String sessionOid, SessionLiveQAState state) {
        super(adapter);
        this.sessionOid = sessionOid;
        this.state = state;
    }

    /**
     * Only replaces the state. The row appears, disappears or changes its moderator button once
     * the adapter rebinds.
     */
    public void updateLiveQaState(SessionLiveQAState state) {
        this.state = state;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_live_qa, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.itemView.findViewById(R.id.live_qa_ask_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries the session oid and the currently selected event to the ask screen.
                Intent intent = new Intent(v.getContext(), SessionLiveQAAskQuestionActivity.class)
                        .putExtra("session_oid", sessionOid)
                        .putExtra("com.pelnenix.activeEvent", Event.getSelectedEvent());
                startForResult(v, intent);
            }
        });
        View moderate = holder.itemView.findViewById(R.id.live_qa_moderate_button);
        // The click listener is set either way; a GONE view receives no taps.
        moderate.setVisibility(state.isModerator() ? View.VISIBLE : View.GONE);
        moderate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), SessionLiveQAModeratorAccessActivity.class)
                        .putExtra("session_oid", sessionOid));
            }
        });
    }

    /** Started by the fragment whose view holds the row, so that the result reaches it. */
    private static void startForResult(View view, Intent intent) {
        // Unwraps ContextWrapper layers until an Activity is reached, since a view's context may
        // wrap the activity.
        Context context = view.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = (Activity) context;
        // For each fragment, this climbs from the row view through its parents. A match with the
        // fragment's root view means the row lives in that fragment. Fragments without a view are
        // skipped by the loop condition.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            for (View parent = view; fragment.getView() != null && parent != null;
                    parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
                if (parent == fragment.getView()) {
                    // Starting from the fragment delivers the result for request 555 to that
                    // fragment's onActivityResult rather than only to the activity.
                    fragment.startActivityForResult(intent, 555);
                    return;
                }
            }
        }
        // Reached only when no fragment's view contains the row.
        activity.startActivityForResult(intent, 555);
    }

    @Override
    public int getItemCount() {
        // One row when the state exists and is enabled, otherwise none.
        return state != null && state.isEnabled() ? 1 : 0;
    }
}
