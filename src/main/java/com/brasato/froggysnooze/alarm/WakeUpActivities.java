/*
 * Lets the user choose a wake-up activity for one alarm: none, shake or maths. Three tabs and a
 * swipeable pager are kept in step, and the select button on a page stores that page's choice,
 * then closes the screen. onCreate reads the alarm id from the launching intent before init builds
 * the tabs and pager. The adapter's constructor registers itself as listener on both widgets, so
 * tabHost and pager must be assigned before it is created. The pages themselves come from the
 * adapter; every tab's content is the one shared inflated view.
 */
package com.brasato.froggysnooze.alarm;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telmero.tools.FrogPreferenceManager;
import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;

public class WakeUpActivities extends BaseActivity {

	private long alarmId;

	private TabHost tabHost;

	private CustomViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_wake_up_activities);

		// The intent must carry a long extra "ID"; alarmId is the key under which setAction later
		// stores the choice.
		this.alarmId = getIntent().getExtras().getLong("ID");

		init();
	}

	private void init() {
		initActionBar(false, false);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		View mediaView = getLayoutInflater().inflate(R.layout.alarm_media_setting_tab, null);

		// MyAdaptor's constructor calls into tabHost and pager, so both fields must be set before
		// this point.
		pager = (CustomViewPager) findViewById(R.id.pager);
		MyAdaptor adaptor = new MyAdaptor();
		pager.setAdapter(adaptor);
		// There are only three pages, so a limit of 3 keeps every page attached instead of
		// destroying pages that scroll out of range.
		pager.setOffscreenPageLimit(3);

		// Tab order must match the page positions in instantiateItem: 0 none, 1 shake, 2 maths.
		TabHost.TabSpec spec = tabHost.newTabSpec("Info").setIndicator(createTabView(this, R.string.none, R.drawable.none));
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return mediaView;
			}
		});
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("Shake").setIndicator(createTabView(this, R.string.shake, R.drawable.shake_phone_icon));
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return mediaView;
			}
		});
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("Maths").setIndicator(createTabView(this, R.string.maths, R.drawable.math_icon));
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return mediaView;
			}
		});
		tabHost.addTab(spec);
		// The page count follows the tab count, so the pager is told of the tabs just added.
		adaptor.notifyDataSetChanged();
	}

	/**
	 * The icon and text are set only if the inflated layout has views with those ids.
	 */
	private View createTabView(final Context context, final int text, final int drawableId) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_text_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		ImageView iv = (ImageView) view.findViewById(R.id.tabIcon);
		if (iv != null) {
			iv.setImageDrawable(context.getResources().getDrawable(drawableId));
		}
		if (tv != null) {
			tv.setText(text);
		}
		return view;
	}

	/**
	 * A null page is ignored; otherwise the page must hold a FrogButton with id select, whose
	 * click saves the activity code under the alarm id and closes the screen.
	 */
	private void setAction(final View itemView, final int activity) {
		if (itemView != null) {
			FrogButton button = (FrogButton) itemView.findViewById(R.id.select);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					FrogPreferenceManager.putInt(alarmId, "pref_wake_up_activity", activity);
					finish();
				}
			});
		}
	}

	/**
	 * Acts as the pager's adapter and as the bridge that mirrors tab changes to the pager and page
	 * changes to the tabs.
	 */
	public class MyAdaptor extends PagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		public MyAdaptor() {
			tabHost.setOnTabChangedListener(this);
			pager.setOnPageChangeListener(this);
		}

		@Override
		public int getCount() {
			// Reads zero until tabs are added, which is why init calls notifyDataSetChanged after
			// adding them.
			return tabHost.getTabWidget().getTabCount();
		}

		@Override
		public void startUpdate(View v) {
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View page;
			// Any position past 1 falls through to the maths page.
			if (position == 0) {
				page = inflater.inflate(R.layout.alarm_wake_up_none, null);
				setAction(page, Constants.WAKE_ACIVITY_NONE);
			} else if (position == 1) {
				page = inflater.inflate(R.layout.alarm_wake_up_shake, null);
				setAction(page, Constants.WAKE_ACIVITY_SHAKE);
			} else {
				page = inflater.inflate(R.layout.alarm_wake_up_math, null);
				setAction(page, Constants.WAKE_ACIVITY_MATH);
			}
			((ViewPager) collection).addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			if (object != null) {
				((ViewPager) view).removeView((View) object);
			}
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is its own key object, since instantiateItem returns the view it added.
			if (object == null) {
				return false;
			}
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is kept across recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe moves the tab highlight to the same index.
			tabHost.setCurrentTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onTabChanged(String tabId) {
			// A tab tap moves the pager to the tab's index.
			int position = tabHost.getCurrentTab();
			pager.setCurrentItem(position);
		}
	}
}
