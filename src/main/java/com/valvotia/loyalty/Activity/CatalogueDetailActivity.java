package com.valvotia.loyalty.Activity;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvotia.loyalty.Adapter.CatalogueGridView;
import com.valvotia.loyalty.Model.CatalogueResponse;
import com.valvotia.loyalty.R;

import java.util.ArrayList;

/**
 * Shows every catalogue entry passed in the "data" extra as a grid. Without the extra the grid is
 * empty. Tapping an entry opens it in WebViewActivity (see CatalogueGridView).
 */
public class CatalogueDetailActivity extends AppCompatActivity {

    GridView catalogueGrid;
    ArrayList<CatalogueResponse> catalogueResponseArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.catalogue);

        catalogueResponseArrayList = (ArrayList<CatalogueResponse>) getIntent().getSerializableExtra("data");
        if (catalogueResponseArrayList == null) {
            catalogueResponseArrayList = new ArrayList<>();
        }

        catalogueGrid = findViewById(R.id.catalogue_grid);
        // The adapter starts activities from its context, so it gets this activity.
        catalogueGrid.setAdapter(new CatalogueGridView(CatalogueDetailActivity.this, catalogueResponseArrayList));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
