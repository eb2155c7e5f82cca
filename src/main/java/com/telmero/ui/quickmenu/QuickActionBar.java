/*
 * A popup menu. The constructor inflates the vertical or horizontal frame and prepares the
 * PopupWindow. addActionItem inflates one entry per item into the tracks container. show measures
 * the frame, places it against the anchor and points the visible arrow at the anchor's centre.
 * Entries keep the order of actionItems, so one position indexes both the list and the children of
 * tracks. A tap on an entry goes to the item click listener and then dismisses the window, and
 * every dismissal is passed on to the dismiss listener.
 */
package com.telmero.ui.quickmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmero.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with one entry per action item, shown above the anchor (below it when there is no room
 * above) with an arrow pointing at it. A tap on an entry calls the listener and closes the popup.
 */
public class QuickActionBar implements PopupWindow.OnDismissListener {
	/** Orientation of the entries; any other value lays them side by side. */
	public static final int VERTICAL = 1;

	public static final int ANIM_GROW_FROM_CENTER = 3;

	private final Context context;
	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final View rootView;
	private final ViewGroup tracks;
	private final ImageView arrowUp;
	private final ImageView arrowDown;
	private final int orientation;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;
	private int animStyle = ANIM_GROW_FROM_CENTER;

	public QuickActionBar(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
		inflater = LayoutInflater.from(context);
		// The frame is inflated without a parent; show gives it layout params before measuring.
		rootView = inflater.inflate(orientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);

		window = new PopupWindow(context);
		window.setContentView(rootView);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside close the popup.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setTouchable(true);
		// A focusable popup takes key events, so the back key dismisses it.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setOnDismissListener(this);
	}

	public void addActionItem(ActionItem action) {
		// The position is read before the add, so it equals the entry's index in both actionItems
		// and tracks.
		final int pos = actionItems.size();
		actionItems.add(action);

		// With attachToRoot false the entry itself is returned, with layout params from tracks,
		// and it is added at the end below.
		View container = inflater.inflate(orientation == VERTICAL ? R.layout.action_item_vertical : R.layout.action_item_horizontal, tracks, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		text.setText(action.getTitle());

		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The item is looked up at click time, so a retitled item still reports its
					// id; pos is fixed when the entry is created.
					itemClickListener.onItemClick(QuickActionBar.this, pos, actionItems.get(pos).getActionId());
				}
				window.dismiss();
			}
		});
		tracks.addView(container);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	/**
	 * Gives the item at pos a new title, in the list and on its entry.
	 */
	public void refreshActionItem(int pos, String title) {
		actionItems.get(pos).setTitle(title);
		// This relies on tracks holding only entries, in the order they were added.
		TextView text = (TextView) tracks.getChildAt(pos).findViewById(R.id.tv_title);
		text.setText(title);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * ANIM_GROW_FROM_CENTER grows the popup from its middle; other values keep the platform's
	 * popup animation.
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		// The frame is measured unconstrained because it is not shown yet and has no size of its
		// own.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = rootView.getMeasuredWidth();
		int rootHeight = rootView.getMeasuredHeight();
		// On a 480 px screen, a 300 px frame over an anchor centred at 100 would start at -50 and
		// is clamped to 0; centred at 400 it would start at 250 and is clamped to 180.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		// Centred on the anchor, kept on the screen.
		int x = Math.max(0, Math.min(screenWidth - rootWidth, anchorRect.centerX() - rootWidth / 2));
		// Above the anchor when it fits, else below.
		boolean onTop = anchorRect.top > rootHeight;
		// The popup goes above only when the anchor's top is strictly greater than the frame's
		// height. y is the frame's top edge, so above it ends at the anchor's top and below it
		// starts at the anchor's bottom.
		int y = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		// Above the anchor the frame's down arrow is used, below it the up arrow.
		ImageView shown = onTop ? arrowDown : arrowUp;
		ImageView hidden = onTop ? arrowUp : arrowDown;
		// INVISIBLE, unlike GONE, keeps the hidden arrow's space, so the layout still matches the
		// height just measured.
		hidden.setVisibility(View.INVISIBLE);
		shown.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
		// The margin is measured from the popup's left edge and puts the arrow's centre under the
		// anchor's centre: anchor centre 100, x 0 and a 20 px arrow give 90.
		param.leftMargin = Math.max(0, anchorRect.centerX() - x - shown.getMeasuredWidth() / 2);
		shown.setLayoutParams(param);

		if (animStyle == ANIM_GROW_FROM_CENTER) {
			// The growing animation is chosen to match the side the popup opens on.
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public void onDismiss() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickActionBar source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
