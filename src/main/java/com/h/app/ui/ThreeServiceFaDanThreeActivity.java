/*
 * Shows the last step of placing a service order. It reads the order details from the launching
 * intent, lays them out with a price breakdown, and lets the user apply a coupon and account
 * balance before submitting. Double fields hold the total, the coupon deduction, the balance part
 * and the online part; refreshJkCheckboxUi, onActivityResult and computeMoneyInfo update them, and
 * refreshUiZf redraws them. submit posts the order: a returned pay string opens the payment screen
 * with the online amount, otherwise the order list opens and a close broadcast ends the flow.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.h.app.model.ThreeServiceType;
import com.h.app.ui.widget.PlayerButton;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.ThreeServiceWashPayActivity;
import com.landeno.customclient.YxhdCustomApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the submit button, coupon row and voice player share one
 * onClick switch.
 */
public class ThreeServiceFaDanThreeActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String TAG = "FaDanThreeActivity.class";

	/**
	 * Set from the create-order response and read by strartRecycleWhenSucess.
	 */
	protected String orderid;
	private String coupondata;

	private TextView import_tip_item_info;
	/**
	 * Read from the same "totalprice" extra as totalprice_d but never reduced by a coupon;
	 * refreshUiZf shows it as the service fee.
	 */
	private double payprice_d;
	/**
	 * Coupon picked in the chooser, or null when none; null keeps coupon_id out of the request.
	 */
	private JQuan jq;
	private double orgprice_d;
	/**
	 * Part of the amount paid from the account balance; always 0 while the balance checkbox is
	 * unchecked.
	 */
	private double accamt_d;
	private double totalprice_d;
	/**
	 * Copy of the intent total that a cancelled coupon choice restores.
	 */
	private double totalprice_d_orgin;
	/**
	 * Amount left for online payment after the coupon and balance; payByNextActivity passes it on
	 * as "should_pay".
	 */
	private double onlineamt_d;
	private double onlineamt_d_orgin;
	private TextView order_get_address;
	private TextView order_zhifubao_jk;
	private CheckBox jk_check;
	private TextView order_contact;
	private TextView order_phone_contact;
	private TextView order_get_time;
	private LinearLayout order3_clothes_can;
	private TextView order_sum_yingfu;
	private TextView order_shiji;
	private TextView order_jiquan;
	private double shijin_pay;
	private TextView order_fuwu;
	private TextView order_org;
	private TextView order_jika;
	/**
	 * 1 when the balance checkbox is checked, 0 otherwise; sent unchanged as "usegeekcard".
	 */
	private int usegeekcard;

	/**
	 * Message codes that pay posts and mHandler switches on.
	 */
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;
	@Deprecated
	private static final int RQF_NULL = 3;

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private PlayerButton player;
	private String voiceFilePath;
	private long voiceLenght;

	private String city;
	private String area;
	private String address;
	private int startType = 0;

	private String presettime;

	/**
	 * Attached only when isuseracc_host is not 0, so the balance split is recalculated on each
	 * toggle.
	 */
	private CompoundButton.OnCheckedChangeListener jkChecklistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(android.widget.CompoundButton buttonView,
				boolean isChecked) {
			Logger.e(TAG, buttonView.getId() + "=======" + isChecked
					+ "isChecked ");
			refreshJkCheckboxUi(isChecked);
		}
	};
	/**
	 * Empty until a successful create-order response; a non-empty value routes the user to the
	 * payment screen.
	 */
	protected String paystring = "";
	/**
	 * Coupon deduction, kept no larger than the total by computeMoneyInfo; 0 while no coupon is
	 * chosen.
	 */
	private double jq_dikou = 0;
	/**
	 * 0 blocks use of the balance; a missing "isuseracc" extra gives -1, which allows it.
	 */
	private int isuseracc_host = 0;
	private TextView order_song_time;
	private String acticityid;

	/**
	 * Sent under both the "prsettime" and "presttime" keys by submit.
	 */
	private String realpretime;
	private String rewash_orderid;
	private View step_can;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_fadan_threse);

		order_contact = (TextView) findViewById(R.id.order_contact);
		order_phone_contact = (TextView) findViewById(R.id.order_phone_contact);
		jk_check = (CheckBox) findViewById(R.id.jk_checkbox);
		order_zhifubao_jk = (TextView) findViewById(R.id.order_zhifubao_jk);
		order_get_address = (TextView) findViewById(R.id.order_get_address);
		order_get_time = (TextView) findViewById(R.id.order_get_time);
		import_tip_item_info = (TextView) findViewById(R.id.import_tip_item_info);
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_sum_yingfu = (TextView) findViewById(R.id.order_sum_yingfu);
		order_shiji = (TextView) findViewById(R.id.order_shiji);
		order_jika = (TextView) findViewById(R.id.order_jika);
		order_fuwu = (TextView) findViewById(R.id.order_fuwu);
		order_org = (TextView) findViewById(R.id.order_org);
		order_reduce = (TextView) findViewById(R.id.order_reduce);

		order_song_time = (TextView) findViewById(R.id.order_song_time);

		order3_clothes_can = (LinearLayout) findViewById(R.id.order3_clothes_can);

		player = (PlayerButton) findViewById(R.id.player);
		submit = (Button) findViewById(R.id.submit);

		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.order_jiquan_info).setOnClickListener(this);

		initDataFromIntent();

		// This must run after initDataFromIntent so the totals are loaded. It sets accamt_d to 0
		// and onlineamt_d to the total minus jq_dikou, replacing the intent amounts. onlineamt_d_orgin
		// is taken again from the result so a cancelled coupon choice restores a matching amount.
		refreshJkCheckboxUi(false);
		onlineamt_d_orgin = onlineamt_d;

		// Here a click listener unchecks the box after every tap and shows a toast, and no change
		// listener is attached, so the balance never enters the split.
		if (isuseracc_host == 0) { // 不使用吉卡支付
			jk_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jk_check.setChecked(false);
					showToast("该活动不能使用吉卡付款");
				}
			});
		} else {
			jk_check.setOnCheckedChangeListener(jkChecklistener);
		}

		if (TextUtils.isEmpty(voiceFilePath)) {
			player.setVisibility(View.GONE);
		} else {
			player.setVisibility(View.VISIBLE);
			player.setVoicUrl(null, voiceLenght + "");
			if (player != null) {
				player.setOnClickListener(this);
			}
		}

		// Registered for the action that createOrderSucess broadcasts, so finishing the order also
		// closes this screen; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(
				"com.cn.h.yxhd.close");
		this.registerReceiver(closeFadan, filter);
	}

	/**
	 * Splits the amount due after the coupon between account balance and online payment, then
	 * redraws. Example: balance 30, total 50, coupon 10 gives an amount due of 40, so accamt_d
	 * becomes 30 and onlineamt_d becomes 10.
	 */
	protected void refreshJkCheckboxUi(boolean isChecked) {
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		double jksum = Double.valueOf(mm.getAccamt());

		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou); // 优惠券抵扣到的钱
		BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);

		if (isChecked) {
			usegeekcard = 1;
		} else {
			usegeekcard = 0;
		}
		if (isChecked) {
			// A negative balance leaves every amount and label unchanged.
			if (jksum >= 0) {
				BigDecimal jksumBig = new BigDecimal(jksum);
				BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);

				int equal = jksumBig.compareTo(totolBig);
				double leftjk = 0d;
				// Case 1 treats the balance as larger than the amount due, so the balance covers
				// it all and nothing is left online. Cases 0 and -1 spend the whole balance and
				// leave a zero or negative leftjk.
				switch (equal) {
				case 1:
					order_zhifubao_jk.setText("余额:" + jksum + "元");
					accamt_d = totolBig.doubleValue();
					leftjk = 0d;

					break;
				case 0:
					order_zhifubao_jk.setText("余额:" + jksum + "元");
					accamt_d = jksum;
					leftjk = jksumBig.subtract(totolBig).doubleValue();
					break;
				case -1:
					order_zhifubao_jk.setText("余额:" + jksum + "元");
					accamt_d = jksum;
					leftjk = jksumBig.subtract(totolBig).doubleValue();
					break;
				}
				// Taking the absolute value turns the negative shortfall into the online amount,
				// e.g. 30 - 40 = -10 becomes 10.
				onlineamt_d = Math.abs(leftjk);

				refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d, 1,
						jq_dikou);
			}
		} else {
			// 不使用吉卡
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			// Without the balance, the whole amount after the coupon goes online, e.g. 50 - 10 =
			// 40.
			accamt_d = 0d;
			onlineamt_d = totolBig.doubleValue();
			order_zhifubao_jk.setText("余额" + jksum + "元");
			refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d, 1,
					jq_dikou);
		}
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(closeFadan);
		super.onDestroy();
	}

	public int getStartType() {
		return startType;
	}

	public void setStartType(int startType) {
		this.startType = startType;
	}

	/**
	 * Must run after the views are found in onCreate, because it writes straight into them.
	 */
	private void initDataFromIntent() {
		Intent intent = getIntent();
		Logger.i(TAG, intent);
		// 优惠券
		coupondata = intent.getStringExtra("coupondata");

		coupondata = intent.getStringExtra("coupondata");
		// An empty or unparsable coupon string counts as zero usable coupons; only the count is
		// used here, and the raw string goes to the chooser.
		int jqCount = 0;
		if (TextUtils.isEmpty(coupondata)) {
			jqCount = 0;
		} else {
			ArrayList<JQuan> list;
			try {
				list = JQuans.parseJson(new JSONArray(coupondata));
				jqCount = list.size();
			} catch (JSONException e) {
				jqCount = 0;
				e.printStackTrace();
			}
		}

		TextView order_zhifubao_jq_count = (TextView) findViewById(R.id.order_zhifubao_jq_count);
		order_zhifubao_jq_count.setText(jqCount + "张可用");

		// 联系电话， 联系人
		presettime = intent.getStringExtra("presettime");
		order_get_time.setText(presettime);
		order_get_time.setVisibility(View.VISIBLE);
		
		order_contact.setText(intent.getStringExtra("contactname"));
		order_phone_contact.setText(intent.getStringExtra("contactmobile"));

		city = intent.getStringExtra("city");
		area = intent.getStringExtra("area");
		address = intent.getStringExtra("address");
		realpretime = intent.getStringExtra("realpretime");
		
		order_get_address.setText(city + area + address);
		// 预约时间，付款方式
		order_song_time.setText(intent.getStringExtra("order_song_time"));
		
		if(!TextUtils.isEmpty(intent.getStringExtra("order_song_time"))){
			order_song_time.setHint("");
		}
		
		// 录音,时长
		voiceFilePath = intent.getStringExtra("voice_file_name");
		voiceLenght = intent.getLongExtra("voice_file_length", 0);
		// With no recording the note reads as "no description"; with one, the note is hidden and
		// the player is shown instead.
		if (TextUtils.isEmpty(voiceFilePath)) {
			import_tip_item_info.setText("无说明");
		} else {
			import_tip_item_info.setVisibility(View.GONE);
		}

		initTopbar(this);

		String activityname = intent.getStringExtra("activityname");
		setTopbarTitle(activityname);

		// 衣物
		acticityid = intent.getStringExtra("acticityid");

		LayoutInflater inflater = LayoutInflater.from(this);
		// The caller must supply the "services" extra, since the loop below walks it and submit
		// later sends every entry.
		tmplist = intent
				.getParcelableArrayListExtra("services");
		order3_clothes_can.removeAllViews();
		for (ThreeServiceType cloth : tmplist) {
			View v = inflater.inflate(R.layout.view_fadan3_cloth, null);
			TextView order_cloth3_info_title = (TextView) v
					.findViewById(R.id.order_cloth3_info_title);
			TextView order_cloth3_info_jian = (TextView) v
					.findViewById(R.id.order_cloth3_info_jian);

			String name = cloth.typename;
			int namelen = name.length();

			// Pads two- and three-character type names with spaces so the colons roughly line up
			// with longer names.
			if (namelen == 2) {
				order_cloth3_info_title.setText(name + "        ：    ");
			} else if (namelen == 3) {
				order_cloth3_info_title.setText(name + "    ：    ");
			} else {
				order_cloth3_info_title.setText(name + "：    ");
			}
			order_cloth3_info_jian.setText("x " + cloth.tmpCount);
			order3_clothes_can.addView(v);
		}

		// 支付金额
		payprice_d = intent.getDoubleExtra("totalprice", 0);
		orgprice_d = intent.getDoubleExtra("org_price", 0);
		// A missing extra defaults to -1, which counts as allowing the balance.
		isuseracc_host = intent.getIntExtra("isuseracc", -1);
		totalprice_d = intent.getDoubleExtra("totalprice", 0);
		totalprice_d_orgin = totalprice_d;

		// 没有选择使用吉卡时
		if (isuseracc_host == 0) {
			accamt_d = intent.getDoubleExtra("acc_payamt", 0);
			onlineamt_d = intent.getDoubleExtra("online_payamt", 0);
		} else {
			accamt_d = 0;
			onlineamt_d = totalprice_d;
		}
		onlineamt_d_orgin = onlineamt_d;
		shijin_pay = onlineamt_d;
		refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d,
				isuseracc_host, jq_dikou);

		// step_can must be set here, before dispProductInfo reads it.
		step_can = findViewById(R.id.step_two);
		String pubulish_remark_text = intent
				.getStringExtra("pubulish_remark_text");
		final String pubulish_remark_url = intent
				.getStringExtra("pubulish_remark_url");

		dispProductInfo(pubulish_remark_text, pubulish_remark_url);
	}

	/**
	 * Hides the product panel when the remark text is empty; a tap on the panel opens the remark
	 * URL in the in-app web view.
	 */
	protected void dispProductInfo(String pubulish_remark_text,
			final String pubulish_remark_url) {
		TextView text_disp_info = (TextView) step_can
				.findViewById(R.id.text_disp_info);
		text_disp_info.setText(pubulish_remark_text);

		if (TextUtils.isEmpty(pubulish_remark_text)) {
			step_can.setVisibility(View.GONE);
		} else {
			step_can.setVisibility(View.VISIBLE);
		}

		step_can.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThreeServiceFaDanThreeActivity.this,
						WebViewActivity.class);

				intent.putExtra("title", "");
				intent.putExtra("web_url",
						pubulish_remark_url);
				UIUtils.startWebActivity(ThreeServiceFaDanThreeActivity.this,
						intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 * 10 + 86 is 10086, the request code the coupon row uses to start the chooser.
		if (requestCode == 1000 * 10 + 86 && resultCode == RESULT_OK
				&& data != null) {
			// A missing "cancel" extra counts as a cancel.
			boolean isCancel = data.getBooleanExtra("cancel", true);
			if (isCancel) {
				jq = null;
				onlineamt_d = onlineamt_d_orgin;

				// 加上优惠券抵扣的钱
				totalprice_d = totalprice_d_orgin;

				// Zeroed before the box is unchecked, so a balance recalculation fired by that
				// uncheck already works without a deduction.
				jq_dikou = 0;
				// 使用优惠券抵扣到豆币重置为没有选择
				jk_check.setChecked(false);

				refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d, 1,
						jq_dikou);

				TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);

				order_jiquan.setText("     " + jq_dikou + "元");

			} else {
				// The box is unchecked before the new deduction is set, so any recalculation fired
				// by the uncheck uses the old deduction; the lines below redo the online amount
				// with the new one.
				jq = (JQuan) data.getSerializableExtra("choosed");

				// 使用优惠券抵扣到豆币重置为没有选择
				jk_check.setChecked(false);

				// Example: total 50 with a 60 coupon gives a deduction of 50 and an online amount
				// of 0.
				jq_dikou = computeMoneyInfo(jq.getCoupon_amt());

				BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
				BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
				refreshDikouUi(jq_dikou);

				onlineamt_d = totalprice_d_big.subtract(jq_dikou_big)
						.doubleValue();

				// 刷新下页面
				refreshUiZf(payprice_d, accamt_d, totalprice_d, onlineamt_d, 1,
						jq_dikou);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the deduction in the coupon row; refreshUiZf later writes the same view again.
	 */
	private void refreshDikouUi(double dikouMoney) {
		TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_jiquan.setText(dikouMoney + "元");
	}

	/**
	 * Draws the amounts it is given, but the original price and the saving come from orgprice_d
	 * and totalprice_d. Example: original 68 and total 49.5 show the saving as "-18.5元".
	 */
	protected void refreshUiZf(double payprice, double accamt,
			double totalprice, double onlineamt, int isuseracc,
			double jquanYouhui) {
		String fws = "应付 totalprice= " + totalprice + ", 抵扣 jquanYouhui＝ "
				+ jquanYouhui + " ,吉卡 accamt =" + accamt + ", 在线支付onlineamt = "
				+ onlineamt;
		Logger.i(TAG, fws);
		// 服务费
		order_fuwu.setText(payprice + "元");
		// 总共应付
		order_sum_yingfu.setText(totalprice + "元");
		// 抵扣金额
		order_jiquan.setText(jquanYouhui + "元");
		// 吉卡金额
		order_jika.setText(accamt + "元");
		// 实际在线支付
		order_shiji.setText(onlineamt + "元");

		// 原价
		order_org.setText(orgprice_d + "元");
		// 原价与应付之差
		order_reduce.setText("-"+new DecimalFormat("0.##").format(orgprice_d-totalprice_d)+"元");
	}

	/**
	 * Caps the coupon at the current total: total 50 with coupon 20 gives 20, and with coupon 60
	 * gives 50.
	 */
	private double computeMoneyInfo(double coupon_amt) {
		BigDecimal totolBig = new BigDecimal(totalprice_d);
		BigDecimal coupon_amtBig = new BigDecimal(coupon_amt);
		double jq_dikou;
		// 服务费>=抵扣券金额

		int res = totolBig.compareTo(coupon_amtBig);

		if (res == 1) {
			// 服务费 大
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
		case R.id.submit: {
			// A runtime exception thrown while building the request is swallowed, so the tap
			// neither crashes nor reports an error.
			try {
				submit();
			} catch (RuntimeException e) {
				;
			}
			break;
		}
		case R.id.topbar_left:
			finisDelay();
			break;
		case R.id.order_jiquan_info:
			// Passes the coupon list and the current coupon id to the chooser, whose result
			// onActivityResult handles under request code 10086.
			Intent intent = new Intent(this, JQuanChooseExtActivity.class);
			intent.putExtra("type", "choose");
			intent.putExtra("coupondata", coupondata);
			if (jq != null) {
				intent.putExtra("id", jq.getCoupon_id());
			}
			startActivityForResult(intent, 10086);
			break;
		case R.id.player:
			if (player != null) {
				player.playSingleFile(voiceFilePath);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Runs the Alipay PayTask on a background thread, since its pay call blocks, then hands the
	 * result string to mHandler.
	 */
	@Deprecated
	private void pay(final String info) {
		new Thread() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ThreeServiceFaDanThreeActivity.this);
				String result = "";
				result = alipay.pay(info);

				// A blank result posts no message, so the screen stays as it is.
				if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
					return;
				}

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Does nothing until a pay string exists; after that it relabels the submit button for a
	 * retry.
	 */
	protected void payAgain() {
		if (TextUtils.isEmpty(paystring)) {
			return;
		}
		submit.setText("重新支付");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Replaced by the intent's "services" list; each entry becomes one row on screen and one entry
	 * in the request.
	 */
	ArrayList<ThreeServiceType> tmplist=new ArrayList<>(12);
	private TextView order_reduce;

	/**
	 * Builds the create-order request from the fields and shown text and posts it; the response
	 * callback decides between the payment screen and the order list.
	 */
	@SuppressWarnings("deprecation")
	private void submit() {
		try {
			Intent intent = getIntent();
			RequestParams params = new RequestParams();
			final String ordermobile = order_phone_contact.getText().toString();
			final String ordername = order_contact.getText().toString();
			final String orderaddress = intent
					.getStringExtra("address");

			// The coupon, balance flag and payment type together tell the server how to split the
			// charge.
			params.put("usegeekcard", usegeekcard); // 使用吉卡标志
			params.put("paytype", 1);// 支付方式:付款方式：1支付宝支付
			params.put("activityid", acticityid);

			if (jq != null) {
				params.put("coupon_id", jq.getCoupon_id());

			}

			params.put("contactmobile", order_phone_contact.getText().toString());
			params.put("contactname", order_contact.getText().toString());

			params.put("city", city);
			params.put("area", area);
			params.put("address", address);
			
			// The raw time goes under two keys, and the display text under a third.
			params.put("prsettime", realpretime);
			params.put("presttime", realpretime);
			params.put("presettimeshow", presettime);

			// The recording and its length are attached only when the file exists at the given
			// path.
			if (!TextUtils.isEmpty(voiceFilePath)) {
				File file = new File(voiceFilePath);
				if (file != null) {
					try {
						if (file.exists()) {
							params.put("radio", file);
							params.put("length", voiceLenght);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			// [ { "typeid": "衣服类型id", “number”:衣服数量码数 } ]
			JSONArray jsonArray = new JSONArray();

			// Each service becomes {"typeid": id, "number": count}, sent as a JSON string in the
			// "services" parameter.
			for (ThreeServiceType c : tmplist) {
				JSONObject json = new JSONObject();
				json.put("typeid", c.typeid);
				json.put("number", c.tmpCount);
				jsonArray.put(json);
			}

			params.put("services", jsonArray.toString());
			Logger.i(TAG, params.toString());

			// The progress indicator is shown on start and hidden on finish, whichever outcome the
			// request has.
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

					// optString yields an empty string when the key is absent, which selects the
					// no-payment branch below.
					paystring = response.optString("paystring");

					orderid = response.optString("orderid");
					// 保存联系人信息
					MyAccountManager ma = YxhdCustomApp.getApp()
							.getMyAccountManager();

					ma.setOrdermobile(ordermobile);
					ma.setOrdername(ordername);
					ma.setOrderaddress(orderaddress);

					// Contact details captured before the request are saved first, so they are
					// stored on both branches.
					if (!TextUtils.isEmpty(paystring)) { // 跳转到支付
						payByNextActivity(orderid);
					} else {
						// 直接关闭本页面， 跳到我的订单去。
						UIUtils.startMyOrderActivity(ThreeServiceFaDanThreeActivity.this);
						createOrderSucess();
					}

				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i(TAG, response.toString());
					showToast(response.optString("msg"));
				}
			};

			Logger.i(TAG, params.toString());
			YxhdHttpImpl.three_createorder(this, asyncHttpClient, params,
					response);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hands the order id and the current online amount to the payment screen; this screen stays
	 * open.
	 */
	protected void payByNextActivity(String _orderid) {
		Intent intent = new Intent(this, ThreeServiceWashPayActivity.class);
		intent.putExtra("should_pay", onlineamt_d + "");
		intent.putExtra("orderid", _orderid);
		startActivity(intent);
	}

	/**
	 * The broadcast also reaches this screen's own receiver; finisDelay then closes it as well.
	 */
	private void createOrderSucess() {

		showToast("发单成功！");

		Intent closeintent = new Intent("com.cn.h.yxhd.close");
		sendBroadcast(closeintent);
		finisDelay();

	}

	/**
	 * Opens the recycle screen for the order id from the last create-order response.
	 */
	private void strartRecycleWhenSucess() {
		UIUtils.startRecycleActivity(this, orderid);
	}

	/**
	 * Handles results that pay posts back on the main thread.
	 */
	@Deprecated
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// An empty result closes the flow and asks the home screen to show tab index 1.
			if (TextUtils.isEmpty((String) msg.obj)) {
				Intent closeintent = new Intent(
						"com.cn.h.yxhd.close");
				sendBroadcast(closeintent);
				finisDelay();
				// 发送跳转首页的Intent给首页
				Intent intent = new Intent();
				intent.setAction("com.cn.yxhd.start.m.index");
				intent.putExtra("index", 1);
				sendBroadcast(intent);

			} else {
				Result resultinfo = new Result((String) msg.obj);

				// A non-empty result is wrapped in Result so its status code and message can be
				// read.
				switch (msg.what) {
				case RQF_PAY:
					String resultStatus = resultinfo.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(ThreeServiceFaDanThreeActivity.this,
								resultinfo.getResult(), Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						intent.setAction("com.cn.yxhd.start.m.index");
						sendBroadcast(intent);
						createOrderSucess();
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						Intent closeintent = new Intent(
								"com.cn.h.yxhd.close");
						sendBroadcast(closeintent);
						finisDelay();
						// 发送跳转首页的Intent给首页
						Intent intent = new Intent();
						intent.setAction("com.cn.yxhd.start.m.index");
						sendBroadcast(intent);
					}

					break;
				case RQF_LOGIN:
					Toast.makeText(ThreeServiceFaDanThreeActivity.this,
							resultinfo.getResult(), Toast.LENGTH_SHORT).show();
					break;

				case RQF_NULL:
					break;
				}
			}
		};
	};

	/**
	 * The submit-confirmation dialog runs submit on confirm and does nothing on cancel.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_CONFIRM_SUBMIT:
			return createSimpleOkCacelDialog("确认",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							submit();
						}
					}, "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, "请确认支付", "确认支付");

		}

		return super.onCreateDialog(id);
	}

	/**
	 * Dialog id matched by onCreateDialog.
	 */
	private static final int DLG_CONFIRM_SUBMIT = 12901;
	private Button submit;
}
