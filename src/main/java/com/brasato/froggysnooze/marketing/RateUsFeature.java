/*
 * Asks the user to rate the app using plain Buttons and the marketing_rateus_feature layout.
 * Review opens the current market listing for a result, later closes, and never stores both
 * prefs_rated_app and prefs_never_rate_this_app. Any result returned under its request code thanks
 * the user and marks the app as rated in froggysnooze_preference.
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
import android.widget.Button;
import android.widget.Toast;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;

public class RateUsFeature extends BaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.marketing_rateus_feature);
		init();
	}

	private void init() {
		
		initActionBar(false,false);

		Button b = (Button) findViewById(R.id.review);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getCurrentMarketUrl()));
				try {
					// 12343219 is the request code checked in onActivityResult; if no app handles
					// the URL, the exception is swallowed and the screen stays open with nothing
					// stored.
					startActivityForResult(i, 12343219);
				} catch (ActivityNotFoundException e) { }
			}
		});

		Button b2 = (Button) findViewById(R.id.later);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without writing any preference.
				finish();
			}
		});
		
		Button b3 = (Button) findViewById(R.id.never);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//
				// Don't display this message again
				//
				SharedPreferences preferences = RateUsFeature.this.getSharedPreferences("froggysnooze_preference",Context.MODE_PRIVATE);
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

        // Any result code counts, so leaving the market listing by any means marks the app as
        // rated.
        if (requestCode == 12343219) {

            Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.rate_thanks),Toast.LENGTH_SHORT);
            toast.show();

            SharedPreferences preferences = getSharedPreferences("froggysnooze_preference",Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("prefs_rated_app", true);
            ed.commit();
            finish();

        }
    }
}
