/*
 * Forwards every broadcast it receives to MessageService and keeps the CPU awake until the service
 * reports that it has started. onReceive points the same intent at MessageService, adds the
 * broadcast result code, and starts the service while holding a shared partial wake lock;
 * finishStartingService releases that lock. Both run under mSync, so the static lock is created
 * once, and acquire and release never interleave.
 */
package com.h.push.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";
	
	/**
	 * Guards the creation, acquire and release of mWk across receiver instances and the service.
	 */
	static final Object mSync = new Object();
	static PowerManager.WakeLock mWk;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			intent.setClass(context, MessageService.class);
			// The result code of this broadcast travels as the int extra "result".
			intent.putExtra("result", getResultCode());
			beginToStartService(context, intent);
		}
	}
	
	private void beginToStartService(Context context, Intent intent) {
		synchronized (mSync) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (mWk == null) {
				mWk = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "push_wake");
				// Not reference counted, so one release frees the lock however many acquire calls
				// came before it.
				mWk.setReferenceCounted(false);
			}
			boolean screenOn = pm.isScreenOn();
			// The lock is taken only while the screen is off; with the screen on, the device is
			// already awake.
			if (screenOn) {
			} else {
				if (!mWk.isHeld()) {
					mWk.acquire();
				}
			}
			context.startService(intent);
		}
	}
	
	/**
	 * Releases the shared wake lock if it has ever been created.
	 */
	public static void finishStartingService(Service service, int startId) {
        synchronized (mSync) {
            if (mWk != null) {
            	mWk.release();
            }
        }
    } 
}
