/*
 * Lists referred users with their full name and a review status, shown as text plus an icon. Only
 * the value "No", in any letter case, in the approval field counts as pending; every other value
 * is shown as approved.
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

import com.valvotia.loyalty.Model.UserHistoryResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

public class ReferEarnHistoryAdapter extends RecyclerView.Adapter<ReferEarnHistoryAdapter.ImageInfoHolder> {

    /**
     * Referral history rows, read by index on bind; the row count is the list's current size.
     */
    ArrayList<UserHistoryResponse.UserHistoryData> userHistoryResponseArrayList;
    Context mContext;

    public ReferEarnHistoryAdapter(Context mContext, ArrayList<UserHistoryResponse.UserHistoryData> userHistoryResponseArrayList) {
        this.mContext=mContext;
        this.userHistoryResponseArrayList = userHistoryResponseArrayList;

    }

    @NonNull
    @Override
    public ImageInfoHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_history_list_item, parent, false);
        return new ImageInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageInfoHolder holder, final int position) {


        holder.name.setText(userHistoryResponseArrayList.get(position).getFullName());

        // Case-insensitive, so "no" or "NO" also count as pending, while "Yes", "" or any other
        // value falls into the approved branch. Both branches set text and icon, so a recycled row
        // never keeps the previous user's status.
        if (userHistoryResponseArrayList.get(position).getIsApproved().equalsIgnoreCase("No")) {

            holder.status.setText("KYC Pending");
            holder.statusImg.setImageResource(R.drawable.ic_not_approved_history);

        }else{

            holder.status.setText("Approved");
            holder.statusImg.setImageResource(R.drawable.ic_verified_blue_tick);
        }
    }


    @Override
    public int getItemCount() {
        return userHistoryResponseArrayList.size();
    }

    public class ImageInfoHolder extends RecyclerView.ViewHolder {

        ImageView statusImg;
        TextView name,status;

        public ImageInfoHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            status=itemView.findViewById(R.id.status);
            statusImg=itemView.findViewById(R.id.status_img);
        }
    }
}
