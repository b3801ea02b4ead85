/*
 * On each connectivity broadcast the receiver queries the current network itself, and does not
 * read it from the intent extras. On a usable network it sends the strategy change before the
 * ping, so the ping follows the strategy chosen for that network.
 */
package com.landeno.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landeno.push.jabberd.utils.Network;

/**
 * 监听网络变化：网络可用时设置推送保活策略并ping，否则暂停推送。
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private static final String ACTION           = "android.net.conn.CONNECTIVITY_CHANGE";

    private static final String TAG              = "NetworkStatusReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The intent filter may deliver other actions, and only the connectivity-change action is
		// handled.
		if (intent.getAction().equals(ACTION)) {
			if (Network.isNetworkUsable(context)) {
	
				Log.e(TAG,
						"network is ready, type: "
								+ Network.getActiveNetworkType(context)
								+ ", carrier type:"
								+ Network.getActiveCarrierType(context));
				setPushKeepaliveStrategy(context,
						Network.getActiveCarrierType(context));
				PushService.actionPing(context);
			
			} else {
				PushService.actionPause(context);
			}
		}
	}

	/**
	 * 根据不同网络类型设置不同的推送保活策略
	 * @param context
	 * @param carrierType
	 */
	private void setPushKeepaliveStrategy(Context context,int carrierType) {
		String Type = Network.getActiveNetworkType(context);
		// A null network type falls through to the WIFI branch.
		if (Type != null && !Type.equals("WIFI")) {
			switch (carrierType) {
				case Network.CUC_WCDMA: 
					PushService.actionChangeStrategy(context,
							PushService.STABLE_SLOW);
					break;
				case Network.CNC_CDMA: 
					PushService.actionChangeStrategy(context,
							PushService.UNSTABLE_FAST);
					break;
				default:
					PushService.actionChangeStrategy(context,
							PushService.NORMAL);
					break;
			}
		} else {// WIFI
			PushService.actionChangeStrategy(context,
					PushService.NORMAL);
		}
	}
	
}
