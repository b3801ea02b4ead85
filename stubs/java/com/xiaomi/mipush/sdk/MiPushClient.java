// Stand-in for the Xiaomi push SDK's MiPushClient: no Xiaomi push service is reachable here, so
// registering does nothing (the app's push comes over XMPP). Written from this app's calls only.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}
}
