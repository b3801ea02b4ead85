/*
 * Runs the account registration screen: phone number, SMS code, password entered twice, and an
 * agreement checkbox. The code button validates the account field and then asks the server for a
 * code. A successful request starts a countdown on the handler, which re-posts itself every second
 * and keeps the button disabled until retryTime runs out. Submitting first requires the checkbox
 * and then checkInfo. It then sends the mobile number, the code and the MD5 of the password. On
 * success it stores the login through the app's account manager, starts the push login, broadcasts
 * that the login screen should close, and finishes. onDestroy drops pending handler messages, so
 * the countdown stops with the screen.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.MD5;
import com.h.app.base.WebViewActivity;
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

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "RegistActivity.class";
	public static int OPNE_MODE_NEW = 0;
	public static int OPNE_MODE_COMPLETE = 1;
	private ClearableEditText inpunt_account, inpunt_smscode, inpunt_pwd;
	private ClearableEditText inpunt_pwd_again;
	private Button sms_code;
	private Dialog progressDlg;

	/** 验证码读秒 **/
	private int retryTime = 60;
	/**
	 * 申请同意协议未勾选，提示用户
	 */
	private CheckBox reg_agree_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		inpunt_account = (ClearableEditText) findViewById(R.id.inpunt_account);
		inpunt_smscode = (ClearableEditText) findViewById(R.id.inpunt_smscode);
		inpunt_pwd = (ClearableEditText) findViewById(R.id.inpunt_pwd);
		inpunt_pwd_again = (ClearableEditText) findViewById(R.id.inpunt_pwd_again);
		reg_agree_tip = (CheckBox) findViewById(R.id.reg_agree_tip);
		findViewById(R.id.reg_submit).setOnClickListener(this);
		findViewById(R.id.regee_agree_info).setOnClickListener(this);
		findViewById(R.id.regee_pri_info).setOnClickListener(this);
		reg_agree_tip = (CheckBox) findViewById(R.id.reg_agree_tip);
		sms_code = (Button) findViewById(R.id.sms_code);
		sms_code.setOnClickListener(this);
		initTopbar(this);
		setTopbarTitle("注册");
		// The agreement box starts unchecked on every creation, so the user must tick it before
		// submitting.
		reg_agree_tip.setChecked(false);
	}

	@Override
	public void finish() {

		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.reg_submit:
			submitReg();
			break;
		case R.id.sms_code:
			// A code is requested only once the account field passes UIUtils.checkInput. Otherwise
			// a toast asks for the account.
			boolean checkInput = UIUtils.checkInput(inpunt_account);
			if (checkInput)
				requestCode();
			else {
				Toast.makeText(this, "请输入账号", 100).show();
			}
			break;
		case R.id.regee_agree_info:
			dispAgreement();
			break;
		case R.id.regee_pri_info:
			// There is no break here, so control falls into default, which only breaks.
			dispPri();
		default:
			break;
		}
	}

	/**
	 * Used as the "what" of the first countdown message. handleMessage ignores "what", and later
	 * ticks use 100.
	 */
	protected static final int initSmsCodeTime = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick lowers retryTime by one before checking it. From 60, the first tick shows
			// 59 and re-posts after 1000 ms. The sixtieth tick, about 59 seconds later, reaches 0,
			// resets the value to 60 and re-enables the button with its normal label.
			retryTime--;
			if (retryTime <= 0) {
				retryTime = 60;
				sms_code.setEnabled(true);
				sms_code.setText(R.string.regist_check_code);
			} else {
				sms_code.setEnabled(false);
				sms_code.setText(R.string.regist_check_code);
				sms_code.setText(retryTime + getResources().getString(R.string.regist_retry_code));
				this.sendEmptyMessageDelayed(100, 1000);
			}
		};
	};
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private void requestCode() {
		RequestParams params = new RequestParams();
		String mobile = inpunt_account.getText().toString();
		params.put("mobile", mobile);
		// The type value 1 is sent together with the mobile number on every code request from this
		// screen.
		params.put("type", 1);
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				handler.sendEmptyMessage(initSmsCodeTime);

			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
				sms_code.setText("获取验证码");
				sms_code.setEnabled(true);
			}

			@Override
			public void onStart() {
				sms_code.setText("获取中...");
				sms_code.setEnabled(false);
			}

			@Override
			public void onFinish() {
				// The button is re-enabled after every outcome. On success the countdown ticks
				// disable it again until the count runs out.
				sms_code.setEnabled(true);
			}
		};
		YxhdHttpImpl.A2_custom(this, asyncHttpClient, params, response);

	}

	private void dispAgreement() {

		Intent intent = new Intent(this, WebViewActivity.class);

		intent.putExtra("web_url", "http://app.example:9001/Agreement.htm");
		intent.putExtra("title", "注册协议");
		startActivity(intent);
	}

	private void dispPri() {

		Intent intent = new Intent(this, WebViewActivity.class);

		intent.putExtra("web_url", "http://app.example:9001/Privacy.htm");
		intent.putExtra("title", "隐私政策");
		startActivity(intent);
	}

	private void submitReg() {
		// Without consent a toast and a non-cancelable dialog are shown. Its only button does
		// nothing beyond closing the dialog, and no request is sent.
		if (!reg_agree_tip.isChecked()) {
			showToast("同意了注册协议和隐私政策，才能注册！");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您还未同意《注册协议》和《隐私政策》！点击同意才能继续注册！");
			builder.setCancelable(false);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			return;
		}
		if (checkInfo()) {
			RequestParams params = new RequestParams();
			final String mobile = inpunt_account.getText().toString();
			params.put("mobile", mobile);
			if (TextUtils.isEmpty(mobile)) {
				showToast("请输入电话号码");
				return;
			}
			// The password is read from the confirm field, which checkInfo has already required to
			// equal the first field.
			final String pwd = inpunt_pwd_again.getText().toString();
			params.put("mobilecode", inpunt_smscode.getText().toString().trim());
			// Only the MD5 of the password goes to the server. The plain text is kept in pwd for
			// loginSucess below.
			params.put("pwd", MD5.MD5Encode(pwd));
			if (TextUtils.isEmpty(inpunt_smscode.getText().toString().trim())) {
				showToast("请输验证码");
				return;
			}

			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
				@Override
				public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
					Logger.i(TAG, response.toString());

					Toast.makeText(RegistActivity.this, "\u00a0注册成功！", Toast.LENGTH_SHORT).show();

					// The account is stored first, then the push service logs in, and only then is
					// the login screen told to close.
					YxhdCustomApp.getApp().getMyAccountManager().loginSucess(response, mobile, pwd);
					YxhdCustomApp.getApp().getYxhdPushManager().loginPushService();
					sendCloseLoginBroadcast();
					finisDelay();
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
					Logger.i(TAG, response.toString());
					Toast.makeText(RegistActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					showProgress();
				}

				@Override
				public void onFinish() {

					dissProgress();
				}

			};
			YxhdHttpImpl.A3_custom(this, asyncHttpClient, params, response);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with its own toast: agreement,
	 * account, code, password, confirmation, then equality of the two password fields.
	 */
	private boolean checkInfo() {
		boolean b = reg_agree_tip.isChecked();
		if (!b) {
			Toast.makeText(this, "请同意并接受《注册服务协议》", 100).show();
			return false;
		}
		b = UIUtils.checkInput(inpunt_account);
		if (!b) {
			Toast.makeText(this, "请输入账号", 100).show();
			return false;
		}
		b = UIUtils.checkInput(inpunt_smscode);
		if (!b) {
			Toast.makeText(this, "请输入验证码", 100).show();
			return false;
		}
		b = UIUtils.checkInput(inpunt_pwd);
		if (!b) {
			Toast.makeText(this, "密码不能为空", 100).show();
			return false;
		}
		b = UIUtils.checkInput(inpunt_pwd_again);
		if (!b) {
			Toast.makeText(this, "密码不能为空", 100).show();
			return false;
		}
		b = inpunt_pwd_again.getText().toString().equals(inpunt_pwd.getText().toString());
		if (!b) {
			Toast.makeText(this, "密码不一致,请重新输入", 100).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending message, so no later tick runs after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		sms_code.setEnabled(true);
		sms_code.setText(R.string.regist_check_code);
		super.onDestroy();
	}
}
