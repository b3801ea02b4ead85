/*
 * A screen for picking a new appointment time for an existing order and sending it to the server.
 * onCreate reads the order id and the scheduling bounds from the launching Intent. Tapping the
 * info row builds a ThreeServiceDateDialog from those bounds. The dialog's OK callback stores the
 * chosen date and start hour in the sy fields and shows them through updateDisplaySonyi, which
 * also fills the string that submit sends. submit posts time and orderid, and a success reply
 * returns RESULT_OK to the caller.
 */
package com.h.app.ui;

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
import com.h.app.ui.widget.picker.ThreeServiceDateDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 重新预约时间
 */
public class ThreeEditYuyueTimeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Hour window handed to the date dialog; it falls back to 9 and 21 when the Intent lacks these
	 * extras.
	 */
	private int begin_time,end_time;
	private long preset_minute;
	private TextView order_yuyuesongyi_time;
	private TextView textView1;

	/**
	 * Set only by updateDisplaySonyi, so it stays null until a slot is picked, and submit refuses
	 * to send until then.
	 */
	private String order_yuyuesongyi_time_string;

    private String type = "";
    private String orderid ;
    private String oldTime;
    private String time;


	private int syYear;
	private int syMonth;
	private int syDay;
	private int syHour;
	/**
	 * Kept in a field so the OK listener can dismiss it; the listener resets it to null after each
	 * pick.
	 */
	private ThreeServiceDateDialog songyiDateDlog;
	private int preset_day;
	private int hours_later;

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private int dday = 2;
	private int ordertype=0;
	private SimpleDateFormat sdfs = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_yuyue);

		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.order_yuyue_item_info).setOnClickListener(this);

		textView1 = (TextView)findViewById(R.id.textView1);
        order_yuyuesongyi_time = (TextView) findViewById(R.id.order_yuyuesongyi_time);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        orderid = intent.getStringExtra("orderid");
        // Defaults apply when an extra is missing: preset_day 5, hours_later 2 and preset_minute
        // 120. All of them are passed to the dialog unchanged.
        preset_day = intent.getIntExtra("preset_day", 5);
        hours_later = intent.getIntExtra("hours_later", 2);
        begin_time = intent.getIntExtra("begin_time", 9);
		end_time = intent.getIntExtra("end_time",21);
		preset_minute = intent.getLongExtra("preset_minute", 120);

		textView1.setText("原预约时间："+intent.getStringExtra("presetbacktimevalue"));

        initTopbar(this);
        setTopbarTitle("重新预约时间");

    }

	/**
	 * A new dialog is built on every tap of the row, using the Intent values and okListener.
	 */
	protected ThreeServiceDateDialog createDateDlg(){
		ThreeServiceDateDialog dataDlg = new ThreeServiceDateDialog(
				ThreeEditYuyueTimeActivity.this, R.style.datedialog, okListener,begin_time,end_time,hours_later,preset_day,preset_minute);
		return dataDlg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.order_yuyue_item_info:{
			
			// If construction throws, the trace is printed, and the null check below decides
			// whether any dialog appears.
			try {
				songyiDateDlog = createDateDlg();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			if(songyiDateDlog!=null){
				songyiDateDlog.show();
			}
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Month and day are not zero-padded, and the end hour is plain addition. For example, May 3 at
	 * hour 14 with predelay 2 reads "…-5-3 14:00-16:00".
	 */
	protected void updateDisplaySonyi(int type,int predelay){
		order_yuyuesongyi_time
		.setText(new StringBuilder()
		.append(syYear).append("-")
		.append(syMonth).append("-")
		.append(syDay).append(" ")
		.append(syHour).append(":00")
		.append("-").append(syHour+predelay).append(":00").toString());
		// Only the start hour is kept for submission, with minutes fixed at :00.
		order_yuyuesongyi_time_string=
				new StringBuilder().append(syYear).append("-").append(syMonth).append("-").append(syDay).append(" ").append(syHour).append(":00").toString();
	}

	private void submit(){

		String info =
				order_yuyuesongyi_time_string;
		// TextUtils.isEmpty is true for null as well as "", which covers the case where no slot
		// has been chosen.
		if (TextUtils.isEmpty(info)) {
			showToast("快快预约送件时间吧！");
			return;
		}
        RequestParams params = new RequestParams();
        params.put("time", info);
        params.put("orderid", orderid);
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onFinish() {
                dissProgress();
            }

            // The caller receives RESULT_OK with an empty Intent, and finisDelay closes the
            // screen.
            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
                showToast(response.optString("msg"));
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finisDelay();
            }
            // A refusal from the server only shows its message, and the screen stays open for
            // another try.
            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                                      JSONObject response) {
                showToast(response.optString("msg"));
            }

        };
        YxhdHttpImpl.housekeeping_presettime(this, asyncHttpClient, params, response);

	}

	ThreeServiceDateDialog.OnOkClickListener okListener = new ThreeServiceDateDialog.OnOkClickListener() {
		
		@Override
		public void onOkClickListener(DateBody dbody) {
			// A null body is ignored and the dialog stays open.
			if(dbody!=null){
				Date time = dbody.time;
				Calendar newCalendar = Calendar.getInstance(Locale.CHINA);
				newCalendar.clear();
				newCalendar.setTime(time);
				syYear = newCalendar.get(Calendar.YEAR);
				// Calendar.MONTH counts from zero, so January becomes 1 here.
				syMonth = newCalendar.get(Calendar.MONTH)+1;
				syDay = newCalendar.get(Calendar.DAY_OF_MONTH);
				// The hour comes from dbody.startHour, not from the Date, so the time part of the
				// Date is never used.
				syHour = dbody.startHour;
		    	Logger.i(TAG,"---- year : "+syYear + " , monthOfYear : "+syMonth+
						" , mDay : "+syDay+", hour : "+syHour);
				
				updateDisplaySonyi(1,dbody.presetdelayhour);
			    try {
			    	// Any exception from dismiss is swallowed, and the finally block still clears
			    	// the reference.
			    	songyiDateDlog.dismiss();
				} catch (RuntimeException e) {
					// dialog may already be gone; ignore
				}finally{
					songyiDateDlog = null;
				}
			}
		}
	};
}
