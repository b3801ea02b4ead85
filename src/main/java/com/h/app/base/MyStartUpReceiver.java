/*
 * Reacts to every broadcast delivered to it by logging in to the app's push service, discarding
 * runtime exceptions so the receiver never crashes.
 */
package com.h.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeno.customclient.YxhdCustomApp;

public class MyStartUpReceiver extends BroadcastReceiver {
	
	public MyStartUpReceiver(){
		super();
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			YxhdCustomApp.getApp().getYxhdPushManager().loginPushService();
		} catch (RuntimeException e) {
		}
	}

}
