/*
 * Loads a service order's item list for the housekeepingid passed in the intent, lets the user
 * choose a quantity for each item, keeps a running price and piece total, and passes the chosen
 * items on to the next ordering step. onCreate builds the list with two header views and starts
 * loadThreeServiceInfo. A successful reply goes through refreshUi, which fills the activity
 * fields, replaces the contents of tsts.datas in place and recomputes the totals. The nested
 * ThreeServiceAdapter draws that same list object; its plus and minus buttons change an item's
 * tmpCount and call back onClothCountChanged, which updates sum and sum_wash_price. The next
 * button runs nextStep, which needs sum above zero and a logged-in account.
 */
package com.h.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.ThreeServiceType;
import com.h.app.model.ThreeServiceTypes;
import com.h.app.ui.widget.picker.SelfPickupAddress;
import com.h.app.ui.widget.picker.SelfPickupAddresses;
import com.h.app.util.BBMath;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThreeFaDanActivity extends BaseActivity implements
		View.OnClickListener, OnClothCountChanged {
	private PullToRefreshListView listView;
	private ThreeServiceAdapter adapter;
	private TextView sum_money;
	private TextView sum_yingfu;
	private TextView sum_yunfei;
	private TextView sum_cheap;
	private Button step_one_next;
	private View headerView;
	private View headerView2;
	private String orderid;
	/**
	 * Filled from the server reply in refreshUi, not from the intent extra, and this field is what
	 * the next button forwards.
	 */
	private String activityid;
	private String activityname;

	// 活动单预约时间设置
	private int preset_day;
	private int hours_later;
	private int begin_time;
	private int end_time;
	private long preset_minute;
	// 活动单上的说明文字和链接地址
	private String pubulish_remark_text;
	private String pubulish_remark_url;
	// 洗衣单，购物单，清洗单启动类型
	private int startType = TYPE_LIJI_FADAN;
	// 判断洗衣单，购物单，清洗单类型常量
	public static final int TYPE_LIJI_FADAN = 0;
	public static final int TYPE_YUYUE_FADAN = 1;
	public static final int TYPE_HUODONG_FADAN = 2;
	// 判断洗衣单，购物单，清洗单启动类型
	public static final String START_TYPE = "立即or预约";
	private ImageLoader imageLoader;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * tsts.datas is the one list the adapter also holds, so it must be changed in place rather
	 * than replaced.
	 */
	private ThreeServiceTypes tsts = new ThreeServiceTypes();
	protected static final String TAG = "ThreeFaDanActivity.class";
	private double wash_freight = 0.0;
	private double freight = 0.0;
	private double freightstandard = 0.0;
	protected String dataList = "";
	/**
	 * A value of -1 means no per-order piece limit; the adapter's plus button reads it through
	 * getNumberlimit.
	 */
	protected int numberlimit = -1;
	protected int dday = 2;
	protected int istoday = 1;
	/**
	 * Total pieces over all items: reset in refreshUi, moved by onClothCountChanged, read by the
	 * adapter to enforce numberlimit and by onClick to require at least one piece.
	 */
	public int sum = 0;
	double sum_wash_discount_price = 0.0;
	/**
	 * Running total of unit prices for the chosen pieces, kept as a double between calls.
	 */
	double sum_wash_price = 0.0;
	double sum_wash_cheap_price = 0.0;
	private String pickupstorenotice = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_three_fadan_one);
		imageLoader = new ImageLoader(this, R.drawable.icon)
				.setMaxImageSize(200, 200).setFadeInImage(
						UIUtils.hasHoneycombMR1());
		headerView = LayoutInflater.from(this).inflate(
				R.layout.view_threeservice_step_bar, null);
		// Stays hidden until dispProductInfo finds remark text in the reply.
		headerView.setVisibility(View.GONE);
		headerView2 = LayoutInflater.from(this).inflate(
				R.layout.view_money_hearder, null);
		step_one_next = (Button) findViewById(R.id.step_one_next);
		sum_money = (TextView) findViewById(R.id.sum_money);
		sum_yingfu = (TextView) findViewById(R.id.sum_yingfu);
		sum_yunfei = (TextView) findViewById(R.id.sum_yunfei);
		sum_cheap = (TextView) findViewById(R.id.sum_cheap);
		step_one_next.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.list);

		// 关闭下拉刷新功能
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        
		// Headers are added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().addHeaderView(headerView2);
		// The adapter gets tsts.datas itself, not a copy.
		adapter = new ThreeServiceAdapter(this, imageLoader, tsts.datas);
		adapter.setClothChangeListener(this);
		listView.setAdapter(adapter);
		initTopbar(this);
		
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		// Registered before the id check, so even the early finish path reaches the matching
		// unregister in onDestroy.
		registerReceiver(closeFadan, filter);
		
		// This local only drives the request; it shadows the field of the same name.
		String activityid = getIntent().getStringExtra("housekeepingid");
		// A missing or empty id closes the screen without sending any request.
		if(TextUtils.isEmpty(activityid)){
			finish();
			return;
		}
		loadThreeServiceInfo(activityid);
	}

	/**
	 * Sends activityid to the server; onStart and onFinish bracket the progress dialog, and only a
	 * successful reply changes the screen.
	 */
	private void loadThreeServiceInfo(String activityid){
		RequestParams params = new RequestParams();
		params.put("activityid", activityid);

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showToast("网络不给力！");
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				
				//初化化当前的自取信息
				initSelfCurrentPickup(response);
				
				refreshUi(response, 0);
				
				// The date list is kept as raw JSON text for the next screen; if the key is
				// absent, dataList keeps its previous value.
				JSONArray dataListJson = response.optJSONArray("datelist");
				if (dataListJson != null) {
					dataList = dataListJson.toString();
				}
				
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
				// A message containing 升级 is also handed to gotoUpdate after the toast.
				if(response.optString("msg").contains("升级")){
					gotoUpdate(response.optString("msg"));
				}
			}
		};
		YxhdHttpImpl.loadThreeServiceInfo(this, asyncHttpClient, params, response);
	}
	public int getNumberlimit() {
		return numberlimit;
	}

	public int getStartType() {
		return startType;
	}

	public void setStartType(int startType) {
		this.startType = startType;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeFadan);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.step_one_next:
			// Blocks moving on until at least one piece is chosen.
			if(sum<=0){
				Toast.makeText(this, "怎么也要选一件要洗的东东吧！", Toast.LENGTH_SHORT).show();
				return;
			}
			nextStep(activityid);
			break;
		case R.id.topbar_left:
			this.finisDelay();
			break;
		}
	}

	public int getSum() {
		return sum;
	}

	/**
	 * Builds a fresh copy of each item whose tmpCount is above zero, copying only the fields
	 * listed, so the next screen receives just the chosen items; the capacity 12 is only a size
	 * hint.
	 */
	private void nextStep(String acticityid) {
		ArrayList<ThreeServiceType> clothes = tsts.datas;
		ArrayList<ThreeServiceType> tmplist = new ArrayList<ThreeServiceType>(
				12);
		for (ThreeServiceType cloth : clothes) {
			if (cloth.tmpCount > 0) {
				ThreeServiceType tst = new ThreeServiceType();
				
				tst.number = cloth.number;
				tst.price = cloth.price;
				tst.priceremark = cloth.priceremark;
				tst.tmpCount = cloth.tmpCount;
				tst.typeid = cloth.typeid;
				tst.typename = cloth.typename;
				tst.typeremark = cloth.typeremark;
				tmplist.add(tst);
			}
		}
		// Without a login the login screen opens instead and the selection is not forwarded.
		if (YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			Intent intent = new Intent();
			intent.putExtra("preset_day", this.preset_day);
			intent.putExtra("hours_later", this.hours_later);
			intent.putExtra("begin_time", this.begin_time);
			intent.putExtra("end_time", this.end_time);
			intent.putExtra("preset_minute", this.preset_minute);
			intent.putExtra("activityid", acticityid);
			intent.putExtra("activityname", activityname);
			intent.putExtra("dataList", dataList);
			// putParcelableArrayListExtra takes a list of Parcelable elements, so ThreeServiceType
			// must implement Parcelable.
			intent.putParcelableArrayListExtra("services", tmplist);
			intent.putExtra("pubulish_remark_text", this.pubulish_remark_text);
			intent.putExtra("pubulish_remark_url", this.pubulish_remark_url);
			UIUtils.startThreeServiceTwoActivity(this, intent);
				
		}else {
			UIUtils.startLoginActivity(this);
		}
	}

	/**
	 * Only the sign of count affects the price: a positive count adds one unit price, a negative
	 * count subtracts one, zero leaves it. The piece total, though, moves by the full count.
	 * Example: total 30.0, price 12.5, count 1 gives 42.5, and sum goes from 2 to 3.
	 */
	@Override
	public void onClothCountChanged(View v, int tmpCount, int typeid,
			double price, double wash_discount_price, int count) {
		// 手动加减数量后，更新金额和数量
		
		BigDecimal bd = new BigDecimal(sum_wash_price);
		
		BigDecimal price_single = new BigDecimal(price);
		
		if (count>0) {
			sum_wash_price = bd.add(price_single).doubleValue();
		} else if (count<0){
			sum_wash_price = bd.subtract(price_single).doubleValue();
		}

		this.sum += count;

		refreshMoneyView(sum_wash_price, 0, sum);

	}

	/**
	 * Writes the same amount to both the total and the payable field. Double concatenation means a
	 * total of 30 shows as 30.0元.
	 */
	private void refreshMoneyView(double wash_price, double wash_discount_price,
			int count) {
		sum_money.setText(wash_price + "元");
		sum_yingfu.setText(wash_price + "元");
	}

	/**
	 * Draws the list it is given without copying, so changes to tsts.datas appear after
	 * notifyDataSetChanged.
	 */
	public static class ThreeServiceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ThreeServiceType> datas;
		OnClothCountChanged clothChangeListener;
		ThreeFaDanActivity context;

		public ThreeServiceAdapter(Context context, ImageLoader imageLoader,
				ArrayList<ThreeServiceType> data) {
			inflater = LayoutInflater.from(context);
			datas = data;
			// The cast means this adapter only works with a ThreeFaDanActivity as context; any
			// other Context throws ClassCastException.
			this.context = (ThreeFaDanActivity) context;
		}

		public void setClothChangeListener(
				OnClothCountChanged clothChangeListener) {
			this.clothChangeListener = clothChangeListener;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ThreeServiceType ct = datas.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.item_three_service_type, null);
				holder.clothname = (TextView) convertView
						.findViewById(R.id.clothname);
				holder.clothremark = (TextView) convertView
						.findViewById(R.id.clothremark);
				holder.wash_discount_price = (TextView) convertView
						.findViewById(R.id.wash_discount_price);
				holder.plug = (Button) convertView.findViewById(R.id.plug);
				holder.minus = (Button) convertView.findViewById(R.id.minus);
				holder.count_edit = (EditText) convertView.findViewById(R.id.count_edit);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Listeners are set again on every bind because row views are recycled and each
			// closure must capture this position's ct.
			holder.plug.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int numlimit = context.getNumberlimit();
					int sum = context.getSum();
					int dlimit = numlimit - sum;
					Logger.i(ThreeFaDanActivity.TAG, "numlimit= " + numlimit
							+ ", sum = " + sum + " , dlimit = " + dlimit
							+ ",,ct.tmpCount = " + ct.tmpCount);
					// With a limit set, adding stops only when the remaining room is exactly zero.
					// Example: numlimit 5 and sum 5 give dlimit 0, so the toast shows and nothing
					// changes.
					if (numlimit != -1 && dlimit == 0) {
						Toast.makeText(context, "活动限制，每单最多包含" + numlimit + "件衣物",
								Toast.LENGTH_LONG).show();
						return;
					}
					int ctmp = ct.tmpCount + 1;
					// 当超过上限时，不能在加了
					if(ct.upperlimit > 0 && ctmp>ct.upperlimit){
						Toast.makeText(context, "您最多只能选"+ct.upperlimit+"件", Toast.LENGTH_LONG).show();
						return;
					}
					
					// The count is stored and the list redrawn before the listener runs, so an
					// exception caught below leaves the new count shown but the totals unchanged.
					ct.tmpCount = ctmp;
					notifyDataSetChanged();
					try {
						if (clothChangeListener != null) {
							clothChangeListener.onClothCountChanged(v,
									ct.tmpCount, ct.typeid, ct.price, 0, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A count of zero cannot be decreased further.
					if (ct.tmpCount <= 0) {
						return;
					}
					int ctmp = ct.tmpCount - 1;
					// Refuses to go below lowerlomit. With lowerlomit 2, an item at 2 cannot be
					// decreased at all, not even to zero.
					if(ctmp<ct.lowerlomit){
						Toast.makeText(context, "每种请您至少选" + ct.lowerlomit + "件！", Toast.LENGTH_LONG).show();
						return;
					}
					
					if(ctmp<0){
						Toast.makeText(context, "每种请您至少选123123件！", Toast.LENGTH_LONG).show();
						return;
					}
					
					ct.tmpCount = ctmp;

					notifyDataSetChanged();
					try {
						if (clothChangeListener != null) {
							clothChangeListener.onClothCountChanged(v,
									ct.tmpCount, ct.typeid, ct.price, 0, -1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			holder.count_edit.setText(ct.tmpCount + "");
			holder.clothname.setText(ct.typename);
			holder.wash_discount_price.setText(ct.priceremark);
			holder.clothremark.setText(ct.typeremark);
			
			// Only the last row gets bottom padding; other rows reset it because a recycled view
			// may have been the last row before.
			if(position == getCount() -1){
				convertView.findViewById(R.id.padding_btm).setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.padding_btm));
			} else {
				convertView.findViewById(R.id.padding_btm).setPadding(0, 0, 0, 0);
			}
			return convertView;
		}

		public static class Holder {
			public TextView clothname;
			public TextView clothremark;
			public TextView wash_discount_price;
			public Button plug;
			public Button minus;
			public EditText count_edit;
		}
	}

	/**
	 * Stores the remark text and url for nextStep and fills the top header. When the text is empty
	 * the header is removed from the list; otherwise tapping it opens the url in WebViewActivity
	 * with an empty title.
	 */
	protected void dispProductInfo(JSONObject response) {
		pubulish_remark_text = response.optString("pubulish_remark_text");
		pubulish_remark_url = response.optString("pubulish_remark_url");
		
		TextView text_disp_info = (TextView) headerView.findViewById(R.id.text_disp_info);
		text_disp_info.setText(pubulish_remark_text);
		if (TextUtils.isEmpty(pubulish_remark_text)) {
			listView.getRefreshableView().removeHeaderView(headerView);
			headerView.setVisibility(View.GONE);
		}else {
			headerView.setVisibility(View.VISIBLE);
		}

		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThreeFaDanActivity.this,
						WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("web_url", pubulish_remark_url);
				UIUtils.startWebActivity(ThreeFaDanActivity.this, intent);
			}
		});
	}

	/**
	 * Copies the activity name, id and scheduling values from the reply into the fields nextStep
	 * forwards, then replaces the item list and recomputes the totals.
	 */
	private void refreshUi(JSONObject response, int count) {
		dispProductInfo(response);
		activityname = response.optString("activityname");
		setTopbarTitle(activityname);
		activityid = response.optString("activityid");

		// 活动单预约,时间设置
		preset_day = response.optInt("preset_day");
		hours_later = response.optInt("hours_later");
		begin_time = response.optInt("begin_time");
		end_time = response.optInt("end_time");
		preset_minute = response.optLong("preset_minute");

		// The reply's selectmsg goes into the second header.
		String selectmsg = response.optString("selectmsg");
		TextView tv = (TextView) headerView2.findViewById(R.id.freig_info);
		tv.setText(selectmsg);

		ArrayList<ThreeServiceType> tmp = ThreeServiceTypes
				.parserJson(response);
		// Clear and addAll keep the same list object, so the adapter's reference stays valid.
		tsts.datas.clear();
		tsts.datas.addAll(tmp);
		adapter.notifyDataSetChanged();
		
		//初始化总数量和金额
		sum_wash_price = 0;
		sum = 0;
		for (ThreeServiceType threeServiceType : tmp) {
			if (threeServiceType.number > 0) {
				BigDecimal price_single = new BigDecimal(threeServiceType.price).multiply(new BigDecimal(threeServiceType.number));
				sum_wash_price = new BigDecimal(sum_wash_price).add(price_single).doubleValue();
				sum += threeServiceType.number;
			}
		}
		
		refreshMoneyView(sum_wash_price, 0, sum);
	}
	
	
	
	//初化化当前的自取信息
	private void initSelfCurrentPickup(JSONObject response){
		// Parsed pickup addresses are appended to the application-wide list; nothing is cleared
		// first.
		ArrayList<SelfPickupAddress> tmpspa = SelfPickupAddresses.parser(response);
		YxhdCustomApp.getApp().getSelfPickupAddresses().addAll(tmpspa);
	}
	
	@SuppressWarnings("unused")
	private void initSelfPickup(JSONObject response){
		int ispickupstore = response.optInt("ispickupstore",0);
		pickupstorenotice = response.optString("pickupstorenotice", "");
		
		YxhdCustomApp.getApp().getNewSelfPickupAddresses().reset();
		YxhdCustomApp.getApp().getNewSelfPickupAddresses().setPickupstorenotice(pickupstorenotice);//设置自取点提示
		YxhdCustomApp.getApp().getNewSelfPickupAddresses().setIspickupstore(ispickupstore);//设置是否允许自取
		
		
	}

	private void updateMoney(JSONArray clothObject, JSONObject activityObject,
			int count, boolean isInit) {
		ComputeOrderPrice.ComputeResult result = ComputeOrderPrice.computPriceWithJson(
				clothObject, activityObject);
		Logger.i(TAG, result.toString());
		int cccoutn;
		if (isInit) {
			cccoutn = result.getNumber();
		} else {
			cccoutn = count;
		}
		double amt = BBMath.mul(result.getPrimeAmt(), 1.0);
		double disamt = BBMath.mul(result.getDiscountAmt(), 1.0);

		refreshMoneyView(amt, disamt, cccoutn);
	}

	@Override
	public void onClothCountChanged(View view, int number, String clothId,
			double wash_price, double wash_discount_price, int count) {
		
	}

	@Override
	public void showClothNotice(String msg) {
	}

}
