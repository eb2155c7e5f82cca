/*
 * Shows a row of labels made by a Labeler, with the chosen time in the center label, and changes
 * that time one unit at a time as the user drags or flings. moveBy collects drag pixels in offset
 * and turns each half-label of travel into a step, which moves time and relabels every child. A
 * release runs settle, which animates the row back to the center and then tells the listener the
 * new time, once per change. The scroller, the handler and offset are shared by touch handling and
 * the animation, and both setTime and a new touch cancel any motion in progress.
 */
package com.telmero.ui.DateSlider;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.telmero.R;
import com.telmero.ui.DateSlider.labeler.Labeler;
import com.telmero.ui.DateSlider.timeview.AbstractScrollLinearLayout;
import com.telmero.ui.DateSlider.timeview.TimeView;

/**
 * One row of a SliderContainer: a horizontal strip of labels around the chosen time, in the middle.
 * Dragging the strip by one label steps the time by one unit of the labeler; the row never steps
 * onto a label that starts after the maximum time. Attributes (styleable ScrollLayout):
 * labelerClass, the full class name of a Labeler with a (String) constructor, labelerFormat, its
 * format string, and childWidth/childHeight, the size of one label (default the labeler's).
 */
public class ScrollLayout extends AbstractScrollLinearLayout {

	/**
	 * Told the row's time after the row comes to rest, but only when it differs from the last time
	 * reported.
	 */
	interface OnTimeSettledListener {
		void onTimeSettled(ScrollLayout row, long time);
	}

	private final String labelerClass;
	private final String labelerFormat;
	private final Labeler labeler;
	private final int childWidth;
	private final int center;

	private long time = System.currentTimeMillis();
	/**
	 * The last time reported or set from outside; settle compares time with it to skip reports
	 * when nothing changed.
	 */
	private long reportedTime = time;
	private long maxTime = Long.MAX_VALUE;
	/** Pixels the row is dragged past its middle label, positive towards later times. */
	private int offset;

	private final GestureDetector gestures;
	private final Scroller scroller;
	private int lastScrollerX;
	/**
	 * Posts the animation frames on the main thread, where the views are changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnTimeSettledListener listener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollLayout);
		labelerClass = a.getString(R.styleable.ScrollLayout_labelerClass);
		labelerFormat = a.getString(R.styleable.ScrollLayout_labelerFormat);
		labeler = createLabeler();
		float density = getResources().getDisplayMetrics().density;
		// Attribute sizes are already in pixels, while the labeler's preferred size is scaled by
		// density as the default.
		childWidth = a.getDimensionPixelSize(R.styleable.ScrollLayout_childWidth, (int) (labeler.getPreferredViewWidth() * density));
		int childHeight = a.getDimensionPixelSize(R.styleable.ScrollLayout_childHeight, (int) (labeler.getPreferredViewHeight() * density));
		a.recycle();

		setOrientation(HORIZONTAL);
		// enough labels to fill the screen's width with one to spare on each side, an odd number
		int count = (getResources().getDisplayMetrics().widthPixels / childWidth + 3) | 1;
		center = count / 2;
		for (int i = 0; i < count; i++) {
			// The center child is created with true, so the labeler can set the chosen label
			// apart.
			addView((View) labeler.createView(context, i == center), new LayoutParams(childWidth, childHeight));
		}
		// Fills all labels before any layout, so the row shows correct times from the start.
		relabel();

		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or return animation, so the drag starts from where
				// the row now is.
				scroller.forceFinished(true);
				handler.removeCallbacks(animation);
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which drags toward later
				// times.
				moveBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollerX = 0;
				// The velocity is negated so that a fling to the left moves forward in time, like
				// a drag; the range is unbounded, and moveBy applies the limits.
				scroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
				handler.post(animation);
				return true;
			}
		});
	}

	private Labeler createLabeler() {
		try {
			// Reflection needs a public constructor taking the format String on the named Labeler
			// class.
			return (Labeler) Class.forName(getClassName()).getConstructor(String.class).newInstance(getLabelerFormat());
		} catch (Exception e) {
			// Any failure, such as a missing class or constructor, is rethrown unchecked, which
			// stops the view from being built.
			throw new IllegalArgumentException("cannot create labeler " + getClassName(), e);
		}
	}

	@Override
	protected String getLabelerFormat() {
		return labelerFormat;
	}

	@Override
	protected String getClassName() {
		return labelerClass;
	}

	void setOnTimeSettledListener(OnTimeSettledListener listener) {
		this.listener = listener;
	}

	void setTime(long time) {
		// An outside time cancels any motion, so a running animation cannot step past the new
		// value.
		scroller.forceFinished(true);
		handler.removeCallbacks(animation);
		this.time = Math.min(time, maxTime);
		// Setting reportedTime as well means settle does not report this change back to the
		// listener.
		reportedTime = this.time;
		offset = 0;
		relabel();
	}

	void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
		// Reapplies the current time, so a time beyond the new maximum is pulled back and the
		// labels are redrawn.
		setTime(time);
	}

	private final Runnable animation = new Runnable() {
		public void run() {
			// Applies the last position even on the final frame, then settles once the scroller is
			// finished.
			boolean more = scroller.computeScrollOffset();
			moveBy(scroller.getCurrX() - lastScrollerX);
			lastScrollerX = scroller.getCurrX();
			// About one frame at 60 frames per second.
			if (more)
				handler.postDelayed(this, 16);
			else
				settle();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestures.onTouchEvent(event);
		int action = event.getAction();
		// A fling is consumed by the detector, and its animation settles at the end; any other
		// release settles here.
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
			settle();
		// Always claims the event, so the row keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Slides the middle label back to the middle, then reports a new time.
	 */
	private void settle() {
		// While off center, this animates back over 200 ms; the animation's end calls settle
		// again, which then reports the time.
		if (offset != 0) {
			lastScrollerX = 0;
			scroller.startScroll(0, 0, -offset, 0, 200);
			handler.post(animation);
		} else if (time != reportedTime) {
			reportedTime = time;
			if (listener != null)
				listener.onTimeSettled(this, time);
		}
	}

	private void moveBy(int dx) {
		offset += dx;
		while (true) {
			// When the next label starts after maxTime, a forward drag is held at the center.
			if (offset > 0 && ((TimeView) getChildAt(center + 1)).isOutOfBounds())
				offset = 0;
			// Crossing half a label steps the time: with 100-pixel labels, an offset of 130 steps
			// one unit and leaves 30.
			if (offset > childWidth / 2) {
				step(1);
				offset -= childWidth;
			} else if (offset < -childWidth / 2) {
				step(-1);
				offset += childWidth;
			} else
				break;
		}
		// Scrolls by the leftover offset from the position that centers the middle label.
		scrollTo(baseScroll() + offset, 0);
	}

	/**
	 * Moves the time by val units, keeping its place within the unit where the new unit is long
	 * enough: the 16th of March goes to the 16th of February, the 31st of March to the last moment
	 * of February.
	 */
	private void step(int val) {
		// Takes the start of the unit now in the center, so the time's distance into that unit can
		// be carried over.
		long unitStart = ((TimeView) getChildAt(center)).getStartTime();
		TimeObject next = labeler.add(time, val);
		// From March 31 at noon, February starts plus 30 days 12 hours lies past February's end,
		// so February's endTime is used instead; maxTime caps both cases.
		time = Math.min(Math.min(next.startTime + time - unitStart, next.endTime), maxTime);
		relabel();
	}

	private void relabel() {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i shows the unit i - center steps from time, so the center child shows the
			// time itself.
			TimeObject value = labeler.add(time, i - center);
			TimeView view = (TimeView) getChildAt(i);
			view.setVals(value);
			// Marks labels that begin after maxTime, which moveBy checks before it lets the row
			// move forward.
			view.setOutOfBounds(value.startTime > maxTime);
		}
	}

	private int baseScroll() {
		// With center 5, 100-pixel labels and a 1000-pixel view, 500 + 50 - 500 = 50 puts label
		// 5's middle at the view's middle.
		return center * childWidth + childWidth / 2 - getWidth() / 2;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The width is only known after layout, so the scroll position is applied again here.
		scrollTo(baseScroll() + offset, 0);
	}
}
