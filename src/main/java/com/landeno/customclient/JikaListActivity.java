/*
 * Lists paged records from YxhdHttpImpl.accountloglist, ten per page, in a pull-to-refresh list.
 * Pulling down reloads page 1 through loadData. Stopping a scroll at the last position calls
 * loadMore, which requests the page after data's current index unless data reports the full state.
 * Both paths parse the JSON into data with addList, notify the adapter, and post data's current
 * state to footHandler, which shows or removes the footer. The adapter keeps the list it got from
 * data.getEntity() at creation, so new rows appear only if addList updates that same list.
 */
package com.landeno.customclient;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.EntryConstnt;
import com.h.app.model.Jika;
import com.h.app.model.Jikas;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class JikaListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,View.OnClickListener{
	private static final String TAG = "TucaoActivity.class";

	/**
	 * Holds the loaded rows and the paging state: the current page index and a state code that
	 * drives the footer. It is shared by both request paths and by the adapter.
	 */
	private Jikas data = new Jikas();

	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;

	private JikaItemAdapter adapter;
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount here includes header and footer views, so this fires when the list's
				// last position is visible as scrolling stops.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private View viewFooter;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Each message code is data's current state. In the more-pages case the footer is removed
	 * before it is added again, so that one footer view is not added twice when that state repeats
	 * across loads.
	 */
	private Handler footHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EntryConstnt.CURRENT_STAT_FULL:
				viewFooter.setVisibility(View.GONE);
				mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
				break;
			case EntryConstnt.CURRENT_STAT_MORE:
				viewFooter.setVisibility(View.VISIBLE);
				mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
				mPullRefreshListView.getRefreshableView().addFooterView(viewFooter);
				break;
			case EntryConstnt.CURRENT_STAT_EMPTY:
				viewFooter.setVisibility(View.GONE);
				mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jikalist);
		mPullRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(
				R.id.frag_ptr_list);

		mPullRefreshListFragment.setListShown(true);
		mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnScrollListener(listener);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.indicator_right_padding);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		viewFooter = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
		// The footer is added before setAdapter and removed right after, so ListView wraps the
		// adapter for header and footer views before footHandler adds the footer again later.
		mPullRefreshListView.getRefreshableView().addFooterView(viewFooter);
		adapter = new JikaItemAdapter(this, data.getEntity());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
		loadData(1);
		
		initTopbar(this);
		setTopbarTitle("吉卡明细");
	}

	public void loadData(final int pageIndex) {
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onFinish() {
				// onFinish runs after the request completes, whatever its outcome. This stops the
				// pull-to-refresh indicator and refreshes the footer from data even when the
				// server rejects the request.
				mPullRefreshListView.onRefreshComplete();
				footHandler.sendEmptyMessage(data.getCurrentStat());
				super.onFinish();

			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject json) {
				Logger.i(TAG, json.toString());
				try {
					// Missing pagecount or pageindex fields fall back to 0. A missing data array
					// throws, is caught below, and leaves data and the list unchanged because
					// addList is never reached.
					int pagecount = json.optInt("pagecount", 0);
					int pageindex = json.optInt("pageindex", 0);
					ArrayList<Jika> entityList = Jikas.parseJson(json.getJSONArray("data"));
					data.addList(entityList, pagecount, pageindex);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {

			}
		};

		RequestParams params = new RequestParams();
		// Page numbers start at 1 on refresh; loadMore asks for the page after data's current
		// index.
		params.put("pageindex", pageIndex);
		params.put("pagesize", 10);
		params.put("usertype", "1");
		YxhdHttpImpl.accountloglist(this, asyncHttpClient, params, response);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(1);
	}

	protected void loadMore() {
		// 11980: every page has been loaded
		if (data.getCurrentStat() != EntryConstnt.CURRENT_STAT_FULL) {
			// For example, if data reports page 2 as current, this asks for page 3. Unlike
			// loadData, the footer state is posted only from the two success callbacks, and the
			// refresh indicator is not touched.
			int pageIndex = data.getCurrentPageIndex() + 1;
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSucessTrue(int statusCode, Header[] headers, JSONObject json) {
					Logger.i(TAG, json.toString());
					try {
						int pagecount = json.optInt("pagecount", 0);
						int pageindex = json.optInt("pageindex", 0);

						ArrayList<Jika> entityList = Jikas.parseJson(json.getJSONArray("data"));
						data.addList(entityList, pagecount, pageindex);
						adapter.notifyDataSetChanged();
						footHandler.sendEmptyMessage(data.getCurrentStat());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
					footHandler.sendEmptyMessage(data.getCurrentStat());
				}
			};

			RequestParams params = new RequestParams();
			params.put("pageindex", pageIndex);
			params.put("pagesize", 10);
			params.put("usertype", "1");

			YxhdHttpImpl.accountloglist(this, asyncHttpClient, params, response);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public static class JikaItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		protected ArrayList<Jika> entityList;

		public JikaItemAdapter(Context context, ArrayList<Jika> entityList) {
			inflater = LayoutInflater.from(context);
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
			// The row position doubles as the item id, so an id refers to a place in the list, not
			// to a record.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Jika jika = (Jika) getItem(position);
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_score_list, parent, false);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_title.setText(jika.getRemark());
			// A record type of -1 puts a minus sign before the amount; any other type shows the
			// amount as it was returned.
			if(jika.getRecordtype() == -1){
				holder.tv_score.setText("-" + jika.getAmt());
			}else{
				holder.tv_score.setText(jika.getAmt());
			}
			holder.tv_date.setText(jika.getDate());

			return convertView;
		}

		public static class ViewHolder {
			public TextView tv_title;
			public TextView tv_date;
			public TextView tv_score;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top-bar left button is handled, by calling finisDelay; other views are ignored.
		case R.id.topbar_left:
			finisDelay();
			break;
		} 
		
	}
}
