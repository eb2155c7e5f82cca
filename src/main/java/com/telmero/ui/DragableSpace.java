/*
 * A horizontal pager. onMeasure gives every child this view's size and onLayout sets the children
 * side by side; paging scrolls this view and never moves the children. Touches go to the children
 * until onInterceptTouchEvent sees a sideways move past the touch slop. From then on onTouchEvent
 * drags the pages and, on release, picks a target page. snapToScreen animates to that page with a
 * Scroller stepped by a posted Runnable. currentScreen changes and the listener is told as soon as
 * a snap starts, not when it ends.
 */
package com.telmero.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.telmero.R;

/**
 * Pages laid side by side, each as wide as this view. A horizontal drag moves them with the
 * finger; on release a fling snaps to the previous or next page, a slow release to the nearest.
 * The start page comes from the default_screen attribute.
 */
public class DragableSpace extends ViewGroup {
	/**
	 * Pixels per second a release must exceed to turn a page, with velocity computed over a 1000
	 * ms unit.
	 */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Milliseconds between snap steps, about one frame at 60 frames per second.
	 */
	private static final int FRAME_DELAY = 16;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private DragableListener listener;
	private int currentScreen = 0;
	private float lastMotionX;
	private boolean dragging = false;
	private int touchSlop;

	public DragableSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragableSpace);
		currentScreen = a.getInteger(R.styleable.DragableSpace_default_screen, 0);
		a.recycle();
	}

	public void setDragableListener(DragableListener listener) {
		this.listener = listener;
	}

	/**
	 * The page shown, counted from 0.
	 */
	public int getPageIndicator() {
		return currentScreen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taken from the children only once the finger has moved sideways past the slop.
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = x;
			// A down while a snap is still running is taken straight away, so a finger can catch
			// the moving pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - lastMotionX) > touchSlop) {
				dragging = true;
				// lastMotionX restarts where the drag begins, so the first drag step does not jump
				// by the slop.
				lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Every event this view receives goes into the tracker, so the release velocity covers the
		// drag.
		velocityTracker.addMovement(ev);

		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a snap where it is.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(scrollStep);
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Follows the finger, but not beyond the first and the last page.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			// Three pages 480 px wide allow scroll positions from 0 to 960.
			int maxX = (getChildCount() - 1) * getWidth();
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			// A positive velocity is a swipe to the right, which shows the previous page. The
			// checks on currentScreen keep the target page in range, and a fling moves only one
			// page from currentScreen.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				snapToDestination();
			}

			// The tracker goes back to its pool here and is obtained again on the next touch.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Adding half a width rounds to the nearest page: at scrollX 700 with a width of 480, (700
		// + 240) / 480 = 1.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	private void snapToScreen(int whichScreen) {
		currentScreen = whichScreen;
		final int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, so 240 px takes 480 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// Any pending step is dropped before posting, so only one chain of steps runs.
		removeCallbacks(scrollStep);
		post(scrollStep);
		if (listener != null) {
			listener.afterMove();
		}
	}

	/**
	 * One step of the snap every frame, until the scroller is done.
	 */
	private final Runnable scrollStep = new Runnable() {
		public void run() {
			// computeScrollOffset returns false once the snap is done, which ends the chain.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets this view's own specs, so with an exact width every page is as wide
			// as the view.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// A new width (first layout, rotation) keeps the current page in view.
		if (changed && scroller.isFinished()) {
			// Page 2 at a width of 480 scrolls to 960.
			scrollTo(currentScreen * (r - l), 0);
		}
	}
}
