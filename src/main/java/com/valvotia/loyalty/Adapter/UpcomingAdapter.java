/*
 * Fills RecyclerView rows from a list of incentives, reusing AchievedAdapter's view holder class.
 * Each row gets the image URL and the name of entry 0 in that incentive's jsonData. Unlike the
 * other adapters, the constructor takes the list first and the context second.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Model.GamifyModel;
import com.valvotia.loyalty.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows each badge not achieved yet, using the image and name of its first jsonData entry. Rows
 * are the same badge_list_item as AchievedAdapter's, so its view holder is reused.
 */
public class UpcomingAdapter extends RecyclerView.Adapter<AchievedAdapter.AchievedViewHolder> {
    private ArrayList<GamifyModel.goals.incentives> incentives;
    private Context context;

    public UpcomingAdapter(ArrayList<GamifyModel.goals.incentives> incentives, Context context) {
        this.incentives = incentives;
        this.context = context;
    }

    @NonNull
    @Override
    public AchievedAdapter.AchievedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.badge_list_item, viewGroup, false);
        // AchievedViewHolder is built without an AchievedAdapter instance, which Java allows only
        // for a static nested class.
        return new AchievedAdapter.AchievedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AchievedAdapter.AchievedViewHolder viewHolder, int position) {
        // Each incentive needs at least one jsonData entry; an empty list makes get(0) throw
        // IndexOutOfBoundsException while binding. fit().centerCrop() fills the image view and
        // crops whatever overflows.
        Picasso.with(context).load(incentives.get(position).getJsonData().get(0).getUrl()).
                fit().centerCrop().into(viewHolder.trophyImage);
        viewHolder.trophyName.setText(incentives.get(position).getJsonData().get(0).getName());
    }

    @Override
    public int getItemCount() {
        return incentives.size();
    }
}
