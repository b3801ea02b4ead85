/*
 * Shows a pull-to-refresh list of friends' gift results, loaded 20 at a time. `loadData(1)` runs
 * on create and on every pull-down. The scroll listener calls `loadMore` for the next page when
 * scrolling stops on the last row. Both requests parse `pagecount`, `pageindex` and `data` into
 * the shared `Friends` model, refresh the adapter and send the model's current state to
 * `footHandler`, which shows or hides the footer or fills in the empty text.
 */
package com.h.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.EntryConstnt;
import com.h.app.model.Friends;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView pull_refresh_list;

	protected Friends data = new Friends();
	protected FriendItemAdapter adapter;

	private View viewFooter;
	private View emptyView;

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * Fires `loadMore` only when scrolling stops with the last row visible. `getCount` includes
	 * footer rows, so with 20 items plus a footer, position 20 must be on screen.
	 */
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);

		LayoutInflater inflater = LayoutInflater.from(this);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		emptyView = inflater.inflate(R.layout.view_empty_normal, null);
		// Shown by the list whenever the adapter has no items; `footHandler` sets its text in the
		// empty state.
		pull_refresh_list.getRefreshableView().setEmptyView(emptyView);
		pull_refresh_list.setOnScrollListener(listener);
		// Pulling only works from the top; paging at the bottom is done by the scroll listener.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		viewFooter = inflater.inflate(R.layout.view_footer, null);
		// The footer is added before `setAdapter` and removed right after. Older list views accept
		// footers only before an adapter is set, so this lets `footHandler` add it again later.
		pull_refresh_list.getRefreshableView().addFooterView(viewFooter);
		pull_refresh_list.setOnRefreshListener(this);

		initTopbar(this);
		setTopbarTitle("馈赠结果");

		getIntent().getStringExtra("listid");

		// The adapter is built over the model's entity list, so parsed pages reach the screen
		// through `notifyDataSetChanged`.
		adapter = new FriendItemAdapter(this, data.getEntity());
		pull_refresh_list.setAdapter(adapter);
		pull_refresh_list.getRefreshableView().removeFooterView(viewFooter);
		loadData(1);
	}

	/**
	 * Does nothing once the model reports it is full; otherwise it asks for the page after the
	 * model's current page index.
	 */
	protected void loadMore() {
		if (data.getCurrentStat() == EntryConstnt.CURRENT_STAT_FULL)
			return;

		int pageIndex = data.getCurrentPageIndex() + 1;
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject json) {
				Logger.e(TAG, json.toString());
				try {
					// Missing paging fields default to 0. A parse error is printed, and the model
					// and footer are then left as they were.
					int pagecount = json.optInt("pagecount", 0);
					int pageindex = json.optInt("pageindex", 0);
					ArrayList<Friends.Friend> eList = Friends
							.parseJson(json.getJSONArray("data"));
					data.addList(eList, pagecount, pageindex);
					adapter.notifyDataSetChanged();
					footHandler.sendEmptyMessage(data.getCurrentStat());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				// A refused request still updates the footer from the current state, so the
				// loading footer does not stay visible.
				footHandler.sendEmptyMessage(data.getCurrentStat());
				Logger.e(TAG, response.toString());
			}

			@Override
			public void onFinish() {
			}
		};
		RequestParams params = new RequestParams();
		params.put("pageindex", pageIndex);
		params.put("pagesize", 20);
		params.put("usertype", 1);
		YxhdHttpImpl.loadfriend(this, asyncHttpClient, params, response);
	}

	/**
	 * Every call in this class passes page 1. On success the parsed page is added to the model in
	 * the same way as in `loadMore`.
	 */
	public void loadData(int pageIndex) {
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject json) {
				Logger.e(TAG, json.toString());
				try {
					int pagecount = json.optInt("pagecount", 0);
					int pageindex = json.optInt("pageindex", 0);
					ArrayList<Friends.Friend> eList = Friends
							.parseJson(json.getJSONArray("data"));
					data.addList(eList, pagecount, pageindex);
					adapter.notifyDataSetChanged();
					footHandler.sendEmptyMessage(data.getCurrentStat());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.e(TAG, response.toString());
			}

			@Override
			public void onFinish() {
				// Runs whatever the outcome, ending the pull animation and updating the footer, so
				// on success the footer state is sent twice.
				pull_refresh_list.onRefreshComplete();
				footHandler.sendEmptyMessage(data.getCurrentStat());
			}
		};
		RequestParams params = new RequestParams();
		params.put("pageindex", pageIndex);
		params.put("pagesize", 20);
		params.put("usertype", "1");
		YxhdHttpImpl.loadfriend(this, asyncHttpClient, params, response);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.topbar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(1);
	}

	// Shows or hides the list footer according to the loading state
	private Handler footHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Removing the footer before adding it keeps a single footer, even when this state
			// comes in several times in a row.
			case EntryConstnt.CURRENT_STAT_MORE:
				pull_refresh_list.getRefreshableView().removeFooterView(
						viewFooter);
				pull_refresh_list.getRefreshableView().addFooterView(viewFooter);
				viewFooter.setVisibility(View.VISIBLE);
				break;
			// With no data the footer is removed and the empty view gets its message.
			case EntryConstnt.CURRENT_STAT_EMPTY:
				viewFooter.setVisibility(View.GONE);
				pull_refresh_list.getRefreshableView().removeFooterView(
						viewFooter);

				((TextView) emptyView.findViewById(R.id.empty_text))
						.setText("亲，您还没有好友获得馈赠哦！快快去分享吧！");
				break;
			case EntryConstnt.CURRENT_STAT_FULL:
				pull_refresh_list.getRefreshableView().removeFooterView(viewFooter);
				viewFooter.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Binds each friend into the row layout, reusing the view holder type from
	 * `OrderListFragment`.
	 */
	public static class FriendItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		protected ArrayList<Friends.Friend> entityList;

		public FriendItemAdapter(Context context, ArrayList<Friends.Friend> entityList) {
			this.inflater = LayoutInflater.from(context);
			this.entityList = entityList;
		}

		@Override
		public int getCount() {
			return entityList.size();
		}

		@Override
		public Object getItem(int position) {
			return entityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is kept in the row's tag, so each recycled row is looked up only once.
			Friends.Friend entity = (Friends.Friend) getItem(position);

			OrderListFragment.OrderItemAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new OrderListFragment.OrderItemAdapter.ViewHolder();
				convertView = inflater.inflate(R.layout.item_friend_list,
						parent, false);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);

				holder.tv_msg = (TextView) convertView
						.findViewById(R.id.tv_msg);

				holder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);

				holder.tv_orderid = (TextView) convertView
						.findViewById(R.id.tv_orderid_info);

				convertView.setTag(holder);
			} else {
				holder = (OrderListFragment.OrderItemAdapter.ViewHolder) convertView.getTag();
			}

			// The order-id view shows the friend's mobile and the username view shows the state
			// title; the time is set but hidden.
			holder.tv_orderid.setText(entity.getusermobile);
			holder.tv_time.setText(entity.time);
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_username.setText(entity.statetitle);
			return convertView;
		}
	}
}
