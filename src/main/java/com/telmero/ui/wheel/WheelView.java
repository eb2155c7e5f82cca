/*
 * A wheel that draws its own items. itemsLayout is never attached as a child. buildItems rebuilds
 * it with the current item and its neighbours, layoutItems lays it out, and onDraw draws it
 * shifted by scrollingOffset. Drags and flings go to doScroll, which adds pixels to the offset;
 * for each whole item height passed, a neighbour becomes current and that height comes off the
 * offset, so the offset stays within one item. When motion ends, justify animates to the nearest
 * item. Listeners hear each item change, and the start and finish of scrolling once per motion.
 */
package com.telmero.ui.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.telmero.R;
import com.telmero.ui.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of adapter items with the current item in the middle. Dragging or flinging turns
 * it item by item and it comes to rest on the nearest item; a tap on an item tells the clicking
 * listeners. A cyclic wheel runs round past its ends.
 */
public class WheelView extends View {

	/**
	 * Items shown at once. The view is this many item heights tall, and buildItems makes two more.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	/** Views of the items around the current one, drawn by this view. */
	private final LinearLayout itemsLayout;
	private boolean itemsInvalid = true;
	/**
	 * The height of one item, taken from the first built item. It is 0 until the items are laid
	 * out, and touch handling and animated changes wait for it.
	 */
	private int itemHeight = 0;
	/** Pixels the items are moved down from their place of rest. */
	private int scrollingOffset = 0;

	/**
	 * True from onScrollingStarted until onScrollingFinished, so each of them is sent once per
	 * motion.
	 */
	private boolean isScrollingPerformed;
	private final Scroller scroller;
	/**
	 * The Scroller's position at the last animation step; each step passes only the change since
	 * then to doScroll.
	 */
	private int lastScrollY;
	private final GestureDetector gestureDetector;
	/**
	 * Animation steps are posted to the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change rebuilds the item views on the next measure or draw; the current
			// index and the offset are kept.
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);

		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		// items fade into the background towards the edges
		setShadowsColors(0xF0F4F4F0, 0x90F4F4F0, 0x00F4F4F0);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context) {
		this(context, null);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null)
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null)
			viewAdapter.registerDataSetObserver(dataObserver);
		// A new adapter forces a rebuild and a new measure, since its items may have other sizes.
		invalidateItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateItems();
	}

	/**
	 * Shadows over the top and bottom items, running from start at the edge over middle to end
	 * next to the current item.
	 */
	public void setShadowsColors(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		// The same colours run both ways: the bottom drawable starts at the bottom edge, so start
		// is at the view's edge in both shadows.
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Does nothing without items. An index out of range wraps on a cyclic wheel and is ignored
	 * otherwise. Without animation the changing listeners are told at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return;
			// With 10 items, -1 wraps to 9 and 12 wraps to 2.
			index = (index % count + count) % count;
		}
		if (index == currentItem)
			return;
		if (animated && itemHeight > 0) {
			// On a cyclic wheel with 10 items, going from 1 to 9 is 8 steps, which become -2.
			int itemsToScroll = index - currentItem;
			// a cyclic wheel turns the shorter way round
			if (isCyclic && Math.abs(itemsToScroll) > count / 2)
				itemsToScroll += itemsToScroll > 0 ? -count : count;
			startScrolling();
			// The scroller counts from 0 so that scrollAnimation can turn its positions into
			// deltas.
			lastScrollY = 0;
			// A positive scroll moves toward lower indices, hence the minus, and the current
			// offset is taken off so the wheel stops exactly on the item. From 2 to 5 with 40 px
			// items and no offset the scroll is -120 px.
			scroller.startScroll(0, 0, 0, -itemsToScroll * itemHeight - scrollingOffset, SCROLL_DURATION);
			handler.post(scrollAnimation);
		} else {
			// doScroll also takes this path for each item passed, so changing listeners fire once
			// per item.
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			itemsInvalid = true;
			invalidate();
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void invalidateItems() {
		itemsInvalid = true;
		// requestLayout makes onMeasure rebuild and remeasure the items; invalidate covers a draw
		// that comes before that.
		requestLayout();
		invalidate();
	}

	/**
	 * Fills itemsLayout with the current item and the items around it, one more on each side than
	 * shown so that a turning wheel has no gaps; places past the ends of a non-cyclic wheel are
	 * empty items.
	 */
	private void buildItems() {
		if (!itemsInvalid)
			return;
		itemsLayout.removeAllViews();
		int count = viewAdapter.getItemsCount();
		// With 5 visible items and item 10 current, this builds 7 items, 7 to 13, and onDraw
		// shifts the layout so item 10 sits in the centre band.
		for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
			// On a cyclic wheel with 10 items, -1 becomes 9.
			int index = isCyclic ? (i % count + count) % count : i;
			if (index < 0 || index >= count)
				itemsLayout.addView(viewAdapter.getEmptyItem(null, itemsLayout));
			else
				itemsLayout.addView(viewAdapter.getItem(index, null, itemsLayout));
		}
		itemsInvalid = false;
	}

	/**
	 * @param width the width for the items, 0 to let them take their own
	 */
	private void layoutItems(int width) {
		// The height is unspecified, so every item keeps its natural height.
		itemsLayout.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		// All items are taken to share the first item's height.
		itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
	}

	private boolean hasItems() {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();
		if (hasItems()) {
			buildItems();
			// Only an exact width is passed to the items; otherwise they size themselves and the
			// view wraps them.
			layoutItems(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) - width : 0);
			width += itemsLayout.getMeasuredWidth();
			// The height is five item heights plus padding, e.g. 5 × 40 + 0 = 200 px.
			height += itemHeight * VISIBLE_ITEMS;
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The items are laid out again at the final width, which may differ from the one used when
		// measuring.
		if (hasItems())
			layoutItems(right - left - getPaddingLeft() - getPaddingRight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasItems())
			return;
		if (itemsInvalid) {
			buildItems();
			layoutItems(getWidth() - getPaddingLeft() - getPaddingRight());
		}
		// The top of the centre band: a 200 px view with 40 px items puts it at 80.
		int centerTop = (getHeight() - itemHeight) / 2;

		canvas.save();
		// Moves the layout up by the three items above the current one, two shown and one spare.
		// With 40 px items, centerTop 80 and no offset it starts at -40, so the current item,
		// fourth in the layout, lands at 80.
		canvas.translate(getPaddingLeft(), centerTop + scrollingOffset - (VISIBLE_ITEMS / 2 + 1) * itemHeight);
		itemsLayout.draw(canvas);
		canvas.restore();

		// The centre highlight and the shadows are drawn over the items and do not move with the
		// scroll.
		centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
		centerDrawable.draw(canvas);
		topShadow.setBounds(0, 0, getWidth(), centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are still consumed while the wheel can't turn, so they are not passed on.
		if (!isEnabled() || !hasItems() || itemHeight == 0)
			return true;
		// Keeps a scrolling parent from taking over the gesture once the finger moves.
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		// The detector returns false on a release that was neither a tap nor a fling, which is how
		// a drag ends. A fling is justified when its animation stops.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
			justify();
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any running animation where it is, so the finger picks up from the
			// current offset.
			scroller.forceFinished(true);
			handler.removeCallbacks(scrollAnimation);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is positive when the finger moves up, so it is negated: moving the finger
			// down turns the wheel toward lower indices.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The y range is unlimited; the fling's own deceleration decides how far it goes, and
			// justify aligns the end.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			handler.post(scrollAnimation);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The tap's place relative to the current item, in whole items. With 40 px items in a
			// 200 px view, a tap at y 30 with no offset gives floor(-50 / 40) = -2, the item two
			// above.
			int items = (int) Math.floor((e.getY() - (getHeight() - itemHeight) / 2 - scrollingOffset) / itemHeight);
			int count = viewAdapter.getItemsCount();
			int index = currentItem + items;
			if (isCyclic)
				index = (index % count + count) % count;
			// Taps on the empty places past the ends of a non-cyclic wheel are ignored.
			if (index >= 0 && index < count) {
				for (OnWheelClickedListener listener : clickingListeners)
					listener.onItemClicked(WheelView.this, index);
			}
			return true;
		}
	};

	private final Runnable scrollAnimation = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			// Only the change since the last step is applied, as doScroll works in deltas.
			doScroll(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			// When the scroller is done, justify either starts a short final scroll or, if the
			// wheel is at rest, reports the end.
			if (more)
				handler.postDelayed(this, 16);
			else
				justify();
		}
	};

	/**
	 * Moves the items down by delta pixels; each whole item passed makes the one above (or below)
	 * current. A non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		// Integer division truncates toward zero, so only whole items count: 95 px with 40 px
		// items is 2, and -95 px is -2.
		int items = scrollingOffset / itemHeight;
		int pos = currentItem - items;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// A non-cyclic wheel stops at item 0, so at most currentItem items can be passed.
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem clears scrollingOffset, so the offset is saved here and put back less the
		// items passed.
		int offset = scrollingOffset;
		if (pos != currentItem)
			setCurrentItem(pos, false);
		// 95 px after passing 2 items of 40 px leaves 15 px.
		scrollingOffset = offset - items * itemHeight;
		// At the first or last item, any pull past the end is dropped.
		if (!isCyclic && (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0))
			scrollingOffset = 0;
		invalidate();
	}

	/**
	 * Turns the wheel to rest on the nearest item, then tells the scrolling listeners it stopped.
	 */
	private void justify() {
		// Under half an item the wheel goes back; past half it completes the move. With 40 px
		// items an offset of 25 gives a delta of 15, which reaches 40, and doScroll turns that
		// into one item passed and offset 0.
		int delta = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2)
			delta = itemHeight - scrollingOffset;
		else if (scrollingOffset < -itemHeight / 2)
			delta = -itemHeight - scrollingOffset;
		if (delta != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
			handler.post(scrollAnimation);
		} else if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners)
				listener.onScrollingFinished(this);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners)
				listener.onScrollingStarted(this);
		}
	}
}
