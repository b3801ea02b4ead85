/*
 * Shows one car-wash order's details and lets the user act on it. onCreate binds the views and
 * reads the Order passed in the intent. onResume and several result callbacks call initData, which
 * posts the orderid to the order-detail endpoint, swaps the shared order field for the parsed
 * reply and redraws through refereshUi. refereshUi fills the text views and calls setButtonAction,
 * which picks the text, visibility and listener of the two bottom buttons from the order and pay
 * status. The listeners open other screens keyed by orderid, and Alipay results come back to
 * mHandler as RQF_PAY messages.
 */
package com.landeno.customclient;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.h.app.ui.QuyiYuyueActivity;
import com.h.app.ui.ThreeEditYuyueTimeActivity;
import com.h.app.util.UIUtils;
import com.h.push.impl.PushMsgProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 洗车订单详情
 */
public class CarOrderdetailActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "CarOrderdetailActivity";
	
	/**
	 * Tags the message the pay thread posts, and handleMessage switches on it; RQF_LOGIN gets only
	 * a toast of the result text.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int RESULT_CAPTURE_IMAGE = 120;
	/**
	 * Request code for the evaluation screen; onActivityResult reloads using the orderid that
	 * screen sends back.
	 */
	public static final int REQUEST_PINGJIA = 9528;
	
	public static SimpleDateFormat  dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LayoutInflater inflater;

	private Button submit;
	private Button scan_code_submit;
	private Button trace;
	private View code_info;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Starts as the intent extra and is replaced by each successful detail load; the listeners
	 * read it at click time, so they act on the latest loaded data.
	 */
	private  Order order;

	private String from;
	private TextView order_jiquan;
	private TextView order_phone_contact;
	private TextView order_plate;
	private TextView order_carstore;
	private TextView order_carserver;
	private TextView order_carbook;
	private TextView order_carprice;
	private TextView order_carcheap;
	private TextView order_carpay;
	private TextView order_jika;
	private TextView order_shiji;
	private TextView order_zhifubao_jk;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardetail);
		
		inflater = LayoutInflater.from(this);
		
		initViews();
		initFromIntent();
		initTopbar(this);
		setTopbarTitle("订单详情");
	}
	
	@Override
	protected void onResume() {
		// Re-fetches the detail each time the screen returns to the foreground, so changes made on
		// the pay, cancel or edit-time screens show up without a result code.
		initData(order.orderid);
		super.onResume();
	}

	private void initViews() {
		order_jiquan = (TextView) findViewById(R.id.order_jiquan);
		
		submit = (Button) findViewById(R.id.submit);
		trace = (Button) findViewById(R.id.trace);
		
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
		
	}
	
	
	/**
	 * PayTask.pay blocks, so it runs on a separate thread. The raw result is posted back as RQF_PAY.
	 */
	private void pay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(CarOrderdetailActivity.this);
				// 调用支付接口
				String result = alipay.pay(orderInfo);
				// The pay call runs off the main thread, so the result goes through mHandler to be
				// handled on the thread that owns the views.
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	protected void payByNextActivity(String orderid) {
		Intent intent = new Intent(this, ThreeServiceWashPayActivity.class);
		// should_pay is onlineamt, the same amount shown in order_shiji.
		intent.putExtra("should_pay", order.onlineamt);
		intent.putExtra("orderid", orderid);
		intent.putExtra("from", "car_detail");
		startActivity(intent);
	}
	
	
	protected void paySucess() {
		
		// Only orders whose pickupstoreid is -1 get the in-store reminder; every success then
		// reloads so status and buttons reflect the payment.
		if (order != null && order.pickupstoreid == -1) {
			showToast("支付成功,请在预约时间到店清洗");
		}
		
		initData(order.orderid);
	}
	

	private void initFromIntent() {
		// The extra must hold an Order with an orderid, since onResume reads order.orderid right
		// after onCreate.
		order = (Order) getIntent().getSerializableExtra("order");
		Logger.i(TAG, order);
	}

	
	public static class SubclothCount {
		public  String name;
		public  int type;
		public  int count;
		public String danjia;
	}

	private void initData(String orderid) {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		
		// The detail request always sends usertype "1" alongside the orderid.
		params.put("usertype", "1");
		
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// The parsed order is stored in the field before the refresh calls, because
				// refereshUi reads the field rather than this local.
				Order order = Order.parseCarDetailJson(response);
				
				CarOrderdetailActivity.this.order = order;
				refereshUi();
				refreshUiZf(); 
			}

			// Shows the progress dialog when the request starts, and onFinish hides it on both
			// success and failure.
			public void onStart() {
				showProgress();
			};

			public void onFinish() {
				dissProgress();
			};

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				// On a false result only the server's msg text is shown and the current order and
				// UI are left unchanged.
				showToast(response.optString("msg"));
			}
		};
		
		YxhdHttpImpl.carservice_orderdetail(this, asyncHttpClient, params, response);
	}
	
	protected void setYuyueParam(JSONObject response) {
		// optInt and optLong give 0 for a missing key; these values are forwarded to the edit-time
		// screen by editYuyueClick.
		preset_day = response.optInt("preset_day");
		hours_later = response.optInt("hours_later");
		begin_time = response.optInt("begin_time");
		end_time = response.optInt("end_time");
		preset_minute = response.optLong("preset_minute");
		
	}

	protected void refreshUiZf() {}

	protected void refereshUi() {
		TextView order_num_time_info  = (TextView) findViewById(R.id.order_num_time_info);
		TextView order_num_info = (TextView) findViewById(R.id.order_num_info);
		TextView order_num_status  = (TextView) findViewById(R.id.order_num_status);
		TextView order_activity_status = (TextView) findViewById(R.id.order_activity_status);
		// An exact 0.0 counts as no coupon; otherwise the amount is concatenated, so a value of
		// 5.0 shows as "5.0元".
		if (order.couponamt == 0.0) {
			order_jiquan.setText("未使用吉券");
		} else {
			order_jiquan.setText(order.couponamt + "元");
		}
		// A redo order wins over an activity: isredo 1 shows the redo label, activityid -1 or
		// lower hides the label, and any other id shows a label that opens the activity page.
		if (order.isredo == 1) {
			order_activity_status.setText("重洗");
			order_activity_status.setVisibility(View.VISIBLE);
		} else if (order.activityid <= -1) {
			order_activity_status.setVisibility(View.GONE); 
		} else {
			order_activity_status.setText("活动");
			order_activity_status.setVisibility(View.VISIBLE);
			order_activity_status.setOnClickListener(activityClick );
		}
		
		order_num_time_info.setText(order.createtime);
		order_num_info.setText(order.ordercode);
		String paystatus = order.paystatus;
		
		// UIUtils sets the status text first; the next check then overrides it with the unpaid
		// label when both orderstatus and paystatus are "0".
		UIUtils.refreshStatUi(order_num_status, order.orderstatus, order.statusremark);
		if ("0".equalsIgnoreCase(order.orderstatus) && "0".equalsIgnoreCase(paystatus)) {
			order_num_status.setText("未支付");
		}
		
		order_phone_contact.setText(order.mobile);
		order_carstore.setText(order.address);
		// The service name comes from the first suborder, so the reply must hold at least one
		// suborder.
		Order.Suborder sb = order.suborders.get(0);
		order_carserver.setText(sb.typename);
		order_carbook.setText(order.presettime);
		order_carprice.setText(order.prime_payamt + "元");
		
		
		order_carcheap.setText(order.floating_notice);
		order_carpay.setText(order.payprice + "元");
		order_plate.setText(order.platenumber);
		order_jika.setText(order.accamt + "元");
		order_shiji.setText(order.onlineamt + "元");
		
		// UIUtils styles submit from the status first, then setButtonAction overrides its text,
		// visibility and listener for the statuses it handles.
		UIUtils.setButtonStat(submit, order.orderstatus);
		
		setButtonAction(order.orderstatus, order.paystatus, order.evaluateid);
		
	}

	/**
	 * Maps the order and pay status to the two bottom buttons. Both statuses must be numeric
	 * strings. Status -1 and 1 (the car being washed) hide both buttons, 0 offers cancel plus pay or
	 * cancel only, and 2 or 3 offer evaluation only while evaluateid is 0 or less. Any other status
	 * leaves the buttons as they already were.
	 */
	private void setButtonAction(String orderstatus, String paystatus, int evaluateid) {
		int orderstat = Integer.valueOf(orderstatus);
		int paystat = Integer.valueOf(paystatus);
		
		if (orderstat == -1 || orderstat == 1) {
			submit.setVisibility(View.GONE);
			trace.setVisibility(View.GONE);
		} else if (orderstat == 0) {
			// 预约状态
				//未支付
				if (paystat == 0) {
					submit.setText("取消订单");
					submit.setVisibility(View.VISIBLE);
					submit.setOnClickListener(cancelClick );
					
					trace.setText("支付订单");
					trace.setVisibility(View.VISIBLE);
					trace.setOnClickListener(payClick );
				} else {
					//已支付
					
					trace.setText("修改上门时间");
					trace.setVisibility(View.GONE);
					trace.setOnClickListener(editYuyueClick );
					
					submit.setText("取消订单");
					submit.setVisibility(View.VISIBLE);
					submit.setOnClickListener(cancelClick );
				}
				
		} else if (orderstat == 2 || orderstat == 3 ) {
			// 待评价
			
			if (evaluateid <= 0) {
				submit.setText("我要评价");
				submit.setVisibility(View.VISIBLE);
				submit.setOnClickListener(pingjiaClick );
				// With status 2 the evaluation button is set up but hidden again, so it is only
				// visible for status 3 with no evaluation yet.
				if (orderstat == 2) {
					submit.setVisibility(View.GONE);
				}
			} else {
				submit.setText("已评价");
				submit.setVisibility(View.GONE);
			}
			trace.setVisibility(View.GONE);
		}
	}

	private int saveMsgStat(int stat) {
		ContentValues values = new ContentValues ();
		values.put("msg_state", stat+"");
		String[] args = { order.orderid };
		String where = "msg_gid=?";
		return getContentResolver().update(PushMsgProvider.MESSAGE_URI, values , where , args);
	}

	
	@Override
	public void onClick(View v) {
		// Handles clicks routed to the activity itself; for status 0, setButtonAction gives the
		// trace button its own listener, which replaces whatever listener that view had before.
		switch (v.getId()) {
			case R.id.trace:
				UIUtils.startTraceActvity(this, order.orderid);
				break;
			case R.id.topbar_left:
				finisDelay();
				break;
			default:
				break;
		}
	}


	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private int preset_day;
	private int hours_later;
	private int begin_time;
	private int end_time;
	private long preset_minute;
	private int ps_style;
	private int wash_book_type;
	
	private OnClickListener cancelClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The cancel screen gets only the orderid and is not started for a result, so the
			// reload after cancelling comes from onResume.
			intent.putExtra("orderid", order.orderid);
			UIUtils.startCarCancelOrderActivity(CarOrderdetailActivity.this, intent);
		}
	};
	
	private OnClickListener pingjiaClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("orderid", order.orderid);
			UIUtils.startCarPinjiaActivityForResult(CarOrderdetailActivity.this, intent, REQUEST_PINGJIA);
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The evaluation result reloads with the orderid it returns, while codes 8765, 8766 and
		// 9981 reload the current orderid; each needs RESULT_OK and non-null data.
		if (requestCode == REQUEST_PINGJIA && resultCode == RESULT_OK && data != null) {
			String id = data.getStringExtra("orderid");
			initData(id);
		}
		if (requestCode == 8765 && resultCode == RESULT_OK && data != null) {
			initData(order.orderid);
		}
		
		if (requestCode == 8766 && resultCode == RESULT_OK && data != null) {
			initData(order.orderid);
		}
		
		if (requestCode == 9981 && resultCode == RESULT_OK && data != null) {
			initData(order.orderid);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private OnClickListener payClick = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			payByNextActivity(order.orderid);
		}
	};
	 /**
	  * Created during construction on the main thread, so the no-argument Handler binds to the
	  * main Looper and can touch the views.
	  */
	 Handler mHandler = new Handler() {
		 
		 @SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			 // A Result is built from msg.obj before the switch, so every message sent here must
			 // carry the raw result string.
			 Result resultObj = new Result((String) msg.obj);
			 switch (msg.what) {
			 case RQF_PAY:
				 String resultStatus = resultObj.getResultStatus();
				 
				 // 判断resultStatus 为“9000”则代表支付成功
				 if ("9000".equalsIgnoreCase(resultStatus)) {
					 Toast.makeText(CarOrderdetailActivity.this, resultObj.getResult(),
							 Toast.LENGTH_SHORT).show();
					 paySucess();
				 }
				 break;
				 
			 case RQF_LOGIN:
				 {
					 Toast.makeText(CarOrderdetailActivity.this, resultObj.getResult(),
							 Toast.LENGTH_SHORT).show();
				 }
				 break;
				 
			 default:
				 break;
			 }
		}
	};
	
	private OnClickListener yuyuelijiClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CarOrderdetailActivity.this, QuyiYuyueActivity.class);
			intent.putExtra("type", "liji");
			intent.putExtra("orderid", order.orderid);
			// The immediate variant passes createtimevalue and returns on 8766, while
			// yuyueyuyueClick passes presetgettimevalue and returns on 8765; both results trigger
			// a reload.
			intent.putExtra("quyitime", order.createtimevalue);
			intent.putExtra("dday", order.dday);
			startActivityForResult(intent, 8766);
		}
	};
	
	private OnClickListener yuyueyuyueClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CarOrderdetailActivity.this, QuyiYuyueActivity.class);
			intent.putExtra("type", "yuyue");
			intent.putExtra("orderid", order.orderid);
			intent.putExtra("quyitime", order.presetgettimevalue);
			intent.putExtra("dday", order.dday);
			startActivityForResult(intent , 8765);
		}
	};
	
	private OnClickListener activityClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CarOrderdetailActivity.this, HuodongWebViewActivity.class);
			// The page URL comes from the loaded order, so it follows the latest detail response.
			intent.putExtra("web_url", order.activityurl);
			intent.putExtra("title", "广告");
			startActivity(intent );
		}
	};
	
	private OnClickListener reWashClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The rewash flow is handed to UIUtils with just the orderid.
			UIUtils.startRewashBy999FaDanHuodongActivity(CarOrderdetailActivity.this, order.orderid);
		}
	};
	
	private OnClickListener editYuyueClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CarOrderdetailActivity.this, ThreeEditYuyueTimeActivity.class);
			intent.putExtra("orderid", order.orderid);
			intent.putExtra("presetbacktime", order.presetbacktime);
			// presetbacktimevalue carries presettime, the same value shown in order_carbook.
			intent.putExtra("presetbacktimevalue", order.presettime);
			
			// These scheduling limits come from the fields set in setYuyueParam and stay 0 until
			// it has run.
			intent.putExtra("preset_day", preset_day);
			intent.putExtra("hours_later", hours_later);
			intent.putExtra("begin_time", begin_time);
			intent.putExtra("end_time", end_time);
			intent.putExtra("preset_minute", preset_minute);
			
			Logger.i(TAG, "preset_day = " + preset_day + " ,hours_later =  " + hours_later + " , begin_time = " + begin_time + ", end_time = " + end_time 
					+ ", preset_minute = " + preset_minute);
			
			
			// Started without a result code, so any new time shows up through the reload in
			// onResume.
			startActivity(intent );
			
		};
		
	};

}
