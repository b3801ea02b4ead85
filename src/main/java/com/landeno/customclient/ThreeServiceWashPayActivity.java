/*
 * Takes an existing order's id, amount and source page from the launching Intent and lets the user
 * pick Alipay or WeChat. It then asks the server to continue payment for that order and hands the
 * returned paystring to the chosen SDK. The selected method in pay_rype is set by
 * setPayTypeByClick and read both when the request is built and when the reply arrives. Alipay
 * results come back from a worker thread through mHandler. WeChat results arrive as a local
 * broadcast caught by payResultReceiver, which is registered in onCreate and unregistered in
 * onDestroy. Both success paths end in orderSucessInfoDiso, which uses from to decide where to go
 * next.
 */
package com.landeno.customclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.PayResult;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三件套洗车支付
 *
 */
public class ThreeServiceWashPayActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String	TAG	=	"PayActivity";
	private int PAY_TYPE_ZFB = 1;// 支付宝支付
	private int PAY_TYPE_WX = 2;// 微信支付
	/**
	 * Starts as Alipay; onCreate also calls setPayTypeByClick(PAY_TYPE_ZFB) so the indicator icons
	 * match this default.
	 */
	private int pay_rype = PAY_TYPE_ZFB;// 支付方式

	private View zfb_type_info;
	private View wx_type_info;
	private TextView should_pay;// 应付金额

	private String orderid;// 订单编号
	/**
	 * Compared case-insensitively against literals, so null or any unlisted value falls to the
	 * house continue-pay endpoint and the general order list.
	 */
	private String from;// 来源页面，如 car、car_detail、goods、detail
			
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    
	private int ps_type = -1;
	private int wash_book_type = -1;

	private Button pay_right;
	private static final int RQF_LOGIN = 2;

	/**
	 * 微信api
	 */
	private IWXAPI api;
	private PayReq req;
	/**
	 * 微信支付结果广播常量
	 */
	public static final String WX_PAY_RESULT_FILTER = "com.cn.yxhd.filter.wxx_py";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		initTopbar(this);
		setTopbarTitle("支付");

		Intent intent = getIntent();
		String should_pay_info = intent.getStringExtra("should_pay");
		this.orderid = intent.getStringExtra("orderid");
		this.from = intent.getStringExtra("from");
		ps_type = intent.getIntExtra("ps_type", -1);
		zfb_type_info = findViewById(R.id.zfb_type_info);
		wx_type_info = findViewById(R.id.wx_type_info);

		should_pay = (TextView) findViewById(R.id.should_pay);
		// If the extra is missing, string concatenation renders it as "null元".
		should_pay.setText(should_pay_info + "元");

		// 微信初始化
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Must follow setContentView, because setPayTypeByClick looks up the indicator image
		// views.
		setPayTypeByClick(PAY_TYPE_ZFB);// 点击支付宝支付按钮

		zfb_type_info.setOnClickListener(this);
		wx_type_info.setOnClickListener(this);
		pay_right = (Button) findViewById(R.id.pay_right);
		pay_right.setOnClickListener(this);
		
		// Only local broadcasts within this app with this action reach the receiver; this
		// registration pairs with the unregister in onDestroy.
		IntentFilter filter = new IntentFilter(WX_PAY_RESULT_FILTER);
		LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
	}
	/**
	 * 微信支付结果广播接收器
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errcode defaults to -1, so it is shown as a failure rather than as
			// success.
			int errCode = intent.getIntExtra("errcode", -1);
			String result = null;
			switch (errCode) {
			case 0:
				result = "支付成功";
				break;
			case -1:
				result = "支付失败";
				break;
			case -2:
				result = "取消支付";
				break;
			case -3:
				result = "支付失败";
				break;
			case -4:
				result = "支付宝认证失败";
				break;
			case -5:
				result = "不支持支付";
				break;
			default:
				result = "未知错误";
				break;
			}
			// Only code 0 leaves the page; every other code, unknown ones included, shows its
			// message and keeps the page open for another attempt.
			if (errCode == 0) {
				orderSucessInfoDiso();
			} else {
				showToast(result);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Wrapped so that a failure while unregistering cannot stop super.onDestroy from running.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Stores the choice and swaps the two indicator backgrounds: the selected method gets
	 * payselect_o and the other gets payselect_i. A value other than 1 or 2 is stored but leaves
	 * both icons unchanged.
	 */
	protected void setPayTypeByClick(int type) {
		pay_rype = type;
		if (PAY_TYPE_ZFB == pay_rype) {
			ImageView imgwx = (ImageView) findViewById(R.id.imageView22);
			ImageView imgzfb = (ImageView) findViewById(R.id.imageView23);
			imgzfb.setBackgroundResource(R.drawable.payselect_o);
			imgwx.setBackgroundResource(R.drawable.payselect_i);
		}

		if (PAY_TYPE_WX == pay_rype) {
			ImageView imgwx = (ImageView) findViewById(R.id.imageView22);
			ImageView imgzfb = (ImageView) findViewById(R.id.imageView23);
			imgzfb.setBackgroundResource(R.drawable.payselect_i);
			imgwx.setBackgroundResource(R.drawable.payselect_o);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.zfb_type_info:
			setPayTypeByClick(PAY_TYPE_ZFB);
			break;
		case R.id.wx_type_info:
			setPayTypeByClick(PAY_TYPE_WX);
			break;
		case R.id.pay_right:
			pay();
			break;
		}
	}

	/**
	 * 发起支付请求，支付类型: 1支付宝，2微信
	 */
	private void pay() {
		RequestParams params = new RequestParams();
		// The server receives 1 for Alipay or 2 for WeChat, matching the two constants.
		params.put("paytype", pay_rype);
		params.put("orderid", orderid);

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
				// pay_rype is read again when the reply arrives, so the reply is interpreted by
				// whichever method is selected at that moment.
				if(pay_rype ==PAY_TYPE_ZFB){
					// For Alipay, paystring is passed through unchanged as the order info;
					// optString yields an empty string when the key is absent.
					String paystring = response.optString("paystring");
					Logger.i(TAG, paystring.toString());
					payZfb(paystring);
				}else if(pay_rype == PAY_TYPE_WX){
					
					// For WeChat, paystring is itself JSON text holding the PayReq fields; if it
					// does not parse, only a stack trace is printed.
					String paystring = response.optString("paystring");
					
					try {
						JSONObject json = new JSONObject(paystring);
						payWx(json);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};

		// car and car_detail share one endpoint, goods has its own, and any other source, null
		// included, goes to the house endpoint.
		if ("car".equalsIgnoreCase(from)) {
			YxhdHttpImpl.carservice_continuepay(this, asyncHttpClient, params,
					response);
		} else if ("car_detail".equalsIgnoreCase(from)) {
			YxhdHttpImpl.carservice_continuepay(this, asyncHttpClient, params,
					response);
		}else if("goods".equalsIgnoreCase(from)){
			YxhdHttpImpl.goodContinuePay(this, asyncHttpClient, params,
					response);
		}else{
			YxhdHttpImpl.houser_continuepay(this, asyncHttpClient, params,
					response);
		}
	}
	/**
	 * 
	 * 微信支付
	 * 
	 */
	private void payWx(JSONObject payInfo) {
		// Each field is copied with optString, so an absent key becomes an empty string instead of
		// throwing.
		req = new PayReq();
		JSONObject json = payInfo;
		
		req.appId=json.optString("appid");
		req.nonceStr= json.optString("noncestr");
		req.packageValue =json.optString("package");
		req.partnerId=json.optString("partnerid");
		req.prepayId=json.optString("prepayid");
		req.sign=json.optString("sign");
		req.timeStamp=json.optString("timestamp");
		// The result is not returned here; this activity learns the outcome only through
		// payResultReceiver.
		api.sendReq(req);
	}
	
	/**
	 * 调用支付宝支付
	 * 
	 * @param sign
	 */
	private void payZfb(String sign) {
		final String orderInfo = sign; // 订单信息
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(ThreeServiceWashPayActivity.this);
				// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread, and
				// the raw result string is posted to mHandler so toasts and navigation happen on
				// the main thread.
				String result = alipay.pay(orderInfo);
				Message msg = Message.obtain();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created during construction on the main thread, so messages posted from the pay thread are
	 * handled there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// An empty or null result skips PayResult parsing: it broadcasts the close action,
			// calls finisDelay, then broadcasts a request carrying index 1.
			if (TextUtils.isEmpty((String) msg.obj)) {
				Intent closeintent = new Intent("com.cn.h.yxhd.close");
				sendBroadcast(closeintent);
				finisDelay();

				Intent intent = new Intent();
				intent.setAction("com.cn.yxhd.start.m.index");
				intent.putExtra("index", 1);
				sendBroadcast(intent);
				
			} else {
				// Only SDK_PAY_FLAG messages are sent in this class; the RQF_LOGIN branch would
				// show PayResult.getResult as a toast.
				PayResult payResult = new PayResult((String) msg.obj);
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						orderSucessInfoDiso();
					} else {
						// 8000 is treated as still processing, so the user is sent to an order
						// list instead of being told it failed; statuses not listed here show
						// nothing.
						if (TextUtils.equals(resultStatus, "8000")) {
							orderZfbDealDisp();
						} else if (TextUtils.equals(resultStatus, "4000")) {
							Toast.makeText(ThreeServiceWashPayActivity.this,
									"支付失败！", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resultStatus, "6001")) {
							Toast.makeText(ThreeServiceWashPayActivity.this,
									"用户中途取消支付！", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resultStatus, "6002")) {
							Toast.makeText(ThreeServiceWashPayActivity.this,
									"支付宝网络链接出错！", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				case RQF_LOGIN: {
					Toast.makeText(ThreeServiceWashPayActivity.this,
							payResult.getResult(), Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			}
		};
	};

	/**
	 * 关闭相关页面并结束当前页面
	 */
	protected void createOrderSucess() {
		// Broadcasts the close action first and then calls finisDelay; both order-list paths call
		// this right after starting their target activity.
		Intent closeintent = new Intent("com.cn.h.yxhd.close");
		sendBroadcast(closeintent);
		finisDelay();
	}

	/**
	 * 支付宝支付处理中时的引导
	 */
	protected void orderZfbDealDisp() {
		Toast.makeText(this, "支付宝处理中...", Toast.LENGTH_SHORT).show();
		// goods orders open the goods order list, and every other source opens the general order
		// list.
		if ("goods".equalsIgnoreCase(from)) {
			UIUtils.startGoodsOrderActivity(this);
			createOrderSucess();
		} else {
			UIUtils.startMyOrderActivity(this);
			createOrderSucess();
		}
	}

	/**
	 * 支付成功以后相关逻辑处理
	 */
	protected void orderSucessInfoDiso() {
		// detail and car_detail only finish, returning to the page that launched payment; goods
		// opens the goods order list and any other source the general one, each followed by
		// createOrderSucess. The toast below is shown in every case, after navigation has started.
		if ("detail".equalsIgnoreCase(from)) {
			finish();
		} else if ("car_detail".equalsIgnoreCase(from)) {
			finish();
		} else if ("goods".equalsIgnoreCase(from)) {

			UIUtils.startGoodsOrderActivity(this);
			createOrderSucess();
		} else {
			UIUtils.startMyOrderActivity(this);
			createOrderSucess();
		}
		showToast("支付成功！");
	}
}
