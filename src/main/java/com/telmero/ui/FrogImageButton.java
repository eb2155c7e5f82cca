/*
 * Image button with the same touch behaviour as FrogButton: it swaps between pressed and normal
 * round backgrounds and plays the shared click sound on press. Each constructor passes false to
 * setCustomBackground, so the enabled pair is loaded whatever the view's enabled state. Nothing in
 * this class reloads the pair later.
 */
package com.telmero.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.telmero.R;
import com.telmero.media.SoundManager;

public class FrogImageButton extends ImageButton {
	private final SoundManager sound = SoundManager.getInstance();
	/**
	 * These fields are package-private, so other classes in this package can change the images the
	 * listener shows.
	 */
	Drawable buttonBackgroundNormal;
	Drawable buttonBackgroundPressed;


	OnTouchListener onTouch = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent me) {

			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				setBackgroundDrawable(buttonBackgroundPressed);
				if (sound.getSound("buttonClick") != null) {
					sound.playSound("buttonClick");
				}
			}

			if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
				setBackgroundDrawable(buttonBackgroundNormal);
			}
			// Returning false keeps ImageButton's own click handling running after the background
			// swap.
			return false;
		}
	};

	public FrogImageButton(Context context) {
		super(context);
		// Here false means "not disabled", the reverse of FrogButton, where the flag means
		// enabled.
		setCustomBackground(false);
		setOnTouchListener(onTouch);
		setBackgroundDrawable(buttonBackgroundNormal);
	}

	public FrogImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomBackground(false);
		setOnTouchListener(onTouch);
		setBackgroundDrawable(buttonBackgroundNormal);
	}

	public FrogImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context.obtainStyledAttributes(attrs, R.styleable.FrogButton).recycle();
		setCustomBackground(false);
		setOnTouchListener(onTouch);
		setBackgroundDrawable(buttonBackgroundNormal);
	}

	/**
	 * Changes the button's drawables depending on whether it is enabled or
	 * disabled.
	 *
	 * @param disabled whether the button is disabled
	 */
	private void setCustomBackground(boolean disabled) {
		// A true value selects the disabled images; the meaning is inverted compared with
		// FrogButton's method of the same name.
		if (disabled) { // disabled background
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
