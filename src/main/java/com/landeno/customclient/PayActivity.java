/*
 * Takes an amount and a payment kind from the launching intent, lets the user pick Alipay or
 * WeChat Pay, and asks the server for a signed payment string before handing it to the chosen SDK.
 * The pay button sends "cz" requests to submitPay and "zf" requests to submitThreePay. Both read
 * "paystring" from a successful reply and pass it to payZfb or payWx, depending on pay_rype at
 * that moment. Alipay results come back from a worker thread through mHandler, and WeChat results
 * come through the local broadcast receiver registered in onCreate. Both success paths end in
 * createOrderSucess, which sends broadcasts and closes the screen.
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
import com.h.app.base.SysConfig;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Action of the local broadcast whose "errcode" int extra carries the WeChat Pay outcome;
	 * payResultReceiver listens for it from the end of onCreate until onDestroy.
	 */
	public static final String WX_PAY_RESULT_FILTER = "com.cn.yxhd.filter.wxx_py";
	/**
	 * Message.what tag that payZfb sets and mHandler checks to route an Alipay result string.
	 */
	private static final int SDK_PAY_FLAG = 1;
    private static final String TAG = "PayActivity";
	private View zfb_type_info;
	private View wx_type_info;
	private TextView should_pay;
	/**
	 * Pay type codes. The chosen one is kept in pay_rype and sent to the server as the "paytype"
	 * parameter, so the server sees 1 for Alipay and 2 for WeChat Pay.
	 */
	private int PAY_TYPE_ZFB = 1;
	private int PAY_TYPE_WX = 2;
	private int pay_rype = PAY_TYPE_ZFB;
	/**
	 * Id sent to the server: the "rechargeId" extra for "cz" and the "orderid" extra for "zf".
	 */
	private String pay_id;
	private String pay_type;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private IWXAPI api;
	private Button pay_right;
	private PayReq req;
	private String payamt;
	/**
	 * Optional order id; submitPay adds it to the request only when it is non-blank after
	 * trimming.
	 */
	private String orderid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initTopbar(this);
		setTopbarTitle("支付");
		Intent intent = getIntent();
		String should_pay_info = intent.getStringExtra("should_pay");
		pay_type = intent.getStringExtra("pay_type");
		payamt = intent.getStringExtra("payamt");
		orderid = intent.getStringExtra("orderid");
		should_pay_info=payamt;
		if ("cz".equalsIgnoreCase(pay_type)) {
			pay_id = intent.getStringExtra("rechargeId");
		} else if ("zf".equalsIgnoreCase(pay_type)) {
			// 直接获取订单id即可
			pay_id = intent.getStringExtra("orderid");
		} else {
			finish();
		}
		// Views are looked up after setContentView, and setPayTypeByClick below also needs the
		// layout, so the screen starts with Alipay selected only once the layout exists.
		zfb_type_info = findViewById(R.id.zfb_type_info);
		wx_type_info = findViewById(R.id.wx_type_info);
		should_pay = (TextView) findViewById(R.id.should_pay);
		should_pay.setText(should_pay_info + "元");
		api = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WX_APP_ID");
		setPayTypeByClick(PAY_TYPE_ZFB);
		zfb_type_info.setOnClickListener(this);
		wx_type_info.setOnClickListener(this);
		pay_right = (Button) findViewById(R.id.pay_right);
		pay_right.setOnClickListener(this);
		IntentFilter filter = new IntentFilter(WX_PAY_RESULT_FILTER);
		// Registered last and removed in onDestroy, so WeChat results are handled only while this
		// activity exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
	}
	
	/**
	 * Maps the WeChat errcode to a message, and a missing extra reads as -1. Only ERR_OK goes to
	 * orderSucessInfoDisp; any other code just shows the message and leaves the screen open for
	 * another try.
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errCode = intent.getIntExtra("errcode", -1);
            String result = "";
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "支付成功";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = "支付失败";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消支付";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "支付宝认证失败";
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    result = "支付失败";
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    result = "不支持支付";
                    break;
                default:
                    result = "未知错误";
                    break;
            }
            if (errCode == BaseResp.ErrCode.ERR_OK) {
				orderSucessInfoDisp();
			}else {
				showToast(result);
			}
        }
    };
    
    @Override
    protected void onDestroy() {
    	// Unregistering is wrapped so that an exception there is printed instead of skipping
    	// super.onDestroy.
    	try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
    	super.onDestroy();
    }

	/**
	 * Stores the choice and swaps the two tick images: payselect_o marks the chosen method and
	 * payselect_i the other, with imageView23 for Alipay and imageView22 for WeChat. A type other
	 * than the two codes is stored but changes neither image.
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
		default:
			break;
		}
	}

	/**
	 * Requests a payment string for a recharge through rechargeAction. For example, with Alipay
	 * selected it sends rechargeid and paytype=1; an orderid of " " is left out because it trims
	 * to length 0.
	 */
	private void submitPay(String rechargeid) {
		RequestParams params = new RequestParams();
		params.put("rechargeid", rechargeid);
		params.put("paytype", pay_rype);
		if(orderid!=null&&orderid.trim().length()>0){
			//充消费
    		params.put("orderid", orderid);
    	}
		// The progress dialog shows on start and hides on finish. A success-true reply is
		// dispatched by the pay type current when it arrives, while a success-false reply only
		// shows its "msg".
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
				String paystring = response.optString("paystring");
				Logger.i(TAG, paystring);
				if (pay_rype == PAY_TYPE_ZFB) {
					payZfb(paystring);
				} else if (pay_rype == PAY_TYPE_WX) {
					payWx(paystring);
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

	/**
	 * Chooses the endpoint by pay_type; any other value sends no request.
	 */
	private void pay() {
		if ("cz".equalsIgnoreCase(pay_type)) {
			submitPay(pay_id);
		} else if ("zf".equalsIgnoreCase(pay_type)) {
			submitThreePay(pay_id);
		}
	}

	/**
	 * Same flow as submitPay but for an existing order: it sends only paytype and orderid to
	 * three_continuepay.
	 */
	protected void submitThreePay(String pay_id) {
		RequestParams params = new RequestParams();
		params.put("paytype", pay_rype);
		params.put("orderid", pay_id);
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
				String paystring = response.optString("paystring");
				if (pay_rype == PAY_TYPE_ZFB) {
					payZfb(paystring);
				} else if (pay_rype == PAY_TYPE_WX) {
					payWx(paystring);
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.three_continuepay(this, asyncHttpClient, params, response);

	}

	/**
	 * Copies the seven fields of the JSON pay string into a PayReq and hands it to the WeChat API.
	 * Missing keys become empty strings through optString, and a string that is not JSON is
	 * printed with nothing sent. The outcome arrives later through payResultReceiver.
	 */
	private void payWx(String payString) {
		req = new PayReq();
		try {
			JSONObject json = new JSONObject(payString);
			req.appId = json.optString("appid");
			req.nonceStr = json.optString("noncestr");
			req.packageValue = json.optString("package");
			req.partnerId = json.optString("partnerid");
			req.prepayId = json.optString("prepayid");
			req.sign = json.optString("sign");
			req.timeStamp = json.optString("timestamp");
			api.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	private void payZfb(String sign) {
		final String orderInfo = sign;   // 订单信息

		// PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread. The
		// result string is posted to mHandler, which handles it on the main thread that created
		// the activity.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);

				Message msg = Message.obtain();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在后台线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int RQF_LOGIN = 2;

	/**
	 * Sends two app-wide broadcasts, SysConfig.CLOSE_RUKU and the recharge one, through
	 * sendBroadcast rather than the local manager, then closes this screen with finisDelay.
	 */
	protected void createOrderSucess() {
		Intent closeintent = new Intent(SysConfig.CLOSE_RUKU);
		sendBroadcast(closeintent);
		Intent freeintent = new Intent("com.cn.h.yxhd.rechargefree");
		sendBroadcast(freeintent);
		finisDelay();
	}

	/**
	 * An empty result counts as failure and closes the screen. Otherwise resultStatus decides:
	 * "9000" and "8000" both end in createOrderSucess, while "4000", "6001" and "6002" only show a
	 * toast and keep the screen open, and any other status does nothing. For example, status
	 * "6001" shows the cancel toast and lets the user tap pay again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (TextUtils.isEmpty((String) msg.obj)) {
				Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT)
						.show();
				finisDelay();
			} else {
				PayResult result = new PayResult((String) msg.obj);
				switch (msg.what) {
				case SDK_PAY_FLAG:
					String status = result.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if ("9000".equalsIgnoreCase(status)) {
						// 支付宝处理成功
						orderSucessInfoDisp();
					} else {
						 if ("8000".equalsIgnoreCase(status)) {
							 //支付宝处理中
							 orderZfbDealDisp();
						} else if ("4000".equalsIgnoreCase(status)) {
							//支付失败
							Toast.makeText(PayActivity.this, "支付失败！",
									Toast.LENGTH_SHORT).show();
						} else if ("6001".equalsIgnoreCase(status)) {
							//用户中途取消支付
							Toast.makeText(PayActivity.this, "用户中途取消支付！",
									Toast.LENGTH_SHORT).show();
						} else if ("6002".equalsIgnoreCase(status)) {
							//支付宝网络链接出错
							Toast.makeText(PayActivity.this, "支付宝网络链接出错！",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case RQF_LOGIN: {
					Toast.makeText(PayActivity.this, result.getResult(),
							Toast.LENGTH_SHORT).show();
				}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * A pending Alipay result is still treated as done: after the toast, the same
	 * broadcast-and-close path as success runs.
	 */
	protected void orderZfbDealDisp(){
		Toast.makeText(this, "支付宝处理中...", Toast.LENGTH_SHORT).show();
		createOrderSucess();
	}
	
	// 订单DIP
	protected void orderSucessInfoDisp() {
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		createOrderSucess();
	}
}
