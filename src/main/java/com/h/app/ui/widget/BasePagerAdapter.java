/*
 * Gives a ViewPager its page count from a list and removes page views when the pager drops them.
 * setPrimaryItem remembers the last current position and tells the registered listener only when
 * it differs.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list whose pages are Views. Subclasses build the pages in instantiateItem;
 * the listener hears each time another page becomes the current one.
 */
public class BasePagerAdapter extends PagerAdapter {

	public static interface OnItemChangeListener {
		public void onItemChange(int currentPosition);
	}

	protected final List<?> mResources;
	/**
	 * Starting at -1 means the first page made current, position 0 included, still reaches the
	 * listener.
	 */
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;

	/**
	 * The context is accepted but not kept.
	 */
	public BasePagerAdapter(Context context, List<?> resources) {
		this.mResources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager may report the same current page more than once, and this check keeps the
		// listener from hearing repeats.
		if (mCurrentPosition == position) {
			return;
		}
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(mCurrentPosition);
		}
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		// This assumes instantiateItem returned the page View itself, the same identity that
		// isViewFromObject tests.
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
