/*
 * Backs a grid of catalogue entries in which each cell shows a title, subtitle and thumbnail.
 * Tapping a cell opens WebViewActivity with that entry passed as the "data" extra. Cells are
 * inflated afresh on each getView call, and the click listener captures the cell's index to pick
 * its entry.
 */
package com.valvotia.loyalty.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvotia.loyalty.Activity.WebViewActivity;
import com.valvotia.loyalty.Model.CatalogueResponse;
import com.valvotia.loyalty.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CatalogueGridView extends BaseAdapter {

    Context context;
    ArrayList<CatalogueResponse> catalogueResponseArrayList;
    LayoutInflater inflter;

    public CatalogueGridView(Context applicationContext,ArrayList<CatalogueResponse> catalogueResponseArrayList) {
        this.context = applicationContext;

        this.catalogueResponseArrayList = catalogueResponseArrayList;
        // Made once from the given context and reused for every cell.
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return catalogueResponseArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Neither getItem nor getItemId identifies entries: the first always gives null and the
        // second 0, so entries are reached through catalogueResponseArrayList instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The passed-in view is replaced by a fresh inflation with no parent, so nothing from an
        // earlier cell carries over.
        view = inflter.inflate(R.layout.catalogue_detail_list_item, null);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.sub_title);
        ImageView image = view.findViewById(R.id.image);
        LinearLayout layout = view.findViewById(R.id.layout);

        title.setText(catalogueResponseArrayList.get(i).getTitle());
        subTitle.setText(catalogueResponseArrayList.get(i).getSubTitle());

        // gm_logo stands in when the thumbnail fails to load; fit() scales the result to the image
        // view's size.
        Picasso.with(context).load(catalogueResponseArrayList.get(i).getThumbnail()).
                error(R.drawable.gm_logo).fit().into(image);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(context, WebViewActivity.class);
                // The whole entry goes into the intent, so CatalogueResponse has to be
                // Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("data", catalogueResponseArrayList.get(i));
                context.startActivity(intent);
            }
        });
        return view;
    }
}
