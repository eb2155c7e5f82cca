/*
 * Shows a promotional banner on the calling activity's screen on about half of the calls. When the
 * ad container is found and the coin toss wins, an image for one of several market listings is
 * picked at random and an AdMob banner is attached; in some of the picks the banner is also
 * loaded. The container then slides in from above. Tapping the image opens the picked URL, and the
 * close button slides the container back out and hides it.
 */
package com.brasato.froggysnooze.marketing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmero.media.SoundManager;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Random;

public class Advertise {

    /**
     * Banner created by the latest displayAds call that found the adUnit widget; the close
     * listener reads this field when its animation ends.
     */
    private AdView adView;

    /**
     * The layout must contain adNetwork and, when the ad is shown, a close view; the image and
     * adUnit views are optional and are skipped when absent.
     */
    public void displayAds(final Activity activity, final String MY_AD_UNIT_ID) {

       final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.adNetwork);

        Random random = new Random();
        int show = random.nextInt(2); // 50% chance to display the ad layout

        Log.d("ADMOB", "attempting to display ad...show="+show);

        // Vertical offsets in pixels: the container starts 120 pixels above its laid-out position
        // (-120) and ends at rest (0).
        int from = 0;
        int to = 0;

        if (layout != null) {
            from = -120;
            to = 0;
        }

        // Runs only when the container exists and show is 1; with show 0 the else branch logs its
        // message even though the container is present.
        if (layout != null && show == 1) {

            final ImageView image = (ImageView) activity.findViewById(R.id.image);
            String url = "";

            if (image != null) {

                LinearLayout adWidget = (LinearLayout) activity.findViewById(R.id.adUnit);
                if (adWidget != null) {
                    Log.d("ADMOB", "attempting to display ad...");

                    adView = new AdView(activity, AdSize.BANNER, MY_AD_UNIT_ID);
                    adWidget.addView(adView);
                }

                 // There are eight outcomes: 0 to 3 each pick one listing, and 4 to 7 all pick
                 // hayfever. So hayfever appears in five of eight draws; for example, r = 6 shows
                 // hayfever.
                 int r = random.nextInt(8);

                // 0=sleep diary
                // 1=headache
                // 2=hayfever
                // 3=stockometer


               Log.d("AD", "AD random: " + String.valueOf(r)   );

                if (r == 0) {
                    url = Features.getSleepDiaryMarketUrl();
                    image.setImageDrawable(activity.getResources().getDrawable(R.drawable.sleepdiary_advertise));

                } else if (r == 1) {
                    url = Features.getHeadacheMarketUrl(); // headache
                    image.setImageDrawable(activity.getResources().getDrawable(R.drawable.headache));

                } else if (r == 2) {
                    url = Features.getSneezeMarketUrl(); // AllergiAction
                    image.setImageDrawable(activity.getResources().getDrawable(R.drawable.hayfever_advertise));

                } else if (r == 3) {
                    url = Features.getStockOMeterMarketUrl(); // stockometer
                    image.setImageDrawable(activity.getResources().getDrawable(R.drawable.stockometer));

                } else if (r >= 4) {
                    // Only this branch requests an ad for the banner attached above.
                    url = Features.getSneezeMarketUrl(); // AllergiAction
                    image.setImageDrawable(activity.getResources().getDrawable(R.drawable.hayfever_advertise));

                    // Null when adUnit is missing and no earlier call on this instance created a
                    // banner.
                    if (adView != null) {
                        adView.loadAd(new AdRequest());
                    }
                }

                image.setVisibility(View.VISIBLE);
            }

            // Slides down 120 pixels, starting 400 ms after attachment and lasting 500 ms;
            // fill-after keeps the container at its end position instead of snapping back.
            TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, from, to);
            slideAnimation.setStartOffset(400);
            slideAnimation.setDuration(500);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            layout.setAnimation(slideAnimation);

            final String finalUrl = url;
            if (image != null) image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no installed app handles the URL, ActivityNotFoundException is caught and
                    // only logged.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e("BUY", e.getMessage());
                    }
                }
            });

            ImageButton close = (ImageButton) activity.findViewById(R.id.close);

            // Captured so the close animation reverses the opening one, moving from 0 back up to
            // -120.
            final int finalTo = to;
            final int finalFrom = from;
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SoundManager sound = SoundManager.getInstance();

                    // The click plays only when SoundManager already holds that sound.
                    if (sound.getSound("buttonClick") != null) {
                        sound.playSound("buttonClick");
                    }

                    TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, finalTo, finalFrom);
                    slideAnimation.setDuration(500);
                    slideAnimation.setFillAfter(true);
                    slideAnimation.setInterpolator(new DecelerateInterpolator());
                    slideAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation anim) {
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            // Visibility changes only after the slide ends, so the container stays
                            // visible while it moves out.
                            layout.setVisibility(View.GONE);
                            if (adView != null) adView.setVisibility(View.GONE);
                            if (image != null) image.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }
                    });

                    layout.startAnimation(slideAnimation);

                }
            });

        } else {
            Log.d("ADMOB", "no ad layout was found");
        }
    }
}
