/*
 * Shows a payment screen for an extra charge on a repair order. It fetches the order's amounts and
 * its list of coupons from the server. The user can then split the amount due among a coupon, a jk
 * card balance and a UnionPay (uni) balance, after which the payment order is created and the
 * online remainder is passed to a pay screen. Each change recomputes the shared amount fields from
 * totalprice_d and redraws them through refreshUiZf. The two checkboxes and the coupon untick one
 * another, and the "from" extra chooses between the "hskp" endpoints and pay screen and the
 * default ones.
 */
package com.h.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.JQuan;
import com.h.app.model.JQuans;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.ThreeServiceWashPayActivity;
import com.landeno.customclient.WashPayActivity;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayotherActivity extends BaseActivity {

	/**
	 * One client is shared by the load request in loadData and the create-order request in submit.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private int useunicard = 0;   //是否使用银联卡  0：否 1：是
	private CheckBox uni_check;
	private int isuseruni_host = 0;   //是否使用银联卡 0:否 ，  且余额大于0（这个由服务器判断） 以服务端为准
	private int usegeekcard = 0;  //是否勾选了吉卡选框 (0否 1是)以客户端为准
	private int isuseracc_host = 0;   //是否使用吉卡 0:否 ，  且余额大于0（这个由服务器判断） 以服务端为准
	private CheckBox jk_check;
	private Button submit;
	/**
	 * Amount taken off by the chosen coupon, already capped at the order total by
	 * computeMoneyInfo; it is 0 when no coupon is chosen or after UnionPay is ticked.
	 */
	private double jq_dikou = 0.0;
	private double payprice_d;  //支付价格
	private double totalprice_d;  //总总 应付    
	/**
	 * Snapshot of totalprice_d taken in refreshUI, restored when the coupon choice is cancelled.
	 */
	private double totalprice_d_orgin;//支付订单总金额
	private double payfeight_d;  //运费
	private double accamt_d;   //吉卡抵扣
	private double onlineamt_d;  //在线支付
	private double onlineamt_d_orgin;//在线支付原值 取消选择时用的
	private double shijin_pay;  //实际支付
	private double uniamt_d;  //银联卡支付金额
	private TextView order_get_address,
					 order_get_time,
		             order_jiquan,
		             import_tip_item_info,
		             order_sum_yingfu,
		             order_shiji,
		             order_jika,
		             order_uni,
		             order_fuwu,
		             order_song_time,
		             order_yunfei;
	private LinearLayout order3_clothes_can;
	private JQuan jq;
	/**
	 * Listeners are attached only after onCreate's initial refresh calls, so those calls do not
	 * fire them.
	 */
	private CompoundButton.OnCheckedChangeListener jkChecklistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logger.e(TAG,buttonView.getId() + "=======" + isChecked + "isChecked "); //128 ======= true
			refreshJkCheckboxUi(isChecked);
		}
	};	
	private CompoundButton.OnCheckedChangeListener uniChecklistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logger.e(TAG,buttonView.getId() + "=======" + isChecked + "isChecked "); //128 ======= true
			refreshUniCheckboxUi(isChecked);
		}
	};
	/**
	 * Splits the total minus the coupon between the jk balance and online payment. Example: total
	 * 100, coupon 20, balance 50 gives 80 due, compare -1, accamt_d 50, leftjk -30, online 30. A
	 * balance of 80 gives accamt_d 80 and online 0. A balance of 120 gives accamt_d 80 and online
	 * 0.
	 */
	protected void refreshJkCheckboxUi(boolean isChecked) {
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		// The balance comes from the app-wide account manager as a string and is parsed here on
		// every toggle.
		double jksum =  Double.valueOf(mm.getAccamt());
		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
		BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
		if(isChecked){
			usegeekcard = 1;
		}else{
			usegeekcard = 0;
		}
		//开始分配金卡支付和付款金额
		if(isChecked){
			// setChecked fires uniChecklistener at once if the state changes, so the UnionPay
			// reset to uniamt_d 0 and onlineamt_d = total - coupon runs before the jk amounts
			// below overwrite onlineamt_d.
			uni_check.setChecked(false); //选择了金卡支付就要去掉uni
			// A negative balance skips this block entirely, leaving the amounts and labels as they
			// were.
			if(jksum >= 0){//余额0 元
				BigDecimal jksumBig = new BigDecimal(jksum);
				BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
				int equal = jksumBig.compareTo(totolBig);
				double leftjk = 0.0;
				// The cases follow the compareTo results: -1 when the balance is below the amount
				// due, 0 when they are equal, 1 when it is above.
				switch (equal) {
					case -1: //jksum 小于  应付 - 券    -1：被比较者小   1：被比较者大   0：相等
						order_zhifubao_jk.setText("余额:" + jksum + "元,支付:" + jksum + "元");
						accamt_d = jksum;
						leftjk = jksumBig.subtract(totolBig).doubleValue();
						break;
					case 0: //jksum 相等于  应付 - 券
						order_zhifubao_jk.setText("余额:" + jksum + "元,支付:" + totolBig.doubleValue() + "元");
						accamt_d = jksum;
						leftjk = jksumBig.subtract(totolBig).doubleValue();   
						break;
					case 1: //jksum 大于  应付 - 券
						order_zhifubao_jk.setText("余额:" + jksum + "元,支付:" + totolBig.doubleValue() + "元");
						accamt_d = totolBig.doubleValue();
						leftjk = 0.0;  
						break;
					default:
						break;
				}
				//分配在线支付金额为金卡抵扣剩余部分的绝对值
				onlineamt_d = Math.abs(leftjk);
				refreshUiZf(payprice_d, accamt_d,totalprice_d,onlineamt_d,1,jq_dikou,uniamt_d);
			}
			
		}else{
			// Unticking clears the jk share and puts the whole total minus the coupon back on
			// online payment.
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			accamt_d = 0.0;
			onlineamt_d = totolBig.doubleValue();
			order_zhifubao_jk.setText("余额" + jksum + "元");
			refreshUiZf(payprice_d, accamt_d,totalprice_d,onlineamt_d,1,jq_dikou,uniamt_d);
		}
	}
	
	//扣款银联
	protected void refreshUniCheckboxUi(boolean isChecked) {
		// Same split as refreshJkCheckboxUi but against the UnionPay balance; ticking it also
		// drops any chosen coupon and the jk share before computing.
		MyAccountManager mm = YxhdCustomApp.getApp().getMyAccountManager();
		double unisum =  Double.valueOf(mm.getUniamt());
		if(isChecked){
			useunicard = 1;
			//开始分配银联金卡支付和付款金额
			jq = null ;   //依前端需求 如果银联抵扣时候选择银联抵扣不能同时选抵扣券
			jq_dikou = 0.0;
			accamt_d = 0.0;
			// Runs the jk listener's unticked path, which resets onlineamt_d before the UnionPay
			// split below recomputes it.
			jk_check.setChecked(false);//选择了银联抵扣就要去掉jk
			TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
			TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
			order_zhifubao_jq.setText("");
			order_jiquan.setText("     " + "-" + jq_dikou + "元");
		}else{
			useunicard = 0;
		}
		
		// The coupon amount is read after the branch above, so when ticked it is already 0 and the
		// due amount is the full total.
		BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
		BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
		if(isChecked){
			if(unisum >= 0){ //余额0 元
				BigDecimal unisumBig = new BigDecimal(unisum);
				BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
				int equal = unisumBig.compareTo(totolBig);
				double leftjk = 0.0;
				switch (equal) {
					case -1: //jksum 小于  应付 - 券    -1：被比较者小   1：被比较者大   0：相等
						order_zhifubao_uni.setText("余额:" + unisum + "元,支付:" + unisum + "元");
						uniamt_d = unisum;
						leftjk = unisumBig.subtract(totolBig).doubleValue();
						break;
					case 0: //jksum 相等于  应付 - 券
						order_zhifubao_uni.setText("余额:" + unisum + "元,支付:" + totolBig.doubleValue() + "元");
						uniamt_d = unisum;
						leftjk = unisumBig.subtract(totolBig).doubleValue();   
						break;
					case 1: //jksum 大于  应付 - 券
						order_zhifubao_uni.setText("余额:" + unisum + "元,支付:" + totolBig.doubleValue() + "元");
						uniamt_d = totolBig.doubleValue();
						leftjk = 0.0;  
						break;
					default:
						break;
				}
				//分配在线支付金额为银联抵扣剩余部分的绝对值
				onlineamt_d = Math.abs(leftjk);
				refreshUiZf(payprice_d, accamt_d,totalprice_d,onlineamt_d,1,jq_dikou,uniamt_d);
			}
		}else{
			BigDecimal totolBig = totalprice_d_big.subtract(jq_dikou_big);
			uniamt_d = 0.0;
			onlineamt_d = totolBig.doubleValue();
			order_zhifubao_uni.setText("余额" + unisum + "元");
			refreshUiZf(payprice_d, accamt_d,totalprice_d,onlineamt_d,1,jq_dikou,uniamt_d);
		}
	}
	private TextView order_zhifubao_jk;
	private TextView order_zhifubao_uni;
	
	/**
	 * First set from the intent in onCreate, then replaced with the "orderid" returned by the load
	 * request; this is what submit sends.
	 */
	public String orderid;
	/**
	 * Raw coupon JSON array text from the server, forwarded unparsed to the coupon chooser.
	 */
	private String coupondata;
	/**
	 * When this is "hskp", the hskp endpoints and ThreeServiceWashPayActivity are used; any other
	 * value, or null, gives the default ones.
	 */
	String from;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_other);
		initTopbar(this);
		Intent intent = getIntent();
		String orderid = intent.getStringExtra("orderid");
		from  = intent.getStringExtra("from");
		
		
		order_zhifubao_uni = (TextView)findViewById(R.id.order_zhifubao_uni);
		order_uni = (TextView)findViewById(R.id.order_uni);
		uni_check = (CheckBox) findViewById(R.id.uni_checkbox);
		jk_check = (CheckBox) findViewById(R.id.jk_checkbox);
		order_zhifubao_jk = (TextView)findViewById(R.id.order_zhifubao_jk);
		order_get_address = (TextView) findViewById(R.id.order_get_address);
		order_get_time = (TextView) findViewById(R.id.order_get_time);
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		import_tip_item_info = (TextView) findViewById(R.id.import_tip_item_info);
		order_sum_yingfu = (TextView) findViewById(R.id.order_sum_yingfu);
		order_shiji = (TextView) findViewById(R.id.order_shiji);
		order_jika = (TextView) findViewById(R.id.order_jika);
		order_fuwu = (TextView) findViewById(R.id.order_fuwu);
		order_song_time = (TextView) findViewById(R.id.order_song_time);
		order_yunfei = (TextView) findViewById(R.id.order_yunfei);
		order3_clothes_can = (LinearLayout) findViewById(R.id.order3_clothes_can);
		submit = (Button) findViewById(R.id.submit);
		
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.order_zhifu_jq_item_info).setOnClickListener(this);
		// These run before loadData returns, so totalprice_d is still 0 and every amount label
		// starts at 0 until refreshUI fills it in.
		refreshJkCheckboxUi(false); //刷新下jk 界面  生成的 初始化下
		refreshUniCheckboxUi(false); //刷新皮uni 界面  生成的 初始化下
		jk_check.setOnCheckedChangeListener(jkChecklistener);
		uni_check.setOnCheckedChangeListener(uniChecklistener);
		
		loadData(orderid);
		this.orderid = orderid;

	}
	/**
	 * 刷新金额显示的UI 其余由{@link com.h.app.util.BigDecimal} 计算工具 在其他方法中所算好
	 * 
	 */
	protected void refreshUiZf(double payprice,double accamt, double totalprice, double onlineamt,int isuseracc,double jquanYouhui,double uniamt) {
		Logger.i(TAG,"应付 totalprice= "+totalprice+", 抵扣 jquanYouhui＝ "+jquanYouhui+" ,吉卡 accamt =" +accamt+", 在线支付onlineamt = " +onlineamt );
		order_sum_yingfu.setText("     " + totalprice + "元");
		order_jiquan.setText("     " + jquanYouhui + "元");
		order_jika.setText("     " + accamt + "元");
		order_shiji.setText("     " + onlineamt + "元");
		order_uni.setText("     " + uniamt + "元");
	}
	/**
	 * Requests the order's payment info with a progress dialog shown between onStart and onFinish;
	 * on success refreshUI fills the screen, and on a false result only the response is logged.
	 */
	private void loadData(String orderid) {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse(){
			@Override
			public void onStart() {
				showProgress();
				super.onStart();
			}
			@Override
			public void onFinish() {
				dissProgress();
				super.onFinish();
			}
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG,response.toString());
				// The server's order id replaces the one from the intent for later submission.
				PayotherActivity.this.orderid = response.optString("orderid");
				refreshUI(response);
			}
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG,response.toString());

			}
		};
		if("hskp".equalsIgnoreCase(from)){
			YxhdHttpImpl.gethskprepairinfo(this, asyncHttpClient, params, response);
		}else{
			YxhdHttpImpl.getrepairinfo(this, asyncHttpClient, params, response);
		}
	}
	/**
	 * Reads the server response into the amount fields. A missing or unparseable coupondata counts
	 * as zero usable coupons. The UnionPay rows are hidden when isuseuni is 0 or uni_accamt is
	 * negative.
	 */
	protected void refreshUI(JSONObject response) {
		//解析 可用的券数的json
		int jqCount = 0 ;
		coupondata = response.optString("coupondata");
		if(TextUtils.isEmpty(coupondata)){
			jqCount = 0;
		}else{
			try {
				ArrayList<JQuan> list  = JQuans.parseJson(new JSONArray(coupondata));
				jqCount = list.size();
			} catch (JSONException e) {
				jqCount = 0;
				e.printStackTrace();
			}
		}
		// Defaults to 0, hiding UnionPay, when the key is absent.
		isuseruni_host = response.optInt("isuseuni",0);
		View order_zhifu_uni_item_info = findViewById(R.id.order_zhifu_uni_item_info);
		View order_unipay_info = findViewById(R.id.order_unipay_info);
		if(isuseruni_host == 0){ //没有银联
			uniamt_d = 0.0;
			order_zhifu_uni_item_info.setVisibility(View.GONE);
			order_unipay_info.setVisibility(View.GONE);
		}else{  //有银联
			// Reset to 0 in both branches, so a reload drops any earlier UnionPay share.
			uniamt_d = 0.0;
			order_zhifu_uni_item_info.setVisibility(View.VISIBLE);
			order_unipay_info.setVisibility(View.VISIBLE);
			if(response.optDouble("uni_accamt", 0.0)<0){//余额小于0元不能用银联
				order_zhifu_uni_item_info.setVisibility(View.GONE);
				order_unipay_info.setVisibility(View.GONE);
			}
		}
		
		TextView order_zhifubao_jq_count = (TextView) findViewById(R.id.order_zhifubao_jq_count);
		order_zhifubao_jq_count.setText(jqCount + "张可用");
		payprice_d = response.optDouble("payprice", 0.0);
		totalprice_d = response.optDouble("totalprice", 0.0);
		totalprice_d_orgin = totalprice_d;
		payfeight_d = response.optDouble("payfeight", 0.0);
		// usegeekcard is still 0 on first load, so the server's accamt and onlineamt are used only
		// if jk was ticked before the response arrived; otherwise the full total is set for online
		// payment.
		if(usegeekcard == 1){
			accamt_d = response.optDouble("accamt", 0.0);
			onlineamt_d = response.optDouble("onlineamt", 0.0);
		}else{
			accamt_d = 0.0;
			onlineamt_d = totalprice_d;
		}
		// Saved so that cancelling a coupon can restore the online amount.
		onlineamt_d_orgin = onlineamt_d;
		shijin_pay = onlineamt_d;
		refreshUiZf(payprice_d, accamt_d,totalprice_d,onlineamt_d,isuseracc_host,jq_dikou,uniamt_d);
		order_fuwu.setText(response.optString("remark"));
		String pubulish_remark_url = response.optString("pubulish_remark_url");
		dispProductInfo("补费说明",pubulish_remark_url);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from the coupon chooser started in onClick with the same request code.
		if(requestCode == 10086 && resultCode == RESULT_OK && data != null){
			// Defaults to true, so a result without the "cancel" extra is treated as a cancel.
			boolean isCancel  = data.getBooleanExtra("cancel", true);
			if(isCancel){
				jq = null ;
				onlineamt_d = onlineamt_d_orgin; //重新设置为初始金额
				totalprice_d = totalprice_d_orgin;//重新设置为初始金额
				jq_dikou = 0.0 ;
				jk_check.setChecked(false);
				// Reapplies the UnionPay split against the restored total now that the coupon is
				// gone.
				if(uni_check.isChecked()){
					refreshUniCheckboxUi(true);
				}
				refreshUiZf(payprice_d, accamt_d,totalprice_d,onlineamt_d,1,jq_dikou,uniamt_d);//取消选择优惠券后 仍需要重新计算
				TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
				TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
				order_zhifubao_jq.setText("");
				order_jiquan.setText("     " + jq_dikou + "元");
			}else{
				// Choosing a coupon unticks UnionPay and jk; their listeners reset those shares
				// before the coupon amount is computed.
				uni_check.setChecked(false);  //依前端需求  选择了现金券 就要去掉银联抵扣金额
				jq = (JQuan) data.getSerializableExtra("choosed");
				//选择了抵扣券 取消勾选的金卡
				jk_check.setChecked(false);
				//目前这样只计算抵扣券 看实际需不需要减去 吉卡的钱
				jq_dikou = computeMoneyInfo(jq.getCoupon_amt());
				// The online amount becomes the total minus the capped coupon; for example, total
				// 30 with a 50 coupon gives a coupon amount of 30 and online 0.
				BigDecimal totalprice_d_big = new BigDecimal(totalprice_d);
				BigDecimal jq_dikou_big = new BigDecimal(jq_dikou);
				refreshDikouUi(jq_dikou); //刷新优惠券的金额选择框
				onlineamt_d = totalprice_d_big.subtract(jq_dikou_big).doubleValue();//在线支付金额为应付减去抵扣券金额
				
				refreshUiZf(payprice_d, accamt_d,totalprice_d,onlineamt_d,1,jq_dikou,uniamt_d);//选择优惠券后 重新计算
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shows the coupon amount both in the chooser row and in the summary line.
	 */
	private void refreshDikouUi(double dikouMoney) {
		TextView order_zhifubao_jq = (TextView) findViewById(R.id.order_zhifubao_jq);
		TextView order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		order_zhifubao_jq.setText("已抵用" + dikouMoney + "元");
		order_jiquan.setText(dikouMoney + "元");
	}
	/***
	 * 计算抵扣的现金券，抵扣金额不超过订单总额
	 * @param coupon_amt 抵扣金额（优惠金额或者现金券）
	 * @return 实际可抵扣的金额
	 */
	private double computeMoneyInfo(double coupon_amt) {
		// Caps the coupon at the order total. For total 100 and coupon 30, compareTo gives 1, so
		// 30 is used. For total 30 and coupon 50 it gives -1, so 30 is used.
		BigDecimal totolBig = new BigDecimal(totalprice_d);//判断订单金额是否大于优惠券金额，大话跟他优惠券金额抵用，否则就要他金额抵用
		BigDecimal coupon_amtBig = new BigDecimal(coupon_amt); 
		double jq_dikou = 0.0;
		int res = totolBig.compareTo(coupon_amtBig);
		if(res == 1){
			jq_dikou = coupon_amtBig.doubleValue();
		}else if(res == 0){
			jq_dikou = coupon_amtBig.doubleValue();
		}else{
			jq_dikou = totolBig.doubleValue();
		}
		return jq_dikou;
	}
	/**
	 * Sends the user's choices, not the computed amounts: the jk flag, the UnionPay flag, the
	 * order id and, only when a coupon is chosen, its id.
	 */
	private void submit() {
		RequestParams params =  new RequestParams();
		params.put("usegeekcard", usegeekcard);
		params.put("paytype", 1);  //支付方式 目前都是1 
		params.put("orderid", orderid);  //订单ID
		params.put("useunipay", useunicard);  //是否使用银联支付  0：否 1：是
		if(jq != null){
			params.put("coupon_id", jq.getCoupon_id()); 	
		}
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
				Logger.i(TAG,response.toString());
				// A non-empty paystring means something is still due online, so the pay screen
				// opens; otherwise the server message is shown and this screen closes.
				paystring = response.optString("paystring");
				String repairorderid = response.optString("orderid");
				if(!TextUtils.isEmpty(paystring)){
					payByNextActivity(repairorderid);
				}else{
					showToast(response.optString("msg"));
					PayotherActivity.this.finish();
				}
			}
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG,response.toString());
				showToast(response.optString("msg"));
			}
		};
		Logger.i(TAG, params.toString());
		if("hskp".equalsIgnoreCase(from)){
			YxhdHttpImpl.createhskprepairorder(this, asyncHttpClient, params, response);
		}else{
			YxhdHttpImpl.createrepairorder(this, asyncHttpClient, params, response);
		}
	}
	protected String paystring = "";
	/**
	 * Passes onlineamt_d, as a string, as the amount to pay, together with the order id returned
	 * by the create request.
	 */
	protected void payByNextActivity(String repairOrderId) {
		if(from != null){
			if(from.equalsIgnoreCase("hskp")){
				Intent intent = new Intent(PayotherActivity.this,ThreeServiceWashPayActivity.class);
				intent.putExtra("should_pay", onlineamt_d+"");
				intent.putExtra("orderid", repairOrderId);
				// The next screen is given an empty "from" rather than "hskp".
				intent.putExtra("from", "");
				startActivity(intent);
			}else{
				Intent intent = new Intent(PayotherActivity.this,WashPayActivity.class);
				intent.putExtra("should_pay", onlineamt_d+"");
				intent.putExtra("orderid", repairOrderId);
				startActivity(intent);
			}
			
		}else{
			Intent intent = new Intent(PayotherActivity.this,WashPayActivity.class);
			intent.putExtra("should_pay", onlineamt_d+"");
			intent.putExtra("orderid", repairOrderId);
			startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		// topbar_left is handled here too, so initTopbar is assumed to register this activity as
		// its click listener.
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		case R.id.order_zhifu_jq_item_info:
			// The chooser gets the raw coupon JSON and, when a coupon is already chosen, its id.
			Intent intent = new Intent(PayotherActivity.this,JQuanChooseExtActivity.class);
			intent.putExtra("type", "choose");
			intent.putExtra("coupondata",coupondata );
			if(jq != null){
				intent.putExtra("id", jq.getCoupon_id());
			}
			startActivityForResult(intent, 10086);
			break;
		case R.id.submit:
			// A RuntimeException thrown while building or sending the request is caught and
			// dropped, so the screen stays open with no message.
			try {
				submit();
			} catch (RuntimeException e) {
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Sets the label text and makes the step_two row open the given URL in a web view; the URL is
	 * captured when refreshUI runs.
	 */
	protected void dispProductInfo(String pubulish_remark_text,final String pubulish_remark_url) {
		TextView text_disp_info = (TextView) findViewById(R.id.text_disp_info);
		text_disp_info.setText(pubulish_remark_text);
		findViewById(R.id.step_two).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayotherActivity.this,WebViewActivity.class);
				intent.putExtra("title", "补费说明");
				intent.putExtra("web_url", pubulish_remark_url);
				UIUtils.startWebActivity(PayotherActivity.this, intent);
			}
		});
		
	}
}
