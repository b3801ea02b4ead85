/*
 * Shows the tracking history of one order in a pull-to-refresh list. Each entry has a time, a
 * remark and an optional grid of images that opens in GalleryImageActivity. The order id comes
 * from the Intent. loadData requests a page of 30 entries, parses trackinfo into OrderTrace
 * objects and adds them to the shared OrderTraces, whose entity list the adapter reads. After each
 * load, the state reported by OrderTraces goes to footHandler, which adds, shows, hides or removes
 * the loading footer. Pulling down from the top reloads page 1.
 */
package com.h.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.EntryConstnt;
import com.h.app.model.OrderTrace;
import com.h.app.model.OrderTraces;
import com.h.app.ui.widget.MyGridView;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,
		View.OnClickListener {

	protected static final String TAG = "TraceActivity";
	private TracesMsgAdapter tracesMsgAdapter;
	/**
	 * Holds the entries and the paging state. TracesMsgAdapter keeps the list that getEntity
	 * returned when the adapter was built, so rows change only when that same list object changes.
	 */
	private OrderTraces data = new OrderTraces();

	private ImageLoader imageloader;
	private View viewFooter;
	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private String orderid;


	// 根据加载状态显示或隐藏底部视图
	private Handler footHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case EntryConstnt.CURRENT_STAT_FULL:
				mPullRefreshListView.getRefreshableView()
						.removeFooterView(viewFooter);
				viewFooter.setVisibility(View.GONE);
				break;
			case EntryConstnt.CURRENT_STAT_MORE:
				mPullRefreshListView.getRefreshableView()
						.removeFooterView(viewFooter);
				mPullRefreshListView.getRefreshableView()
						.addFooterView(viewFooter);
				viewFooter.setVisibility(View.VISIBLE);
				break;
			case EntryConstnt.CURRENT_STAT_EMPTY:
				viewFooter.setVisibility(View.GONE);
				mPullRefreshListView.getRefreshableView()
						.removeFooterView(viewFooter);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trace);
		imageloader = new ImageLoader(this, R.drawable.defalut);
		mPullRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_ptr_list);
		mPullRefreshListView = mPullRefreshListFragment
				.getPullToRefreshListView();
		// PULL_FROM_START means only a pull at the top calls onRefresh; reaching the bottom is
		// detected by the scroll listener instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnScrollListener(listener);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		viewFooter = LayoutInflater.from(this).inflate(R.layout.view_footer,
				null);// 为listview加载一个底部加载视图
		// The footer is added before setAdapter and removed right after, which makes the ListView
		// wrap the adapter in a header/footer adapter. On older platform versions, addFooterView
		// after setAdapter otherwise fails, and footHandler adds the footer later.
		mPullRefreshListView.getRefreshableView().addFooterView(viewFooter);
		tracesMsgAdapter = new TracesMsgAdapter(data.getEntity(), this,
				imageloader);
		actualListView.setAdapter(tracesMsgAdapter);
		mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
		
		// orderid must be read before the first request, because the request sends it.
		initDataFromIntent();
		
		firstLoadMsg();
		// setListShown(true) swaps the ListFragment's progress view for the list itself.
		mPullRefreshListFragment.setListShown(true);
		
		initTopbar(this);
		setTopbarTitle("订单跟踪");
	}
	
	protected void loadMore() {

	}
	
	private void initDataFromIntent(){
		orderid = getIntent().getStringExtra("orderid");
	}

	public void firstLoadMsg() {
		loadData(1);
	}

	public void loadData(int pageIndex) {
		final YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				mPullRefreshListView.onRefreshComplete();
				// Runs after both success and failure. It stops the pull indicator and updates the
				// footer again, so the footer is settled even when the request or the parsing
				// failed.
				footHandler.sendEmptyMessage(data.getCurrentStat());
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject json) {
				Logger.i(TAG, json.toString());
				try {
					// Paging values default to 0 when absent. A missing trackinfo array makes
					// getJSONArray throw JSONException, which is caught and printed before addList
					// runs, leaving the list unchanged.
					int pagecount = json.optInt("pagecount", 0);
					int pageindex = json.optInt("pageindex",0);
					ArrayList<OrderTrace> entityList = OrderTrace.parseJson(json
							.getJSONArray("trackinfo"));
					data.addList(entityList, pagecount, pageindex);
					tracesMsgAdapter.notifyDataSetChanged();
					footHandler.sendEmptyMessage(data.getCurrentStat());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
			}
		};
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		// Every shown caller passes 1 through firstLoadMsg, with 30 entries per page and usertype
		// "1".
		params.put("pageindex", pageIndex);
		params.put("pagesize", 30);
		params.put("usertype", "1");
		YxhdHttpImpl.D17_custom(this, asyncHttpClient, params, response);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		firstLoadMsg();
	}

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// When scrolling stops with the last row visible, loadMore is called. getCount
				// includes the footer while it is attached.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					loadMore();
				}
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		} // listview滚动时

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Binds one OrderTrace per row: the time goes to tv_time, the remark to tv_title, and the
	 * entry's images to the row's grid.
	 */
	public static class TracesMsgAdapter extends BaseAdapter {
		Context context;

		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		private ArrayList<OrderTrace> msgs;

		public TracesMsgAdapter(ArrayList<OrderTrace> msgs, Context context,
				ImageLoader imageLoader) {
			this.msgs = msgs;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = imageLoader;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled through ViewHolder, so every per-entry field, including the grid's
			// visibility, adapter and click listener, is set again on each bind.
			final OrderTrace entry = (OrderTrace) getItem(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_trace, parent,
						false);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_msg = (TextView) convertView
						.findViewById(R.id.tv_msg);
				holder.mygrid = (MyGridView) convertView
						.findViewById(R.id.mygrid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_time.setText(entry.getTime());
			holder.tv_title.setText(entry.getRemark());
			// Each bind builds a new TraceImageAdapter from this entry's images. With no images
			// the grid is hidden, so a recycled row never shows another entry's pictures.
			if (entry.getImages().size() > 0) {
				TraceImageAdapter adap = new TraceImageAdapter(context,
						imageLoader, entry.getImages());
				holder.mygrid.setAdapter(adap);
				holder.mygrid.setVisibility(View.VISIBLE);
				holder.mygrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(context,
									GalleryImageActivity.class);
						
							// The gallery gets every image of this entry as a JSON array of {img,
							// info} objects, plus the tapped index. Tapping the second of three
							// images sends index 1 and a three-element array.
							JSONArray jarray = new JSONArray();
							try {
								for (OrderTrace.TraceImage ti : entry.getImages()) {
									JSONObject json = new JSONObject();
									json.put("img", ti.imgUrl);
									json.put("info", ti.info);
									jarray.put(json);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Console prints of the tapped id and position; they do not change the
							// intent.
							System.out.println("arg3 =  " + id);
							if (position >= 0) {
								System.out.println("arg2 =  " + position);
							} else {
								System.out.println("arg2 =  " + position);
							}

							intent.putExtra("index", position);
							intent.putExtra("imgs", jarray.toString());
							intent.putExtra(SysConfig.PIC_PREVIEW_TYPE, "preview");
							context.startActivity(intent);
						}
					});
			} else {
				holder.mygrid.setVisibility(View.GONE);
			}

			return convertView;
		}

		public static class ViewHolder {
			public TextView tv_time, tv_msg, tv_title;
			public MyGridView mygrid;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Feeds one entry's images to a row's MyGridView. Each cell passes its URL, its ImageView and
	 * the defalut_ask drawable to the shared ImageLoader.
	 */
	public static class TraceImageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<OrderTrace.TraceImage> images;
		// 定义ImageLoader 对象
		private ImageLoader imageLoader;

		public TraceImageAdapter(Context context, ImageLoader imageLoader,
				ArrayList<OrderTrace.TraceImage> images) {
			this.context = context;
			this.images = images;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = imageLoader;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderTrace.TraceImage ri = images.get(position);

			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				// Cells are inflated without a parent, so layout params on the item layout's root
				// are not applied.
				convertView = inflater.inflate(R.layout.item_trace_grid_img,
						null);
				holder.imgview = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			// TAG here is TraceActivity's constant, which the nested static class can read
			// directly.
			Logger.i(TAG,ri.imgUrl);
			imageLoader.get(ri.imgUrl, holder.imgview,
					context.getResources().getDrawable(R.drawable.defalut_ask));
			return convertView;
		}

		public static class ImageHolder {
			ImageView imgview;
		}

	}
}
