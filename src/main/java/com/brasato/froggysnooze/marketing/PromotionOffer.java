/*
 * Shows a promotion screen whose button opens the listing from Features.getMarketUrl(); it extends
 * Activity directly rather than BaseActivity.
 */
package com.brasato.froggysnooze.marketing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;

public class PromotionOffer extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.marketing_promotion_offer);

        init();
    }

    private void init() {

        Button b2 = (Button) findViewById(R.id.button2);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getMarketUrl()));
                try {
                    // When no app can handle the URL, the exception is swallowed, so the tap does
                    // nothing.
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on pause closes the offer once anything covers it, including the market app it
        // just opened.
        finish();
    }
}
