package com.telmero.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.R;
import com.telmero.database.CategoryChildItem;
import com.telmero.database.CategoryEntity;
import com.telmero.database.CategoryRootEntity;
import com.telmero.media.SoundManager;
import com.telmero.tools.CategoryManager;

import java.util.LinkedList;
import java.util.List;

/**
 * This Layout displays a bunch of categories for a CategoryEntity root
 * and displays it in that layout.  The designer provides the Layout (category_group.xml)
 * and the CategoryGroupLayout fills it with the checkbox categories.
 */
public class CategoryGroupLayout extends LinearLayout {
	private static final String TAG = "CATEGORY_GROUP_LAYOUT";
	/**
	 * Category ids of the displayed rows, in the order they were built.
	 */
	private List<Long> listOfTags = new LinkedList<Long>();	//keep a list of the tags used so we can save the checked checkbox entries
	private CategoryManager manager;
	/**
	 * -1 means there is no source record to load checked state from.
	 */
	private long mSourcePK = -1;
	private String mSourceTable;
	private boolean showExpanded = false;

	private int categoryGroupRowId;
	private boolean displayGroupTitle = true;
	
	//If true, show disabled categories.  This is normally used in the preferences screen section during configuration.
	private boolean showDisabledRootCategories = false;
	
	private SoundManager sound = SoundManager.getInstance();
	
	private Drawable seekbarProgressDrawable;
	
	public CategoryGroupLayout(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.category_group, this);
		
		categoryGroupRowId = R.layout.category_group_row;
		
		// Sounds are loaded here so the checkbox and seek bar listeners can play them.
		sound.initSounds(getContext());
	}
	
	/**
	 * @param layout specify a custom layout for the row, by default a normal list look
	 */
	public void setCategoryGroupRowLayout(int layout) {
		// Read when rows are built, so call this before initialize.
		this.categoryGroupRowId = layout;
	}
	
	/**
	 * Hook to change the seekbar progress drawable
	 */
	public void setSeekbarProgressDrawable(Drawable seekbarprogressdrawable) {
		this.seekbarProgressDrawable = seekbarprogressdrawable;
	}
	
	/**
	 * @param showExpanded true shows expanded list when widget is initially shown
	 */
	public void setShowExpanded(boolean showExpanded) {
		// Read when each section is built, so call this before initialize.
		this.showExpanded = showExpanded;
	}
	
	/**
	 * @param showDisabledRootCategories If true, show disabled root categories.  This is normally used in the preferences screen section during configuration.
	 */
	public void setShowDisabledRootCategories(boolean showDisabledRootCategories) {
		// Read when root categories are fetched, so call this before initialize.
		this.showDisabledRootCategories = showDisabledRootCategories;
	}
	
	public CategoryGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.category_group, this);
		categoryGroupRowId = R.layout.category_group_row;
		
		sound.initSounds(getContext());
	}

	public CategoryGroupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.category_group, this);
		
		categoryGroupRowId = R.layout.category_group_row;
		
		sound.initSounds(getContext());
	}
	
	/**
	 * @param showTitles set to true to display a title for this category group
	 */
	public void setShowGroupTitleBar(boolean showTitles) {
		// Read when each section is built, so call this before initialize.
		this.displayGroupTitle = showTitles;
	}
	
	/**
	 * Convenience method that gets you setting up to use the ChildCategory model for storing
	 * this data
	 * @param sourcePK  Many to many relationship to use for this join table
	 */
	public void initialize(CategoryManager manager, String rootName, long sourcePK, String sourceTable) {
		// The source key and table must be set before the rows are built, because addRows reads
		// them to restore checked state.
		mSourcePK = sourcePK;
		mSourceTable = sourceTable;
		initialize(manager, rootName);
	}
	
	/**
	 * Shows one section per root category found for the given name
	 */
	public void initialize(CategoryManager manager, String rootName) {
		this.manager = manager;
		
		// The manager must be set before the sections are built, since addRows uses it.
		List<CategoryRootEntity> sections = manager.getRootCategories(rootName, showDisabledRootCategories);
		
		for (int i=0;i<sections.size();i++) {
			CategoryRootEntity section = sections.get(i);
			Log.d(TAG, "Display Section=" + section.getName());
			showSection(section);
		}
		invalidate();
	}
	
	private void showSection(CategoryRootEntity section) {
		final LayoutInflater factory = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added to the container by hand.
		final ViewGroup sectionView = (ViewGroup)factory.inflate(R.layout.category_group_section, null);
		final ViewGroup root = (ViewGroup)this.findViewById(R.id.category_group_container);
		root.addView(sectionView);
		//section inflates under here
		ViewGroup categoryGroupSectionLayout = (ViewGroup)factory.inflate(R.layout.category_group_section_container, sectionView);
		final ViewGroup sectionContainer = (ViewGroup)categoryGroupSectionLayout.findViewById(R.id.section_container);
		final TextView sectionTitle = (TextView)sectionView.findViewById(R.id.section_title);
		final ImageView expand = (ImageView)sectionView.findViewById(R.id.expand_image);
		sectionTitle.setText(section.getName());
		
		if (!displayGroupTitle) {
			sectionTitle.setVisibility(View.GONE);
			sectionTitle.setClickable(false);
			expand.setVisibility(View.GONE);
			expand.setClickable(false);
			
			MarginLayoutParams p = (MarginLayoutParams)sectionContainer.getLayoutParams();
			// A negative top margin pulls the rows up into the space the hidden header would have
			// used.
			p.setMargins(0, -50, 0, 0);
			sectionContainer.setLayoutParams(p);
		}
		
		//showExpanded can be set to show the content for initial view
		if (showExpanded) {
			sectionContainer.setVisibility(View.VISIBLE);
		} else {
			sectionContainer.setVisibility(View.GONE);
		}
		
		// Rows are added even when the section starts collapsed.
		addRows(factory, sectionContainer, section.getId());

		final LinearLayout sectionButton = (LinearLayout)sectionView.findViewById(R.id.button_section_header);

		sectionButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (displayGroupTitle) {
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						//toggle the section open or closed
						if (sectionContainer.getVisibility() == ViewGroup.GONE) {
							sectionContainer.setVisibility(View.VISIBLE);
							expand.setImageDrawable(getResources().getDrawable(R.drawable.expander_ic_maximized));
						} else {
							sectionContainer.setVisibility(View.GONE);
							expand.setImageDrawable(getResources().getDrawable(R.drawable.expander_ic_minimized));
						}
						sectionView.invalidate();
					}
				}
				
				// Every touch on the header is consumed; the toggle runs only on ACTION_UP, and
				// when titles are hidden touches are swallowed without effect.
				return true;
			}
		});
	}
	
	
	private void addRows(LayoutInflater factory, ViewGroup sectionLayout, long rootId) {
		List<CategoryEntity> children = manager.fetchChildCategories(rootId, true, true);
		Log.d(TAG, "fetchChildCategories found=" + children.size() + " mSourcePK=" + mSourcePK);
					
		for (int i=0;i<children.size();i++) {
			boolean ischecked = false;
			
			CategoryEntity category = children.get(i);
			
			int scaleValue = 0;
			
			// Saved state is only looked up for a real source key; with the default -1 every row
			// starts unchecked with scale 0.
			if (mSourcePK > 0) {
				long childCategoryId = children.get(i).getId();
				CategoryChildItem child = manager.getChild(childCategoryId, mSourcePK, mSourceTable);
				if (child.isFilled() && child.isChecked()) {
					ischecked = true;
					scaleValue = child.getScale();
					
					// A saved scale above 1 turns the seek bar on for this row even if the
					// category does not normally use a scale.
					if (scaleValue > 1) {
						category.setUseScale(1);
					}
				}
			}
			
			// Reads as (enabled and not deleted) or checked, so a disabled or deleted category
			// still shows when this source record already has it checked.
			if (category.isEnabled() && !category.isDeleted() || ischecked) {
				ViewGroup categoryRowLayout = (ViewGroup)factory.inflate(categoryGroupRowId, null);
				final CheckBox cBox = (CheckBox)categoryRowLayout.findViewById(R.id.cbox);
				
				//If we have a sound configured then play it on checkbox clicks
				cBox.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (sound.getSound("buttonClick") != null) { 
							sound.playSound("buttonClick");
						}
					}
				});
				
				final boolean[] isAlreadyChecked = new boolean[] {false};
				final TextView title = (TextView)categoryRowLayout.findViewById(R.id.title);
				
				if (title != null) {
					title.setText(category.getName());
					title.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//a tap on the title toggles the checkbox once, when the finger lifts
							if (event.getAction() == MotionEvent.ACTION_UP) {
								cBox.setChecked(!cBox.isChecked());
								isAlreadyChecked[0] = true;
							}
							// Consumed so the lift arrives here; a scroll cancels the touch before it.
							return true;
						}
					});
				}
				
				if (ischecked) {
					cBox.setChecked(true);
					isAlreadyChecked[0] = true;
				}
				//I use these tags to get the categories saved
				cBox.setTag(category.getId());
				// Only rows that were actually displayed are recorded here, so saveChanges adds or
				// deletes exactly those and leaves other categories alone.
				listOfTags.add(category.getId());
				
				SeekBar seekBar = (SeekBar)categoryRowLayout.findViewById(R.id.groupseekbar);
				//Scale has a max value, build the row with a seekbar
				if (seekBar != null && category.isUseScale()) {
					Log.d(TAG, "scaleValue=" + scaleValue + " name=" + category.getName());
					if (seekbarProgressDrawable != null) {
						seekBar.setProgressDrawable(seekbarProgressDrawable);
					}
					seekBar.setVisibility(View.VISIBLE);
					// This tag must match the lookup in saveChanges, which finds the bar by
					// "groupseekbar" plus the category id.
					seekBar.setTag("groupseekbar" + category.getId());
					seekBar.setMax(category.getMaxScale());
					seekBar.setProgress(scaleValue);
					
					SeekBarListener listener = new SeekBarListener(scaleValue, categoryRowLayout, 1);
					seekBar.setOnSeekBarChangeListener(listener);
					// A row layout that shows a seek bar must also contain a title view.
					title.setMaxWidth((int)getResources().getDimension(R.dimen.category_title_max_width));
				} else if (seekBar != null) {
					//Hide seek bar, controls have to get larger to pad having a seek bar, just make it bigger for design
					seekBar.setVisibility(View.GONE);
					title.setMinWidth((int)getResources().getDimension(R.dimen.category_title_min_width_extended));
				}
				//hide the separator line on the last item
				if (i == children.size()-1) {
					categoryRowLayout.findViewById(R.id.categoryline).setVisibility(View.GONE);
				}
				//Add category row to section layout
				sectionLayout.addView(categoryRowLayout);
			}
		}
	}
	
	/**
	 * This is used when the user saves or clicks ok to save all categories associated with the
	 * foreign join table in one save
	 * @param sourcePK
	 * @param table
	 */
	public void saveChanges(long sourcePK, String table) {
		// A floor of 0 saves the seek bar values unchanged.
		saveChanges(sourcePK, table, 0);
	}
	
	/**
	 * Used to save all saved changes in associated table by pk
	 * @param sourcePK 
	 * @param table the table you wish to save data for
	 * @param setScaleValue minimum scale value stored for checked items (default of 0 uses seek bars values)
	 */
	public void saveChanges(long sourcePK, String table, int setScaleValue) {
		Log.d(TAG, "saving sourcePK=" + sourcePK + " table=" + table);
		for (int i=0;i<listOfTags.size();i++) {
			final Long tag = listOfTags.get(i);
			// The id was set as a boxed Long and findViewWithTag compares tags with equals, so the
			// same id value finds the checkbox.
			CheckBox cBox = (CheckBox)findViewWithTag(tag);
			if (cBox != null) {
				Log.d(TAG, "Saving...Checkbox found with child ID=" + tag);
				SeekBar seekBar = (SeekBar)findViewWithTag("groupseekbar" + tag);
				
				// Rows without a tagged seek bar save scale 1, because the tag is only set on rows
				// that show the bar.
				int scale = 1;
				if (seekBar != null) {
					scale = seekBar.getProgress();
				}
				
				boolean checked = cBox.isChecked();
				
				if (checked) {
					// setScaleValue acts as a floor for checked rows; a seek bar at 0 with
					// setScaleValue 2 is saved as 2.
					if (scale < setScaleValue) {
						scale = setScaleValue;
					}
					
					Log.d(TAG, "saving checked=" + checked + " scale=" + scale);
					manager.add(sourcePK, table, tag, checked, scale);
				} else {
					// Unchecked rows are removed from the join table, so one save replaces the
					// earlier state of every shown row.
					manager.delete(sourcePK, table, tag);
				}
			}
		}
	}
	
	/**
	 * Builds a fixed preview of placeholder sections and rows with no data, added directly to this
	 * layout; nothing in it is recorded for saving.
	 */
	public void initializeExample() {
		final LayoutInflater factory = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final ViewGroup sectionView1 = (ViewGroup)factory.inflate(R.layout.category_group_section, null);
		this.addView(sectionView1);
		
		ViewGroup categoryGroupSectionLayout = (ViewGroup)factory.inflate(R.layout.category_group_section_container, sectionView1);
		LinearLayout sectionContainer = (LinearLayout)categoryGroupSectionLayout.findViewById(R.id.section_container);
		
		factory.inflate(R.layout.category_group_row, sectionContainer);
		factory.inflate(R.layout.category_group_row, sectionContainer);
		factory.inflate(R.layout.category_group_row, sectionContainer);
		factory.inflate(R.layout.category_group_row, sectionContainer);
		factory.inflate(R.layout.category_group_row, sectionContainer);
		
		final LinearLayout titleButton = (LinearLayout)sectionView1.findViewById(R.id.button_section_header);
		

		titleButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					LinearLayout container = (LinearLayout)sectionView1.findViewById(R.id.section_container);
					if (container.getVisibility() == ViewGroup.GONE) {
						container.setVisibility(View.VISIBLE);
					} else {
						container.setVisibility(View.GONE);
					}
					Toast.makeText(getContext(), "visable=" + container.getVisibility(), Toast.LENGTH_SHORT).show();
					sectionView1.invalidate();
				}
				
				return true;
			}
		});
		
		final ViewGroup sectionView2 = (ViewGroup)factory.inflate(R.layout.category_group_section, null);
		this.addView(sectionView2);
		ViewGroup categoryGroupSectionLayout2 = (ViewGroup)factory.inflate(R.layout.category_group_section_container, sectionView2);
		factory.inflate(R.layout.category_group_row, categoryGroupSectionLayout2);
		factory.inflate(R.layout.category_group_row, categoryGroupSectionLayout2);
		
		final ViewGroup sectionView3 = (ViewGroup)factory.inflate(R.layout.category_group_section, null);
		this.addView(sectionView3);
		ViewGroup categoryGroupSectionLayout3 = (ViewGroup)factory.inflate(R.layout.category_group_section_container, sectionView3);
		factory.inflate(R.layout.category_group_row, categoryGroupSectionLayout3);
		factory.inflate(R.layout.category_group_row, categoryGroupSectionLayout3);
		this.invalidate();
	}
	
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private int originalProgress = 0;
		private CheckBox cBox;
		
		private TextView progressNumber;
		
		private RelativeLayout popup;
		
		public SeekBarListener(int progress, ViewGroup parent, int displayProgressValue) {
			originalProgress = progress;
			// The row layout must contain seekbar_popup with a value_number view inside it.
			popup = (RelativeLayout)parent.findViewById(R.id.seekbar_popup);
			cBox = (CheckBox)parent.findViewById(R.id.cbox);
			progressNumber = (TextView)popup.findViewById(R.id.value_number);
			// The shown number is progress plus one, so progress 0 shows "1".
			progressNumber.setText(String.valueOf(originalProgress+1));
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (popup != null) {
				popup.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (popup != null) {
				popup.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
			if (fromTouch) {
				//can not click next to set a value
				int SEEK_ADJUSTMENT = 2;
				
				if (seekbar.getMax() < 5) {
					SEEK_ADJUSTMENT = 1;
				}
				
				// A touch can move the bar at most SEEK_ADJUSTMENT steps from the last accepted
				// value; anything further snaps back. With originalProgress 3 and max 10 only 1 to
				// 5 is accepted, and with max 4 only 2 to 4. Accepting a move also checks the row.
				if (progress <= originalProgress + SEEK_ADJUSTMENT && progress >= originalProgress - SEEK_ADJUSTMENT) {
					if (sound.getSound("wheel") != null) { 
						sound.playSound("wheel");
					}
					// The accepted value becomes the new centre for the next allowed move.
					originalProgress = progress;
					cBox.setChecked(true);
				} else {
					// Out-of-range touches restore the last accepted value.
					seekbar.setProgress(originalProgress);
				}
				
				progressNumber.setText(String.valueOf(originalProgress+1));
			}
		}
	}
}
