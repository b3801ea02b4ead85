// Stand-in for the JPush SDK's WakedResultReceiver, the receiver the app subclasses to hear that the
// app was woken: a broadcast reaching it is handed to onWake. Written from this app's calls only.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakedResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onWake(context, intent.getIntExtra("wakeType", 0));
	}

	public void onWake(Context context, int wakeType) {
	}
}
