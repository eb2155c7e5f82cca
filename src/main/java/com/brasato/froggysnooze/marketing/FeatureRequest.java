/*
 * Shows the feature-request screen, whose email button opens a chooser for a message intent that
 * NetworkTools builds from the text "FeatureRequest: ".
 */
package com.brasato.froggysnooze.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telmero.tools.NetworkTools;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class FeatureRequest extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.marketing_request_feature);

        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set in onResume rather than onCreate, so it is set again each time the
        // screen returns to the foreground.
        init();
    }

    private void init() {

        Button email = (Button) findViewById(R.id.emailButton);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = NetworkTools.getServiceEmailIntent(getBaseContext(),"FeatureRequest: ");
                // The chooser lets the user pick the sending app, and its title comes from the
                // send_email string.
                startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
            }
        });

    }

}
