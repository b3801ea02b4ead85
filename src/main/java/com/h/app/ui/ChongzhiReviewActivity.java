/*
 * Shows a recharge review before payment: the account mobile and balance come from the account
 * manager, and the recharge and bonus amounts come from intent extras. Pressing `start_pay` passes
 * `rechargeId`, `payamt` and `orderId` to `PayActivity` with pay_type "cz". A receiver for
 * `SysConfig.CLOSE_RUKU` is registered in `onCreate` and unregistered in `onDestroy`, so another
 * screen can close this one by broadcast. An older path also exists: `submitPay` asks the server
 * for a paystring, `pay` runs an Alipay `PayTask` on a worker thread, and `mHandler` handles the
 * result on the main thread.
 */
package com.h.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.PayActivity;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChongzhiReviewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Values for `Message.what` sent to `mHandler`; `pay` only ever posts `RQF_PAY`, and
	 * `RQF_LOGIN` has its own toast branch in the handler.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int RQF_NULL = 3;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private TextView czreview_account;
	private TextView czreview_chongzhi_money;
	private TextView czreview_zengsong_money;
	private TextView czreview_jk_money;
	private Button start_pay;

	/**
	 * Null when the intent has no "orderid"; it is forwarded to `PayActivity` as is, but
	 * `submitPay` adds it only when it is non-blank.
	 */
	private String orderId;// 订单充值时，记录订单id

	private String payamt;

	/**
	 * Taken from the intent's "id" extra and saved across recreation; payment cannot start while
	 * it is empty.
	 */
	private String rechargeId;

	private String presentamt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhireview);

		czreview_account = (TextView) findViewById(R.id.czreview_account);
		czreview_chongzhi_money = (TextView) findViewById(R.id.czreview_chongzhi_money);
		czreview_zengsong_money = (TextView) findViewById(R.id.czreview_zengsong_money);
		czreview_jk_money = (TextView) findViewById(R.id.czreview_jk_money);
		start_pay = (Button) findViewById(R.id.start_pay);
		start_pay.setOnClickListener(this);
		
		// Opens the recharge agreement in `WebViewActivity`, using the URL stored in the locally
		// loaded config and an empty title.
		findViewById(R.id.textViewagree).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHConfig appCfg = YxhdCustomApp.getApp().getAppHConfig();
				AppHConfig.MyConfig mconfig = appCfg.loadLocalCfg();
				Intent intent=new Intent(ChongzhiReviewActivity.this,WebViewActivity.class);
				intent.putExtra("web_url", mconfig.activity_recharge_agree);
				intent.putExtra("title", "");
				startActivity(intent);
			}
		});

		initFromIntent();

		initTopbar(this);

		setTopbarTitle("充值");
		
		// Registration here must stay paired with the `unregisterReceiver` call in `onDestroy`;
		// Android throws `IllegalArgumentException` when unregistering a receiver that is not
		// registered.
		IntentFilter filter = new IntentFilter(SysConfig.CLOSE_RUKU);
		registerReceiver(closeFadan, filter);
	}

	protected BroadcastReceiver closeFadan = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finisDelay();
		}
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeFadan);
		super.onDestroy();
	}

	/**
	 * `payamt` and `presentamt` are both stored in fields and shown on screen; `rechargeId` is
	 * stored only.
	 */
	private void initFromIntent() {
		MyAccountManager account = YxhdCustomApp.getApp().getMyAccountManager();
		czreview_account.setText(account.getUsermobile());
		czreview_jk_money.setText(account.getAccamt());

		Intent intent = getIntent();
		payamt = intent.getStringExtra("payamt");
		presentamt = intent.getStringExtra("presentamt");
		orderId = intent.getStringExtra("orderid");

		czreview_chongzhi_money.setText(intent.getStringExtra("payamt"));
		czreview_zengsong_money.setText(intent.getStringExtra("presentamt"));
		rechargeId = intent.getStringExtra("id");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only id, payamt and presentamt are saved; `orderId` keeps the value `onCreate` read from
		// the intent.
		if (outState != null) {
			outState.putString("id", rechargeId);
			outState.putString("payamt", payamt);
			outState.putString("presentamt", presentamt);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after `onCreate`, so the views are already bound, and the saved values
		// overwrite the ones just read from the intent.
		if (savedInstanceState != null) {
			rechargeId = savedInstanceState.getString("id");
			presentamt = savedInstanceState.getString("presentamt");
			payamt = savedInstanceState.getString("payamt");
			if (czreview_chongzhi_money != null) {
				czreview_chongzhi_money.setText(payamt);
			}
			if (czreview_zengsong_money != null) {
				czreview_zengsong_money.setText(presentamt);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_pay:
			// A null or empty id shows an error toast instead of opening the payment screen.
			if (TextUtils.isEmpty(rechargeId)) {
				showToast("充值 ID 错误，请重新打开该界面");
			} else {
				submitPayByNextActivity(rechargeId);
			}
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}

	}

	private void submitPayByNextActivity(String rechargeId) {
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("pay_type", "cz");
		intent.putExtra("rechargeId", rechargeId);
		intent.putExtra("payamt", payamt);
		intent.putExtra("orderid", orderId);
		startActivity(intent);
	}

	@Deprecated
	private void submitPay(String rechargeid) {
		RequestParams params = new RequestParams();
		params.put("rechargeid", rechargeid);

		// A whitespace-only `orderId` such as " " fails the trim check and is not sent.
		if (orderId != null && orderId.trim().length() > 0) {
			params.put("orderid", orderId);
		}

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
				// A missing or empty paystring shows a retry toast; otherwise the string is handed
				// to the Alipay SDK.
				String paystring = response.optString("paystring");
				if (TextUtils.isEmpty(paystring)) {
					showToast("获取交易码错误，请重提交");
				} else {
					pay(paystring);
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.rechargeAction(this, asyncHttpClient, params, response);
	}

	private void pay(final String orderInfo) {
		// `PayTask.pay` blocks until the payment flow ends, so it runs off the main thread, and
		// its result returns through `mHandler`; a null or blank result posts no message, so the
		// user sees nothing.
		Thread payThread = new Thread() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ChongzhiReviewActivity.this);
				// 调用pay方法获取支付结果
				String result = alipay.pay(orderInfo);

				if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(result.trim())) {
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		};
		payThread.start();
	}

	/**
	 * 支付宝支付回调处理
	 */
	@Deprecated
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result string is parsed before the switch, whatever `msg.what` is.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				// 支付宝支付结果
				String resultStatus = result.getResultStatus();
				// "9000" (compared ignoring case) is the only status that closes the screen; any
				// other status shows the result text and leaves the screen open for another try.
				if ("9000".equalsIgnoreCase(resultStatus)) // 支付成功
				{
					Toast.makeText(ChongzhiReviewActivity.this,
							result.getResult(), Toast.LENGTH_SHORT).show();
					finish();
				} else // 支付失败
				{
					Toast.makeText(ChongzhiReviewActivity.this,
							result.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			case RQF_LOGIN:
				Toast.makeText(ChongzhiReviewActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
