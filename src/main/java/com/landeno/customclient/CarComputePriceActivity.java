/*
 * Builds a car-service order preview from intent extras, lets the user apply one coupon and choose
 * whether to pay part of the order from the account balance, then submits the order. The amount
 * due is totalprice minus the coupon deduction jq_dikou. The checkbox handler and the
 * coupon-chooser result each recompute the balance share (accamt_d) and the online share
 * (onlineamt_d) from that amount, and refreshUiZf writes the shares to the screen. submit sends
 * the chosen coupon id and the usegeekcard flag. On success it either opens a payment screen for
 * onlineamt_d or opens the order list and closes this screen.
 */
package com.landeno.customclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.h.app.ui.JQuanChooseExtActivity;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarComputePriceActivity extends BaseActivity {

	private TextView order_carbook;

	private TextView order_phone_contact;

	private TextView order_plate;

	private TextView order_carstore;

	private TextView order_carserver;

	private TextView order_carprice;

	private TextView order_carcheap;

	private TextView order_carpay;

	private TextView order_jiquan;

	private TextView order_jika;

	private TextView order_shiji;

	private TextView order_zhifubao_jk;
	private CheckBox jk_check;

	/**
	 * Sends the create-order request in submit.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private String carserver;
	private JQuan jq;
	/**
	 * Amount left to pay online after the coupon and the balance; payByNextActivity passes it on
	 * as the amount to pay.
	 */
	private double onlineamt_d;
	/**
	 * Part of the amount due taken from the account balance; 0 whenever the checkbox is off.
	 */
	private double accamt_d;

	private String coupondata;
	private String orderid;

	private double payprice_d;
	/**
	 * 1 or 0, set only by refreshJkCheckboxUi and sent unchanged by submit.
	 */
	private int usegeekcard;
	/**
	 * Read from extra "isuseracc" with default -1; only the value 0 locks the balance checkbox,
	 * and every other value, -1 included, enables it.
	 */
	private int isuseracc_host;
	private String floating_notice;
	/**
	 * Snapshots restored when the user cancels the coupon choice.
	 */
	private double totalprice_d_orgin;
	private double onlineamt_d_orgin;

	/**
	 * Coupon deduction, capped at totalprice by computeMoneyInfo; 0 while no coupon is chosen.
	 */
	private double jq_dikou = 0d;
	private String contactmobile;
	private String platenumber;
	private String storeaddress;
	private String presettime;
	private int typeid;
	private double prime_payamt;
	private double floating_price;
	private double totalprice;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carprice);

		initTopbar(this);
		setTopbarTitle("订单预览");

		findViewById(R.id.order_zhifu_jq_item_info).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		jk_check = (CheckBox) findViewById(R.id.jk_checkbox);

		order_carbook = (TextView) findViewById(R.id.order_carbook);
		order_phone_contact = (TextView) findViewById(R.id.order_phone_contact);
		order_plate = (TextView) findViewById(R.id.order_plate);
		order_carstore = (TextView) findViewById(R.id.order_carstore);
		order_carserver = (TextView) findViewById(R.id.order_carserver);
		order_carprice = (TextView) findViewById(R.id.order_carprice);
		order_carcheap = (TextView) findViewById(R.id.order_carcheap);
		order_carpay = (TextView) findViewById(R.id.order_carpay);
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_jika = (TextView) findViewById(R.id.order_jika);
		order_shiji = (TextView) findViewById(R.id.order_shiji);
		order_zhifubao_jk = (TextView) findViewById(R.id.order_zhifubao_jk);

		initDataFromIntent();

		// In the locked case no checked-change listener is attached, so clicks only reset the box
		// and show a toast, and refreshJkCheckboxUi never runs from a click.
		if (isuseracc_host == 0) {
			jk_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jk_check.setChecked(false);
					showToast("朋友该单不能使用吉卡");
				}
			});
		} else {
			jk_check.setOnCheckedChangeListener(jkChecklistener);
		}

		// Starts in the not-using-card state, which also fills the card balance line; its online
		// amount is what a cancelled coupon choice restores.
		refreshJkCheckboxUi(false);
		// After refreshJkCheckboxUi(false), onlineamt_d is totalprice minus a zero deduction, so
		// this snapshot becomes totalprice whichever branch initDataFromIntent took.
		onlineamt_d_orgin = onlineamt_d;
	}

	private void initDataFromIntent() {
		Intent intent = getIntent();
		Logger.i(TAG, intent);
		orderid = intent.getStringExtra("orderid");
		typeid = intent.getIntExtra("typeid", -1);

		isuseracc_host = intent.getIntExtra("isuseracc", -1);

		coupondata = intent.getStringExtra("coupondata");

		coupondata = intent.getStringExtra("coupondata");

		int jqCount = 0;
		// A null or empty string gives 0 coupons; a parse failure only prints the trace and also
		// leaves the count at 0.
		if (TextUtils.isEmpty(coupondata)) {
			jqCount = 0;
		} else {
			try {
				ArrayList<JQuan> list = JQuans.parseJson(new JSONArray(
						coupondata));
				jqCount = list.size();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		TextView order_zhifubao_jq_count = (TextView) findViewById(R.id.order_zhifubao_jq_count);
		if (jqCount == 0) {
			order_zhifubao_jq_count.setText("无可用吉券");
		} else {
			// For example three parsed coupons show "3张可用".
			order_zhifubao_jq_count.setText(jqCount + "张可用");
		}

		presettime = intent.getStringExtra("presettime");
		order_carbook.setText(presettime);

		contactmobile = intent.getStringExtra("contactmobile");
		order_phone_contact.setText(contactmobile);

		platenumber = intent.getStringExtra("platenumber");
		order_plate.setText(platenumber);

		storeaddress = intent.getStringExtra("storeaddress");
		order_carstore.setText(storeaddress);

		carserver = intent.getStringExtra("carserver");
		order_carserver.setText(carserver);

		prime_payamt = intent.getDoubleExtra("prime_payamt", 0d);
		// Concatenating a double prints a decimal part, so 50 shows as "50.0元".
		order_carprice.setText(prime_payamt + "元");

		floating_notice = intent.getStringExtra("floating_notice");
		floating_price = intent.getDoubleExtra("floating_price", 0d);
		order_carcheap.setText(floating_notice);

		totalprice = intent.getDoubleExtra("totalprice", 0d);
		// payprice_d keeps the original total; later coupon and balance changes don't modify it.
		payprice_d = totalprice;
		order_carpay.setText(totalprice + "元");

		// Only the locked case takes the split from the extras; otherwise nothing comes from the
		// balance and the whole total is paid online.
		if (isuseracc_host == 0) {
			accamt_d = intent.getDoubleExtra("acc_payamt", 0d);
			onlineamt_d = intent.getDoubleExtra("online_payamt", 0d);
		} else {
			accamt_d = 0d;// 吉卡
			onlineamt_d = totalprice;// 实际支付
		}

		// 保存原始金额, 取消吉券时恢复
		totalprice_d_orgin = totalprice;
		onlineamt_d_orgin = onlineamt_d;

		refreshUiZf(payprice_d, accamt_d, totalprice, onlineamt_d, isuseracc_host, jq_dikou);

	}

	/**
	 * Reads the balance by parsing the account manager's string and works out the amount due as
	 * totalprice minus jq_dikou. Checked splits that amount between balance and online payment;
	 * unchecked puts it all online. Each path ends in refreshUiZf.
	 */
	protected void refreshJkCheckboxUi(boolean isChecked) {
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		double jksum = Double.valueOf(mm.getAccamt());

		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
		BigDecimal totalprice_d_big = new BigDecimal(totalprice);

		if (isChecked) {
			usegeekcard = 1;
		} else {
			usegeekcard = 0;// not use jika
		}
		if (isChecked) {
			// A negative balance skips the whole block, leaving the amounts and the balance label
			// as they were.
			if (jksum >= 0d) {
				int equal;
				BigDecimal jksumBig = new BigDecimal(jksum);
				BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
				equal = jksumBig.compareTo(totolBig);

				double leftjk = 0d;
				// Only the results -1, 0 and 1 change the amounts; any other result keeps the
				// previous accamt_d and sets onlineamt_d to 0.
				switch (equal) {
				case -1:
					// jk<totol : 吉卡不足 剩余0, 再付款
					order_zhifubao_jk.setText("余额:" + jksum + "元,支付:" + jksum
							+ "元");
					accamt_d = jksum;// 不够的情况 use all
					leftjk = jksumBig.subtract(totolBig).doubleValue();// 差额
					break;
				case 0:
					// equal 刚好付完
					order_zhifubao_jk.setText("余额:" + jksum + "元,支付:"
							+ totolBig.doubleValue() + "元");
					accamt_d = jksum;
					leftjk = jksumBig.subtract(totolBig).doubleValue();
					break;
				case 1:
					// 吉卡>totol 直接剩余,不需要支付
					order_zhifubao_jk.setText("余额:" + jksum + "元,支付:"
							+ totolBig.doubleValue() + "元");
					// Example: balance 150, due 100 gives accamt_d 100 and nothing to pay online.
					accamt_d = totolBig.doubleValue();// 剩余吉卡够
					leftjk = 0d;
					break;

				default:
					break;
				}
				// The absolute value turns the negative shortfall of case -1 into a positive
				// online amount.
				onlineamt_d = Math.abs(leftjk);
				refreshUiZf(payprice_d, accamt_d, totalprice, onlineamt_d, 1, jq_dikou);
			}
		} else {
			// 不使用吉卡
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			accamt_d = 0d;
			onlineamt_d = totolBig.doubleValue();
			order_zhifubao_jk.setText("余额:" + jksum + "元");
			refreshUiZf(payprice_d, accamt_d, totalprice, onlineamt_d, 1, jq_dikou);
		}
	}

	/**
	 * Also fires when onActivityResult calls setChecked(false) on a checked box, so the split is
	 * recomputed there.
	 */
	private CompoundButton.OnCheckedChangeListener jkChecklistener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Logger.e(TAG, buttonView.getId() + "=======" + isChecked + "isChecked ");
			refreshJkCheckboxUi(isChecked);
		}
	};
	/**
	 * Sends coupon_id only when a coupon is chosen; the payment amounts are not sent, only the
	 * usegeekcard flag.
	 */
	private void submit() {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("contactmobile", contactmobile);
		params.put("platenumber", platenumber);
		params.put("typeid", typeid);
		if (jq != null) {
			params.put("coupon_id", jq.getCoupon_id());
		}
		params.put("usegeekcard", usegeekcard);

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			private String paystring;

			public void onStart() {
				showProgress();
			}

			public void onFinish() {
				dissProgress();
			}

			// Replaces the orderid field with the one the server returns and saves the contact
			// number. A non-empty paystring means money is still owed online.
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				paystring = response.optString("paystring");
				orderid = response.optString("orderid");
				// 设置手机号码
				MyAccountManager ma = YxhdCustomApp.getApp()
						.getMyAccountManager();
				ma.setOrdermobile(contactmobile);
				if (!TextUtils.isEmpty(paystring)) {
					// 需要去支付
					payByNextActivity(orderid
							);
				} else {
					UIUtils.startMyOrderActivity(CarComputePriceActivity.this);
					createOrderSucess();
				}

			}

			// On a false result only the server's msg is shown, and the screen stays open.
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}

		};
		Logger.i(TAG, params.toString());
		YxhdHttpImpl.carserviceCreateorder(this, asyncHttpClient, params,
				response);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			try {
				submit();
			} catch (RuntimeException e) {
			}
			break;
		case R.id.order_zhifu_jq_item_info:
			// Opens the chooser with the coupon list and the current coupon id to preselect;
			// request code 10086 is matched in onActivityResult.
			Intent intent = new Intent(this, JQuanChooseExtActivity.class);
			intent.putExtra("type", "choose");
			intent.putExtra("coupondata", coupondata);
			if (jq != null) {
				intent.putExtra("id", jq.getCoupon_id());
			}
			startActivityForResult(intent, 10086);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Only the deduction, balance share and online share reach the screen; the other arguments are
	 * only logged.
	 */
	protected void refreshUiZf(double payprice, double accamt,
			double totalprice, double onlineamt, int isuseracc, double jquanYouhui) {

		Logger.i(TAG, "应付 totalprice= " + totalprice + ", 抵扣 jquanYouhui＝ " + jquanYouhui + " ,吉卡 accamt =" + accamt +  ", 在线支付onlineamt = " + onlineamt);

		order_jiquan.setText("     " + jquanYouhui + "元");
		order_jika.setText("     " + accamt + "元");
		order_shiji.setText("     " + onlineamt + "元");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10086 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// A missing "cancel" extra defaults to true and is handled as a cancel.
			boolean isCancel = data.getBooleanExtra("cancel", true);
			if (isCancel) {
				//取消吉券处理
				jq = null;
				// The amounts are reset before setChecked(false), so the listener, if the box was
				// checked, recomputes with a zero deduction.
				onlineamt_d = onlineamt_d_orgin;
				totalprice = totalprice_d_orgin;
				jq_dikou = 0d;
				jk_check.setChecked(false);
				refreshUiZf(payprice_d, accamt_d, totalprice, onlineamt_d, 1, jq_dikou);
				TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
				TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
				order_zhifubao_jq.setText("");
				order_jiquan.setText("     " + jq_dikou + "元");
			} else {
				// 选择吉券
				jq = (JQuan) data.getSerializableExtra("choosed");
				// Unchecking happens before the new deduction is computed, so the listener works
				// with the old value; the lines below then overwrite onlineamt_d.
				jk_check.setChecked(false);
				jq_dikou = computeMoneyInfo(jq.getCoupon_amt());
				BigDecimal totalprice_d_big = new BigDecimal(totalprice);
				BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
				refreshDikouUi(jq_dikou);
				// Example: total 100, coupon 20 gives 80 online.
				onlineamt_d = totalprice_d_big.subtract(jq_dikou_big).doubleValue();
				refreshUiZf(payprice_d, accamt_d, totalprice, onlineamt_d, 1, jq_dikou);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 吉券抵扣金额不超过应付总额
	private double computeMoneyInfo(double coupon_amt) {
		double jq_dikou;
		BigDecimal totolBig = new BigDecimal(totalprice);
		BigDecimal coupon_amtBig = new BigDecimal(coupon_amt);

		int res = totolBig.compareTo(coupon_amtBig);
		if (res == 1) {
			jq_dikou = coupon_amtBig.doubleValue();
		} else if (res == 0) {
			jq_dikou = coupon_amtBig.doubleValue();
		} else {
			jq_dikou = totolBig.doubleValue();
		}
		return jq_dikou;
	}

	/**
	 * Fills the coupon summary line; order_jiquan is rewritten with padding by the refreshUiZf
	 * call that follows.
	 */
	private void refreshDikouUi(double dikouMoney) {
		TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
		TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_zhifubao_jq.setText("已抵用" + dikouMoney + "元");
		order_jiquan.setText(dikouMoney + "元");
	}

	protected void payByNextActivity(String orderid) {
		Intent intent = new Intent(this, ThreeServiceWashPayActivity.class);
		// The amount is sent as text, for example "80.0".
		intent.putExtra("should_pay", onlineamt_d + "");
		intent.putExtra("orderid", orderid);
		intent.putExtra("from", "car");
		startActivity(intent);
	}

	private void createOrderSucess() {
		showToast("发单成功！");
		// Sends the "com.cn.h.yxhd.close" broadcast action before finishing with a delay.
		Intent closeintent = new Intent("com.cn.h.yxhd.close");
		sendBroadcast(closeintent);
		finisDelay();
	}

}
