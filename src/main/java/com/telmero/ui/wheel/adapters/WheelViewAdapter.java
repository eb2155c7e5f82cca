package com.telmero.ui.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of the item views a wheel shows. convertView may carry a previously built view, so an
 * implementation can refill it instead of inflating a new one. Observers registered here are the
 * way a wheel learns that the adapter's data has changed.
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param dataSetObserver the object to register
     */
    public void registerDataSetObserver(DataSetObserver dataSetObserver);

    /**
     * Unregister an observer that has previously been registered with this adapter via {@link #registerDataSetObserver}.
     * @param dataSetObserver the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver);
    
    /**
     * Get number of items
     * @return the number of items
     */
    public int getItemsCount();

    /**
     * Gets empty item
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     */
	public View getEmptyItem(View convertView, ViewGroup parent);

   /**
     * Get a View that displays the data at the specified position in the data set
     * @param index the position of the item whose data we want
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return a View corresponding to the data at the specified position.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
