/*
 * Receives wake callbacks from the JPush SDK; onWake ignores the wake type.
 */
package com.h.app.ui.push;

import android.content.Context;

import cn.jpush.android.service.WakedResultReceiver;

public class JWakedResultReceiver extends WakedResultReceiver {
    @Override
    public void onWake(Context context, int wakeType) {
        // 请尽量保证不要在此方法内写阻塞代码（如I/O等耗时操作），若需要，则尽量通过handler或者AsyncTask来分担主线程的压力
    }
}
