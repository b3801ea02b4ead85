/*
 * Shows a list of coupons parsed from a JSON array passed in the launching intent, lets the user
 * check at most one, and returns that choice as the activity result. onCreate parses the
 * "coupondata" extra into list, loads it through loadData, then pre-checks the coupon whose id
 * matches the "id" extra. The adapter wraps that same list, so check flags set on JQuan objects
 * show up on the next notifyDataSetChanged. The jq field carries the current choice from onCreate
 * and onItemClick to the confirm button in onClick.
 */
package com.h.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.h.app.base.BaseSingleListActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JQuanChooseExtActivity extends BaseSingleListActivity implements View.OnClickListener {
	
	protected static String TAG = "JQuanChooseActivity";
	/**
	 * Paging container; loadData appends the whole coupon list to it and reads its state back for
	 * the footer.
	 */
	private JQuans data = new JQuans();
	private String coupondata;
	private String id, type = "view";
	private ArrayList<JQuan> list = new ArrayList<JQuan>();
	private View btm_next;
	/**
	 * Current selection. After a pre-check loop that finds no match it still points at the last
	 * coupon, but unchecked, so the confirm button tests isCheck and not only null.
	 */
	private JQuan jq ;

	/**
	 * Caches one row's child views; stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class Holder {
		public TextView usage_condation_time, usage_where, usage_condation_pinlei;
		public TextView amt;
		public ImageView choose_img;
	}

	static class JQuanAdapter extends BaseAdapter {

		private LayoutInflater infalter;
		private ArrayList<JQuan> list;
		private Context context;
		/**
		 * Index of the checked row, or -1 when none is checked.
		 */
		private int pos = -1;

		public JQuanAdapter(Context context, ArrayList<JQuan> list) {
			this.list = list;
			this.infalter = LayoutInflater.from(context);
			this.context = context;
		}

		public void setCheckId(int pos) {
			this.pos = pos;
		}

		public int getCheckJqId() {
			return pos;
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
			// The position doubles as the id, and onItemClick uses that id as the list index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JQuan jq = (JQuan) getItem(position);
			Holder holder;
			if (convertView == null) {
				convertView = infalter.inflate(R.layout.item_jquan_ext, null);
				holder = new Holder();
				holder.usage_condation_time = (TextView) convertView.findViewById(R.id.usage_condation_time);
				holder.usage_where = (TextView) convertView.findViewById(R.id.usage_where);
				holder.usage_condation_pinlei = (TextView) convertView.findViewById(R.id.usage_condation_pinlei);
				holder.amt = (TextView) convertView.findViewById(R.id.amt);
				holder.choose_img = (ImageView) convertView.findViewById(R.id.choose_img);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.usage_condation_time.setText(jq.getExp_date());
			holder.usage_where.setText(jq.getArea_remark());
			holder.usage_condation_pinlei.setText(jq.getUse_remark());
			holder.amt.setText(jq.getCoupon_amt_str());
			// The row icon follows the model's isCheck flag, not pos, so both must be kept in
			// step.
			if (jq.isCheck()) {
				holder.choose_img.setBackgroundResource(R.drawable.urgent_repay_ic_selected);
			} else {
				holder.choose_img.setBackgroundResource(R.drawable.urgent_repay_ic_default);
			}
			return convertView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jquanchoose);
		initTopbar(this);
		setTopbarTitle("吉券选择");
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		this.id = intent.getStringExtra("id");
		btm_next = findViewById(R.id.btm_next);
		this.coupondata = intent.getStringExtra("coupondata");
		// A missing, empty or unparsable extra leaves list as the empty initial ArrayList, which
		// hides the bottom bar below.
		if(!TextUtils.isEmpty(this.coupondata)){
			try {
				list = JQuans.parseJson(new JSONArray(this.coupondata));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(list.size() == 0){
			btm_next.setVisibility(View.GONE);
		}else{
			btm_next.setVisibility(View.VISIBLE);
		}
		initListHeaderFooterView(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setDividerHeight(0);
		
		findViewById(R.id.select_right).setOnClickListener(this);
		findViewById(R.id.select_right_cancel).setOnClickListener(this);
		loadDataFirst();
		// Pre-checks only the first coupon whose id matches, ignoring case, and records its index
		// in the adapter.
		if(!TextUtils.isEmpty(id)){
			int len = list.size();
			for (int i = 0; i < len; i++) {
				jq =  list.get(i);
				if(id.equalsIgnoreCase(jq.getCoupon_id())){
					jq.setCheck(true);
					((JQuanAdapter) adapter).setCheckId(i);
					break;
				}
			}
		}
		
		TextView topbar_right = (TextView) findViewById(R.id.topbar_right);
		topbar_right.setText("吉券说明");
		topbar_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JQuanChooseExtActivity.this, WebViewActivity.class);
				intent.putExtra("web_url", "http://app-host.example:9001/couponuse_remark.html");
				intent.putExtra("title","吉券说明" );		
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected String displayEmptyInfo() {
		return "暂无吉券";
	}

	/**
	 * Nothing to page in, because every coupon arrives in the intent.
	 */
	@Override
	protected void loadMore() {
	}

	@Override
	protected void loadDataFirst() {
		loadData(1);
	}

	/**
	 * pageIndex is ignored; the list is handed over in one go with zero page count and index.
	 */
	protected void loadData(int pageIndex) {
		int pagecount = 0;
		int pageindex = 0;
		data.addList(list, pagecount, pageindex);
		adapter.notifyDataSetChanged();
		footHandler.sendEmptyMessage(data.getCurrentStat());
	}

	/**
	 * Single-choice toggle. Example: row 2 checked, tapping 2 unchecks it and stores -1; tapping 4
	 * instead unchecks 2, checks 4 and stores 4.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int pos = (int) id;
		try {
			
			int myid = ((JQuanAdapter) adapter).getCheckJqId();
			jq = (JQuan) adapter.getItem(pos);
			if (myid == pos) {
				if (jq.isCheck()) {
					jq.setCheck(false);
					pos = -1;//取消选中的
					jq = null;
				} else {
					jq.setCheck(true);
				}
			} else {
				// -1 means no earlier choice, so there is nothing to uncheck.
				if(myid >=0){
					((JQuan) adapter.getItem(myid)).setCheck(false);//上一次的设置成不选中
				}
				jq.setCheck(true);
			}
			((JQuanAdapter) adapter).setCheckId(pos);
			
			
		} catch (RuntimeException e) {
			// Fallback: clears every flag and then toggles the tapped coupon, so it always ends up
			// checked; the adapter's stored index is not updated here.
			for (JQuan jj : list) {
				jj.setCheck(false);
			}
			jq = (JQuan) adapter.getItem(pos);
			if (jq.isCheck()) {
				jq.setCheck(false);
			} else {
				jq.setCheck(true);
			}
		} 
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
			
		case R.id.select_right_cancel:
			finish();
			break;
		case R.id.select_right:
			// Both outcomes return RESULT_OK; the caller tells them apart by the "cancel" flag
			// and, when it is false, reads the coupon from "choosed".
			if(jq != null && jq.isCheck()){
				Logger.i(TAG, "-------false--------");
				Intent intent = new Intent();
				intent.putExtra("choosed", jq);
				intent.putExtra("cancel", false);//不取消
				setResult(RESULT_OK, intent);
			}else{
				Intent intent = new Intent();
				intent.putExtra("cancel", true);//取消
				Logger.i(TAG, "-------true--------");
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
		
	}

	@Override
	protected BaseAdapter initBizAdapter() {
		// Shares the activity's list object rather than a copy, so flag changes need no
		// re-binding.
		this.adapter = new JQuanAdapter(this, list);
		return this.adapter;
	}
}
