/*
 * Builds a list with pull-to-refresh disabled and two header views, then handles the passed data
 * string according to how the screen was started. The "startTpye_data" start type parses the
 * string in refreshUI. The "startTpye_flag" start type hands it to loadDataFromNet.
 * initDataFromIntent must run first, so that startType and data are set before the branch in
 * onCreate.
 */
package com.landeno.customclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class FanDanHuodogctivity extends BaseActivity implements
		View.OnClickListener {
	private Button step_one_next;
	private View headerView,headerView2;
	private PullToRefreshListView listView;
	private TextView sum_money,sum_yingfu;
	private ImageLoader   imageLoader;
	private String startType = null;
	private String data;

	/**
	 * startTpye is the intent extra key, and startTpye_flag and startTpye_data are the values it
	 * is compared against, ignoring case.
	 */
	public final static String startTpye = "startType";
	public final static String startTpye_flag = "startTpye_flag";
	public final static String startTpye_data = "startTpye_data";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fadan_one);

		initDataFromIntent();
		initViews();
		
		// A missing or unknown start type matches neither branch, leaving the screen as initViews
		// built it.
		if(startTpye_data.equalsIgnoreCase(startType)){
			refreshUI(data);
		}else if(startTpye_flag.equalsIgnoreCase(startType)){
			loadDataFromNet(data);
		}
	}

	private void initViews() {
		
		imageLoader = new ImageLoader(this, R.drawable.icon).setMaxImageSize(200,200).setFadeInImage(UIUtils.hasHoneycombMR1());
		

		headerView = LayoutInflater.from(this).inflate(
				R.layout.view_step_bar, null);
		headerView2 = LayoutInflater.from(this).inflate(R.layout.view_money_hearder,
				null);
		
		step_one_next = (Button)findViewById(R.id.step_one_next);
		sum_money = (TextView)findViewById(R.id.sum_money);
		sum_yingfu = (TextView)findViewById(R.id.sum_yingfu);
		step_one_next.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		// With refresh turned off, the list behaves as a plain list. The headers go on the inner
		// view in call order, with the step bar above the money header.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().addHeaderView(headerView2);
	}

	private void loadDataFromNet(String dataString) {

	}

	private void refreshUI(String dataString) {
		// JSON errors and runtime exceptions are printed and swallowed, so a bad payload does not
		// end the activity.
		try {
			JSONObject json = new JSONObject(dataString);
		

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void initDataFromIntent() {
		Intent intent = getIntent();
		startType = intent.getStringExtra(startTpye);
		// The payload is read from the plain "data" key, not from one of the constants above.
		data = intent.getStringExtra("data");

	}

	@Override
	public void onClick(View v) {
		
		
	}
}
