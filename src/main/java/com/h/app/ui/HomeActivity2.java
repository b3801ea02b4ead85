/*
 * Runs the home screen. It shows a banner carousel, a sectioned four-column service grid and a
 * grid of pick ads, all filled from the app config's MyConfig, and routes taps on them through
 * openLink. refreshUi is the central path: it runs from onCreate, from the config observer
 * callback (registered only between onStart and onStop) and from the area-changed broadcast. It
 * refills ads, serviceList and pickAcList in place, because each adapter holds those same list
 * objects, and then notifies the adapters. Login and logout broadcasts rerun requestLocation,
 * which keeps one location observer whose fixes are posted to the server by checklocation. The
 * service grid's height is set by hand once layout gives it a usable measure, gated by
 * gridViewResized.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.BaseApp;
import com.h.app.base.HuodongListWebViewActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.ui.widget.MyGridView;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

public class HomeActivity2 extends BaseActivity implements View.OnClickListener,
		Observer,AdapterView.OnItemClickListener {
	private static final String TAG = "HomeActivity2.class";
	
	private ViewFlow viewflow;

	private ImageView homeactivity;
	private View btn_huodong;
	private View btn_huodong_inner;

	private StickyGridHeadersGridView service_Grid;
	private CircleFlowIndicator indic;

	private ImageAdapter imageAdapter;
	private ServiceStickyGridAdapter serviceAdapter;
	private PickAcAdapter pickAcAdapter;
	private List<AppHConfig.HomeServiceItem> serviceList;
	private List<AdEntiey> pickAcList;
	private ImageLoader imageLoader;
	/**
	 * Shared with imageAdapter: refreshUi clears and refills this same list rather than replacing
	 * it, so the carousel sees new entries after notifyDataSetChanged; 12 is only the initial
	 * capacity.
	 */
	private ArrayList<AdEntiey> ads = new ArrayList<AdEntiey>(12);
	private MyGridView ac_GridView;
	
	/**
	 * A login broadcast restarts the location subscription and the server-side area check.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intents) {
			requestLocation();
		}
	};
	/**
	 * Opens a link taken from the clipboard when the start-jump broadcast arrives; see jumpToWeb.
	 */
	BroadcastReceiver appStartJumpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intents) {
			jumpToWeb();
		}
	};
	
	 private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is compared again even though the filter registered in onCreate
				// already limits this receiver to the logout action.
				if ("com.cn.yxhd.custom.logout".equalsIgnoreCase(intent.getAction())) {
					requestLocation();
				}
			}
		};
	
	private BroadcastReceiver areaChangeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			// Rereads the current in-memory config rather than using anything carried by the
			// intent.
			AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
			refreshUi(myonfig);
		}
	};
	
	/**
	 * Starts the same screen with the same extras (type 1, subtype 2) as openLink's bare
	 * "yxhdactivity" branch.
	 */
	private View.OnClickListener navXidiClick = new View.OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity2.this, WashSecondActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", 2);
			startActivity(intent);
		}
	};
	
	/**
	 * Matches openLink's bare "yxhdhousekeeping" branch: type 2 and no subtype extra.
	 */
	private View.OnClickListener navJiadianClick = new View.OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity2.this, WashSecondActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_home2);
		// Must run before the adapters are built, since ImageAdapter, ServiceStickyGridAdapter and
		// PickAcAdapter all take imageLoader in their constructors.
		initImagerLoader();
		homeactivity = (ImageView) findViewById(R.id.homeactivity);
		btn_huodong = findViewById(R.id.btn_huodong);
		btn_huodong_inner = findViewById(R.id.btn_huodong_inner);

		viewflow = (ViewFlow) findViewById(R.id.viewflow);

		imageAdapter = new ImageAdapter(this, imageLoader, ads);
		viewflow.setAdapter(imageAdapter);
		// ads is still empty here, so the side buffer starts at 0; refreshUi resets it to the real
		// ad count.
		viewflow.setSideBuffer(ads.size());

		viewflow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					viewflow.requestDisallowInterceptTouchEvent(false);
				} else {
					viewflow.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		
		this.findViewById(R.id.select_pick).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without login the user is sent to the login screen and the pick-up list is not
				// opened.
				if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
					showToast("请先注册");
					UIUtils.startLoginActivity(HomeActivity2.this);
					return;
				}
				Intent intent = new Intent(HomeActivity2.this, PeisongListActivity.class);
				startActivity(intent);
			}
		});

		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewflow.setFlowIndicator(indic);
		indic.requestLayout();
		
		//服务，促销
		serviceList = new ArrayList<AppHConfig.HomeServiceItem>();
		pickAcList = new ArrayList<AdEntiey>();
		//服务
		service_Grid = (StickyGridHeadersGridView) findViewById(R.id.service_Grid);
		// Section headers scroll with the grid instead of pinning to the top.
		service_Grid.setAreHeadersSticky(false);
		serviceAdapter = new ServiceStickyGridAdapter(HomeActivity2.this, serviceList,imageLoader);
		service_Grid.setAdapter(serviceAdapter);
		// calGridViewSumWH later reads this value back through reflection (mRequestedNumColumns)
		// to work out the row count.
		service_Grid.setNumColumns(4);
		service_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 服务点击
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes serviceList directly, so it relies on the adapter
						// showing that list in the same order.
						AppHConfig.HomeServiceItem myItem = serviceList.get(position);
						openLink(myItem.subUrl);
					}
				});
		serviceAdapter.notifyDataSetChanged();
		
		//套餐
		ac_GridView = (MyGridView) findViewById(R.id.ac_GridView);
		pickAcAdapter = new PickAcAdapter(HomeActivity2.this, pickAcList,imageLoader);
		ac_GridView.setAdapter(pickAcAdapter);
		pickAcAdapter.notifyDataSetChanged();
		ac_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AdEntiey myItem = pickAcList.get(position);
				openLink(myItem.adlink);
			}
		});
		// The listener stays registered and fires on every layout pass; gridViewResized turns it
		// into a no-op after one successful measurement until initServiceData clears the flag
		// again.
		service_Grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!gridViewResized) {
					resetServiceGridHeight2();
				}
			}
		});

		AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
		// Fills the UI at once from the config already in memory; the locally stored config is
		// applied again further down, and each call rebuilds all three lists.
		refreshUi(myonfig);

		findViewById(R.id.btn_qiandao).setOnClickListener(this);
		findViewById(R.id.btn_activity).setOnClickListener(this);
		findViewById(R.id.btn_huodong).setOnClickListener(this);
		findViewById(R.id.btn_tucao).setOnClickListener(this);

		// 请求更新位置信息
		requestLocation();
		refreshUi(YxhdCustomApp.getApp().getAppHConfig().loadLocalCfg());
		
		// Each of the four receivers registered here is unregistered in onDestroy.
		IntentFilter lgoutfilter = new IntentFilter("com.cn.yxhd.custom.logout");
		registerReceiver(logoutBroadcastReceiver, lgoutfilter);
		
		IntentFilter filterlogin = new IntentFilter("com.cn.h.yxhd.login.action");
		registerReceiver(loginReceiver, filterlogin);
		
		IntentFilter areaChanged= new IntentFilter("com.cn.yxhd.area.changed");
		registerReceiver(areaChangeListener, areaChanged);
		
		IntentFilter startAppJump= new IntentFilter("com.cn.yxhd.startAppJump");
		registerReceiver(appStartJumpReceiver, startAppJump);
		
		// The carousel and block sizes depend only on screen width, so they are set once, after
		// the content has been bound.
		resetAdsHeight();
		resetBlockHeight();
		GPSNotice();
	}
	
	/**
	 * Reads the first clipboard item and, if it contains either marker substring, opens it in the
	 * web view screen. It then clears the clipboard so the same link is not opened again on the
	 * next start-jump broadcast. Any exception, including a clip item with no text, is caught and
	 * only printed.
	 */
	public void jumpToWeb() {
		try {
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager.hasPrimaryClip()) {
				ClipData clipData = clipboardManager.getPrimaryClip();
				if (clipData != null && clipData.getItemCount() > 0) {
					CharSequence text = clipData.getItemAt(0).getText();
					String jumpUrl = text.toString();
					if (jumpUrl != null && 
							(jumpUrl.contains("yxhdjkyj") 
									|| jumpUrl.contains("~jkyj~"))) {
						Intent intent = new Intent(HomeActivity2.this, HuodongWebViewActivity.class);
						intent.putExtra("web_url", jumpUrl);
						intent.putExtra("title", "");
						startActivity(intent);
						clipboardManager.setText(null);
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Copies each config item into a new HomeServiceItem instead of adding the config's own
	 * objects. An exception, such as a null homeService, stops the copy silently and keeps
	 * whatever was copied so far. An empty result falls back to initNoServiceData. Finally the
	 * height goes back to wrap-content and gridViewResized is cleared, so the next layout pass
	 * measures the grid again.
	 */
	private void initServiceData(AppHConfig.MyConfig myonfig){
		serviceList.clear();
		try {
			ArrayList<AppHConfig.HomeServiceItem>	 list = myonfig.homeService;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				AppHConfig.HomeServiceItem ae = new AppHConfig.HomeServiceItem();
				AppHConfig.HomeServiceItem ai = list.get(i);
				ae.sectionId=	(ai.sectionId);
				ae.rowId = ai.rowId;
				ae.headName = ai.headName;
				ae.headRemark = ai.headRemark;
				ae.headUrl = ai.headUrl;
				ae.subName = ai.subName;
				ae.subRemark = ai.subRemark;
				ae.subNameColor=	(ai.subNameColor);
				ae.subImageUrl = ai.subImageUrl;
				ae.subUrl = ai.subUrl;

				serviceList.add(ae);
			}
		} catch (Exception e) {
		}
		
		if (serviceList.size() == 0) {
			initNoServiceData();
		}
		
		gridViewResized = false;
		ViewGroup.LayoutParams params = service_Grid.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 初始为包含,等到重新计算控件时赋值
		service_Grid.setLayoutParams(params);
	}
	
	/**
	 * Unlike initServiceData there is no try block, so an exception from a null homePickAc
	 * propagates to refreshUi.
	 */
	private void initPickAcData(AppHConfig.MyConfig myonfig){
		pickAcList.clear();
		int len = myonfig.homePickAc.size();
		for (int i = 0; i < len; i++) {
			AdEntiey ae = new AdEntiey();
			AppHConfig.AdInfo ai = myonfig.homePickAc.get(i);
			
			ae.adimageurl = (ai.adimageurl);
			ae.adlink = (ai.adlink);
			ae.type = ai.type ;
			ae.adView = null;
			pickAcList.add(ae);
		}
	}
	
	private void resetAdsHeight() {
		RelativeLayout	 tmpadsview = (RelativeLayout) findViewById(R.id.adsview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams linearParams = tmpadsview.getLayoutParams();
		linearParams.width = screenWidth;
		// Fixed 320:120 aspect ratio: a 1080 px wide screen gives a 1080 x 405 px carousel.
		linearParams.height = screenWidth*120/320;
		tmpadsview.setLayoutParams(linearParams);
	}
	
	private void resetBlockHeight() {
		LinearLayout  block_ll = (LinearLayout) findViewById(R.id.block_ll);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// 60 px are taken off the width, then a 320:150 ratio is applied: 1080 becomes 1020 wide
		// and 1020*150/320 = 478 px high (integer division).
		screenWidth -= 60;
		ViewGroup.LayoutParams linearParams = block_ll.getLayoutParams();
		linearParams.width = screenWidth;
		linearParams.height = screenWidth*150/320;
		block_ll.setLayoutParams(linearParams);
		
	}
	/**
	 * True once the grid height has been applied; while false, every global layout pass retries
	 * the sizing.
	 */
	public boolean gridViewResized = false;
	public void resetServiceGridHeight2() {
		// Below 100 px the grid has probably not been laid out with content yet, so a fixed 260 px
		// height is used and the flag stays false so a later pass tries again.
		if (Math.max(service_Grid.getMeasuredHeight(), service_Grid.getHeight()) < 100) {
			errorHeight();
		} else {
			gridViewResized = true;
			calGridViewSumWH(service_Grid);
		}
	}
	
	
	/**
	 * 计算 gridview 的长宽
	 * @param gridView
	 */
	public void calGridViewSumWH(GridView gridView) {
		try {
			// getFieldValue returns 0 when the field cannot be read, so this branch also covers
			// failed reflection; the flag is cleared so the next layout pass retries.
			int numColumns = getFieldValue("mRequestedNumColumns",gridView);
			if(numColumns<1){
				gridViewResized = false;
				return;
			}
			
			int requestedHorizontalSpacing =  getFieldValue("mRequestedHorizontalSpacing",gridView);
			ListAdapter listAdapter = gridView.getAdapter();
			
			if (listAdapter != null) { // check
				int totalHeight = 0;
				int totalWidth = 0;
				int len = listAdapter.getCount();
				
				for (int i = 0; i < len; i++) {
					// A fresh view is inflated for every item (no convertView) and measured with
					// both specs 0, which is UNSPECIFIED, so it reports its natural size.
					View listItem = listAdapter.getView(i, null, gridView);
					listItem.measure(0, 0); // 计算子项View 的宽高
					if (i < numColumns) {
						totalWidth += listItem.getMeasuredWidth(); // 统计第一行总宽度
					}
					if ((i + 1) % numColumns == 0 && (i + 1) != len) {
						if (Build.VERSION.SDK_INT > 16) {
							totalHeight += listItem.getMeasuredHeight() + gridView.getVerticalSpacing(); // 只加一次高度
						} else {
							totalHeight += listItem.getMeasuredHeight(); // 只加一次高度
						}
					}
					
					if ((i + 1) == len) {
						totalHeight += listItem.getMeasuredHeight();
					}
				}
				
				if (len < numColumns) {
					// With fewer items than columns, the column count is lowered to the item count
					// so the items spread across the row.
					gridView.setNumColumns(len);
				}
				
				if (Build.VERSION.SDK_INT > 16) {
					totalWidth += (numColumns-1)*requestedHorizontalSpacing;
				}
				
				ViewGroup.LayoutParams params = gridView.getLayoutParams();
				params.height = totalHeight;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				gridView.setLayoutParams(params);
			}else{
				gridViewResized = false;
			} 
        } catch (Exception e) { 
        	e.printStackTrace();
        	// gridViewResized was already set true by resetServiceGridHeight2, so after an
        	// exception the fixed height stays and no retry happens.
        	errorHeight();
        }
	}
	
	/**
	 * 异常时设置固定高度
	 */
	public void errorHeight() {
		ViewGroup.LayoutParams params = service_Grid.getLayoutParams();
		params.height = 260;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		service_Grid.setLayoutParams(params);
	}

	/**
	 * Looks the name up only among fields declared on GridView itself, makes it accessible and
	 * parses its string form as an int; any failure is printed and 0 is returned.
	 */
	public static int getFieldValue(String attributeName,GridView gridView) {
		int value = 0;
		Field field;
		try {
			field = GridView.class.getDeclaredField(attributeName);
			field.setAccessible(true);
			value = Integer.parseInt(field.get(gridView).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	private void initImagerLoader() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Images are capped at screen width by 400 px; fade-in is only enabled where
		// hasHoneycombMR1 reports true.
		imageLoader = new ImageLoader(this, R.drawable.defalut)
				.setMaxImageSize(screenWidth, 400)
				.setFadeInImage(UIUtils.hasHoneycombMR1());
	}

	/**
	 * Shows a modal image notice that outside taps cannot dismiss. The close button only dismisses
	 * it, while tapping the image dismisses it and opens url in the web view screen.
	 */
	private void showNoticeDlg(String img, final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.view_dlg_notice,
				null);
		ImageView imageView = (ImageView) v.findViewById(R.id.image);

		imageLoader.get(img, imageView, imageView.getContext().getResources()
				.getDrawable(R.drawable.white));

		ImageView btn_cancel = (ImageView) v.findViewById(R.id.dialog_delete);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom view is installed after show() because AlertDialog builds its own content
		// while showing, which would replace a view set earlier.
		dialog.getWindow().setContentView(v);

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(HomeActivity2.this,
						HuodongWebViewActivity.class);
				intent.putExtra("web_url", url);
				intent.putExtra("title", "活动");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		YxhdCustomApp.getApp().getMyAccountManager().setLaterUpdate(-1);
	}
	
	/**
	 * Asks for GPS only when no location fix has been recorded yet and BaseApp.GPSOpen returns
	 * true for this context.
	 */
	public void GPSNotice(){
		YxhdCustomApp.getApp().getLocationManager();
		if (YxhdLocatonManager.lastestLocaiont == null && BaseApp.GPSOpen(getApplicationContext())) {
			BaseApp.RequestGps(this);
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		try {
			// All four calls share one try, so if one throws, the receivers after it stay
			// registered.
			unregisterReceiver(logoutBroadcastReceiver);
			unregisterReceiver(loginReceiver);
			unregisterReceiver(areaChangeListener);
			unregisterReceiver(appStartJumpReceiver);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Removes the observer added by requestLocation so the location listener no longer calls
		// back into this destroyed activity.
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().deleteObserver(locaionobserver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 添加观察者
		YxhdCustomApp.getApp().getAppHConfig().addObserver(this);
	}

	@Override
	protected void onResume() {
		try {
			// The carousel auto-advances only between onResume and onPause; RuntimeExceptions from
			// the timer are ignored.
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
	 * 刷新ui
	 * 
	 * @param myonfig
	 */
	private void refreshUi(AppHConfig.MyConfig myonfig) {
		if (null != myonfig) {
			if (!TextUtils.isEmpty(myonfig.homeactivity)) {
				btn_huodong_inner.setVisibility(View.INVISIBLE);
				homeactivity.setVisibility(View.VISIBLE);

				imageLoader.get(myonfig.homeactivity, homeactivity,
						homeactivity.getContext().getResources()
								.getDrawable(R.drawable.white));
			} else {
				btn_huodong_inner.setVisibility(View.VISIBLE);
				homeactivity.setVisibility(View.INVISIBLE);
			}

			int len = myonfig.adlidt.size();
			ads.clear();

			for (int i = 0; i < len; i++) {
				AdEntiey ae = new AdEntiey();
				AppHConfig.AdInfo ai = myonfig.adlidt.get(i);
				ae.adimageurl= (ai.adimageurl);
				ae.adlink = ai.adlink;
				ae.type = ai.type;
				ae.adView = null;
				ads.add(ae);
			}
			if (ads.size() == 0) {
				try {
					AdEntiey ae = new AdEntiey();
					// The fallback ad is built from SysConfig.fixedHost(); if that throws, the
					// exception is swallowed and the carousel stays empty.
					ae.adimageurl= ("http://" + SysConfig.fixedHost() + ":9001/brand/images/banner_brand.jpg");
					ae.adlink = "http://" + SysConfig.fixedHost() + ":9001/activity_list.html";
					ae.type = 1;
					ae.adView = null;
					ads.add(ae);
				} catch (Exception e) {
				}
			}

			// A side buffer equal to the ad count keeps every carousel page built on both sides of
			// the current one.
			viewflow.setSideBuffer(ads.size()); // 将左右相邻的View都加到buffer中
			imageAdapter.notifyDataSetChanged();
			indic.requestLayout();
			if (imageAdapter.getCount() > 0) {
				// Jumps back to the first page so the indicator and the carousel agree after the
				// data changed.
				viewflow.setSelection(0);
			}
			if (YxhdCustomApp.getApp().getMyAccountManager().isLaterUpdate()) {

			} else {
				checkUpdate();
			}

			if (myonfig.appactivityurl != null
					&& myonfig.appactivityurl.trim().length() > 0
					&& YxhdCustomApp.getApp().getMyAccountManager()
					.canShowAppNotice(myonfig.appactivityimg)) {
				// The image is recorded as shown before the dialog opens, using the same key that
				// canShowAppNotice checks.
				YxhdCustomApp.getApp().getMyAccountManager()
				.setShowAppNotice(myonfig.appactivityimg);
				showNoticeDlg(myonfig.appactivityimg, myonfig.appactivityurl);
			}
			
			// The store name is shown only when logged in and the name is non-empty; otherwise the
			// no-pick placeholder is shown instead.
			if (YxhdCustomApp.getApp().getMyAccountManager().isLogin()  && myonfig.homepickupstorename != null && myonfig.homepickupstorename.length() > 0) {
				this.findViewById(R.id.pickInfo).setVisibility(View.VISIBLE);
				this.findViewById(R.id.nopickview).setVisibility(View.GONE);
				TextView pickNameTextView = (TextView) this.findViewById(R.id.pickname);
				pickNameTextView.setText(myonfig.homepickupstorename);
			} else {
				this.findViewById(R.id.pickInfo).setVisibility(View.GONE);
				this.findViewById(R.id.nopickview).setVisibility(View.VISIBLE);
			}
			
			initServiceData(myonfig);
			initPickAcData(myonfig);
			serviceAdapter.notifyDataSetChanged();
			pickAcAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Builds default service items from an embedded JSON literal. Section index i becomes
	 * sectionId and item index j becomes rowId, so the header adapter groups them by section.
	 * Every entry in the literal has jumplink "yxhdactivity:", which openLink routes to
	 * WashSecondActivity, and the "recomurl" key is never read.
	 */
	private void initNoServiceData() {
		try {
			String tmpString = "[{\"name\":\"洗涤保养\",\"remark\":\"查看更多\",\"jumplink\":\"yxhdactivity:\",\"data\":[{\"name\":\"洗衣\",\"color\":\"278ed9\",\"remark\":\"吉栈优惠活动多，方便又贴心\",\"jumplink\":\"yxhdactivity:\",\"imgurl\":\"http://static.example:9001/images/subtype_img/type_wash.png\",\"recomurl\":\"http://static.example:9001/images/subtype_img/type_hot.png\"},{\"name\":\"鞋类\",\"color\":\"42d692\",\"remark\":\"方便快捷，深度清洁\",\"jumplink\":\"yxhdactivity:\",\"imgurl\":\"http://static.example:9001/images/subtype_img/type_shoeandbox_new4.png\",\"recomurl\":\"http://static.example:9001/images/subtype_img/type_new.png\"},{\"name\":\"家居\",\"color\":\"f56545\",\"remark\":\"深度洁净污渍，全面消灭细菌螨虫\",\"jumplink\":\"yxhdactivity:\",\"imgurl\":\"http://static.example:9001/images/subtype_img/type_furniture.png\",\"recomurl\":\" \"},{\"name\":\"皮具\",\"color\":\"7A2E00\",\"remark\":\"十年经验，单件护理，专业用心\",\"jumplink\":\"yxhdactivity:\",\"imgurl\":\"http://static.example:9001/images/subtype_img/type_fur_new3.png\",\"recomurl\":\" \"}]}]";
			JSONArray serviceInfo = new JSONArray(tmpString);
			int servicelen = serviceInfo.length();
			for (int i = 0; i < servicelen; i++) {
				JSONObject head = serviceInfo.getJSONObject(i);
				String headName = head.optString("name");
				String headRemark = head.optString("remark");
				String headUrl = head.optString("jumplink");
				JSONArray array = head.optJSONArray("data");
				// optJSONArray returns null when "data" is missing; the resulting exception is
				// caught below and only printed, keeping the items already added.
				for (int j = 0; j < array.length(); j++) {
					JSONObject json = array.getJSONObject(j);
					AppHConfig.HomeServiceItem service = new AppHConfig.HomeServiceItem();
					service.sectionId=(i);
					service.rowId = j;
					service.headName=(headName);
					service.headRemark= (headRemark);
					service.headUrl=(headUrl);
					service.subName= (json.optString("name"));
					service.subRemark= (json.optString("remark"));
					service.subNameColor= (json.optString("color"));
					service.subUrl= (json.optString("jumplink"));
					service.subImageUrl= (json.optString("imgurl"));
					serviceList.add(service);
				}
			}
		} 
		 catch (Exception e) {
				e.printStackTrace();
			}  
	}
	

	@Override
	protected void onStop() {
		YxhdCustomApp.getApp().getAppHConfig().deleteObserver(this);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Only the btn_qiandao, btn_activity, btn_huodong and btn_tucao listeners are set in
		// onCreate; other ids reach this switch only if set elsewhere.
		int id = v.getId();
		switch (id) {

		case R.id.btn_huodong: {
			AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig()
					.getMyConfig();
			// The activity banner's target goes through the same link routing as grid items, so
			// custom schemes work here too.
			String urlid = myonfig.homeactivityurl;
			openLink(urlid);
			break;
		}
		case R.id.btn_activity: {
			Intent intent = new Intent(HomeActivity2.this,
					HuodongListWebViewActivity.class);
			intent.putExtra(
					"web_url",
					YxhdCustomApp.getApp().getAppHConfig().getMyConfig().homeactivitylisturl);
			intent.putExtra("title", "活动");
			startActivity(intent);
			break;
		}
		case R.id.btn_tucao:
			YxhdCustomApp.getApp().getAppHConfig()
					.getMyConfig();

			Intent intent = new Intent(HomeActivity2.this, PingjiaListActivity.class);
			intent.putExtra("from", "pingjia");
			intent.putExtra("listtype", "1");
			startActivity(intent);
			break;
		case R.id.btn_qiandao:
			// Without login the user is sent to login; otherwise the account's score string is
			// passed to the sign-in screen.
			if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
				UIUtils.startLoginActivity(HomeActivity2.this);
			} else {
				// 跳转签到页
				String score = YxhdCustomApp.getApp().getMyAccountManager()
						.getScore();
				UIUtils.startQiandaoActivity(HomeActivity2.this, score);
			}

			break;
		case R.id.btn_msg:
			UIUtils.startPushMessageActivity(HomeActivity2.this);
			break;
		}
	}

	/**
	 * Routes a link string by scheme, and the order of the checks matters. Empty links and
	 * "yxhdcarservice:" links do nothing. The exact matches "yxhdactivity" and "yxhdactivity:" are
	 * tested before the "yxhdactivity:" prefix, so a bare scheme opens WashSecondActivity while
	 * "yxhdactivity:42" loads activity "42" from the server. Anything that matches no scheme opens
	 * as a plain URL in the web view screen.
	 */
	private void openLink(String urlid) {
		if (TextUtils.isEmpty(urlid)
				|| urlid.startsWith("yxhdcarservice:")) {

		} else if (urlid
				.equalsIgnoreCase("yxhdactivity:")
				|| urlid.equalsIgnoreCase("yxhdactivity")) {
			Intent intent = new Intent(HomeActivity2.this,
					WashSecondActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", 2);
			startActivity(intent);
		} else if (urlid
				.equalsIgnoreCase("yxhdhousekeeping:")
				|| urlid.equalsIgnoreCase("yxhdhousekeeping")) {
			Intent intent = new Intent(HomeActivity2.this,
					WashSecondActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}  else if (urlid.startsWith("yxhdactivity:")) {
			String servcieId = urlid
					.replace("yxhdactivity:", "");
			loadNetClothtype(servcieId);
		} else if (urlid.startsWith("yxhdbindpickup:")) {
			if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
				showToast("请先注册");
				UIUtils.startLoginActivity(HomeActivity2.this);
				return;
			}
			Intent intent = new Intent(HomeActivity2.this, PeisongListActivity.class);
			startActivity(intent);
		}
		 else if (urlid.startsWith("yxhdhousekeeping:")) {
			// replaceAll treats the first argument as a regex; this pattern has no special
			// characters, so it strips the prefix literally. For example "yxhdhousekeeping:5|x"
			// gives id "5|x" and, because of the "|", goes to webLoadThreeServiceInfo.
			String id = urlid.replaceAll("yxhdhousekeeping:", "");
			if (urlid.contains("jumpselect") || urlid.contains("|")) {
				UIUtils.webLoadThreeServiceInfo(HomeActivity2.this, id);
			} else {
				Intent intent = new Intent(HomeActivity2.this, ThreeFaDanActivity.class);
				intent.putExtra("housekeepingid", id);
				startActivity(intent);
			}
		}  else if (urlid.startsWith("goods:")) {
			// The whole remainder after "goods:" is passed on as the goods id.
			String id = urlid.replaceAll("goods:", "");
			UIUtils.webLoadGoodsInfo(HomeActivity2.this, id);
		} else {
			Intent intent = new Intent(HomeActivity2.this,
					HuodongWebViewActivity.class);
			intent.putExtra("web_url", urlid);
			intent.putExtra("title", "");
			startActivity(intent);
		}
	}

	/**
	 * One client instance serves both loadNetClothtype and checklocation.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * Posts the activity id to the server with a progress indicator shown from onStart to
	 * onFinish. A successful reply opens the activity order screen with the same id and mode 2, an
	 * unsuccessful reply shows the server's "msg", and a transport failure shows a toast with the
	 * status code.
	 */
	private void loadNetClothtype( final String acticityid)
	{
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
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showToast("网络不给力！"+statusCode);
			}
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,JSONObject response) {
				Logger.i(TAG, response.toString());
				UIUtils.startFaDanHuodongActivity(HomeActivity2.this,acticityid,2); 
			}
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};
		Logger.i(TAG, params.toString());
		YxhdHttpImpl.getclothtype(HomeActivity2.this, asyncHttpClient, params, response);
	}
	
	/**
	 * Removes the previous observer before creating a new one, so repeated calls from onCreate and
	 * the login and logout broadcasts leave only one observer from this activity registered. It
	 * then triggers a fresh location request, whose result arrives in update as a BDLocation.
	 */
	protected void requestLocation() {
		YxhdCustomApp.getApp().getLocationManager().getLocationListener().deleteObserver(locaionobserver);
		locaionobserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				StringBuffer sb = new StringBuffer(256);
				Logger.i(TAG,"locaionobserver ---------");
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
	 * Sends the fix to the server. A successful reply passes an empty string to refreshLocaitonUi,
	 * and an unsuccessful one passes the out-of-service-area message.
	 */
	protected void checklocation(double lon ,double lat) {
		
		RequestParams params = new RequestParams();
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
		YxhdHttpImpl.D1_custom(HomeActivity2.this, asyncHttpClient, params, response);
	}

	protected void refreshLocaitonUi(String response) {
	}

	public static class NewMsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			return;

		}

	}
	/**
	 * AdInfo plus a view slot; every list built here leaves adView null.
	 */
	public static class AdEntiey extends AppHConfig.AdInfo {
		public View adView;
	}

	//自定义服务Adapter
	public class ServiceStickyGridAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter {
		private List<AppHConfig.HomeServiceItem> list;
		private HomeActivity2 context;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param list
		 * @param imageLoader
		 */
		public ServiceStickyGridAdapter(HomeActivity2 context,
				List<AppHConfig.HomeServiceItem> list,ImageLoader imageLoader) {
			this.list = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.imageLoader= imageLoader;
		}

		/**
		 * 条目数量
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 获取条目对象
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 获取条目下标id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取条目布局
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				// 通过LayoutInflater实例化布局
				convertView = mInflater.inflate(R.layout.item_homeservice, parent,
						false);
				// 直接使用上面的辅服view进行findviewById，简单便捷
				mViewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tvTitle);
				mViewHolder.remarkView = (TextView) convertView
						.findViewById(R.id.tvRemark);
				mViewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.ivImage);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			AppHConfig.HomeServiceItem item = list.get(position);
			
			mViewHolder.nameView.setText(item.subName);
			mViewHolder.remarkView.setText(item.subRemark);
			// subNameColor must be bare hex digits that Color.parseColor accepts once "#" is added
			// (for example "ff0000" becomes "#ff0000"); an empty or malformed value makes
			// parseColor throw IllegalArgumentException.
			final String colorString = "#" + item.subNameColor;
			mViewHolder.nameView.setTextColor(Color.parseColor(colorString));
			
			// setBreakStrategy exists only from API 23, hence the version check.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				mViewHolder.remarkView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE); 
			} 
			
			// 设置图片
			imageLoader.get(item.subImageUrl, mViewHolder.imageView,
					  mViewHolder.imageView.getResources()
					  .getDrawable(R.drawable.defalut));
			 
			return convertView;
		}
		/**
		 * 获取头字符串
		 */
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder mHeaderHolder;
			if (convertView == null) {
				mHeaderHolder = new HeaderViewHolder();
				// 通过LayoutInflater实例化布局
				convertView = mInflater.inflate(R.layout.item_homeservice_header, parent,
						false);
				mHeaderHolder.mTextView = (TextView) convertView
						.findViewById(R.id.tvHeader);
				mHeaderHolder.mRemarkView = (TextView) convertView
						.findViewById(R.id.tvMore);
				convertView.setTag(mHeaderHolder);
			} else {
				mHeaderHolder = (HeaderViewHolder) convertView.getTag();
			}
			final AppHConfig.HomeServiceItem item  = list.get(position);
			
				mHeaderHolder.mTextView.setText(item.headName);
				mHeaderHolder.mRemarkView.setText(item.headRemark);
				// A new listener is attached on each bind, so a recycled header always opens the
				// headUrl of its current section.
				mHeaderHolder.mRemarkView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						context.openLink(item.headUrl);
					}
				});
			
			return convertView;
		}

		/**
		 * 头id
		 */
		@Override
		public long getHeaderId(int position) {
			// Items with equal sectionId share one header, so a section's items must sit next to
			// each other in the list.
			return list.get(position).sectionId;
		}

		/**
		 * view辅助类
		 * 
		 */
		public class ViewHolder {
			public TextView nameView;
			public ImageView imageView;
			public TextView remarkView;
		}

		public class HeaderViewHolder {
			public TextView mTextView;
			public TextView mRemarkView;
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		Logger.i(TAG, "-----update MyConfig");
		AppHConfig.MyConfig myonfig = (AppHConfig.MyConfig) data;
		refreshUi(myonfig);
	}
	protected Observer areachangeObserver;
	protected  Observer locaionobserver;
	
	//轮播点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Takes the ad at position minus one from the carousel adapter, shows its link as a toast
		// and routes it through openLink.
		AdEntiey ae = (AdEntiey)(imageAdapter.getItem(position - 1));
		showToast(ae.adlink);
		openLink(ae.adlink);
	}
	
	/**
	 * Adapter over the activity's pickAcList. getItem returns null, so the item click listener in
	 * onCreate reads pickAcList directly.
	 */
	private class PickAcAdapter extends BaseAdapter{
		private Context mContext;
		private List<AdEntiey> mData;
		private ImageLoader imageLoader;
		
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public PickAcAdapter(Context context, List<AdEntiey> mData,ImageLoader imageLoader) {
			super();
			this.mContext = context;
			this.mData = mData;
			this.imageLoader = imageLoader;
		}


		//重载getView方法，在list或grid被创建时会调用getView来添加每个数据
		//position：当前需要显示的数据项编号
		//convertView：当前可以复用的view，避免每次getView时都要重新inflate一个
		//parent:控件的父对象，为了保证控件摆放到其父容器中都是完整的布局
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdEntiey ad = mData.get(position);
			
			/*
			convertView重用
			如果我们将下拉框中的所有样式都inflate出来，那内存就吃不消了。当滑动的时候，
			同样的动作重复执行，每次inflate也浪费时间，这还将导致UI线程繁忙，滑动卡顿。
			所以我们就需要将滑动过程中即将出现的样式缓存起来
			此处用到ViewHolder 缓存view结构
			 */
			
			ViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_homepickac,parent, false);
				viewHolder = new ViewHolder();
				viewHolder.itemImg = ((ImageView) convertView
						.findViewById(R.id.image));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			// Each cell is half the parent width minus 30 px, at a 160:60 ratio: a 1000 px parent
			// gives 470 x 176 px (integer division). The layout params are reapplied on every
			// bind, including recycled views.
			int width = parent.getWidth()/2 - 30;// 减去页面间距
			int height = width*60/160;// 放缩到和即将解析的图片相同比例
			convertView.setLayoutParams(new GridView.LayoutParams(width, height));// 必须设置，否则不显示
			imageLoader.get(ad.adimageurl, viewHolder.itemImg,
					viewHolder.itemImg.getResources().getDrawable(R.drawable.defalut));
			return convertView;
		}
		
		class ViewHolder{
			ImageView itemImg ;
		}
		
	}
	
}
