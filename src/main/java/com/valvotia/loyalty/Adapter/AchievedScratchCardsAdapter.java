/*
 * Lists achieved scratch cards as upcoming_scratchcard_item rows, choosing the before-scratch or
 * after-scratch image from the first jsonData entry's URL model. A card counts as scratched only
 * when its reward data says so, and only then is the tint overlay hidden. Tapping a card that has
 * no reward data hands it to the hosting AccomplishmentsActivity's showScratchCard, so this
 * adapter depends on that activity being its context.
 */
package com.valvotia.loyalty.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.Activity.AccomplishmentsActivity;
import com.valvotia.loyalty.Model.ScratchCardModel;
import com.valvotia.loyalty.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AchievedScratchCardsAdapter  extends RecyclerView.Adapter<AchievedScratchCardsAdapter.AchievedScratchCardViewHolder> {

    /**
     * Each entry needs a non-empty jsonData list whose first item carries a URL model.
     */
    private ArrayList<ScratchCardModel.goals.achieved> achieved;
    private Context context;

    public AchievedScratchCardsAdapter(ArrayList<ScratchCardModel.goals.achieved> achieved, Context context) {
        this.achieved = achieved;
        this.context = context;
    }

    @NonNull
    @Override
    public AchievedScratchCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.upcoming_scratchcard_item, viewGroup, false);

        return new AchievedScratchCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AchievedScratchCardViewHolder viewHolder, int position) {
        // Without reward data the card counts as unscratched. With it, only an isscratch of
        // exactly "TRUE" (case-sensitive) shows the scratched image. A recycled holder gets its
        // tint back first.
        viewHolder.cardTint.setVisibility(View.VISIBLE);
        if(achieved.get(position).getUserRewardData()!=null){
            if (achieved.get(position).getUserRewardData().getIsscratch().equals("TRUE")) {
                // Scratched path: the tint goes away and the after-scratched URL fills the image,
                // cropped to the view.
                viewHolder.cardTint.setVisibility(View.INVISIBLE);
                Picasso.with(context).load(achieved.get(position).getJsonData().get(0).getUrlModel().getAfterScratched()).
                        fit().centerCrop().
                        into(viewHolder.scratchCardImage);
            }
            else {
                Picasso.with(context).load(achieved.get(position).getJsonData().get(0).getUrlModel().getBeforeScratched()).
                        fit().centerCrop().into(viewHolder.scratchCardImage);
            }
        }
        else {
            Picasso.with(context).load(achieved.get(position).getJsonData().get(0).getUrlModel().getBeforeScratched()).
                    fit().centerCrop().into(viewHolder.scratchCardImage);
        }
        viewHolder.itemView.setOnClickListener(view -> {
            // Only cards without reward data respond; a card that has reward data ignores taps.
            if(achieved.get(position).getUserRewardData()==null) {
                // The cast needs the context to be an AccomplishmentsActivity: any other Activity
                // throws ClassCastException here, and a non-Activity context makes the tap do
                // nothing.
                if(context instanceof Activity) {
                    ((AccomplishmentsActivity) context).showScratchCard(achieved.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return achieved.size();
    }

    /**
     * As an inner class, each holder keeps a reference to its adapter.
     */
    public class AchievedScratchCardViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.scratchCardImage)
        ImageView scratchCardImage;
        @BindView(R.id.cardTint)
        RelativeLayout cardTint;

        /**
         * bind sets scratchCardImage and cardTint from itemView; onBindViewHolder relies on both
         * being set.
         */
        public AchievedScratchCardViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
