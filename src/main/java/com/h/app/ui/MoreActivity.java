/*
 * Builds a settings-style tab. Every id in ROWS gets this activity as its click listener, and
 * onClick routes each row to another screen, a web page from the config, a dialog or an action.
 * The last row's text follows the login state: refreshLoginRow sets it at creation, and the
 * receiver resets it on each login or logout broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy. Log out goes through a cached confirm dialog to logout, which calls
 * the server and then clears the local session.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * MainActivity's fourth tab: about, share, invite, the guide, the config's more_* pages, the
 * service phone, the update check and log out. As a tab child it never finishes itself.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "MoreActivity";

	/**
	 * Every id here must exist in activity_more_page, because onCreate calls setOnClickListener on
	 * each findViewById result without a null check; a row left out of this array gets no click
	 * handling.
	 */
	private static final int[] ROWS = { R.id.more_about, R.id.more_share, R.id.more_invite,
			R.id.more_guide, R.id.more_web_about, R.id.more_faq, R.id.more_help, R.id.more_agreement,
			R.id.more_servicedetail, R.id.more_safedetail, R.id.more_bill, R.id.more_pickupstore,
			R.id.more_millionfamily, R.id.more_range, R.id.more_phone,
			R.id.more_update, R.id.more_logout };

	private TextView more_logout;
	private Dialog logoutDialog;
	/**
	 * One client serves the activity's requests and is handed to YxhdHttpImpl.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * Login and logout change the last row between log out and log in.
	 */
	private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshLoginRow();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_page);
		setTopbarTitle("更多");
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		more_logout = (TextView) findViewById(R.id.more_logout);
		// This runs before the receiver is registered, so the row is right even if no broadcast
		// ever arrives.
		refreshLoginRow();
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.login.action");
		// The login and the logout action feed the same receiver, so either change updates the
		// row.
		filter.addAction("com.cn.yxhd.custom.logout");
		registerReceiver(loginStateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// This undoes the registration from onCreate; without it the receiver would outlive the
		// destroyed activity.
		unregisterReceiver(loginStateReceiver);
		super.onDestroy();
	}

	private void refreshLoginRow() {
		boolean isLogin = YxhdCustomApp.getApp().getMyAccountManager().isLogin();
		more_logout.setText(isLogin ? "退出登录" : "登录");
	}

	private void openWeb(String title, String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("web_url", url);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Config and login state are read again on each click, so the rows use current values
		// after a login or a config change.
		AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
		boolean isLogin = YxhdCustomApp.getApp().getMyAccountManager().isLogin();
		switch (v.getId()) {
		case R.id.more_about:
			UIUtils.startAboutActivity(this);
			break;
		case R.id.more_share:
			UIUtils.startShareActivity(this);
			break;
		case R.id.more_invite:
			// Inviting needs a login; without one the login screen opens instead.
			if (isLogin) {
				UIUtils.startInviteActivity(this);
			} else {
				UIUtils.startLoginActivity(this);
			}
			break;
		case R.id.more_guide:
			// GuideActivity finishes back to this tab when it comes from "more".
			Intent guide = new Intent(this, GuideActivity.class);
			guide.putExtra("from", "more");
			startActivity(guide);
			break;
		case R.id.more_web_about:
			// Each web row passes its config field to openWeb unchanged; an empty field is not
			// checked here.
			openWeb("公司介绍", myonfig.more_about);
			break;
		case R.id.more_faq:
			openWeb("常见问题", myonfig.more_faq);
			break;
		case R.id.more_help:
			openWeb("帮助", myonfig.more_help);
			break;
		case R.id.more_agreement:
			openWeb("用户协议", myonfig.more_agreement);
			break;
		case R.id.more_servicedetail:
			openWeb("服务说明", myonfig.more_servicedetail);
			break;
		case R.id.more_safedetail:
			openWeb("质量保障", myonfig.more_safedetail);
			break;
		case R.id.more_bill:
			openWeb("价目表", myonfig.more_bill);
			break;
		case R.id.more_pickupstore:
			openWeb("吉栈说明", myonfig.more_pickupstoreremark);
			break;
		case R.id.more_millionfamily:
			openWeb("亿家人", myonfig.more_millionfamily);
			break;
		case R.id.more_range:
			startRangeUi();
			break;
		case R.id.more_phone:
			callService(myonfig.service_phone);
			break;
		case R.id.more_update:
			// The toast shows only when checkUpdate returns true.
			if (checkUpdate()) {
				showToast("已是最新版本");
			}
			break;
		case R.id.more_logout:
			if (isLogin) {
				showLogoutDialog();
			} else {
				UIUtils.startLoginActivity(this);
			}
			break;
		default:
			break;
		}
	}

	private void callService(String servicePhone) {
		// A null or empty service_phone falls back to the fixed number, so the dialog always has a
		// number to show and dial.
		final String phone = TextUtils.isEmpty(servicePhone) ? "02800000000" : servicePhone;
		Dialog dlg = createSimpleOkCacelDialog("呼叫", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					phone(phone);
				} catch (SecurityException e) {
					// No call permission yet: the app's settings page lets the user grant it.
					getCallPhone(MoreActivity.this);
				}
			}
		}, "取消", null, phone, "联系客服");
		dlg.show();
	}

	private void showLogoutDialog() {
		// The dialog is built once and reused on later clicks.
		if (logoutDialog == null) {
			logoutDialog = createSimpleOkCacelDialog("退出", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			}, "取消", null, "", "确定退出登录？");
		}
		logoutDialog.show();
	}

	/**
	 * Tells the server first, while the token is still sent, then logs out locally whatever the
	 * answer; the logout broadcast refreshes this screen and the others.
	 */
	private void logout() {
		RequestParams params = new RequestParams();
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				// The progress shown here is closed in onFinish, just before the local logout.
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
				YxhdCustomApp.getApp().logout();
				showToast("已退出登录");
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
			}
		};
		YxhdHttpImpl.A4_custom(this, asyncHttpClient, params, response);
	}
}
