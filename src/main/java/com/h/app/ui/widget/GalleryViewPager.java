package com.h.app.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the full-screen gallery. mCurrentView is the picture of the current page (set by
 * the adapter's setPrimaryItem). While that picture is pinched or zoomed in, the picture gets the
 * touches; the pager turns pages from an unzoomed picture, or once a zoomed picture has been
 * panned to its edge (ViewPager asks the picture's canScrollHorizontally).
 */
public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCurrentView != null && (ev.getPointerCount() > 1 || mCurrentView.isScaling())) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// a pointer that went up between events
			return false;
		}
	}
}
