/*
 * Holds, for the whole process, the push connection and the PushMsgPlayer that displays incoming
 * messages. getInstance creates the single instance lazily with the first context it receives;
 * later contexts are ignored. Login reads the account state from the application and starts
 * PushService with the host from SysConfig, and logout stops it.
 */
package com.h.push.impl;

import android.content.Context;

import com.h.app.base.SysConfig;
import com.landeno.customclient.YxhdCustomApp;
import com.landeno.push.PushService;

public class YxhdPushManager {
	
	private PushMsgPlayer msgPlayer;
	private Context mContxt;
	private YxhdPushManager(Context distributeApp) {
		 this.mContxt = distributeApp;
		 msgPlayer = new PushMsgPlayer(distributeApp);
	}

	/**
	 * Does nothing when no user is logged in; otherwise logs in as the current username.
	 */
	public void loginPushService() {
		if (YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			loginPushService(YxhdCustomApp.getApp().getMyAccountManager().getUsername());
		}
	}
	
	public PushMsgPlayer getMsgPlayer() {
		return msgPlayer;
	}
	
	public void loginPushService(String userName) {
		 try {
			 // Any exception from starting the service is printed and swallowed, so a failed login
			 // leaves the caller no error.
			 PushService.actionInit(mContxt, SysConfig.fixedHost(), 5222, "localhost", userName, "PUSH_PASSWORD_PLACEHOLDER"); 
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	public void logoutPushService() {
		 PushService.actionStop(mContxt);
	}
	
	private static YxhdPushManager pushManager;
	/**
	 * The first call's context is kept for the life of the process, so an application context
	 * should be passed; no synchronization is done around the null check.
	 */
	public static YxhdPushManager getInstance(Context applicationContext) {
		if (pushManager == null) {
			pushManager = new YxhdPushManager(applicationContext);
		}
		return pushManager;
	}

	
}
