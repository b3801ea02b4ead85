package com.h.app.ui;

import android.os.Bundle;

import com.h.app.base.AppHConfig;
import com.h.app.base.HuodongWebViewActivity;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.YxhdCustomApp;

/**
 * The invitation page from the config (more_invitation) for the logged-in user. Its
 * yxhdinvitation: and yxhdinvitationlist: links are routed by HuodongWebViewActivity.
 */
public class InviteActivity extends HuodongWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page address is put on the intent before the web page screen reads it.
		AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
		MyAccountManager gm = YxhdCustomApp.getApp().getMyAccountManager();
		String link = myonfig.more_invitation + "?user_mobile=" + gm.getUsername() + "&token=" + gm.getToken();
		getIntent().putExtra("title", "邀请好友");
		getIntent().putExtra("web_url", link);
		super.onCreate(savedInstanceState);
	}
}
