/*
 * Runs the help tutorial. onCreate first fills the help images with localized drawables where they
 * exist; init then sets up the action bar, the page-tracking drag listener, the pop-in animation,
 * the close button and the text fonts. Dragging between pages updates page and redraws five dot
 * indicators. Closing, by the close button or the back key, stores display_help_intro as false in
 * froggysnooze_preference and returns to StartActivity.
 */
package com.brasato.froggysnooze.marketing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmero.media.SoundManager;
import com.telmero.tools.UITools;
import com.telmero.ui.DragableListener;
import com.telmero.ui.DragableSpace;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.StartActivity;

public class Help extends BaseActivity {

    private DragableSpace ds;
    /**
     * 1-based number of the page being shown, set from the DragableSpace after each drag and
     * compared with dot numbers 1 to 5.
     */
    private int page = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.marketing_help);

        initHelpImages();
        init();
    }

    private void init() {

        initActionBar(false,false);

        final RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.helpLayout);
        final ImageButton closeBtn = (ImageButton) findViewById(R.id.close);

        displayContent();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popin);

        Bundle bundle = getIntent().getExtras();
        // getBoolean defaults to true, so extras without a menu key also start the animation at
        // once; only missing extras or menu set to false delay it by 700 ms.
        if (bundle != null && bundle.getBoolean("menu", true)) {
            animation.setStartOffset(0);
        } else {
            animation.setStartOffset(700);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // The close button is shown only once the panel has fully popped in.
                closeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });

        tutorialLayout.setAnimation(animation);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SoundManager sound = SoundManager.getInstance();

                if (sound.getSound("buttonClick") != null) {
                    sound.playSound("buttonClick");
                }
                close();
            }
        });

        // The first three texts get the rotation animation, and the rest get only the font.
        setTextStyle((TextView) findViewById(R.id.help_text1), true);
        setTextStyle((TextView) findViewById(R.id.help_text2), true);
        setTextStyle((TextView) findViewById(R.id.help_text3), true);
        setTextStyle((TextView) findViewById(R.id.help_text3a), false);
        setTextStyle((TextView) findViewById(R.id.help_text4), false);
        setTextStyle((TextView) findViewById(R.id.help_text5), false);


    }

    private void setTextStyle(TextView txt, boolean rotate) {
        // The font is loaded from assets on every call, once per text view, and segoesc.ttf must
        // exist in assets.
        Typeface font = Typeface.createFromAsset(getAssets(), "segoesc.ttf");
        txt.setTypeface(font, Typeface.BOLD);

        if (rotate) {
            RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate_text);
            // Fill-after holds the text at its final rotated angle instead of returning it upright
            // when the animation ends.
            ranim.setFillAfter(true);
            txt.setAnimation(ranim);
        }
    }

    private void close() {

        SharedPreferences prefs = getBaseContext().getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the flag is stored before the activity navigates away.
        editor.putBoolean("display_help_intro", false);
        editor.commit();

        // Go back to Main screen
        Intent mainApp = new Intent(getBaseContext(), StartActivity.class);
        // CLEAR_TOP closes activities above an existing StartActivity in the task, so a second
        // copy is not stacked over the help screen.
        mainApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(mainApp);
        // Called right after startActivity to replace the default transition with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        finish();
    }

    private void initHelpImages() {

        // Each image is replaced only when a localized drawable with that name is found; otherwise
        // the layout's own image stays.
        Drawable d = UITools.getLocalizeDrawable("help1", getPackageName(), getResources());

        if (d != null) {
            // At this point you now have the image
            ImageView help1 = (ImageView) findViewById(R.id.help_image1);
            help1.setImageDrawable(d);
        }

        d = UITools.getLocalizeDrawable("help2", getPackageName(), getResources());

        if (d != null) {
            // At this point you now have the image
            ImageView help2 = (ImageView) findViewById(R.id.help_image2);
            help2.setImageDrawable(d);
        }

        d = UITools.getLocalizeDrawable("help3", getPackageName(), getResources());

        if (d != null) {
            // At this point you now have the image
            ImageView help3 = (ImageView) findViewById(R.id.help_image3);
            help3.setImageDrawable(d);
        }

        d = UITools.getLocalizeDrawable("help3a", getPackageName(), getResources());

        if (d != null) {
            // At this point you now have the image
            ImageView help3a = (ImageView) findViewById(R.id.help_image3a);
            help3a.setImageDrawable(d);
        }

        d = UITools.getLocalizeDrawable("help4", getPackageName(), getResources());

        if (d != null) {
            // At this point you now have the image
            ImageView help4 = (ImageView) findViewById(R.id.help_image4);
            help4.setImageDrawable(d);
        }

        d = UITools.getLocalizeDrawable("help4a", getPackageName(), getResources());

        if (d != null) {
            // At this point you now have the image
            ImageView help4a = (ImageView) findViewById(R.id.help_image4a);
            help4a.setImageDrawable(d);
        }
        d = UITools.getLocalizeDrawable("help5", getPackageName(), getResources());

        if (d != null) {
            // At this point you now have the image
            ImageView help5 = (ImageView) findViewById(R.id.help_image5);
            help5.setImageDrawable(d);
        }

        TextView txt = new TextView(this);
        txt.setTextColor(getResources().getColor(R.color.darkGreen));

    }

    private void displayContent() {

        // After each drag, the listener converts the 0-based indicator to the 1-based page and
        // redraws the dots; for example, indicator 2 gives page 3, so dot3 is drawn full.
        ds = (DragableSpace) findViewById(R.id.details);
        ds.setDragableListener(new DragableListener() {

            @Override
            public boolean afterMove() {
                int currentPage = ds.getPageIndicator();
                Log.d("INTRO", "after() currentPage=" + currentPage + " page=" + page);

                page = currentPage + 1;

                displayPageIndicator();

                return false;
            }
        });

    }

    private void displayPageIndicator() {
        // fix to number of help pages
        Resources res = getResources();
        // A missing dot id makes getIdentifier return 0 and findViewById return null, so dot1 to
        // dot5 must all exist in the layout.
        for (int i = 1; i <= 5; i++) {
            int id = res.getIdentifier("dot" + i, "id", getPackageName());

            Log.d("INTRO", "looking for dot=" + i);
            ImageView numberButton = (ImageView) findViewById(id);

            if (i == page) {
                numberButton.setImageDrawable(getResources().getDrawable(R.drawable.dot_full));
            } else {
                numberButton.setImageDrawable(getResources().getDrawable(R.drawable.dot_empty));
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs close(), which stores the flag, starts StartActivity and finishes this
        // activity; the event is then still passed to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            close();
        }

        return super.onKeyDown(keyCode, event);
    }
}
