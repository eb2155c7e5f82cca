package com.telmero.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery with adjustable fling speed and a lock that disables touch scrolling.
 */
public class FrogGallery extends Gallery {
	private long lastScollEvent;

	private float flingMultipler;
	// disables flinging when only a single picture is shown
	private boolean singlePicture = false;
	private float speed = 4f;
	private boolean lock = false;

	public FrogGallery(Context context) {
		super(context);
	}

	public FrogGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrogGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSinglePicture(boolean singlePicture) {
		this.singlePicture = singlePicture;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// skip layout passes while a scroll is in progress
		long now = SystemClock.uptimeMillis();
		// Layout is skipped within 250 ms of the latest scroll. For example, after a scroll at
		// 1000, a pass at 1200 is skipped and one at 1300 runs. lastScollEvent starts at 0, so
		// early passes run.
		if (Math.abs(now - lastScollEvent) > 250) {
			super.onLayout(changed, l, t, r, b);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		lastScollEvent = SystemClock.uptimeMillis();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!singlePicture) {
			flingMultipler = Math.abs(velocityX / 100);

			// Horizontal velocity is divided by speed, which defaults to 4, so a 2000 px/s fling
			// scrolls as 500.
			return super.onFling(e1, e2, velocityX / speed, velocityY);
		} else {
			// With a single picture, flings are ignored entirely.
			return false;
		}
	}

	// following two methods handle locking this gallery
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While locked, every touch is consumed, so nothing scrolls.
		if (lock) {
			// gallery locked, consume the event without scrolling
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!lock) {
			// Unlocked, the gallery tracks each gesture itself but returns false, so children
			// still get the events and are never cut off.
			onTouchEvent(ev);
		}
		return false;
	}
}
