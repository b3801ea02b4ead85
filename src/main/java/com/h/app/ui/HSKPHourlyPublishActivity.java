/*
 * Publishes an hourly service order. The user picks one duration type from a grid, a contact and
 * address, and then a visit time slot, which is fetched from the server for the chosen type. The
 * type list, activity name and remark come from the JSON string passed in the launching intent.
 * Selection is kept in the shared typeDatas list, where a number above zero marks the chosen type.
 * Changing the type clears the stored time slot, because slots are fetched per type. Submitting
 * validates the input, posts it to the server, and then opens the next order step with the
 * server's price figures.
 */
package com.h.app.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.ThreeServiceType;
import com.h.app.model.ThreeServiceTypes;
import com.h.app.ui.widget.BadgeView;
import com.h.app.ui.widget.ServiceTimeView;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家政服务单发布页面
 */
public class HSKPHourlyPublishActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * JSON object parsed from the "jsonObject" intent extra; it supplies the activity id, name,
	 * remarks and the type list.
	 */
	private JSONObject mData;
	protected static final String TAG = "HSKPHourlyPublishActivity.class";
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private TextView presetTimeText; // 服务时间
	private String presetTimeValue; // 服务时间

	private TextView userNaTextView;
	private TextView userAdTextView;
	private TextView remarkTextView;

	/**
	 * Time slot object chosen in the popup. fillAmt reads its "float" value, and it is null
	 * whenever no slot is chosen.
	 */
	private JSONObject timeDataJsonObject;

	private ThreeServiceTypes tsts = new ThreeServiceTypes();
	/**
	 * Types shown in the grid. The one whose number is 1 is the selected type, and didTypeSelect
	 * keeps at most one selected.
	 */
	public ArrayList<ThreeServiceType> typeDatas = new ArrayList<ThreeServiceType>(
			0);
	/**
	 * Selected types gathered when the request is built, then handed to the next screen as a
	 * parcelable list.
	 */
	public ArrayList<ThreeServiceType> tmps = new ArrayList<ThreeServiceType>(0);

	private String userAddr;
	private String userName;
	private String userMobile;

	/**
	 * Request code that matches the address picker's result in onActivityResult.
	 */
	public static final int CHOOSE_ADDRESS=1027;
	
	private TypeAdapter typeAdapter;
	private GridView gridView;

	private TextView totalAmtTextView;
	private TextView floatAmtTextView;
	private TextView payAmtTextView;

	
	private Button step_one_next;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hskp_hourly_publish);
		step_one_next = (Button) findViewById(R.id.step_one_next);
		step_one_next.setOnClickListener(this);		
		// 设置title
		initTopbar(this);

		// If the extra is not valid JSON, the constructor throws, a toast is shown and the screen
		// finishes before any receiver is registered.
		String dataString = getIntent().getStringExtra("jsonObject");
		try {
			mData = new JSONObject(dataString);
		} catch (Exception e) {
			showToast("错误，请返回重新选择");
			finish();
			return;
		}

		setTopbarTitle(mData.optString("activityname"));
		// 关闭 ，
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		// The receiver is registered only after mData parsed, which is why onDestroy unregisters
		// it only when mData is non-null.
		registerReceiver(closeFadan, filter);

		// 一个地址栏部分
		userNaTextView = (TextView) findViewById(R.id.userName);
		userAdTextView = (TextView) findViewById(R.id.userAddr);
		remarkTextView = (TextView) findViewById(R.id.remark);

		remarkTextView.setText(mData.optString("pubulish_remark_text"));
		
		final String url = mData.optString("pubulish_remark_url");

		remarkTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HSKPHourlyPublishActivity.this, WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("web_url", url);
				UIUtils.startWebActivity(HSKPHourlyPublishActivity.this, intent);
			}
		});
		
		presetTimeText = (TextView) findViewById(R.id.presetTime);
		// Slots are requested for the first type with a number above zero. Since at most one type
		// is selected, that is the chosen type. With no selection, only a prompt is shown.
		findViewById(R.id.preset_info).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Boolean flag = false;
						for (ThreeServiceType t: typeDatas) {
							if (t.number > 0) {
								flag = true;
								gethourlypresettime(mData.optString("activityid"),t.typeid+"");
								break;
							}
						}
						if (!flag) {
							showToast("选择服务时长！");
						}
						
					}
				});

		// 清空时间
		clearTime();

		// Parsed types are copied into the existing list rather than replacing it, so the adapter
		// keeps the same list that later selections change.
		ArrayList<ThreeServiceType> tmp = ThreeServiceTypes.parserJson(mData);
		typeDatas.clear();
		typeDatas.addAll(tmp);
		
		gridView = (GridView) findViewById(R.id.type_gridView);
		// 时长选择GridView
		typeAdapter = new TypeAdapter(this, typeDatas);
		gridView.setAdapter(typeAdapter);
		
		findViewById(R.id.user_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HSKPHourlyPublishActivity.this,AddresslistActivity.class);
				intent.putExtra("from", "choose");
				startActivityForResult(intent, CHOOSE_ADDRESS);
			}
		});

		totalAmtTextView = (TextView) findViewById(R.id.totalAmt);
		floatAmtTextView = (TextView) findViewById(R.id.floatAmt);
		payAmtTextView = (TextView) findViewById(R.id.payAmt);

		TextView notice = (TextView) findViewById(R.id.notice);
		
		notice.setText(mData.optString("activitremark"));

		// Fills the contact from stored defaults and shows the initial amounts. fillAmt leaves the
		// amount views blank until a type is selected.
		fillAddress();
		fillAmt();
	}

	/**
	 * 服务类型被选中
	 * 
	 * @param typeid
	 */
	public void didTypeSelect(int typeid) {
		// Clears every entry and marks only the matching id with 1, so this is single selection.
		// An id that matches no entry leaves nothing selected.
		for (ThreeServiceType t : typeDatas) {
			t.number = 0;
			t.tmpCount = 0;
			if (t.typeid == typeid) {
				t.number = 1;
				t.tmpCount = 1;
			}
		}
		// A fresh adapter is set so every cell redraws its selected or unselected style.
		gridView.setAdapter(new TypeAdapter(this, typeDatas));
		// The earlier slot belonged to the old type, so it is discarded and the amounts are
		// recomputed without its float.
		clearTime();
		fillAmt();	
	}

	/**
	 * 这里做一下校验
	 * 
	 * @return
	 */
	private boolean checkInfo() {
		// The checks run in order: contact fields, then type, then time. The first failure shows
		// both a toast and an alert and returns false.
		boolean result = false;
		if (TextUtils.isEmpty(userAddr) || TextUtils.isEmpty(userName)
				|| TextUtils.isEmpty(userMobile)) {
			showToast("请完善联系人信息！");
			showAlert(this, "请完善联系人信息！");
			return result;
		} else {
			Boolean flag = false;
			for (ThreeServiceType t: typeDatas) {
				if (t.number > 0) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				showToast("选择服务时长！");
				showAlert(this, "选择服务时长！");
				return result;
			}

			if (TextUtils.isEmpty(presetTimeValue)) {
				showToast("选择上门服务时间！");
				showAlert(this, "选择上门服务时间！");
				return result;
			}

		}
		return true;
	}

	/**
	 * 填充金额
	 */
	private void fillAmt() {
		BigDecimal totalPrice = new BigDecimal(0.0);
		BigDecimal payPrice = new BigDecimal(0.0);
		BigDecimal floatPrice = new BigDecimal(0.0);
		totalAmtTextView.setText("");
		floatAmtTextView.setText("");
		totalAmtTextView.setText("");
		// Pay equals the type price plus the chosen slot's float value. For example, a price of
		// 100 with float -20 gives 80, and float 5 gives 105. payPrice equals the type price when
		// the chosen time object has no float key.
		for (ThreeServiceType t: typeDatas) {
			// Only the selected entry writes the three labels. Each value goes through
			// doubleValue, so 80 shows as "80.0元".
			if (t.number > 0) {
				totalPrice = new BigDecimal(t.price);
				payPrice = totalPrice;
				if (timeDataJsonObject != null && timeDataJsonObject.has("float")) {
					floatPrice = new BigDecimal(timeDataJsonObject.optDouble("float"));
					payPrice = totalPrice.add(floatPrice);
				}
				totalAmtTextView.setText("活动价格："+totalPrice.doubleValue()+"元");
				floatAmtTextView.setText("时间优惠："+floatPrice.doubleValue()+"元");
				payAmtTextView.setText("应付金额："+payPrice.doubleValue()+"元");
			}
		}
	}	
		
	private void fillAddress() {
		// Each field is filled from the account's stored order contact only while it is still
		// empty. Values that are already set, such as those from the address picker, win.
		MyAccountManager ma = YxhdCustomApp.getApp().getMyAccountManager();
		String orderaddress = ma.getOrderaddress();
		String ordermobile = ma.getOrdermobile();
		String ordername = ma.getOrdername();

		if (TextUtils.isEmpty(userAddr) && !TextUtils.isEmpty(orderaddress)) {
			userAddr = orderaddress;
		}
		if (TextUtils.isEmpty(userMobile) && !TextUtils.isEmpty(ordermobile)) {
			userMobile = ordermobile;
		}

		if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(ordername)) {
			userName = ordername;
		}

		// Falls back to the account's own mobile when neither the picker nor the stored order
		// contact gave one.
		if (TextUtils.isEmpty(userMobile)) {
			userMobile = ma.getUsermobile();
		}

		// The name line is written only when both name and mobile exist; otherwise the view keeps
		// its previous text.
		if (!TextUtils.isEmpty(userMobile) && !TextUtils.isEmpty(userName)) {
			userNaTextView.setText(userName + " " + userMobile);
		}
		if (!TextUtils.isEmpty(userAddr)) {
			userAdTextView.setText(userAddr);
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * 检查地址信息是否合法？
	 */
	private void checkAddress() {
		// A JSONException from building the services array, or any other exception here, is caught
		// and printed, so no request is sent.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				RequestParams params = new RequestParams();
				// 设置user 信息
				params.put("address", userAddr);
				params.put("city", "");
				params.put("area", "");
				
				params.put("activityid", mData.optString("activityid"));
				
				params.put("contactname", userName);
				params.put("contactmobile", userMobile);
				params.put("presettime", presetTimeValue);
				params.put("presettimeshow", presetTimeText.getText().toString());

				JSONArray jsonArray = new JSONArray();
				// Cleared first so repeated submissions don't pile up duplicate entries in the
				// list passed on.
				tmps.clear();
				for(ThreeServiceType t: typeDatas) {
					if (t.number > 0) {
						JSONObject json = new JSONObject();
						json.put("typeid", t.typeid);
						json.put("number", t.number);
						jsonArray.put(json);
						tmps.add(t);
					}
				}
				// Services are sent as a JSON array string, for example [{"typeid":3,"number":1}]
				// for one selected type.
				params.put("services", jsonArray.toString());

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
					public void onSucessTrue(int statusCode, Header[] headers,
							JSONObject response) {
						dissProgress();
						// Only a success response with a true flag moves on to the next step; a
						// false flag shows the server's "msg".
						startThree(response);
					}

					@Override
					public void onSucessFalse(int statusCode, Header[] headers,
							JSONObject response) {
						Logger.i(TAG, response.toString());
						try {
							showToast(response.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};

				YxhdHttpImpl.threecheckaddress(this, asyncHttpClient, params, response);
											
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void startThree(JSONObject response) {
		Logger.i(TAG, response.toString());
		
		// optInt gives 0 and optDouble gives NaN when the key is absent, so a missing amount
		// travels on as NaN.
		int isuseracc = response.optInt("isuseracc"); // 0 不使用， 1，使用 
		double totalprice = response.optDouble("totalprice"); // 本次服务支付的总金额
		double orgprice = response.optDouble("org_price");
		double acc_payamt = response.optDouble("acc_payamt"); // 本次使用余额支付的金额，没有为0
		double online_payamt = response.optDouble("online_payamt"); // 需要在线支付的金额   

		
		Intent intent = new Intent(this, ThreeServiceFaDanThreeActivity.class);


		JSONArray coupondataArray = response.optJSONArray("coupondata");
		if (coupondataArray != null) {
			intent.putExtra("coupondata", coupondataArray.toString());
		}
		
		intent.putExtra("acticityid", mData.optString("activityid"));
		intent.putExtra("activityname", mData.optString("activityname"));
		intent.putParcelableArrayListExtra("services", tmps);
		intent.putExtra("isuseracc", isuseracc); // 0 不使用， 1，使用 
		intent.putExtra("totalprice", totalprice);
		intent.putExtra("org_price", orgprice);
		intent.putExtra("acc_payamt", acc_payamt); // 本次使用余额支付的金额，没有为0
		intent.putExtra("online_payamt", online_payamt); // 需要在线支付的金额   

		intent.putExtra("city", "");
		intent.putExtra("area", "");
		intent.putExtra("address", userAddr);
		intent.putExtra("contactname", userName);
		intent.putExtra("contactmobile", userMobile);
		// The "presettime" extra carries the shown slot title, while "realpretime" carries the
		// slot value sent to the server.
		intent.putExtra("presettime", presetTimeText.getText().toString());
		intent.putExtra("realpretime", presetTimeValue);

		intent.putExtra("pubulish_remark_text", mData.optString("pubulish_remark_text"));

		intent.putExtra("pubulish_remark_url", mData.optString("pubulish_remark_url"));
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		if (mData != null) {
			unregisterReceiver(closeFadan);
		}
		super.onDestroy();
	}

	/**
	 * 清空所有时间
	 */
	public void clearTime() {
		// Resets all three pieces of slot state together, so fillAmt and checkInfo both see "no
		// time chosen".
		presetTimeText.setText("");
		presetTimeValue = "";
		timeDataJsonObject = null;
	}

	public void showPopView(JSONArray timeData) {
		ServiceTimeView serviceTimeView = new ServiceTimeView(this,
				getSupportFragmentManager(), timeData);

		serviceTimeView.show(getSupportFragmentManager(), "");
		// On a pick, stores the slot's title, value and whole object, then recomputes the amounts
		// so its float is applied.
		serviceTimeView.setTimeClick(new ServiceTimeView.TimeCallBack() {
			@Override
			public void onTimeClick(JSONObject obj) {
				presetTimeText.setText(obj.optString("fulltitle"));
				presetTimeValue = obj.optString("value");
				timeDataJsonObject = obj;
				fillAmt();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.step_one_next:
			if (checkInfo()) {
				checkAddress();
			}
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}

    /**
     * Fetches the bookable slots for one activity and type. The popup opens only when the response
     * holds a "datelist" array.
     */
    private void gethourlypresettime(String activityid,String typeid){
    	RequestParams params = new RequestParams();
    	params.put("activityid", activityid);
    	params.put("typeid", typeid);
    	YxhdJsonHttpResponse response=new YxhdJsonHttpResponse() {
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
				// Network failures only show a toast; the current slot selection is left
				// unchanged.
				showToast("网络不给力！");
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				JSONArray dataListJson = response.optJSONArray("datelist");
				if(dataListJson != null){
					showPopView(dataListJson);
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,JSONObject response) 
			{
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.gethourlypresettime(this, asyncHttpClient,params,response);   
   }
    
    
	/**
	 * Opens the remark web page from mData; the response argument is not read.
	 */
	protected void dispProductInfo(JSONObject response) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "");
		intent.putExtra("web_url", mData.optString("pubulish_remark_url"));
		UIUtils.startWebActivity(this, intent);
	}

	/**
	 * Grid adapter over the shared type list. Each cell is a button whose style reflects whether
	 * its number is above zero.
	 */
	private class TypeAdapter extends BaseAdapter {
		public List<ThreeServiceType> data;
		public HSKPHourlyPublishActivity mContext;

		public TypeAdapter(HSKPHourlyPublishActivity context,
				List<ThreeServiceType> data) {
			mContext = context;
			this.data = data;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThreeServiceType object = (ThreeServiceType) getItem(position);
			ViewHolder holder;
			// Recycled cells reuse their holder, so the click listener and badge are reset on
			// every call to match the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.item_grid_hourlytype,
						null);
				holder.timeBtn = (Button) convertView.findViewById(R.id.type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				holder.timeBtn.setText(object.typename);
				String priceremark = object.priceremark;
		
				if (object.number > 0) {
					holder.timeBtn.setTextColor(Color.parseColor("#23b3b5"));
					holder.timeBtn.setTextColor(Color.WHITE);
					holder.timeBtn.setBackgroundResource(R.drawable.hourly_type_selected);						
				} else {
					holder.timeBtn.setTextColor(Color.BLACK);
					holder.timeBtn.setBackgroundResource(R.drawable.hourly_type_unselected);
				}
				
				final int typeid = object.typeid;
				
				// The type id is captured per binding, so a recycled button reports the type it
				// currently shows.
				holder.timeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.didTypeSelect(typeid);
					}
				});		
				
				String notice = object.priceremark;
				if (notice != null && notice.trim().length() > 0) {	
					// The badge is created lazily once per holder and then reused. Cells without a
					// price remark hide it instead of removing it.
					if (holder.badgeView == null) {
						holder.badgeView = new BadgeView(mContext);
						holder.badgeView.setTargetView(holder.timeBtn);
					}
					holder.badgeView.setText(notice);
					holder.badgeView.setVisibility(View.VISIBLE);
				} else if (holder.badgeView != null) {
					holder.badgeView.setVisibility(View.GONE);
				}

			} catch (Exception e) {
			}

			return convertView;
		}

		public class ViewHolder {
			public Button timeBtn;
			public BadgeView badgeView;
		}
	}

	/**
	 * Replaces the contents of tsts.datas with types parsed from the response. This list is
	 * separate from typeDatas, which drives the grid.
	 */
	private void refreshUi(JSONObject response, int count) {
		ArrayList<ThreeServiceType> tmp = ThreeServiceTypes.parserJson(response);
		tsts.datas.clear();
		tsts.datas.addAll(tmp);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picked values overwrite the contact fields even when null; fillAddress then refills any
		// empty field from the stored defaults and redraws.
		if (requestCode==CHOOSE_ADDRESS && resultCode==RESULT_OK && data!=null) {
			String mobile=data.getStringExtra("mobile");
			String address=data.getStringExtra("address");
			String name=data.getStringExtra("name");
			userMobile=mobile;
			userName=name;
			userAddr=address;
			fillAddress();
		}
	}

}
