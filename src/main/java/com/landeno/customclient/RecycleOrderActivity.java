/*
 * Shows the recycle types loaded through the app-wide YjRecycleManager as a list whose rows have
 * plus and minus buttons for a count, then submits the chosen counts against the order id from the
 * intent. The activity and RecycleItemAdapter share one ArrayList and the same RecycleType
 * objects. Loading refills that list in place, the row buttons change each item's tmpcount, and
 * submitRecycle reads those counts back. Pull-to-refresh is turned off, so loading happens once,
 * in onCreate.
 */
package com.landeno.customclient;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.YjRecycleManager;
import com.h.app.base.YxhdJsonHttpResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecycleOrderActivity extends BaseActivity implements View.OnClickListener{

	private RecycleItemAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Shared by reference with the adapter, so it must be changed in place, never replaced.
	 */
	private ArrayList<YjRecycleManager.RecycleType> data = new ArrayList<YjRecycleManager.RecycleType>(12);
	private String orderId;
	private YjRecycleManager yjRecycleManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createreclye);
		// The manager comes from the application object, and initFromIntent runs before anything
		// reads orderId.
		yjRecycleManager = YxhdCustomApp.getApp().getYjRecycleManager();
		initFromIntent();
		initTopbar(this);
		setTopbarTitle("亿家人回收计划");
		findViewById(R.id.step_one_next_cancel).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new RecycleItemAdapter(this , data);
		listView.setAdapter(adapter);
		loadRecycleType();
	}
	
	private void initFromIntent() {
		orderId = getIntent().getStringExtra("orderid");
	}
	
	private void loadRecycleType(){
		yjRecycleManager.init(new YjRecycleManager.NetCallSimpleCallBack() {
			@Override
			public void onSucessTrue(JSONObject response) {
				ArrayList<YjRecycleManager.RecycleType> tmp = yjRecycleManager.parserResponse(response);
				// Clearing before adding keeps a repeated load from duplicating rows, and
				// refilling the same list keeps the adapter's reference valid.
				data.clear();
				data.addAll(tmp);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onSucessFalse(JSONObject response) {
				showToast(response.optString("msg"));
			}
			
			@Override
			public void onStart() {
				showProgress();
			}
			
			@Override
			public void onFinish() {
				dissProgress();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back arrow and the cancel button both close the screen, while step_one_next submits
		// the counts.
		switch (id) {
		case R.id.topbar_left:
			finisDelay();
			break;
		case R.id.step_one_next:
			submitRecycle();
			break;
		case R.id.step_one_next_cancel:
			finisDelay();
			break;
		}
	}

	/**
	 * Builds one {recycleid, number} object per item with a positive count. For example, counts 2,
	 * 0 and 1 give a two-element array, and counts that are all zero send "[]". Either server
	 * reply shows its msg and closes the screen.
	 */
	private void submitRecycle(){
		ArrayList<YjRecycleManager.RecycleType> dataRecycles = data;
		String orderid = orderId;
		JSONArray jsonArray = new JSONArray();
		// 只提交数量大于0的回收项
		for (YjRecycleManager.RecycleType rt : dataRecycles) {
			if(rt.tmpcount>0){
				JSONObject json = new JSONObject();
				try {
					json.put("recycleid", rt.recycleid);
					json.put("number", rt.tmpcount);
					jsonArray.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		String recycles = jsonArray.toString();
		YxhdJsonHttpResponse reponse = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			}
			
			@Override
			public void onFinish() {
				dissProgress();
			}
			
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
				finisDelay();
			}
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
				finisDelay();
			}
		};
		createCycleOrder(orderid, recycles, reponse);
	}
	
	/**
	 * Static, so it holds no hidden reference to the activity; the context it keeps is used for
	 * its inflater.
	 */
	public static class RecycleItemAdapter extends BaseAdapter{
		
		private ArrayList<YjRecycleManager.RecycleType> data;
		private Context context;
		private LayoutInflater infalter;
		
		public RecycleItemAdapter(Context context, ArrayList<YjRecycleManager.RecycleType> data) {
			super();
			this.context = context;
			this.data = data;
			infalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final YjRecycleManager.RecycleType rt = (YjRecycleManager.RecycleType) getItem(position);
			Holder holder;
			// Row views are inflated once, cached in a Holder set as the view's tag, and reused on
			// later binds.
			if(convertView==null){
				holder = new Holder();
				convertView = infalter.inflate(R.layout.item_recycletype, null);
				holder.recyclename = (TextView) convertView.findViewById(R.id.recyclename);
				holder.recycleremark = (TextView) convertView.findViewById(R.id.recycleremark);
				holder.plug = (Button) convertView.findViewById(R.id.plug);
				holder.minus = (Button) convertView.findViewById(R.id.minus);
				holder.count_edit = (EditText) convertView.findViewById(R.id.count_edit);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			// Listeners are set on every bind, not only at inflation, so a reused row changes the
			// item now at that position rather than the one it first showed. notifyDataSetChanged
			// then redraws the count.
			holder.plug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rt.tmpcount = rt.tmpcount+1;
					notifyDataSetChanged();
				}
			});
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Counts stop at zero.
					if (rt.tmpcount > 0) {
						rt.tmpcount = rt.tmpcount-1;
						notifyDataSetChanged();
					}
				}
			});
			holder.recyclename.setText(rt.recyclename);
			holder.recycleremark.setText(rt.recycleremark);
			// The count is shown as text and re-set from tmpcount on each bind.
			holder.count_edit.setText(rt.tmpcount+"");
			return convertView;
		}
		
		public static class Holder{
			public TextView recyclename;
			public TextView recycleremark;
			public Button plug;
			public EditText count_edit;
			public Button minus;
		}
	}
}
