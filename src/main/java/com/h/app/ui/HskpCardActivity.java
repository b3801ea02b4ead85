/*
 * Shows the user's housekeeping cards from YxhdHttpImpl.hskpcardlist in a pull-to-refresh list.
 * onCreate requests page 1 and loadMore requests the next page. Each loadData call builds the
 * request parameters and an anonymous response handler. On success the handler adds the parsed
 * Jika rows to the shared Jikas holder, notifies the adapter and posts the holder's current state
 * to footHandler. HskpCardAdapter renders one row per Jika, and when a row has a jump string its
 * button calls jumpLink, which opens a WashSecondActivity mode or a web page.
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
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.Jika;
import com.h.app.model.Jikas;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class HskpCardActivity extends BaseSingleListActivity
		implements OnClickListener {

	protected static String TAG = "HskpCardActivity";

	/**
	 * Holds every page fetched so far; initBizAdapter hands the list from its getEntity to the
	 * adapter, and loadMore reads its current page index.
	 */
	private Jikas data = new Jikas();

	private String type = "view";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hskpcard);

		type = getIntent().getStringExtra("type");

		// Only pull-from-start is enabled, so pulling reloads from the top; later pages are
		// fetched through loadMore.
		initListHeaderFooterView(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRefreshableView().setDividerHeight(0);
		// Requests page 1; rows appear only once the asynchronous response is handled.
		loadDataFirst();
		initTopbar(this);
		setTopbarTitle("家务卡");
	}

	private OnClickListener navXidiClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HskpCardActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", 2);
			startActivity(intent);
		}
	};

	private OnClickListener navJiadianClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HskpCardActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	};

	@Override
	protected String displayEmptyInfo() {
		return "暂无家务卡";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected BaseAdapter initBizAdapter() {
		// The adapter keeps the list object returned by data.getEntity() itself, not a copy, so
		// rows show whatever that list holds when notifyDataSetChanged runs.
		adapter = new HskpCardAdapter(this, data.getEntity());
		return adapter;
	}

	@Override
	protected void loadMore() {
		// Asks for one page past the holder's current index; for example, if getCurrentPageIndex
		// returns 2 the request carries pageindex 3.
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
		// Up to 300 rows are asked for per page.
		params.put("pagesize", 300);
		params.put("usertype", "1");

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onFinish() {
				// Runs after success and failure alike; when listView is non-null it ends the
				// refresh indicator and posts the footer state again, otherwise both steps are
				// skipped.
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

				// A missing "data" array reaches the parser as null from optJSONArray; missing
				// "pagecount" or "pageindex" become 0.
				ArrayList<Jika> tmp = Jikas.parseHskpCardJson(response
						.optJSONArray("data"));
				int pagecount = response.optInt("pagecount",
						0);
				int pageindex = response.optInt("pageindex",
						0);

				// Must come before notifyDataSetChanged so the adapter sees the new rows, and
				// before getCurrentStat is read so the footer gets the updated state.
				data.addList(tmp, pagecount, pageindex);
				adapter.notifyDataSetChanged();
				footHandler.sendEmptyMessage(data.getCurrentStat());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
			}

		};

		YxhdHttpImpl.hskpcardlist(this, asyncHttpClient, params, response);
	}

	/**
	 * "yxhdhousekeeping" opens WashSecondActivity with type 2 and "yxhdactivity" with type 1, each
	 * matched with or without a trailing colon and ignoring case, so "YXHDActivity:" gives type 1;
	 * any other string, including null, is passed as web_url to HuodongWebViewActivity titled
	 * "活动".
	 */
	protected void jumpLink(String urlid) {
		if ("yxhdhousekeeping:".equalsIgnoreCase(urlid)
				|| "yxhdhousekeeping".equalsIgnoreCase(urlid)) {
			Intent intent = new Intent(HskpCardActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if ("yxhdactivity:".equalsIgnoreCase(urlid)
				|| "yxhdactivity".equalsIgnoreCase(urlid)) {
			Intent intent = new Intent(HskpCardActivity.this,
					WashSecondActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else {
			Intent intent = new Intent(HskpCardActivity.this,
					HuodongWebViewActivity.class);
			intent.putExtra("web_url", urlid);
			intent.putExtra("title", "活动");
			startActivity(intent);
		}

	}

	/**
	 * Static, so it holds no hidden reference to the activity; the explicit context field is what
	 * lets row buttons reach jumpLink.
	 */
	static class HskpCardAdapter extends BaseAdapter {

		private ArrayList<Jika> list;

		private LayoutInflater infalter;

		HskpCardActivity context;

		public HskpCardAdapter(HskpCardActivity context, ArrayList<Jika> list) {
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
			final Jika jq = (Jika) getItem(position);
			Holder holder;
			// Inflates a row only when no recycled view is offered and caches its child views in a
			// Holder tag; a recycled view reuses that Holder.
			if (convertView == null) {
				convertView = infalter.inflate(R.layout.item_hskpcard, null);
				holder = new Holder();
				holder.usage_condation_time = (TextView) convertView
						.findViewById(R.id.usage_condation_time);
				holder.usage_remark = (TextView) convertView
						.findViewById(R.id.usage_where);
				holder.amt = (TextView) convertView.findViewById(R.id.amt);
				holder.useBtn = (Button) convertView.findViewById(R.id.use_btn);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			holder.usage_condation_time.setText(jq.getDate());
			holder.usage_remark.setText(jq.getRemark());
			holder.amt.setText(jq.getAmt());
			// Visibility is set in both branches because a recycled row may carry the other state;
			// a null or blank jump string hides the button with GONE, which also frees its space.
			if (jq.getJumpUrl() != null && jq.getJumpUrl().trim().length() > 0) {
				holder.useBtn.setVisibility(View.VISIBLE);
			} else {
				holder.useBtn.setVisibility(View.GONE);
			}
			// A fresh listener is attached on every bind so a recycled button opens this row's
			// jump string, not the one of the row it was first built for.
			holder.useBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.jumpLink(jq.getJumpUrl());
				}
			});
			return convertView;
		}

	}

	static class Holder {
		public TextView usage_condation_time;
		public TextView usage_remark;
		public TextView amt;
		public Button useBtn;
	}

	/**
	 * Only the top bar's left view closes the screen; every other id is ignored.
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
