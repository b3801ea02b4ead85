package com.h.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到本应用的系统设置页，让用户打开被拒绝的权限。
 */
public class JumpPermissionManagement {

	/**
	 * Throws ActivityNotFoundException when the system has no such page; callers catch it.
	 */
	public static void getAppDetailSettingIntent(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}
}
