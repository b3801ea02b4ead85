// Replacement for PullToRefresh's extras PullToRefreshListFragment (the extras are not served): a
// support ListFragment whose list is the served library's PullToRefreshListView.
// Written from this app's calls only.
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends ListFragment {

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Builds the ListFragment's own layout and puts a PullToRefreshListView where its ListView was.
	 * The inner list keeps the id android.R.id.list, so ListFragment's setListShown and getListView
	 * work on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView listView = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshListView(inflater.getContext());
		parent.addView(mPullToRefreshListView, index, listView.getLayoutParams());
		return layout;
	}

	public final PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}
}
