/*
 * Shows the home pickup fee, delivery notes and range passed in by the caller's intent, lets the
 * user pick a day and hour from a preset list, and returns that choice as the activity result.
 * onCreate parses the datelist extra into day entries with parserPrsetTime, and a tap on the time
 * row opens a SongyiDateDialogEx built from those entries. The dialog's OK callback calls
 * updateDisplayTime, which fills time_string and time_stringValue. The confirm button refuses to
 * finish until time_string is non-blank, then returns both strings with reachhome set to "1".
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.WebViewActivity;
import com.h.app.ui.widget.picker.DateBody;
import com.h.app.ui.widget.picker.SongyiDateDialogEx;
import com.h.app.ui.widget.picker.SongyiDateDialogEx.MyHours;
import com.loopj.android.http.AsyncHttpClient;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 吉栈到家配送
 */
public class PickReachHomeActivity extends BaseActivity implements
		OnClickListener {
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private SongyiDateDialogEx songyiDateDlog;
	private String time_string; // 时间显示值
	private String time_stringValue; // 时间值
	/**
	 * Parsed once in onCreate and reused each time the dialog opens; it is empty if the extra was
	 * missing or malformed.
	 */
	ArrayList<SongyiDateDialogEx.DaysEntity> dateList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pick_reachhome);
		initTopbar(this);
		setTopbarTitle("吉栈到家配送");
		Intent intent = getIntent();
		TextView fee_content = (TextView) findViewById(R.id.fee_content);
		fee_content.setText(intent.getStringExtra("dispatch_fee_remark"));
		TextView amt_content = (TextView) findViewById(R.id.amt_content);
		amt_content.setText(intent.getStringExtra("dispatch_fee")+"元");
		TextView location_remark = (TextView) findViewById(R.id.location_remark);
		location_remark.setText(intent.getStringExtra("dispatch_remark"));

		dateList = parserPrsetTime(intent.getStringExtra("datelist"));

		View getTimeInfoView = findViewById(R.id.gettime_info);
		getTimeInfoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new dialog is built on every tap; okTimeListener dismisses it and clears this
				// field after a choice.
				songyiDateDlog = new SongyiDateDialogEx(
						PickReachHomeActivity.this, R.style.datedialog,
						okTimeListener,dateList);
				if (songyiDateDlog != null) {
					songyiDateDlog.show();
				}
			}
		});

		View confirmButton = findViewById(R.id.btn_sure);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null or blank time means no choice was confirmed, so a reminder dialog is
				// shown and no result is set.
				if (time_string == null
						|| time_string.trim().length() == 0) {
					Builder builder = new AlertDialog.Builder(
							PickReachHomeActivity.this);
					builder.setTitle("小吉提醒");
					builder.setMessage("请选择您期望的到家取衣时间");
					builder.setNeutralButton("知道了", null);
					builder.create().show();
					return;
				}
				// 返回值
				Intent data = new Intent();
				data.putExtra("reachhome", "1");
				data.putExtra("gettimeshow", time_string);
				data.putExtra("gettimevalue", time_stringValue);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		// Final so the click listener can append it to the range page address as the range query
		// value.
		final String rangeString = intent.getStringExtra("dispatch_range");
		View location_info = findViewById(R.id.location_info); 
		location_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PickReachHomeActivity.this,
						WebViewActivity.class);
				intent.putExtra("web_url", "http://app.example:9001/pickupstore_range_show.html?range="+rangeString);
				intent.putExtra("title", "配送范围");
				startActivity(intent);
			}
		});

	}
	/**
	 * Reads a JSON array of day objects, each with value, show and an hours array of show/value
	 * objects, skipping entries that are not objects. Any exception, such as a null or malformed
	 * string or a day without hours, ends parsing and returns the days added so far, so the result
	 * is never null.
	 */
	protected ArrayList<SongyiDateDialogEx.DaysEntity> parserPrsetTime(String dateString) {
		ArrayList<SongyiDateDialogEx.DaysEntity> tmplist = new ArrayList<SongyiDateDialogEx.DaysEntity>();
		try {
			JSONArray datelist = new JSONArray(dateString);
			int len = datelist.length();
			for (int i=0;i<len;i++){
				JSONObject item =  datelist.optJSONObject(i);
				SongyiDateDialogEx.DaysEntity daysEntity = new SongyiDateDialogEx.DaysEntity();
				if (item!=null){
					String value = item.optString("value");
					String show = item.optString("show");
					daysEntity.dayValue = value;
					daysEntity.dayDisplayValue=show;
					
					JSONArray hourJsonArray = item.optJSONArray("hours");
					int hourLen = hourJsonArray.length();
					ArrayList<MyHours> hours = daysEntity.hours;
					for (int k=0;k<hourLen;k++){
						MyHours myHour = new MyHours();
						JSONObject hourJson = hourJsonArray.optJSONObject(k);
						if (hourJson!=null){
							String hourshow = hourJson.optString("show");
							String hourvalue = hourJson.optString("value");
							myHour.hour = hourshow;
							myHour.hourvalue=hourvalue;
							hours.add(myHour);
						} 
					}
					tmplist.add(daysEntity);
				}
			}
			
		} catch(Exception ex){
			
		}
		
		return tmplist;		
	}

	/**
	 * The value form gets ":00" appended, e.g. day value D and hour value 9 give "D 9:00", while
	 * the shown form is "dayShow hourShow".
	 */
	protected void updateDisplayTime(String dayValue, String dayShow, String hourValue,
			String hourShow) {
		TextView gettime = (TextView) findViewById(R.id.gettime);
		gettime.setText(dayShow + " " + hourShow );
		time_stringValue = dayValue + " " + hourValue +":00";
		time_string = dayShow + " " + hourShow;
	}

	private SongyiDateDialogEx.OnOkClickListener okTimeListener = new SongyiDateDialogEx.OnOkClickListener() {

		@Override
		public void onOkClickListener(DateBody dateBody) {
			
		}

		@Override
		public void onOkClickListener(String dayValue, String dayShow, String hourValue,
				String hourShow) {
			updateDisplayTime(dayValue,dayShow,hourValue,hourShow);
			// Any RuntimeException from dismiss is ignored, and the finally block clears the
			// reference either way so the next tap builds a fresh dialog.
			try {
				songyiDateDlog.dismiss();
			} catch (RuntimeException e) {
			} finally {
				songyiDateDlog = null;
			}			
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the top-bar left button is handled; it closes the screen without setting a result.
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		default:
			break;
		}
	}

	

}
