/*
 * Lets the user pick a pickup store for an order and returns the choice to the calling activity as
 * an Intent result. Each time the activity resumes, it requests the full store list for the
 * activityid from the launching Intent; submitting text in the search box runs a keyword search
 * instead. Both responses are parsed and handed to the app-wide SelfNewPickupAddresses collection,
 * then rendered as one inflated row per store in its data. Each row view is stored back on its
 * address object, so selection highlighting and the confirm button index into that shared list by
 * position. Tapping a store flagged as another city asks for confirmation and posts the choice; if
 * the server reports a city change, the new area is saved, config is reloaded, broadcasts go out
 * and the activity closes.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

// 配送方式选择
public class PeisongSelectActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Extra key carrying the chosen PEISONG_TYPE value in the result Intent; it pairs with the two
	 * constants below.
	 */
	public static final String PEISONG_TYPE_KEY = "PEISONG_TYPE";
	public static final int PEISONG_TYPE_WULIU = 0;
	public static final int PEISONG_TYPE_ZITIDIAN = 1;
	
	/**
	 * Static, so the last value set here persists across instances for the whole process; onClick
	 * assigns it before building each result.
	 */
	public static int PEISONG_TYPE = PEISONG_TYPE_WULIU;
	
	private RadioButton wuliuRadio,zitidianRadio;
	
	private LinearLayout wuliu,zitidian;
	private View search_layout;
	private ParallaxScrollView scrollView1;
	
	protected String remark;
	
	private View search_can_first;
	
	private Button zt_search_btn;
	private EditText zt_search_edit;
	
	private View  tip_can;
	private SelfNewPickupAddresses selfNewPickupAddresses;
	private TextView textView133,textView1_prefix,textView4_suffix;
	
	/**
	 * Store id supplied by the caller through the "pickupstoreid" extra, or 0 when absent;
	 * setCheckedByStore uses it to preselect the matching row after each render.
	 */
	private int pickupstoreid;
	/**
	 * Passed unchanged as the "activityid" parameter of both list requests.
	 */
	private String activityid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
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
				// Only the keyboard's search action triggers a query, and an empty or
				// whitespace-only entry falls back to the full list. Returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        // 搜索
					String zitiKey = zt_search_edit.getText().toString();
					zitiKey = zitiKey.trim();
					if(!TextUtils.isEmpty(zitiKey)){
						
						
						
						searchZiti(zitiKey);
					}else{
						loadData();
					}
			    }
				
				return false;
			}
		});
		
		zt_search_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		zt_search_btn = (Button) findViewById(R.id.zt_search_btn);
		
		// Follows the same rule as the keyboard search: trimmed non-empty text searches, otherwise
		// the full list is reloaded.
		zt_search_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String zitiKey = zt_search_edit.getText().toString();
				zitiKey = zitiKey.trim();
				if(!TextUtils.isEmpty(zitiKey)){
					
					
					
					searchZiti(zitiKey);
				}else{
					loadData();
				}
		
			}
		});
        
		
		
		// Must be set before refreshUI runs, since rows are inflated with it; onResume, which
		// starts the first load, comes after onCreate.
		inflater = LayoutInflater.from(this);
		// 取消
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		textView133 = (TextView) findViewById(R.id.textView134);
		search_can_first = findViewById(R.id.search_can_first);
		
		textView1_prefix = (TextView) findViewById(R.id.textView1_prefix);
		textView4_suffix = (TextView) findViewById(R.id.textView4_suffix);
		// Shared collection obtained from the app object; responses are added into it, and every
		// index used below refers to its getData() list.
		selfNewPickupAddresses = YxhdCustomApp.getApp().getNewSelfPickupAddresses();
		initTopbar(this);
		setTopbarTitle("吉栈选择");
		findViewById(R.id.btn_ok).setOnClickListener(this);
		
			
			// The store container is made visible here regardless of PEISONG_TYPE.
			zitidian.setVisibility(View.VISIBLE);
		
		Intent intetn = getIntent();
		
		pickupstoreid = intetn.getIntExtra("pickupstoreid", 0);
		activityid = intetn.getStringExtra("activityid");
		
		
		findViewById(R.id.un_pickupstore).setOnClickListener(this);
       
	}
	
	/**
	 * Guards the dialog so it appears at most once per activity instance, even when several
	 * responses mention location.
	 */
	public  Boolean isShowNotice = false;
	/**
	 * Shows the location prompt only when it has not been shown yet and BaseApp reports location
	 * as off. The negative button opens the system location settings screen; the positive one just
	 * dismisses the dialog.
	 */
	public void GPSNotice() {
		
		if(isShowNotice == false && BaseApp.GPSOpen(getApplicationContext())==false){
			
			
			 isShowNotice = true;
			
			
			AlertDialog.Builder builder = new Builder(this);

			builder.setTitle("请打开手机定位");
			builder.setMessage("允许APP定位才能推荐离您最近的吉栈，如不打开可输入关键字查询，现在去打开？");
			builder.setCancelable(false);
			
			builder.setNegativeButton("去开启",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(
									"android.settings.LOCATION_SOURCE_SETTINGS");
							// Uses request code 0. When the user comes back, onResume reloads the
							// list.
							startActivityForResult(intent, 0);

						}
					});
			builder.setPositiveButton("不开启",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});

			builder.show();
		}

	}

	
	protected void startScrollVieW(final int top) {
	scrollView1.smoothScrollTo(0, top);
		
	}

	protected  void searchZiti(String zitiKey) {
		searchData(zitiKey);
	}
	
	/**
	 * Posts the keyword together with activityid through getpickupstore. On success it rewrites
	 * the header texts, hands the parsed stores to the shared collection and re-renders. On
	 * success or failure, any response whose text contains the location word triggers GPSNotice.
	 */
	private void searchData(String key){
		RequestParams params = new RequestParams();
		params.put("key", key);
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
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				
				remark = response.optString("remark");
				response.optString("count");
				((TextView)findViewById(R.id.textView3_count)).setText("");
				textView4_suffix.setText("");
				textView1_prefix.setText("  允许APP定位才能显示您附近的吉栈！如您附近没有吉栈,小吉会加油建设的！");
				findViewById(R.id.btm).setVisibility(View.VISIBLE);
				findViewById(R.id.info_can).setVisibility(View.VISIBLE);
				ArrayList<SelfNewPickupAddress> list = SelfNewPickupAddresses.parser(response);
				// Rows are drawn from the collection's full data after addAll, not from this
				// response's list alone.
				selfNewPickupAddresses.addAll(list);//存储
				
				 refreshUI(selfNewPickupAddresses.getData(),remark);      // 用所有数据，
				
				if(response.toString().contains("定位")){
					
					GPSNotice();
				}
				
				
				
			}
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				
				Logger.i(TAG, response.toString());
				// Shows the raw JSON of the failure response as the toast text.
				showToast(response.toString());
				
				if(response.toString().contains("定位")){
					
					GPSNotice();
				}
			}                                                                             
		};
		YxhdHttpImpl.getpickupstore(this, asyncHttpClient, params, response);
	}
	
	
	
	
	
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * Same flow as searchData but without a key, calling getallpickupstore; it runs on every
	 * onResume.
	 */
	private void loadData() {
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
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				
				remark = response.optString("remark");
				response.optString("count");
				((TextView)findViewById(R.id.textView3_count)).setText("");
				textView4_suffix.setText("");
				textView1_prefix.setText(" 允许APP定位才能显示您附近的吉栈！如您附近暂时没有吉栈,小吉会加油建设的！");
				findViewById(R.id.btm).setVisibility(View.VISIBLE);
				findViewById(R.id.info_can).setVisibility(View.VISIBLE);
				ArrayList<SelfNewPickupAddress> list = SelfNewPickupAddresses.parser(response);
				selfNewPickupAddresses.addAll(list);//存储
				
				 refreshUI(selfNewPickupAddresses.getData(),remark);      // 用所有数据，
				
				// The match string here is longer than in the other checks, so a success body must
				// contain the whole location phrase to trigger the prompt.
				if(response.toString().contains("允许APP定位")){
					
					GPSNotice();
				}
				
				
				
			}
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				
				Logger.i(TAG, response.toString());
				showToast(response.toString());
				
				if(response.toString().contains("定位")){
					
					GPSNotice();
				}
			}
		};
		YxhdHttpImpl.getallpickupstore(this, asyncHttpClient, params, response);
	}
	
	/**
	 * Requests the app configuration for the given city name, URL-encoded as UTF-8 before it goes
	 * into the params; an empty name sends no city. On success the config is saved and parsed,
	 * three broadcasts go out in order (area changed, pickup update, close), and then this
	 * activity finishes.
	 */
	private void reloadConfig(String area){
		RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(area))
			try {
				params.put("city", URLEncoder.encode(area,"utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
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
				Logger.i(TAG, response.toString());
				
				
				
				//存储使AppConfig切换
				YxhdCustomApp.getApp().getAppHConfig().saveAndParesr(response);
				
				Intent intent = new Intent("com.cn.yxhd.area.changed");
				sendBroadcast(intent);
				
			
				Intent i=new Intent("com.cn.h.yxhd.updatepickup.action");
	            sendBroadcast(i);
				
                Intent intent2 = new Intent("com.cn.h.yxhd.close");
                
				
				sendBroadcast(intent2);
				
				
				finish();
				

				
			}
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {}
		};
		YxhdHttpImpl.B2_custom(this, asyncHttpClient, params, response);
	}
	
	
	
	/**
	 * Posts the chosen store id via choosepickupstire. Only a success body whose change_city
	 * equals "1" (case-insensitive) goes further: an SArea is built from id, islocation, city,
	 * showcity and range_url, stored as the default area, and reloadConfig is called with its city
	 * name. A failure shows the msg field as a toast.
	 */
	protected  void setJz(String pickupid) {
		RequestParams params = new RequestParams();
		if(null != pickupid)
			params.put("pickupstoreid", pickupid);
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
				Logger.i(TAG, response.toString());
				
				
				String changedCity = response.optString("change_city");
				
				// optString returns an empty string for a missing key, so this comparison does not
				// throw when change_city is absent.
				if(changedCity.equalsIgnoreCase("1")){
					
					SArea sArea = new SArea();
					sArea.type = 1;
					sArea.areaid = response.optInt("id");
					sArea.islocation = response.optInt("islocation");
					sArea.areaName = response.optString("city");
					sArea.showcity =  response.optString("showcity");
					sArea.url = response.optString("range_url");
				
					YxhdCustomApp.getApp().getCoreManager().setDefaultSArea(sArea);   //存
				    
					reloadConfig(sArea.areaName);// 城市切换
				}
			}
				
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				 Logger.i(TAG, response.toString());
				 showToast(response.optString("msg"));
				
			}
		};
		YxhdHttpImpl.choosepickupstire(this, asyncHttpClient, params, response);
	}

	private LayoutInflater inflater;
	/**
	 * Rebuilds the store container from scratch: it clears old rows, sets the remark header,
	 * inflates one row per address and stores the row in slp.item so later selection code can
	 * reach it. When remark is empty, textView133 keeps whatever text it already had.
	 */
	protected void refreshUI(ArrayList<SelfNewPickupAddress> list,String remark) {
		
		zitidian.removeAllViews();
		
		if(!TextUtils.isEmpty(remark)){//说明
			
		    String tmp = remark.trim();
		    // Only the first two characters are colored red, matching the two-character prefix
		    // tested. For example, a remark of "说明：..." gets red on "说明" and the default color on
		    // the rest.
		    if(tmp.startsWith("说明")){
		    	
		    	SpannableStringBuilder style=new SpannableStringBuilder(tmp);  
		    	style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		    	textView133.setText(style);
		    	
		    }else{
		    	textView133.setText(tmp);
		    }
			
		}
		
		
		
		final int len = list.size();
		for (int i = 0;i < len;i ++) {
			
			 SelfNewPickupAddress slp = list.get(i);
			
			Logger.i(TAG,i+" -- "+slp.name);
			
			View child = inflater.inflate(R.layout.view_zitidian_item, null);
			zitidian.addView(child);
			
			
			
			Logger.i(TAG, slp.address);

			TextView ziti_name =  ((TextView) child.findViewById(R.id.ziti_name));
			ziti_name.setText(slp.name);
			
			TextView ziti_address =((TextView) child.findViewById(R.id.ziti_address));
			ziti_address.setText(slp.address);
			
			TextView ziti_time = ((TextView) child.findViewById(R.id.ziti_time));
			ziti_time.setText(slp.time);
			
			TextView ziti_tel = ((TextView) child.findViewById(R.id.ziti_tel));
			ziti_tel.setText(slp.tel);
			
			TextView ziti_distance = ((TextView) child.findViewById(R.id.ziti_distance));
			ziti_distance.setText(slp.distance);
			
			TextView remark_cheap =( (TextView) child.findViewById(R.id.ziti_cheap));
			remark_cheap.setText(slp.remark);
			
			slp.item = child;
			// Captures the position, not the object. The click handler re-reads the shared list at
			// that index, so it relies on the list still matching the rows drawn.
			final int id = i;
			child. setOnClickListener(new OnClickListener() {
				
				
			@Override
				public void onClick(View v) {
				    ArrayList<SelfNewPickupAddress>  list = selfNewPickupAddresses.getData();//所有数据
				    final  SelfNewPickupAddress  snp = list.get(id);
				   
				    // A store flagged otherCity "1" is not selected locally; confirming the dialog
				    // sends its id to setJz, which may switch the area and finish the activity.
				    if(snp.otherCity!=null && snp.otherCity.equalsIgnoreCase("1")){
				    	
				    	
				    new AlertDialog.Builder(PeisongSelectActivity.this)  .setTitle("区域切换") 

              	.setMessage("该吉栈为其他区域吉栈，是否切换区域，下单到该吉栈?")
              	.setNegativeButton("取消", new DialogInterface.OnClickListener() {

              					@Override
              					public void onClick(DialogInterface dialog, int which) {
              						
              						
              						
              						
              					}
              				})  
              				
              				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

              					@Override
              					public void onClick(DialogInterface dialog, int which) {
              						
              						setJz(snp.pickupstoreid+"");

              					}
              				})  
              				.create().show();
				    	
				    	
				    	
				    }else{
                         setChecked(id);
				    	
				    }
				    
				}
			});
		}
		// Preselection runs only when rows were drawn, because setCheckedByStore ends by indexing
		// into the list.
		if (len > 0) {
			setCheckedByStore(pickupstoreid);
		}
	}
	
	/**
	 * Resets every row's check marker to the unselected drawable, remembers the last index whose
	 * pickupstoreid equals storeId, and selects that row. With no match, remId stays 0 and the
	 * first store is selected. For example, a launch without the extra passes storeId 0; if no
	 * store has id 0, row 0 is selected.
	 */
	private void setCheckedByStore(int storeId) {
		int remId = 0;
		ArrayList<SelfNewPickupAddress> list = selfNewPickupAddresses
				.getData();
		final int len = list.size();
		for (int i = 0;i < len;i ++) {
			SelfNewPickupAddress slp = list.get(i);
			View v = slp.item;
			v.findViewById(R.id.check).setVisibility(View.VISIBLE);
			v.findViewById(R.id.check).setBackgroundResource(R.drawable.payselect_i); //非
			if (slp.pickupstoreid == storeId) {
				remId = i;
			}
		}
		setChecked(remId);
	}
  // 当前选中项的下标
	private int currentCheckedIndex=-1;   
	/**
	 * Marks one row as selected: every row gets dark name text and the ch2 marker, then the chosen
	 * row gets green text and the ch marker. Its index is saved in currentCheckedIndex, which
	 * starts at -1 to mean nothing is chosen and is read by the confirm button. An otherCity row
	 * at the index changes nothing, so the previous selection stays in place.
	 */
	private void setChecked(int index) {
		ArrayList<SelfNewPickupAddress> list = selfNewPickupAddresses.getData();//所有数据
		SelfNewPickupAddress snp = list.get(index);
		
		if(snp.otherCity!=null && snp.otherCity.equalsIgnoreCase("1")){
			   
		}else{
		for (SelfNewPickupAddress slp : list) {
			View v = slp.item;
			View  tv =  v.findViewById(R.id.ziti_name);
			((TextView)tv).setTextColor(Color.rgb(24, 24, 24));
			v.findViewById(R.id.check).setVisibility(View.VISIBLE);
			v.findViewById(R.id.check).setBackgroundResource(R.drawable.ch2);
		}
		View v = snp.item;
		View  tv =  v.findViewById(R.id.ziti_name);
		((TextView)tv).setTextColor(Color.rgb(45, 202, 121));
		v.findViewById(R.id.check).setVisibility(View.VISIBLE);
		v.findViewById(R.id.check).setBackgroundResource(R.drawable.ch);
		currentCheckedIndex = index;
		
		zitidian.invalidate();
		}
	}
	
	@Override
	public void onResume() {
		
		// Loading on every resume also refreshes the list after the user returns from the location
		// settings screen opened by GPSNotice.
		loadData();
		
		
		super.onResume();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// topbar_left and btn_cancel both just close the activity without setting a result.
		case R.id.topbar_left:
			finish();
			break;
		// With an empty collection the activity cancels. Otherwise PEISONG_TYPE becomes
		// PEISONG_TYPE_ZITIDIAN, and if a row is selected, that store's fields go back as extras
		// with RESULT_OK; with no selection the result is RESULT_CANCELED.
		case R.id.btn_ok:
			if (selfNewPickupAddresses.getData().size() == 0) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			PEISONG_TYPE = PEISONG_TYPE_ZITIDIAN;
			Intent data = new Intent();
			data.putExtra(PEISONG_TYPE_KEY, PEISONG_TYPE);
			if (PEISONG_TYPE == PEISONG_TYPE_ZITIDIAN &&
					currentCheckedIndex != -1) {
				SelfNewPickupAddress slp = selfNewPickupAddresses.getData().get(currentCheckedIndex);
				
				data.putExtra("address", slp.address);
				data.putExtra("distance", slp.distance);
				data.putExtra("name", slp.name);
				data.putExtra("pickupstoreid", slp.pickupstoreid);
				data.putExtra("time", slp.time);
				data.putExtra("tel", slp.tel);
				
				data.putExtra("open_dispatch", slp.openDispatch);
				data.putExtra("open_dispatch_remark", slp.openDispatchRemark);
				data.putExtra("open_dispatch_url", slp.openDispatchUrl);
				data.putExtra("datelist", slp.datelist);
				data.putExtra("dispatch_fee", slp.dispatch_fee);
				data.putExtra("dispatch_remark", slp.dispatch_remark);
				data.putExtra("dispatch_fee_remark", slp.dispatch_fee_remark);
				data.putExtra("dispatch_range", slp.dispatch_range);
				
				
				
				setResult(RESULT_OK,data);
			} else {

				setResult(RESULT_CANCELED);
			}
			finish();
			break;
			
			
		//不选择吉栈
		case R.id.un_pickupstore:
		
			// Declining a store returns RESULT_OK carrying only PEISONG_TYPE_WULIU, so the caller
			// tells this apart from a cancel by the result code.
			PEISONG_TYPE = PEISONG_TYPE_WULIU;
			
			Intent dataNo = new Intent();
			dataNo.putExtra(PEISONG_TYPE_KEY, PEISONG_TYPE);
			setResult(RESULT_OK,dataNo);
			finish();
			
			break;
			
			
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
