/*
 * Builds the custom title bar from the actionbar layout and keeps references to its parts. Screens
 * set the title, logo and home listener, then insert buttons built from Action objects, which
 * supply the icon and the tap behaviour.
 */
package com.telmero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmero.R;

/**
 * Title bar of the screens: a home logo (with a back indicator when home goes up), the title and
 * a row of action buttons on the right.
 */
public class ActionBar extends LinearLayout {

	private View homeView;
	private ImageView homeLogo;
	private ImageView backIndicator;
	private TextView title;
	private LinearLayout actions;
	private LayoutInflater inflater;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		// The layout is inflated into this view, so the findViewById calls below find its
		// children.
		inflater.inflate(R.layout.actionbar, this);

		homeView = findViewById(R.id.actionbar_home_bg);
		homeLogo = (ImageView) findViewById(R.id.actionbar_home_logo);
		backIndicator = (ImageView) findViewById(R.id.actionbar_home_is_back);
		title = (TextView) findViewById(R.id.actionbar_title);
		actions = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	/**
	 * Shows the back indicator beside the logo, telling that a tap on home leaves the screen.
	 */
	public void setDisplayHomeAsUpEnabled(boolean show) {
		// GONE rather than INVISIBLE, so a hidden indicator takes up no space beside the logo.
		backIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Listener of a tap on home (logo and back indicator).
	 */
	public void setOnClicklistener(View.OnClickListener listener) {
		// The listener goes on the home background, so a tap on the logo or the indicator reaches
		// it.
		homeView.setOnClickListener(listener);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setHomeLogo(int drawable) {
		homeLogo.setImageResource(drawable);
		// The logo is made visible whenever a drawable is set, so it shows even if the layout
		// starts it hidden.
		homeLogo.setVisibility(View.VISIBLE);
	}

	/**
	 * Inserts a button showing the action's drawable at index among the actions; a tap on it
	 * calls performAction.
	 */
	public void addAction(final Action action, int index) {
		// Not attached on inflation, which gives the item layout params suited to actions; addView
		// then places it at index.
		View view = inflater.inflate(R.layout.actionbar_item, actions, false);
		ImageButton button = (ImageButton) view.findViewById(R.id.actionbar_item);
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		// An index of -1 adds the button at the end; other indexes must lie within the current
		// count.
		actions.addView(view, index);
	}

	/**
	 * Supplies a button's icon resource and the work done when the button is tapped.
	 */
	public interface Action {
		int getDrawable();

		void performAction(View view);
	}
}
