/*
 * Shows the user's score and lets them check in or open the score info screen. onCreate registers
 * this activity as an observer of the account manager and onDestroy removes it, so account changes
 * rewrite tv_score while the activity lives. submit posts the check-in request. On success it
 * shows the server message and returned score, refreshes user info, hides the check-in button and
 * marks today as checked in. On failure it shows the server message and refreshes user info.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONObject;

public class QianDaoActivity extends BaseActivity implements OnClickListener 
, Observer{

	protected static final String TAG = "QianDaoActivity.class";

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private TextView tv_score;
	private TextView tv_ad;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qindao);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.submit_duihuan).setOnClickListener(this);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_ad = (TextView) findViewById(R.id.tv_ad);
		
		initTopbar(this);
		// The first score comes from the intent; update later replaces it with the account
		// manager's value.
		String score = getIntent().getStringExtra("score");
		tv_score.setText(score);
		
		setTopbarTitle("签到");
		// The check-in button starts visible and is hidden only after a successful check-in.
		findViewById(R.id.submit).setVisibility(View.VISIBLE);		
		
		
		
		YxhdCustomApp.getApp().getMyAccountManager().addObserver(this);
	}	

	@Override
	protected void onDestroy() {		
		YxhdCustomApp.getApp().getMyAccountManager().deleteObserver(this);
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.topbar_left:
			finisDelay();
			break;			
		case R.id.submit_duihuan:
			// Reads the current score from the account manager rather than from the intent extra.
			String score = YxhdCustomApp.getApp().getMyAccountManager().getScore();
			UIUtils.startScoreInfoActivity(this,score);
			break;			
		default:
			break;
		}
	}
	
	private void submit() {
		// The check-in request is sent with an empty parameter set.
		RequestParams params = new RequestParams();		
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
				showToast(response.optString("msg"));
				findViewById(R.id.top_bar_score2).setVisibility(View.VISIBLE);
				TextView tv = (TextView) findViewById(R.id.textView22);
				tv.setText(response.optString("score"));
				YxhdCustomApp.getApp().getMyAccountManager().loadUserInfoSilent();
				// Hiding the button stops a second check-in from this screen.
				findViewById(R.id.submit).setVisibility(View.GONE);
				YxhdCustomApp.getApp().getMyAccountManager().setTodayQindao();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
				YxhdCustomApp.getApp().getMyAccountManager().loadUserInfoSilent();
			}
		};
		YxhdHttpImpl.C11_custom(this, asyncHttpClient, params, response);
	}

	@Override
	public void update(Observable observable, Object data) {
		// 账户信息变化时刷新积分显示
		tv_score.post(new Runnable() {
			
			@Override
			public void run() {
				String score = YxhdCustomApp.getApp().getMyAccountManager().getScore();
				tv_score.setText(score);
			}
		});
	}	
}
