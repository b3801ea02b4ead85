/*
 * Login screen: once both fields are non-empty and the agreement box is checked, it sends the
 * username and an MD5 hash of the password through YxhdHttpImpl.A1_Login. On a success reply it
 * stores the login in the account manager, logs into the push service, sends two update broadcasts
 * and closes. A server rejection shows the server's message instead. A receiver registered in
 * onCreate and removed in onDestroy lets other screens close this one through a broadcast. Links
 * open the agreement and privacy pages, registration and password recovery.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.MD5;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	protected final static String TAG = "LoginActivity.class";
	private EditText username, pwd;
	private Button submit;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Checked by default in onCreate; submit refuses to send while it is unchecked.
	 */
	private CheckBox reg_agree_tip;

	/**
	 * Calls finisDelay when the close-login broadcast arrives.
	 */
	private BroadcastReceiver closeLoginReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finisDelay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_login);
		initTopbar(this);
		// INVISIBLE rather than GONE hides the back button but keeps its space in the top bar.
		findViewById(R.id.topbar_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.regist).setOnClickListener(this);
		findViewById(R.id.forget_pwd).setOnClickListener(this);
		setTopbarTitle("登录");
		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);

		submit = (Button) findViewById(R.id.submit);

		this.submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A failed check does nothing, with no message to the user.
				if (checkUserInfo())
				{
					submit();
				}

			}
		});
		// Registered once here and balanced by the unregister in onDestroy.
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close.login");
		registerReceiver(closeLoginReceiver, filter);

		findViewById(R.id.regee_agree_info).setOnClickListener(this);
		findViewById(R.id.regee_pri_info).setOnClickListener(this);
		reg_agree_tip = (CheckBox) findViewById(R.id.reg_agree_tip);
		this.reg_agree_tip.setChecked(true);

	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(closeLoginReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	protected void submit()
	{
		// Shows a toast plus a dialog that cannot be cancelled; its button only closes it, and no
		// request is sent.
		if (!this.reg_agree_tip.isChecked())
		{
			showToast("同意了用户协议和隐私政策，才能登录！");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您还未同意《用户协议》和《隐私政策》！点击同意才能登录！");
			builder.setCancelable(false);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface arg0, int arg1)
				{
				}
			});

			builder.show();
			return;
		}

		// Both values are final so the callback can use them; the request carries the hash, while
		// loginSucess receives the trimmed plain password.
		final String un = username.getText().toString().trim();
		final String pword = pwd.getText().toString().trim();

		RequestParams params = new RequestParams();
		params.add("username", un);
		params.add("pwd", MD5.MD5Encode(pword));
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse()
		{

			// The progress indicator spans the request, being shown at start and hidden at finish.
			@Override
			public void onStart()
			{
				showProgress();
			}

			@Override
			public void onFinish()
			{
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response)
			{
				Logger.i(TAG, response.toString());
				// The account state is stored first; the push login, the two broadcasts and finish
				// follow in that order.
				YxhdCustomApp.getApp().getMyAccountManager().loginSucess(response, un, pword);
				// 登录pushService
				YxhdCustomApp.getApp().getYxhdPushManager().loginPushService();
				// 更新pickup
				Intent intent = new Intent("com.cn.h.yxhd.updatepickup.action");
				sendBroadcast(intent);

				// 刷新一下配置数据
				Intent intent1 = new Intent("com.cn.yxhd.updateconfig");
				sendBroadcast(intent1);

				finish();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response)
			{
				Logger.i(TAG, response.toString());
				// optString yields an empty string when the reply has no "msg" field.
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.A1_Login(this, asyncHttpClient, params, response);
	}

	/**
	 * Whitespace-only input counts as empty: "  " trims to "" and returns false.
	 */
	protected boolean checkUserInfo()
	{
		String un = username.getText().toString().trim();
		String pwd = this.pwd.getText().toString().trim();
		if (TextUtils.isEmpty(un))
		{
			return false;
		}

		if (TextUtils.isEmpty(pwd))
		{
			return false;
		}

		return true;

	}

	private void dispAgreement()
	{
		// Opens the agreement page in the in-app web view, with the page title passed as an extra.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_url", "http://app-host.example:9001/Agreement.htm");
		intent.putExtra("title", "注册协议");
		startActivity(intent);
	}

	private void dispPri()
	{
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_url", "http://app-host.example:9001/Privacy.htm");
		intent.putExtra("title", "隐私政策");
		startActivity(intent);
	}

	/**
	 * The submit button has its own listener, so only the link and navigation views are routed
	 * here; other ids are ignored.
	 */
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.regee_agree_info:
				dispAgreement();
				break;
			case R.id.regee_pri_info:
				dispPri();
				break;
			case R.id.regist:
				UIUtils.startRegistActivity(this);
				break;
			case R.id.forget_pwd:
				UIUtils.startFogetPwdActivity(this);
				break;
			default:
				break;
		}
	}
}
