/*
 * Lists the user's coupons from YxhdHttpImpl.couponlist in a pull-to-refresh list. onCreate
 * requests page 1 and loadMore requests the next page. Each successful response is parsed by
 * JQuans.parseJson and added to the shared JQuans holder; the adapter is then notified and
 * footHandler gets the holder's state. The top bar's right text opens a fixed explanation page in
 * WebViewActivity. JQuanAdapter binds expiry, area, usage note and amount for each coupon, and its
 * button passes the coupon's jump string to jumpLink, which opens a WashSecondActivity mode or a
 * web page.
 */
package com.h.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.h.app.base.BaseSingleListActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class JQuanChooseActivity extends BaseSingleListActivity
		implements OnClickListener {

	protected static String TAG = "JQuanChooseActivity";

	/**
	 * Holds every page fetched so far; the adapter reads the list from its getEntity and loadMore
	 * reads its current page index.
	 */
	private JQuans data = new JQuans();

	private String type = "view";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jquanchoose);

		type = getIntent().getStringExtra("type");

		initListHeaderFooterView(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRefreshableView().setDividerHeight(0);
		// Sends the page 1 request; the list fills only when the asynchronous response is handled.
		loadDataFirst();
		initTopbar(this);
		setTopbarTitle("吉券");
		// The layout must contain R.id.topbar_right as a TextView, or this cast or the following
		// setText fails.
		TextView topbar_right = (TextView)findViewById(R.id.topbar_right);
		topbar_right.setText("吉券说明");
		topbar_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(JQuanChooseActivity.this,WebViewActivity.class);
		    	intent.putExtra("web_url", "http://app.example:9001/couponuse_remark.html");
		    	intent.putExtra("title", "吉券说明");
		    	startActivity(intent);
			}
		});
	}

	private OnClickListener navXidiClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JQuanChooseActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", 2);
			startActivity(intent);
		}
	};

	private OnClickListener navJiadianClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JQuanChooseActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	};

	@Override
	protected String displayEmptyInfo() {
		return "暂无吉券";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected BaseAdapter initBizAdapter() {
		// The adapter keeps the list returned by data.getEntity() rather than a copy, so rows
		// reflect that list whenever notifyDataSetChanged runs.
		adapter = new JQuanAdapter(this, data.getEntity());
		return adapter;
	}

	@Override
	protected void loadMore() {
		// One past the holder's index, so if getCurrentPageIndex returns 1 the request asks for
		// page 2.
		loadData(data.getCurrentPageIndex() + 1);
	}

	@Override
	protected void loadDataFirst() {
		loadData(1);
	}

	/**
	 * pageIndex is 1-based: loadDataFirst passes 1.
	 */
	protected void loadData(int pageIndex) {
		RequestParams params = new RequestParams();
		params.put("pageindex", pageIndex);
		// Up to 30 coupons are asked for per page, so longer lists span several loadMore calls.
		params.put("pagesize", 30);
		params.put("usertype", "1");

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onFinish() {
				// Runs after both success and failure; when listView is non-null it ends the
				// refresh indicator and posts the footer state, otherwise both are skipped.
				if (listView != null) {
					listView.onRefreshComplete();
					footHandler.sendEmptyMessage(data.getCurrentStat());
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.e(TAG, response.toString());

				// optJSONArray yields null when "data" is absent, and missing "pagecount" or
				// "pageindex" fall back to 0.
				ArrayList<JQuan> tmp = JQuans.parseJson(response
						.optJSONArray("data"));
				int pagecount = response.optInt("pagecount",
						0);
				int pageindex = response.optInt("pageindex",
						0);

				// Must precede notifyDataSetChanged and the getCurrentStat read so both see the
				// added page.
				data.addList(tmp, pagecount, pageindex);
				adapter.notifyDataSetChanged();
				footHandler.sendEmptyMessage(data.getCurrentStat());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
			}
		};

		YxhdHttpImpl.couponlist(this, asyncHttpClient, params, response);
	}

	/**
	 * Static nested class; it reaches the activity only through the context field, which row
	 * buttons use to call jumpLink.
	 */
	static class JQuanAdapter extends BaseAdapter {

		private ArrayList<JQuan> list;

		private LayoutInflater infalter;

		JQuanChooseActivity context;

		public JQuanAdapter(JQuanChooseActivity context, ArrayList<JQuan> list) {
			this.list = list;
			this.infalter = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JQuan jq = (JQuan) getItem(position);
			Holder holder;
			// A new row view and Holder are made only when nothing is recycled; a recycled view
			// brings its Holder back through its tag.
			if (convertView == null) {
				convertView = infalter.inflate(R.layout.item_jquan, null);
				holder = new Holder();
				holder.usage_condation_time = (TextView) convertView
						.findViewById(R.id.usage_condation_time);
				holder.usage_where = (TextView) convertView
						.findViewById(R.id.usage_where);
				holder.usage_condation_pinlei = (TextView) convertView
						.findViewById(R.id.usage_condation_pinlei);
				holder.amt = (TextView) convertView.findViewById(R.id.amt);
				holder.useBtn = (Button) convertView.findViewById(R.id.use_btn);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			holder.usage_condation_time.setText(jq.getExp_date());
			holder.usage_where.setText(jq.getArea_remark());
			holder.usage_condation_pinlei.setText(jq.getUse_remark());
			holder.amt.setText(jq.getCoupon_amt_str());
			// Both branches set visibility because rows are recycled; INVISIBLE hides the button
			// but keeps its space, so rows with and without a jump string keep the same layout.
			if (jq.getJumpUrl() != null && jq.getJumpUrl().trim().length() > 0) {
				holder.useBtn.setVisibility(View.VISIBLE);
			} else {
				holder.useBtn.setVisibility(View.INVISIBLE);
			}
			// Reattached on every bind so a recycled button always acts on the coupon now shown in
			// that row.
			holder.useBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.jumpLink(jq.getJumpUrl());
				}
			});
			return convertView;
		}

	}

	/**
	 * Matches "yxhdhousekeeping" (type 2) and "yxhdactivity" (type 1) for WashSecondActivity, with
	 * or without a trailing colon and in any case, so "YxhdHousekeeping:" gives type 2; any other
	 * string, null included, becomes the web_url of HuodongWebViewActivity.
	 */
	protected void jumpLink(String urlid) {		
		if ("yxhdhousekeeping:".equalsIgnoreCase(urlid)
				|| "yxhdhousekeeping".equalsIgnoreCase(urlid)) {
			Intent intent = new Intent(JQuanChooseActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if ("yxhdactivity:".equalsIgnoreCase(urlid)
				|| "yxhdactivity".equalsIgnoreCase(urlid)) {
			Intent intent = new Intent(JQuanChooseActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}else{
			Intent intent = new Intent(JQuanChooseActivity.this,
					HuodongWebViewActivity.class);
			intent.putExtra("web_url", urlid);

			intent.putExtra("title", "活动");

			startActivity(intent);
		}		
		
	}

	static class Holder {
		public TextView usage_condation_time;
		public TextView usage_where;
		public TextView usage_condation_pinlei;
		public TextView amt;
		public Button useBtn;
	}

	/**
	 * Only the top bar's left view closes the screen; all other ids fall through to the empty
	 * default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;

		default:
			break;
		}

	}
}
