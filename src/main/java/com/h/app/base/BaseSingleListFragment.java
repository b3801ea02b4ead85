package com.h.app.base;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.landeno.customclient.R;

/**
 * Fragment twin of BaseSingleListActivity. Subclasses supply the adapter, an optional header and
 * both load steps, and call initListHeaderFooterView from onCreateView after super.onCreateView.
 * Pull-to-refresh runs loadDataFirst; stopping at the last row runs loadMore.
 */
public abstract class BaseSingleListFragment extends PullToRefreshListFragment implements
		OnRefreshListener<ListView> {
	protected View emptyView;
	protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	protected PullToRefreshListView listView;
	protected View viewFooter;
	protected BaseAdapter adapter;

	/**
	 * Message codes for footHandler, the list states of BaseEntities.
	 */
	protected static final int LOAD_MORE_FOOTER_INVISABLE = 11980;
	protected static final int LOAD_MORE_FOOTER_VISABLE = 11981;
	protected static final int LOAD_EMPTY = 11982;

	private OnScrollListener listener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				loadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		}
	};

	protected Handler footHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the view is gone.
			if (listView == null || viewFooter == null) {
				return;
			}
			switch (msg.what) {
			case LOAD_MORE_FOOTER_INVISABLE:
				listView.getRefreshableView().removeFooterView(viewFooter);
				viewFooter.setVisibility(View.GONE);
				break;

			case LOAD_MORE_FOOTER_VISABLE:
				listView.getRefreshableView().removeFooterView(viewFooter);
				listView.getRefreshableView().addFooterView(viewFooter);
				viewFooter.setVisibility(View.VISIBLE);
				break;

			case LOAD_EMPTY:
				viewFooter.setVisibility(View.GONE);
				listView.getRefreshableView().removeFooterView(viewFooter);
				TextView tv = (TextView) emptyView.findViewById(R.id.empty_text);
				tv.setText("暂无数据");
				break;
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadDataFirst();
	}

	/**
	 * Sets up the list that super.onCreateView made (root is the view it returned): mode,
	 * listeners, empty view, the header from generateHeaderView and the adapter from
	 * initBizAdapter.
	 */
	protected void initListHeaderFooterView(Mode mode, LayoutInflater inflater, View root) {
		viewFooter = inflater.inflate(R.layout.view_footer, null);
		emptyView = inflater.inflate(R.layout.view_empty_normal, null);
		listView = getPullToRefreshListView();
		listView.setMode(mode);
		listView.setEmptyView(emptyView);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(listener);
		ListView actualListView = listView.getRefreshableView();
		View header = generateHeaderView(inflater);
		if (header != null) {
			actualListView.addHeaderView(header);
		}
		// As in BaseSingleListActivity: the footer is attached during setAdapter so the list
		// wraps the adapter, which footHandler's later add and remove calls rely on.
		actualListView.addFooterView(viewFooter);
		adapter = initBizAdapter();
		actualListView.setAdapter(adapter);
		actualListView.removeFooterView(viewFooter);
	}

	/**
	 * Header row of the list; none by default.
	 */
	protected View generateHeaderView(LayoutInflater inflater) {
		return null;
	}

	protected abstract BaseAdapter initBizAdapter();

	protected abstract void loadDataFirst();

	protected abstract void loadMore();
}
