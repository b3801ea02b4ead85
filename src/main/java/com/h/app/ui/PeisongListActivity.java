/*
 * Lets the user pick a pickup store from a server list, or set or clear a default store, and
 * returns the pick to the caller. Opening and every resume call loadData(), and a non-empty search
 * key calls searchData(). Both merge the parsed stores into the shared app-wide list and rebuild
 * the rows through refreshUI(). setCheckedByStore() and setChecked() then mark one row and record
 * its index for the OK button. The rows, the shared list and currentCheckedIndex must stay in
 * step, since selection reads rows through each entry's saved item view.
 */
package com.h.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.h.app.base.BaseActivity;
import com.h.app.base.BaseApp;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.SArea;
import com.h.app.ui.widget.ParallaxScrollView;
import com.h.app.ui.widget.picker.SelfNewPickupAddress;
import com.h.app.ui.widget.picker.SelfNewPickupAddresses;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择配送对象:物流与自提点
 */
public class PeisongListActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra key under which the OK button returns the delivery type.
	 */
	public static final String PEISONG_TYPE_KEY = "PEISONG_TYPE";
	public static final int PEISONG_TYPE_WULIU = 0;
	public static final int PEISONG_TYPE_ZITIDIAN = 1;
	/**
	 * Static and public, so its value is shared by every instance and kept after this screen
	 * closes; the OK button sets it to the pickup type before building the result.
	 */
	public static int PEISONG_TYPE = PEISONG_TYPE_WULIU;

	/**
	 * Text of the remark field from the latest list or search response, shown by refreshUI().
	 */
	protected String remark;

	private RadioButton wuliuRadio, zitidianRadio;
	private LinearLayout wuliu, zitidian;
	private View search_layout, tip_can;
	private EditText zt_search_edit;
	private Button zt_search_btn;

	private ParallaxScrollView scrollView1;
	/**
	 * One client is reused for the list, search, set-default and config requests of this screen.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	// 选择自提点

	private SelfNewPickupAddresses selfNewPickupAddresses;
	private LayoutInflater inflater;

	/**
	 * Bound to the view with id textView134; shows the server remark.
	 */
	private TextView textView133;
	private View search_can_first;
	private TextView textView1_prefix;
	private TextView textView4_suffix;

	/**
	 * Set to true once GPSNotice() has run either branch and never reset here, so the dialog or
	 * permission prompt appears at most once per instance.
	 */
	public Boolean isShowNotice = false;
	private String activityid;
	/**
	 * Store id passed in by the caller, 0 when the extra is absent; it picks the row that starts
	 * out checked.
	 */
	private int pickupstoreid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A search-key press on the keyboard and the search button act the same way: a trimmed key
		// that is not empty runs a keyword search, and a blank key reloads the full list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peisongselect);
		wuliuRadio = (RadioButton) findViewById(R.id.radio0);
		zitidianRadio = (RadioButton) findViewById(R.id.radio1);
		wuliu = (LinearLayout) findViewById(R.id.wuliu);
		zitidian = (LinearLayout) findViewById(R.id.zitidian);
		search_layout = findViewById(R.id.search_layout);
		tip_can = findViewById(R.id.tip_can);

		scrollView1 = (ParallaxScrollView) findViewById(R.id.scrollView1);

		zt_search_edit = (EditText) findViewById(R.id.zt_search_edit);
		zt_search_edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String zitiKey = zt_search_edit.getText().toString();
					zitiKey = zitiKey.trim();
					if (!TextUtils.isEmpty(zitiKey)) {

						searchZiti(zitiKey);
					} else {
						loadData();
					}
				}
				// Returning false leaves the editor action unconsumed, so default handling of the
				// key still runs.
				return false;
			}
		});
		zt_search_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		zt_search_btn = (Button) findViewById(R.id.zt_search_btn);
		zt_search_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String zitiKey = zt_search_edit.getText().toString();
				zitiKey = zitiKey.trim();
				if (!TextUtils.isEmpty(zitiKey)) {

					searchZiti(zitiKey);
				} else {
				 loadData();
				}
			}
		});
		findViewById(R.id.un_pickupstore).setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		textView133 = (TextView) findViewById(R.id.textView134);
		search_can_first = findViewById(R.id.search_can_first);
		textView1_prefix = (TextView) findViewById(R.id.textView1_prefix);
		textView4_suffix = (TextView) findViewById(R.id.textView4_suffix);
		selfNewPickupAddresses = YxhdCustomApp.getApp().getNewSelfPickupAddresses();
		// 设置头部栏
		initTopbar(this);
		setTopbarTitle("吉栈选择");
		findViewById(R.id.btn_ok).setOnClickListener(this);

		zitidian.setVisibility(View.VISIBLE);
		// Read before GPSNotice() and before onResume() loads the list, so refreshUI() can already
		// preselect it.
		pickupstoreid=getIntent().getIntExtra("pickupstoreid", 0);
		GPSNotice();
		
		// Asks the app's location manager for a fresh fix, presumably so later requests can sort
		// by distance.
		YxhdCustomApp.getApp().getLocationManager().requestLocation();
	}

	/**
	 * Shows at most one location prompt per instance. With GPS off, a dialog offers the system
	 * location settings. With GPS on under API 23+, a missing fine or coarse permission triggers a
	 * request, either directly or after an explanatory dialog.
	 */
	public void GPSNotice() {
		if (!isShowNotice) {
			if (!BaseApp.GPSOpen(getApplicationContext())) {
				isShowNotice = true;

				// 弹窗提示用户打开定位
				AlertDialog.Builder builder = new Builder(this);
				builder.setTitle("请打开手机定位");
				builder.setMessage("允许APP定位才能推荐离您最近的吉栈，如不打开可输入关键字查询，现在去打开？");
				builder.setCancelable(false);
				// The button labelled to enable location is the negative button; it opens the
				// system location source settings with request code 0.
				builder.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0);

					}
				});
				builder.setPositiveButton("不开启", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			} else {
				isShowNotice = true;
				// GPS已打开
				try {
					if (Build.VERSION.SDK_INT >= 23) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
								|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

							// False on a first request, true when the user has declined before
							// without choosing not to be asked again, so only repeat askers see
							// the explanation dialog first.
							boolean hasrefuse = ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.ACCESS_FINE_LOCATION);
							if (hasrefuse == false) {
								// 需要申请定位权限
								ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
							} else {
								// 用户曾拒绝过，先弹窗说明再申请定位权限
								AlertDialog.Builder builder = new Builder(this);
								builder.setTitle("请打开手机定位");
								builder.setMessage("允许APP定位才能推荐离您最近的吉栈，如不打开可输入关键字查询，现在去打开？");
								builder.setCancelable(false);
								builder.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Same request code 1 as the direct request, so one
										// permission callback would handle both paths.
										ActivityCompat.requestPermissions(PeisongListActivity.this, new String[] {
												Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1);

									}
								});
								builder.setPositiveButton("不开启", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								});
								builder.show();
							}
						}
					}
				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * Smoothly scrolls the page to vertical offset top, keeping x at 0.
	 */
	protected void startScrollVieW(final int top) {
		scrollView1.smoothScrollTo(0, top);
	}

	protected void searchZiti(final String zitiKey) {
		searchData(zitiKey);
	}

	/**
	 * Index into selfNewPickupAddresses.getData() of the checked row; -1 until setChecked() runs,
	 * and the OK button returns no store while it is -1.
	 */
	private int currentCheckedIndex = -1;

	/**
	 * Keyword search sent with the key parameter. On success it resets the header texts, hides the
	 * bottom bar (INVISIBLE, so it keeps its space), merges the results into the shared list and
	 * rebuilds the rows. Any response containing the word for location, success or failure, reruns
	 * GPSNotice(), which does nothing after its first run.
	 */
	private void searchData(String key) {
		RequestParams params = new RequestParams();
		params.put("key", key);
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			public void onStart() {
				showProgress();
			}

			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				remark = response.optString("remark");
				String count = response.optString("count");
				TextView count_view = (TextView) findViewById(R.id.textView3_count);
				count_view.setText("");
				textView4_suffix.setText("");
				textView1_prefix.setText(" 允许APP定位才能显示您附近的吉栈！如您附近没有吉栈,小吉会加油建设的！");
				findViewById(R.id.btm).setVisibility(View.INVISIBLE);
				findViewById(R.id.info_can).setVisibility(View.VISIBLE);

				ArrayList<SelfNewPickupAddress> list = SelfNewPickupAddresses.parser(response);
				selfNewPickupAddresses.addAll(list);
				refreshUI(selfNewPickupAddresses.getData(), remark);

				if(response.toString().contains("定位")){
					GPSNotice();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.toString());
				
				if(response.toString().contains("定位")){
					GPSNotice();
				}
			}

		};
		YxhdHttpImpl.seachpickupstore(this, asyncHttpClient, params, response);
	}

	/**
	 * Reloads the full list each time the screen comes to the front, including on return from
	 * location settings or the permission prompt.
	 */
	@Override
	public void onResume() {
		loadData();
		super.onResume();
	}

	/**
	 * Like searchData() but with no parameters and a different endpoint; here the bottom bar is
	 * set to GONE, so it takes no space.
	 */
	private void loadData() {

		RequestParams params = new RequestParams();
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			public void onStart() {
				showProgress();
			}

			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				remark = response.optString("remark");
				String count = response.optString("count");
				TextView count_view = (TextView) findViewById(R.id.textView3_count);
				count_view.setText("");
				textView4_suffix.setText("");
				textView1_prefix.setText(" 允许APP定位才能显示您附近的吉栈！如您附近暂时没有吉栈,小吉会加油建设的！");
				findViewById(R.id.btm).setVisibility(View.GONE);
				findViewById(R.id.info_can).setVisibility(View.VISIBLE);

				ArrayList<SelfNewPickupAddress> list = SelfNewPickupAddresses.parser(response);
				selfNewPickupAddresses.addAll(list);
				refreshUI(selfNewPickupAddresses.getData(), remark);
				
				if(response.toString().contains("定位")){
					GPSNotice();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				
				if(response.toString().contains("定位")){
					GPSNotice();
				}
				
				showToast(response.toString());
			}

		};
		YxhdHttpImpl.seachallpickupstore(this, asyncHttpClient, params, response);
	}

	/**
	 * Rebuilds one row per store in list and saves each row view in the entry's item field;
	 * setChecked() and setCheckedByStore() need these views. The list passed in is the shared
	 * getData(), so a row's index here equals its index in those methods. An empty remark leaves
	 * the previous remark text in place.
	 */
	protected void refreshUI(ArrayList<SelfNewPickupAddress> list, String remark) {
		zitidian.removeAllViews();

		if (!TextUtils.isEmpty(remark)) {
			String tmp = remark.trim();
			if (tmp.startsWith("说明")) {
				SpannableStringBuilder style = new SpannableStringBuilder(tmp);
				// Colours only the first two characters red, that is the leading label the check
				// above matched.
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView133.setText(style);
			} else {
				textView133.setText(tmp);
			}

		}

		int len = list.size();
		for (int index = 0; index < len; index++) {
			SelfNewPickupAddress slp = list.get(index);
			Logger.i(TAG, index + " -- " + slp.name);
			View child = inflater.inflate(R.layout.view_zitidian_item_ex, null);
			zitidian.addView(child);

			Logger.i(TAG, slp.address);
			TextView ziti_tel = (TextView) child.findViewById(R.id.ziti_tel);
			ziti_tel.setText(slp.tel);
			TextView ziti_name = (TextView) child.findViewById(R.id.ziti_name);
			ziti_name.setText(slp.name);
			TextView ziti_address = (TextView) child.findViewById(R.id.ziti_address);
			ziti_address.setText(slp.address);
			TextView ziti_time = (TextView) child.findViewById(R.id.ziti_time);
			ziti_time.setText(slp.time);
			TextView ziti_distance = (TextView) child.findViewById(R.id.ziti_distance);
			ziti_distance.setText(slp.distance);
			TextView remark_cheap = (TextView) child.findViewById(R.id.ziti_cheap);
			remark_cheap.setText(slp.remark);
			slp.item = child;

			// Captured per row so each row's set-default button sends its own store id as a
			// string, and each row click checks its own index.
			final String pickupid = new StringBuilder().append(slp.pickupstoreid).toString();
			final int id = index;
			child.findViewById(R.id.jz_set).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setJz(pickupid);
				}
			});
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setChecked(id);
				}
			});
		}
		// Preselection runs only when rows exist, because setChecked() reads the entry at the
		// chosen index.
		if (len > 0) {
			setCheckedByStore(pickupstoreid);
		}
	}

	/**
	 * Sets the given store as the user's default. A null id sends an empty pickupstoreid, which
	 * the clear-store button uses. On success it may switch the city, then broadcasts the pickup
	 * update and closes the screen; on failure it only shows the server message.
	 */
	protected void setJz(String pickupid) {
		RequestParams params = new RequestParams();
		if (pickupid == null) {
			params.put("pickupstoreid", "");
		} else {
			params.put("pickupstoreid", pickupid);
		}
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			public void onStart() {
				showProgress();
			}

			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// When the server reports a city change, the new area built from the response
				// becomes the app default, and its name is passed to reloadConfig() to fetch that
				// city's settings.
				if ((response.optString("change_city")).equalsIgnoreCase("1")) {
					SArea sArea = new SArea();
					sArea.type = 1;
					sArea.areaid = response.optInt("id");
					sArea.islocation = response.optInt("islocation");
					sArea.areaName = response.optString("city");
					sArea.showcity = response.optString("showcity");
					sArea.url = response.optString("range_url");
					YxhdCustomApp.getApp().getCoreManager().setDefaultSArea(sArea);
					reloadConfig(sArea.areaName);
				}

				if ((response.optString("msg")) == null) {
					showToast(response.optString("msg"));
				} else {
					showToast("设置成功");
					
					Intent intent = new Intent("com.cn.h.yxhd.updatepickup.action");
					sendBroadcast(intent);
				}
				// Runs on every success, so the screen closes even while the reloadConfig()
				// request started above is still pending.
				finish();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}

		};
		YxhdHttpImpl.choosepickupstire(this, asyncHttpClient, params, response);
	}

	/**
	 * Fetches app configuration for the city; an empty name sends no city parameter. The name is
	 * URL-encoded as UTF-8, which Java always supports. Success saves the config, broadcasts the
	 * area change and finishes; failure is ignored.
	 */
	private void reloadConfig(String area) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(area)) {
			try {
				params.put("city", URLEncoder.encode(area, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			public void onStart() {
				showProgress();
			}

			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				YxhdCustomApp.getApp().getAppHConfig().saveAndParesr(response);
				Intent intent = new Intent("com.cn.yxhd.area.changed");
				sendBroadcast(intent);
				finish();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
			}

		};
		YxhdHttpImpl.B2_custom(this, asyncHttpClient, params, response);
	}

	/**
	 * Marks every row as checkable, then checks the last row whose store id equals storeId. If
	 * none matches it falls back to index 0: with ids 5, 8, 12, storeId 8 checks index 1, while
	 * storeId 0 from a missing extra checks index 0.
	 */
	private void setCheckedByStore(int storeId) {
		ArrayList<SelfNewPickupAddress> list = selfNewPickupAddresses.getData();
		int len = list.size();
		int id = 0;
		for (int index = 0; index < len; index++) {
			SelfNewPickupAddress slp = list.get(index);
			View v = slp.item;
			v.findViewById(R.id.check).setVisibility(View.VISIBLE);
			v.findViewById(R.id.check).setBackgroundResource(R.drawable.payselect_i);
			if (slp.pickupstoreid == storeId) {
				id = index;
			}
		}
		setChecked(id);
	}

	/**
	 * Resets every row to a dark grey name and the unchecked icon, then gives the row at index a
	 * green name and the checked icon. index must lie inside the list. Callers pass either a row's
	 * own position or the result of setCheckedByStore().
	 */
	private void setChecked(int index) {

		ArrayList<SelfNewPickupAddress> list = selfNewPickupAddresses.getData();
		for (SelfNewPickupAddress slp : list) {
			View itemView = slp.item;
			TextView nameView = (TextView) itemView.findViewById(R.id.ziti_name);
			nameView.setTextColor(Color.rgb(24, 24, 24));
			itemView.findViewById(R.id.check).setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.check).setBackgroundResource(R.drawable.ch2);
		}
		SelfNewPickupAddress snp = list.get(index);
		View checkedView = snp.item;
		TextView checkedName = (TextView) checkedView.findViewById(R.id.ziti_name);
		checkedName.setTextColor(Color.rgb(45, 202, 121));
		checkedView.findViewById(R.id.check).setVisibility(View.VISIBLE);
		checkedView.findViewById(R.id.check).setBackgroundResource(R.drawable.ch);
		// Recorded so the OK button can read the chosen entry from the same shared list.
		currentCheckedIndex = index;
		zitidian.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.btn_ok:

			// With no stores loaded, OK cancels instead of indexing an empty list.
			if (selfNewPickupAddresses.getData().size() == 0) {
				setResult(RESULT_CANCELED);
				finish();
				break;
			}

			PEISONG_TYPE = PEISONG_TYPE_ZITIDIAN;

			Intent data = new Intent();
			data.putExtra(PEISONG_TYPE_KEY, PEISONG_TYPE);
			// Always true just after the assignment above, so only currentCheckedIndex decides
			// between OK with the store's fields and a cancelled result.
			if (PEISONG_TYPE == PEISONG_TYPE_ZITIDIAN) {
				if (currentCheckedIndex != -1) {
					SelfNewPickupAddress slp = selfNewPickupAddresses.getData().get(currentCheckedIndex);
					data.putExtra("address", slp.address);
					data.putExtra("distance", slp.distance);
					data.putExtra("name", slp.name);
					data.putExtra("pickupstoreid", slp.pickupstoreid);
					data.putExtra("time", slp.time);
					data.putExtra("tel", slp.tel);

					setResult(Activity.RESULT_OK, data);
				} else {
					setResult(Activity.RESULT_CANCELED);
				}
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.un_pickupstore:
			// Clears the default store by sending an empty id through setJz().
			setJz(null);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
}
