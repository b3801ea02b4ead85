package com.h.app.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag of the selected tags in ChannelAdapter, in any direction. actionState is the
 * ItemTouchHelper action the callback allows (ItemTouchHelper.ACTION_STATE_DRAG for reordering).
 * Only tags the adapter calls movable can be picked up or dropped on.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

	private ChannelAdapter mAdapter;
	private int mActionState;

	public ItemDragCallback(ChannelAdapter adapter, int actionState) {
		this.mAdapter = adapter;
		this.mActionState = actionState;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (!mAdapter.isMovable(viewHolder.getAdapterPosition())) {
			return 0;
		}
		return makeFlag(mActionState, ItemTouchHelper.UP | ItemTouchHelper.DOWN
				| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
			RecyclerView.ViewHolder target) {
		return mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// tags are only dragged, never swiped away
	}
}
