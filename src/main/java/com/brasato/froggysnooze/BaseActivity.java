/*
 * Shared base for the app's screens, built on SecureBaseActivity. onCreate removes the window
 * title, sets up the preference store and sounds, and records the subclass's simple class name.
 * That name labels analytics page views in lite mode and lets the action bar skip relaunching the
 * screen already shown. Subclasses call initActionBar after setContentView to wire the home button
 * back to StartActivity and add statistics and settings actions. Lite builds also get ads in
 * onStart and an analytics session that onDestroy dispatches and closes; the remaining methods are
 * helpers for form fields, network checks, click sounds and a test-only options menu.
 */
package com.brasato.froggysnooze;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.LicensingManager;
import com.telmero.media.SoundManager;
import com.telmero.tools.FrogPreferenceManager;
import com.telmero.tools.NetworkTools;
import com.telmero.tools.SecureBaseActivity;
import com.telmero.ui.ActionBar;
import com.brasato.froggysnooze.marketing.Advertise;
import com.brasato.froggysnooze.marketing.Help;
import com.brasato.froggysnooze.statistics.StatisticsMenu;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BaseActivity extends SecureBaseActivity {
    private final static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Simple name of the running subclass, set in init; the action bar actions compare it with
     * "StatisticsMenu" and "SettingsMenu".
     */
    private String clazzName;
    private AdView adView;

    /**
     * Created only in lite mode and null otherwise, which is why trackEvent and onDestroy check
     * for null.
     */
    protected GoogleAnalyticsTracker tracker;
    protected ActionBar actionBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView, which is why subclasses call super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        FrogPreferenceManager.init(getBaseContext(), "sleep.db",
                2);
        SoundManager.getInstance().initSounds(this);

        init();
    }

    protected void onStart() {
        super.onStart();

        // Ads are requested on every start, and only for the lite edition.
        if (Features.isLite()) {

            Advertise advertise = new Advertise();
            advertise.displayAds(this, MY_AD_UNIT_ID);
        }
    }

    private void init() {
        clazzName = getClassName(this.getClass());
        if (Features.isLite()) {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.startNewSession("YOUR_ANALYTICS_ID", this);
            // The page path is a slash plus the simple class name, for example "/About".
            tracker.trackPageView("/" + clazzName);
        }
    }

    /**
     * Does nothing when there is no tracker, that is outside lite mode. The label is the current
     * time in milliseconds as text, so each event gets a distinct label.
     */
    protected void trackEvent(String catagory, String action, int value) {
        if (tracker != null) {
            tracker.trackEvent(catagory, // Category
                    action, // Action
                    "" + System.currentTimeMillis(), value);
        }
    }

    /**
     * Example: "com.brasato.froggysnooze.About" gives "About". A name with no dot is returned
     * unchanged, since lastIndexOf gives -1 and firstChar becomes 0.
     */
    private String getClassName(Class<? extends BaseActivity> c) {
        String FQClassName = c.getName();
        int firstChar = FQClassName.lastIndexOf('.') + 1;
        if (firstChar > 0) {
            FQClassName = FQClassName.substring(firstChar);
        }
        return FQClassName;
    }

    /**
     * Shorthand that shows both the statistics and the settings actions, with the home click
     * listener enabled.
     */
    public void initActionBar() {
        initActionBar(true, true);
    }
    
    public void initActionBar(boolean displayStatistics, boolean displaySettings) {
        initActionBar( displayStatistics,  displaySettings,true);
    }

    public void initActionBar(boolean displayStatistics, boolean displaySettings, boolean enableClickListener) {

        // Needs a view with id actionbar in the current layout, so it must be called after
        // setContentView.
        actionBar = (ActionBar) findViewById(R.id.actionbar);

        if (enableClickListener) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setOnClicklistener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getBaseContext(), StartActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                    // StartActivity in the task instead of stacking a new copy; finish then closes
                    // this screen as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    playClickSound();
                    finish();

                }
            });
        }

        // Action positions: statistics takes slot 0 when shown, and settings takes the next free
        // slot, which is 1, or 0 when statistics is left out.
        int index = 0;
        
        if (actionBar != null) {
            if (Features.isLite()) {
                actionBar.setTitle(getResources().getString(R.string.app_lite_name));
 
            } else {
                actionBar.setTitle(getResources().getString(R.string.app_name));
  
            }
            actionBar.setHomeLogo(R.drawable.ic_action_logo);
        }

        if (displayStatistics) {
            actionBar.addAction(new ActionBar.Action() {

                public void performAction(View view) {
                    // Skips the launch when the current screen is already the statistics screen.
                    if (!clazzName.equals("StatisticsMenu")) {
                        startActivity(getApplicationContext(), StatisticsMenu.class);
                    }
                }

                @Override
                public int getDrawable() {
                    return R.drawable.ic_action_charts;
                }
            }, index++);
        }

        if (displaySettings) {

            actionBar.addAction(new ActionBar.Action() {

                public void performAction(View view) {

                    // Same guard for the settings screen.
                    if (!clazzName.equals("SettingsMenu")) {
                        startActivity(getApplicationContext(), SettingsMenu.class);
                    }
                }

                @Override
                public int getDrawable() {
                    return R.drawable.ic_action_settings;
                }
            }, index++);

        }

    }

    /**
     * The context only supplies the package for the explicit intent; the launch goes through this
     * activity's startActivity, so passing the application context needs no new-task flag.
     */
    public void startActivity(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);

        startActivity(intent);
    }

    protected boolean isServiceRunning() {
        boolean result = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service (Integer.MAX_VALUE sets no limit) for the alarm service by
        // its fully qualified class name and stops at the first match; returns false when nothing
        // matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            String serviceClassName = "com.brasato.froggysnooze.alarm.AlarmService";
            if (serviceClassName.equals(service.service.getClassName())) {
                Log.d("START", "service. is running already, no need to start...");
                result = true;
                break;
            }

        }

        return result;
    }

    @Override
    protected void onDestroy() {

        if (tracker != null) {
            // Sends queued hits before the session is stopped.
            tracker.dispatch();
            tracker.stopSession();
        }

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void playClickSound() {
        SoundManager sound = SoundManager.getInstance();
        // Plays only when a sound is registered under "buttonClick"; otherwise the click is
        // silent.
        if (sound.getSound("buttonClick") != null) {
            sound.playSound("buttonClick");

        }
    }

    protected boolean validateSigniture() {
        boolean ok = false;
        try {
            PackageInfo info = LicensingManager.getPackageInfo(getPackageManager(), getPackageName(),
                    PackageManager.GET_SIGNATURES);

            Signature[] signatures = info.signatures;
            Signature signiture = signatures[0];

            Log.d("SECURITY", "signiture byteArray=" + signiture.hashCode());
            if (0 == signatures[0].hashCode()) {
                ok = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ok;
    }

    @Override
    protected void displaySigniture() {
        Signature signiture = null;
        try {
            PackageInfo info = LicensingManager.getPackageInfo(getPackageManager(), getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            signiture = signatures[0];

        } catch (PackageManager.NameNotFoundException e1) {

        }

    }

    @Override
    protected boolean haveNetworkConnection() {
        boolean network = NetworkTools.isNetworkConnected(getBaseContext());

        // Shows the unavailable message as a side effect, so callers only need the returned flag.
        if (!network) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
                    .show();
        }

        return network;
    }

    protected String getEditTextValue(int ctrlId) {
        EditText text = (EditText) findViewById(ctrlId);
        // The id must belong to an EditText; leading and trailing spaces are trimmed, and an empty
        // field gives an empty string.
        return text.getText().toString().trim();

    }

    protected void setEditTextValue(int ctrlId, double value) {
        // String.valueOf always keeps a decimal part, e.g. 8 becomes "8.0" and 7.5 stays "7.5".
        setEditTextValue(ctrlId, String.valueOf(value));
    }

    protected void setEditTextValue(int ctrlId, String value) {
        EditText text = (EditText) findViewById(ctrlId);
        text.setText(value);
    }

    protected void setTextViewValue(int ctrlId, String value) {
        TextView text = (TextView) findViewById(ctrlId);
        text.setText(value);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The menu resource is inflated only in test mode; otherwise this class adds no items.
    	if(Features.isTest()) {
	    	MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu, menu);
    	}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Returns true for every item, including ids not matched here, so every selection is
        // reported as handled.
        switch (item.getItemId()) {
        case R.id.m_help:
            // menu called
            Intent intent  = new Intent(getBaseContext(),Help.class);
            intent.putExtra("menu", true);
            startActivity(intent);
            break;
        case R.id.m_dev:
            // menu called
            startActivity( new Intent(getBaseContext(),Development.class));
            break;
        }
        return true;
    }
    
    public boolean is3DGraphicBug() {

        // code to catch graphical bug
        // Note: this is a bad hack!!!
        int sdk = Integer.parseInt(Build.VERSION.SDK);
        // Build.VERSION.SDK is the API level as a string, so only level 15 (Ice Cream Sandwich
        // MR1) returns true.
        if (sdk == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true;
        }
        else {
            return false;
        }
    }

}
