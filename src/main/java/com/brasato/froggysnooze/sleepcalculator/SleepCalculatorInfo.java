/*
 * Shows the sleep calculator's help screen: draggable pages with a four-dot page indicator, styled
 * text, and a close button made visible once the pop-in animation ends. Page changes reach
 * displayPageIndicator through the DragableSpace listener, which updates the shared page field.
 * Closing, by the button or the back key, starts SleepCalculator with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes this activity.
 */
package com.brasato.froggysnooze.sleepcalculator;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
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
import com.telmero.ui.DragableListener;
import com.telmero.ui.DragableSpace;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class SleepCalculatorInfo extends BaseActivity {

	/**
	 * The page count starts at 1 so that it matches the ids dot1 to dot4.
	 */
	private int page = 1;

	private DragableSpace ds;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sleep_calculator_info);

		init();

	}

	private void init() {
		initActionBar(false, false);

		final RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.helpLayout);
		final ImageButton closeBtn = (ImageButton) findViewById(R.id.close);

		displayContent();

		final Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.popin);
		Bundle b = this.getIntent().getExtras();
		// getBoolean defaults to true, so an extras bundle without a menu key starts the pop-in at
		// once. Only missing extras or menu=false give the 700 ms delay, and missing extras is the
		// path taken when SleepCalculator opens this screen.
		if (b != null && b.getBoolean("menu", true))
			animation.setStartOffset(0);
		else
			animation.setStartOffset(700);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The close button is made visible here, after the pop-in finishes.
				closeBtn.setVisibility(View.VISIBLE);
			}
		});

		tutorialLayout.setAnimation(animation);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SoundManager sound = SoundManager.getInstance();
				if (sound.getSound("buttonClick") != null)
					sound.playSound("buttonClick");

				close();

			}
		});

		TextView text;
		text = (TextView) findViewById(R.id.help_text2);
		setTextStyle(text, false);
		text = (TextView) findViewById(R.id.help_text2a);
		setTextStyle(text, false);

		text = (TextView) findViewById(R.id.help_text3);
		setTextStyle(text, false);
		text = (TextView) findViewById(R.id.help_text3a);
		setTextStyle(text, false);

		text = (TextView) findViewById(R.id.help_text4);
		setTextStyle(text, false);

	}

	private void setTextStyle(TextView txt, boolean rotate) {
		// The font is loaded from assets on every call. When rotate is true, setFillAfter keeps
		// the text at the animation's final angle.
		Typeface font = Typeface.createFromAsset(getAssets(), "segoesc.ttf");
		txt.setTypeface(font, Typeface.BOLD);
		if (rotate) {
			RotateAnimation ranim = (RotateAnimation) AnimationUtils
					.loadAnimation(this, R.anim.rotate_text);
			ranim.setFillAfter(true);
			txt.setAnimation(ranim);
		}
	}

	private void close() {
		Intent mainApp = new Intent(getBaseContext(),
				com.brasato.froggysnooze.sleepcalculator.SleepCalculator.class);
		// CLEAR_TOP removes any activities above an existing SleepCalculator in the task, and
		// finish() ends this one either way.
		mainApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(mainApp);

		overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
		this.finish();
	}

	private void displayContent() {

		ds = ((DragableSpace) findViewById(R.id.details));
		ds.setDragableListener(new DragableListener() {

			@Override
			public boolean afterMove() {

				int currentPage = ds.getPageIndicator();
				Log.d("INTRO", "after() currentPage=" + currentPage + " page="
						+ page);

				// The DragableSpace index is shifted by one to give the page number that
				// displayPageIndicator compares against.
				page = currentPage + 1;

				displayPageIndicator();
				return false;
			}

		});
	}

	/*
	 * shows what page you are on
	 */
	private void displayPageIndicator() {
		Resources res = getResources();
		int numberCount = 4;

		for (int i = 1; i <= numberCount; i++) {

			// Dot views are looked up by resource name, dot1 to dot4, so adding a page needs a
			// matching dotN id and a larger numberCount.
			int id = res.getIdentifier("dot" + i, "id", getPackageName());

			Log.d("INTRO", "looking for dot=" + i);

			ImageView numberButton = (ImageView) findViewById(id);

			if (i == page)
				numberButton.setImageDrawable(getResources().getDrawable(
						R.drawable.dot_full));
			else
				numberButton.setImageDrawable(getResources().getDrawable(
						R.drawable.dot_empty));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through the same path as the close button, and the event is still passed on
		// to the superclass afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			close();
		}
		return super.onKeyDown(keyCode, event);
	}
}
