package com.h.app.base;

import android.content.Intent;
import android.webkit.WebView;

/**
 * The activity list page of the home screen. App links are routed as on any activity page, and
 * every other link opens in a new activity page so the list stays behind it.
 */
public class HuodongListWebViewActivity extends HuodongWebViewActivity {

	@Override
	public boolean dispacthJs(WebView view, String myurl, String oldUrl) {
		// The page's own routing goes first; false means a plain link it would load in place.
		if (super.dispacthJs(view, myurl, oldUrl)) {
			return true;
		}
		// The raw link is opened, as the WebView would have loaded it in place.
		Intent intent = new Intent(this, HuodongWebViewActivity.class);
		intent.putExtra("web_url", oldUrl);
		intent.putExtra("title", "");
		startActivity(intent);
		return true;
	}
}
