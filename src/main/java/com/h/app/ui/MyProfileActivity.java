/*
 * Shows the signed-in user's profile screen (balance, points, coupon count, order savings,
 * preferred pickup store and grade) and sends taps on each menu row to the matching screen.
 * onCreate first fills the labels from values cached in the account manager. Every onResume then
 * fetches fresh user info, and a successful reply is stored back into the account manager and
 * redrawn by refreshUI. One onClick handles all the menu rows.
 */
package com.h.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.h.app.base.AppHConfig;
import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "MyProfileActivity";

	private TextView item_user_info_titel;

	private TextView item_user_accmt;
	private TextView item_score_score;
	private TextView item_chongzhi_chongzhi;
	private TextView item_ijz_score;
	private TextView item_jq_chongzhi;
	private TextView item_user_grade;

	/**
	 * One client for the activity, reused by each loadUserInfo call.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Every row registers this activity as its listener, and onClick tells the rows apart by
		// view id.
		findViewById(R.id.item_hskp_info).setOnClickListener(this);
		findViewById(R.id.item_score_info).setOnClickListener(this);
		findViewById(R.id.item_address_info).setOnClickListener(this);
		findViewById(R.id.item_changmima_info).setOnClickListener(this);
		findViewById(R.id.item_qiandao_info).setOnClickListener(this);
		findViewById(R.id.item_invite2_info).setOnClickListener(this);
		findViewById(R.id.item_jz_info).setOnClickListener(this);
		findViewById(R.id.item_jq_info).setOnClickListener(this);
		findViewById(R.id.item_chongzhi_info).setOnClickListener(this);
		findViewById(R.id.item_yjr_info).setOnClickListener(this);
		findViewById(R.id.item_ask_info).setOnClickListener(this);
		findViewById(R.id.item_myorder_info).setOnClickListener(this);
		findViewById(R.id.item_mygoodsorder_info).setOnClickListener(this);
		item_user_info_titel = (TextView) findViewById(R.id.item_user_info_titel);
		item_user_accmt = (TextView) findViewById(R.id.item_user_accmt);
		item_user_grade = (TextView) findViewById(R.id.item_user_grade);

		item_score_score = (TextView) findViewById(R.id.item_score_score);
		item_chongzhi_chongzhi = (TextView) findViewById(R.id.item_chongzhi_chongzhi);
		item_jq_chongzhi = (TextView) findViewById(R.id.item_jq_chongzhi);
		item_ijz_score = (TextView) findViewById(R.id.item_ijz_score);
		// The field for this view is declared further down, beside refreshUI, but it must be
		// assigned here before its text is set below.
		item_myorder_reduce = (TextView) findViewById(R.id.item_myorder_reduce);
		item_user_info_titel.setText(YxhdCustomApp.getApp().getMyAccountManager().getUsername());

		// Cached values are shown at once so the labels are filled while the network request is
		// still running.
		String sc = YxhdCustomApp.getApp().getMyAccountManager().getScore();
		String accamt = YxhdCustomApp.getApp().getMyAccountManager().getAccamt();
		String counts = YxhdCustomApp.getApp().getMyAccountManager().getCouponcount();
		String orderdeduce = YxhdCustomApp.getApp().getMyAccountManager().getOrderReduce();
		item_chongzhi_chongzhi.setVisibility(View.VISIBLE);
		item_chongzhi_chongzhi.setText("(" + accamt + "元)");
		item_jq_chongzhi.setText("(" + counts + "张)");
		item_score_score.setText("(" + sc + "分)");
		item_myorder_reduce.setText("(" + orderdeduce + ")");

	}

	@Override
	protected void onResume() {
		// This runs on every return to the screen, not only on creation, so balances changed in
		// the recharge, coupon or points screens opened from here are fetched again.
		loadUserInfo();
		super.onResume();
	}

	private void loadUserInfo() {
		// The request carries no parameters of its own.
		RequestParams params = new RequestParams();
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				// The progress indicator shown here is hidden in onFinish.
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure the cached values from onCreate stay on screen.
				showToast("网络不给力！");
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// onCreate and onClick read from the account manager, so the reply goes there as
				// well as to the labels.
				YxhdCustomApp.getApp().getMyAccountManager().refrehUserInfon(response);
				refreshUI(response);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				// A reply marked unsuccessful is only logged, and the labels keep their earlier
				// text.
				Logger.i(TAG, response.toString());
			}

		};
		YxhdHttpImpl.C3_custom(MyProfileActivity.this, asyncHttpClient, params, response);
	}

	private TextView item_myorder_reduce;

	protected void refreshUI(JSONObject response) {

		// The balance line is hidden, and the balance is shown in the recharge row instead.
		item_user_accmt.setVisibility(View.GONE);
		// Each optString falls back to a zero value when its key is missing, so a reply without
		// score shows "(0.00" followed by the points unit.
		item_user_accmt.setText("吉卡余额" + response.optString("accamt", "0.00") + "元");
		item_chongzhi_chongzhi.setVisibility(View.VISIBLE);
		item_chongzhi_chongzhi.setText("(" + response.optString("accamt", "0.00") + "元)");
		item_myorder_reduce.setText("(" + response.optString("order_totalreduce", "0.00") + ")");
		item_score_score.setText("(" + response.optString("score", "0.00") + "分)");
		item_jq_chongzhi.setText("(" + response.optString("couponcount", "0") + "张)");
		// When the key is absent or does not hold a JSON object, parsing throws JSONException,
		// bind stays null and the prompt text is shown. A parsed object without a name field gets
		// the same prompt.
		String bind_pjson = response.optString("bind_pickuostore");
		JSONObject bind = null;
		try {
			bind = new JSONObject(bind_pjson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (bind != null) {
			item_ijz_score.setText(bind.optString("name", "请设置常用吉栈"));
		} else {
			item_ijz_score.setText("请设置常用吉栈");
		}
		item_user_info_titel.setText(YxhdCustomApp.getApp().getMyAccountManager().getUsername());
		// graderemark has no fallback, so a missing key leaves only the arrow.
		item_user_grade.setText(response.optString("graderemark") + ">");
		// This is captured as final for the listener below. Each refresh replaces that listener,
		// so a tap opens the most recently fetched URL.
		final String graderemarkurl = response.optString("graderemarkurl", "");
		item_user_grade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, HuodongWebViewActivity.class);
				intent.putExtra("web_url", graderemarkurl);
				intent.putExtra("title", "活动");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here do nothing.
		switch (v.getId()) {
			case R.id.item_myorder_info:// 我的订单
				UIUtils.startMyOrderActivity(this);
				break;
			case R.id.item_mygoodsorder_info:
				UIUtils.startGoodsOrderActivity(this);
				break;
			case R.id.item_qiandao_info:
				// The score is read from the account manager at tap time, so it is the last stored
				// value and not the label text.
				String score = YxhdCustomApp.getApp().getMyAccountManager().getScore();
				UIUtils.startQiandaoActivity(this, score);
				break;
			case R.id.item_ask_info:
				UIUtils.starAskqActivity(this);
				break;
			case R.id.item_yjr_info:
				UIUtils.starYijiarenActivity(this);
				break;
			case R.id.item_chongzhi_info:
				UIUtils.starChongzhiActivity(this);
				break;

			case R.id.item_jq_info:
				UIUtils.startJqInfoActivity(this);
				break;

			case R.id.item_score_info:

				String score1 = YxhdCustomApp.getApp().getMyAccountManager().getScore();
				UIUtils.startScoreInfoActivity(this, score1);

				break;
			case R.id.item_hskp_info:

				UIUtils.startHskpCardActivity(this);
				break;
			case R.id.item_invite2_info:
				Intent intent = new Intent(this, HuodongWebViewActivity.class);
				AppHConfig.MyConfig myonfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
				MyAccountManager gm = YxhdCustomApp.getApp().getMyAccountManager();
				intent.putExtra("title", "");
				// The username and token are appended to the configured invitation base as query
				// parameters. For example, base B gives B?user_mobile=NAME&token=TOKEN.
				String link = myonfig.more_invitation + "?user_mobile=" + gm.getUsername() + "&token=" + gm.getToken();
				intent.putExtra("web_url", link);
				startActivity(intent);
				break;
			case R.id.item_jz_info:

				// This row starts its screen directly instead of going through UIUtils.
				Intent intent2 = new Intent(this, PeisongListActivity.class);
				startActivity(intent2);

				break;
			case R.id.item_address_info:

				UIUtils.startAddresslistActivity(this);
				break;
			case R.id.item_changmima_info:
				UIUtils.startChangePwdActivity(this);
				break;
		}
	}

}
