// Stand-in for Umeng share's WXCallbackActivity, the screen WeChat opens to hand back a share result:
// no share is ever done here, so it has nothing to hand on and closes at once.
// Written from this app's calls only.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
