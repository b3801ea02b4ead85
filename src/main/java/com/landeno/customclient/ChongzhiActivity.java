/*
 * Shows the cached account balance and a second amount fetched from the server, redeems a typed
 * code, and hosts a web page whose address comes from the local config. onCreate wires the views,
 * fills in the balance, loads the page and starts loadsyssend. The redeem button is enabled only
 * while the code field has text. submit sends the code through bind, and on success it stores and
 * shows the new balance from the reply. Links tapped in the page open in a separate activity.
 */
package com.landeno.customclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.widget.ClearableEditText;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChongzhiActivity extends BaseActivity implements View.OnClickListener {

	private ClearableEditText active_code;
	private Button btn_active;
	private TextView textView22_money;
	private TextView textView2_money;
	private WebView webView;

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);

		initTopbar(this);

		findViewById(R.id.topbar_right).setOnClickListener(this);
		setTopbarTitle("吉卡");
		findViewById(R.id.btn_active).setOnClickListener(this);

		active_code = (ClearableEditText) findViewById(R.id.active_code);

		textView2_money = (TextView) findViewById(R.id.textView2);
		textView22_money = (TextView) findViewById(R.id.textView22);

		findViewById(R.id.bt_querydetail).setOnClickListener(this);
		
		active_code.addTextChangedListener(watcher);
		
		btn_active = (Button)findViewById(R.id.btn_active);
		btn_active.setOnClickListener(this);
		// The button starts disabled, and the watcher enables it once the field holds any text.
		btn_active.setEnabled(false);

		initTopbar(this);
		setTopbarTitle("吉卡");
		
		
		// This shows the cached balance at once, and submit updates it after a successful redeem.
		String money = YxhdCustomApp.getApp().getMyAccountManager().getAccamt();
		textView2_money.setText(money+"元");
		
		webView = (WebView) findViewById(R.id.webView);
		// support Javascript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		
		AppHConfig   appCfg = YxhdCustomApp.getApp().getAppHConfig();
		AppHConfig.MyConfig mconfig =	appCfg.loadLocalCfg();
		// The page URL is read from the locally stored config, whereas the help link in onClick
		// comes from getMyConfig.
		webView.loadUrl(mconfig.activity_recharge_list);

		// handle link click events
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(ChongzhiActivity.this, HuodongWebViewActivity.class);
				intent.putExtra("web_url", url);
				intent.putExtra("title","充值活动");
				startActivity(intent);
				return true;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview缓存
		
		// History, form data and the cache, including disk files, are cleared each time the screen
		// is created.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		
		loadsyssend();
		
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:

			finish();
			break;
		case R.id.bt_querydetail:

			UIUtils.startJikalistActivity(this);
			
			break;
		case R.id.topbar_right:
			
			AppHConfig   appCfg = YxhdCustomApp.getApp().getAppHConfig();
			AppHConfig.MyConfig  myonfig =	appCfg.getMyConfig();
			
			
			Intent intent = new Intent(ChongzhiActivity.this, WebViewActivity.class);
			intent.putExtra("title","吉卡说明");
			intent.putExtra("web_url", myonfig.more_geekcard_remark);
			startActivity(intent);
			break;
		case R.id.btn_active:

			// Carriage returns and line feeds are stripped and the ends trimmed, so a pasted code
			// spanning several lines is sent as one string. A field holding only spaces sends
			// nothing, even though the watcher has enabled the button.
			String code = active_code.getText().toString().replaceAll("\r", "").replaceAll("\n", "").trim();
			if(!TextUtils.isEmpty(code))
			{
				if(!TextUtils.isEmpty(code.trim()))
					submit(code.trim());
			}
				
				
			break;

		default:
			break;
		}

	}

	/**
	 * Posts geekcode through bind. Both outcomes show the server's msg as a toast.
	 */
	public void submit(String geekcode) {

		RequestParams params = new RequestParams();
		params.put("geekcode", geekcode);

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
				
				// If the reply lacks accamt, this falls back to the stored balance, so the stored
				// and shown values stay as they were.
				String accamt =response.optString("accamt",YxhdCustomApp.getApp().getMyAccountManager().getAccamt());
				YxhdCustomApp.getApp().getMyAccountManager().setAccamt(accamt);
				textView2_money.setText(accamt+"元");
				
				// Clearing the field fires the watcher, which disables the button again.
				active_code.setText("");

			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};

		YxhdHttpImpl.bind(this, asyncHttpClient, params, response);

	}

	/**
	 * Requests the total with no parameters and shows acctotalsend in textView22. On rejection it
	 * shows the server's msg.
	 */
	public void loadsyssend() {

		RequestParams params = new RequestParams();

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				textView22_money.setText(response.optString("acctotalsend")+"元");
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};

		YxhdHttpImpl.getaccsyssend(this, asyncHttpClient, params, response);
	}
	
	
    /**
     * This is created with the object, so it exists before onCreate attaches it. It checks only
     * the length, so whitespace counts as text.
     */
    private TextWatcher watcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			if(s.length()>0){
				btn_active.setEnabled(true);
			}else{
				btn_active.setEnabled(false);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
    	
    };

}
