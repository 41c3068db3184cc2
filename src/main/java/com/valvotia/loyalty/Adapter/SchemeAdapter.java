/*
 * Shows reward scheme rows, each made of six text fields copied from one scheme entry: product
 * code, name and range, the reward, and the validity start and end. Values are shown exactly as
 * the entry returns them, with no formatting or fallback text, so the layout must contain every id
 * the holder looks up.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Model.SchemesResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.ImageInfoHolder> {

    /**
     * Scheme entries in display order; the list is held by reference, so changes to it appear only
     * after the adapter is notified.
     */
    ArrayList<SchemesResponse.SchemeData> schemeDataArrayList;
    Context mContext;

    public SchemeAdapter(Context mContext, ArrayList<SchemesResponse.SchemeData> schemeDataArrayList) {
        this.mContext=mContext;
        this.schemeDataArrayList = schemeDataArrayList;

    }

    @NonNull
    @Override
    public ImageInfoHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schemes_list_item, parent, false);
        return new ImageInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageInfoHolder holder, final int position) {


        // Every field is set on each bind, which overwrites whatever a recycled row showed for an
        // earlier scheme.
        holder.productCode.setText(schemeDataArrayList.get(position).getProductCode());
        holder.productName.setText(schemeDataArrayList.get(position).getProductName());
        holder.productRange.setText(schemeDataArrayList.get(position).getProductRange());
        holder.rewards.setText(schemeDataArrayList.get(position).getRewards());
        holder.validFrom.setText(schemeDataArrayList.get(position).getValidFrom());
        holder.validTill.setText(schemeDataArrayList.get(position).getValidTill());


    }


    @Override
    public int getItemCount() {
        return schemeDataArrayList.size();
    }

    public class ImageInfoHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder so binding avoids repeated findViewById calls.
         */
        TextView productCode,productName,productRange,rewards,validFrom,validTill;

        public ImageInfoHolder(View itemView) {
            super(itemView);

            productCode=itemView.findViewById(R.id.product_code);
            productName=itemView.findViewById(R.id.product_name);
            productRange=itemView.findViewById(R.id.product_range);
            rewards=itemView.findViewById(R.id.rewards);
            validFrom=itemView.findViewById(R.id.valid_from);
            validTill=itemView.findViewById(R.id.valid_till);

        }
    }
}
