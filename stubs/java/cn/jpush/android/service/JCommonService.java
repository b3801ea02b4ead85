// Stand-in for the JPush SDK's JCommonService, the service the app subclasses for JPush: with no
// JPush here it offers no binding. Written from this app's calls only.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
