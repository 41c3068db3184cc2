/*
 * Renders leaderboard rows from a list of LeaderBoardData, one leader_board_list_item per entry,
 * with rank, name, points text and a profile picture. The picture comes from the entry's
 * profileImage through Glide. It falls back to the ic_user drawable when that value is null or
 * empty, or when the load fails.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valvotia.loyalty.Model.LeaderBoardResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

public class LeaderBoardListAdapter extends RecyclerView.Adapter<LeaderBoardListAdapter.ImageInfoHolder>{

    /**
     * Used for string resources and Glide; the row layout itself is inflated from the parent's
     * context.
     */
    Context mContext;

    ArrayList<LeaderBoardResponse.LeaderBoardData> leaderBoardDataArrayList;

    /**
     * Looks up the four row views once per holder, so binding only has to set their contents.
     */
    public class ImageInfoHolder extends RecyclerView.ViewHolder {
        ImageView profile;
        TextView rank;
        TextView name;
        TextView points;

        public ImageInfoHolder(View view) {
            super(view);

            rank = view.findViewById(R.id.self_rank);
            name = view.findViewById(R.id.self_name);
            points = view.findViewById(R.id.self_points);
            profile = view.findViewById(R.id.self_profile);
        }
    }

    public LeaderBoardListAdapter(Context context,
                            ArrayList<LeaderBoardResponse.LeaderBoardData> leaderBoardDataArrayList){

        mContext = context;
        this.leaderBoardDataArrayList = leaderBoardDataArrayList;
    }

    @Override
    public LeaderBoardListAdapter.ImageInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leader_board_list_item, parent, false);

        return new LeaderBoardListAdapter.ImageInfoHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final LeaderBoardListAdapter.ImageInfoHolder holder, final int position) {

        holder.rank.setText(leaderBoardDataArrayList.get(position).getRank());
        holder.name.setText(leaderBoardDataArrayList.get(position).getName());
        // Points are formatted through the leader_board_pts string resource, with the entry's
        // points as its argument.
        holder.points.setText(mContext.getString(R.string.leader_board_pts,leaderBoardDataArrayList.get(position).getPoints()));
        // The null case and the empty-string case both go to the else branch, so Glide is never
        // given a blank URL.
        if (leaderBoardDataArrayList.get(position).getProfileImage()!= null && !leaderBoardDataArrayList.get(position).getProfileImage().isEmpty()) {
            Glide.with(mContext).load(leaderBoardDataArrayList.get(position).getProfileImage()).
                        error(R.drawable.ic_user)
                    .into(holder.profile);
        }else {
            // Going through Glide rather than setting the drawable directly also replaces any
            // request still pending on a recycled holder's view.
            Glide.with(mContext).load(R.drawable.ic_user).
                        error(R.drawable.ic_user)
                    .into(holder.profile);
        }

    }

    @Override
    public int getItemCount() {
        // Read on each call, so the row count follows the list the adapter holds.
        return leaderBoardDataArrayList.size();
    }
}
