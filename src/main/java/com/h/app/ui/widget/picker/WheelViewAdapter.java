package com.h.app.ui.widget.picker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to WheelView by index, from 0 to getItemsCount() - 1. The picker adapters
 * compute the count from their backing list on each call, so the list size at that moment sets the
 * range. A convertView, when given, is an older view that can be reused instead of inflating a new
 * one.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the layout file. You
	 * can specify which view you want recycled by calling get View(int,
	 * android.view.View, android.view.ViewGroup)
	 * 
	 * @param index
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            A old view to reuse, if possible
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Get a View that displays an empty wheel view textView
	 * 
	 * @param convertView
	 *            A old view to reuse, if possible
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View containing empty wheel view textView.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has been previously registered with this
	 * adapter via
	 * {@link WheelViewAdapter#registerDataSetObserver(DataSetObserver)}.
	 * 
	 * @param observer
	 *            the object to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
