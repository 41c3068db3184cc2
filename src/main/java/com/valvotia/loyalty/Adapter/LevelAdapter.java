/*
 * Draws a rewards path with one rewards_path_item row per incentive; each row's level number is
 * parsed from its name, so "Level 12" gives 12. Each row compares that number with the userLevel
 * given at construction. Milestone levels get a card shape and other levels a circle, each styled
 * as passed, current or future. The current level also shows a location marker, which tapping the
 * path image toggles. getItemViewType returns the position, so each row has its own view type and
 * a holder is only reused for the same position.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.Model.GamifyModel;
import com.valvotia.loyalty.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
    private Context context;
    private ArrayList<GamifyModel.goals.incentives> incentives;
    /**
     * Level the user has reached; each row's parsed level is compared with it.
     */
    private int userLevel;

    public LevelAdapter(Context context, ArrayList<GamifyModel.goals.incentives> incentives, int userLevel) {
        this.context = context;
        this.incentives = incentives;
        this.userLevel = userLevel;
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.rewards_path_item, viewGroup, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LevelViewHolder viewHolder, int position) {
        // Names must be "Level " followed by digits; anything else makes parseInt throw
        // NumberFormatException.
        String level = incentives.get(position).getJsonData().get(0).getName().replace("Level ", "");
        int lev = Integer.parseInt(level);
        // Level 1 hides the divider above it and level 135 the one below it, closing both ends of
        // the path.
        if(lev==1){
            viewHolder.firstDivider.setVisibility(View.GONE);
        }
        if(lev==135){
            viewHolder.secondDivider.setVisibility(View.GONE);
        }
        // Milestone levels. Example with userLevel 20: level 15 shows the achieved card with no
        // number, while level 30 shows a gray rectangle with "30" in almost-black text.
        if(lev==1||lev==5||lev==15||lev==30||lev==50||lev==70||lev==105||lev==135){
            viewHolder.levelsText.setVisibility(View.GONE);
            // Milestones use >=, so reaching a milestone already counts as achieved; ordinary
            // levels use > below so the current one stays distinct.
            if (userLevel >= lev) {
                Picasso.with(context).load(R.drawable.achieved_card).fit().into(viewHolder.pathImage);
            }
            else {
                viewHolder.levelsText.setVisibility(View.VISIBLE);
                viewHolder.pathImage.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_gray_rectangle));
                viewHolder.levelsText.setText(level);
                viewHolder.levelsText.setTextColor(context.getResources().getColor(R.color.almost_black));
            }
        }
        else {
            // Example with userLevel 20: level 18 gets a red tick and no text, level 20 a red
            // circle with "20", and level 25 a gray circle with "25", both numbers in white.
            if (userLevel > lev) {
                Picasso.with(context).load(R.drawable.red_tick).fit().into(viewHolder.pathImage);
                viewHolder.levelsText.setVisibility(View.GONE);
            }
            else if (userLevel == lev) {
                viewHolder.pathImage.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_red_circle));
                viewHolder.levelsText.setText(level);
                viewHolder.levelsText.setTextColor(context.getResources().getColor(R.color.white));
            }
            else {
                viewHolder.pathImage.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_gray_circle));
                viewHolder.levelsText.setText(level);
                viewHolder.levelsText.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
        // Binding only ever shows the marker and never hides it; the per-position view type keeps
        // that from carrying over to another row's holder.
        if(lev==userLevel){
            viewHolder.gpsIcon.setVisibility(View.VISIBLE);
        }
        viewHolder.pathImage.setOnClickListener(view -> {
            // Tapping hides a visible marker, and on the current level's row it brings a hidden
            // marker back; other rows never show it.
            if(viewHolder.gpsIcon.getVisibility()==View.VISIBLE){
                viewHolder.gpsIcon.setVisibility(View.INVISIBLE);
            }
            else if(lev==userLevel){
                viewHolder.gpsIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return incentives.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions; RecyclerView consults them only when stable ids are enabled.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position ties each holder to one row, so the one-way visibility
        // changes above (dividers, marker) cannot leak into other rows; the cost is that holders
        // are never shared between positions.
        return position;
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rewardsPathItem)
        ConstraintLayout rewardsPathItem;
        @BindView(R.id.gps_icon)
        ConstraintLayout gpsIcon;
        @BindView(R.id.userImage)
        ImageView userImage;
        @BindView(R.id.firstDivider)
        View firstDivider;
        @BindView(R.id.secondDivider)
        View secondDivider;
        @BindView(R.id.path_image)
        ImageView pathImage;
        @BindView(R.id.levelText)
        TextView levelsText;

        public LevelViewHolder(View itemView) {
            super(itemView);
            // bind fills all seven @BindView fields from itemView before onBindViewHolder uses
            // them.
            ButterKnife.bind(this, itemView);
        }
    }
}
