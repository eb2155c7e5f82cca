/*
 * Lists the root categories of one group and lets the user open, add, rename, delete and enable or
 * disable them. The constructors inflate the layout; a caller may then call setEditFunctions and
 * must call initialize, which stores the manager, group and activity class and runs init. A tap
 * starts that activity class with the root's identifier as an extra, and a long-press records the
 * row position in mSelectedItem and shows a pop-up bar whose items depend on the edit flags. Each
 * change goes through the CategoryManager and is followed by displayList, which refetches results
 * and builds a new adapter.
 */
package com.telmero.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.R;
import com.telmero.database.CategoryRootEntity;
import com.telmero.media.SoundManager;
import com.telmero.tools.CategoryManager;
import com.telmero.tools.StringTools;
import com.telmero.tools.Validators;
import com.telmero.ui.quickmenu.ActionItem;
import com.telmero.ui.quickmenu.QuickActionBar;

import java.util.ArrayList;
import java.util.List;

public class CategoryRootLayout extends LinearLayout {

	/**
	 * Action ids matched in the bar's listener; when items are left out, they differ from the
	 * items' positions in the bar.
	 */
	private static final int ID_EDIT		= 1;
	private static final int ID_DELETE		= 2;
	private static final int ID_DISABLE		= 3;

	/**
	 * When true, the button renames mEditItem instead of adding a root. Emptying the field turns it
	 * off.
	 */
	private boolean isEditMode;
	/**
	 * The root that Edit was chosen for, kept apart from mSelectedItem, which a later long-press
	 * moves.
	 */
	private CategoryRootEntity mEditItem;
	/**
	 * Position in results of the last long-pressed row, not a root id; it stays -1 until the first
	 * long-press.
	 */
	private long mSelectedItem = -1;
	/**
	 * Activity class that a tap starts; it receives the root identifier under
	 * CATEGORY_ROOT_IDENTIFIER.
	 */
	private Class categoryLoadClass;
	private CategoryManager manager;
	private String groupIdentifier;
	/**
	 * Roots last fetched by displayList, in list order; adapter ids index into it.
	 */
	private List<CategoryRootEntity> results;

	/**
	 * Decide which items the bar contains. init reads them once while building the bar, so
	 * setEditFunctions must come before initialize to have any effect.
	 */
	private boolean isEditable = true;
	private boolean isDeletable = true;
	private boolean isDisable = true;

	public CategoryRootLayout(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_root_main, this);
	}

	public CategoryRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_root_main, this);
	}

	public CategoryRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_root_main, this);
	}

	/**
	 * Call after setEditFunctions, if that is used; init reads manager and groupIdentifier.
	 */
	public void initialize(CategoryManager categoryManager,
						   String groupIdentifier,
						   Class categoryLoadActivity) {

		manager = categoryManager;
		this.groupIdentifier = groupIdentifier;
		this.categoryLoadClass = categoryLoadActivity;
		init();
	}

	public void setTitle(String title) {
		TextView lblTitle = (TextView)findViewById(R.id.title);
		lblTitle.setText(title);
	}

	public void setEditFunctions(boolean isEditable, boolean isDeletable, boolean isDisable) {
		this.isEditable = isEditable;
		this.isDeletable = isDeletable;
		this.isDisable = isDisable;
	}

	public void setDescription(String text) {
		TextView lblDescription = (TextView)findViewById(R.id.description);
		lblDescription.setText(text);
	}

	private void init() {
		// Add button action drawer
		final FrogImageButton button = (FrogImageButton)findViewById(R.id.add_button);
		// Position of the disable item within the bar
		int disablePosition;

		final QuickActionBar mQuickAction = new QuickActionBar(getContext(), 0);
		// disablePosition ends up as the number of items added before disable. With edit and
		// delete both present it is 2, with one of them it is 1, and with neither it is 0.
		// Example: with isEditable false and isDeletable true, this branch sets 1, delete is
		// added, and disable lands at index 1.
		if (isEditable) {
			final ActionItem editItem = new ActionItem(ID_EDIT, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.edit));
			mQuickAction.addActionItem(editItem);
			disablePosition = 2;
		} else {
			disablePosition = 1;
		}

		if (isDeletable) {
			final ActionItem deleteItem = new ActionItem(ID_DELETE, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.delete));
			mQuickAction.addActionItem(deleteItem);
		} else if (isEditable) {
			disablePosition = 1;
		} else {
			disablePosition = 0;
		}

		if (isDisable) {
			final ActionItem disableItem = new ActionItem(ID_DISABLE, getResources().getString(R.string.disable), getResources().getDrawable(R.drawable.enable_disable));
			mQuickAction.addActionItem(disableItem);
		}

		mQuickAction.setOnActionItemClickListener(new QuickActionBar.OnActionItemClickListener() {
			@Override public void onItemClick(QuickActionBar quickAction, int pos, int actionId) {
				quickAction.getActionItem(pos);

				// Edit fills the field with the name passed through StringTools.capitalizedFirst,
				// the same form the list shows, puts the cursor at the end, forces the keyboard
				// open and switches to save mode. The rename runs when the button is pressed.
				if (actionId == ID_EDIT) {
					EditText text = (EditText)findViewById(R.id.addfield);
					mEditItem = results.get((int)mSelectedItem);
					text.setText(StringTools.capitalizedFirst(mEditItem.getName()));
					text.setSelection(text.getText().length());
					text.requestFocus();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					button.setImageDrawable(getResources().getDrawable(R.drawable.save));
					isEditMode = true;
				} else if (actionId == ID_DELETE) {
					// Delete only opens the dialog; the deletion runs in its Yes handler, which
					// reads mSelectedItem then.
					showConfirmDialog();
				} else if (actionId == ID_DISABLE) {
					// Flips the selected root's enabled state in the manager; the displayList
					// below redraws the row.
					manager.toggleRootCategory(results.get((int)mSelectedItem).getId());
				}

				// Runs after every action, including Delete before it is confirmed.
				displayList();
			}
		});

		// Nothing to do when the bar is dismissed
		mQuickAction.setOnDismissListener(new QuickActionBar.OnDismissListener() {
			@Override public void onDismiss() {}
		});

		final EditText text = (EditText)findViewById(R.id.addfield);
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Clearing the field leaves edit mode, so text typed after erasing an edited name
				// adds a new root instead of renaming it.
				if (editable.length() == 0) {
					button.setImageDrawable(getResources().getDrawable(R.drawable.add));
					isEditMode = false;
				}
			}
		});

		// Click listener for list items.
		ListView listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Plays the click sound if it is loaded, then opens categoryLoadClass for this
				// root, passing its identifier rather than its row id.
				playClickSound();
				String categoryIdentifier = results.get((int)id).getIdentifier();
				Intent intent = new Intent(getContext(), categoryLoadClass);
				intent.putExtra("CATEGORY_ROOT_IDENTIFIER", categoryIdentifier);
				getContext().startActivity(intent);
			}
		});

		final int finalDisablePosition = disablePosition;
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				long rootId = results.get((int)id).getId();
				// The label is Disable for a root the manager reports as enabled and Enable
				// otherwise.
				boolean enabled = manager.isRootEnabled(rootId);

				if (enabled) {
					// Uses the index worked out in init, so the label lands on the disable item
					// even when edit or delete is left out of the bar.
					mQuickAction.refreshActionItem(finalDisablePosition, getResources().getString(R.string.disable));
				} else {
					mQuickAction.refreshActionItem(finalDisablePosition, getResources().getString(R.string.enable));
				}

				mQuickAction.setAnimStyle(QuickActionBar.ANIM_GROW_FROM_CENTER);
				mQuickAction.show(view);
				mSelectedItem = id;

				// Consumed, so the long-press does not also open the category as a click.
				return true;
			}
		});

		// Add or update the category when the button is clicked.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rejected text only shows a toast; the field and edit mode stay unchanged.
				if (Validators.validateString(text.getText().toString())) {
					if (isEditMode) {
						// Passes both the row id and the edited root's existing identifier along
						// with the new name.
						manager.updateRootCategoryName(mEditItem.getId(),
								mEditItem.getIdentifier(),
								text.getText().toString());
					} else {
						// A new root is added under groupIdentifier with the typed name.
						manager.addRootCategory(text.getText().toString(), groupIdentifier);
					}

					// Emptying the field fires the TextWatcher, which resets the icon and edit
					// mode as well; the keyboard is hidden after the save.
					text.setText("");
					InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
					button.setImageDrawable(getResources().getDrawable(R.drawable.add));

					displayList();
					isEditMode = false;
				} else {
					Toast.makeText(view.getContext(), getResources().getString(R.string.category_invalid), Toast.LENGTH_SHORT).show();
				}
			}
		});

		displayList();
	}

	/**
	 * Refetches the group's roots by calling getRootCategories with true, then replaces the
	 * adapter, so positions and ids stay aligned with results.
	 */
	private void displayList() {
		ListView listView = (ListView)findViewById(R.id.list);
		CustomListAdapter adapter = new CustomListAdapter(getContext());
		results = manager.getRootCategories(groupIdentifier, true);

		for (int i = 0; i < results.size(); i++) {
			adapter.add(results.get(i));
		}

		listView.setAdapter(adapter);
	}

	/**
	 * The dialog cannot be dismissed except by Yes or No. Yes plays the delete sound, deletes the
	 * root at mSelectedItem and refreshes the list.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(getContext())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.cat_delete)
				.setMessage(R.string.cat_delete_entry)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						playDeleteSound();
						manager.deleteRootCategory(results.get((int)mSelectedItem).getId());
						displayList();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Mirrors each added root into model, which getView reads; ids are positions, so both list
	 * listeners index results with id.
	 */
	private class CustomListAdapter extends ArrayAdapter<CategoryRootEntity> {
		private List<CategoryRootEntity> model = new ArrayList<CategoryRootEntity>();

		CustomListAdapter(Context context) {
			super(context, R.layout.category_root_list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ListHolder holder;

			// Reuses convertView when a row is recycled; the holder kept in its tag avoids looking
			// up the columns again.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.category_root_list, parent, false);

				holder = new ListHolder(row);
				row.setTag(holder);
			} else {
				holder = (ListHolder)row.getTag();
			}

			CategoryRootEntity entity = model.get(position);
			holder.populateFrom(entity);

			return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void add(CategoryRootEntity object) {
			model.add(object);
			super.add(object);
		}
	}

	/**
	 * Holds one root row's two columns. Disabled roots get italic text and a visible column2,
	 * while the text color stays as the row layout sets it.
	 */
	private class ListHolder {
		private TextView col1;
		private TextView col2;

		ListHolder(View row) {
			col1 = (TextView)row.findViewById(R.id.column1);
			col2 = (TextView)row.findViewById(R.id.column2);
		}

		void populateFrom(CategoryRootEntity entity) {
			if (entity != null){
				// Names are shown through StringTools.capitalizedFirst, the same form the Edit
				// action puts in the field.
				col1.setText(StringTools.capitalizedFirst(entity.getName()));
			}

			boolean enabled = entity.isEnabled();

			// Both branches set visibility and style, because a recycled row may carry the other
			// state.
			if (enabled) {
				col2.setVisibility(View.GONE);
				col1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
			} else {
				col2.setVisibility(View.VISIBLE);
				col1.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
			}
		}
	}

	/**
	 * Plays the sound named "paper" only if SoundManager has it; playClickSound works the same way
	 * with "buttonClick".
	 */
	private void playDeleteSound() {
		SoundManager sound = SoundManager.getInstance();
		if (sound.getSound("paper") != null) {
			sound.playSound("paper");
		}
	}

	private void playClickSound() {
		SoundManager sound = SoundManager.getInstance();
		if (sound.getSound("buttonClick") != null) {
			sound.playSound("buttonClick");
		}
	}
}
