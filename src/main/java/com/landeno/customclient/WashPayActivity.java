/*
 * Shows the amount due, lets the user pick between two payment methods and, on the pay button,
 * asks the server for a payment string for `orderid`. The string goes either to the Alipay
 * `PayTask` on a worker thread, whose result is posted to `mHandler`, or to the WeChat API, whose
 * result comes back as a local broadcast to `payResultReceiver`. Both success paths end in
 * `orderSucessInfoDisp`, which picks a toast from `ps_type` and `wash_book_type` and then finishes
 * or opens the order list. A recharge page from local config is also shown in the `WebView`, and
 * its links open in a separate activity.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.PayResult;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面，支持支付宝和微信支付
 */
public class WashPayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag passed to `Logger` for request and response logging.
	 */
	private static final String TAG = "PayActivity";
	/**
	 * `what` value set by `payThread` on the Alipay result message and matched in `mHandler`.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int RQF_LOGIN = 2;
	private TextView should_pay;
	private View zfb_type_info;
	private View wx_type_info;
	
	private String from;
	
	private int PAY_TYPE_ZFB = 1;
	private int PAY_TYPE_WX = 2;
	/**
	 * The selected method, sent to the server as "paytype"; it starts as 1, so Alipay is chosen
	 * until the user taps the WeChat row.
	 */
	private int pay_rype = PAY_TYPE_ZFB;
	private Button pay_right;
	
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private String orderid;
	/**
	 * Stays -1 when the extra is missing; only the value 0 causes `wash_book_type` to be read and
	 * changes the success toast.
	 */
	private int ps_type = -1;
	private int wash_book_type = -1;
	private WebView webView;
	
	/**
	 * Action the WeChat result sender must use; the receiver is registered on
	 * `LocalBroadcastManager`, so a global broadcast with this action would not reach it.
	 */
	public static final String WX_PAY_RESULT_FILTER = "com.cn.yxhd.filter.wxx_py";
	private IWXAPI api;
	private PayReq req;
	
	//广播接收器,接受微信支付接口发过来的支付结果
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which falls into the -1 case and shows "支付失败".
			int errcode = intent.getIntExtra("errcode", -1);
			String msg = "";
			switch (errcode) {
			case BaseResp.ErrCode.ERR_OK:
				msg ="支付成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				msg ="取消支付";
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				msg = "支付失败";
				break;
			case -1:
				msg = "支付失败";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				msg = "支付宝认证失败";
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				msg = "不支持支付";
				break;
			default:
				msg = "未知错误";
				break;
			}
			// On 0 the toast is skipped because `orderSucessInfoDisp` shows its own success
			// message.
			if(errcode==0){
				orderSucessInfoDisp();
			}else{
				showToast(msg);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initTopbar(this);
		setTopbarTitle("支付");
		Intent intent = getIntent();
		String should_pay_info = intent.getStringExtra("should_pay");
		from  = intent.getStringExtra("from");
		orderid  = intent.getStringExtra("orderid");
		ps_type = intent.getIntExtra("ps_type", -1);
		if(ps_type == 0){
			// Read only for `ps_type` 0; in every other case it stays -1.
			wash_book_type = intent.getIntExtra("立即or预约", -1);
		}
		zfb_type_info = findViewById(R.id.zfb_type_info);
		wx_type_info = findViewById(R.id.wx_type_info);
		
		should_pay = (TextView) findViewById(R.id.should_pay);
		
		should_pay.setText(should_pay_info+"元");
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		
		// Draws the selection icons to match the default `pay_rype` before any click can change
		// it.
		setPayTypeByClick(PAY_TYPE_ZFB);
		zfb_type_info.setOnClickListener(this);
		wx_type_info.setOnClickListener(this);
		pay_right = (Button) findViewById(R.id.pay_right);
		pay_right.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter(WX_PAY_RESULT_FILTER);
		// Paired with the unregister in `onDestroy`, so results are received only while this
		// screen exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
		
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		AppHConfig appCfg = YxhdCustomApp.getApp().getAppHConfig();
		AppHConfig.MyConfig mconfig = appCfg.loadLocalCfg();
		
		// The page address comes from the field `activity_recharge_list` of the locally loaded
		// config.
		webView.loadUrl(mconfig.activity_recharge_list);
		webView.setWebViewClient(new WebViewClient() {
			// 点击超级链接时走此方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link tapped in the page opens in `HuodongWebViewActivity` under a fixed
				// title, and returning true keeps this `WebView` on the list page.
				Intent intent = new Intent(WashPayActivity.this,HuodongWebViewActivity.class);
				intent.putExtra("web_url", url);
				intent.putExtra("title", "充值活动");
				startActivity(intent);
				
				return true;//false系统接管  true自己控制
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Together with `LOAD_NO_CACHE`, this makes each opening start without cached content,
		// history or form data.
		webView.clearHistory();  
		webView.clearFormData();  
		webView.clearCache(true);
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true); 
		
	}

	@Override
	protected void onDestroy() {
		// Sends a global "ClothPrePay" broadcast each time the screen is destroyed, whatever the
		// payment outcome.
		Intent closeintent = new Intent("ClothPrePay");
		sendBroadcast(closeintent);
		try {
			// A `RuntimeException` from unregistering is only printed, so `super.onDestroy` still
			// runs.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
		} catch (RuntimeException re) {
			re.printStackTrace();
		}
		super.onDestroy();
	}
	/**
	 * 点击 选中
	 */
	protected void setPayTypeByClick(int type) {
		// `imageView23` is the Alipay icon and `imageView22` the WeChat icon; `payselect_o` marks
		// the chosen one. A type other than 1 or 2 is stored but leaves both icons unchanged.
		pay_rype = type;
		if(PAY_TYPE_ZFB==pay_rype){
			ImageView imgwx = (ImageView) findViewById(R.id.imageView22);
			ImageView imgzfb = (ImageView) findViewById(R.id.imageView23);
			
			imgzfb.setBackgroundResource(R.drawable.payselect_o);
			imgwx.setBackgroundResource(R.drawable.payselect_i);
		}
		if(PAY_TYPE_WX==pay_rype){
			ImageView imgwx = (ImageView) findViewById(R.id.imageView22);
			ImageView imgzfb = (ImageView) findViewById(R.id.imageView23);
			
			imgzfb.setBackgroundResource(R.drawable.payselect_i);
			imgwx.setBackgroundResource(R.drawable.payselect_o);
		}
	}
	@Override
	public void onClick(View v) {
		// The row clicks only change the selection; payment starts solely from `pay_right`.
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
	private void pay() {
		RequestParams params = new RequestParams();
		// The server is expected to return a "paystring" shaped for the chosen method: a raw order
		// string for Alipay and a JSON object string for WeChat.
		params.put("paytype", pay_rype);
		params.put("orderid", orderid);
		
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onStart() {
				showProgress();
			};

			public void onFinish() {
				dissProgress();
			};

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				String paystring= "";
				// `pay_rype` is read when the response arrives, not when the request was sent, so
				// switching methods in between changes how the string is handled.
				if(pay_rype == PAY_TYPE_ZFB){
					paystring = response.optString("paystring");
					Logger.i(TAG, paystring.toString());
					payZfb(paystring);
				}else if(pay_rype == PAY_TYPE_WX){
					paystring = response.optString("paystring");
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
				// The server's "msg" is shown as is; an absent key gives an empty toast.
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.continuepay(this, asyncHttpClient, params , response);
		
	}
	
	private void payWx(JSONObject payJson) {
		req = new PayReq();
		JSONObject json = payJson;
		// `optString` turns each missing key into "", so the request is still sent with empty
		// fields; the outcome returns later through `payResultReceiver`.
		req.appId	= json.optString("appid");
		req.nonceStr  = json.optString("noncestr");
		req.packageValue   = json.optString("package");
		req.partnerId  = json.optString("partnerid");
		req.prepayId  = json.optString("prepayid");
		req.sign  = json.optString("sign");
		req.timeStamp  = json.optString("timestamp");
		api.sendReq(req);
		
	}

	private void payZfb(String payInfo){
		 // Copied into a final local so the anonymous thread can read it.
		 final String orderInfo = payInfo;   // 订单信息

		// 必须异步调用
		Thread payThread = new Thread(){
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(WashPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = payTask.pay(orderInfo);

				// `PayTask.pay` returns only when the payment flow ends, so its result string is
				// handed back to the main thread through `mHandler` for the UI work.
				Message msg = Message.obtain();
				
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			};
		};
		payThread.start();
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// An empty or null result skips parsing: it broadcasts close, finishes with a delay
			// and broadcasts the start-index action with index 1, then returns.
			if(TextUtils.isEmpty((String)msg.obj)){
				Intent closeintent = new Intent("com.cn.h.yxhd.close");
				sendBroadcast(closeintent);				
				WashPayActivity.this.finisDelay();
				
				Intent intent = new Intent();
				intent.setAction("com.cn.yxhd.start.m.index");
				intent.putExtra("index", 1);
				sendBroadcast(intent);	
				return;
			}
			
			// Parses the SDK result string so its result status can be compared as text.
			PayResult payResult = new PayResult((String) msg.obj);
			switch (msg.what)
			{
				case SDK_PAY_FLAG: 
				{
					String resultStatus2 = payResult.getResultStatus();
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					if (TextUtils.equals(resultStatus2, "9000")) {
						// 支付成功
						orderSucessInfoDisp();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus2, "8000")) {
							orderZfbDealDisp();
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							if(TextUtils.equals(resultStatus2, "4000")){
								Toast.makeText(WashPayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
							}else if(TextUtils.equals(resultStatus2, "6001")){
								Toast.makeText(WashPayActivity.this, "用户中途取消支付！", Toast.LENGTH_SHORT).show();
							}else if(TextUtils.equals(resultStatus2, "6002")){
								Toast.makeText(WashPayActivity.this, "支付宝网络链接出错！", Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				}
				case RQF_LOGIN:
				{
					Toast.makeText(WashPayActivity.this, payResult.getResult(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		
		};
	};

	/**
	 * Broadcasts the close action for other screens, then finishes this one after a delay.
	 */
	protected void createOrderSucess(){
		Intent closeintent = new Intent("com.cn.h.yxhd.close");
		sendBroadcast(closeintent);			
		this.finisDelay();
	}
	
	/**
	 * Used for status 8000: the user is sent to the order list, since the final result is not
	 * known yet.
	 */
	protected void orderZfbDealDisp() {
		Toast.makeText(this, "支付宝处理中...", Toast.LENGTH_SHORT).show();	
		
		UIUtils.startMyOrderActivity(this);
		createOrderSucess();
	}
	
	protected void orderSucessInfoDisp() {
		// Example: `ps_type` 0 and `wash_book_type` 1 show "预约成功！"; `ps_type` 0 with 2 or -1 shows
		// "发单成功！"; any other `ps_type` shows the 24-hour reminder.
		if(this.ps_type == 0){
			if(wash_book_type == 2){
				showToast("发单成功！");
			}else if(wash_book_type == 1){
				showToast("预约成功！");
			}else{
				showToast("发单成功！");
			}
		}else{
			showToast("发单成功！请在24小时内将衣服送到吉栈，否则订单将被自动取消");
		}
		
		// "detail" is compared ignoring case and is null-safe, because the constant is the
		// receiver. A caller from details just closes; any other caller, including a null `from`,
		// goes to the order list and triggers the close broadcast.
		if("detail".equalsIgnoreCase(from)){
			this.finisDelay();
		}else{
			UIUtils.startMyOrderActivity(this);
			createOrderSucess();
		}
	}
	
}
