/*
 * Serves as the base for screens built around one pull-to-refresh list. After setting content that
 * contains R.id.list, a subclass calls initListHeaderFooterView. That wires pulling to
 * loadDataFirst and stopping at the last row to loadMore, and installs the adapter from
 * initBizAdapter. Subclasses then send footHandler message codes to show or hide the load-more
 * footer or to set the empty text.
 */
package com.h.app.base;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.landeno.customclient.R;

public abstract class BaseSingleListActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnItemClickListener {
	protected View emptyView;
	/**
	 * A separate client from BaseActivity's private one, available to subclasses and to calls such
	 * as loadUserInfo.
	 */
	protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	protected PullToRefreshListView listView;
	protected View viewFooter;
	protected BaseAdapter adapter;

	/**
	 * Message codes handled by footHandler; they only need to be distinct from each other.
	 */
	protected static final int LOAD_MORE_FOOTER_INVISABLE = 11980;
	protected static final int LOAD_MORE_FOOTER_VISABLE = 11981;
	protected static final int LOAD_EMPTY = 11982;

	/**
	 * Fires loadMore each time scrolling stops with the last row visible, so repeated stops can
	 * trigger duplicate loads. Example: count 20 with last visible position 19 triggers it, while
	 * 18 does not.
	 */
	private OnScrollListener listener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					loadMore();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * The visible case removes the footer before adding it, so repeated messages never attach it
	 * twice; removing an absent footer does nothing.
	 */
	protected Handler footHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case LOAD_MORE_FOOTER_INVISABLE:
				listView.getRefreshableView().removeFooterView(viewFooter);
				viewFooter.setVisibility(View.GONE);
				break;

			case LOAD_MORE_FOOTER_VISABLE:
				listView.getRefreshableView().removeFooterView(viewFooter);
				listView.getRefreshableView().addFooterView(viewFooter);
				viewFooter.setVisibility(View.VISIBLE);
				break;

			// The list shows the empty view by itself when the adapter is empty; this only hides
			// the footer and sets the text from displayEmptyInfo.
			case LOAD_EMPTY:
				viewFooter.setVisibility(View.GONE);
				listView.getRefreshableView().removeFooterView(viewFooter);
				TextView tv = (TextView) emptyView
						.findViewById(R.id.empty_text);
				tv.setText(displayEmptyInfo());
				break;
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadDataFirst();
	}

	/**
	 * Must run after setContentView, because it looks up R.id.list, and it calls initBizAdapter
	 * exactly once.
	 */
	protected void initListHeaderFooterView(Mode mode) {
		LayoutInflater inflater = LayoutInflater.from(this);
		viewFooter = inflater.inflate(R.layout.view_footer, null);
		emptyView = inflater.inflate(R.layout.view_empty_normal, null);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setMode(mode);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(listener);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.indicator_right_padding);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// the footer is added before setAdapter and removed again afterwards
		listView.getRefreshableView().addFooterView(viewFooter);
		ListView actualListView = listView.getRefreshableView();
		adapter = initBizAdapter();
		// Setting the adapter while a footer is attached makes ListView wrap it for header and
		// footer support, so footHandler can attach the footer later.
		actualListView.setAdapter(adapter);
		listView.getRefreshableView().removeFooterView(viewFooter);
	}

	/**
	 * Called on every pull-to-refresh.
	 */
	protected abstract void loadDataFirst();

	/**
	 * Called from the scroll listener when scrolling stops at the last row.
	 */
	protected abstract void loadMore();

	/**
	 * Called once, and the result is stored in adapter.
	 */
	protected abstract BaseAdapter initBizAdapter();

	/**
	 * This hook and the two below are empty defaults that this class never calls itself.
	 */
	protected void loadSucessOK() {

	}

	protected void loadSucessFalse() {
	}

	protected void loadFinish() {
	}

	/**
	 * Read whenever LOAD_EMPTY is handled; override it to change the empty-list text.
	 */
	protected String displayEmptyInfo() {
		return "暂无数据";
	}
}
