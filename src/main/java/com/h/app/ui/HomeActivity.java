/*
 * Builds and runs the app's home screen from the shared MyConfig: a swipeable ad banner, a two- or
 * three-tile service layout, an activity image and a one-time notice dialog. Button clicks and
 * config link strings are routed through openLink or fixed listeners to the booking, list and
 * web-view screens. Config changes reach refreshUi through the Observer registered in onStart and
 * removed in onStop, and through the area-change broadcast. Location is watched through
 * requestLocation's observer; each fix is sent to the server by checklocation, and the reply shows
 * or hides loc_tip_can. Receivers registered in onCreate are unregistered in onDestroy, along with
 * the location observer.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.h.app.base.AppHConfig;
import com.h.app.base.AppHConfig.AdInfo;
import com.h.app.base.AppHConfig.MyConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.BaseApp;
import com.h.app.base.HuodongListWebViewActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

public class HomeActivity extends BaseActivity implements OnClickListener, Observer,OnItemClickListener{
	
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private static final String TAG = "HomeActivity.class";

	protected Observer areachangeObserver;

	/**
	 * Observer currently attached to the location listener; requestLocation replaces it and
	 * onDestroy detaches it.
	 */
	protected Observer locaionobserver;

	/**
	 * Backing list handed to imageAdapter in onCreate; refreshUi clears and refills this same
	 * instance and then notifies, so the adapter keeps seeing it. onItemClick casts entries to
	 * HomeActivity.AdEntiey, which holds because refreshUi adds only that subclass.
	 */
	private ArrayList<HomeActivity2.AdEntiey> ads = new ArrayList<HomeActivity2.AdEntiey>(12);
	
	private CircleFlowIndicator indic;
	
	private ViewFlow viewflow;
	
	private View loc_tip_can;

	//洗涤保养
	private TextView	hhh_1;
	private TextView	hhh_txt_1;
	private ImageView	img_hh_1;
	private View		btn_hh1;

	//家电清洗
	private TextView	hhh_2;
	private ImageView	img_hh_2;
	private TextView	hhh_txt_2;
	private View		btn_hh2;

	private ImageAdapter imageAdapter;

	/**
	 * Created in initImagerLoader and used by the adapter, refreshUi and showNoticeDlg, so it must
	 * exist before any of them run.
	 */
	private ImageLoader imageLoader;

	private ImageView homeactivity;
	private View btn_huodong;
	private View btn_huodong_inner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Must run before the ImageAdapter is built below, because the adapter receives
		// imageLoader at construction.
		initImagerLoader();

		hhh_1			= (TextView)	findViewById(R.id.hhh_1);
		hhh_txt_1		= (TextView)	findViewById(R.id.hhh_txt_1);
		img_hh_1		= (ImageView)	findViewById(R.id.img_hh_1);
		btn_hh1			= 				findViewById(R.id.btn_hh1);

		hhh_2			= (TextView)	findViewById(R.id.hhh_2);
		img_hh_2		= (ImageView)	findViewById(R.id.img_hh_2);
		hhh_txt_2		= (TextView)	findViewById(R.id.hhh_txt_2);
		btn_hh2			= 				findViewById(R.id.btn_hh2);
		homeactivity	= (ImageView)	findViewById(R.id.homeactivity);
		btn_huodong		= 				findViewById(R.id.btn_huodong);
		btn_huodong_inner	= 			findViewById(R.id.btn_huodong_inner);
		loc_tip_can	= 			findViewById(R.id.loc_tip_can);
		loc_tip_can.setOnClickListener(this);
		findViewById(R.id.btn_youyanji).setOnClickListener(this);
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		imageAdapter = new ImageAdapter(this, imageLoader, ads);
		viewflow.setAdapter(imageAdapter);
		// While a gesture is in progress, parents are asked not to intercept touches so horizontal
		// swipes stay with the banner; ACTION_UP releases them. Returning false lets ViewFlow
		// still handle the event itself.
		viewflow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					viewflow.requestDisallowInterceptTouchEvent(false);
				}else{
					viewflow.requestDisallowInterceptTouchEvent(true);
				}  
				return false;
			}
		});

		 indic = (CircleFlowIndicator)findViewById(R.id.viewflowindic);
		 viewflow.setFlowIndicator(indic);
		indic.requestLayout();
		AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
		refreshUi(myonfig);


		findViewById(R.id.btn_msg).setOnClickListener(this);
		findViewById(R.id.btn_qiandao).setOnClickListener(this);
		findViewById(R.id.btn_activity).setOnClickListener(this);
		findViewById(R.id.btn_huodong).setOnClickListener(this);
		findViewById(R.id.btn_tucao).setOnClickListener(this);
		
		// Attaches the location observer and starts a request; the login and logout receivers
		// below call it again.
		requestLocation();
		refreshUi(YxhdCustomApp.getApp().getAppHConfig().loadLocalCfg());
		
		
		IntentFilter lgoutfilter = new IntentFilter("com.cn.yxhd.custom.logout");
		registerReceiver(logoutBroadcastReceiver, lgoutfilter);

		IntentFilter filterlogin = new IntentFilter("com.cn.h.yxhd.login.action");
		registerReceiver(loginReceiver,filterlogin);
		
		IntentFilter areaChanged = new IntentFilter("com.cn.yxhd.area.changed");
		// On an area change the config is re-read and the whole UI rebuilt, ads included.
		registerReceiver(areaChangeListener, areaChanged);

		resetAdsHeight();
		GPSNotice();
	}
	BroadcastReceiver loginReceiver = new BroadcastReceiver(){
		@Override public void onReceive(Context context, Intent intent) {
			requestLocation();
		}
	};
	
	/**
	 * Adds a view slot to the shared ad entry; refreshUi always leaves it null.
	 */
	public static class  AdEntiey extends HomeActivity2.AdEntiey{
		public View adView;
	}
	
	/**
	 * Sizes the banner container to the full screen width at a 320:120 ratio, e.g. width 1080
	 * gives height 1080*120/320 = 405 (integer division).
	 */
	private void resetAdsHeight() {
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.adsview);
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		ViewGroup.LayoutParams linearParams = layout.getLayoutParams();
		linearParams.width = width;
		linearParams.height= width*120/320;
		layout.setLayoutParams(linearParams);
	}


	private void initImagerLoader() {
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Images are capped at screen width by 400 and fade in only when UIUtils.hasHoneycombMR1
		// returns true.
		imageLoader = new ImageLoader(this,R.drawable.defalut).setMaxImageSize(width,400).setFadeInImage(UIUtils.hasHoneycombMR1());
	}
	/**
	 * Shows the notice image in a dialog that a touch outside cannot close; the delete icon just
	 * dismisses, while tapping the image dismisses and opens url in HuodongWebViewActivity.
	 */
	private void showNoticeDlg(String img,final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.view_dlg_notice,null);
		ImageView imageView=  (ImageView) v.findViewById(R.id.image);
		imageLoader.get(img, imageView, imageView.getContext().getResources().getDrawable(R.drawable.white));
		ImageView btn_cancel=  (ImageView) v.findViewById(R.id.dialog_delete);
		final Dialog dialog  = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom view is set after show() because AlertDialog installs its own content when
		// first shown, which would replace a view set earlier.
		dialog.getWindow().setContentView(v);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				 dialog.dismiss(); 
			}
		});

		imageView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View arg0) {
				dialog.dismiss();
				
				Intent intent = new Intent(HomeActivity.this, HuodongWebViewActivity.class);
				intent.putExtra("web_url", url);
				intent.putExtra("title","活动");
				HomeActivity.this.startActivity(intent);
				
			}
		});
		
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Resets the later-update flag after leaving; refreshUi reads it through isLaterUpdate to
		// decide whether to call checkUpdate.
		YxhdCustomApp.getApp().getMyAccountManager().setLaterUpdate(-1);
	}
	/**
	 * Only when the location manager has no latest location yet and BaseApp.GPSOpen returns true
	 * is BaseApp.RequestGps called.
	 */
	public void GPSNotice() {
		YxhdCustomApp app = YxhdCustomApp.getApp();
		YxhdLocatonManager lm = app.getLocationManager();
		if(lm.lastestLocaiont == null){
			if (BaseApp.GPSOpen(getApplicationContext())){
				BaseApp.RequestGps(this);
			}
		}
	}

	private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.cn.yxhd.custom.logout".equalsIgnoreCase(intent.getAction())){
				requestLocation();
			}
			
		}
	};
	private BroadcastReceiver areaChangeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 
			AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
			refreshUi(myonfig);
		}   
	};
	@Override
	protected void onDestroy() {
		// A RuntimeException from unregistering is only printed, so the observer removal and
		// super.onDestroy below still run.
		try {
			unregisterReceiver(logoutBroadcastReceiver);
			unregisterReceiver(loginReceiver);
			unregisterReceiver(areaChangeListener);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Detaches the location observer so later fixes no longer reach checklocation for this
		// destroyed activity.
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().deleteObserver(locaionobserver);
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// update() receives the MyConfig as data. onStop removes it again.
		YxhdCustomApp.getApp().getAppHConfig().addObserver(this);
	}
	
	
	@Override
	protected void onResume() {
		// The banner's auto-advance timer runs only between onResume and onPause; exceptions from
		// ViewFlow are ignored both ways.
		try {
			viewflow.startAutoFlowTimer();
		} catch (RuntimeException e) {
		}
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
		try {
			viewflow.stopAutoFlowTimer();
		} catch (RuntimeException e) {
		}
		super.onPause();
	}

	/**
	 * Rebuilds everything driven by the config; a null config leaves the screen unchanged. Steps
	 * run in order: activity image, tile layout, banner ads, update check, then the notice dialog.
	 */
	private void refreshUi(AppHConfig.MyConfig myonfig) {
		if (myonfig != null) {
			// A non-empty homeactivity image takes btn_huodong_inner's place; INVISIBLE keeps the
			// layout space for both.
			if (!TextUtils.isEmpty(myonfig.homeactivity)) {
				btn_huodong_inner.setVisibility(View.INVISIBLE);
				homeactivity.setVisibility(View.VISIBLE);
				imageLoader.get(myonfig.homeactivity, homeactivity, homeactivity.getContext().getResources().getDrawable(R.drawable.white));
			} else {
				btn_huodong_inner.setVisibility(View.VISIBLE);
				homeactivity.setVisibility(View.INVISIBLE);
			}
			
			// An empty homeactivity3 selects the two-tile layout, otherwise the three-tile one;
			// onClick's btn_qiandao, btn_tucao and btn_activity branches test the same field.
			if(TextUtils.isEmpty(myonfig.homeactivity3)){
				refrehUi_12button(myonfig);
			}else{
				refrehUi_126button(myonfig);
			}
			
			//ads
			final int len = myonfig.adlidt.size();
			ads.clear();
			for(int index=0; index < len; index++){
				AdEntiey ae = new AdEntiey();
				AdInfo ai = myonfig.adlidt.get(index);
				ae.adimageurl = ai.adimageurl;
				ae.adlink = ai.adlink;
				ae.type = ai.type;
				ae.adView = null;
				ads.add(ae);
			}
			imageAdapter.notifyDataSetChanged();
			indic.requestLayout();
			// Selection is reset only when there is at least one ad, e.g. an empty adlidt leaves
			// the banner with nothing selected.
			if(imageAdapter.getCount() > 0){
				viewflow.setSelection(0);
			}
			 
			
			if (YxhdCustomApp.getApp().getMyAccountManager().isLaterUpdate() == false) {
				checkUpdate();
			}
			
			//更新活动弹窗消息
			if( myonfig.appactivityurl!= null &&  myonfig.appactivityurl.trim().length()>0){
				if(YxhdCustomApp.getApp().getMyAccountManager().canShowAppNotice(myonfig.appactivityimg)){
					YxhdCustomApp.getApp().getMyAccountManager().setShowAppNotice(myonfig.appactivityimg);
					showNoticeDlg(myonfig.appactivityimg,myonfig.appactivityurl);
				}
			}
		}
	}
	
	
	/**
	 * Two-tile layout: tile 1 always opens navXidiClick, and tile 2 gets its image from
	 * homeactivity2 and its listener from homeactivityurl2. The layout visibility switches below
	 * run only when homeactivityurl2 is non-empty.
	 */
	protected void refrehUi_12button(MyConfig myonfig) {
		//显示洗涤保养 和 家电清洗
		hhh_1.setText("洗涤保养");
		hhh_txt_1.setText("准时取送 洁净护理");
		btn_hh1.setOnClickListener(navXidiClick);

		hhh_2.setText("家电清洗");
		imageLoader.get(myonfig.homeactivity2, img_hh_2, img_hh_2.getContext().getResources().getDrawable(R.drawable.white));
		//活动的跳转
		final String urlid = myonfig.homeactivityurl2;
		if(!TextUtils.isEmpty(urlid)){
			// Exact matches are tested before the prefix branches, so a bare "yxhdactivity:" maps
			// to navXidiClick and never reaches openLink with an empty id. A yxhdcarservice: link
			// leaves the current listener on btn_hh2 unchanged.
			if("yxhdhousekeeping".equalsIgnoreCase(urlid) || "yxhdhousekeeping:".equalsIgnoreCase(urlid)){
				btn_hh2.setOnClickListener(navJiadianClick);
			}else if("yxhdactivity".equalsIgnoreCase(urlid) || "yxhdactivity:".equalsIgnoreCase(urlid)){
				btn_hh2.setOnClickListener(navXidiClick);
			}else if(urlid.startsWith("yxhdactivity:")){
				btn_hh2.setOnClickListener(openLinkClick(urlid));
			}else if(urlid.startsWith("yxhdcarservice:")){
			}else if(urlid.startsWith("goods:")){
				btn_hh2.setOnClickListener(openLinkClick(urlid));
			}else{
				btn_hh2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivity.this, HuodongWebViewActivity.class);
						intent.putExtra("web_url", urlid);
						intent.putExtra("title","活动");
						startActivity(intent);
					}
				});
			}
			
			// Hides homeactivity3, hh_4444_can and hh_5555_can, and shows hh_4_can, hh_5_can and
			// hh_66_can; refrehUi_126button sets the opposite states.
			final View homeactivity3 = findViewById(R.id.homeactivity3);
			homeactivity3.setVisibility(View.GONE);
			final View hh_4_can = findViewById(R.id.hh_4_can);
			hh_4_can.setVisibility(View.VISIBLE);

			final View hh_5_can = findViewById(R.id.hh_5_can);
			final View hh_4444_can = findViewById(R.id.hh_4444_can);
			hh_4444_can.setVisibility(View.GONE);
			hh_5_can.setVisibility(View.VISIBLE);

			final View hh_66_can = findViewById(R.id.hh_66_can);
			final View hh_5555_can = findViewById(R.id.hh_5555_can);
			hh_66_can.setVisibility(View.VISIBLE);
			hh_5555_can.setVisibility(View.GONE);
		}
	}

	/**
	 * Three-tile layout: btn_hh2 first gets a listener from homeactivityurl3, then, if
	 * homeactivityurl2 is non-empty, that listener is replaced by one from homeactivityurl2. Here
	 * the exact tests match only the bare words, and there is no goods: branch, so a goods: value
	 * reaches the web-view branch.
	 */
	protected void refrehUi_126button(MyConfig myonfig) {
		ImageView homeactivity3	= (ImageView)findViewById(R.id.homeactivity3);
		homeactivity3.setVisibility(View.VISIBLE);
		findViewById(R.id.hh_4_can).setVisibility(View.GONE);
		//显示洗涤保养 和 家电清洗
		hhh_1.setText("洗涤保养");
		hhh_txt_1.setText("准时取送 洁净护理");
		btn_hh1.setOnClickListener(navXidiClick);
		
		
		hhh_2.setText("家电清洗");
		imageLoader.get(myonfig.homeactivity2, img_hh_2, img_hh_2.getContext().getResources().getDrawable(R.drawable.white));
		imageLoader.get(myonfig.homeactivity3, homeactivity3, homeactivity3.getContext().getResources().getDrawable(R.drawable.white));
		final String homeactivityurl3 = myonfig.homeactivityurl3;
		if("yxhdhousekeeping".equalsIgnoreCase(homeactivityurl3)){
			btn_hh2.setOnClickListener(navJiadianClick);
		}else if("yxhdactivity".equalsIgnoreCase(homeactivityurl3)){
			btn_hh2.setOnClickListener(navXidiClick);
		}else if(homeactivityurl3.startsWith("yxhdactivity:")){
			btn_hh2.setOnClickListener(openLinkClick(homeactivityurl3));
		}else if(homeactivityurl3.startsWith("yxhdcarservice:")){
		}else{
			btn_hh2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this, HuodongWebViewActivity.class);
					intent.putExtra("web_url", homeactivityurl3);
					intent.putExtra("title","活动");
					startActivity(intent);
				}
			});
		}
		
		
		
		//活动的跳转
		final String urlid = myonfig.homeactivityurl2;
		if(!TextUtils.isEmpty(urlid)){
			if("yxhdhousekeeping".equalsIgnoreCase(urlid)){
				btn_hh2.setOnClickListener(navJiadianClick);
			}else if("yxhdactivity".equalsIgnoreCase(urlid)){
				btn_hh2.setOnClickListener(navXidiClick);
			}else if(urlid.startsWith("yxhdactivity:")){
				btn_hh2.setOnClickListener(openLinkClick(urlid));
			}else if(urlid.startsWith("yxhdcarservice:")){
			}else{
				btn_hh2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivity.this, HuodongWebViewActivity.class);
						intent.putExtra("web_url", urlid);
						intent.putExtra("title","活动");
						startActivity(intent);
					}
				});
			}
			
			// Shows hh_4444_can and hh_5555_can and hides hh_5_can and hh_66_can, but only when
			// homeactivityurl2 is non-empty.
			final View hh_5_can = findViewById(R.id.hh_5_can);
			final View hh_4444_can = findViewById(R.id.hh_4444_can);
			hh_4444_can.setVisibility(View.VISIBLE);
			hh_5_can.setVisibility(View.GONE);

			final View hh_66_can = findViewById(R.id.hh_66_can);
			final View hh_5555_can = findViewById(R.id.hh_5555_can);
			hh_66_can.setVisibility(View.GONE);
			hh_5555_can.setVisibility(View.VISIBLE);
		}
	
	
	}
	
	protected void displayYueButton() {
		hhh_2.setVisibility(View.VISIBLE);
		img_hh_2.setVisibility(View.VISIBLE);
		hhh_txt_2.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		// Pairs with onStart, so config notifications reach update() only while the activity is
		// started.
		YxhdCustomApp.getApp().getAppHConfig().deleteObserver(this);
		super.onStop();

	}

	/**
	 * WashSecondActivity is opened with type 1 and subtype 2 here; navYuyuexiClick uses subtype 1,
	 * startLijixi subtype 0, and navJiadianClick type 2 with no subtype.
	 */
	private OnClickListener navXidiClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity.this, WashSecondActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", 2);
			startActivity(intent);
		}
	};
	
	private OnClickListener carServiceClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};

	private OnClickListener navJiadianClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity.this, WashSecondActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}

	};

	/**
	 * Goes through startLijixi, which checks working hours before opening the booking screen.
	 */
	private OnClickListener navLijixiClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startLijixi();
		}
	};

	private OnClickListener navYuyuexiClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity.this, WashSecondActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", 1);
			startActivity(intent);
		}
	};


	/**
	 * Dispatches clicks for the views registered with this activity in onCreate. Each branch that
	 * reads MyConfig dereferences getMyConfig() directly, so a config must be loaded by then.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With homeactivity3 set this button opens the evaluation list; otherwise a login is
		// required first, and the account's score is passed to the sign-in screen.
		case R.id.btn_qiandao:
		{
			MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
			String homeactivity3 = myonfig.homeactivity3;
			if(!TextUtils.isEmpty(homeactivity3)){
				final Intent intent = new Intent(HomeActivity.this, PingjiaListActivity.class);
				intent.putExtra("from","pingjia");
				intent.putExtra("listtype","1");
				startActivity(intent);
			}else{
				if(!YxhdCustomApp.getApp().getMyAccountManager().isLogin()){
					UIUtils.startLoginActivity(this);
				}else{
					String score = YxhdCustomApp.getApp().getMyAccountManager().getScore();
					UIUtils.startQiandaoActivity(this,score);
				}
			}
		}
		break;
		// Mirrors btn_qiandao: the evaluation list moves to this button when homeactivity3 is
		// empty, and otherwise it opens the activity list at homeactivitylisturl.
		case R.id.btn_tucao:
		{
			
			MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
			String homeactivity3 = myonfig.homeactivity3;
			if(TextUtils.isEmpty(homeactivity3)){
				final Intent intent = new Intent(HomeActivity.this, PingjiaListActivity.class);
				intent.putExtra("from","pingjia");
				intent.putExtra("listtype","1");
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, HuodongListWebViewActivity.class);
				intent.putExtra("web_url", myonfig.homeactivitylisturl);
				intent.putExtra("title", "活动");
				startActivity(intent);
			}
		}
		break;
		case R.id.btn_activity:
		{
			// The intent built here is used only by the else branch.
			Intent intent = new Intent(this, HuodongListWebViewActivity.class);
			MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
			String homeactivity3 = myonfig.homeactivity3;
			if(!TextUtils.isEmpty(homeactivity3)){
				final String urlid = myonfig.homeactivityurl3;
				// With homeactivity3 set, this button follows homeactivityurl3 through openLink
				// instead of the activity list.
				openLink(urlid);
			}else{
				intent.putExtra("web_url", myonfig.homeactivitylisturl);
				intent.putExtra("title", "活动");
				startActivity(intent);
			}
		}
		break;
		// Follows homeactivityurl through openLink, so an empty value does nothing.
		case R.id.btn_huodong:
		{
			final MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
			final String urlid = myonfig.homeactivityurl;
			openLink(urlid);
		}
		break;
		case R.id.loc_tip_can:
		{
			UIUtils.startAreaSelectActivity(this);
		}
		break;
		case R.id.btn_youyanji:
		{
			Intent intent = new Intent(this, ThreeServiceActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.btn_msg:
			UIUtils.startPushMessageActivity(this);
			break;
		case R.id.btn_hh2:
		{
			final MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
			final String urlid = myonfig.homehousekeepingurl;
			openLink(urlid);
		}
		break;
			
		default:
			break;
		}
	}
	/**
	 * Captures urlid as it was at refresh time; the click does not re-read the config.
	 */
	private OnClickListener openLinkClick(final String urlid) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(urlid);
			}
		};
	}

	/**
	 * Routes a link string by its prefix; null or empty does nothing. For example
	 * "yxhdactivity:42" calls loadNetClothtype("42"), "goods:15" loads service info for "15", and
	 * anything without a known prefix opens as a web page with an empty title. Prefix removal uses
	 * replace/replaceAll, which strip every occurrence, not only the leading one.
	 */
	private void openLink(final String urlid) {
		if(!TextUtils.isEmpty(urlid)){
			if(urlid.startsWith("yxhdcarservice:")){
				// car service links are not handled
			}else if(urlid.startsWith("yxhdactivity:")){
				final String servcieId = urlid.replace("yxhdactivity:", "");
				loadNetClothtype(servcieId);
			}else if(urlid.startsWith("yxhdhousekeeping:")){
				final String id = urlid.replaceAll("yxhdhousekeeping:", "");
				// The test is on the whole link, e.g. "yxhdhousekeeping:7" opens
				// ThreeFaDanActivity with id "7", while "yxhdhousekeeping:7|2" goes to
				// webLoadThreeServiceInfo with "7|2".
				if(urlid.contains("jumpselect") || urlid.contains("|")){
					UIUtils.webLoadThreeServiceInfo(this, id);
				}else{
					Intent intent = new Intent(this, ThreeFaDanActivity.class);
					intent.putExtra("housekeepingid",id);
					startActivity(intent);
				}
			}else if(urlid.startsWith("goods:")){
				final String id = urlid.replaceAll("goods:", "");
				UIUtils.webLoadThreeServiceInfo(this, id);
				
			}else{
				Intent intent = new Intent(this, HuodongWebViewActivity.class);
				intent.putExtra("web_url", urlid);
				intent.putExtra("title", "");
				startActivity(intent);
			}
		}
	}
	
	
	/**
	 * The toast shows the raw configured hours, which may be empty; the 9 and 21 defaults apply
	 * only inside isTodayLijiOngoning.
	 */
	protected void startLijixi() {
		if (!isTodayLijiOngoning()) {
			String worktimebegin = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimebegin;
			String worktimeend = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimeend;

			String info =	"亲，当前不在净美服务时间，您可以使用预约发单哦！" + 
					"净美服务时间：" +		worktimebegin+"点-"+ worktimeend+"点";
			showToast(info);
		} else {
			Intent intent = new Intent(this, WashSecondActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", 0);
			startActivity(intent);
		}
	}
	
	/**
	 * True when the current hour lies in [begin, end), with begin defaulting to 9 and end to 21.
	 * E.g. hour 20: 20-9=11 is non-negative and 20-21=-1 is negative, so true; at hour 21 the
	 * result is false, and at 8 it is false. When begin is not below end, e.g. 22 and 6, every
	 * hour gives false, and a non-integer value makes Integer.valueOf throw NumberFormatException.
	 */
	private boolean isTodayLijiOngoning() {
		boolean ongoing = false;
		// The locale affects calendar rules only; the hour comes from the default time zone.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		String worktimebegin = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimebegin;
		String worktimeend = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimeend;
		
		worktimebegin = TextUtils.isEmpty(worktimebegin)?"9":worktimebegin;
		worktimeend = TextUtils.isEmpty(worktimeend)?"21":worktimeend;
		
		int workbegin = Integer.valueOf(worktimebegin);
		int workend =  Integer.valueOf(worktimeend);
		calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int dhour = hour - workbegin;
		if (dhour >= 0) {
			 dhour = hour - workend;
			if (dhour < 0) {
				ongoing = true;
			}
		}
		return ongoing;
	}

	/**
	 * One client is shared by the activity-type and location requests.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	
	/**
	 * Sends activityid through getclothtype with a progress indicator shown from onStart to
	 * onFinish. On a true result it opens the activity booking screen with the same id and 2, then
	 * calls finisDelay; a false result shows the server's msg, and a transport failure shows the
	 * status code.
	 */
	private void loadNetClothtype(final String acticityid) {
		final RequestParams params = new RequestParams();
		params.put("activityid", acticityid);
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
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络不给力！" + statusCode);
			}
			
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				UIUtils.startFaDanHuodongActivity(HomeActivity.this, acticityid,2);
				finisDelay();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}

		};
		Logger.i(TAG, params.toString());
		YxhdHttpImpl.getclothtype(this, asyncHttpClient, params, response);
	}
	
	public static class NewMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}
	
	
	protected void requestLocation() {
		// Each call removes the previous observer and stores a new one in this field; onDestroy
		// removes the one held here.
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().deleteObserver(locaionobserver);
		locaionobserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				StringBuffer sb = new StringBuffer(256);
				Logger.i(TAG, "locaionobserver ---------");
				// The listener is expected to notify with a BDLocation; a null fix is skipped, so
				// no server check happens.
				BDLocation location = (BDLocation) data;
				if (location != null) {
					checklocation(location.getLongitude(), location.getLatitude());
				}
			}
		};
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().addObserver(locaionobserver);
		YxhdCustomApp.getApp().getLocationManager().requestLocation();
	}
	
	/**
	 * Sends the coordinates through D1_custom. A true result passes an empty string to
	 * refreshLocaitonUi to hide the tip, and a false one passes a non-empty message to show it. No
	 * failure callback is overridden here.
	 */
	protected void checklocation(double lon, double lat){
		final RequestParams params = new RequestParams();
		params.put("lon", Double.valueOf(lon));
		params.put("lat", Double.valueOf(lat));
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				refreshLocaitonUi("");
			}
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				refreshLocaitonUi("您所在的区域不在服务范围内！");
			}
		};
		YxhdHttpImpl.D1_custom(this, asyncHttpClient, params, response);
	}


	/**
	 * Only the emptiness of response matters; the text itself is not displayed. Posting to the
	 * view runs the change on the UI thread whatever thread calls this.
	 */
	protected void refreshLocaitonUi(final String response) {
		loc_tip_can.post(new Runnable() {
			@Override
			public void run() {
				if(TextUtils.isEmpty(response)){
					loc_tip_can.setVisibility(View.GONE);
				}else{
					loc_tip_can.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	/**
	 * Casts the notification data to MyConfig; null data leaves the screen as it is, because
	 * refreshUi returns early.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Logger.i(TAG, "-----update MyConfig");
		MyConfig myConfig = (MyConfig) data;
		refreshUi(myConfig);
	}


	/**
	 * Uses position minus one as the adapter index, e.g. position 1 reads ads entry 0. An entry
	 * with an empty adlink opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		AdEntiey ae = (AdEntiey)imageAdapter.getItem(arg2-1);
		showToast(ae.adlink);
		if(TextUtils.isEmpty(ae.adlink)){
		}else{
			Intent intent = new Intent(HomeActivity.this, HuodongWebViewActivity.class);
			intent.putExtra("title","活动");
			intent.putExtra("web_url", ae.adlink);
			startActivity(intent);
		}
	}


}
