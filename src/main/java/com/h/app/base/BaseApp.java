package com.h.app.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 应用基类：设备标识、定位开关和日志路径。
 */
public class BaseApp extends Application {

	private static final String PREF_NAME = "base_app";
	private static final String KEY_UNIQUE_ID = "unique_id";

	/**
	 * 系统定位（GPS或网络）是否打开
	 */
	public static boolean GPSOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 定位前申请定位权限；已授予或API 23以下时不做任何事。
	 */
	public static void RequestGps(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
		}
	}

	/**
	 * 设备号取不到时的唯一标识：ANDROID_ID，没有则生成一个UUID保存下来，之后一直相同。
	 */
	public static String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		id = pref.getString(KEY_UNIQUE_ID, null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(KEY_UNIQUE_ID, id).commit();
		}
		return id;
	}

	/**
	 * 设备号，从不返回null：有权限时取TelephonyManager的设备号，否则用getUniqueID。
	 */
	public String getIMEI() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			imei = null;
		}
		if (TextUtils.isEmpty(imei)) {
			imei = getUniqueID(this);
		}
		return imei;
	}

	/**
	 * SIM卡的IMSI，取不到时为""。
	 */
	public String getIMSI() {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imsi = tm.getSubscriberId();
			}
		} catch (Exception e) {
			imsi = null;
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * 设置日志文件目录，交给Logger。
	 */
	public void setLogPath(String path) {
		Logger.setLogFileBasePath(path);
	}
}
