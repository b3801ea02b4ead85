package com.h.app.ui.widget.picker;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text base of the wheel adapters. Items come from an item layout with a TextView inside (given by
 * setItemTextResource), or, with no layout, from a plain TextView styled by configureTextView.
 * Subclasses supply getItemsCount and getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** No layout or no text view id: the item is a plain TextView. */
	public static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	private static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId;
	protected int itemTextResourceId;

	private int textSize = DEFAULT_TEXT_SIZE;

	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, NO_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text size in sp for the plain TextView items. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Returns the text of the item at index; null shows as empty.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = newItemView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (itemResourceId == NO_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	/**
	 * An empty slot above the first or below the last item: the item view with no text, so it
	 * keeps the item height.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newItemView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			textView.setText("");
			if (itemResourceId == NO_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	/**
	 * Styles the plain TextView items.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setSingleLine();
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
	}

	private View newItemView(ViewGroup parent) {
		if (itemResourceId == NO_RESOURCE) {
			TextView view = new TextView(context);
			view.setBackgroundColor(Color.TRANSPARENT);
			return view;
		}
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == NO_RESOURCE) {
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
