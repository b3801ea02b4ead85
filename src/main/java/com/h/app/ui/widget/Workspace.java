/*
 * Forces every child to this container's own measured size and lays them out in one row, each
 * child one full width to the right of the previous one.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Horizontal row of full-size screens, one child per screen, laid out side by side.
 */
public class Workspace extends ViewGroup {

	public Workspace(Context context) {
		this(context, null);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure has just set this view's size from the specs, and each child is given
		// exactly that size.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Example: with a width of 300, child 2 spans x from 600 to 900 and fills the whole
			// height.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}
}
