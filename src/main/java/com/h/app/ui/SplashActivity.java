/*
 * Shows the splash layout and starts background services when the user is logged in, or has used
 * the app before and has a saved area. After 1333 ms it routes to the guide, the main screen or
 * area selection. The route is carried by a delayed message: 99 for the first start after install
 * or update, 101 when logged in, 100 otherwise. The handler then checks first use and the saved
 * area. A logged-in user without a saved area triggers loadUserInfoUi, whose server reply decides
 * between storing the returned city and asking the user to pick one.
 */
package com.h.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.SArea;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	protected static final String TAG = "SplashActivity.class";
	/**
	 * Delay in milliseconds before the route message is handled.
	 */
	private static final long shortSplashTime = 1333;
	/**
	 * 获取应用的版本号
	 * @param ctx
	 * @return 版本号，获取失败时为 -1
	 */
	public int getVersionCode(Context ctx) {
		
	    int verCode = -1;
	    try {
	        PackageManager pm = ctx.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
	                PackageManager.GET_ACTIVITIES);
	        if (pi != null) {
	            verCode = pi.versionCode;
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	    	Logger.e(TAG, "an error occured when collect package info", e);
	    }
	    return verCode;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		useUmeng=false;
		YxhdCustomApp app=YxhdCustomApp.getApp();
		// Logged-in users get their info refreshed in the background before any route is chosen.
		if(app.getMyAccountManager().isLogin()){
			app.getMyAccountManager().loadUserInfoSilent();
		}
		
		// The first start after install or update goes to the guide without starting any services.
		if(app.isInstallOrUpdate()){
			handler.sendEmptyMessageDelayed(99, shortSplashTime);
		}else{
			if(app.getMyAccountManager().isLogin()){
				app.getYxhdPushManager().loginPushService();
				YxhdCustomApp.getApp().getYjRecycleManager().init(null);
				YxhdCustomApp.getApp().getLocationManager().requestLocation();
				YxhdCustomApp.getApp().startPullmsgService();
				handler.sendEmptyMessageDelayed(101, shortSplashTime);
			}else{
				if(YxhdCustomApp.getApp().getMyAccountManager().isFirstUse()>0 && YxhdCustomApp.getApp().getCoreManager().isValiateSArea()){//已使用过且已有常用地址，启动各项服务
					app.getYxhdPushManager().loginPushService();
					YxhdCustomApp.getApp().getYjRecycleManager().init(null);
					YxhdCustomApp.getApp().getLocationManager().requestLocation();
					YxhdCustomApp.getApp().startPullmsgService();
				}
				handler.sendEmptyMessageDelayed(100, shortSplashTime);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending route message so nothing is started after this activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Route table: 99 goes to the guide. 100 and 101 go to the guide on first use, and to the main
	 * screen when an area is saved. Otherwise 100 goes to the guide and 101 looks up the user's
	 * city.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 99:
				{//安装或更新后首次启动
					UIUtils.startGuideActivity(SplashActivity.this);
					finish();
				}
				 break;
			case 100:
			case 101:{
					YxhdCustomApp app=YxhdCustomApp.getApp();
					// Logged-in routing loads config at once; not-logged-in routing loads it only
					// once a saved area is confirmed.
					if(msg.what==101){
						app.getAppHConfig().initConfig(null,null);
					}
					//判断是否是第一次使用
					if(app.getMyAccountManager().isFirstUse()<=0){//第一次使用
						UIUtils.startGuideActivity(SplashActivity.this);
						finish();
					}else{
						//判断是否保存常用地址
						if(app.getCoreManager().isValiateSArea()){//如果 常用地址保存了，跳转到Home页面
							if(msg.what==100){
								app.getAppHConfig().initConfig(null,null);
							}
							UIUtils.startMainActivity(SplashActivity.this);
							finish();
						}else{//没有保存过常用地址：未登录进入引导页，已登录获取用户城市
							if(msg.what==100){
								UIUtils.startGuideActivity(SplashActivity.this);
								finish();
							}else{
								loadUserInfoUi();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	private AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
	/**
	 * Asks the server for the user's city. A reply with a city stores it as the default area and
	 * opens the main screen.
	 */
	public void loadUserInfoUi(){
		RequestParams params=new RequestParams();
		YxhdJsonHttpResponse jsonHttpResponse=new YxhdJsonHttpResponse() {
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
				Logger.e(TAG,"-----------------" + response.toString());
				// optString yields an empty string and optInt yields 0 for a missing key, so a
				// reply without a city leads to area selection.
				String city=response.optString("city");
				int cityid=response.optInt("cityid");
				SArea defaultSArea=new SArea();
				defaultSArea.areaid=cityid;
				defaultSArea.areaName=city;
				if(TextUtils.isEmpty(city)){
					Intent intent=new Intent();
					intent.putExtra("from", "splash");
					UIUtils.startAreaSelectActivity(SplashActivity.this,intent);
					finish();
				}else{
					YxhdCustomApp.getApp().getCoreManager().setDefaultSArea(defaultSArea);
					UIUtils.startMainActivity(SplashActivity.this);
					finish();
				}
			}
			// A failed lookup opens area selection, as an empty city does.
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG,response.toString());
				Intent intent=new Intent();
				intent.putExtra("from", "splash");
				UIUtils.startAreaSelectActivity(SplashActivity.this,intent);
				finish();
			}
		};
		YxhdHttpImpl.C3_custom(this, asyncHttpClient, params, jsonHttpResponse );
	}
	
}
