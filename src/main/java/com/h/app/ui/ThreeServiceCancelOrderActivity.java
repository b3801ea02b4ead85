/*
 * Cancels an order whose id comes from the "orderid" extra, using a reason chosen in rg_reason.
 * Checking radio3 reveals a detail field, and that field's text replaces the button label as the
 * reason. Submit requires this text for radio3, then posts orderid, usertype "1" and the reason
 * through YxhdHttpImpl.housekeeping_usercancel. On success it shows the server's msg and closes
 * the screen; on failure it shows msg.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeServiceCancelOrderActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "CancelOrderActivity.class";

	private String orderId;

	private RadioGroup rg_reason;

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private EditText wash_content;

	private RadioButton other_reason;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threeservice_cancelorder);
		initDataFromIntent();
		rg_reason = (RadioGroup) findViewById(R.id.rg_reason);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		initTopbar(this);
		setTopbarTitle("取消订单");
		wash_content = (EditText) findViewById(R.id.wash_content);
		
		other_reason = (RadioButton) findViewById(R.id.radio3);
		// Shows detail_reason only while radio3 is checked and hides it again when another reason
		// is picked.
		other_reason.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					findViewById(R.id.detail_reason).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.detail_reason).setVisibility(View.GONE);
				}
			}
		});
	}

	private void initDataFromIntent() {
		this.orderId = getIntent().getStringExtra("orderid");
	}

	/**
	 * Returns the checked button's label, or the typed detail text when radio3 is checked. A
	 * button must be checked: with none, the id is -1 and findViewById finds no view.
	 */
	private String getReason() {
		int id = rg_reason.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) this.findViewById(id);
		String reason = rb.getText().toString();
		
		if (id == R.id.radio3){
			reason=wash_content.getText().toString();
		}
		return reason;
	}

	protected void submit() {
		String id = orderId;
		RequestParams params = new RequestParams();
		params.put("orderid", id);
		// usertype is always sent as "1" from this screen.
		params.put("usertype", "1");
		final String reason = getReason();
		params.put("reason", reason);

		final YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				// The server's msg is shown before finisDelay closes the screen.
				showToast(response.optString("msg"));
				finisDelay();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// getString throws JSONException when msg is absent; it is caught, so only a stack
				// trace is printed and no toast appears.
				try {
					Toast.makeText(ThreeServiceCancelOrderActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Logger.i(TAG, params.toString());
		YxhdHttpImpl.housekeeping_usercancel(this, asyncHttpClient, params, response);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		// For radio3, empty detail text blocks submission with a toast. Any other checked reason
		// goes straight to submit.
		case R.id.btn_submit: {
			int id = rg_reason.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton) this.findViewById(id);
			rb.getText().toString();
			if (id == R.id.radio3){
				if (TextUtils.isEmpty(wash_content.getText().toString())){
					showToast("请填写具体原因。");
					break;
				}
			}
			submit();
			break;
		}
		}
	}
}
