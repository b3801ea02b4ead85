/*
 * Runs the password-reset screen, where the user types a mobile account, asks for an SMS code,
 * then enters the code and a new password twice. A successful code request starts a countdown
 * driven by the handler; `retryTime` is the state the handler and the button share. `submitReg`
 * checks the fields with `checkInfo` and then posts the mobile, the code and an MD5 of the
 * password. On success it logs the account in, opens the main screen, sends the close-login
 * broadcast and finishes. `onDestroy` clears any pending countdown messages.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.MD5;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.widget.ClearableEditText;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONObject;

public class FogetPwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag passed to `Logger` by both request callbacks.
	 */
	protected static final String TAG = "FindPwdActivity";

	public static int OPNE_MODE_NEW = 0;

	public static int OPNE_MODE_COMPLETE = 1;

	private ClearableEditText inpunt_account;
	private ClearableEditText inpunt_smscode;
	private ClearableEditText inpunt_pwd;
	private ClearableEditText inpunt_pwd_again;

	private CheckBox reg_agree_tip;
	private Button sms_code;
	private Dialog progressDlg;

	/**
	 * Seconds left before another code may be requested; the handler counts it down and puts it
	 * back to 60 when it reaches zero.
	 */
	private int retryTime = 60;
	private int currentOpenMode = OPNE_MODE_NEW;

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// `setContentView`.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);

		initTopbar(this);
		setTopbarTitle("忘记密码");
		findViewById(R.id.reg_submit).setOnClickListener(this);
		findViewById(R.id.regee_agree_info).setOnClickListener(this);

		inpunt_account = (ClearableEditText) findViewById(R.id.inpunt_account);
		inpunt_smscode = (ClearableEditText) findViewById(R.id.inpunt_smscode);
		inpunt_pwd = (ClearableEditText) findViewById(R.id.inpunt_pwd);
		inpunt_pwd_again = (ClearableEditText) findViewById(R.id.inpunt_pwd_again);
		reg_agree_tip = (CheckBox) findViewById(R.id.reg_agree_tip);

		sms_code = (Button) findViewById(R.id.sms_code);
		sms_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sms_code:
			// Only the account field is checked before a code is requested; the other fields are
			// checked at submit time.
			if (UIUtils.checkInput(inpunt_account)) {
				requestCode();
			} else {
				Toast.makeText(this, "请输入账号", 100).show();
			}
			break;
		case R.id.reg_submit:
			submitReg();
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}

	// Counts down the resend delay on the SMS code button once per second
	private Handler handler = new Handler() {
		// Each message takes one second off. For example, the first message sent after success
		// takes 60 to 59, shows "59" plus the retry text and schedules the next tick. After the
		// fifty-ninth tick the value reaches 0, goes back to 60 and the button is enabled again.
		public void handleMessage(Message msg) {
			retryTime--;
			if (retryTime <= 0) {
				retryTime = 60;
				sms_code.setEnabled(true);
				sms_code.setText(R.string.regist_check_code);
			} else {
				sms_code.setEnabled(false);
				sms_code.setText(R.string.regist_check_code);
				sms_code.setText(retryTime
						+ getResources().getString(R.string.regist_retry_code));
				// Later ticks use `what` 100, while the first one uses 0; `onDestroy` removes
				// both.
				sendEmptyMessageDelayed(100, 1000);
			}
		};
	};

	/**
	 * Sends the mobile with type 2 through `A2_custom`, disabling the button while the request
	 * runs.
	 */
	private void requestCode() {
		RequestParams params = new RequestParams();
		final String mobile = inpunt_account.getText().toString();
		params.put("mobile", mobile);
		params.put("type", 2);
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			public void onStart() {
				sms_code.setText("获取中...");
				sms_code.setEnabled(false);
			}

			public void onFinish() {
				sms_code.setEnabled(true);
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				// Starts the countdown only after the server accepts the request.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
				// On a refused request the button text is restored and the button enabled, so the
				// user can try again straight away.
				sms_code.setText("获取验证码");
				sms_code.setEnabled(true);
			}
		};

		YxhdHttpImpl.A2_custom(this, asyncHttpClient, params, response);

	}

	/**
	 * Sends nothing unless every field passes `checkInfo`; the code is trimmed, but the password
	 * is hashed exactly as typed.
	 */
	private void submitReg() {
		if (!checkInfo()) return;

		RequestParams params = new RequestParams();

		final String mobile = inpunt_account.getText().toString();
		params.put("mobile", mobile);
		params.put("mobilecode", inpunt_smscode.getText().toString().trim());
		// Hashes the second entry; `checkInfo` has already made sure it equals the first.
		params.put("pwd", MD5.MD5Encode(inpunt_pwd_again.getText().toString()));

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			public void onStart() {
				showProgress();
			}

			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				// The account manager receives the plain new password text, not the MD5 sent to
				// the server.
				Toast.makeText(FogetPwdActivity.this, "修改密码成功！", 0).show();
				// 修改密码成功的话就自动登录
				YxhdCustomApp.getApp()
						.getMyAccountManager()
						.loginSucess(response, mobile,
								inpunt_pwd_again.getText().toString());
				UIUtils.startMainActivity(FogetPwdActivity.this);

				// The close-login broadcast goes out after the main screen is started, and then
				// this screen finishes itself.
				sendCloseLoginBroadcast();
				finisDelay();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				Toast.makeText(FogetPwdActivity.this,
						response.optString("msg"), 0).show();
			}
		};
		YxhdHttpImpl.C6_custom(this, asyncHttpClient, params, response);

	}

	/**
	 * Checks the fields in screen order and stops at the first one that fails, showing only that
	 * field's message. The final comparison is exact and untrimmed, so "abc " and "abc" count as
	 * different.
	 */
	private boolean checkInfo() {
		if (!UIUtils.checkInput(inpunt_account)) {
			Toast.makeText(this, "请输入账号", 100).show();
			return false;
		}
		if (!UIUtils.checkInput(inpunt_smscode)) {
			Toast.makeText(this, "请输入验证码", 100).show();
			return false;
		}
		if (!UIUtils.checkInput(inpunt_pwd)) {
			Toast.makeText(this, "请输入密码", 100).show();
			return false;
		}

		if (!UIUtils.checkInput(inpunt_pwd_again)) {
			Toast.makeText(this, "请输入密码", 100).show();
			return false;
		}

		if (!inpunt_pwd_again.getText().toString()
				.equals(inpunt_pwd.getText().toString())) {
			Toast.makeText(this, "密码不一致,请重新输入", 100).show();
			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks so the handler stops changing the button once the screen
		// is gone.
		handler.removeMessages(0);
		handler.removeMessages(100);
		handler.removeMessages(0);
		handler.removeMessages(0);
		sms_code.setEnabled(true);
		sms_code.setText(R.string.regist_check_code);
		super.onDestroy();
	}

}
