/*
 * Shows a pro-version upsell screen whose preview image is chosen by the int extra "id", plus a
 * buy button that plays a click sound and opens the market listing.
 */
package com.brasato.froggysnooze.marketing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;

public class ProVersionOnly extends BaseActivity {

    /**
     * Values of the id extra that map to the preview images below; any other value leaves the
     * layout's default image.
     */
    private static final int SCREEN_CALCULATOR = 0;
    private static final int CHART_SLEEP_MONTHLY = 1;
    private static final int CHART_ACTIVITY = 2;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.marketing_pro_version);
        initActionBar(false,false);

        int id = -1;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing, so extras without id show the
            // calculator screen, while missing extras keep -1 and change nothing.
            id = extras.getInt("id");
        }

        ImageView image = (ImageView) findViewById(R.id.chart);

        if (id == SCREEN_CALCULATOR) {

            image.setImageDrawable(getResources().getDrawable(R.drawable.screen_calc));
        } else  if (id == CHART_SLEEP_MONTHLY) {

            image.setImageDrawable(getResources().getDrawable(R.drawable.screen_sleep_monthly));
        } else  if (id == CHART_ACTIVITY) {

            image.setImageDrawable(getResources().getDrawable(R.drawable.screen_activity));
        }

        Button b2 = (Button) findViewById(R.id.buy_button);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getMarketUrl()));
                try {
                    // The sound plays before the launch; if no app handles the market URL, the
                    // exception is only logged.
                    playClickSound();
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("BUY", e.getMessage());
                }
            }
        });
    }
}
