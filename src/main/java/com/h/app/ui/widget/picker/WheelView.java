package com.h.app.ui.widget.picker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical spinning picker. The current item sits in the middle band with visibleItems / 2 items
 * above and below it. Dragging moves the items (the current item changes as the wheel passes
 * them), a fling keeps them turning, and on release the wheel settles on the nearest item. A tap
 * on another item turns the wheel to it. Changing listeners hear every change of the current item;
 * scrolling listeners hear when a drag, fling or animated move starts and when the wheel has
 * settled.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	private WheelViewAdapter viewAdapter;

	/** Off-screen column of item views, from currentItem - visibleItems / 2 - 1 downwards. */
	private LinearLayout itemsLayout;

	/** How far the items are moved down (positive) or up from their resting place. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean touching;
	private float lastTouchY;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateItems();
	}

	/**
	 * The current item index is kept, even when the new adapter has fewer items.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// item views of the old adapter are not reused
		itemsLayout.removeAllViews();
		invalidateItems();
	}

	private void invalidateItems() {
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the adapter's range is ignored. Animated, the wheel turns to the item (once
	 * it has been measured); otherwise it jumps there and the changing listeners hear it at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()
				|| index == currentItem) {
			return;
		}
		if (animated && itemHeight > 0) {
			startScrolling();
			lastScrollY = 0;
			scroller.forceFinished(true);
			scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight - scrollingOffset, SCROLL_DURATION);
			removeCallbacks(animator);
			ViewCompat.postOnAnimation(this, animator);
		} else {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels, passing the current item on as whole items go by.
	 * 
	 * @return true when the first or last item stopped the move
	 */
	private boolean doScroll(int delta) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return true;
		}
		int offset = scrollingOffset + delta;
		int moved = offset / itemHeight;
		int pos = currentItem - moved;
		boolean stopped = false;
		if (pos < 0) {
			pos = 0;
			stopped = true;
		} else if (pos >= count) {
			pos = count - 1;
			stopped = true;
		}
		offset -= (currentItem - pos) * itemHeight;
		if (pos == 0 && offset > 0 || pos == count - 1 && offset < 0) {
			offset = 0;
			stopped = true;
		}
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		}
		scrollingOffset = offset;
		invalidate();
		return stopped;
	}

	/** Settles the wheel on the item nearest to the middle. */
	private void justify() {
		int count = viewAdapter.getItemsCount();
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
			distance = -itemHeight - scrollingOffset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		ViewCompat.postOnAnimation(this, animator);
	}

	/** Runs the fling, animated moves and settling, frame by frame. */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && doScroll(delta)) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				ViewCompat.postOnAnimation(WheelView.this, this);
			} else if (!touching) {
				if (scrollingOffset != 0 && viewAdapter != null && itemHeight > 0) {
					justify();
				} else {
					scrollingOffset = 0;
					finishScrolling();
				}
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int delta = (int) (e2.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY += delta;
				startScrolling();
				doScroll(delta);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (itemHeight == 0 || isScrollingPerformed) {
				return false;
			}
			float distance = e.getY() - getHeight() / 2f;
			int items = Math.round(distance / itemHeight);
			int index = currentItem + items;
			if (index >= 0 && index < viewAdapter.getItemsCount()) {
				setCurrentItem(index, true);
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			removeCallbacks(animator);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			if (isScrollingPerformed) {
				removeCallbacks(animator);
				ViewCompat.postOnAnimation(this, animator);
			}
		}
		return true;
	}

	/**
	 * Fills itemsLayout with the views of the current item and the items around it (one extra on
	 * each side for the part that shows while scrolling), and measures them.
	 */
	private void measureItems(int widthSpec) {
		int half = visibleItems / 2 + 1;
		int count = half * 2 + 1;
		View[] old = new View[itemsLayout.getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = itemsLayout.getChildAt(i);
		}
		itemsLayout.removeAllViews();
		if (viewAdapter != null) {
			int size = viewAdapter.getItemsCount();
			for (int i = 0; i < count; i++) {
				int index = currentItem - half + i;
				View convert = i < old.length ? old[i] : null;
				View view = index >= 0 && index < size ? viewAdapter.getItem(index, convert, itemsLayout)
						: viewAdapter.getEmptyItem(convert, itemsLayout);
				itemsLayout.addView(view != null ? view : new View(getContext()));
			}
		}
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(half).getMeasuredHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padH = getPaddingLeft() + getPaddingRight();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - padH), widthMode);
		measureItems(childSpec);
		int width = resolveSize(itemsLayout.getMeasuredWidth() + padH, widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemHeight == 0) {
			return;
		}
		int centerTop = (getHeight() - itemHeight) / 2;
		int half = visibleItems / 2 + 1;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), centerTop - half * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		// the middle band marks the chosen item
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}
}
