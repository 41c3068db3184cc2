/*
 * Binds a list of CatalogueResponse entries to RecyclerView rows. onCreateViewHolder inflates one
 * row and caches its three views in CatalogueViewHolder. onBindViewHolder fills those views for a
 * position and sets the tap handler. getItemCount takes the row count from the same list, which is
 * read again on every bind.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvotia.loyalty.Activity.WebViewActivity;
import com.valvotia.loyalty.Model.CatalogueResponse;
import com.valvotia.loyalty.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The catalogue strip: title, sub title and thumbnail of each entry, in the same item layout as
 * the grid. Tapping an entry opens WebViewActivity with it.
 */
public class CatalogueListAdapter extends RecyclerView.Adapter<CatalogueListAdapter.CatalogueViewHolder> {

    Context context;
    ArrayList<CatalogueResponse> catalogueResponseArrayList;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it reach the rows
     * once the RecyclerView is notified; a null list would throw on the first getItemCount.
     */
    public CatalogueListAdapter(Context context, ArrayList<CatalogueResponse> catalogueResponseArrayList) {
        this.context = context;
        this.catalogueResponseArrayList = catalogueResponseArrayList;
    }

    @NonNull
    @Override
    public CatalogueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.catalogue_detail_list_item, parent, false);
        return new CatalogueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogueViewHolder holder, final int position) {
        holder.title.setText(catalogueResponseArrayList.get(position).getTitle());
        holder.subTitle.setText(catalogueResponseArrayList.get(position).getSubTitle());
        // Shows gm_logo if the thumbnail fails to load.
        Picasso.with(context).load(catalogueResponseArrayList.get(position).getThumbnail()).
                error(R.drawable.gm_logo).fit().into(holder.image);

        // The listener keeps the position given at bind time, so it opens whichever entry sat
        // there when the row was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The entry goes as a Serializable extra under "data", the key WebViewActivity
                // reads back with getSerializableExtra.
                intent.putExtra("data", catalogueResponseArrayList.get(position));
                // The fragments pass their activity as the context.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return catalogueResponseArrayList.size();
    }

    public class CatalogueViewHolder extends RecyclerView.ViewHolder {

        TextView title, subTitle;
        ImageView image;

        public CatalogueViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            image = itemView.findViewById(R.id.image);
        }
    }
}
