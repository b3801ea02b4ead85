/*
 * Builds the app's shared managers once in onCreate and serves them through getters for the rest
 * of the client. onCreate installs the crash handler, sets a log directory, then creates the
 * location, recycling, account, tip-sound, push, pickup-address and core managers. getApp and the
 * static getDisplayMetrics both go through the instance stored during onCreate, so they rely on
 * onCreate having run. logout tears down account and push state, announces it by broadcast and
 * restarts the pull service for the logged-out user. A lifecycle callback counts started
 * activities to spot a return from the background and sends config-update and app-jump broadcasts
 * when that happens.
 */
package com.landeno.customclient;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.h.app.base.AppHConfig;
import com.h.app.base.BaseApp;
import com.h.app.base.CrashHandler;
import com.h.app.base.Logger;
import com.h.app.base.YjRecycleManager;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.model.AreaManger;
import com.h.app.ui.pull.PullMsgService;
import com.h.app.ui.widget.picker.SelfNewPickupAddress;
import com.h.app.ui.widget.picker.SelfNewPickupAddresses;
import com.h.app.ui.widget.picker.SelfPickupAddresses;
import com.h.app.util.BitmapCache;
import com.h.push.impl.YxhdPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

/**
 * 客户端app对象，初始化业务相关的管理对象。
 * 继承BaseApp，实现对应的方法。
 */
public class YxhdCustomApp extends BaseApp {
	/**
	 * Assigned at the start of onCreate and never cleared; getApp returns it and getDisplayMetrics
	 * reads through it.
	 */
	private static YxhdCustomApp sDistributeApp = null;

	// 当前位置 管理类
	private YxhdLocatonManager sLocationManager;// 当前位置 管理类
	private YxhdPushManager sYxhdPushManager;

	private MyTipMediaPlay msgPalyer;

	// 我的账户
	private MyAccountManager sMyAccountManager;
	// 回收管理类
	private YjRecycleManager sYjRecycleManager;
	/**
	 * 用户自提时间 地址 操作
	 */
	private SelfPickupAddresses selfPickupAddresses;

	/**
	 * 首页附近自提点地址
	 */
	private SelfNewPickupAddresses selfNewPickupAddresses;

	/**
	 * Not set in onCreate, so it stays null until setSelfNewPickupAddress is called.
	 */
	private SelfNewPickupAddress selfNewPickupAddress;

	/**
	 * Also null until setBitmapCache supplies a cache; onCreate never creates one.
	 */
	private BitmapCache bitmapCache;

	private CoreManager coreManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the managers are built because YjRecycleManager and CoreManager receive
		// sDistributeApp rather than the application context.
		sDistributeApp = YxhdCustomApp.this;
		// Registered before the rest of the setup runs, so the crash handler is already in place
		// during that setup.
		CrashHandler.getInstance().init(getApplicationContext());
		// Log 存放路径
		String path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
		.append(File.separator).append("yxhd").append(File.separator).append("custom")
				.append(File.separator).append("logs").toString();
		// For example, an external storage root of /storage/emulated/0 gives
		// /storage/emulated/0/yxhd/custom/logs.
		setLogPath(path);

		sLocationManager = YxhdLocatonManager.getInstance(getApplicationContext());
		sYjRecycleManager = YjRecycleManager.getInstance(sDistributeApp);
		sMyAccountManager = MyAccountManager.getInstance(getApplicationContext());
		// The account is reloaded right after the instance is fetched, before any later code
		// queries login or install state through it.
		sMyAccountManager.reload();
		msgPalyer = new MyTipMediaPlay(getApplicationContext());

		sYxhdPushManager = YxhdPushManager.getInstance(getApplicationContext());

		// 本地保存的自提点地址
		selfPickupAddresses = SelfPickupAddresses.getInstantce();
		selfNewPickupAddresses = SelfNewPickupAddresses.getInstantce();

		coreManager = CoreManager.getInstance(sDistributeApp);

		// Registered last, so counting only starts once every manager exists.
		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}

	/**
	 * 是否第一次安装或者更新过
	 */
	public boolean isInstallOrUpdate() {
		return sMyAccountManager.isInstallOrUpdate();
	}

	/**
	 * 保存第一次安装和更新后第一次启动的标记。
	 */
	public void updateInsatllOrUpdateFlag() {
		sMyAccountManager.updateInsatllOrUpdateFlag();
	}


	public AreaManger getAreaManger() {
		return coreManager.getAreaManger();
	}

	public CoreManager getCoreManager() {
		return coreManager;
	}

	public SelfPickupAddresses getSelfPickupAddresses() {
		return selfPickupAddresses;
	}

	public SelfNewPickupAddresses getNewSelfPickupAddresses() {
		return selfNewPickupAddresses;
	}

	public SelfNewPickupAddress getSelfNewPickupAddress() {
		return selfNewPickupAddress;
	}

	public void setSelfNewPickupAddress(SelfNewPickupAddress selfNewPickupAddress) {
		this.selfNewPickupAddress = selfNewPickupAddress;
	}

	/**
	 * 显示屏属性
	 * 
	 * @return String 属性
	 * 
	 **/
	public static String getDisplayMetrics() {
		// Builds five newline-terminated lines and logs them at error level before returning them.
		// For example, a 480x800 screen with density 1.5 yields "The absolute width:480pixels" and
		// "The logical density of the display.:1.5" among them.
		String info = "";
		DisplayMetrics dm = sDistributeApp.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
		float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		info += "The absolute width:" + String.valueOf(screenWidth) + "pixels" + "\n";
		info += "The absolute heightin:" + String.valueOf(screenHeight) + "pixels" + "\n";
		info += "The logical density of the display.:" + String.valueOf(density) + "\n";
		info += "X dimension :" + String.valueOf(xdpi) + "pixels per inch" + "\n";
		info += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch" + "\n";
		Logger.e("YxhdCustomApp", info);

		// 屏幕大小
		return info;
	}

	public AppHConfig getAppHConfig() {
		return coreManager.getAppHConfig();
	}

	public static YxhdCustomApp getApp() {
		return sDistributeApp;
	}

	/**
	 * 获取当前位置服务
	 * 
	 * @return 封装的定位对象
	 */
	public YxhdLocatonManager getLocationManager() {
		return sLocationManager;
	}


	public MyTipMediaPlay getMsgPalyer() {
		return msgPalyer;
	}


	/**
	 * 获取帐号信息
	 * 
	 */
	public MyAccountManager getMyAccountManager() {
		return sMyAccountManager;
	}

	/**
	 * 获取推送服务
	 * 
	 * @return 推送服务的封装对象
	 */
	public YxhdPushManager getYxhdPushManager() {
		return sYxhdPushManager;
	}

	/**
	 * 获取易捷回收管理类
	 * 
	 * @return 封装的易捷回收对象
	 */
	public YjRecycleManager getYjRecycleManager() {
		return sYjRecycleManager;
	}

	/**
	 * 未登录时启动消息拉取服务
	 */
	public void startPullmsgService() {
		// Nothing happens for a logged-in user. From Android O onward, startForegroundService is
		// needed to start a service that may run while the app is in the background.
		if (!sMyAccountManager.isLogin()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Intent startIntent = new Intent(this, PullMsgService.class);
				startForegroundService(startIntent);

			} else {
				Intent startIntent = new Intent(this, PullMsgService.class);
				startService(startIntent);
			}
		}
	}


	/**
	 * 关闭消息拉取服务
	 */

	public void stopPullmsgService() {
		// stopService has no effect if the service is not running, so this is harmless to call
		// repeatedly.
		Intent startIntent = new Intent(this, PullMsgService.class);
		stopService(startIntent);
	}

	public void logout() {
		// The account is logged out first, so the isLogin check in startPullmsgService below sees
		// the logged-out state and starts the pull service.
		sMyAccountManager.logout();
		sYxhdPushManager.logoutPushService();
		Intent intent = new Intent();
		intent.setAction("com.cn.yxhd.custom.logout");
		sendBroadcast(intent);
		startPullmsgService();

		Intent updateIntent = new Intent("com.cn.yxhd.updateconfig");
		sendBroadcast(updateIntent);
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	public void setBitmapCache(BitmapCache cache) {
		this.bitmapCache = cache;
	}

	public boolean isCk() {
		return false;
	}

	public void setCk(boolean ck) {

		SharedPreferences jPref = PreferenceManager.getDefaultSharedPreferences(sDistributeApp);
		SharedPreferences.Editor edit = jPref.edit();
		if (edit != null) {
			edit.putBoolean("isck", ck);
			// commit writes synchronously; its boolean result is not checked.
			edit.commit();
		}
	}

	/**
	 * 初始化极光推送并注册小米推送
	 */
	public void regMIPush() {
		// Any exception from either SDK during init or registration is caught and printed, so it
		// never reaches the caller.
		try {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(this);
			MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			// The counter goes up before the check. At launch isForeground starts true, so the
			// count goes from 0 to 1 and no broadcast is sent. After a trip to the background, the
			// count goes from 0 to 1 with isForeground false, so both broadcasts are sent.
			activityAount++;
			if (!isForeground) {
				/**
				 * onActivityStarted在APP启动的时候也会被调用，所以只在从后台回到前台时处理
				 */
				Intent intent = new Intent("com.cn.yxhd.updateconfig");
				sendBroadcast(intent);
				Intent webJumpIntent = new Intent("com.cn.yxhd.startAppJump");
				sendBroadcast(webJumpIntent);
			}
			if (activityAount > 0) {
				isForeground = true;
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			// When one activity opens another, the new one is started before the old one is
			// stopped, so the count goes 1 to 2 to 1 and never reaches 0 while moving between
			// screens.
			activityAount--;
			if (activityAount == 0) {
				isForeground = false;
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};
	/**
	 * Number of activities currently between onActivityStarted and onActivityStopped.
	 */
	private int activityAount = 0;
	/**
	 * Starts true so the first activity start at launch is not treated as a return from the
	 * background.
	 */
	public boolean isForeground = true;
}
