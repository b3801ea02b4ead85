/*
 * Turns scheduled alarm broadcasts into push-service work. A ping or keepalive action first takes
 * a wakelock through PushService and then runs the matching PushService action; any other action
 * or a null one is ignored.
 */
package com.landeno.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    public static final String ACTION_PING = "cn.rrkd.push.intent.PING";
    public static final String ACTION_KEEPALIVE = "cn.rrkd.push.intent.KEEPALIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(ACTION_PING)) {
                // The wakelock call comes before the action so the device can stay awake while the
                // work is handed over.
                PushService.maybeAquireWakelock(context);
                PushService.actionPing(context);
            } else if (action.equals(ACTION_KEEPALIVE)) {
                PushService.maybeAquireWakelock(context);
                PushService.actionKeepalive(context);
            }
        }
    }
    
}
