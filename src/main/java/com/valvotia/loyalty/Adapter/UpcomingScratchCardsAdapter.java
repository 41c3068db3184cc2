/*
 * Shows one image per incentive in a RecyclerView. The adapter keeps the caller's list by
 * reference and reads it on every count and bind. For each row, Picasso loads the before-scratched
 * URL of the incentive's first JsonData entry into the row's ImageView.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.Model.ScratchCardModel;
import com.valvotia.loyalty.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UpcomingScratchCardsAdapter extends RecyclerView.Adapter<UpcomingScratchCardsAdapter.UpcomingScratchCardViewHolder> {
    private Context context;
    /**
     * The caller's list itself, not a copy, so later changes to it affect this adapter.
     */
    private ArrayList<ScratchCardModel.goals.incentives> incentives;

    public UpcomingScratchCardsAdapter(ArrayList<ScratchCardModel.goals.incentives> incentives, Context context) {
        this.incentives = incentives;
        this.context = context;
    }

    @NonNull
    @Override
    public UpcomingScratchCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.upcoming_scratchcard_item, parent, false);
        return new UpcomingScratchCardViewHolder(view);
    }

    /**
     * Each incentive needs at least one JsonData entry; an empty list makes get(0) throw.
     */
    @Override
    public void onBindViewHolder(@NonNull UpcomingScratchCardViewHolder holder, int position) {
        // Only the first JsonData entry of each incentive is used. fit().centerCrop() scales the
        // image to fill the ImageView and crops what overflows.
        Picasso.with(context)
                .load(incentives.get(position).getJsonData().get(0).getUrlModel().getBeforeScratched())
                .fit().centerCrop()
                .into(holder.scratchCardImage);
    }

    @Override
    public int getItemCount() {
        // The list is read live, so the caller must notify the adapter after changing it.
        return incentives.size();
    }

    public class UpcomingScratchCardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.scratchCardImage)
        ImageView scratchCardImage;

        public UpcomingScratchCardViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assigns scratchCardImage from itemView before any bind call uses the holder.
            ButterKnife.bind(this, itemView);
        }
    }
}
