/*
 * Shows a checkout screen for buying one goods item and creates the order from it.
 * initDataFromIntent reads intent extras into the views and the price fields: an item JSON,
 * contact and address strings, a coupon list and pickup-station details. onCreate then resets the
 * split so the whole total is due online. The card checkbox and the coupon chooser's result both
 * recompute the card part accamt_d and the online part onlineamt_d from totalprice_d minus the
 * coupon deduction jq_dikou, and refreshUiZf displays them. submit posts the item fields plus
 * these choices; a returned pay string sends payment to another activity with onlineamt_d,
 * otherwise the order list opens and a close broadcast is sent.
 */
package com.h.app.ui.Goods;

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
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.h.app.ui.FaDanTwoActivity;
import com.h.app.ui.JQuanChooseExtActivity;
import com.h.app.ui.widget.picker.SelfNewPickupAddress;
import com.h.app.ui.widget.picker.SelfNewPickupAddresses;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.ThreeServiceWashPayActivity;
import com.landeno.customclient.YxhdCustomApp;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishPreBuyGoodsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * what codes that the pay thread and mHandler agree on; RQF_PAY is the only one the pay thread
	 * sends.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	@Deprecated
	private static final int RQF_NULL = 3;
	/**
	 * Dialog id that onCreateDialog maps to the confirm-payment dialog.
	 */
	private static final int DLG_CONFIRM_SUBMIT = 12901;
	/**
	 * One client reused for the order-creation request in submit.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    protected static final String TAG = "PublishPreBuyGoodsActivity.class" ; 
	
	
	/** 
	 * 联系人
	 */
	private TextView order_contact;
	
	/**
	 * 联系人电话
	 */
	private TextView order_phone_contact;
	
	/**
	 * checkbox for 是否使用吉卡
	 */
	private CheckBox jk_check;
	
	/**
	 * city
	 */
	private String city;
	
	/**
	 * area
	 */
	private String area;
	
	/**
	 * address
	 */
	private String address;
	
	/**
	 * 联系人地址
	 */
	private TextView order_get_address;
	
	/**
	 * 净泉抵扣金额
	 */
	private TextView order_jiquan;
	
	/**
	 * 支付宝和吉卡余额
	 */
	private TextView order_zhifubao_jk;
	
	/**
	 * 运费显示
	 */
	private TextView order_freight;
	
	/**
	 * 实际支付
	 */
	private TextView order_shiji;
	
	/**
	 * 吉卡
	 */
	private TextView order_jika;
	/**
	 * 原价
	 */
	private TextView order_org;
	
	private LinearLayout order3_clothes_can;
	/**
	 * Item record parsed from the "jsonObject" extra; its fields become the base request
	 * parameters in submit and its name and price fill the item row. It stays null if the extra
	 * cannot be parsed.
	 */
	private JSONObject mData;
	
	private Button submit;
	private String acticityid;
	/**
	 * Chosen coupon; null when none is chosen or after a cancelled choice. Its id is sent as
	 * coupon_id and handed back to the chooser to preselect it.
	 */
	private JQuan jq;
	/**
	 * Raw coupon JSON array string, counted for the "available" label and forwarded unchanged to
	 * the chooser.
	 */
	private String coupondata;
	
	/**
	 * 步骤二的容器
	 */
	private View step_can;
	
	/**
	 * 是否使用吉卡:0不使用，1使用
	 */
	private int usegeekcard;
	/**
	 * 支付宝需要支付的金额
	 */
	private double onlineamt_d;
	/**
	 * Online amount with no coupon applied; a cancelled coupon choice copies it back into
	 * onlineamt_d.
	 */
	private double onlineamt_d_orgin;
	/**
	 * 吉卡需要支付的金额
	 */
	private double accamt_d;
	/**
	 * 订单需要的支付的总额
	 */
	private double payprice_d;
	/**
	 * 商品原始的价格
	 */
	private double orgprice_d;
	/**
	 * 吉卡和支付宝加起来的金额
	 */
	private double totalprice_d;
	/**
	 * Snapshot of totalprice_d taken at load and copied back on a cancelled coupon choice.
	 */
	private double totalprice_d_orgin;
	
	/**
	 *checkbox for 吉卡选择变化的Listener;
	 */
	private CompoundButton.OnCheckedChangeListener jkChecklistener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logger.e(TAG, buttonView.getId() + "=======" + isChecked+ "isChecked " );
			refreshJkCheckboxUi(isChecked);		
		}
	};
	
	/**
	 * 净泉抵扣
	 */
	private double jq_dikou=0;
	/**
	 * 该活动是否可以使用吉卡支付（0表示不能使用）
	 */
	private int isuseracc_host=0;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_prebuy);
		//获取控件
		order_contact = (TextView) findViewById(R.id.order_contact);
		order_phone_contact = (TextView) findViewById(R.id.order_phone_contact);
		jk_check = (CheckBox) findViewById(R.id.jk_checkbox);
		order_get_address = (TextView) findViewById(R.id.order_get_address);
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_zhifubao_jk = (TextView) findViewById(R.id.order_zhifubao_jk);
		order_freight = (TextView) findViewById(R.id.order_freight);
		order_shiji = (TextView) findViewById(R.id.order_shiji);
		order_jika = (TextView) findViewById(R.id.order_jika);
		order_org = (TextView) findViewById(R.id.order_org);
		
		
		order3_clothes_can = (LinearLayout) findViewById(R.id.order3_clothes_can);
		submit = (Button) findViewById(R.id.submit);
		
		//设置监听
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.order_jiquan_info).setOnClickListener(this);
		
		//如果非吉卡支付，那么该选项显示关闭掉
		initDataFromIntent();
		// This must run after initDataFromIntent so totalprice_d is loaded. It replaces the
		// accamt_d and onlineamt_d set there with card 0 and online equal to the full total, also
		// in onlineamt_d_orgin, which a cancelled coupon choice restores.
		refreshJkCheckboxUi(false);
		onlineamt_d_orgin = onlineamt_d;
		// A missing "isuseracc" extra gives -1 and so takes the allowed branch. When card payment
		// is not allowed, no change listener is attached, so a tap only forces the box back to
		// unchecked and the amounts keep the no-card split.
		if(isuseracc_host == 0){
			//点击后取消勾选并提示
			jk_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jk_check.setChecked(false);
					showToast("该活动不能使用吉卡付款");
				}
			});
		}else{
			
			jk_check.setOnCheckedChangeListener(jkChecklistener);
		}
		// The same action is broadcast by createOrderSucess and mHandler; the receiver must be
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		registerReceiver(closeFadan,filter);
	}
	
	/**
	 * Splits the amount due, totalprice_d minus jq_dikou, between card balance and online payment.
	 * Example: total 50, coupon 10, balance 30 takes case -1, so accamt_d is 30, leftjk is -10 and
	 * online is 10. A balance of 40 gives card 40, online 0, and a balance of 60 also gives card
	 * 40, online 0.
	 */
	protected void refreshJkCheckboxUi(boolean isChecked) {
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		double jksum = Double.valueOf(mm.getAccamt());
		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
		BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
		
		// usegeekcard is set before the balance check, so a checked box with a negative balance
		// still sends 1 in submit while the amounts stay as they were.
		if(isChecked){
			usegeekcard=1;
		}else{
			usegeekcard =0;
		}
		if(isChecked){
			//先判断余额是否不小于0，不小于0才进行操作
			if(jksum >= 0){
				BigDecimal jksumBig  = new BigDecimal(jksum);
				BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
				int equal =  jksumBig.compareTo(totolBig);
				double leftjk = 0;
				switch(equal){
				case -1:
					//余额不够支付
					order_zhifubao_jk.setText("余额:"+jksum+"元");
					accamt_d = jksum;
					leftjk = jksumBig.subtract(totolBig).doubleValue();
			        break;
				case 0:
				//余额刚好等于需要支付的金额
					order_zhifubao_jk.setText("余额:"+jksum+"元");
					accamt_d = jksum;
					leftjk = jksumBig.subtract(totolBig).doubleValue();
					break;
				case 1:
					//吉卡使用金额大于该支付金额，故用现有的即可，并且设置该吉卡支付了多少钱。
					order_zhifubao_jk.setText("余额:"+jksum+"元");
					accamt_d = totolBig.doubleValue();
					leftjk = 0 ;
					break;
				}
				// Math.abs turns the negative shortfall from case -1 into a positive online
				// amount; cases 0 and 1 give 0.
				onlineamt_d = Math.abs(leftjk);
				refreshUiZf(onlineamt_d,accamt_d,totalprice_d,1,jq_dikou);
			}
		}else{
			// Unchecked means the whole amount due, after the coupon, is paid online.
			order_zhifubao_jk.setText("余额"+jksum+"元");
			//不使用吉卡，吉卡支付金额为0
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			accamt_d = 0 ;
			onlineamt_d = totolBig.doubleValue();
			refreshUiZf(onlineamt_d,accamt_d,totalprice_d,1,jq_dikou);
		}
	}


	@Override
	protected void onDestroy() {
		unregisterReceiver(closeFadan);
		super.onDestroy();
	}


	/**
	 * 获取数据信息
	 */
	private void initDataFromIntent(){
		Intent intent = getIntent();
		Logger.i(TAG, intent);
		
		//解析提交的jsonObject
		String dataString = intent.getStringExtra("jsonObject");
		// If the extra is missing or invalid, or the pickupstore field fails, the screen toasts
		// and finishes. The rest of this method still runs, and mData may already be set when only
		// the pickup-store parse failed.
		try {
			mData = new JSONObject(dataString);
			JSONObject obj = new JSONObject(mData.optString("pickupstore"));
			// Stores the parsed pickup station on the application object, where other screens can
			// read it.
			YxhdCustomApp.getApp().setSelfNewPickupAddress(SelfNewPickupAddresses.parserPickupstoreObj(obj));
		} catch (Exception e) {
			showToast("错误，请返回重新选择");
			finish();
		}
		//优惠券信息(展示)
		coupondata = intent.getStringExtra("coupondata");
		// Only the number of parsed coupons is shown; a parse failure shows 0 available.
		int jqCount = 0;
		if(TextUtils.isEmpty(coupondata)){
			jqCount = 0 ;
		}else{
			try {
				JSONArray cou = new JSONArray(coupondata);
				java.util.ArrayList<JQuan> jqs = JQuans.parseJson(cou);
				jqCount = jqs.size();
			} catch (JSONException e) {
				jqCount = 0 ;
				e.printStackTrace();
			}
		}
		TextView order_zhifubao_jq_count = (TextView) findViewById(R.id.order_zhifubao_jq_count);
		order_zhifubao_jq_count.setText(jqCount+"张可用");

		
		
		
		//获取联系人姓名
		order_contact.setText(intent.getStringExtra("contactname"));
		//获取联系人电话
		order_phone_contact.setText(intent.getStringExtra("contactmobile"));
		//获取城市
		city = intent.getStringExtra("city");
		//城市下的区域
		area = intent.getStringExtra("area");
		//详细地址
		address = intent.getStringExtra("address");
		//设置该值
		order_get_address.setText(city+area+address);
		initTopbar(this);
		setTopbarTitle("商品购买");
		//活动iD
		acticityid = intent.getStringExtra("acticityid");
		
		//解析服装信息
				LayoutInflater inflater = LayoutInflater.from(PublishPreBuyGoodsActivity.this);
				// Clearing first keeps the container to a single item row.
				order3_clothes_can.removeAllViews();
				
				if(mData != null){
					View v =  inflater.inflate(R.layout.view_fadan3_cloth, null);
					TextView order_cloth3_info_title = (TextView) v.findViewById(R.id.order_cloth3_info_title);
					TextView order_cloth3_info_jian = (TextView) v.findViewById(R.id.order_cloth3_info_jian);
					String name = mData.optString("name");
					int namelen = name.length();
					// Pads two- and three-character names with extra spaces so the colons line up
					// with longer names.
					if(namelen == 2){
						order_cloth3_info_title.setText(name+"        ：    ");
					}else if(namelen==3){
						order_cloth3_info_title.setText(name+"    ：    ");
					}else{
						order_cloth3_info_title.setText(name+"：    ");
					}
					order_cloth3_info_jian.setText(" "+mData.optString("price")+"元");
					order3_clothes_can.addView(v);
				}
				//实际支付的金额
				payprice_d = intent.getDoubleExtra("totalprice", 0.00);
				//商品的原始价格
				orgprice_d = intent.getDoubleExtra("org_price", 0.00);
				// The default -1 is used when the extra is absent.
				isuseracc_host = intent.getIntExtra("isuseracc", -1);
				//支付的总额
				totalprice_d = intent.getDoubleExtra("totalprice", 0.00);
				totalprice_d_orgin = totalprice_d;
				// Only when card payment is disallowed is the split taken from the "acc_payamt"
				// and "online_payamt" extras; otherwise the full total is due online.
				if(isuseracc_host == 0){
					accamt_d = intent.getDoubleExtra("acc_payamt", 0.00);
					onlineamt_d = intent.getDoubleExtra("online_payamt", 0.00);
					
				}else{
					accamt_d = 0 ;
					onlineamt_d = totalprice_d;
				}
				onlineamt_d_orgin = onlineamt_d;
				//展现UI信息
				refreshUiZf(onlineamt_d,accamt_d,totalprice_d,isuseracc_host,jq_dikou);
				//转向到配送方式
				step_can = findViewById(R.id.step_two);
				peisongStyle(intent);
		
		

		
	}
	
	/**
	 * Holds the delivery choice; type 1 with spfa set from the pickup-station extras, whose
	 * pickupstoreid submit sends.
	 */
	FaDanTwoActivity.PeisongStyle pstyle = new FaDanTwoActivity.PeisongStyle(); 

	private void peisongStyle(Intent intent) {
			pstyle.peisong_type = 1;
			pstyle.spfa = new SelfNewPickupAddress();
			pstyle.spfa.address=intent.getStringExtra("pickupstoreaddr");
			pstyle.spfa.name=intent.getStringExtra("pickupstorename");
			pstyle.spfa.distance=intent.getStringExtra("pickupstordistance");
			pstyle.spfa.time=intent.getStringExtra("pickupstoretime");
			// A missing station id becomes 0.
			pstyle.spfa.pickupstoreid=intent.getIntExtra("pickupstoreid",0);
			pstyle.spfa.reduce_remark=intent.getStringExtra("reduce_remark");
			pstyle.spfa.tel=intent.getStringExtra("pickupstoretel");
			
			
			refreshPeisongUi();
	}	

		/**
		 * 刷新自取驿站的UI
		 */
		protected void refreshPeisongUi() {

				pstyle.peisong_type = 1;
				if(pstyle.spfa != null){
					TextView order_jz=(TextView) findViewById(R.id.order_jz);
					order_jz.setText(pstyle.spfa.name);
					TextView order_mb_jz=(TextView) findViewById(R.id.order_mb_jz);
					order_mb_jz.setText(pstyle.spfa.tel);
					TextView order_ad_jz=(TextView) findViewById(R.id.order_ad_jz);
					order_ad_jz.setText(pstyle.spfa.address);	
				}
		}





	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10086 matches the request code used when opening the coupon chooser. A null result
		// changes nothing, and a missing "cancel" extra counts as a cancel.
		if(requestCode == 10086 && resultCode == RESULT_OK){
			if(data == null){
			}else{
				boolean isCancel = data.getBooleanExtra("cancel", true);
				
				if(isCancel){
					// jq_dikou is zeroed before unchecking, so if the change listener fires it
					// recomputes with no deduction.
					jq = null;
					//<!-- 重新计算总价格 -->
					onlineamt_d = onlineamt_d_orgin;
					totalprice_d = totalprice_d_orgin;
					jq_dikou = 0;
					//<!-- 重置是否使用吉卡 -->
					jk_check.setChecked(false);
					//<!-- 刷新ui-->
					refreshUiZf(onlineamt_d,accamt_d,totalprice_d,1,jq_dikou);
					
					TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
					// Overwrites the deduction text just set by refreshUiZf with a space-padded
					// form.
					order_jiquan.setText("     "+jq_dikou+"元");
				}else{
					jq =  (JQuan) data.getSerializableExtra("choosed");
					// Unchecking happens before jq_dikou is updated, so a fired listener still
					// uses the old deduction; onlineamt_d is recomputed below with the new one.
					jk_check.setChecked(false);
					//抵扣金额不超过总价
					jq_dikou = computeMoneyInfo(jq.getCoupon_amt());
		
					BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
					BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
					refreshDikouUi(jq_dikou);
					//刷新整体数据的金额
					onlineamt_d =totalprice_d_big.subtract(jq_dikou_big).doubleValue();
					refreshUiZf(onlineamt_d,accamt_d,totalprice_d,1,jq_dikou);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the deduction into the same view held in the order_jiquan field, looked up again by
	 * id.
	 */
	private void refreshDikouUi(double dikouMoney) {
		TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_jiquan.setText(dikouMoney+"元");
	}

	
	/**
	 * 刷新UI的支付信息
	 * @param payprice 支付宝需要支付的金额
	 * @param accamt   吉卡需要支付的金额 
	 * @param totalprice 总的价格
	 * @param isuseracc  是否使用吉卡支付
	 * @param jquanYouhui 净泉抵扣的金额
	 */
	protected void refreshUiZf(double payprice,double accamt,double totalprice,int isuseracc,double jquanYouhui ) {
		order_org.setText(totalprice+"元");
		order_jiquan.setText(jquanYouhui+"元");
		order_jika.setText(accamt+"元");
		order_shiji.setText(payprice+"元");
	}


	/**
	 * 计算当前用户的净泉抵扣的实际开销
	 * @param myselfHasJqp 净泉的面额
	 */
	private double computeMoneyInfo(double myselfHasJqp) {
		//面额不超过总价时按面额抵扣，否则按总价抵扣
		BigDecimal totolBig = new BigDecimal(totalprice_d);
		BigDecimal coupon_amtBig = new BigDecimal(myselfHasJqp);

		// Example: total 30 with a coupon of 50 takes the else branch and deducts 30; a coupon of
		// 20 deducts 20.
		int res = totolBig.compareTo(coupon_amtBig);
		double jq_dikou ; 
		if(res == 1){
			jq_dikou = coupon_amtBig.doubleValue();
		}else if(res == 0){
			jq_dikou = coupon_amtBig.doubleValue();
		}else{
			jq_dikou = totolBig.doubleValue();
		}
		return jq_dikou;
	}
	
	
	@Override
	public void onClick(View v) {
		// Opens the coupon chooser for a result, submits the order, or leaves through finisDelay
		// for the top-bar back control.
		switch (v.getId()) {
		case R.id.order_jiquan_info:
			Intent intent = new Intent(PublishPreBuyGoodsActivity.this, JQuanChooseExtActivity.class);
			intent.putExtra("type", "choose");
			intent.putExtra("coupondata", coupondata);
			if(jq != null){
				// Passes the current coupon id so the chooser can mark it.
				intent.putExtra("id", jq.getCoupon_id());
			}
			startActivityForResult(intent,10086);

			break;
		case R.id.submit:
			try {
				submit();
			} catch (RuntimeException e) {
			}
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		}
	}

	/**
	 * Order id from the create-order response, passed to the payment activity.
	 */
	protected String orderid;
	
	@Deprecated
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if(!TextUtils.isEmpty((String)msg.obj)){
			
				Result result = new Result((String) msg.obj);
				switch (msg.what) {
				case RQF_PAY:
					String strRet = result.getResultStatus();

					if ("9000".equalsIgnoreCase(strRet)) {
						Toast.makeText(PublishPreBuyGoodsActivity.this, result.getResult(),0).show();
						Intent intent = new Intent();
						intent.setAction("com.cn.yxhd.start.m.index");
						sendBroadcast(intent);
						createOrderSucess(); 
					} else {
						Intent closeintent = new Intent("com.cn.h.yxhd.close"); 
						sendBroadcast(closeintent);
						finisDelay();
						Intent intent = new Intent();
						intent.setAction("com.cn.yxhd.start.m.index");
						sendBroadcast(intent);
						return;
					}  
					break;
				case RQF_LOGIN:
					Toast.makeText(PublishPreBuyGoodsActivity.this, result.getResult(),0).show();
					break;
				default:
					break;
				}
			}else{
				Intent closeintent = new Intent("com.cn.h.yxhd.close"); 
				sendBroadcast(closeintent);
				finisDelay();
				Intent intent = new Intent();
				intent.setAction("com.cn.yxhd.start.m.index");
				intent.putExtra("index", 1);
				sendBroadcast(intent);
			}
		}
		
	};
	/**
	 * Pay string from the create-order response; empty means no online payment follows.
	 */
	protected String paystring = "";
	
	/**
	 * 调起支付宝
	 */
	@Deprecated
	private void pay(final String info) {
		final String orderInfo = info;  
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PublishPreBuyGoodsActivity.this);
				String result = alipay.pay(orderInfo);

			if(!TextUtils.isEmpty(result)  && !TextUtils.isEmpty(result.trim())){
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
			}
		};
		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		
	}

	/**
	 * 显示重新支付按钮
	 */
	protected void payAgain() {
		// When a pay string exists, relabels the button and replaces this activity as its click
		// listener.
		if(!TextUtils.isEmpty(paystring)){
			submit.setText("重新支付");
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	
	/**
	 * Starts from every field of mData, then adds or overrides the item id, station id, card flag,
	 * pay type, optional coupon id, contact and address. Any exception while building or sending
	 * is caught and printed, and no request is made.
	 */
	private void submit(){
		//初始化intent数据
		try {
			Intent intent = getIntent();
			//原始数据
			Map m = UIUtils.JSONToMap(mData);
			//新的数据
			RequestParams params = new RequestParams(m);
			// Captured as finals for the response callback; orderaddress is the street-level
			// "address" extra only, without city and area.
			final String ordermobile = order_phone_contact.getText().toString();
			final String ordername = order_contact.getText().toString();
			final String orderaddress = intent.getStringExtra("address");
			
			params.put("plantsid", mData.opt("plantsid"));//服装的ID-订单中，目录id原始
			
			params.put("pickupstoreid", pstyle.spfa.pickupstoreid); //驿站的id
			params.put("usegeekcard", usegeekcard);  //是否使用吉卡
			params.put("paytype", 1);  //支付类型
			if(jq != null){
				params.put("coupon_id", jq.getCoupon_id());   //净泉id
			}
			params.put("contactmobile", order_phone_contact.getText().toString());//联系人电话
			params.put("contactname", order_contact.getText().toString());//联系人名字
			params.put("city", city);//市
			params.put("area", area);//区
			params.put("address", address);//街道
	
			
			JSONArray lines = new JSONArray();
			Logger.i(TAG, params.toString());
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse(){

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
					
					// Stores the contact name, phone and street address on the account manager
					// once the server accepts the order.
					MyAccountManager ma = YxhdCustomApp.getApp().getMyAccountManager();
					ma.setOrdermobile(ordermobile);
					ma.setOrdername(ordername);
					ma.setOrderaddress(orderaddress);
					
					//判断是否有pay_string
					if(!TextUtils.isEmpty(paystring)){
						payByNextActivity(orderid);
					}else{
						UIUtils.startGoodsOrderActivity(PublishPreBuyGoodsActivity.this);
						//订单创建成功，关闭发单页面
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
			YxhdHttpImpl.goods_createOrder(this, asyncHttpClient, params,response);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	protected void payByNextActivity(String orderid) {
		Intent intent = new Intent(this,ThreeServiceWashPayActivity.class);
		// The online amount is sent as text, for example 12.5 becomes "12.5".
		intent.putExtra("should_pay", onlineamt_d+"");
		intent.putExtra("orderid", orderid);
		intent.putExtra("from", "goods");
		startActivity(intent);
	}
	
	/**
	 * 订单创建成功舍之后，处理UI的更新
	 */
	private void createOrderSucess() {
		showToast("发单成功！");
		Intent closeintent = new Intent("com.cn.h.yxhd.close"); 
		sendBroadcast(closeintent);
		finisDelay();
		
	}

	private void strartRecycleWhenSucess() {
	}


	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_CONFIRM_SUBMIT:
			return createSimpleOkCacelDialog("确认", new View.OnClickListener() {
				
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

}
