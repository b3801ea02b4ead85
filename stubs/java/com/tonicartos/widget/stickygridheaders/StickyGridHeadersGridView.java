// Replacement for the StickyGridHeaders library's StickyGridHeadersGridView (not served by any
// registry): a GridView whose items are grouped under header rows. Each group of a
// StickyGridHeadersSimpleAdapter starts on a new row with its header drawn across the whole width;
// item clicks report the adapter's own positions. Headers scroll with the items.
// Written from this app's calls only.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class StickyGridHeadersGridView extends GridView {

	/** Not set here on purpose: GridView's constructor calls setNumColumns before field initialisers run. */
	private int mColumns;
	private HeadersAdapter mHeadersAdapter;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Headers here always scroll with the items; none is pinned to the top. */
	public void setAreHeadersSticky(boolean sticky) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeadersAdapter != null) {
			mHeadersAdapter.release();
			mHeadersAdapter = null;
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mHeadersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter);
			super.setAdapter(mHeadersAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		mColumns = numColumns;
		super.setNumColumns(numColumns);
		if (mHeadersAdapter != null) {
			mHeadersAdapter.rebuild();
			mHeadersAdapter.notifyDataSetChanged();
		}
	}

	/** The listener gets the item's position in the app's adapter; header rows are not items. */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mHeadersAdapter == null) {
					listener.onItemClick(parent, view, position, id);
				} else if (mHeadersAdapter.isEnabled(position)) {
					listener.onItemClick(parent, view, mHeadersAdapter.mRef.get(position), id);
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		widenHeaders();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		widenHeaders();
		super.dispatchDraw(canvas);
	}

	/** GridView lays every cell out one column wide; a header cell is stretched across the row. */
	private void widenHeaders() {
		if (mHeadersAdapter == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View child = getChildAt(i);
			if (position < mHeadersAdapter.getCount()
					&& mHeadersAdapter.mKind.get(position) == HeadersAdapter.HEADER
					&& (child.getLeft() != getPaddingLeft() || child.getWidth() != width)) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
				child.layout(getPaddingLeft(), child.getTop(), getPaddingLeft() + width, child.getBottom());
			}
		}
	}

	/**
	 * The cells the GridView shows: per group a header row (the header, then hidden copies of it so
	 * the row has its height), the group's items, and hidden copies of its last item to fill its last
	 * row.
	 */
	private class HeadersAdapter extends BaseAdapter {

		static final int HEADER = 0;
		static final int HEADER_FILLER = 1;
		static final int ITEM = 2;
		static final int ITEM_FILLER = 3;

		final StickyGridHeadersSimpleAdapter mAdapter;
		/** Per cell: its kind, and the position in mAdapter it shows. */
		final ArrayList<Integer> mKind = new ArrayList<Integer>();
		final ArrayList<Integer> mRef = new ArrayList<Integer>();

		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuild();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				rebuild();
				notifyDataSetInvalidated();
			}
		};

		HeadersAdapter(StickyGridHeadersSimpleAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
			rebuild();
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		void rebuild() {
			mKind.clear();
			mRef.clear();
			int columns = Math.max(mColumns, 1);
			int count = mAdapter.getCount();
			int start = 0;
			while (start < count) {
				int end = start;
				while (end + 1 < count && mAdapter.getHeaderId(end + 1) == mAdapter.getHeaderId(start)) {
					end++;
				}
				add(HEADER, start);
				for (int i = 1; i < columns; i++) {
					add(HEADER_FILLER, start);
				}
				for (int i = start; i <= end; i++) {
					add(ITEM, i);
				}
				while (mKind.size() % columns != 0) {
					add(ITEM_FILLER, end);
				}
				start = end + 1;
			}
		}

		private void add(int kind, int ref) {
			mKind.add(kind);
			mRef.add(ref);
		}

		@Override
		public int getCount() {
			return mKind.size();
		}

		@Override
		public Object getItem(int position) {
			return mKind.get(position) == ITEM ? mAdapter.getItem(mRef.get(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return mKind.get(position) == ITEM ? mAdapter.getItemId(mRef.get(position)) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return mKind.get(position) == ITEM && mAdapter.isEnabled(mRef.get(position));
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = mKind.get(position);
			if (kind == HEADER || kind == HEADER_FILLER) {
				return mAdapter.getViewTypeCount();
			}
			return mAdapter.getItemViewType(mRef.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int kind = mKind.get(position);
			int ref = mRef.get(position);
			View view;
			if (kind == HEADER || kind == HEADER_FILLER) {
				view = mAdapter.getHeaderView(ref, convertView, parent);
			} else {
				view = mAdapter.getView(ref, convertView, parent);
			}
			view.setVisibility(kind == HEADER || kind == ITEM ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
	}
}
