/*
 * Shows one order's details, reloads them from the server every time the screen resumes, and sets
 * the two action buttons from the order and payment status. The order passed in the intent under
 * "order" supplies only the id for the first request. Each successful initData replaces the shared
 * order field with the parsed response and stores the scheduling values. It then redraws every
 * view through refereshUi, which ends in setButtonAction choosing button labels and click
 * handlers. Results from the evaluation and scheduling screens trigger another reload. A direct
 * payment path runs PayTask on a worker thread and reports back through mHandler.
 */
package com.h.app.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.Order;
import com.h.app.ui.widget.PlayerButton;
import com.h.app.util.UIUtils;
import com.h.push.impl.PushMsgProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.ThreeServiceWashPayActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONObject;

public class ThreeOrderdetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request code used by both pingjiaClick and userCheckClick; onActivityResult reloads using
	 * the orderid returned in the result data.
	 */
	public static final int REQUEST_PINGJIA = 9528;
	private static final int RESULT_CAPTURE_IMAGE = 120;
	private static final String TAG = "ThreeOrderdetailActivity";
	/**
	 * Message codes read by mHandler; pay() posts only RQF_PAY, and RQF_LOGIN just shows the
	 * result text.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	private LayoutInflater inflater;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Replaced on every successful initData; the listeners read it when clicked, so they act on
	 * the most recently fetched order.
	 */
	private Order order;
	private String from;

	private TextView order_jiquan;
	private Button submit;
	private Button trace;
	private Button scan_code_submit;
	private PlayerButton player;
	private TextView order_contact;
	private TextView order_phone_contact;
	private TextView order_get_address;
	private TextView order_get_time;
	private TextView order_song_time;
	private TextView import_tip_item_info;
	private TextView order_org;
	private TextView order_reduce;
	private TextView order_sum_yingfu;
	private TextView order_shiji;
	private TextView order_jika;
	// 衣物存放
	private LinearLayout order3_clothes_can;
	private View code_info;
	private TextView item_code_titel1_info;
	private View peisong_style_code_info;

	private ProgressDialog progressDialog;
	
	public static SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private int ps_style;
	private int wash_book_type;
	/**
	 * Filled by setYuyueParam together with the fields below and forwarded unchanged by
	 * editYuyueClick.
	 */
	private long preset_minute;
	private int preset_day;// 当前预约时间的day
    private int hours_later;//从现在起多少小时 可预约
	private int begin_time;// 预约时间段开始
	private int end_time;// 预约时间段结束


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threesdetail);
		inflater = LayoutInflater.from(this);
		// Views are looked up first so the later refresh code can write to them.
		initViews();
		// Must run before onResume, which reads order.orderid; without an "order" extra the reload
		// there has no id to use.
		initFromIntent();
		initTopbar(this);
		setTopbarTitle("订单详情");
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so returning from the cancel, payment or extra-fee screens
		// (started without a result) still shows the current status.
		initData(order.orderid);
		super.onResume();
	}

	private void initViews() {
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		submit = (Button) findViewById(R.id.submit);
		trace = (Button) findViewById(R.id.trace);
		player = (PlayerButton) findViewById(R.id.player);
		order_contact = (TextView) findViewById(R.id.order_contact);
		order_phone_contact = (TextView) findViewById(R.id.order_phone_contact);
		order_get_address = (TextView) findViewById(R.id.order_get_address);
		order_get_time = (TextView) findViewById(R.id.order_get_time);
		order_song_time = (TextView) findViewById(R.id.order_song_time);
		import_tip_item_info = (TextView) findViewById(R.id.import_tip_item_info);

		order_org = (TextView) findViewById(R.id.order_org);
		order_reduce = (TextView) findViewById(R.id.order_reduce);
		order_sum_yingfu = (TextView) findViewById(R.id.order_sum_yingfu);
		order_shiji = (TextView) findViewById(R.id.order_shiji);
		order_jika = (TextView) findViewById(R.id.order_jika);

		order3_clothes_can = (LinearLayout) findViewById(R.id.order3_clothes_can);
		item_code_titel1_info = (TextView) findViewById(R.id.item_code_titel1_info);

		peisong_style_code_info = findViewById(R.id.peisong_style_code_info);

	}

	/**
	 * Passes only the order id and requests no result, so the refreshed status comes from the
	 * reload in onResume.
	 */
	private OnClickListener cancelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("orderid", order.orderid);
			UIUtils.startThreeCancelOrderActivity(ThreeOrderdetailActivity.this, intent);
		}
	};

	private OnClickListener pingjiaClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("orderid", order.orderid);
			UIUtils.startThreePinjiaActivityForResult(ThreeOrderdetailActivity.this, intent,
					REQUEST_PINGJIA);
		}
	};
	/**
	 * Takes the same path as pingjiaClick; setButtonAction attaches it when the server flags the
	 * order as needing customer confirmation.
	 */
	private OnClickListener userCheckClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("orderid", order.orderid);
			UIUtils.startThreePinjiaActivityForResult(ThreeOrderdetailActivity.this, intent,
					REQUEST_PINGJIA);
		}
	};
	/**
	 * Reads order at click time, so the amount handed to the payment screen comes from the latest
	 * reload.
	 */
	private OnClickListener payClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			payByNextActivity(order.orderid);
		}
	};
	private OnClickListener payotherClic = new OnClickListener() {
		@Override
		public void onClick(View v) {
			loadPayOtherData(order.orderid);
		}
	};

	// 其他费用支付
	private void loadPayOtherData(String orderid) {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		// A progress dialog covers the request. On success the response is only logged and
		// PayotherActivity is opened with from "hskp"; on failure the server's msg is shown as a
		// toast.
		YxhdJsonHttpResponse jsonHandler = new YxhdJsonHttpResponse() {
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
				Logger.i(TAG, response.toString());
				Intent intent = new Intent(ThreeOrderdetailActivity.this,
						PayotherActivity.class);
				intent.putExtra("orderid", order.orderid);
				intent.putExtra("from", "hskp");
				startActivity(intent);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.gethskprepairinfo(this, asyncHttpClient, params, jsonHandler);
	}

	/**
	 * The online amount goes over as the sum to pay. The booking-type extra is added only when
	 * ps_style is 0, and that is the value it keeps unless something assigns it.
	 */
	protected void payByNextActivity(String orderid) {
		Intent intent = new Intent(this, ThreeServiceWashPayActivity.class);
		intent.putExtra("should_pay", order.onlineamt);
		intent.putExtra("orderid", orderid);
		intent.putExtra("from", "detail");
		intent.putExtra("ps_type", ps_style);
		if (ps_style == 0) {
			intent.putExtra("立即or预约", wash_book_type);
		}

		startActivity(intent);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Every message is parsed with Result. A payment status other than the success code is
	 * dropped without any message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				String status = resultObj.getResultStatus(); 
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(status, "9000")) {
					Toast.makeText(ThreeOrderdetailActivity.this, resultObj.getResult(), Toast.LENGTH_SHORT).show();
					paySucess();
				}
				break;
			case RQF_LOGIN:
                Toast.makeText(ThreeOrderdetailActivity.this, resultObj.getResult(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on a new thread; the raw result
	 * string is handed to mHandler as msg.obj.
	 */
	private void pay(String s){
		final String orderInfo=s;
		 Thread th=new Thread() {
			 @Override
			public void run() {
				 PayTask alipay=new PayTask(ThreeOrderdetailActivity.this);
				 String res= alipay.pay(orderInfo);
				 Message msg=new Message();
				 msg.what=RQF_PAY;
				 msg.obj=res;
				 mHandler.sendMessage(msg);
			}
		};
		th.start();
	}
	// 直接在此页面调起支付宝支付
	@Deprecated
	protected void continunePay() {
		// Asks the server for a payment string and starts payment only when it is non-empty; a
		// failure response does nothing.
		RequestParams params = new RequestParams();
		params.put("orderid", order.orderid);
		YxhdJsonHttpResponse hddresponse = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				String pstr = response.optString("paystring");
				if (!TextUtils.isEmpty(pstr)){
					pay(pstr);;
				}
				
			}
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
			}
		};
		YxhdHttpImpl.continuepay(this, asyncHttpClient, params,
				hddresponse);
	}

	/**
	 * The toast appears only for orders with pickupstoreid of -1, but the reload happens after any
	 * successful payment.
	 */
	protected void paySucess() {
		if (order != null && order.pickupstoreid == -1) {
			showToast("支付成功,服务人员会在约定时间内上门服务");
		}
		// 支付完毕立即重新请求刷新订单数据 显示按钮的变化
        initData(order.orderid);
	}

	private void initFromIntent() {
		order = (Order) getIntent().getSerializableExtra("order");
		Logger.i(TAG, order);
	}

	/**
	 * Every request sends usertype "1". On failure the shared order is left as it was and only the
	 * server message is shown.
	 */
	private void initData(String orderid) {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("usertype", "1");
		YxhdJsonHttpResponse jsonHandler = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				// The parsed order replaces the field before the refresh calls, because
				// setYuyueParam, refereshUi and refreshUiZf all read the new data.
				Order order = Order.parseDetailJson(response);
				ThreeOrderdetailActivity.this.order = order;
				setYuyueParam(response);
                refereshUi();
				refreshUiZf();
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.three_orderdetailor(this, asyncHttpClient, params, jsonHandler);
	}

	/**
	 * optInt and optLong return 0 for missing keys, so an absent field resets the stored value to
	 * 0 rather than keeping the old one.
	 */
	protected void setYuyueParam(JSONObject response){
		
		preset_day = response.optInt("preset_day");//当前预约时间的day
	    hours_later = response.optInt("hours_later");//从现在起多少小时 可预约
		begin_time = response.optInt("begin_time");//预约时间段开始
		end_time = response.optInt("end_time");// 预约时间段结束
		preset_minute=response.optLong("preset_minute");
	}
	/**
	 * Empty hook called after refereshUi; being protected, a subclass can add payment-related UI
	 * here.
	 */
	protected void refreshUiZf() {
		
	}

	/**
	 * Looks up several views on every call and rewrites each field from order, so it can run again
	 * after any reload.
	 */
	protected void refereshUi() {
		TextView order_num_time_info =  (TextView) findViewById(R.id.order_num_time_info);
		TextView order_num_info = (TextView) findViewById(R.id.order_num_info);
		TextView order_num_status = (TextView) findViewById(R.id.order_num_status);
		TextView order_activity_status = (TextView) findViewById(R.id.order_activity_status);
		// 优惠券
		order_jiquan.setText("      " + order.couponamt +"元");
		// 备注
		if (order.groupremark != null && order.groupremark.trim().length() > 0) {
			View otherInfoView = findViewById(R.id.order_other_infos);
			otherInfoView.setVisibility(View.VISIBLE);
			TextView otherInfo = (TextView) findViewById(R.id.other_info);
			otherInfo.setText(order.groupremark);
		}else {
			View otherInfoView = findViewById(R.id.order_other_infos);
			otherInfoView.setVisibility(View.GONE);
		}
		// A redo order shows the redo badge even if it also has an activity. activityid of -1 or
		// lower hides the badge, and only the activity case becomes clickable.
		if (order.isredo == 1) {
			order_activity_status.setText("重洗");
			order_activity_status.setVisibility(View.VISIBLE);
		} else if (order.activityid <= -1) {
			order_activity_status.setVisibility(View.GONE);
		} else {
			order_activity_status.setText("活动");
			order_activity_status.setVisibility(View.VISIBLE);
			order_activity_status.setOnClickListener(activityClick);
		}
		order_num_time_info.setText(order.createtime);
		order_num_info.setText(order.ordercode);
		
		final String paystatus = order.paystatus;
		// The shared helper sets the status text first; an order with status "0" and pay status
		// "0" then has that text replaced with the unpaid label.
		UIUtils.refreshStatUi(order_num_status, order.orderstatus,order.statusremark);
		if ("0".equalsIgnoreCase(order.orderstatus)) {
			if ("0".equalsIgnoreCase(paystatus)) {
				order_num_status.setText("未支付");
            }
		}
		order_contact.setText(order.name);
		order_phone_contact.setText(order.mobile);
		// Area and address are joined with no separator.
		order_get_address.setText(order.area+order.address);
		order_song_time.setText(order.presettime.trim());
		// Old rows are removed first so repeated reloads do not stack duplicate clothing rows.
		order3_clothes_can.removeAllViews();
		for (Order.ThreeSuborder ts:order.threeSuborder) {
			View child = inflater.inflate(R.layout.view_fadan3_cloth, null);
			TextView tv=(TextView)child.findViewById(R.id.order_cloth3_info_title);
			// Pads the item name with trailing spaces, giving shorter names more padding so the
			// count column roughly lines up; names of two or three characters each get their own
			// width.
			int namelen=ts.name.length();
			if(namelen==2){
				tv.setText(ts.name+"             ");
			}else if (namelen==3) {
				tv.setText(ts.name+"         ");
			}else {
				tv.setText(ts.name+"     ");
			}
			tv=(TextView)child.findViewById(R.id.order_cloth3_info_jian);
			tv.setText("  x"+ts.number);

			order3_clothes_can.addView(child);
		}
		order_sum_yingfu.setText(order.payprice+"元");
		order_jika.setText(order.accamt+"元");
		order_shiji.setText(order.onlineamt+"元");
		order_org.setText(order.orgprice + "元");
		// Discount is original minus payable, formatted with up to two decimals and no trailing
		// zeros: 50.0 - 38.5 gives "-11.5元" and 50.0 - 40.0 gives "-10元".
		order_reduce.setText("-"+new DecimalFormat("0.##").format(order.orgprice_d-order.payprice_d) + "元");

		final String voiceFilePath = order.soundurl;
		String soundlength = order.soundlength;
		// Without a sound URL the player is hidden. With one, the player is shown and wired to
		// onClick, and the written tip view is hidden instead.
		if (TextUtils.isEmpty(voiceFilePath)) {
			player.setVisibility(View.GONE);
		} else {
			player.setVisibility(View.VISIBLE);
			player.setVoicUrl(voiceFilePath, soundlength + "");
			if (player != null) {
				player.setOnClickListener(this);
			}
			findViewById(R.id.import_tip_item_info).setVisibility(View.GONE);
		}

		// The helper sets the submit button's default state, which setButtonAction then overrides
		// for the statuses it handles.
		UIUtils.setButtonStat(submit, order.orderstatus);
		setButtonAction(order.orderstatus, order.paystatus, order.evaluateid);
	}

	/**
	 * Both status strings must be integers, or Integer.valueOf throws. Statuses -1, 0, 1, 2 and 3
	 * get explicit handling; any other value leaves both buttons as they were. Every trace button
	 * labelled for tracking routes through this activity's onClick.
	 */
	private void setButtonAction(String orderstatus, final String paystatus,
			int evaluateid) {
		int orderstat = Integer.valueOf(orderstatus);
		int paystat = Integer.valueOf(paystatus);
		if (orderstat == -1) {
			submit.setVisibility(View.GONE);
			trace.setText("跟踪订单");
			trace.setVisibility(View.VISIBLE);
			trace.setOnClickListener(this);
		} else if (orderstat == 3) {

			// An evaluateid of 0 or less means not yet evaluated. An evaluated order offers a
			// rewash only when canrewash is 1; otherwise submit is hidden.
			if (evaluateid <= 0) {
				submit.setText("评价确认");
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(pingjiaClick);
			} else {
                // 已评价时,符合条件的订单可以重洗
                if (order.canrewash == 1) {
                    submit.setText("我要重洗");
                    submit.setVisibility(View.VISIBLE);
                    submit.setOnClickListener(reWashClick);
                } else {
                    submit.setText("已评价");
                    submit.setVisibility(View.GONE);
                }

			}
			trace.setText("跟踪订单");
			trace.setVisibility(View.VISIBLE);
			trace.setOnClickListener(this);
		} else if (orderstat == 0) {
			// An unpaid new order turns trace into the pay button; once paid, trace goes back to
			// tracking and cancelling stays available.
			if (paystat == 0) {
				submit.setText("取消订单");
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(cancelClick);

				trace.setText("支付订单");
				trace.setVisibility(View.VISIBLE);
				trace.setOnClickListener(payClick);
			} else {
				trace.setText("跟踪订单");
				trace.setVisibility(View.VISIBLE);
				trace.setOnClickListener(this);
				submit.setText("取消订单");
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(cancelClick);
			}

		} else if (orderstat == 2) {
            // The checks below run in order and each overrides submit, so confirmation outranks
            // the extra fee, which outranks evaluation.
            if (evaluateid > 0){
                submit.setText("已评价");
                submit.setVisibility(View.GONE);
            }  else{
                submit.setText("评价确认");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(pingjiaClick);
            }

			// 异常状态处理
			if (order.abnomaltype==3 && order.abnomalstatus==1) {
				submit.setText("去补费");
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(payotherClic);
			}
            // 需要客户确认完成状态
			if (order.needcheck!=null && order.needcheck.equalsIgnoreCase("1")) {
				submit.setText("确认完成");
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(userCheckClick);
			}
			trace.setText("跟踪订单");
			trace.setVisibility(View.VISIBLE);
			trace.setOnClickListener(this);
		}else if (orderstat==1) {
			trace.setText("跟踪订单");
			trace.setVisibility(View.VISIBLE);
			trace.setOnClickListener(this);
			//可以取消
			submit.setText("取消订单");
			submit.setVisibility(View.VISIBLE);
			submit.setOnClickListener(cancelClick);
			
			// A pending extra fee replaces the cancel action set just above.
			if (order.abnomaltype==3 && order.abnomalstatus==1) {
				submit.setText("去补费");
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(payotherClic);
			}
		}

	}

    /**
     * 点击重洗按钮的事件
     */
    private OnClickListener reWashClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //跳转到重洗活动页
            UIUtils.startRewashBy999FaDanHuodongActivity(ThreeOrderdetailActivity.this, order.orderid);
        }
    };
	
	/**
	 * Plain holder with four public fields and no behaviour.
	 */
	public static class SubclothCount{
		public int count;
		public int type;
		public String name;
		public String danjia;
	}

	/**
	 * 更新该订单对应推送消息的状态
	 * 
	 * @param stat
	 */
	private int saveMsgStat(int stat) {
		// Updates the state of push-message rows whose msg_gid equals this order id, storing the
		// state as a string, and returns the number of rows changed.
		ContentValues values = new ContentValues();
		values.put("msg_state", stat + "");
		String[] args = { order.orderid };
		String where = "msg_gid=?";
		int result = getContentResolver().update(
				PushMsgProvider.MESSAGE_URI, values, where,
				args);
		return result;
	}

	@Override
	public void onClick(View v) {
		// Handles the views registered with this activity as their listener: the top-bar back
		// button, the trace button and the voice player.
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		case R.id.trace:
			UIUtils.startThreeTraceActvity(this, order.orderid);
			break;
		case R.id.player:
			if (player != null) {
				player.play(null);
			}
			break;
		}
	}

    private OnClickListener editYuyueClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the scheduling values from the last successful reload, so they are stale if no
			// reload has succeeded since the order changed.
			Intent intent =  new Intent(ThreeOrderdetailActivity.this, ThreeEditYuyueTimeActivity.class);
			intent.putExtra("orderid", order.orderid);
			intent.putExtra("presetbacktime", order.presetbacktime);
			intent.putExtra("presetbacktimevalue", order.presettime);
			intent.putExtra("preset_day", preset_day);
			intent.putExtra("hours_later", hours_later);
			intent.putExtra("begin_time", begin_time);
			intent.putExtra("end_time", end_time);
			intent.putExtra("preset_minute", preset_minute);
			Logger.i(TAG,"preset_day = "+preset_day+" ,hours_later =  "+hours_later
					+" , begin_time = "+begin_time+", end_time = "+end_time+", preset_minute = "+preset_minute);
           	startActivity(intent);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The evaluation result reloads using the id from the result data. The other request codes
		// reload the current order. Each reload needs RESULT_OK and non-null data.
		if (requestCode == REQUEST_PINGJIA && resultCode == RESULT_OK && data != null) {
			String id = data.getStringExtra("orderid");
			initData(id);
		}
		if (requestCode == REQUEST_YUYUE && resultCode == RESULT_OK && data != null) {
			initData(order.orderid);
		}
		if (requestCode == REQUEST_YUYUELIJI && resultCode == RESULT_OK && data != null) {
			initData(order.orderid);
		}
		if (requestCode == 9981 && resultCode == RESULT_OK && data != null) {
			initData(order.orderid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Separate codes for the two QuyiYuyueActivity modes, so each result can be matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_YUYUE=8765;
	private static final int REQUEST_YUYUELIJI=8766;
	private OnClickListener yuyuelijiClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The "liji" mode starts from the order's creation time value, while yuyueyuyueClick
			// uses the preset pickup time value instead.
			Intent intent = new Intent(ThreeOrderdetailActivity.this,QuyiYuyueActivity.class);
			intent.putExtra("type", "liji");
			intent.putExtra("orderid", order.orderid);
			intent.putExtra("quyitime", order.createtimevalue);
			intent.putExtra("dday", order.dday);
			startActivityForResult(intent, REQUEST_YUYUELIJI);
		}
	};
	private OnClickListener yuyueyuyueClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ThreeOrderdetailActivity.this,QuyiYuyueActivity.class);
			intent.putExtra("type", "yuyue");
			intent.putExtra("orderid", order.orderid);
			intent.putExtra("quyitime", order.presetgettimevalue);
			intent.putExtra("dday", order.dday);
			startActivityForResult(intent, REQUEST_YUYUE);
		}
	};
	private OnClickListener activityClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens the order's activity URL in the in-app web view; refereshUi attaches this only
			// to non-redo orders with activityid above -1.
			Intent intent=new Intent(ThreeOrderdetailActivity.this,HuodongWebViewActivity.class);
			intent.putExtra("web_url", order.activityurl);
			intent.putExtra("title", "广告");
			startActivity(intent);
		}
	};

	
}
