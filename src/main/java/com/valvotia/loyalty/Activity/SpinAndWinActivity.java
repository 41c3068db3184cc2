/*
 * Shows a six-slice prize wheel built in onCreate from a fixed list of SpinItem labels and colors.
 * Pressing the spin button picks a random slice index with getRandomIndex and asks the wheel to
 * stop on it. When the wheel reports the selected index, the same data list supplies the label for
 * a toast. The list's order decides which index maps to which prize, and its size bounds the
 * random pick.
 */
package com.valvotia.loyalty.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvotia.loyalty.R;
import com.google.android.material.button.MaterialButton;
import com.yashdev.libspin.SpinWheel;
import com.yashdev.libspin.model.SpinItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpinAndWinActivity extends AppCompatActivity {

    @BindView(R.id.spinWheel)
    SpinWheel spinWheel;
    @BindView(R.id.spin)
    MaterialButton spin;

    /**
     * The wheel, the random pick and the toast all use positions in this list, so its order must
     * stay in step across the three.
     */
    List<SpinItem> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin_and_win);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        // The toolbar background is set to colorPrimarySoft, and with the title hidden below, the
        // bar shows only the back button.
        getSupportActionBar().getCustomView().findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimarySoft));

        ImageView btn_back = getSupportActionBar().getCustomView().findViewById(R.id.btn_back);
        ImageView edit = getSupportActionBar().getCustomView().findViewById(R.id.edit);
        TextView title_text = getSupportActionBar().getCustomView().findViewById(R.id.title_text);

        edit.setVisibility(View.GONE);

        title_text.setVisibility(View.GONE);

        btn_back.setOnClickListener(back -> onBackPressed());

        // Six slices are added in the order 10, 0, 15, 20, 5 and 0 points, so indices 1 and 5 both
        // win nothing.
        SpinItem spinItemLive1 = new SpinItem();
        spinItemLive1.topText = "10 Points";
        spinItemLive1.color = (0xFFFFB5B5);
        data.add(spinItemLive1);

        SpinItem spinItemLive2 = new SpinItem();
        spinItemLive2.topText = "0 Points";
        spinItemLive2.color = (0xFFFF8888);
        data.add(spinItemLive2);

        SpinItem spinItemLive3 = new SpinItem();
        spinItemLive3.topText = "15 Points";
        spinItemLive3.color = (0xFFFD4848);
        data.add(spinItemLive3);

        SpinItem spinItemLive4 = new SpinItem();
        spinItemLive4.topText = "20 Points";
        spinItemLive4.color = (0xFFFFB5B5);
        data.add(spinItemLive4);

        SpinItem spinItemLive5 = new SpinItem();
        spinItemLive5.topText = "5 Points";
        spinItemLive5.color = (0xFFFF8888);
        data.add(spinItemLive5);

        SpinItem spinItemLive6 = new SpinItem();
        spinItemLive6.topText = "0 Points";
        spinItemLive6.color = (0xFFFD4848);
        data.add(spinItemLive6);

        spinWheel.setData(data);

        spinWheel.setRound(5);

        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The winning slice is chosen here before the spin starts, so the animation only
                // shows an outcome already decided.
                int randomIndex = getRandomIndex();
                spinWheel.startSpinWheelWithTargetIndex(randomIndex);
            }
        });

        spinWheel.setSpinWheelRoundItemSelectedListener(new SpinWheel.SpinWheelRoundItemSelectedListener() {
            @Override
            public void SpinWheelRoundItemSelected(int index) {
                // The index comes from the wheel's listener; for a target of 2 the toast reads
                // "Congratulations! You have won 15 Points".
                String s = "Congratulations! You have won " + data.get(index).topText;
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Draws uniformly from 0 up to but not including data.size(): with six items nextInt(6)
     * returns 0 to 5, each about one time in six, so the two zero-point slices come up about a
     * third of the time. An empty list would make nextInt throw, but onCreate always fills it
     * first.
     */
    private int getRandomIndex() {
        Random rand = new Random();
        int upperBound = data.size();
        int lowerBound = 0;

        // With lowerBound at 0 this reduces to nextInt(upperBound).
        return rand.nextInt(upperBound - lowerBound) + lowerBound;
    }
}
