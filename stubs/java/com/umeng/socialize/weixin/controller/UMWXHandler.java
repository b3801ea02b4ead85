// Stand-in for Umeng share's UMWXHandler: would add WeChat (or Moments) as a share platform; no share
// service is reachable here, so adding it changes nothing. Written from this app's calls only.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/** true: the handler stands for Moments rather than a friend. */
	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}
