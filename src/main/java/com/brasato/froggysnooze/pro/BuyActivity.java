/*
 * Shows the purchase screen. The buy button opens the market page from Features.getMarketUrl, the
 * later button closes the screen, and a message from the license flow replaces the default text
 * when the caller sets "license".
 */
package com.brasato.froggysnooze.pro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasato.froggysnooze.Features;

public class BuyActivity extends Activity 
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		init();		
		Bundle b = getIntent().getExtras();
		// Extras are null when the activity starts without any; the license activities set
		// "license" together with "error".
		if ((b != null) && (b.getBoolean("license")))
		{
			TextView message = (TextView) findViewById(R.id.message);
			message.setText(b.getString("error"));
		}
	}
	
	private void init()
	{
		Button b = (Button) findViewById(R.id.buyButton);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) 
            {
            	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getMarketUrl()));
                try 
                {
                    startActivity(marketIntent);
                } 
                catch (ActivityNotFoundException e){
                    Log.e("BUY", e.getMessage());
                }            	
            }
        });
        
		Button b1 = (Button) findViewById(R.id.laterButton);
		b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) 
            {
            	finish();
            }
        });

	}
	
	

}
