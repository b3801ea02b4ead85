// Stand-in for Umeng analytics' MobclickAgent: no analytics service here, so it records nothing.
// Written from this app's calls only.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
