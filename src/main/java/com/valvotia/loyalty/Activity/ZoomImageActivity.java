/*
 * Shows one image, taken from the "image" intent extra, under a white custom action bar and lets
 * the user pinch to scale it. onCreate must run before any touch arrives, since it creates the
 * scale detector and finds the image view that the listener scales. onTouchEvent hands every event
 * to the detector, whose ScaleListener multiplies a running factor and applies it to the view.
 */
package com.valvotia.loyalty.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valvotia.loyalty.R;

public class ZoomImageActivity extends AppCompatActivity {

    String image;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Running zoom kept across gestures; starts at 1 (unscaled) and onScale holds it within 0.1 to
     * 10.
     */
    private float mScaleFactor = 1.f;

    ImageView touchImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        // These lookups read the custom bar layout set just above, so setCustomView has to come
        // before them.
        ImageView back = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView title = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        edit.setVisibility(View.GONE);
        TextView done = getSupportActionBar().getCustomView().findViewById(R.id.done);
        done.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomImageActivity.this.onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Without this extra, image stays null and Glide is handed a null model.
        if (intent.hasExtra("image")) {
            image = getIntent().getStringExtra("image");

        }

        touchImageView = findViewById(R.id.img);
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        // gm_logo is shown in place of the image if loading fails.
        Glide.with(this).load(image).error(R.drawable.gm_logo).into(touchImageView);

    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        scaleGestureDetector.onTouchEvent(motionEvent);
        // Returning true claims every touch sequence, even one the detector does not treat as a
        // scale.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Example: a factor of 8 and a gesture step of 1.5 give 12, which the next line clamps
            // to 10; a result of 0.05 would be raised to 0.1.
            mScaleFactor*= scaleGestureDetector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            // Both axes get the same factor, so the image keeps its proportions.
            touchImageView.setScaleX(mScaleFactor);
            touchImageView.setScaleY(mScaleFactor);
            return true;
        }
    }
}
