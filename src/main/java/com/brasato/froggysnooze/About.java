package com.brasato.froggysnooze;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.tools.ApplicationUtilities;
import com.telmero.tools.NetworkTools;
import com.telmero.ui.MoreAppsDisplay;

import java.util.Calendar;

/**
 * About screen showing version, copyright, contact and rating options. Also
 * shows more applications.
 * 
 */
public class About extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView, because BaseActivity requests the
        // no-title window feature there and Android accepts feature requests only before content
        // is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_about);

        // initActionBar finds the action bar view by id, so it has to follow setContentView.
        initActionBar();
        displayVersion();
        copyright();

        if (Features.isTest()) {
            Toast.makeText(getBaseContext(), "Test Mode", Toast.LENGTH_SHORT).show();
        }

    }

    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so running init here lets a rated
        // flag stored on return from the market hide the rate controls right away.
        init();
    }

    private void init() {

        if (Features.isLite()) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(getString(R.string.app_lite_name));
        }

        MoreAppsDisplay apps = new MoreAppsDisplay(Features.getHeadacheMarketUrl(),
                Features.getSneezeMarketUrl(), Features.getSleepDiaryMarketUrl(), Features.getStockOMeterMarketUrl());
        apps.setMemoriesUri(Features.getMemoriesUrl());
        RelativeLayout sleepdiary_layout = (RelativeLayout) findViewById(R.id.sleepdiary_layout);
        // The second argument is true for the full edition and false for lite.
        apps.initMoreApps(this, !Features.isLite(), sleepdiary_layout);

        // Same preference file and key that onActivityResult writes; the default false keeps the
        // rate controls shown until a rating has been recorded.
        boolean rated = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE).getBoolean(
                "prefs_rated_app", false);
        if (rated) {
            findViewById(R.id.rateUsButton).setVisibility(View.GONE);
            findViewById(R.id.aboutRateUs).setVisibility(View.GONE);
        }

        // In test mode the rate button is shown again even after rating, while the aboutRateUs
        // view stays hidden.
        if (Features.isTest()) {
            findViewById(R.id.rateUsButton).setVisibility(View.VISIBLE);
           
        }

        // initialize email button
        Button email = (Button) findViewById(R.id.emailButton);
        email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = NetworkTools.getServiceEmailIntent(getBaseContext());
                About.this.startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
            }
        });

        // initialize rate us button
        Button rateus = (Button) findViewById(R.id.rateUsButton);
        rateus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getCurrentMarketUrl()));
                // If no app can open the market URL, the failure is only logged and the user sees
                // nothing.
                try {
                    // This request code must equal the one checked in onActivityResult, or the
                    // rating is never recorded.
                    startActivityForResult(marketIntent, 614323219);
                } catch (ActivityNotFoundException e) {
                    Log.e("ABOUT", e.getMessage());
                }
            }
        });

    }

    /**
     * displays version number in about box
     */
    private void displayVersion() {
        TextView versionTxt = (TextView) findViewById(R.id.version);
        versionTxt.setText("version: " + ApplicationUtilities.getVersion(getBaseContext()));
    }

    /**
     * displays copyright year in about box
     */
    private void copyright() {
        TextView copyrightTxt = (TextView) findViewById(R.id.about_copyright);
        // The year comes from the device clock when the screen is created.
        copyrightTxt.setText("copyright " + Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("RATE", "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Any result for this request code counts as rated, whatever resultCode comes back; commit
        // writes synchronously, so the following init reads true.
        if (requestCode == 614323219) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.rate_thanks), Toast.LENGTH_SHORT).show();
            SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("prefs_rated_app", true);
            ed.commit();
        }
    }

}
