/*
 * Feeds a RecyclerView one badge_list_item row per achieved goal, showing the trophy image through
 * Picasso and the trophy name as text. Each row reads only the first jsonData entry of its goal,
 * and each holder gets its views through ButterKnife.bind.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.Model.GamifyModel;
import com.valvotia.loyalty.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AchievedAdapter extends RecyclerView.Adapter<AchievedAdapter.AchievedViewHolder> {
    /**
     * Kept by reference as passed in; changes to it reach the screen only once the adapter is
     * notified.
     */
    private ArrayList<GamifyModel.goals.achieved> achieved;
    private Context context;

    public AchievedAdapter(ArrayList<GamifyModel.goals.achieved> achieved, Context context) {

        this.achieved = achieved;
        this.context = context;
    }

    @NonNull
    @Override
    public AchievedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.badge_list_item, viewGroup, false);

        return new AchievedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AchievedViewHolder viewHolder, int position) {

        // Each goal needs at least one jsonData entry, since an empty list throws
        // IndexOutOfBoundsException here; fit() sizes the download to the view and centerCrop
        // fills it, trimming the overflow.
        Picasso.with(context).load(achieved.get(position).getJsonData().get(0).getUrl()).
                fit().centerCrop().into(viewHolder.trophyImage);
        viewHolder.trophyName.setText(achieved.get(position).getJsonData().get(0).getName());
    }

    @Override
    public int getItemCount() {
        return achieved.size();
    }

    public static class AchievedViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.trophyImage)
        ImageView trophyImage;
        @BindView(R.id.trophyName)
        TextView trophyName;

        public AchievedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
