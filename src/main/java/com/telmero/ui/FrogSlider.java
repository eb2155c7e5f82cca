package com.telmero.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar used as a swipe button. Draws a text label that fades out as progress grows and
 * rolls back to zero when released.
 * <br/><br/> <u>Attention!!!</u> The listener set by the user is kept privately and all
 * calls are forwarded to it.
 */

public class FrogSlider extends SeekBar {

	// ************************************************************************************************
	// Seek class realisation
	// ************************************************************************************************

	private String text = "";
	private boolean isSelected = false;
	private Paint textPaint;
	private int textColor = Color.WHITE;
	/**
	 * Releasing at progress 95 or more marks the slider selected. Either way it rolls back to
	 * zero.
	 */
	private static final int MAX = 95;
	private int step;
	private SeekBar.OnSeekBarChangeListener listener;
	private int currentProgress;//initial value =0, changed while moving
	private boolean cancelled = true;
	private long buttonRollbackDelay = 1;
	private static final int INTERVAL = 150;
	private final Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			currentProgress--;
			if (currentProgress > 0 && !cancelled) {
				setProgress(currentProgress);
				mHandler.postDelayed(this, INTERVAL);
			}
		}
	};

	// ************************************************************************************************
	public FrogSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Alpha lost per progress unit, so the label has faded by about half of max. With max 100:
		// 255/50 = 5, +1 = 6, and progress 43 gives 255 - 258, clamped to 0. Max must be at least
		// 2 or this divides by zero. It is computed once, so later setMax calls do not change it.
		step = 255 / (getMax() / 2);
		step++;


		text = "TEST";
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		setListener();
	}

	public FrogSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		step = 255 / (getMax() / 2);
		step++;

		text = "TEST";
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);

		setListener();
	}

	public FrogSlider(Context context) {
		super(context);
		step = 255 / (getMax() / 2);
		step++;

		text = "TEST";
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		setListener();

	}

	/**
	 * Draws the text label centred, fading it out as progress grows.
	 */
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The upper clamp only matters for negative progress.
		int alpha = 255 - getProgress() * step;
		if (alpha > 255) {
			alpha = 255;
		} else if (alpha < 0) {
			alpha = 0;
		}
		textPaint.setAlpha(alpha);
		//draw text label
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		// Text bounds are relative to the baseline, so subtracting the rect centre centres the
		// glyph box rather than the baseline.
		int x = getWidth() / 2 - rect.centerX();
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(text, x, y, textPaint);
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	/**
	 * Set the view text.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		drawableStateChanged();
		invalidate();
	}

	/**
	 * Set the view text color.
	 */
	public void setTextColor(int color) {
		this.textColor = color;
		textPaint.setColor(color);
		drawableStateChanged();
		invalidate();
	}

	/**
	 * Set the text size.
	 */
	public synchronized void setTextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}


	// ************************************************************************************************
	// SeekBar methods
	// ************************************************************************************************

	/**
	 * @param listener any object that realise <code>OnSeekBarChangeListener</code> interface.
	 *                 Listener will be fired on certain events.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		// The user listener is only stored. The wrapper from setListener stays registered with
		// SeekBar and forwards to it when it is non-null.
		this.listener = listener;
	}

	private class RefreshTask extends AsyncTask<Long, Void, Void> {
		volatile boolean stop = false;

		@Override
		protected void onPreExecute() {
			try {
				// onPreExecute runs on the UI thread, so this sleep holds that thread for
				// buttonRollbackDelay ms.
				Thread.sleep(buttonRollbackDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Long... params) {
			// Steps progress down by one every params[0] ms. From 60 with a 1 ms delay, it reaches
			// zero after about 60 ms.
			while (currentProgress > 0 && !stop) {
				currentProgress--;
				try {
					Thread.sleep(params[0]);
				} catch (InterruptedException e) {

				}
				if (!stop) {
					setProgress(currentProgress);
				}
			}
			return null;
		}

		/**
		 * cancel(true) interrupts the sleep, but the empty catch swallows it. The flag is what
		 * ends the loop.
		 */
		public boolean stop() {
			super.cancel(true);
			stop = true;
			return true;
		}
	}


	/**
	 * Wraps the seek bar listener and forwards calls to the listener set by the user.
	 */
	private void setListener() {
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			RefreshTask refreshTask;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null) {
					listener.onProgressChanged(seekBar, progress, fromUser);
				}
				// Tracks every change, including those made by the rollback itself.
				currentProgress = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A running rollback is stopped first. A new task is needed because an AsyncTask
				// can execute only once.
				if (refreshTask != null)
					refreshTask.stop();

				refreshTask = new RefreshTask();
				cancelled = true;
				isSelected = false;
				if (listener != null) {
					listener.onStartTrackingTouch(seekBar);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				cancelled = false;
				if (currentProgress < MAX) {
					buttonRollbackDelay = 1;
					// Relies on onStartTrackingTouch having created a fresh, unexecuted
					// refreshTask.
					refreshTask.execute(buttonRollbackDelay);
					isSelected = false;
				} else {
					buttonRollbackDelay = 1;
					refreshTask.execute(buttonRollbackDelay);
					isSelected = true;
				}
				if (listener != null) {
					listener.onStopTrackingTouch(seekBar);
				}
			}
		});
	}
}
