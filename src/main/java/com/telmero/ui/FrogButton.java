/*
 * Button that swaps between a normal and a pressed round background on touch and plays a shared
 * click sound on press. It uses the disabled pair of backgrounds while the button is disabled.
 * Each constructor loads the pair for the current enabled state, attaches the touch listener and
 * shows the normal image. setEnabled reloads the pair and redraws. The listener returns false, so
 * the button's usual click handling still runs.
 */
package com.telmero.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.telmero.R;
import com.telmero.media.SoundManager;

public class FrogButton extends Button {
	private final SoundManager sound = SoundManager.getInstance();
	private Drawable buttonBackgroundNormal;
	private Drawable buttonBackgroundPressed;

	/**
	 * Created as a field initialiser, so it already exists when the constructors pass it to
	 * setOnTouchListener.
	 */
	OnTouchListener onTouch = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent me) {

			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				setBackgroundDrawable(buttonBackgroundPressed);
				// The sound plays only when one is registered under "buttonClick"; otherwise the
				// press is silent.
				if (sound.getSound("buttonClick") != null) {
					sound.playSound("buttonClick");
				}
			}

			// CANCEL is included so the background does not stay pressed when the gesture is taken
			// away from the button.
			if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
				setBackgroundDrawable(buttonBackgroundNormal);
			}
			// Returning false leaves the event to Button's own handling, so clicks still fire.
			return false;
		}
	};

	public FrogButton(Context context) {
		super(context);
		setCustomBackground(isEnabled());
		setOnTouchListener(onTouch);
		setBackgroundDrawable(buttonBackgroundNormal);
	}

	public FrogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomBackground(isEnabled());
		setOnTouchListener(onTouch);
		setBackgroundDrawable(buttonBackgroundNormal);
	}

	public FrogButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context.obtainStyledAttributes(attrs, R.styleable.FrogButton).recycle();
		setCustomBackground(isEnabled());
		setOnTouchListener(onTouch);
		setBackgroundDrawable(buttonBackgroundNormal);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The super call comes first so that isEnabled() already reports the new state when the
		// drawables are chosen.
		setCustomBackground(isEnabled());
		redraw();
	}

	/**
	 * Shows the normal image of the current pair and asks for a repaint.
	 */
	private void redraw() {
		setBackgroundDrawable(buttonBackgroundNormal);
		invalidate();
	}

	public void fadeOut() {
		// The visibility changes at once, before the 200 ms fade starts. The listener's empty
		// callbacks add no behaviour.
		setVisibility(View.INVISIBLE);
		AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F,
				0.0F);
		fadeAnimation.setDuration(200L);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(fadeAnimation);
	}

	public void fadeIn() {
		// The view becomes visible first, so the fade from zero to full alpha is shown over 200
		// ms.
		setVisibility(View.VISIBLE);
		AlphaAnimation fadeAnimation = new AlphaAnimation(0.0F,
				1.0F);
		fadeAnimation.setDuration(200L);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(fadeAnimation);
	}


	/**
	 * Changes the button's drawables depending on whether it is enabled or
	 * disabled.
	 *
	 * @param enabled whether the button is enabled or disabled
	 */
	private void setCustomBackground(boolean enabled) {
		// New drawables are fetched from resources on each call, and both fields are replaced. For
		// example, setEnabled(false) takes this branch and loads the two disabled images.
		if (!enabled) { // disabled background
			buttonBackgroundNormal = getResources().getDrawable(
					R.drawable.round_button_disabled_normal);
			buttonBackgroundPressed = getResources().getDrawable(
					R.drawable.round_button_disabled_pressed);
		} else { // enabled background
			buttonBackgroundNormal = getResources().getDrawable(
					R.drawable.round_button_normal);
			buttonBackgroundPressed = getResources().getDrawable(
					R.drawable.round_button_pressed);
		}
	}


}
