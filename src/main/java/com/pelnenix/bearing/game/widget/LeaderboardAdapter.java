/*
 * Feeds a RecyclerView with leaderboard rows. The constructor fixes the row list once, appending
 * the device's own player when the given list lacks its oid. Each bind then fills the rank, name
 * and score views of a recycled ViewHolder, and sets the name in bold when the row's oid matches
 * Me's.
 */
package com.pelnenix.bearing.game.widget;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.game.model.LeaderboardPlayer;
import com.pelnenix.bearing.game.model.Me;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard's rows (rank, name, score), the player's own in bold; a player outside the listed ones
 * sees their own row last.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {

    private final List<LeaderboardPlayer> rows;
    private final Me me;

    public LeaderboardAdapter(List<LeaderboardPlayer> players, Me me) {
        // Copied, so appending Me below leaves the caller's list unchanged.
        this.rows = new ArrayList<>(players);
        this.me = me;
        boolean listed = false;
        // Rows are matched by oid, so me must not be null. Example: players A and B with Me as C
        // give rows A, B, C and a count of three; if Me is B, there are two rows.
        for (LeaderboardPlayer player : players) {
            listed |= player.getOid().equals(me.getOid());
        }
        if (!listed) {
            rows.add(me);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_leaderboard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LeaderboardPlayer player = rows.get(position);
        holder.rank.setText(String.valueOf(player.getRank()));
        holder.name.setText(player.getName());
        holder.score.setText(String.valueOf(player.getScore()));
        holder.name.setTypeface(null, player.getOid().equals(me.getOid()) ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final TextView name;
        final TextView score;

        ViewHolder(View view) {
            super(view);
            rank = (TextView) view.findViewById(R.id.leaderboard_rank);
            name = (TextView) view.findViewById(R.id.leaderboard_name);
            score = (TextView) view.findViewById(R.id.leaderboard_score);
        }
    }
}
