/*
 * Displays one notification in full. The NotificationData passed in the starting intent under the
 * key "data" supplies the action bar title, the creation date, the message text and an image.
 * Theme selection and the custom action bar follow the same steps as the notification list screen.
 * The image is loaded by Glide, with a fallback drawable if loading fails.
 */
package com.valvotia.loyalty.Activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.valvotia.loyalty.Common.PreferenceHelper;
import com.valvotia.loyalty.Model.NotificationResponse;
import com.valvotia.loyalty.R;

public class NotificationDetailActivity extends AppCompatActivity {
    /**
     * Read from the intent in onCreate; every text and image view below is filled from it.
     */
    NotificationResponse.NotificationData notificationData;
    TextView txtTime, txtDesc;
    ImageView image;
    int nightModeFlag;
    boolean nightMode;
    PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        nightModeFlag = preferenceHelper.getInt("night_mode");
        // Only UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO are kept. Any other stored value is saved
        // back as day mode before the day theme is applied.
        switch (nightModeFlag) {
            case Configuration.UI_MODE_NIGHT_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                setTheme(R.style.darkTheme);

                nightMode  = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);

                nightMode  = false;
                break;
            default:
                preferenceHelper.setInt( "night_mode", Configuration.UI_MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                setTheme(R.style.AppTheme);

                nightMode = false;

        }
        // The theme is chosen above, before super.onCreate, so the layout inflated next picks it
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        if(nightMode) {

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }
        else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }
        ImageView back_btn = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        TextView title = getSupportActionBar().getCustomView().findViewById(R.id.title_text);
        // This fixed text is replaced further down by the notification's own title once the data
        // is read.
        title.setText("Notification");
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        edit.setVisibility(View.GONE);
        // Both edit and done from the shared action bar layout are hidden, leaving only back and
        // the title.
        TextView done = getSupportActionBar().getCustomView().findViewById(R.id.done);
        done.setVisibility(View.GONE);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent().hasExtra("data")) {

            // getSerializableExtra returns a Serializable, so the cast requires the sender to have
            // put a NotificationData under this key.
            notificationData = (NotificationResponse.NotificationData) getIntent().getSerializableExtra("data");
        }

        title.setText(notificationData.getTitle());

        txtTime = findViewById(R.id.txt_time);
        txtDesc = findViewById(R.id.desc);
        image = findViewById(R.id.image);

        txtTime.setText(notificationData.getCreatedOnDate());
        txtDesc.setText(notificationData.getMsg());
        // Glide ties the load to this activity's lifecycle and fills the view when the image
        // arrives. If the load fails, no_image is shown instead.
        Glide.with(NotificationDetailActivity.this).load(notificationData.getNotificationImage()).error(R.drawable.no_image).into(image);

    }
}
