/*
 * Shows a membership page in a `WebView` with a single join/leave button. The button's text and
 * listener come from the account manager's membership flag. Join or leave sends an empty request
 * to its endpoint; on success the local flag is updated and the button is redrawn, while a failure
 * is only logged. Link navigation inside the page is blocked.
 */
package com.landeno.customclient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.ScoreInfoActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Silences the lint warning raised by enabling JavaScript below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class YijiarenActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "YijiarenActivity";
	private WebView webView;
	private TextView tv_yjrjoin_info;
	private Button bt_join;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijiaren);
		initTopbar(this);
		setTopbarTitle("亿家人");
		tv_yjrjoin_info = (TextView) findViewById(R.id.tv_yjrjoin_info);
		bt_join = (Button) findViewById(R.id.bt_join);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://family-app.example:9001/millionfamily.html");
		// With `myWebViewClient`, taps on links inside the page do not navigate.
		webView.setWebViewClient(new myWebViewClient());// 自定义的
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new ScoreInfoActivity.MyWebChromeClient());
		// The initial button state comes from the locally stored flag, not from the server.
		boolean isYj = YxhdCustomApp.getApp().getMyAccountManager().isEjiaPeople();
		refrehYjUi(isYj);
	}

	/**
	 * Each call replaces the button's listener, so the one button acts as join or leave according
	 * to the last known state.
	 */
	private void refrehYjUi(boolean isYj) {
		if(isYj){
			tv_yjrjoin_info.setText("我是亿家人");
			bt_join.setText("退出亿家人");
			bt_join.setOnClickListener(leaveYjrenClick);
		}else{
			tv_yjrjoin_info.setText("我还不是亿家人");
			bt_join.setText("加入亿家人");
			bt_join.setOnClickListener(joinYjrenClick);
		}
	}
	private View.OnClickListener leaveYjrenClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			leaveYjren();
		}
	};
	
	private View.OnClickListener joinYjrenClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			joinYjren();
		}
	};
	
	/**
	 * Shared by the join and leave requests.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	protected void joinYjren() {
		RequestParams params = new RequestParams();
		// On success the flag is set to 1 and the UI switches to leave mode; on failure only "msg"
		// is logged and the UI is unchanged.
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onStart() {
				showProgress();
			};

			public void onFinish() {
				dissProgress();
			};

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.d(TAG, response.opt("msg"));
				YxhdCustomApp.getApp().getMyAccountManager().setYijiaPeople(1);
				refrehYjUi(true);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.d(TAG, response.opt("msg"));
			}
		};
		Logger.i(TAG, params.toString());
		YxhdHttpImpl.joinmillionfamily(this, asyncHttpClient, params, response);
	}

	protected void leaveYjren() {
		RequestParams params = new RequestParams();
		// Mirror of the join flow: success sets the flag to 0 and switches the button back to join
		// mode.
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onStart() {
				showProgress();
			};

			public void onFinish() {
				dissProgress();
			};

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				YxhdCustomApp.getApp().getMyAccountManager().setYijiaPeople(0);
				refrehYjUi(false);
				Logger.d(TAG, response.opt("msg"));
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.d(TAG, response.opt("msg"));
			}
		};
		Logger.i(TAG, params.toString());
		YxhdHttpImpl.logoutmillionfamily(this, asyncHttpClient, params, response);
	}

	@Override
	public void onClick(View v) {
		// Only the top-bar left button is handled here; `bt_join` uses its own listener fields.
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		}
	}

	class myWebViewClient extends WebViewClient {
		// 点击超级链接时走此方法
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for every URL, so the `WebView` never loads a tapped link, and nothing
			// else is opened either.
			return true;// false系统接管 true自己控制
		}

	}

}
