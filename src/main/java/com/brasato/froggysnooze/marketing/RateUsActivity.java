/*
 * Asks the user to rate the app with three buttons, writing all flags to the private
 * froggysnooze_preference file. Review opens the current market listing for a result; when that
 * result arrives, whatever its code, the screen thanks the user, stores prefs_rated_app and
 * closes. Later only closes, and never stores both prefs_rated_app and prefs_never_rate_this_app
 * before closing.
 */
package com.brasato.froggysnooze.marketing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;

public class RateUsActivity extends BaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.marketing_rateus);
		init();
	}

	private void init() {

        initActionBar(false,false,false);

        FrogButton b = (FrogButton) findViewById(R.id.review);
		b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getCurrentMarketUrl()));
                try {
                    // 72343211 is the request code matched in onActivityResult; if no handler
                    // exists for the URL, the failure is logged and nothing is stored.
                    startActivityForResult(i, 72343211);
                } catch (ActivityNotFoundException e) {
                    Log.e("RATEUS", e.getMessage(), e);
                }
            }
        });

		FrogButton b2 = (FrogButton) findViewById(R.id.later);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without writing any preference.
				finish();
			}
		});
		
		FrogButton b3 = (FrogButton) findViewById(R.id.never);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//
				// don't display this message again
				//
				SharedPreferences preferences = RateUsActivity.this.getSharedPreferences("froggysnooze_preference",Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = preferences.edit();
				ed.putBoolean("prefs_rated_app", true);
                ed.putBoolean("prefs_never_rate_this_app", true);
				ed.commit();
				
				finish();
			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("RATE","requestCode="+requestCode + " resultCode="+resultCode);

        // The result code is not checked, so coming back from the market by any means, including
        // backing out, marks the app as rated.
        if (requestCode == 72343211) {

            Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.rate_thanks),Toast.LENGTH_SHORT);
            toast.show();

            SharedPreferences preferences = getSharedPreferences("froggysnooze_preference",Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("prefs_rated_app", true);
            // commit writes synchronously, so the flag is stored before the activity finishes.
            ed.commit();
            finish();

        }
    }
}
