/*
 * Changes the account password. `submit` first requires the new and confirm fields to match, then
 * sends MD5 hashes of the old and new passwords through `C5_custom`. On success, the reply and the
 * plain new password go to the account manager's `changePwdSucess`, and the screen closes. A
 * failed reply shows the server's msg.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.view.View;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.MD5;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "ChangePwdActivity.class";
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private ClearableEditText et_old_pwd;
	private ClearableEditText et_new_pwd;
	private ClearableEditText et_confirm_pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		et_old_pwd = (ClearableEditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (ClearableEditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (ClearableEditText) findViewById(R.id.et_confirm_pwd);

		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	private void submit() {
		RequestParams params = new RequestParams();
		String oldpwd = et_old_pwd.getText().toString();
		// Declared final because the anonymous callback below captures it.
		final String newpwd = et_new_pwd.getText().toString();
		// Equality is the only check made here, so two empty fields match and are sent.
		if (!newpwd.equals(et_confirm_pwd.getText().toString())) {
			showToast("密码不一致,请重新输入");
			return;
		}

		// The hash is upper-cased before sending, so the server always gets one letter case for
		// both passwords.
		params.put("oldpwd", MD5.MD5Encode(oldpwd).toUpperCase());
		params.put("newpwd", MD5.MD5Encode(newpwd).toUpperCase());
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				// The account manager receives the plaintext new password, not the hash that was
				// sent.
				YxhdCustomApp.getApp().getMyAccountManager()
						.changePwdSucess(response, newpwd);
				finisDelay();
				Logger.i(TAG, response.toString());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.C5_custom(this, asyncHttpClient, params, response);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}

	}

}
