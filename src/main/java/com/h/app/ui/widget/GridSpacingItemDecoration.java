package com.h.app.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid. Each item's horizontal share follows its column (span
 * index) and span size, so a row spanning every column gets no gaps inside it; cells narrower than
 * the grid get a gap below them. includeEdge also puts gaps at the outer left and right edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;
	private int spacing;
	private boolean includeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int column;
		int span = 1;
		if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
			GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
			column = lp.getSpanIndex();
			span = lp.getSpanSize();
		} else {
			column = parent.getChildAdapterPosition(view) % spanCount;
		}
		if (column < 0) {
			column = 0;
		}
		if (span >= spanCount) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		if (includeEdge) {
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + span) * spacing / spanCount;
		} else {
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + span) * spacing / spanCount;
		}
		outRect.top = 0;
		outRect.bottom = spacing;
	}
}
