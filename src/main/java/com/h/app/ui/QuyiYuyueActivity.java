/*
 * Runs the screen where the user picks a delivery time slot for an existing order and submits it.
 * onCreate reads the order id and mode from the launching Intent, and closes the screen when the
 * mode is neither "liji" nor "yuyue". Tapping the info row fetches the available days and hours
 * for the order, parses them into a fresh SongyiDateDialogEx, and shows it. The dialog's OK
 * listener writes the readable slot into the text view and keeps the raw slot string in
 * order_yuyuesongyi_time_string. Submit sends that string with the order id, and on success
 * returns RESULT_OK to the caller.
 */
package com.h.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.widget.picker.DateBody;
import com.h.app.ui.widget.picker.SongyiDateDialogEx;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuyiYuyueActivity extends BaseActivity implements View.OnClickListener{
	private  String type = "";
	private String orderid;
	private TextView textView1;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private TextView order_yuyuesongyi_time ;
	private SongyiDateDialogEx songyiDateDlog;
	
	public ArrayList<SongyiDateDialogEx.DaysEntity> dates = new ArrayList<SongyiDateDialogEx.DaysEntity>();
	/**
	 * Replaced in onCreate by the "dday" extra, which also falls back to 2 when absent.
	 */
	private int dday = 2;
	
	private int syDay;
	private int syHour;
	private int syMonth;
	private int syYear;
	
	//送衣时间
	private String order_yuyuesongyi_time_string ;
	private String time;
	private String oldTime;
	
	/**
	 * Set in onCreate from the "type" extra: "liji" gives 0 and "yuyue" gives 1, compared
	 * case-insensitively.
	 */
	private int ordertype = 0;//0立即 1预约
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.order_yuyue_item_info).setOnClickListener(this);
		textView1=(TextView)findViewById(R.id.textView1);
		order_yuyuesongyi_time = (TextView) findViewById(R.id.order_yuyuesongyi_time);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		orderid = intent.getStringExtra("orderid");
		oldTime = intent.getStringExtra("quyitime");
		dday =  intent.getIntExtra("dday", 2);
		
		// Calling equalsIgnoreCase on the literal lets a missing extra, where type is null, fall
		// through to finish() instead of throwing. finish() does not return, so the topbar setup
		// below still runs.
		if("liji".equalsIgnoreCase(type)){  //立即取
			ordertype = 0;
		}else if("yuyue".equalsIgnoreCase(type)){//预约取
			ordertype = 1;
		}else{
			finish();
		}
		initTopbar(this);
		setTopbarTitle("预约送件时间");
	}
	
	private void loadPrsetbackTime() {

		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.e(TAG, response.toString());
				ArrayList<SongyiDateDialogEx.DaysEntity> tmplist =parserPrsetbackTime(response);
				
				// A new dialog is built on every successful load and kept in the field so the OK
				// listener can dismiss it.
				songyiDateDlog=new SongyiDateDialogEx(QuyiYuyueActivity.this,R.style.datedialog,okSongyiListener , tmplist);
				if(songyiDateDlog!=null){
					songyiDateDlog.show();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {

			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}
		};
		YxhdHttpImpl.getpresetbacktime(this, asyncHttpClient, params, response);

	}
	
	 /**
	  * Turns "datelist" into one DaysEntity per non-null entry, copying "value" and "show" and
	  * appending one MyHours per non-null item of "hours". For example, a list with one day whose
	  * hours are [{show:"9:00",value:"09:00"}, null] yields one entity holding one hour. Missing
	  * string fields become "" through optString.
	  */
	 protected ArrayList<SongyiDateDialogEx.DaysEntity> parserPrsetbackTime(
				JSONObject response) {
		 JSONArray datelist = response.optJSONArray("datelist");
			int len = datelist.length();
			ArrayList<SongyiDateDialogEx.DaysEntity> tmplist = new ArrayList<SongyiDateDialogEx.DaysEntity>();
			for (int index = 0; index < len; ++index) {
				JSONObject item = datelist.optJSONObject(index);
				SongyiDateDialogEx.DaysEntity daysEntity = new SongyiDateDialogEx.DaysEntity();
				if (item != null) {
					String value = item.optString("value");
					String show = item.optString("show");
					daysEntity.dayValue = value;
					daysEntity.dayDisplayValue = show;
					JSONArray hourJsonArray = item.optJSONArray("hours");
					int hourLen = hourJsonArray.length();
					ArrayList<SongyiDateDialogEx.MyHours> hours = daysEntity.hours;
					for(int hIndex=0; hIndex<hourLen; hIndex++){
						SongyiDateDialogEx.MyHours myHour = new SongyiDateDialogEx.MyHours();
						JSONObject hourJson = hourJsonArray.optJSONObject(hIndex);
						if(hourJson != null){
							String hourshow = hourJson.optString("show");
							String hourvalue = hourJson.optString("value");
					
							myHour.hour = hourshow;
							myHour.hourvalue = hourvalue;
							hours.add(myHour);
						}
					}
					
					tmplist.add(daysEntity);
				}
			}
			
		 return tmplist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.order_yuyue_item_info:
			loadPrsetbackTime();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdfs = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	protected void updateDisplaySonyi(String dayVlue,String dayShow, String hourvalue, String hour) {
		// The label shows the display text, "dayShow hour", while the stored string uses the raw
		// values, "dayValue hourvalue". String.valueOf turns a null day into "null" rather than
		// throwing.
		order_yuyuesongyi_time.setText(new StringBuilder(String.valueOf(dayShow)).append(" ").append(hour).toString());
		order_yuyuesongyi_time_string = new StringBuilder(String.valueOf(dayVlue)).append(" ").append(hourvalue).toString();
	}
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SongyiDateDialogEx.OnOkClickListener okSongyiListener = new SongyiDateDialogEx.OnOkClickListener(){

		@Override
		public void onOkClickListener(String dayVlue,String dayShow, String hourvalue, String hour) {
			
			updateDisplaySonyi(dayVlue,dayShow,hourvalue, hour);
			// Any RuntimeException from dismiss is ignored. The finally block clears the reference
			// either way, so the next tap on the info row always builds a new dialog.
			try
			{	
				songyiDateDlog.dismiss();
			}
			catch(RuntimeException e)
			{
			}
			finally
			{
				songyiDateDlog = null;
			}
		}

		@Override
		public void onOkClickListener(DateBody dateBody) {
			
		}

		
	};



	private void submit(){
		String info = order_yuyuesongyi_time_string;
		// TextUtils.isEmpty also covers null, which is the state until a slot has been confirmed
		// in the dialog.
		if (TextUtils.isEmpty(info)) {
			showToast("快快预约送件时间吧！");
			return;
		}else{
			RequestParams params = new RequestParams();
			// Seconds are appended to the stored hour value, so a slot ending in 10:30 is sent as
			// ...10:30:00.
			params.put("time", info+":00");
			params.put("orderid", orderid);
			
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse(
					){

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
							showToast(response.optString("msg"));
							Intent data=new Intent();
							// The result is set before the delayed finish so the calling screen
							// receives RESULT_OK with an empty Intent.
							setResult(RESULT_OK, data);
							finisDelay();
						}

						@Override
						public void onSucessFalse(int statusCode, Header[] headers,
								JSONObject response) {
							showToast(response.optString("msg"));
						}
			
			        };
			YxhdHttpImpl.D18_custom(this, asyncHttpClient, params, response);
			
		}
	}
}
