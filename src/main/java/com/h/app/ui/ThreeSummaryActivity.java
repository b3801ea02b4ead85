/*
 * Shows a summary of a service booking handed over by the previous screen, asks the server to
 * check the address and quote prices, then creates the order and hands it to PayActivity. onCreate
 * reads the Intent extras into fields, fills the text views and calls loadData, whose callback
 * stores the three amounts and redraws them. Tapping pay_right runs pay. While online_payamt is
 * still NaN, pay fetches the quote again; otherwise it posts the order with an optional voice
 * file. paybyOherPlatForm and mHandler form a second path: an Alipay PayTask runs on a worker
 * thread, and its result comes back to the main thread, where one status broadcasts a close action
 * and finishes.
 */
package com.h.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.widget.PlayerButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.PayActivity;
import com.landeno.customclient.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class ThreeSummaryActivity extends BaseActivity implements View.OnClickListener {
    protected static String TAG = "ThreeSummaryActivity";
    /**
     * Message codes read by mHandler: RQF_PAY carries an Alipay result string to be checked, while
     * RQF_LOGIN only toasts the result text.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private static final int RQF_NULL = 3;
    private String time , curCity , curArea , detail_address , three_name , id , peple_info , contact_phone_info, three_info;
    private String voiceFilePath ;
    private long voiceLenght;
    /**
     * Only online_payamt starts as NaN, and pay treats NaN as "no quote yet". org.json's optDouble
     * also returns NaN when the key is missing, so a response without online_payamt keeps pay
     * reloading instead of ordering.
     */
    private double totalprice , acc_payamt , online_payamt = Double.NaN;
    /**
     * Address-check flags copied from the quote response; optInt stores 0 when a key is absent.
     */
    private int is_rightarea ,isinrange ;
    private TextView address_info ,server_info, people_info, phone_info, time_info, pay_info,pay_info2 , pay_info3 , more_info_tip;
    private PlayerButton player;
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threesummary);
        initTopbar(this);
        initFromPreActivity(getIntent());
        findViewById(R.id.pay_right).setOnClickListener(this);
        people_info = (TextView) findViewById(R.id.people_info);
        phone_info = (TextView) findViewById(R.id.phone_info);
        address_info = (TextView) findViewById(R.id.address_info);
        time_info = (TextView) findViewById(R.id.time_info);
        server_info  = (TextView) findViewById(R.id.server_info);
        // Must run after initFromPreActivity and after the five text views above are found,
        // because it reads both.
        refreshUIfromAfterIntent();
        pay_info = (TextView) findViewById(R.id.pay_info);
        pay_info2 = (TextView) findViewById(R.id.pay_info2);
        pay_info3 = (TextView) findViewById(R.id.pay_info3);
        player = (PlayerButton) findViewById(R.id.player);
        more_info_tip =(TextView) findViewById(R.id.more_info_tip);
        Logger.i(TAG, voiceFilePath);
        // With no recorded voice file the player is hidden and a hint is shown instead. Otherwise
        // the player gets the recording length as text (e.g. 12 becomes "12") and plays the file
        // when tapped.
        if(TextUtils.isEmpty(voiceFilePath)){
        	player.setVisibility(View.GONE);
        	more_info_tip.setVisibility(View.VISIBLE);
        }else {
        	player.setVisibility(View.VISIBLE);
        	more_info_tip.setVisibility(View.GONE);
        	player.setVoicUrl(null, voiceLenght+"");
            if (player != null) {
                player.setOnClickListener(this);
            }
        }
        // The quote request is asynchronous, so pay_info, pay_info2 and pay_info3 are filled only
        // when it succeeds.
        loadData();

    }

	private void refreshUIfromAfterIntent() {
		time_info.setText(time);
		// Plain string concatenation: a missing extra is read as null and appears on screen as the
		// text "null".
		address_info.setText(curCity + curArea + detail_address);
		people_info.setText(peple_info);
		phone_info.setText(contact_phone_info);
		server_info.setText(three_info);
	}

	private void loadData() {
		
		RequestParams params = new RequestParams();
		params.put("housekeepingid", id);
		params.put("address", detail_address);
		params.put("area", curArea);
		params.put("city", curCity);
		params.put("housekeepingname", three_name);
		// Progress shows for the whole request. On success the amounts and flags are stored in
		// fields before refreshUi redraws them; a false result shows the server's msg instead.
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
				acc_payamt = response.optDouble("acc_payamt");
				is_rightarea = response.optInt("is_rightarea");
				isinrange = response.optInt("isinrange");
				totalprice = response.optDouble("totalprice");
				online_payamt = response.optDouble("online_payamt");
				
				refreshUi(acc_payamt , totalprice , online_payamt);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.loadThreeInfo_checkaddress(this, asyncHttpClient, params,
				response);
	}

	/**
	 * Java prints each double with a decimal point, so 120 renders as "120.0元" and a missing
	 * amount as "NaN元".
	 */
	protected void refreshUi(double acc_payamt , double totalprice , double online_payamt) {
		pay_info.setText(totalprice + "元");
		pay_info2.setText(acc_payamt + "元");
		pay_info3.setText(online_payamt + "元");
	}

	/**
	 * Keys must match the extras the previous screen put in. A missing string extra becomes null
	 * and a missing length becomes 0.
	 */
	private void initFromPreActivity(Intent intent) {
		voiceFilePath = intent.getStringExtra("voice_file_name");
		voiceLenght = intent.getLongExtra("voice_file_length", 0);
		time = intent.getStringExtra("time");
		curCity = intent.getStringExtra("curCity");
		curArea = intent.getStringExtra("curArea");
		detail_address = intent.getStringExtra("detail_address");
		three_name = intent.getStringExtra("three_name");
		id = intent.getStringExtra("id");
		peple_info = intent.getStringExtra("peple_info");
		contact_phone_info = intent.getStringExtra("contact_phone_info");
		three_info = intent.getStringExtra("three_info");
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left:
                finisDelay();
                break;
            case R.id.pay_right:
            	pay();
                break;
            case R.id.player:
                if (player != null) {
                    // Plays the local recording whose path arrived as voice_file_name.
                    player.playSingleFile(voiceFilePath);
                }
                
            default:
                break;
        }
    }
	
	/**
	 * 支付
	 */
	private void pay (){
		// No quote has arrived yet (the NaN start value). Fetch it and wait for another tap rather
		// than create an order with an unknown amount.
		if (Double.isNaN(online_payamt)) {
			loadData();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("contactmobile", contact_phone_info);
		params.put("contactname", peple_info);
		params.put("address", detail_address);
		params.put("area", curArea);
		params.put("city", curCity);
		params.put("presttime", time);
		params.put("housekeepingid", id);
		params.put("housekeepingname", three_name);
		// The recording is attached only if the path is set and the file still exists. loopj's
		// RequestParams.put with a File declares FileNotFoundException; here that exception is
		// only printed, and the order goes out without audio.
		if(!TextUtils.isEmpty(voiceFilePath)){
			File file = new File(voiceFilePath);
			if(file!=null)
				try {
					if(file.exists()){
						params.put("radio", file);
						params.put("length", voiceLenght);
					}
						
				} catch (FileNotFoundException e) {
					
					e.printStackTrace();
				}
		}
		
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
				// The new order id goes to PayActivity along with pay_type "zf" and the quoted
				// online amount as text, e.g. 35.5 becomes "35.5".
				String orderid = response.optString("orderid");
				Intent intent = new Intent(ThreeSummaryActivity.this , PayActivity.class);
				intent.putExtra("orderid", orderid);
				intent.putExtra("pay_type", "zf");
				intent.putExtra("payamt", online_payamt + "");
				startActivity(intent);
			}
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.three_createorder(this, asyncHttpClient, params,
				response);
	
	}

	/**
	 * 支付完毕
	 */
	protected void paybyOherPlatForm(final String orderInfo) {
		// PayTask.pay blocks until the payment flow returns, so it runs off the main thread. Only
		// a non-blank result is posted, and mHandler handles it on the main thread, where this
		// activity created it.
		Thread payThread = new Thread() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ThreeSummaryActivity.this);
				// 调用支付接口
				String result = alipay.pay(orderInfo);
				if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(result.trim())) {
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		};
		payThread.start();
	}
	
	/**
	 * 处理支付结果
	 */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// An empty result shows a reminder that the order takes effect only once paid, then
        	// ends the screen.
        	if(TextUtils.isEmpty((String)msg.obj)){
        		  showToast("订单支付成功才会生效哟！");
        		  finisDelay();
        		  return;
        	}
        	Result resultObj = new Result((String) msg.obj);
            switch (msg.what) {
            case RQF_PAY: {
                String resultStatus = resultObj.getResultStatus();
                // Only resultStatus "9000" toasts the result text and calls createOrderSucess. Any
                // other status shows only the reminder and leaves the screen open.
                if ("9000".equalsIgnoreCase(resultStatus)) {
                    Toast.makeText(ThreeSummaryActivity.this, resultObj.getResult(),Toast.LENGTH_SHORT).show();
                    createOrderSucess(); 
                } else {
                	 showToast("订单支付成功才会生效哟!");
                }

            }
                break;
            case RQF_LOGIN:
                Toast.makeText(ThreeSummaryActivity.this, resultObj.getResult(), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    //创建订单成功
    protected void createOrderSucess() {
    	// Notifies whatever receivers are registered for this action, then closes this screen
    	// through finisDelay.
    	Intent intent = new Intent("com.cn.h.yxhd.three.close");
		sendBroadcast(intent);
		finisDelay();
	}

}
