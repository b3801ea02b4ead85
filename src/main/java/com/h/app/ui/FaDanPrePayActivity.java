/*
 * Shows the payment step for an existing order and works out how the total is split between a
 * coupon deduction, the account card balance and the remaining online payment. The screen is
 * filled from intent extras, and then the card checkbox, the coupon chooser result and refreshUiZf
 * keep the shared amount fields and the summary rows in step. Submitting posts the chosen options
 * to the server. If the reply carries a paystring, WashPayActivity is opened with the online
 * amount; otherwise the order list is opened and the flow is closed. Three broadcast receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.ClothType;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.WashPayActivity;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaDanPrePayActivity extends BaseActivity implements OnClickListener {

	protected static final String TAG = "FaDanThreeActivity.class";
	private CheckBox jk_check;
	private TextView order_zhifubao_jk;
	private TextView order_jiquan;
	private TextView import_tip_item_info;
	private TextView order_sum_yingfu;
	private TextView order_shiji;
	private TextView order_jika;
	private Button submit;
	protected String orderid;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private double payfeight_d;
	private double accamt_d;
	private double onlineamt_d;
	private double payprice_d;
	private double totalprice_d;
	private String subactivityid;
	private JQuan jq;
	private String coupondata;

	/**
	 * Sent to the server as usegeekcard: 1 while the card checkbox is checked and 0 otherwise, as
	 * set by refreshJkCheckboxUi.
	 */
	private int usegeekcard = 0;
	private static final int RQF_LOGIN = 2;
	/**
	 * Fires on the rechargefree broadcast, opens the order list and then closes this flow as a
	 * completed payment.
	 */
	protected BroadcastReceiver rechargeFree = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UIUtils.startMyOrderActivity(FaDanPrePayActivity.this);
			FaDanPrePayActivity.this.createOrderSucess();
		}
	};

	/**
	 * The ClothPrePay broadcast only closes this screen, without the success toast.
	 */
	protected BroadcastReceiver clothPrePay = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FaDanPrePayActivity.this.finisDelay();
		}
	};
	/**
	 * Read from the isuseracc extra; 0 disables the card checkbox, and any other value, including
	 * the default -1 when the extra is missing, lets the card be used.
	 */
	private int isuseracc_host = 0;
	private ArrayList<ClothType> specialContentArrayList = new ArrayList<ClothType>();
	FaDanTwoActivity.PeisongStyle pstyle = new FaDanTwoActivity.PeisongStyle();
	/**
	 * Coupon deduction already limited to the total by computeMoneyInfo, and 0 while no coupon is
	 * chosen.
	 */
	private double jq_dikou = 0;
	/**
	 * Snapshots of the amounts before any coupon, used to restore the display when the coupon
	 * chooser returns a cancel.
	 */
	private double totalprice_d_orgin;
	private double onlineamt_d_orgin;
	private View step_can;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fadan_prepay);
		jk_check = (CheckBox) findViewById(R.id.jk_checkbox);
		order_zhifubao_jk = (TextView) findViewById(R.id.order_zhifubao_jk);
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		import_tip_item_info = (TextView) findViewById(R.id.import_tip_item_info);
		order_sum_yingfu = (TextView) findViewById(R.id.order_sum_yingfu);
		order_shiji = (TextView) findViewById(R.id.order_shiji);
		order_jika = (TextView) findViewById(R.id.order_jika);
		submit = (Button) findViewById(R.id.submit);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.order_zhifu_jq_item_info).setOnClickListener(this);
		initDataFromIntent();
		// This sets accamt_d to 0 and onlineamt_d to totalprice_d - jq_dikou, replacing the intent
		// amounts read in initDataFromIntent. onlineamt_d_orgin is taken again from the result so a
		// cancelled coupon choice restores an amount that matches the card amount of 0.
		refreshJkCheckboxUi(false);
		onlineamt_d_orgin = onlineamt_d;
		// With the card disabled, a click immediately unchecks the box and shows a toast, so the
		// checked-change listener below is never attached and accamt_d stays 0.
		if (isuseracc_host == 0) {
			jk_check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jk_check.setChecked(false);
					showToast("非常抱歉，当前活动不能使用吉卡");
				}
			});
		} else {
			jk_check.setOnCheckedChangeListener(jkChecklistener);
		}

		// 注册广播
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		registerAppReceiver(closeFadan, filter);

		IntentFilter filterRecharge = new IntentFilter(
				"com.cn.h.yxhd.rechargefree");
		registerAppReceiver(rechargeFree, filterRecharge);

		IntentFilter filterclothPrePay = new IntentFilter("ClothPrePay");
		registerAppReceiver(clothPrePay, filterclothPrePay);
	}

	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// From API 33 on, dynamic receivers must say whether they are exported;
		// RECEIVER_NOT_EXPORTED limits these to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	private OnCheckedChangeListener jkChecklistener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Logger.e(TAG, buttonView.getId() + "=======" + isChecked + "isChecked " );
			refreshJkCheckboxUi(isChecked);
		}

	};

	/**
	 * Recomputes the card and online parts against the amount due, which is totalprice_d minus
	 * jq_dikou. When unchecked, the card pays nothing and the whole amount due goes online. When
	 * checked, the card pays up to its balance: with a total of 50, a coupon of 10 and a balance
	 * of 30, the amount due of 40 is above the balance, so accamt_d becomes 30 and onlineamt_d
	 * becomes 10. With a balance of 45, the card pays 40 and the online part is 0.
	 */
	protected void refreshJkCheckboxUi(boolean isChecked) {
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		// The balance string from the account manager is parsed with Double.valueOf, so a
		// non-numeric value throws NumberFormatException here.
		double jksum = Double.valueOf(mm.getAccamt());

		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
		BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);

		if (isChecked) {
			usegeekcard = 1;
		} else {
			usegeekcard = 0;
		}

		if (isChecked) {
			if (jksum >= 0) {
				BigDecimal jksumBig = new BigDecimal(jksum);
				BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
				// Only the results 0, 1 and -1 are handled; any other result leaves accamt_d as it
				// was and leftjk at 0.
				int equal = jksumBig.compareTo(totolBig);
				double leftjk = 0;
				switch (equal) {
				case 0:
					order_zhifubao_jk.setText("余额:" + jksum + "元,支付:"
							+ totolBig.doubleValue() + "元");
					accamt_d = jksum;
					leftjk = (jksumBig.subtract(totolBig).doubleValue());
					break;
				case 1:
					order_zhifubao_jk.setText("余额:" + jksum + "元,支付:"
							+ totolBig.doubleValue() + "元");
					accamt_d = totolBig.doubleValue();
					leftjk = 0;
					break;
				case -1:
					order_zhifubao_jk.setText("余额:" + jksum + "元,支付:"
							+ jksum + "元");
					accamt_d = jksum;
					leftjk = (jksumBig.subtract(totolBig).doubleValue());
					break;
				default:
					break;
				}
				// leftjk is negative only in the balance-too-low case, so taking the absolute
				// value turns the shortfall into the online amount.
				onlineamt_d = Math.abs(leftjk);

				refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d,
						1, jq_dikou);
			}

		} else {
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			accamt_d = 0;
			onlineamt_d = totolBig.doubleValue();
			order_zhifubao_jk.setText("余额" + jksum + "元");
			refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d, 1,
					jq_dikou);

		}

	}

	@Override
	protected void onDestroy() {
		// Each receiver registered in onCreate is released here so that none outlives the
		// activity.
		this.unregisterReceiver(closeFadan);
		this.unregisterReceiver(rechargeFree);
		this.unregisterReceiver(clothPrePay);
		super.onDestroy();
	}

	private void initDataFromIntent() {
		Intent intent = getIntent();
		Logger.i(TAG, intent);
		orderid = intent.getStringExtra("orderid");
		coupondata = intent.getStringExtra("coupondata");

		int jqCount = 0;
		// Only the number of coupons is needed here. A missing string or one that fails to parse
		// as a JSON array shows 0 available, and the raw string is kept in coupondata for the
		// chooser.
		if (TextUtils.isEmpty(coupondata)) {
			jqCount = 0;
		} else {
			try {
				ArrayList<JQuan> list = JQuans.parseJson(new JSONArray(
						coupondata));
				jqCount = list.size();
			} catch (JSONException e) {
				jqCount = 0;
				e.printStackTrace();
			}
		}
		TextView order_zhifubao_jq_count = (TextView) findViewById(R.id.order_zhifubao_jq_count);
		order_zhifubao_jq_count.setText(jqCount + "张可用");

		initTopbar(this);
		setTopbarTitle("订单付费");

		payprice_d = intent.getDoubleExtra("payprice", 0);
		isuseracc_host = intent.getIntExtra("isuseracc", -1);
		totalprice_d = intent.getDoubleExtra("totalprice", 0);
		totalprice_d_orgin = totalprice_d;
		payfeight_d = intent.getDoubleExtra("payfeight", 0);

		// When the card is disabled, the server-side split from the intent is shown. Otherwise the
		// card starts unused and the whole total is online.
		if (isuseracc_host == 0) {
			accamt_d = intent.getDoubleExtra("accamt", 0);
			onlineamt_d = intent.getDoubleExtra("onlineamt", 0);
		} else {
			accamt_d = 0;
			onlineamt_d = totalprice_d;
		}
		onlineamt_d_orgin = onlineamt_d;
		refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d,
				isuseracc_host, jq_dikou);

		// step_can must be found before dispProductInfo runs, because that method looks up its
		// text view inside this container.
		step_can = findViewById(R.id.step_two);
		String pubulish_remark_text = intent
				.getStringExtra("pubulish_remark_text");
		final String pubulish_remark_url = intent
				.getStringExtra("pubulish_remark_url");
		dispProductInfo(pubulish_remark_text, pubulish_remark_url);

	}

	protected void dispProductInfo(String pubulish_remark_text,
			final String pubulish_remark_url) {
		TextView text_disp_info = (TextView) step_can
				.findViewById(R.id.text_disp_info);
		text_disp_info.setText(pubulish_remark_text);
		// The remark row is hidden when there is no text. It stays clickable and, when shown,
		// opens the remark URL in WebViewActivity with an empty title.
		if (TextUtils.isEmpty(pubulish_remark_text)) {
			step_can.setVisibility(View.GONE);
		} else {
			step_can.setVisibility(View.VISIBLE);
		}
		step_can.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FaDanPrePayActivity.this,
						WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("web_url", pubulish_remark_url);
				UIUtils.startWebActivity(FaDanPrePayActivity.this, intent);
			}
		});
	}

	/**
	 * Only the total, coupon, card and online amounts are written to the four summary rows;
	 * payprice and isuseracc do not affect the display.
	 */
	protected void refreshUiZf(double payprice, double accamt,
			double totalprice, double onlineamt, int isuseracc,
			double jquanYouhui) {
		Logger.i(TAG, "应付 totalprice= " + totalprice + ", 抵扣 jquanYouhui＝ "
				+ jquanYouhui + " ,吉卡 accamt =" + accamt + ", 在线支付onlineamt = "
				+ onlineamt);

		order_sum_yingfu.setText("     " + totalprice + "元");
		order_jiquan.setText("     " + jquanYouhui + "元");
		order_jika.setText("     " + accamt + "元");
		order_shiji.setText("     " + onlineamt + "元");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10086 matches the request code used to start JQuanChooseExtActivity in onClick. A
		// missing cancel extra counts as a cancel because the default is true.
		if (requestCode == 10086 && resultCode == RESULT_OK && data != null) {
			boolean isCancel = data.getBooleanExtra("cancel", true);
			if (isCancel) {
				jq = null;
				onlineamt_d = onlineamt_d_orgin;
				totalprice_d = totalprice_d_orgin;
				jq_dikou = 0;
				// Unchecking fires jkChecklistener if the box was checked, which resets accamt_d
				// to 0 before the summary is redrawn.
				jk_check.setChecked(false);
				refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d, 1,
						jq_dikou);
				TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
				TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
				order_zhifubao_jq.setText("");
				order_jiquan.setText("     " + jq_dikou + "元");

			} else {
				jq = (JQuan) data.getSerializableExtra("choosed");
				// The box is unchecked before jq_dikou changes. The card amount is therefore reset
				// and the coupon result below is not combined with an earlier card split.
				jk_check.setChecked(false);
				// The deduction is capped at the total. A coupon of 60 on a total of 50 gives a
				// deduction of 50 and an online amount of 0.
				jq_dikou = computeMoneyInfo(jq.getCoupon_amt());

				BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
				BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
				refreshDikouUi(jq_dikou);
				onlineamt_d = (totalprice_d_big.subtract(jq_dikou_big)).doubleValue();

				refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d, 1,
						jq_dikou);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshDikouUi(double dikouMoney) {
		TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
		TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_zhifubao_jq.setText("已抵用" + dikouMoney + "元");
		order_jiquan.setText(dikouMoney + "元");

	}

	/**
	 * Returns the smaller of the coupon amount and totalprice_d. A total of 50 with a coupon of 20
	 * yields 20, and a coupon of 80 yields 50.
	 */
	private double computeMoneyInfo(double coupon_amt) {
		BigDecimal totolBig = new BigDecimal(totalprice_d);
		BigDecimal coupon_amtBig = new BigDecimal(coupon_amt);
		int res = totolBig.compareTo(coupon_amtBig);
		double jq_dikou;
		if (res == 1) {
			jq_dikou = coupon_amtBig.doubleValue();

		} else if (res == 0) {
			jq_dikou = coupon_amtBig.doubleValue();
		} else {
			jq_dikou = totolBig.doubleValue();
		}
		return jq_dikou;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// A RuntimeException from building or sending the request is dropped here, so the
			// button simply does nothing.
			try {
				submit();
			} catch (RuntimeException e) {
			}
			break;

		case R.id.order_zhifu_jq_item_info:
			Intent intent = new Intent(this, JQuanChooseExtActivity.class);
			intent.putExtra("type", "choose");
			intent.putExtra("coupondata", coupondata);
			// The current coupon id is passed along so that the chooser can tell which coupon is
			// already selected.
			if (jq != null) {
				intent.putExtra("id", jq.getCoupon_id());
			}
			startActivityForResult(intent, 10086);
			break;

		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}

	private static final int DLG_CONFIRM_SUBMIT = 12901;
	private static final int RQF_PAY = 1;

	@Deprecated
	private static final int RQF_NULL = 3;

	/**
	 * 调用支付接口，获取支付结果
	 * 
	 */
	@Deprecated
	private void pay(final String info) {
		final String orderInfo = info;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(FaDanPrePayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);

				if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(result.trim())) {
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Deprecated
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (TextUtils.isEmpty((String) msg.obj)) {

				if (pstyle.peisong_type == 0) {
					showToast("订单支付成功才会生效哟！10分钟内支付不成功订单将自动取消");
				} else {
					showToast("订单支付成功才会生效哟！支付成功后请在24小时内将衣服送到自提点");
				}
				Intent closeintent = new Intent("com.cn.h.yxhd.close");
				sendBroadcast(closeintent);
				finisDelay();

				Intent intent = new Intent();
				intent.setAction("com.cn.yxhd.start.m.index");
				intent.putExtra("index", 1);
				sendBroadcast(intent);

			} else {
				Result result = new Result((String) msg.obj);
				switch (msg.what) {
				case RQF_PAY: {
					String status = result.getResultStatus();
					// Only the status string 9000 takes the success path. Every other status shows
					// the reminder about unpaid orders, closes the flow and asks for the index
					// screen.
					if ("9000".equalsIgnoreCase(status)) {
						Toast.makeText(FaDanPrePayActivity.this,
								result.getResult(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setAction("com.cn.yxhd.start.m.index");
						sendBroadcast(intent);
						createOrderSucess();
					} else {
						if (pstyle.peisong_type == 0) {
							showToast("订单支付成功才会生效哟！10分钟内支付不成功订单将自动取消");
						} else {
							showToast("订单支付成功才会生效哟！支付成功后请在24小时内将衣服送到自提点，否则将被自动取消");
						}
						Intent closeintent = new Intent("com.cn.h.yxhd.close");
						sendBroadcast(closeintent);
						finisDelay();

						Intent intent = new Intent();
						intent.setAction("com.cn.yxhd.start.m.index");
						sendBroadcast(intent);
					}

				}
					break;
				case RQF_LOGIN: {
					Toast.makeText(FaDanPrePayActivity.this,
							result.getResult(), Toast.LENGTH_SHORT).show();

				}
					break;

				default:
					break;
				}
			}
		};
	};

	protected String paystring = "";

	protected void payAgain() {
		if (!TextUtils.isEmpty(paystring)) {
			submit.setText("重新支付");
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

	}

	/**
	 * Sends the chosen options for orderid: the card flag, paytype 1, and coupon_id only when a
	 * coupon is selected. Progress is shown from onStart to onFinish.
	 */
	private void submit() {
		try {
			RequestParams params = new RequestParams();
			params.put("usegeekcard", usegeekcard);
			params.put("paytype", 1);
			if (jq != null) {
				params.put("coupon_id", jq.getCoupon_id());
			}
			params.put("orderid", orderid);
			Logger.i(TAG, params.toString());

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
					// orderid is replaced by the server's value, so the payment screen and later
					// calls use the id returned here.
					paystring = response.optString("paystring");
					orderid = response.optString("orderid");
					// A non-empty paystring means money is still owed online. An empty one means
					// the coupon and card covered the order, so it is treated as paid.
					if (!TextUtils.isEmpty(paystring)) {
						payByNextActivity(orderid);
					} else {
						UIUtils.startMyOrderActivity(FaDanPrePayActivity.this);
						createOrderSucess();
					}
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i(TAG, response.toString());
					// A business failure from the server only shows the server's msg text and
					// leaves the screen open for another attempt.
					showToast(response.optString("msg"));
				}
			};
			Logger.i(TAG, params.toString());
			YxhdHttpImpl.updateorderpayinfo(this, asyncHttpClient,
					params, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void payByNextActivity(String orderid) {
		Intent intent = new Intent(this,WashPayActivity.class);
		// The online amount is passed as a string, together with the delivery type from pstyle,
		// which keeps its default because nothing on this screen assigns it.
		intent.putExtra("should_pay", onlineamt_d+"");
		intent.putExtra("orderid", orderid);
		intent.putExtra("ps_type", pstyle.peisong_type);
		startActivity(intent);
		
	}

	private void createOrderSucess() {
		showToast("付款成功！");

		// The close broadcast is also received by this activity's own close receiver and by other
		// screens in the ordering flow that listen for it, so the whole flow ends together.
		Intent closeintent = new Intent("com.cn.h.yxhd.close");
		sendBroadcast(closeintent);
		finisDelay();
	}

	private void strartRecycleWhenSucess() {
		UIUtils.startRecycleActivity(this, orderid);
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Builds an OK and cancel dialog whose confirm button sends the same request as the submit
		// button; cancel does nothing.
		case DLG_CONFIRM_SUBMIT:
			return createSimpleOkCacelDialog("确认",
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submit();
						}
					}, "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, "请确认支付", "确认支付");
		}
		return super.onCreateDialog(id);
	}
}
