// Stand-in for the JPush SDK's JPushInterface: no JPush service is reachable here, so setting it up
// does nothing (the app's push comes over XMPP). Written from this app's calls only.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
