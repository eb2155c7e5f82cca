/*
 * Displays the marketing_chart_help layout as a static screen with nothing beyond BaseActivity's
 * behaviour.
 */
package com.brasato.froggysnooze.marketing;

import android.os.Bundle;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class ChartHelp extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.marketing_chart_help);
    }
}
