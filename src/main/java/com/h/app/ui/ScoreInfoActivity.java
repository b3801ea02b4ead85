/*
 * Shows the user's score above a web page of score activities, and turns taps inside that page
 * into server requests or new screens. The score text starts from the "score" intent extra and is
 * later refreshed through the Observer callback. That callback is registered with the account
 * manager in onCreate and removed in onDestroy. The WebView client catches every link: decoded
 * links beginning with "scoreactivity" go to duihuan, which builds request parameters and posts
 * them through B3_custom, and other links open in HuodongWebViewActivity.
 */
package com.h.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.net.URLDecoder;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ScoreInfoActivity extends BaseActivity implements View.OnClickListener,Observer {

	protected static final String TAG = "ScoreInfoActivity";
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private WebView webView;
	private TextView tv_score_info;
	private TextView tv_score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scroeinfo);
		initTopbar(this);
		findViewById(R.id.topbar_right).setOnClickListener(this);
		setTopbarTitle("我的吉分");
		String score = getIntent().getStringExtra("score");
		findViewById(R.id.bt_querydetail).setOnClickListener(this);
		tv_score_info = (TextView) findViewById(R.id.tv_score_info);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score.setText(score);
		webView = (WebView) findViewById(R.id.webView);
		//启用javascript  
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://app.example:9001/score/score.html");
		//使自定义的WebViewClient可以来处理各种通知事件以及请求
		webView.setWebViewClient(new myWebViewClient());

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//使用WebChromeClient处理JavaScript的对话框等
		webView.setWebChromeClient(new MyWebChromeClient());
		// Pairs with deleteObserver in onDestroy; without that removal the account manager's
		// observer list would keep a reference to the finished activity.
		YxhdCustomApp.getApp().getMyAccountManager().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		YxhdCustomApp.getApp().getMyAccountManager().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Decodes the link and turns each "&"-separated piece into a request parameter. A piece
	 * containing ":" yields activityid from the text after its first colon, and a piece containing
	 * "=" yields a key from the text before the first "=" and a value up to the next one. Pieces
	 * with neither are dropped. For example, "scoreactivity:7&count=2" sends activityid=7 and
	 * count=2.
	 */
	public void duihuan(String url){
		String info= URLDecoder.decode(url);
		boolean isScoreActivity = info.startsWith("scoreactivity");
		String[] pars = info.split("&");
		RequestParams params = new RequestParams(); 
		for (String str : pars) {
			if (str.contains(":")) {
				params.put("activityid", str.split(":", -1)[1]);
			}
			if (str.contains("=")) {
				String[] ids = str.split("=", -1);
				params.put(ids[0],ids[1]);
			}
		}
		// Both outcomes show the server's "msg" field as a toast; only success also asks the
		// account manager to reload user info silently.
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse(){
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,JSONObject response) {
				Logger.i(TAG, response.toString());
				Toast.makeText(ScoreInfoActivity.this, response.optString("msg"), 0).show();
				YxhdCustomApp.getApp().getMyAccountManager().loadUserInfoSilent();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,JSONObject response) {
				Logger.i(TAG, response.toString());
				Toast.makeText(ScoreInfoActivity.this, response.optString("msg"), 0).show();
			}
		};
		YxhdHttpImpl.B3_custom(this, asyncHttpClient, params, response);
	}

	class myWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String info= URLDecoder.decode(url);
			Log.i("===========", info);
			boolean isScore = info.startsWith("scoreactivity");
			if(isScore){
				duihuan(url);
			}else{
				Intent intent = new Intent(ScoreInfoActivity.this, HuodongWebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("web_url", info);
				startActivity(intent);
			}
			return true;
		}
	};

	/**
	 * Logs the alert page's url and otherwise keeps the default handling of alerts and new
	 * windows.
	 */
	public static final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.i("======11=====", url);
			return super.onJsAlert(view, url, message, result);
		}
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {

			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_querydetail:
			UIUtils.startScorelistActivity(this);
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		case R.id.topbar_right:
			AppHConfig config = YxhdCustomApp.getApp().getAppHConfig();
			AppHConfig.MyConfig myonfig = config.getMyConfig();
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "吉分说明");
			intent.putExtra("web_url", myonfig.more_score_remark);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		String score = YxhdCustomApp.getApp().getMyAccountManager().getScore();
		tv_score.setText(score);
	}

}
