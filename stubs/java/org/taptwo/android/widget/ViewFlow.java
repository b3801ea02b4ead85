// Replacement for the android-viewflow library's ViewFlow (not served by any registry): a horizontal
// pager over an adapter, one page per item, that keeps the pages within the side buffer of the
// current one, can flow on by itself on a timer, and moves a CircleFlowIndicator along.
// Written from this app's calls only.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

public class ViewFlow extends AdapterView<Adapter> {

	/** Time between two pages of the auto-flow timer. */
	private static final long FLOW_INTERVAL = 3000;
	/** A fling faster than this (pixels per second) turns the page. */
	private static final int SNAP_VELOCITY = 600;

	private Adapter mAdapter;
	private int mSideBuffer = 2;
	/** Adapter position of the page shown, and of the first page loaded (child 0). */
	private int mCurrentIndex;
	private int mFirstIndex;
	private int mTargetIndex = -1;
	private CircleFlowIndicator mIndicator;
	private boolean mAutoFlow;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(mCurrentIndex);
		}

		@Override
		public void onInvalidated() {
			setSelection(mCurrentIndex);
		}
	};

	private final Runnable mFlowRunnable = new Runnable() {
		@Override
		public void run() {
			int count = getViewsCount();
			if (count > 1 && !mDragging) {
				snapTo((mCurrentIndex + 1) % count);
			}
			postDelayed(this, FLOW_INTERVAL);
		}
	};

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			} else if (mTargetIndex >= 0) {
				int index = mTargetIndex;
				mTargetIndex = -1;
				showPage(index, false);
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		setSelection(0);
	}

	/** How many pages on each side of the current one are kept loaded. */
	public void setSideBuffer(int buffer) {
		mSideBuffer = Math.max(buffer, 0);
		setSelection(mCurrentIndex);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
		indicator.onSwitched(mCurrentIndex);
	}

	int getViewsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		removeCallbacks(mFlowRunnable);
		postDelayed(mFlowRunnable, FLOW_INTERVAL);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		removeCallbacks(mFlowRunnable);
	}

	@Override
	public View getSelectedView() {
		int child = mCurrentIndex - mFirstIndex;
		return child >= 0 && child < getChildCount() ? getChildAt(child) : null;
	}

	/** Shows the page at position at once, without scrolling to it. */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mTargetIndex = -1;
		showPage(position, true);
	}

	/**
	 * Makes position the current page and scrolls straight to it. The pages are loaded again when
	 * reload is set or the side buffer around it differs from the pages loaded.
	 */
	private void showPage(int position, boolean reload) {
		int count = getViewsCount();
		mCurrentIndex = Math.max(0, Math.min(position, count - 1));
		int first = Math.max(0, mCurrentIndex - mSideBuffer);
		int last = Math.min(count - 1, mCurrentIndex + mSideBuffer);
		if (reload || first != mFirstIndex || last - first + 1 != getChildCount()) {
			mFirstIndex = first;
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = first; i <= last; i++) {
				View child = mAdapter.getView(i, i - first < old.length ? old[i - first] : null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			requestLayout();
		}
		scrollTo((mCurrentIndex - mFirstIndex) * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentIndex);
		}
		invalidate();
	}

	/** Scrolls to a loaded page; a page outside the buffer is shown at once. */
	private void snapTo(int position) {
		if (position < mFirstIndex || position >= mFirstIndex + getChildCount() || getWidth() == 0) {
			setSelection(position);
			return;
		}
		mTargetIndex = position;
		int dx = (position - mFirstIndex) * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600) + 1);
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIndicator != null && getWidth() > 0) {
			mIndicator.onScrolled(mFirstIndex + (float) l / getWidth());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (mScroller.isFinished() && !mDragging) {
			scrollTo((mCurrentIndex - mFirstIndex) * width, 0);
		}
	}

	/** Takes the touch from the pages once a finger moves sideways past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mTargetIndex = -1;
			mLastMotionX = ev.getX();
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			int max = (getChildCount() - 1) * getWidth();
			int x = getScrollX() + (int) (mLastMotionX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			int page = mFirstIndex + (getScrollX() + getWidth() / 2) / getWidth();
			if (velocity > SNAP_VELOCITY && page >= mCurrentIndex && mCurrentIndex > 0) {
				page = mCurrentIndex - 1;
			} else if (velocity < -SNAP_VELOCITY && page <= mCurrentIndex && mCurrentIndex < getViewsCount() - 1) {
				page = mCurrentIndex + 1;
			}
			snapTo(page);
			if (mAutoFlow) {
				startAutoFlowTimer();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mFlowRunnable);
		removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}
}
