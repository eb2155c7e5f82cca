/*
 * Shows a swipeable promotion screen with a quit button that finishes it and a buy button that
 * opens the listing from Features.getMarketUrl(). A drag listener on the DragableSpace keeps page
 * in step with the visible page. The activity finishes itself whenever it is paused, so leaving it
 * closes it.
 */
package com.brasato.froggysnooze.marketing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmero.ui.DragableListener;
import com.telmero.ui.DragableSpace;
import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;

public class BuyPromoActivity extends BaseActivity {

    private DragableSpace ds;
    /**
     * 1-based page number: after each drag it becomes getPageIndicator() + 1, so an indicator of 0
     * gives page 1.
     */
    private int page = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.marketing_buy_promo);

        ds = (DragableSpace) findViewById(R.id.details);
        ds.setDragableListener(new DragableListener() {

            @Override
            public boolean afterMove() {
                int currentPage = ds.getPageIndicator();
                Log.d("INTRO","after() currentPage="+currentPage+" page="+page);

                page = currentPage+1;
                return false;
            }
        });

        init();
    }

    private void init() {
        FrogButton b1 = (FrogButton) findViewById(R.id.quit_button);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        FrogButton b2 = (FrogButton) findViewById(R.id.buy_button);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If no installed app handles the market URL, startActivity throws
                // ActivityNotFoundException, which is caught and logged.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getMarketUrl()));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("BUY", e.getMessage());
                }
            }
        });
    }

    private void displayPageIndicator() {
        // TODO fix to number of help pages
        Resources res = getResources();
        // Dot views are resolved by resource name at runtime, so ids dot1 up to the loop bound
        // must exist in the layout; the dot whose number equals page is drawn full and the others
        // empty.
        for (int i=1;i<=1;i++) {
            int id = res.getIdentifier("dot"+i, "id", getPackageName());

            Log.d("INTRO", "looking for dot="+i);
            ImageView numberButton = (ImageView) findViewById(id);

            if (i == page) {
                numberButton.setImageDrawable(getResources().getDrawable(R.drawable.dot_full));
            }
            else {
                numberButton.setImageDrawable(getResources().getDrawable(R.drawable.dot_empty));
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        finish();
    }
}
