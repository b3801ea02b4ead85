package com.h.app.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

/**
 * Shows the build and device values the app keeps: version, device ids, push ids, account and
 * area. It is MainActivity's fifth tab, so it never finishes itself.
 */
public class DebugActivity extends BaseActivity {

	private TextView debug_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_info);
		setTopbarTitle("调试信息");
		debug_info = (TextView) findViewById(R.id.debug_info);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every return, as push ids, login and area change while the app runs.
		YxhdCustomApp app = YxhdCustomApp.getApp();
		MyAccountManager gm = app.getMyAccountManager();
		StringBuilder sb = new StringBuilder();
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo("com.landeno.customclient", 0);
			sb.append("versionName: ").append(pinfo.versionName).append("\n");
			sb.append("versionCode: ").append(pinfo.versionCode).append("\n");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("appversion: 77\n");
		sb.append("model: ").append(Build.MODEL).append("  sdk: ").append(Build.VERSION.SDK_INT).append("\n");
		sb.append("imei: ").append(app.getIMEI()).append("\n");
		sb.append("imsi: ").append(app.getIMSI()).append("\n");
		sb.append("uniqueid: ").append(BaseApp.getUniqueID(this)).append("\n");
		sb.append("mipush: ").append(gm.getMiPushId()).append("\n");
		sb.append("jpush: ").append(gm.getJPushId()).append("\n");
		sb.append("login: ").append(gm.isLogin()).append("  user: ").append(gm.getUsername()).append("\n");
		sb.append("city: ").append(gm.getCity()).append("  cityid: ").append(gm.getCityID()).append("\n");
		sb.append("area: ").append(app.getCoreManager().getDefaultSArea().areaName)
				.append("  areaid: ").append(app.getCoreManager().getDefaultSArea().areaid).append("\n");
		sb.append("ck: ").append(app.isCk()).append("\n");
		sb.append(YxhdCustomApp.getDisplayMetrics());
		debug_info.setText(sb.toString());
	}
}
