/*
 * Shows a list of sellable areas fetched from the server, with a header that shows the current
 * location and a footer that offers a phone call. onCreate reads the service phone from local
 * config and fills the header from the cached location fix, or asks for a new one through an
 * Observer on the location manager's listener. It then calls initArea, whose success result goes
 * into AreaManger, gets the default area marked, and is copied into listData, the same list
 * AreaAdapter reads. Tapping a row opens WebViewActivity with that area's url. Tapping the choose
 * button on an area row stores that area as the default and calls reloadConfig, which saves the
 * new config, starts the main screen or sends a broadcast depending on "from", and then finishes.
 */
package com.landeno.customclient;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.BaseApp;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.model.AreaManger;
import com.h.app.model.SArea;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * onClick handles the top bar back button and the header retry button, and onItemClick handles
 * list rows.
 */
public class AreaSelectActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	// getlocaioninfo -> arealist->cityselect->
	protected static String TAG = "AreaSelectActivity.class";

	/**
	 * The observer replaces this whenever a non-null fix arrives, and the UI-thread runnable reads
	 * it to fill the header.
	 */
	private BDLocation lastLocaion;
	/**
	 * Retry button in the header: hidden once a city is shown, shown again when the fix has no
	 * city.
	 */
	private View headerLocClick;

	//可销售区域列表
	private ArrayList<SArea> listData = new ArrayList<SArea>(12);
	private AreaAdapter areaAdapter; // 城市选择适配器
	private PullToRefreshListView listView; // 城市列表
	private AreaManger areaManager; // 城市管理类
	private YxhdLocatonManager yxhdLocationManager; // 定位管理类
	/**
	 * Used by reloadConfig; initArea creates its own local client instead.
	 */
	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private View headerView;
	private View footer_phone;
	/**
	 * When this intent extra equals "splash" (in any case), a successful reload starts the main
	 * activity instead of sending the change broadcast.
	 */
	private String from;
	private View loc_can;
	/**
	 * Starts empty rather than null, so when there is no local config the null fallback below is
	 * skipped and the dialog code supplies its own fallback.
	 */
	private String phone="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectarea);
		from = getIntent().getStringExtra("from");
		AppHConfig cfg=YxhdCustomApp.getApp().getAppHConfig();
		AppHConfig.MyConfig mconfig=cfg.loadLocalCfg();
		if(mconfig!=null){
			phone=mconfig.service_phone;
		}
		if(phone==null){
			phone="02800000000";
		}
		setTopbarTitle("区域选择");
		initTopbar(this);
		yxhdLocationManager = YxhdCustomApp.getApp().getLocationManager();

		lastLocaion = yxhdLocationManager.getLastestLocaiont();

		headerView = LayoutInflater.from(this).inflate(R.layout.view_item_header_location, null);
		footer_phone = LayoutInflater.from(this).inflate(R.layout.item_footer_area_choose, null);
		// The footer tap opens an OK/cancel dialog whose message is the phone number; OK goes
		// through the permission check before dialing. A number that is empty or only whitespace
		// is replaced by a fixed fallback, both in the message and in the number dialed.
		footer_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog phoneDialg = createSimpleOkCacelDialog("呼叫", new OnClickListener() {
					@Override
					public void onClick(View v) {
						checkCallLimit(phone!=null&&phone.trim().length()!=0?phone:"028-00000000");
					}
				}, "取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				},phone!=null&&phone.trim().length()!=0?phone:"028-00000000","更多合作详询");
				phoneDialg.show();
			}
		});
		TextView tv2=(TextView) footer_phone.findViewById(R.id.textView2);
		try {
			// A RuntimeException here, such as a missing view giving null, is caught so the rest
			// of onCreate still runs.
			tv2.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
		}catch (RuntimeException e){
			e.printStackTrace();
		}
		headerLocClick = headerView.findViewById(R.id.cur_loc_click);
		headerLocClick.setOnClickListener(this);
		loc_can = headerView.findViewById(R.id.loc_can);

		// With no cached fix, or a fix without a city, a new location is requested; with a city,
		// the address is shown as city + district + street and the retry button is hidden.
		if (lastLocaion != null) {
			String city = lastLocaion.getCity();
			if (TextUtils.isEmpty(city)) {
				requestLocation();
			} else {
				headerLocClick.setVisibility(View.GONE);//hide
				TextView tv = (TextView) headerView.findViewById(R.id.cur_loc);
				tv.setVisibility(View.VISIBLE);
				loc_can.setVisibility(View.VISIBLE);
				 tv.setText(lastLocaion.getCity()+lastLocaion.getDistrict()+lastLocaion.getStreet());
			}
		} else {
			requestLocation();
		}

		areaManager = YxhdCustomApp.getApp().getAreaManger();
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh is turned off, so this works as a plain list; the header and footer are
		// added before the adapter is set, as older ListView versions require.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().addFooterView(footer_phone);
		// The adapter holds this same listData object, so the list is updated by clearing or
		// filling listData and then calling notifyDataSetChanged.
		areaAdapter = new AreaAdapter(this, listData);
		listView.setAdapter(areaAdapter);
		listView.setOnItemClickListener(this);

		listData.clear();
		areaAdapter.notifyDataSetChanged();
		initArea();
		GPSNotice();
	}

	/**
	 * Calls BaseApp.RequestGps only when BaseApp.GPSOpen returns true for the application context.
	 */
	public void GPSNotice() {
		if (BaseApp.GPSOpen(getApplicationContext())) {
			BaseApp.RequestGps(this);
		}
	}

	public void finish() {

		super.finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.cur_loc_click:
			requestLocation();
			break;
		default:
			break;
		}
	}
	/**
	 * On API 23 and above without CALL_PHONE permission, shows a dialog whose positive button
	 * calls getCallPhone and does not dial; otherwise dials mobString through phone().
	 */
	public void checkCallLimit(final String mobString) {
		if (android.os.Build.VERSION.SDK_INT>=23&&ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {// 不拥有拨打电话权限
			new AlertDialog.Builder(AreaSelectActivity.this)
					.setTitle("请打开电话权限")
					.setMessage("允许APP使用电话权限才能拨打哟！")
					.setPositiveButton("去打开",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									getCallPhone(AreaSelectActivity.this);
								}
							})
					.setNegativeButton("不打开", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			phone(mobString);
		}

	}

	/**
	 * Kept in a field so the same instance can be removed before a new one is added and again in
	 * onDestroy.
	 */
	protected Observer locaionobserver;

	protected void requestLocation() {
		// Removing the previous observer first stops repeated retry taps from stacking listeners
		// that would each update the header.
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().deleteObserver(locaionobserver);
		locaionobserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				Logger.i(TAG, "locaionobserver ---------");
				// A null update is ignored and lastLocaion keeps its previous value.
				BDLocation location = (BDLocation) data;
				if (location != null) {
					lastLocaion = location;
					// Views are only touched on the UI thread, because update may be called from
					// another thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView tv = (TextView) headerView.findViewById(R.id.cur_loc);
							if ( lastLocaion != null) {
								// A city equal to the text "null" (in any case) counts as no
								// location and shows the retry button again; any other value
								// replaces the button with the address.
								if ("null".equalsIgnoreCase(lastLocaion.getCity())) {//no loc
									headerLocClick.setVisibility(View.VISIBLE);
								}else{//yes
									headerLocClick.setVisibility(View.GONE);
									tv.setVisibility(View.VISIBLE);
									tv.setText(lastLocaion.getCity()+lastLocaion.getDistrict()+lastLocaion.getStreet());
									loc_can.setVisibility(View.VISIBLE);
								}
							}else{
								loc_can.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		};
		// The observer is registered before the request is sent, so a fast callback is not missed.
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().addObserver(locaionobserver);
		// get loc info
		YxhdCustomApp.getApp().getLocationManager().requestLocation();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the listener from holding this destroyed activity and updating its
		// views.
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().deleteObserver(locaionobserver);
		super.onDestroy();
	}

	/**
	 * Sends the city-list request with empty params; the progress view is shown in onStart and
	 * dismissed in onFinish. onSucessFalse does nothing, so the list stays empty.
	 */
	public void initArea() {
		System.out.println("-----------initArea---------");
		RequestParams params = new RequestParams();
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			};
			@Override
			public void onFinish(){
				dissProgress();
			}
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.d(TAG, response.toString());
				areaManager.init(response);
				//上次选择的城市,设置
				ArrayList<SArea> reglarListTmp=areaManager.getData();
				 setChoosed(reglarListTmp);

				listData.clear();
				listData.addAll(reglarListTmp);
				areaAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {

			}

		};
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		YxhdHttpImpl.getcitylist(this, asyncHttpClient, params, response);

	}

	/**
	 * 设置默认区域
	 */
	protected void setChoosed(ArrayList<SArea> reglarListTmp) {
		// Only areaid is compared, and every item with a matching id is marked selected; this line
		// needs getDefaultSArea to return an object.
		SArea defaultArea = YxhdCustomApp.getApp().getCoreManager().getDefaultSArea();//目前只要城市id
		int cityid=defaultArea.areaid;
		System.out.println("--------------------");
		for (SArea item : reglarListTmp) {
			if(item.areaid==cityid){
				item.selected=true;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In a ListView with header views, the header and footer rows report id -1, so this test
		// skips them; for data rows the id comes from getItemId and equals the adapter position.
		if (id >= 0) {
			int index = (int) id;
			// Any RuntimeException, such as a bad index or cast, is swallowed and the tap is
			// ignored.
			try {
				Intent intent=new Intent(this, WebViewActivity.class);
				SArea area= (SArea) areaAdapter.getItem(index);
				intent.putExtra("title",area.showcity);
				intent.putExtra("web_url",area.url);
				startActivity(intent);

			} catch (RuntimeException e) {

			}
		}
	}


	/**
	 * 按所选城市重新加载配置
	 */
	private void reloadConfig(String area){
		// The "city" parameter is URL-encoded as UTF-8 and is left out when the area is empty.
		RequestParams params = new RequestParams();

		if(!TextUtils.isEmpty(area)){
			try {
				params.put("city", URLEncoder.encode(area,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			};
			@Override
			public void onFinish(){
				dissProgress();
			}
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// The received config is saved before navigating, and the activity finishes in
				// both branches.
				YxhdCustomApp.getApp().getAppHConfig().saveAndParesr(response);
				if("splash".equalsIgnoreCase(from)){
						UIUtils.startMainActivity(AreaSelectActivity.this);
				}else{
					// Tells other components that the area changed; any receivers are registered
					// elsewhere.
					Intent intent = new Intent("com.cn.yxhd.area.changed");
					sendBroadcast(intent);
				}
				finish();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
			}

		};

		Logger.i("AreaSelectActivity", params.toString());
		YxhdHttpImpl.B2_custom(this, asyncHttpClient, params, response);
	}
	// adpter ------------------------------------------------
	public static class AreaAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<SArea> list;
		private Context context;

		public AreaAdapter(Context context, ArrayList<SArea> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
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
			// Returning the position makes the id passed to onItemClick usable as an index into
			// the list.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// This must match the number of distinct values from getItemViewType; ListView then
			// recycles views by type, so each bindView method gets a convertView of its own
			// layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			SArea area = (SArea) getItem(position);
			if (area.type == 0) {
				return 0;
			} else if (area.type == 1) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == 0) {
				return bindView0(position, convertView);
			} else {
				return bindView1(position, convertView);
			}
		}


		/**
		 * Builds or reuses the city heading row; the holder is kept in the view's tag so
		 * findViewById runs only when the view is inflated.
		 */
		private View bindView0(int position, View convertView) {

			SArea area = (SArea) getItem(position);
			Log.i(TAG, "area.cityName  ==== : " + area.cityName);
			Log.i(TAG, "area.cityName  2==== : " + area.areaName);
			HodlerView holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_item_select_area_city, null);

				holder = new HodlerView();

				holder.city = (TextView) convertView.findViewById(R.id.city);

				convertView.setTag(holder);
			} else {
				holder = (HodlerView) convertView.getTag();
			}

			holder.city.setText(area.cityName);
			return convertView;
		}

		/**
		 * Builds or reuses an area row; islocation only sets the first text colour, and the
		 * selection branch below always sets the colour again, so only the selection colour is
		 * seen.
		 */
		private View bindView1(int position, View convertView) {
			SArea area = (SArea) getItem(position);
			HodlerView holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_item_select_area_area, null);

				holder = new HodlerView();

				holder.area = (TextView) convertView.findViewById(R.id.area);
				holder.area_loc = convertView.findViewById(R.id.area_loc);
				holder.area_payselect = convertView.findViewById(R.id.area_payselect);
				holder.look = (TextView) convertView.findViewById(R.id.look);

				convertView.setTag(holder);

			} else {
				holder = (HodlerView) convertView.getTag();
			}

			if (area.islocation == 1) {
				holder.area.setText(area.showcity);
				holder.area.setTextColor(Color.rgb(33, 192, 192));
				holder.area_loc.setVisibility(View.GONE);
			} else {
				holder.area.setTextColor(Color.BLACK);
				holder.area_loc.setVisibility(View.GONE);
				holder.area.setText(area.showcity);
			}

			//是否已选
			if ( area.selected) {
				holder.look.setText("已选");
				holder.area_payselect.setVisibility(View.VISIBLE);
				holder.area_payselect.setBackgroundResource(R.drawable.ch);
				holder.area.setTextColor(Color.rgb(44, 201, 120));
			}else{
				holder.look.setText("选择");
				holder.area_payselect.setBackgroundResource(R.drawable.ch2);
				holder.area_payselect.setVisibility(View.VISIBLE);
				holder.area.setTextColor(Color.rgb(24, 24, 24));
			}
				holder.look.setVisibility(View.VISIBLE);
				final int index=position;
				// A new listener is set on each bind and captures this position, so a recycled
				// view acts on the row it is showing now.
				holder.look.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseArea(index);
					}
				});
			return convertView;

		}
		/**
		 * Stores the area as the default and reloads config with areaName; the cast needs the
		 * adapter's context to be an AreaSelectActivity.
		 */
		protected void chooseArea(int index) {
			SArea sarea=(SArea) getItem(index);
			YxhdCustomApp.getApp().getCoreManager().setDefaultSArea(sarea);
			((AreaSelectActivity)context).reloadConfig(sarea.areaName);//area.name 是市


		}
		/**
		 * A city row fills only city; an area row fills the other four fields.
		 */
		class HodlerView {
			public TextView city;
			public TextView area;
			public View area_loc;
			public View area_payselect;
			public TextView look;
		}
	}
}
