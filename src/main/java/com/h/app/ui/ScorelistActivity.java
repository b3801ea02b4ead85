/*
 * Shows the user's score history as a paged list, fetched ten entries at a time through
 * C12_custom. A pull from the top reloads page 1. Stopping a scroll with the last row visible
 * calls loadMore, which asks for the page after data's current index unless data reports
 * CURRENT_STAT_FULL. Each successful response is parsed into Score objects and passed to
 * data.addList with the page count and index, and the adapter redraws from the list obtained
 * through data.getEntity(). After a request, footHandler receives data's current state and shows
 * or detaches the footer to match.
 */
package com.h.app.ui;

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
import com.h.app.model.Score;
import com.h.app.model.Scores;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ScorelistActivity extends BaseActivity implements 
PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener, View.OnClickListener{

	private static final String TAG = "TucaoActivity.class";
	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ScoreItemAdapter adapter;
	/**
	 * Shared paging state: its entity list backs the adapter, and its current state and page index
	 * drive loadMore and the footer.
	 */
	private Scores data = new Scores();
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			// getCount counts every row the ListView holds, including the footer when it is
			// attached, so the test fires only once the very last of them is on screen.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(view.getLastVisiblePosition()==view.getCount()-1)
					loadMore();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private View viewFooter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorelist);
		mPullRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_ptr_list);
		mPullRefreshListFragment.setListShown(true);
		mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnScrollListener(listener);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.rightMargin = getResources().getDimensionPixelSize(R.dimen.indicator_right_padding);
		p.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		viewFooter = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
		// Adding the footer before setAdapter lets the ListView wrap the adapter so that a footer
		// can be attached later on older Android versions. It is removed right after, so it stays
		// hidden until footHandler gets CURRENT_STAT_MORE.
		mPullRefreshListView.getRefreshableView().addFooterView(viewFooter);
		adapter = new ScoreItemAdapter(this, data.getEntity());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
		// The first page is requested on creation; the same call serves pull-to-refresh.
		loadData(1);
		initTopbar(this);
		setTopbarTitle("吉分明细");
	}

	/**
	 * Requests one page of ten entries for user type "1". onFinish stops the pull-to-refresh
	 * spinner and posts data's state to footHandler, so the footer reflects the latest paging
	 * state. A false success flag leaves data unchanged.
	 */
	public void loadData(int pageIndex){
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			public void onFinish() {
				mPullRefreshListView.onRefreshComplete();
				footHandler.sendEmptyMessage(data.getCurrentStat());
				super.onFinish();
			};
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,JSONObject json) {
				Logger.i(TAG, json.toString());
				// A missing "data" array throws before addList runs, and the catch only prints the
				// trace; an absent pagecount or pageindex defaults to 0.
				try {
					int pagecount = json.optInt("pagecount",0);
					int pageindex = json.optInt("pageindex",0);
					ArrayList<Score> entityList = Scores.parseJson(json.getJSONArray("data"));
					data.addList(entityList,pagecount,pageindex);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
			}
		};
		RequestParams params = new RequestParams();
		params.put("pageindex", pageIndex);
		params.put("pagesize", 10);
		params.put("usertype", "1");
		YxhdHttpImpl.C12_custom(this, asyncHttpClient, params, response);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(1);
	}

	// shows or hides the list footer according to the state from Scores.getCurrentStat()
	private Handler footHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// FULL and EMPTY both hide and detach the footer. MORE removes the footer first so
			// that re-adding never leaves two copies, ending with one visible footer at the list
			// end. Any other value does nothing.
			int what = msg.what;
			switch (what) {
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
			}
		}
	};
	/**
	 * ViewHolder-based adapter over the list reference given at construction, so its rows change
	 * whenever that list changes and notifyDataSetChanged is called.
	 */
	public static class ScoreItemAdapter extends BaseAdapter {

		public static class ViewHolder {
			public TextView tv_title;
			public TextView tv_score;
			public TextView tv_date;
		}
		protected ArrayList<Score> entityList;
		private LayoutInflater inflater;

		public ScoreItemAdapter(Context context,ArrayList<Score> entityList) {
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
			// The position doubles as the id, so ids shift if rows are inserted ahead of it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Score score = (Score) getItem(position);
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_score_list, parent,
						false);
				holder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_date= (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_score= (TextView) convertView.findViewById(R.id.tv_score);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(score.getRemark());
			holder.tv_score.setText(score.getScore());
			holder.tv_date.setText(score.getDate());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	protected void loadMore() {
		// 11980: no more pages to load
		if (data.getCurrentStat() != EntryConstnt.CURRENT_STAT_FULL) {
			// With data at page 2, this asks for page 3. The guard only checks FULL, so a request
			// is also sent in the EMPTY or MORE state.
			int pageIndex = data.getCurrentPageIndex() + 1;
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
				// Unlike in loadData, this onFinish touches neither the spinner nor the footer;
				// footer updates come from the two success callbacks.
				public void onFinish() {
					super.onFinish();
				};
				@Override
				public void onSucessTrue(int statusCode, Header[] headers,JSONObject json) {
					Logger.i(TAG, json.toString());
					try {
						int pagecount = json.optInt("pagecount",0);
						int pageindex = json.optInt("pageindex",0);
						// As in loadData, a parse error lands in the catch, which also skips the
						// footer update below.
						ArrayList<Score> entityList = Scores.parseJson(json.getJSONArray("data"));
						data.addList(entityList,pagecount,pageindex);
						adapter.notifyDataSetChanged();
						footHandler.sendEmptyMessage(data.getCurrentStat());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					footHandler.sendEmptyMessage(data.getCurrentStat());
				}
			};
			RequestParams params = new RequestParams();
			params.put("pageindex", pageIndex);
			params.put("pagesize", 10);
			params.put("usertype", "1");
			YxhdHttpImpl.C12_custom(this, asyncHttpClient, params, response);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the left top-bar button is handled; it closes the screen through finisDelay.
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}
}
