/*
 * Shows the last confirmation step of a washing order and submits it. It reads the contact,
 * address, times, clothes, special-service photos, voice note, delivery style and prices from the
 * launching Intent and lays them out. The user can then apply a coupon, the jk card balance or the
 * uni card balance. The money fields (totalprice_d, jq_dikou, accamt_d, uniamt_d, onlineamt_d) are
 * shared state that refreshJkCheckboxUi, refreshUniCheckboxUi and onActivityResult recompute, and
 * each ends by calling refreshUiZf to repaint the price rows. submit then posts the order, and the
 * server reply decides whether the order finishes at once, goes to a recharge flow, or opens
 * WashPayActivity for onlineamt_d.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.ClothType;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.h.app.ui.widget.PlayerButton;
import com.h.app.ui.widget.picker.SelfNewPickupAddress;
import com.h.app.util.BigDecimal;
import com.h.app.util.BitmapUtils;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.WashPayActivity;
import com.landeno.customclient.YxhdCustomApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaDanThreeActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Log tag passed to every Logger call in this activity.
	 */
	protected static final String TAG = "FaDanThreeActivity.class";
	private CheckBox uni_check;
	private TextView order_uni;
	private View order_zhifu_uni_item_info;
	private TextView acc_amt_uni;
	private CheckBox jk_check;
	private View jzxx;
	private TextView order_zhifubao_jk;
	private TextView order_get_address;
	private TextView order_get_time;
	private TextView order_jiquan;
	private TextView order_jiquan_title;
	private TextView import_tip_item_info;
	private TextView order_shiji;
	private TextView order_jika;
	private TextView order_fuwu;
	private TextView order_cheap;
	private TextView order_song_time;
	private TextView order_yunfei;
	private LinearLayout order3_clothes_can;
	private PlayerButton player;
	private TextView order_contact;
	private TextView order_phone_contact;
	private View step_can;
	/**
	 * Filled from the create-order reply and handed on to the payment, recharge and recycle
	 * screens.
	 */
	protected String orderid;
	/**
	 * Local path of the recorded voice note. When it is empty the player is hidden, the tip row
	 * reads "无说明" and no audio is uploaded.
	 */
	private String voiceFilePath;
	private long voiceLenght;
	/**
	 * clothprice, payfeight_d, payprice_d and reduceamt are copied from the Intent in
	 * initDataFromIntent and are only redisplayed here, never recomputed.
	 */
	private double clothprice;
	private double payfeight_d;
	private double payprice_d;
	private double reduceamt;
	/**
	 * onlineamt_d is what is left to pay online after the coupon and a card, and it is sent as
	 * "should_pay" to WashPayActivity. onlineamt_d_orgin is the snapshot restored when the coupon
	 * choice is cancelled.
	 */
	private double onlineamt_d;
	private double onlineamt_d_orgin;
	private double shijin_pay;
	/**
	 * accamt_d and uniamt_d are the parts of the total covered by the jk card and the uni card.
	 * Checking one card's box unchecks the other's.
	 */
	private double accamt_d;
	private double uniamt_d;
	/**
	 * Amount due before coupon and cards. totalprice_d_orgin keeps the Intent value so a cancelled
	 * coupon choice can restore it.
	 */
	private double totalprice_d;
	private double totalprice_d_orgin;
	private Button submit;

	/**
	 * Fires on the rechargefree broadcast. It opens the order list, then shows the success toast
	 * and closes the order screens through createOrderSucess. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	protected BroadcastReceiver rechargeFree = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UIUtils.startMyOrderActivity(FaDanThreeActivity.this);
			createOrderSucess();
		}
	};

	/**
	 * Built in initImagerLoader, which must run before either notice dialog asks it to load an
	 * image.
	 */
	private ImageLoader imageLoader;

	/**
	 * Every findViewById below needs the layout set first. The lookups must also precede
	 * initDataFromIntent, which writes into these views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fadan_threse);
		initImagerLoader();
		order_contact = ((TextView) findViewById(R.id.order_contact));
		order_phone_contact = (TextView) findViewById(R.id.order_phone_contact);
		uni_check = (CheckBox) findViewById(R.id.uni_checkbox);
		order_uni = (TextView) findViewById(R.id.order_uni);
		order_zhifu_uni_item_info = findViewById(R.id.order_zhifu_uni_item_info);
		acc_amt_uni = (TextView) findViewById(R.id.acc_amt_uni);
		jk_check = (CheckBox) findViewById(R.id.jk_checkbox);
		jzxx = findViewById(R.id.jzxx);
		order_zhifubao_jk = (TextView) findViewById(R.id.order_zhifubao_jk);
		order_get_address = (TextView) findViewById(R.id.order_get_address);
		order_get_time = (TextView) findViewById(R.id.order_get_time);
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);

		import_tip_item_info = (TextView) findViewById(R.id.import_tip_item_info);
		order_shiji = (TextView) findViewById(R.id.order_shiji);
		order_jika = (TextView) findViewById(R.id.order_jika);
		order_fuwu = (TextView) findViewById(R.id.order_fuwu);
		order_cheap = (TextView) findViewById(R.id.order_cheap);
		order_song_time = (TextView) findViewById(R.id.order_song_time);
		order_yunfei = (TextView) findViewById(R.id.order_yunfei);
		order3_clothes_can = (LinearLayout) findViewById(R.id.order3_clothes_can);
		special_service_ll = (LinearLayout) findViewById(R.id.ll_otherservice);
		player = (PlayerButton) findViewById(R.id.player);
		submit = (Button) findViewById(R.id.submit);
		// Taps on the submit button and the coupon row go to onClick below.
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.order_zhifu_jq_item_info).setOnClickListener(this);

		// initDataFromIntent also loads isuseracc_host, isuseuni_host, noticeData and
		// voiceFilePath, which the code below reads. It must therefore stay between the view
		// lookups and the listener setup.
		initDataFromIntent();
		// No checkbox listener is installed yet, so both calls compute the unchecked state
		// directly. accamt_d and uniamt_d become 0 and onlineamt_d becomes totalprice_d minus
		// jq_dikou, which is still 0 here. For a total of 58, the online amount is 58.
		refreshJkCheckboxUi(false);
		refreshUniCheckboxUi(false);
		// Taken again after the refreshes, so a cancelled coupon choice restores an amount that
		// matches the card amount of 0.
		onlineamt_d_orgin = onlineamt_d;

		// When the isuseracc extra is 0, the jk box gets a click listener that unchecks it at once
		// and shows a toast. No checked-change listener is installed, so the amounts never react
		// to it. The uni box below follows the same rule with isuseuni.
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

		if (isuseuni_host == 0) {
			uni_check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uni_check.setChecked(false);
					showToast("非常抱歉，当前活动不能使用联名卡");
				}
			});
		} else {
			uni_check.setOnCheckedChangeListener(uniChecklistener);
		}

		// The player is given only the length, as text. Playback uses the local path through
		// playSingleFile in onClick.
		if (TextUtils.isEmpty(voiceFilePath)) {
			player.setVisibility(View.GONE);
		} else {
			player.setVisibility(View.VISIBLE);
			player.setVoicUrl(null, voiceLenght + "");
			if (player != null) {
				player.setOnClickListener(this);
			}
		}

		// A non-blank "orderactivity" value opens the free-order dialog that offers a recharge.
		// Otherwise a plain image notice is shown.
		if (noticeData != null) {
			if(noticeData.optString("orderactivity")!=null&&noticeData.optString("orderactivity").trim().length()>0){
				showFreeOrderNoticeDlg();
			}else{
				showNoticeDlg();
			}
		}
		
		// createOrderSucess and mHandler send this same close broadcast, so this activity also
		// receives its own close signal through closeFadan.
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		registerReceiver(closeFadan, filter);

		IntentFilter filterRecharge = new IntentFilter(
				"com.cn.h.yxhd.rechargefree");
		registerReceiver(rechargeFree, filterRecharge);
	}

	/**
	 * Caps decoded images at the screen width and a height of 2000, uses the default drawable as
	 * placeholder, and fades images in only when UIUtils.hasHoneycombMR1 returns true.
	 */
	private void initImagerLoader() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		imageLoader = new ImageLoader(this, R.drawable.defalut).setMaxImageSize(
				width, 2000).setFadeInImage(UIUtils.hasHoneycombMR1());
		
	}

	/**
	 * Installed only when the jk card is allowed. It forwards the new state to
	 * refreshJkCheckboxUi, and the uni listener below does the same for refreshUniCheckboxUi.
	 */
	private OnCheckedChangeListener jkChecklistener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logger.e(TAG, buttonView.getId() + "=======" + isChecked + "isChecked ");
			refreshJkCheckboxUi(isChecked);
		}
	};
	private OnCheckedChangeListener uniChecklistener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logger.e(TAG, buttonView.getId() + "=======" + isChecked + "isChecked ");
			refreshUniCheckboxUi(isChecked);
		}
	};

	/**
	 * Parses the jk balance string from the account manager with Double.valueOf, so a non-numeric
	 * balance throws NumberFormatException. It compares the balance with the amount due after the
	 * coupon, decides how much the card covers and what remains online, and then repaints. A
	 * negative balance with the box checked leaves every amount unchanged and skips the repaint.
	 */
	protected void refreshJkCheckboxUi(boolean isChecked) {
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		double jksum = Double.valueOf(mm.getAccamt());
		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
		BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);

		// Sent to the server as "usegeekcard".
		if (isChecked) {
			usegeekcard = 1;
		} else {
			usegeekcard = 0;
		}

		if (isChecked) {
			// Unchecking the uni box first lets its listener, when installed, reset uniamt_d and
			// onlineamt_d. The values computed below then overwrite them.
			uni_check.setChecked(false);
			if (jksum >= 0) {
				BigDecimal jksumBig = new BigDecimal(jksum);
				BigDecimal totolBig = (totalprice_d_big.subtract(jq_dikou_big));
				// The switch handles the compare results -1, 0 and 1. Any other result leaves
				// accamt_d as it was and leftjk at 0.
				int equal = jksumBig.compareTo(totolBig);
				double leftjk = 0d;
				switch (equal) {
				// Example: balance 30, total 100, coupon 20 gives 80 due. accamt_d becomes 30 and
				// leftjk becomes -50, which Math.abs below turns into 50 to pay online.
				case -1:
					// 明显不够
					order_zhifubao_jk.setText("余额" + jksum + "元");
					accamt_d = jksum;
					leftjk = jksumBig.subtract(totolBig).doubleValue();
					break;
				// Example: balance 80 with 80 due gives leftjk 0, so nothing is left to pay
				// online.
				case 0:
					order_zhifubao_jk.setText("余额" + jksum + "元");
					accamt_d = jksum;
					leftjk = jksumBig.subtract(totolBig).doubleValue();
					break;
				// Example: balance 100 with 80 due gives accamt_d 80 and 0 online. Only the amount
				// due is taken from the card.
				case 1:
					// 明显大
					order_zhifubao_jk.setText("余额" + jksum + "元");
					accamt_d = totolBig.doubleValue();
					leftjk = 0;
					break;
				}

				onlineamt_d = Math.abs(leftjk);
				// Passes 1 for both use flags rather than the host flags. refreshUiZf only prints
				// the amounts.
				refreshUiZf(clothprice, reduceamt, payprice_d, accamt_d,
						totalprice_d, onlineamt_d, 1, jq_dikou, 1, uniamt_d);
			}

		} else {
			// Unchecked: the card covers nothing and the online amount is the total minus the
			// coupon. For a total of 100 and a coupon of 20, that is 80.
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			accamt_d = 0;
			onlineamt_d = totolBig.doubleValue();
			order_zhifubao_jk.setText("余额" + jksum + "元");
			refreshUiZf(clothprice, reduceamt, payprice_d, accamt_d,
					totalprice_d, onlineamt_d, 1, jq_dikou, 1, uniamt_d);

		}
	}

	/**
	 * 0/1 flags sent as "usegeekcard" and "useunipay".
	 */
	private int usegeekcard;
	private int useunicard;

	private LinearLayout special_service_ll;

	/**
	 * Checking the uni box drops both the coupon and the jk card, so the uni balance is set
	 * against the full total. The compare-and-split logic mirrors refreshJkCheckboxUi, using
	 * getUniamt as the balance.
	 */
	protected void refreshUniCheckboxUi(boolean isChecked) {
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		double unisum = Double.valueOf(mm.getUniamt());

		if (isChecked) {
			useunicard = 1;
			// With jq null, no coupon_id is submitted. With jq_dikou at 0, the amount due below
			// equals totalprice_d, and the coupon label is reset to "-0.0元".
			jq = null;
			jq_dikou = 0;
			accamt_d = 0;
			// When its listener is installed, this fires the jk unchecked branch with jq_dikou
			// already 0. The recomputation below then overrides onlineamt_d.
			jk_check.setChecked(false);
			TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
			TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
			order_zhifubao_jq.setText("");
			order_jiquan.setText("     -" + jq_dikou + "元");
		} else {
			useunicard = 0;
		}

		// Built after the coupon is cleared, so when the box is checked the amount due is the
		// whole totalprice_d.
		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
		BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);

		if (isChecked) {
			// Example: balance 40 against a total of 100 gives uniamt_d 40 and 60 online. Balance
			// 150 gives uniamt_d 100 and 0 online.
			if (unisum >= 0) {
				BigDecimal unisumBig = new BigDecimal(unisum);
				BigDecimal totolBig = (totalprice_d_big.subtract(jq_dikou_big));
				int equal = unisumBig.compareTo(totolBig);
				double leftuni = 0d;
				switch (equal) {
				case -1:
					// 明显不够
					acc_amt_uni.setText("余额" + unisum + "元");
					uniamt_d = unisum;
					leftuni = unisumBig.subtract(totolBig).doubleValue();
					break;
				case 0:
					acc_amt_uni.setText("余额" + unisum + "元");
					uniamt_d = unisum;
					leftuni = unisumBig.subtract(totolBig).doubleValue();
					break;
				case 1:
					// 明显大
					acc_amt_uni.setText("余额" + unisum + "元");
					uniamt_d = totolBig.doubleValue();
					leftuni = 0;
					break;
				}

				onlineamt_d = Math.abs(leftuni);
				refreshUiZf(clothprice, reduceamt, payprice_d, accamt_d,
						totalprice_d, onlineamt_d, 1, jq_dikou, 1, uniamt_d);
			}

		} else {
			// Unchecked: the uni card covers nothing and the online amount is the total minus any
			// coupon.
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			uniamt_d = 0;
			onlineamt_d = totolBig.doubleValue();
			acc_amt_uni.setText("余额" + unisum + "元");
			refreshUiZf(clothprice, reduceamt, payprice_d, accamt_d,
					totalprice_d, onlineamt_d, 1, jq_dikou, 1, uniamt_d);
		}

	}

	/**
	 * Both receivers registered in onCreate are removed here. Unregistering a receiver that was
	 * never registered throws IllegalArgumentException, so registration and removal must stay
	 * paired.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeFadan);
		unregisterReceiver(rechargeFree);
		super.onDestroy();
	}

	/**
	 * Set from the Intent. It decides the title, the pickup-time text, the success toast, and
	 * which time and activity parameters submit sends.
	 */
	private int startType = 0;

	public int getStartType() {
		return startType;
	}

	public void setStartType(int startType) {
		this.startType = startType;
	}

	/**
	 * Fills every view from the Intent extras and loads the prices, card permissions, notice data
	 * and delivery style. It ends with a first price repaint. The cloths and specialcontent extras
	 * are expected to be present, because their lists are used without a null check.
	 */
	private void initDataFromIntent() {
		Intent intent = getIntent();

		Logger.i(TAG, intent);
		int type = intent.getIntExtra("立即or预约", 0); // 0 立即 1 预约 2 活动
		setStartType(type);

		ArrayList<ClothType> speciallist = intent
				.getParcelableArrayListExtra("specialcontent");
		specialContentArrayList.clear();
		if (speciallist.size() > 0) {
			specialContentArrayList.addAll(speciallist);
		}

		coupondata = intent.getStringExtra("coupondata");

		// Counts coupons parsed from the coupondata JSON array. An empty or malformed string
		// counts as 0 and shows "0张可用".
		int jqCount = 0;

		if (TextUtils.isEmpty(coupondata)) {
			jqCount = 0;
		} else {
			try {
				ArrayList<JQuan> list = JQuans
						.parseJson(new JSONArray(coupondata));
				jqCount = list.size();
			} catch (JSONException e) {
				jqCount = 0;
				e.printStackTrace();
			}
		}

		// If parsing fails, noticeData stays null and onCreate shows no notice dialog.
		String noticeString = intent.getStringExtra("noticedata");
		if (!TextUtils.isEmpty(noticeString)) {
			try {
				noticeData = new JSONObject(noticeString);
			} catch (Exception e) {
			}
		}

		TextView order_zhifubao_jq_count = (TextView) findViewById(R.id.order_zhifubao_jq_count);
		order_zhifubao_jq_count.setText(jqCount + "张可用");

		
		order_contact.setText(intent.getStringExtra("contact_name"));
		order_phone_contact.setText(intent.getStringExtra("contact_phone"));

		// Joins city, area and detail with no separator. A missing extra shows up as the text
		// "null" through string concatenation.
		order_get_address.setText(intent.getStringExtra("get_city")
				+ intent.getStringExtra("get_address")
				+ intent.getStringExtra("get_address_detail"));

		order_get_time.setText(intent.getStringExtra("yueyue_info_star"));

		order_song_time.setText(intent.getStringExtra("order_song_time"));
		if (!TextUtils.isEmpty(intent.getStringExtra("order_song_time"))) {
			order_song_time.setHint("");
		}

		voiceFilePath = intent.getStringExtra("voice_file_name");
		voiceLenght = intent.getLongExtra("voice_file_length", 0);
		if (TextUtils.isEmpty(voiceFilePath)) {
			import_tip_item_info.setText("无说明");
		}else{
			import_tip_item_info.setVisibility(View.GONE);
		}
		
		// Type 2 takes its title from the activityname extra. A subactivityid of "-999" switches
		// to the rewash title and keeps rewash_orderid, which submit sends instead of activityid.
		initTopbar(this);
		if (getStartType() == 0) {
			setTopbarTitle("立即洗衣");
		} else if (getStartType() == 1) {
			setTopbarTitle("预约洗衣");
		} else if (getStartType() == 2) {
			setTopbarTitle(intent.getStringExtra("activityname"));
			// An activity order without a preset pickup time shows the half-hour pickup message.
			if(TextUtils.isEmpty(getIntent().getStringExtra("yueyue_info_star"))){
				order_get_time.setText("下单成功后半小时内上门取件，请耐心等待哦！");
			}
			acticityid = intent.getStringExtra("activityid");
			subactivityid = intent.getStringExtra("subactivityid");
			
			if("-999".equalsIgnoreCase(subactivityid)){ //重洗
				setTopbarTitle("订单重洗");
				rewash_orderid = intent.getStringExtra("rewash_orderid");
			}     
		}

		
		// Must run before the freight block below, which reads pstyle.peisong_type and
		// pstyle.spfa.
		peisongStyle(intent);
		// Immediate orders always show the half-hour pickup message, replacing the
		// yueyue_info_star text set above.
		if (getStartType() == 0) {
			order_get_time.setText("下单成功后半小时内上门取件，请耐心等待哦！");
		} else if (getStartType() == 2) {
			findViewById(R.id.order_shiji_tip).setVisibility(View.VISIBLE);
		}

		// 特殊备注
		String specialRemark = intent.getStringExtra("special_remark");
		// A non-empty special remark makes the tip visible and replaces its text, whatever the
		// start type.
		if(specialRemark != null && specialRemark.length()> 0 ){
			findViewById(R.id.order_shiji_tip).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.order_shiji_tip)).setText(specialRemark);
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<ClothType> tmplist = intent
				.getParcelableArrayListExtra("cloths");
		order3_clothes_can.removeAllViews();

		for (ClothType cloth : tmplist) {

			View v = inflater.inflate(R.layout.view_fadan3_cloth, null);
			TextView order_cloth3_info_title = (TextView) v
					.findViewById(R.id.order_cloth3_info_title);
			TextView order_cloth3_info_jian = (TextView) v
					.findViewById(R.id.order_cloth3_info_jian);

			String name = cloth.clothname;
			int namelen = name.length();
			// 按名称长度补空格对齐
			if (namelen == 2) {
				// Example: a two-character name gets eight spaces before the colon and a
				// three-character name gets four, so the counts line up. Any other length gets
				// none.
				order_cloth3_info_title.setText(name + "        ：    ");
			} else if (namelen == 3) {
				order_cloth3_info_title.setText(name + "    ：    ");
			} else {
				order_cloth3_info_title.setText(name + "：    ");
			}

			order_cloth3_info_jian.setText("x " + cloth.tmpCount);

			order3_clothes_can.addView(v);
		}

		// The "no more" placeholder stays visible until at least one special-service row is added.
		View noMoreView = findViewById(R.id.order_fuwu_nomore);
		noMoreView.setVisibility(View.VISIBLE);
		special_service_ll.removeAllViews();

		for (ClothType cloth : specialContentArrayList) {
			// Only entries with both text and at least one image get a row. submit uses the same
			// test, so the uploaded entries match what is shown here.
			if (cloth.otherserviceContents.size() > 0
					&& cloth.otherserviceImages.size() > 0) {
				View v = inflater.inflate(R.layout.item_other_service, null);

				TextView mName = (TextView) v.findViewById(R.id.item_name);
				ImageView mImage = (ImageView) v.findViewById(R.id.item_image);
				TextView mCount = ((TextView) v
						.findViewById(R.id.item_image_count));
				TextView mContent = ((TextView) v
						.findViewById(R.id.item_image_content));
				Button mDel = ((Button) v.findViewById(R.id.item_otherservice_del));
				v.findViewById(R.id.item_otherservice_right).setVisibility(
						View.GONE);
				v.findViewById(R.id.item_line).setVisibility(View.VISIBLE);

				mDel.setVisibility(View.GONE);
				mName.setText(cloth.clothname);
				mContent.setTextColor(Color.BLACK);
				// Joins the service texts with commas, so ["a","b"] becomes "a,b".
				String tmp = "";
				for (String content : cloth.otherserviceContents) {
					tmp += ((tmp.length() > 0 ? "," : "") + content);
				}
				mContent.setText(tmp);

				mImage.setVisibility(View.VISIBLE);
				mCount.setVisibility(View.VISIBLE);

				mCount.setText("共【" + cloth.otherserviceImages.size() + "】张");

				// Only the first image is shown, as a thumbnail. If no thumbnail can be made, the
				// layout's default image stays.
				Bitmap bm = BitmapUtils.makeBitmapThumb(cloth.otherserviceImages
						.get(0).url);
				if (bm != null) {
					mImage.setImageBitmap(bm);
				}
				special_service_ll.addView(v);
				noMoreView.setVisibility(View.GONE);
			}
		}

		// clothprice payprice accamt reduceamt onlineamt

		payprice_d = intent.getDoubleExtra("payprice", 0);
		reduceamt = intent.getDoubleExtra("reduceamt", 0);

		// Both permission extras default to -1 when absent. Only 0 disables a card, so a missing
		// extra counts as allowed.
		clothprice = intent.getDoubleExtra("clothprice", 0);
		isuseracc_host = intent.getIntExtra("isuseracc", -1);
		isuseuni_host = intent.getIntExtra("isuseuni", -1);
		totalprice_d = intent.getDoubleExtra("totalprice", 0);
		totalprice_d_orgin = totalprice_d;
		payfeight_d = intent.getDoubleExtra("payfeight", 0);

		// The uni row is shown only when the card is allowed and the uni_accamt extra is not
		// negative. uniamt_d starts at 0 either way.
		if (isuseuni_host == 0) { // 0 代表不能用， 1 代表可以使用
			uniamt_d = 0;
		} else {
			uniamt_d = 0;
			order_zhifu_uni_item_info.setVisibility(View.VISIBLE);
			if (intent.getDoubleExtra("uni_accamt", 0) < 0) {
				order_zhifu_uni_item_info.setVisibility(View.GONE);
			}
		}

		// When the jk card is not allowed, accamt_d and onlineamt_d come from the extras.
		// Otherwise the card starts unused and the whole total is paid online. Either way,
		// onCreate's refreshJkCheckboxUi(false) resets accamt_d to 0 afterwards.
		if (isuseracc_host == 0) {
			accamt_d = intent.getDoubleExtra("accamt", 0);
			onlineamt_d = intent.getDoubleExtra("onlineamt", 0);
		} else {
			accamt_d = 0;
			onlineamt_d = totalprice_d;
		}
		onlineamt_d_orgin = onlineamt_d;
		shijin_pay = onlineamt_d;
		refreshUiZf(clothprice, reduceamt, payprice_d, accamt_d, totalprice_d,
				onlineamt_d, isuseracc_host, jq_dikou, 1, uniamt_d);

		// A freight of 0 shows "免". For the self-pickup style, a non-zero freight also shows the
		// store's dispatch fee remark.
		if (pstyle.peisong_type == 0) {
			if (Double.valueOf(payfeight_d) == 0d) {
				order_yunfei.setText("     免");
			} else {
				order_yunfei.setText("     " + payfeight_d + "元");
			}
		} else if (pstyle.peisong_type == 1) {
			if (Double.valueOf(payfeight_d) == 0d) {
				order_yunfei.setText("     免");
			} else {
				order_yunfei.setText("     " + payfeight_d + "元");
				TextView pick_freight = (TextView) findViewById(R.id.pick_freight);
				pick_freight.setText(pstyle.spfa.dispatch_fee_remark);
			}
		}

		// step_can must be found before dispProductInfo, which reads its child view.
		step_can = findViewById(R.id.step_two);

		String pubulish_remark_text = intent
				.getStringExtra("pubulish_remark_text");
		final String pubulish_remark_url = intent
				.getStringExtra("pubulish_remark_url");

		String default_dispatch = intent.getStringExtra("default_dispatch");
		TextView disTypeTextView = (TextView) findViewById(R.id.item_wuliu_titel1);
		disTypeTextView.setText(default_dispatch);

		dispProductInfo(pubulish_remark_text, pubulish_remark_url);
	}

	/**
	 * Hides the product-info panel when the text is empty. Tapping it opens WebViewActivity on the
	 * given url with an empty title.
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
				Intent intent = new Intent(FaDanThreeActivity.this,
						WebViewActivity.class);
				// 加载一个网页
				intent.putExtra("title", "");
				intent.putExtra("web_url", pubulish_remark_url);
				UIUtils.startWebActivity(FaDanThreeActivity.this, intent);
			}
		});
	}

	/**
	 * Only repaints the price rows and changes no state. The wash price and reduction are
	 * formatted to two decimals, while the other amounts print the raw double, so 12.5 shows as
	 * "12.5元". The leading spaces align the values with their labels.
	 */
	protected void refreshUiZf(double washprice, double reduce, double payprice,
			double accamt, double totalprice, double onlineamt,
			int isuseracc, double jquanYouhui, int isuseuni, double uniamt) {

		Logger.i(TAG, "应付 totalprice= " + totalprice + ", 抵扣 jquanYouhui＝ "
				+ jquanYouhui + " ,吉卡 accamt =" + accamt + ", 在线支付onlineamt = "
				+ onlineamt);
		
		order_fuwu.setText("     " + String.format("%.2f", washprice) + "元");
		order_cheap.setText("     " + String.format("-%.2f", reduce) + "元");
		order_jiquan.setText("     -" + jquanYouhui + "元");
		order_jika.setText("     -" + accamt + "元");
		order_uni.setText("     -" + uniamt + "元"); 
		order_shiji.setText("     " + onlineamt + "元");
	}

	/**
	 * Delivery choice filled by peisongStyle. Its spfa store details are set only for the
	 * self-pickup style.
	 */
	FaDanTwoActivity.PeisongStyle pstyle = new FaDanTwoActivity.PeisongStyle();
	/**
	 * 0 disables the matching card. Both flags keep the default 0 until initDataFromIntent reads
	 * the extras.
	 */
	private int isuseracc_host = 0;
	private int isuseuni_host = 0;

	private ArrayList<ClothType> specialContentArrayList = new ArrayList<ClothType>();
	/**
	 * Raw coupon JSON from the Intent, passed back to the chooser each time it opens.
	 */
	private String coupondata;

	/**
	 * 配送方式 0 物流 1 自提
	 * 
	 */
	private void peisongStyle(Intent intent) {
		// Maps the "peis" extra, ignoring case, to the delivery type. For self-pickup it also
		// copies the store fields. Any other value leaves peisong_type unchanged, and both
		// delivery panels are refreshed afterwards.
		final String peis = intent.getStringExtra("peis");
		if ("wuliu".equalsIgnoreCase(peis)) {
			pstyle.peisong_type = PEISONG_TYPE_WULIU;
		} else if ("zitidian".equalsIgnoreCase(peis)) {
			pstyle.peisong_type = PEISONG_TYPE_ZITI;
			pstyle.spfa = new SelfNewPickupAddress();
			pstyle.spfa.address = intent.getStringExtra("pickupstoreaddr");
			pstyle.spfa.name = intent.getStringExtra("pickupstorename");
			pstyle.spfa.distance = intent.getStringExtra("pickupstordistance");
			pstyle.spfa.time = intent.getStringExtra("pickupstoretime");
			pstyle.spfa.pickupstoreid = intent.getIntExtra("pickupstoreid", 0);
			pstyle.spfa.reduce_remark = intent.getStringExtra("reduce_remark");
			pstyle.spfa.tel = intent.getStringExtra("pickupstoretel");
			pstyle.spfa.openDispatch = intent.getStringExtra("open_dispatch");
			pstyle.spfa.openDispatchRemark = intent
					.getStringExtra("open_dispatch_remark");
			pstyle.spfa.openDispatchUrl = intent
					.getStringExtra("open_dispatch_url");
			// For the self-pickup style, the need_pick_reachhome extra must be present, since
			// equalsIgnoreCase is called on it. "1" selects home pickup.
			pstyle.spfa.isReachHome = intent.getStringExtra(
					"need_pick_reachhome").equalsIgnoreCase("1") ? true : false;
			pstyle.spfa.gettime = intent.getStringExtra("pick_gettime");
			pstyle.spfa.gettimevalue = intent
					.getStringExtra("pick_gettimevalue");
			pstyle.spfa.dispatch_fee_remark = intent
					.getStringExtra("dispatch_fee_remark");
		}

		refreshPeisongUi();
		refrehTimeCan();
	}

	/**
	 * 配送信息更新
	 */
	protected void refreshPeisongUi() {
		// Logistics shows the style row and hides the store panel and jzxx. Self-pickup with store
		// data shows the store name, phone, address and reduce remark. Self-pickup without spfa
		// changes nothing.
		if (pstyle.peisong_type == PEISONG_TYPE_WULIU) {
			pstyle.peisong_type = PEISONG_TYPE_WULIU;
			findViewById(R.id.peisong_style_info).setVisibility(View.VISIBLE);
			findViewById(R.id.peisong_zitiname_style_info).setVisibility(
					View.GONE);
			jzxx.setVisibility(View.GONE);
			((TextView) findViewById(R.id.item_psbz_titel1)).setText("未选择配送吉栈");
		} else if (pstyle.peisong_type == PEISONG_TYPE_ZITI) {
			pstyle.peisong_type = PEISONG_TYPE_ZITI;
			TextView view = ((TextView) findViewById(R.id.item_ziti_titel_info));

			if (pstyle.spfa != null) {
				findViewById(R.id.peisong_style_info).setVisibility(View.GONE);
				findViewById(R.id.peisong_zitiname_style_info).setVisibility(
						View.VISIBLE);
				jzxx.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.item_psbz_titel1))
						.setText("【" + pstyle.spfa.name + "】");

				((TextView) findViewById(R.id.order_jz)).setText(pstyle.spfa.name);
				((TextView) findViewById(R.id.order_mb_jz))
						.setText(pstyle.spfa.tel);
				((TextView) findViewById(R.id.order_ad_jz))
						.setText(pstyle.spfa.address);
				((TextView) findViewById(R.id.order_ac_jz))
						.setText(pstyle.spfa.reduce_remark);

				View order_jz_rh_info = findViewById(R.id.order_jz_rh_info);
				order_jz_rh_info.setVisibility(View.GONE);

				// An openDispatch of "1" shows the home-dispatch row, which opens openDispatchUrl
				// in WebViewActivity.
				if (pstyle.spfa.openDispatch != null
						&& pstyle.spfa.openDispatch.equalsIgnoreCase("1")) {
					((TextView) findViewById(R.id.item_ziti_reachhome))
							.setText(pstyle.spfa.openDispatchRemark);
					order_jz_rh_info.setVisibility(View.VISIBLE);
					order_jz_rh_info.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FaDanThreeActivity.this,
									WebViewActivity.class);
							intent.putExtra("web_url",
									pstyle.spfa.openDispatchUrl);
							intent.putExtra("title", "吉栈到家取送说明");
							startActivity(intent);
						}
					});

				}

				TextView disTypeTextView = ((TextView) findViewById(R.id.item_ziti_titel_info));
				disTypeTextView.setText("自提（客户前往吉栈取送）");
				// 到家取
				if (pstyle.spfa.isReachHome) {
					// For home pickup, the label also shows the chosen pickup time.
					disTypeTextView.setText("到家取送!取件时间:"
							+ pstyle.spfa.gettime);
				}
			}
		}
	}

	/**
	 * 配送时间 UI处理
	 */
	private void refrehTimeCan() {

		// The time rows tttppp and textView11 are shown only for logistics and hidden for
		// self-pickup.
		final int pEISONG_TYPE = pstyle.peisong_type;
		if (pEISONG_TYPE == PEISONG_TYPE_WULIU) {
			findViewById(R.id.tttppp).setVisibility(View.VISIBLE);
			findViewById(R.id.textView11).setVisibility(View.VISIBLE);
		} else if (pEISONG_TYPE == PEISONG_TYPE_ZITI) {
			findViewById(R.id.tttppp).setVisibility(View.GONE);
			findViewById(R.id.textView11).setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the coupon chooser started from onClick with request code 10086. A result without
	 * the "cancel" extra counts as a cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent intent) {
		if (requestCode == 10086 && resultcode == RESULT_OK && intent != null) {
			boolean isCancel = intent.getBooleanExtra("cancel", true);
			if (isCancel) {
				jq = null;
				onlineamt_d = onlineamt_d_orgin;
				totalprice_d = totalprice_d_orgin;
				jq_dikou = 0;
				jk_check.setChecked(false);
				// If the uni box is still checked, its amounts are recomputed against the restored
				// total.
				if (uni_check.isChecked()) {
					refreshUniCheckboxUi(true);
				}

				refreshUiZf(clothprice, reduceamt, payprice_d, accamt_d,
						totalprice_d, onlineamt_d, 1, jq_dikou, 1, uniamt_d);
				TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
				TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);

				order_zhifubao_jq.setText("");
				order_jiquan.setText("     -" + jq_dikou + "元");

			} else {
				// A chosen coupon unchecks both cards so the coupon applies alone. Their listeners
				// run with the old jq_dikou, and onlineamt_d is overwritten below.
				uni_check.setChecked(false);
				jq = (JQuan) intent.getSerializableExtra("choosed");
				jk_check.setChecked(false);

				// Example: a total of 100 and a 30 coupon give jq_dikou 30 and 70 online. A 120
				// coupon is capped at 100, leaving 0 online.
				jq_dikou = computeMoneyInfo(jq.getCoupon_amt());
				BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
				BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
				refreshDikouUi(jq_dikou);
				onlineamt_d = totalprice_d_big.subtract(jq_dikou_big)
						.doubleValue();

				refreshUiZf(clothprice, reduceamt, payprice_d, accamt_d,
						totalprice_d, onlineamt_d, 1, jq_dikou, 1, uniamt_d);
			}
		}

		super.onActivityResult(requestCode, resultcode, intent);
	}

	/**
	 * Writes the discount without the leading "-" and spaces that the other coupon paths use.
	 */
	private void refreshDikouUi(double dikouMoney) {
		TextView view = (TextView) findViewById(R.id.order_zhifubao_jq);
		TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_jiquan.setText(dikouMoney + "元");
	}

	/**
	 * The chosen coupon. Its id is sent as "coupon_id" and passed to the chooser so it can be
	 * preselected.
	 */
	private JQuan jq;

	private double jq_dikou = 0;

	/**
	 * Caps the coupon at the current totalprice_d. Example: a total of 20 and a coupon of 30 give
	 * 20, while a total of 50 and a coupon of 30 give 30.
	 */
	private double computeMoneyInfo(double coupon_amt) {
		BigDecimal totolBig = new BigDecimal(this.totalprice_d);
		BigDecimal coupon_amtBig = new BigDecimal(coupon_amt);

		double jq_dikou = 0;
		int res = totolBig.compareTo(coupon_amtBig);
		if (res == 1) {
			jq_dikou = coupon_amtBig.doubleValue();
		} else if (res == 0) {
			jq_dikou = coupon_amtBig.doubleValue();
		} else {
			// 不够
			jq_dikou = totolBig.doubleValue();
		}
		return jq_dikou;
	}

	/**
	 * One client shared by the create-order and recharge requests.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Message codes that mHandler switches on.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	@Deprecated
	private static final int RQF_NULL = 3;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player:// 播放录音
			if (player != null) {
				player.playSingleFile(voiceFilePath);
			}
			break;

		case R.id.order_zhifu_jq_item_info:// 点击抵扣券
			// The chooser gets the raw coupon data and, if one is chosen, the current coupon id.
			// Its result arrives in onActivityResult.
			Intent intent = new Intent(this, JQuanChooseExtActivity.class);
			intent.putExtra("type", "choose");
			intent.putExtra("coupondata", coupondata);
			if (jq != null) {
				intent.putExtra("id", jq.getCoupon_id());
			}
			startActivityForResult(intent, 10086);
			break;
		case R.id.submit:// 立即付款 提交订单
			// A RuntimeException thrown while the request is being built is caught here, so the
			// tap then has no visible effect.
			try {
				submit(null);
			} catch (RuntimeException e) {
			}
			break;
		case R.id.topbar_left:
			finisDelay();
			break;

		default:
			break;
		}

	}

	/**
	 * Runs PayTask.pay on a new thread. A non-blank result string is posted to mHandler as RQF_PAY
	 * so it is handled on the main thread, and a blank result is dropped.
	 */
	@Deprecated
	private void pay(String info) {
		final String orderInfo = info;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 支付逻辑。
				// 构造PayTask 对象
				PayTask alipay = new PayTask(FaDanThreeActivity.this);

				// 调用支付接口
				String result = alipay.pay(orderInfo);

				if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
					return;
				}

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Delivery type values stored in pstyle.peisong_type. Other code here also compares against
	 * the literal 0.
	 */
	private int PEISONG_TYPE_WULIU = 0;
	private int PEISONG_TYPE_ZITI = 1;

	private String acticityid;
	private JSONObject noticeData;
	private String rewash_orderid;
	/**
	 * Payment string from the create-order reply. A non-empty value makes payAgain relabel the
	 * submit button.
	 */
	protected String paystring = "";
	private String subactivityid;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. A
	 * message with an empty obj shows the delivery-specific toast, broadcasts close, finishes, and
	 * sends the index broadcast with index 1.
	 */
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

				return;
			}

			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				String status = result.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(status, "9000")) {
					Toast.makeText(FaDanThreeActivity.this,
							result.getResult(), Toast.LENGTH_SHORT)
							.show();

					// On success, the index broadcast is sent without an index extra, and
					// createOrderSucess then closes the order screens.
					Intent intent = new Intent();
					intent.setAction("com.cn.yxhd.start.m.index");
					sendBroadcast(intent);

					createOrderSucess();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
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
				break;
			case RQF_LOGIN:
				Toast.makeText(FaDanThreeActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			default: {
				break;
			}
			}
		}
	};

	/**
	 * 再次支付入口
	 */
	protected void payAgain() {
		// Only relabels the submit button, and only when a payment string is present.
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
	 * Builds the multipart create-order request from the Intent and the current selections and
	 * posts it. freerechargeId is null from the button and the confirm dialog, and holds the
	 * notice id when called from the free-order dialog.
	 */
	private void submit(String freerechargeId) {
		try {
			Intent intent = getIntent();
			RequestParams params = new RequestParams();

			// Captured as finals so the success callback can save them as the account's default
			// contact details.
			final String ordermobile = order_phone_contact.getText().toString();
			final String ordername = order_contact.getText().toString();
			final String orderaddress = intent.getStringExtra("get_address_detail");

			params.put("usegeekcard", usegeekcard);
			params.put("useunipay", useunicard);
			params.put("paytype", 1);
			if(freerechargeId != null){ //充值优惠
				params.put("recharge_id", freerechargeId);
			}

			params.put("contactmobile", order_phone_contact.getText()
					.toString());
			params.put("contactmobile", order_phone_contact.getText()
					.toString());
			params.put("contactname", order_contact.getText().toString());

			// 自提参数
			if (pstyle.peisong_type == PEISONG_TYPE_ZITI) {
				// For self-pickup, need_pick_reachhome is first sent as "0" and replaced by "1"
				// plus presttime from the store's gettimevalue when home pickup was chosen.
				params.put("pickupstoreid", pstyle.spfa.pickupstoreid);

				params.put("need_pick_reachhome", "0");
				if (pstyle.spfa.isReachHome) {
					params.put("need_pick_reachhome", "1");
					params.put("presttime", pstyle.spfa.gettimevalue);
				}

			}

			if (jq != null) {
				params.put("coupon_id", jq.getCoupon_id());
			}

			// 关于时间参数 这里分三种情况
			// 0 代表立即 1 代表预约 2 代表活动

			params.put("city", intent.getStringExtra("get_city"));
			// city, area and address come from the same extras that were shown on screen.
			params.put("area", intent.getStringExtra("get_address"));
			params.put("address", intent.getStringExtra("get_address_detail"));

			// 公共的
			params.put("presetbacktime", intent.getStringExtra("order_song_time_real"));
			// presetbacktime is sent for every start type. presttime comes from
			// yueyue_info_star_real only for booked and activity orders, and a rewash order sends
			// rewash_orderid in place of activityid.
			if (getStartType() == 1) {
				params.put("presttime", intent.getStringExtra("yueyue_info_star_real"));
			} else if (getStartType() == 2) {
				params.put("presttime", intent.getStringExtra("yueyue_info_star_real"));
				if("-999".equalsIgnoreCase(subactivityid)){
					params.put("rewash_orderid", rewash_orderid);
				}else{
					params.put("activityid", intent.getStringExtra("activityid"));
				}
			}

			// 增加语音字段
			if (!TextUtils.isEmpty(voiceFilePath)) {
				// The recording is attached as "radio" with its "length" only if the file exists.
				// A FileNotFoundException from params.put is logged and the order is sent without
				// audio.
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

			// Produces a JSON array such as [{"clothid":5,"number":2}], sent as the "clothes"
			// field.
			JSONArray jsonArray = new JSONArray();
			ArrayList<ClothType> tmplist = intent
					.getParcelableArrayListExtra("cloths");
			for (ClothType c : tmplist) {
				JSONObject json = new JSONObject();
				json.put("clothid", c.clothid);
				json.put("number", c.tmpCount);
				jsonArray.put(json);
			}
			params.put("clothes", jsonArray.toString());

			// 特殊服务增加参数
			try {
				// Each included entry becomes {"content","cloth_name","images"}. If anything in
				// this block throws, the order is still sent without the specialcontent field.
				JSONArray specialArray = new JSONArray();

				int i = 0;
				for (ClothType clothType : specialContentArrayList) {
					if (clothType.otherserviceContents.size() > 0
							&& clothType.otherserviceImages.size() > 0) {
						JSONObject json = new JSONObject();
						String tmp = "";
						for (String content : clothType.otherserviceContents) {
							tmp += ((tmp.length() > 0 ? "," : "") + content);
						}

						json.put("content", tmp);
						json.put("cloth_name", clothType.clothname);

						JSONArray imgs = new JSONArray();
						int j = 0;
						for (SendTucaoActivity.Picture picture : clothType.otherserviceImages) {

							// Names are entry index then picture index. For example, the third
							// photo of the second included entry is "01_02". The name is listed in
							// "images" and used as the multipart field holding that file, and a
							// missing file is still listed but not uploaded.
							String imgNameString = String.format("%02d_%02d",
									i, j);
							imgs.put(imgNameString);
							File file = new File(picture.url);
							if (file != null && file.exists()) {
								params.put(imgNameString, file);
							}
							j++;
						}
						json.put("images", imgs);
						specialArray.put(json);
						i++;
					}
				}
				params.put("specialcontent", specialArray.toString());
			} catch (Exception e) {
			}

			Logger.i(TAG, params.toString());

			// The progress indicator is shown when the request starts and hidden when it finishes,
			// whatever the outcome.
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
					paystring = response.optString("paystring");
					orderid = response.optString("orderid");

					// 保存联系信息
					MyAccountManager ma = YxhdCustomApp.getApp()
							.getMyAccountManager();
					ma.setOrdermobile(ordermobile);
					ma.setOrdername(ordername);
					ma.setOrderaddress(orderaddress);

					// An empty paystring means nothing is left to pay, so the order list opens and
					// the screens close. Otherwise a non-blank recharge_id leads to startRecharge,
					// and anything else goes to WashPayActivity.
					if (TextUtils.isEmpty(paystring)) {
						UIUtils.startMyOrderActivity(FaDanThreeActivity.this);
						createOrderSucess();
					} else {
						String recharge_id = response.optString("recharge_id");
						if(recharge_id!=null && recharge_id.trim().length() >0){
							startRecharge(recharge_id,orderid);	
						}else{
							payByNextActivity(orderid);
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

			Logger.i(TAG, params.toString());
			YxhdHttpImpl.D2_custom_createorder(this, asyncHttpClient, params,
					response);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * should_pay carries onlineamt_d as text, so 70.0 is sent as "70.0". The start type is passed
	 * only for logistics orders.
	 */
	protected void payByNextActivity(String orderid) {
		Intent intent = new Intent(this, WashPayActivity.class);
		intent.putExtra("should_pay", "" + onlineamt_d);
		intent.putExtra("orderid", orderid);
		intent.putExtra("ps_type", pstyle.peisong_type);

		if(pstyle.peisong_type == 0){
			intent.putExtra("立即or预约", getStartType());
		}
		
		startActivity(intent);
	}

	/**
	 * The toast depends on delivery and start type: a booked logistics order says "预约成功！" and
	 * self-pickup adds the 24-hour drop-off warning. The close broadcast and finisDelay then end
	 * the flow.
	 */
	private void createOrderSucess() {

		if (pstyle.peisong_type == 0) {
			if (getStartType() == 2) {
				showToast("发单成功！");
			} else if (getStartType() == 1) {
				// 预约时显示预约成功
				showToast("预约成功！");
			} else {
				showToast("发单成功！");
			}
		} else {
			showToast("发单成功！请在24小时内将衣服送到自提点，否则订单将被自动取消");
		}

		
		Intent closeintent = new Intent("com.cn.h.yxhd.close");
		sendBroadcast(closeintent);
		finisDelay();
	}

	/**
	 * Opens the recycle screen for the order id returned by the last create-order reply.
	 */
	@SuppressWarnings("unused")
	private void strartRecycleWhenSucess() {
		// 开启回收界面
		UIUtils.startRecycleActivity(this, orderid);
	}

	/**
	 * Dialog id answered by onCreateDialog.
	 */
	private static final int DLG_CONFIRM_SUBMIT = 12901;

	/**
	 * The confirm dialog submits with no recharge id, and cancel only closes the dialog.
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DLG_CONFIRM_SUBMIT) {
			return createSimpleOkCacelDialog("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit(null);
				}
			}, "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}, "请确认支付", "确认支付");
		} else {
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Opens the notice's activity page in HuodongWebViewActivity with the title "活动".
	 */
	private void gotoNoticeView(String url) {
		Intent intent = new Intent(this, HuodongWebViewActivity.class);
		intent.putExtra("web_url", url);
		intent.putExtra("title", "活动");
		startActivity(intent);
	}

	/**
	 * Shows the notice image with a white placeholder. Tapping the image closes the dialog and
	 * opens activityurl, and the delete icon only closes it. Touching outside does not dismiss it.
	 */
	private void showNoticeDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FaDanThreeActivity.this);
		View v = LayoutInflater.from(FaDanThreeActivity.this).inflate(
				R.layout.view_dlg_notice, null);

		ImageView imageView = (ImageView) v.findViewById(R.id.image);
		imageLoader.get(noticeData.optString("noticeimg"), imageView,
				imageView.getContext().getResources().getDrawable(R.drawable.white));

		ImageView btn_cancel = (ImageView) v.findViewById(R.id.dialog_delete);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The inflated layout becomes the dialog window's content after show(), replacing the
		// builder's default content.
		dialog.getWindow().setContentView(v);

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				gotoNoticeView(noticeData.optString("activityurl"));
			}
		});
	}

	/**
	 * Submits the order with the notice id as recharge_id. A recharge_id in the reply then routes
	 * to startRecharge instead of the payment screen.
	 */
	private void gotoRechargeFreeOrder() {
		submit(noticeData.optString("id"));
	}

	/**
	 * Built like showNoticeDlg, but with three controls. The detail link opens activityurl and the
	 * recharge button submits the order, and neither dismisses the dialog, so only the cancel icon
	 * closes it.
	 */
	private void showFreeOrderNoticeDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FaDanThreeActivity.this);
		View v = LayoutInflater.from(FaDanThreeActivity.this).inflate(
				R.layout.view_dlg_freeorder, null);

		ImageView imageView = (ImageView) v.findViewById(R.id.image);
		imageLoader.get(noticeData.optString("noticeimg"), imageView,
				imageView.getContext().getResources().getDrawable(R.drawable.white));

		ImageView btn_cancel = (ImageView) v.findViewById(R.id.dialog_cancel);
		TextView btn_detail = (TextView) v.findViewById(R.id.dialog_detail);
		TextView btn_recharge = (TextView) v.findViewById(R.id.dialog_recharge);

		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(v);

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 gotoNoticeView(noticeData.optString("activityurl"));
			}
		});
		
		btn_recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRechargeFreeOrder();
			}
		});

	}

	/**
	 * Posts the recharge id and order id. On success it forwards the reply's id, name, remark,
	 * imgurl, payamt, presentamt and orderid to ChongzhiReviewActivity, and on failure it shows
	 * the reply's msg.
	 */
	private void startRecharge(String rechageId,String order_Id) {
		
		RequestParams params = new RequestParams();
		params.add("rechargeid", rechageId);
		params.add("orderid",  order_Id);
		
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
				String id = response.optString("id");
				String name = response.optString("name");
				String remark = response.optString("remark");
				String imgurl = response.optString("imgurl");
				String payamt = response.optString("payamt");
				String presentamt = response.optString("presentamt");
				String orderid = response.optString("orderid");
				Logger.i(TAG, response.toString());
				
				Intent intent = new Intent(FaDanThreeActivity.this, ChongzhiReviewActivity.class);

				intent.putExtra("id", id);
				intent.putExtra("name", name);
				intent.putExtra("remark", remark);
				intent.putExtra("imgurl", imgurl);
				intent.putExtra("payamt", payamt);
				intent.putExtra("presentamt", presentamt);
				intent.putExtra("orderid", orderid);

				startActivity(intent);

			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
			}
		};
		
		Logger.i(TAG, params.toString());
		YxhdHttpImpl.getrechargeAction(FaDanThreeActivity.this, asyncHttpClient, params, response);

	}
}
