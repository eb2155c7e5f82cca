/*
 * Gates the main app behind an AndroidPit license check. onCreate calls initBegin, which skips the
 * check for review or test builds and otherwise runs checkMarket. checkMarket counts launches in
 * the shared "froggysnooze_preference" store and contacts the checker only once an unlicensed
 * install passes five launches. The inner callback then records a grant, tolerates a limited
 * number of denials, or sends the user to BuyActivity. Each route forwards this activity's
 * incoming extras and finishes it.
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
import com.android.vending.licensing.ServerManagedPolicy;
import com.brasato.froggysnooze.BaseActivity;

import de.androidpit.licensing.AndroidPitLicenseCheckCode;
import de.androidpit.licensing.AndroidPitLicenseChecker;
import de.androidpit.licensing.IAndroidPitLicenseCheckerCallback;

public class AndroidPitMarket extends BaseActivity 
{

	/**
	 * Key string handed to AndroidPitLicenseChecker as its third argument; the Base64 key below
	 * goes in as its last argument.
	 */
	private static final String ANDROIDPIT_PUBLIC_KEY = "rO0ABXNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwAGSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9CeXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0dWRldAACW0J4cgAQamF2YS5sYW5nLk51bWJlcoaslR0LlOCLAgAAeHD///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAACAsCuaUlACJ3Y9Ni7cG0PC3orXlsJQ0pXlFOY27B39dmvKowAJhRG8BrU//JqvFm0pVvdMEL1xV/7ZxwPdCpVC7j4sW6zML9XXJDtUlOAvhxrH1M43hG6NGb/OJMV4pNx9sjVz2WScvJEEZrnPBR6Sx8EDylB/ZWMeY0t33G3oH4F4c3EAfgAA///////////////+/////gAAAAF1cQB+AAQAAAADAQABeA==";

	private static final String BASE64_PUBLIC_KEY =
	     "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhBM+M7qXqUEqS+S2Iazy69HKsEHI" +
	     "fPCZHTgmwpGc2ZxUAiJp62PZ4kgCAdJ8DD2vSoo4PpspVssu8C9pWgmEAJN3Hn9NoWRnN1O6" +
	     "VM+vp4586fkdvvhDIBmFJEFrvuHG4IQecmw6TW0mcaTY5uo0gEllrWKIy+bnP+WOP/fQv7m9" +
	     "eQXhUB47Ffrr4wFF3b1GDNS1gpo+lJb1kTYR+lZ/Tiu1lw1vtiHJjIYvmQdPW+AiXbiLINPV" + 
	     "47V2vl/khO+nNwOLTy6RfQIM1ue8G57yUJgZgvXCNBTHlBpAuDng8seXSHocs3ooGlYwUS3wMdys" +
	     "+CkY9U/oNgtn0lW8za4+hwIDAQAB";
	
	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] {
	        0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
	};	

	/**
	 * Value the stored "gracePeriod" counter must reach before a denial is no longer forgiven;
	 * dontAllow holds the trace.
	 */
	private static final int licenceCheckGracePeriod = 3;
	

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        // The layout is empty because this activity only decides where to go next; it stays open
        // only while an asynchronous check is pending.
        setContentView(R.layout.empty);
		initBegin();    	
    }	
	
	private void initBegin()
	{
		// Review or test builds bypass licensing entirely and go straight to the main BootStrap.
		if (!isTest())
		{
			checkMarket();
		} else {
			Intent i = new Intent(this.getBaseContext(), com.brasato.froggysnooze.BootStrap.class);
			// Copies the extras this activity was started with, so values such as the splash
			// choice reach the main BootStrap.
			i.putExtras(getIntent());
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
			// Finish Activity
			this.finish();
		}
	}

	private boolean isTest()
	{
		// True when app_style is "review" or app_mode is "TEST", compared without regard to case.
		return ((this.getResources().getString(R.string.app_style).equalsIgnoreCase("review")) || (getResources().getString(R.string.app_mode).equalsIgnoreCase("TEST")));
	}
	
	private void checkMarket()
	{
		SharedPreferences prefs =  getBaseContext().getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
		boolean licensed = prefs.getBoolean("isavalidLicense", false);
		// A missing key reads as 0, so the first launch becomes 1 below.
		int startUpCount = prefs.getInt("licenseStartCount", 0);
		Log.d("START", "licenseStartCount=" + startUpCount);
		startUpCount = startUpCount + 1;
		// Example: a stored count of 5 becomes 6 here, so an unlicensed install checks on its
		// sixth launch. This branch does not save the count, so it stays at 5 and every later
		// launch checks again until allow() stores the license flag.
		if ((!licensed) && (startUpCount > 5))
		{
			Toast.makeText(this.getBaseContext(), getResources().getString(R.string.checking_license),
					Toast.LENGTH_SHORT).show();
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			IAndroidPitLicenseCheckerCallback mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			AndroidPitLicenseChecker mChecker = new AndroidPitLicenseChecker(
				this, getPackageName(), ANDROIDPIT_PUBLIC_KEY,
				new ServerManagedPolicy(this,
	            	new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

			// The result arrives later in one of the callback methods, which starts the next
			// activity; this activity remains open until then.
			mChecker.checkAccess(mLicenseCheckerCallback);
		} else {
			// Writes stop once the count would reach 10, so the stored value never exceeds 9; with
			// 9 stored, this sees 10 and writes nothing.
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


	private class MyLicenseCheckerCallback implements IAndroidPitLicenseCheckerCallback 
	{

        public void allow() 
        {
            if (isFinishing()) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
            Log.d("STARTMARKET", "looks good, access granted");
			SharedPreferences prefs =  getBaseContext().getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Once stored, checkMarket's condition is false on all later launches, so no further
            // check is made.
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
			// Denials tolerated so far; an absent key reads as 1, not 0.
			int period = prefs.getInt("gracePeriod", 1);
			Log.d("START", "licenceCheckGracePeriod=" + licenceCheckGracePeriod + " gracePeriod=" + period);
			
			// Trace: the first denial reads 1, stores 2 and continues; the second reads 2, stores
			// 3 and continues; the third reads 3, fails 3 < 3 and opens BuyActivity. Two denials
			// are therefore forgiven.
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
            	// Setting "license" makes BuyActivity replace its message text with the "error"
            	// string.
            	b.putBoolean("license", true);
            	Intent myIntent = new Intent(getBaseContext(), BuyActivity.class);
            	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	myIntent.putExtras(b);
    			startActivity(myIntent);
    			finish();
			}
        	
        }

        public void applicationError(AndroidPitLicenseCheckCode ec) 
        {
            if (isFinishing()) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
            Log.d("START", "License check app error " + ec);
            // The error code's string form is what the user sees on the buy screen.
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
