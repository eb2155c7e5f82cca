/*
 * Gates the main app behind a Google Play license check using the licensing library's
 * LicenseChecker. onCreate calls initBegin, which skips the check for review or test builds and
 * otherwise runs checkGoogleMarket. That method keeps a launch counter in the shared
 * "froggysnooze_preference" store and checks only after an unlicensed install passes five
 * launches. The inner callback records a grant, forgives a limited number of denials, or opens
 * BuyActivity; each route forwards the incoming extras and finishes this activity.
 */
package com.brasato.froggysnooze.pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.brasato.froggysnooze.BaseActivity;

public class GoogleMarket extends BaseActivity 
{

	/**
	 * Base64-encoded public key given to LicenseChecker for verifying its responses.
	 */
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhBM+M7qXqUEqS+S2Iazy69HKsEHIfPCZHTgmwpGc2ZxUAiJp62PZ4kgCAdJ8DD2vSoo4PpspVssu8C9pWgmEAJN3Hn9NoWRnN1O6VM+vp4586fkdvvhDIBmFJEFrvuHG4IQecmw6TW0mcaTY5uo0gEllrWKIy+bnP+WOP/fQv7m9eQXhUB47Ffrr4wFF3b1GDNS1gpo+lJb1kTYR+lZ/Tiu1lw1vtiHJjIYvmQdPW+AiXbiLINPV47V2vl/khO+nNwOLTy6RfQIM1ue8G57yUJgZgvXCNBTHlBpAuDng8seXSHocs3ooGlYwUS3wMdys+CkY9U/oNgtn0lW8za4+hwIDAQAB";
	
	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] {
	        0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
	};	

	/**
	 * Value the stored "gracePeriod" counter must reach before a denial leads to the buy screen.
	 */
	private static final int licenceCheckGracePeriod = 3;
	

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        // The empty layout shows nothing, since this activity only chooses the next screen.
        setContentView(R.layout.empty);
		initBegin();    	
    }	
	
	private void initBegin()
	{
		// Review or test builds never contact the license service.
		if (!isTest())
		{
			checkGoogleMarket();
		} else {
			Intent i = new Intent(this.getBaseContext(), com.brasato.froggysnooze.BootStrap.class);
			i.putExtras(getIntent());
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
			// Finish Activity
			this.finish();
		}
	}

	private boolean isTest()
	{
		// True when app_style is "review" or app_mode is "TEST", ignoring case.
		return ((this.getResources().getString(R.string.app_style).equalsIgnoreCase("review")) || (getResources().getString(R.string.app_mode).equalsIgnoreCase("TEST")));
	}
	
	private void checkGoogleMarket()
	{
		SharedPreferences prefs =  getBaseContext().getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
		boolean licensed = prefs.getBoolean("isavalidLicense", false);
		int startUpCount = prefs.getInt("licenseStartCount", 0);
		Log.d("START", "licenseStartCount=" + startUpCount);
		startUpCount = startUpCount + 1;
		// Example: with 5 stored, startUpCount is 6 and a check starts; the count is not saved
		// here, so each later unlicensed launch checks again until allow() sets the flag.
		if ((!licensed) && (startUpCount > 5))
		{
			Toast.makeText(this.getBaseContext(), getResources().getString(R.string.checking_license),
					Toast.LENGTH_SHORT).show();
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			LicenseCheckerCallback mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			LicenseChecker mChecker = new LicenseChecker(
				this, 
				new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY); 
			// The check completes asynchronously through the callback, which decides the next
			// activity.
			mChecker.checkAccess(mLicenseCheckerCallback);
		} else {
			// The stored count stops at 9: a value that would become 10 is not written.
			if (startUpCount < 10)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("licenseStartCount", startUpCount);
				editor.commit();
			}
			Intent i = new Intent(this.getBaseContext(), com.brasato.froggysnooze.BootStrap.class);
			i.putExtras(getIntent());
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
			// Finish Activity
			this.finish();
		}
	}


	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{

        public void allow() 
        {
            if (isFinishing()) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
			SharedPreferences prefs =  getBaseContext().getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // With this flag set, later launches take the else branch of checkGoogleMarket and
            // skip the check.
            editor.putBoolean("isavalidLicense", true);
            editor.commit();
			Intent i = new Intent(getBaseContext(), com.brasato.froggysnooze.BootStrap.class);
			i.putExtras(getIntent());
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
			// Finish Activity
			finish();
        }

        public void dontAllow() 
        {
            if (isFinishing()) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
        	
			SharedPreferences prefs =  getBaseContext().getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
			// An absent key reads as 1.
			int period = prefs.getInt("gracePeriod", 1);
			Log.d("START", "licenceCheckGracePeriod=" + licenceCheckGracePeriod + " gracePeriod=" + period);
			
			// Trace: denials read 1 then 2 and store 2 then 3, letting the app start; the third
			// reads 3, fails the test and opens BuyActivity.
			if (period < licenceCheckGracePeriod)
			{
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("gracePeriod", ++period);
				editor.commit();
				
				Intent i = new Intent(getBaseContext(), com.brasato.froggysnooze.BootStrap.class);
				i.putExtras(getIntent());
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
				// Finish Activity
				finish();
			} else {
            	// Should not allow access. In most cases, the application should implement
            	// a small grace period to avoid denying access due to temporary network
            	// conditions.
            	Bundle b = new Bundle();
            	b.putString("error", getResources().getString(R.string.dont_allow));
            	// "license" tells BuyActivity to show the "error" string in its message view.
            	b.putBoolean("license", true);
            	Intent myIntent = new Intent(getBaseContext(), BuyActivity.class);
            	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	myIntent.putExtras(b);
    			startActivity(myIntent);
    			finish();
			}
        	
        }

        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode ec) 
        {
            if (isFinishing()) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.d("START", "License check app error " + ec);
            // The error code's string form becomes the message on the buy screen.
            String result = "AppError: " + ec;
            Bundle b = new Bundle();
            b.putString("error", result);
            b.putBoolean("license", true);
            Intent myIntent = new Intent(getBaseContext(), BuyActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.putExtras(b);
			startActivity(myIntent);
			
			// Finish Activity
			finish();
        }
    }  	
		
}
