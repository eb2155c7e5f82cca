/*
 * Shows the child categories of one root category as a list, and lets the user add, rename, delete
 * and enable or disable them through a text field, an add/save button and a pop-up action bar. A
 * caller builds the view, which inflates its layout, and must then call initialize, which looks up
 * the root through the CategoryManager and wires every listener in init. Tapping a row records its
 * position in mSelectedItem and shows the bar; the bar's actions and the confirm dialog read that
 * position to index results. Each change goes through the manager and is followed by displayList,
 * which refetches results and builds a new adapter from that same list, so row positions match
 * results.
 */
package com.telmero.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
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
import com.telmero.database.CategoryEntity;
import com.telmero.database.CategoryRootEntity;
import com.telmero.tools.CategoryManager;
import com.telmero.tools.Validators;
import com.telmero.ui.quickmenu.ActionItem;
import com.telmero.ui.quickmenu.QuickActionBar;

import java.util.ArrayList;
import java.util.List;

public class CategoryLayout extends LinearLayout {

	/**
	 * Action ids given to the bar's items and compared with actionId in the bar's listener; they
	 * are not positions in the bar.
	 */
	private static final int ID_EDIT		= 1;
	private static final int ID_DELETE		= 2;
	private static final int ID_DISABLE		= 3;

	/**
	 * When true, the button saves a rename of mEditItem instead of adding a child. Emptying the
	 * field turns it off.
	 */
	private boolean isEditMode;
	/**
	 * The category that Edit was chosen for, kept apart from mSelectedItem, which a later tap moves.
	 */
	private CategoryEntity mEditItem;
	/**
	 * Position in results of the last tapped row, not a category id; it stays -1 until a row is
	 * tapped. The row listener sets it, and Edit, Delete and Disable read it.
	 */
	private long mSelectedItem = -1;

	private CategoryManager manager;
	private CategoryRootEntity rootEntity;
	/**
	 * The children last fetched by displayList, in list order; adapter positions and item ids
	 * index into it.
	 */
	private List<CategoryEntity> results;

	/**
	 * Row layout that the adapter reads each time it inflates a new row. It defaults to
	 * category_list, and a change through setListLayout applies to rows inflated after the change.
	 */
	private int listLayout;

	private int layoutId;

	/**
	 * All three constructors do the same work: they inflate category_main into this view and set
	 * the default row layout. No data is loaded until initialize.
	 */
	public CategoryLayout(Context context) {
		super(context);

		layoutId = R.layout.category_main;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listLayout = R.layout.category_list;
		inflater.inflate(layoutId, this);
	}

	public CategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		layoutId = R.layout.category_main;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listLayout = R.layout.category_list;
		inflater.inflate(layoutId, this);
	}

	public CategoryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		layoutId = R.layout.category_main;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listLayout = R.layout.category_list;
		inflater.inflate(layoutId, this);
	}

	/**
	 * Call once after construction. It resolves the root by parentIdentifier before init runs,
	 * because init reads both manager and rootEntity.
	 */
	public void initialize(CategoryManager categoryManager, String parentIdentifier) {
		manager = categoryManager;
		rootEntity = manager.getRootCategory(parentIdentifier);
		init();
	}

	/**
	 * Each disable* method hides its view only if the inflated layout contains it, and does
	 * nothing otherwise.
	 */
	public void disableSlider() {
		View v = findViewById(R.id.column2_title);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public void disableTitleBar() {
		View v = findViewById(R.id.category_list_checkbox_title_layout);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public void disableDescription() {
		View v = findViewById(R.id.description);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public void setListLayout(int listLayout) {
		this.listLayout = listLayout;
	}

	public void setTitle(String title) {
		TextView lblTitle = (TextView)findViewById(R.id.title);
		lblTitle.setText(title);
	}

	private void init() {
		setTitle(rootEntity.getName());

		// Add button action drawer
		final FrogImageButton button = (FrogImageButton)findViewById(R.id.add_button);

		final ActionItem editItem = new ActionItem(ID_EDIT, getResources().getString(R.string.edit), getResources().getDrawable(R.drawable.edit));
		final ActionItem deleteItem = new ActionItem(ID_DELETE, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.delete));
		final ActionItem disableItem = new ActionItem(ID_DISABLE, getResources().getString(R.string.disable), getResources().getDrawable(R.drawable.enable_disable));

		// The bar is built once and reused for every row. Adding edit, delete and disable in this
		// order fixes the positions that refreshActionItem uses below.
		final QuickActionBar mQuickAction = new QuickActionBar(getContext(), 0);
		mQuickAction.addActionItem(editItem);
		mQuickAction.addActionItem(deleteItem);
		mQuickAction.addActionItem(disableItem);

		mQuickAction.setOnActionItemClickListener(new QuickActionBar.OnActionItemClickListener() {
			@Override public void onItemClick(QuickActionBar quickAction, int pos, int actionId) {
				quickAction.getActionItem(pos);

				// Edit copies the selected child into mEditItem, fills the field with its name,
				// puts the cursor at the end, forces the keyboard open and switches the button to
				// save. The rename itself happens only when the button is pressed.
				if (actionId == ID_EDIT) {
					EditText text = (EditText)findViewById(R.id.addfield);
					mEditItem = results.get((int)mSelectedItem);
					text.setText(mEditItem.getName());
					text.setSelection(text.getText().length());
					text.requestFocus();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					button.setImageDrawable(getResources().getDrawable(R.drawable.save));
					isEditMode = true;
				} else if (actionId == ID_DELETE) {
					// Delete only opens the dialog; the deletion runs in its Yes handler, which
					// reads mSelectedItem at that point.
					showConfirmDialog();
				} else if (actionId == ID_DISABLE) {
					// Disable flips the selected child's enabled state in the manager; the
					// displayList below then redraws it in italic or normal style.
					manager.toggleChildCategory(results.get((int)mSelectedItem).getId());
				}

				// Runs after every action, including Delete before it is confirmed, so the list is
				// rebuilt from the manager each time.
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
				// Clearing the field, whether by hand or by the button after a save, leaves edit
				// mode and restores the add icon. Example: choose Edit on a child, erase its text
				// and type a new name, and the button adds a new child instead of renaming the old
				// one.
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
				// id equals the position (see getItemId), so it indexes results directly. categoryId is
				// the entity's own id.
				long categoryId = results.get((int)id).getId();
				// The label is Disable for a child the manager reports as enabled and Enable
				// otherwise, so it follows the stored state.
				boolean enabled = manager.isChildEnabled(categoryId);

				// The disable item is the third entry of the bar
				if (enabled) {
					mQuickAction.refreshActionItem(2, getResources().getString(R.string.disable));
				} else {
					mQuickAction.refreshActionItem(2, getResources().getString(R.string.enable));
				}

				mQuickAction.setAnimStyle(QuickActionBar.ANIM_GROW_FROM_CENTER);
				mQuickAction.show(view);
				// Set as the bar opens and before any of its items can be clicked, so the chosen
				// action applies to this row.
				mSelectedItem = id;
			}
		});

		// Add or update the category when the button is clicked.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When Validators.validateString rejects the text, only a short toast is shown;
				// the field and edit mode stay as they are.
				if (Validators.validateString(text.getText().toString())) {

					// Hide the keyboard
					InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

					// Add or update it
					if (isEditMode) {
						// A rename passes the edited child's id, the root's id and the new name.
						manager.updateChildCategoryName(mEditItem.getId(), rootEntity.getId(), text.getText().toString());
					} else {
						manager.addChildCategory(rootEntity.getId(), text.getText().toString());
					}

					// Emptying the field also fires the TextWatcher, which resets the icon and
					// edit mode as well.
					text.setText("");
					button.setImageDrawable(getResources().getDrawable(R.drawable.add));

					displayList();
					isEditMode = false;
				} else {
					Toast.makeText(view.getContext(), getResources().getString(R.string.category_invalid), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Setup the list and hide the keyboard.
		displayList();
		// Hides the keyboard once the list is filled, so the field does not open it at start.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

	/**
	 * Refetches the root's children by calling fetchChildCategories with true, then replaces the
	 * adapter with a new one, so results, adapter positions and item ids stay aligned.
	 */
	private void displayList() {
		ListView listView = (ListView)findViewById(R.id.list);
		CustomListAdapter adapter = new CustomListAdapter(getContext());
		results = manager.fetchChildCategories(rootEntity.getId(), true);

		for (int i = 0; i < results.size(); i++) {
			adapter.add(results.get(i));
		}

		listView.setAdapter(adapter);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, only by Yes or No. No does
	 * nothing; Yes deletes the child at mSelectedItem and refreshes the list.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(getContext())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.cat_delete)
				.setMessage(R.string.cat_delete_entry)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						manager.deleteChildCategory(results.get((int)mSelectedItem).getId());
						displayList();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Keeps its own list, model, filled through add alongside ArrayAdapter's storage; getView
	 * reads rows from model.
	 */
	private class CustomListAdapter extends ArrayAdapter<CategoryEntity> {
		private List<CategoryEntity> model = new ArrayList<CategoryEntity>();

		CustomListAdapter(Context context) {
			super(context, R.layout.category_list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list recycles a row; the holder kept in its tag avoids
			// looking up the columns again.
			View row = convertView;
			ListHolder holder;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(listLayout, parent, false);

				holder = new ListHolder(row);
				row.setTag(holder);
			} else {
				holder = (ListHolder)row.getTag();
			}

			CategoryEntity entity = model.get(position);
			holder.populateFrom(entity);

			return row;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they index only the list this adapter was built from.
			return position;
		}

		@Override
		public void add(CategoryEntity object) {
			// Adds to model first, then to ArrayAdapter so that its count includes the item.
			model.add(object);
			super.add(object);
		}
	}

	/**
	 * Holds one row's two columns and the first column's original colors, captured at inflation so
	 * that a recycled row last shown as disabled can be restored.
	 */
	private class ListHolder {
		private TextView col1;
		private TextView col2;
		private ColorStateList col1Color;

		ListHolder(View row) {
			col1 = (TextView)row.findViewById(R.id.column1);
			col2 = (TextView)row.findViewById(R.id.column2);
			col1Color = col1.getTextColors();
		}

		void populateFrom(CategoryEntity entity) {
			if (entity != null){
				col1.setText(entity.getName());
			}

			boolean enabled = entity.isEnabled();

			// Both branches set visibility, style and color, because a recycled row may still
			// carry the other state.
			if (enabled) {
				col2.setVisibility(View.GONE);
				col1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
				col1.setTextColor(col1Color);
			} else {
				col2.setVisibility(View.VISIBLE);
				col1.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
				col1.setTextColor(getResources().getColor(R.color.list_text_disabled));
			}
		}
	}
}
