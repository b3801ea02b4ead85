// Stand-in for Umeng share's UMQQSsoHandler: would add QQ as a share platform; no share service is
// reachable here, so adding it changes nothing. Written from this app's calls only.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
