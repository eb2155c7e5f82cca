package com.telmero.ui.wheel;

/**
 * Listener told which item index of a wheel was clicked.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when an item is clicked
	 * @param wheel the wheel view whose item was clicked
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);	
}
