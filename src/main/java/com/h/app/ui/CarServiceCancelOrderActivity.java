/*
 * Lets the user cancel an order with a reason. The order id comes from the launching intent, and
 * the reason comes from the radio group `rg_reason`. Checking `radio3` reveals a free-text box,
 * and its typed text replaces the button label. `onClick` checks that this text is not empty when
 * `radio3` is chosen, then `submit` posts orderid, usertype and reason through
 * `carservice_usercancel`. A successful reply shows the server's msg and closes the screen.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class CarServiceCancelOrderActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "CancelOrderActivity.class";
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Read once from the "orderid" extra in `onCreate`; it is sent unchanged, even when null.
	 */
	private String orderId;
	private RadioGroup rg_reason;
	private EditText wash_content;
	private RadioButton other_reason;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carservice_cancelorder);
		initDataFromIntent();
		
		rg_reason = (RadioGroup) this.findViewById(R.id.rg_reason);
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		initTopbar(this);
		setTopbarTitle("取消订单");
		
		wash_content = (EditText) findViewById(R.id.wash_content);
		other_reason = (RadioButton) findViewById(R.id.radio3);
		// Shows the `detail_reason` container only while `radio3` is checked, so the typed reason
		// is visible exactly when `getReason` will use it.
		other_reason.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					findViewById(R.id.detail_reason).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.detail_reason).setVisibility(View.GONE);
				}
			}
		});
	}

	private void initDataFromIntent()
	{
		orderId = getIntent().getStringExtra("orderid");
	}
	/**
	 * 取消理由
	 */
	private String getReason()
	{
		// Returns the checked button's label, except for `radio3`, where the text typed into
		// `wash_content` is returned instead; with `radio3` checked and "late" typed, the result
		// is "late".
		int id = rg_reason.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton)findViewById(id);
		String reason = rb.getText().toString();
		if(id==R.id.radio3){
			reason = wash_content.getText().toString();
		}
		return reason;
	}
	
	protected void submit() { 
			String id = orderId;
			RequestParams params = new RequestParams();
			params.put("orderid", id);
			// Every cancel from this screen is sent with usertype "1".
			params.put("usertype", "1");
			String reason = getReason();
			params.put("reason", reason);
			// Progress is shown in `onStart` and hidden in `onFinish`. In `onSucessFalse`,
			// `getString` throws `JSONException` when "msg" is absent; that exception is caught
			// and printed, so no toast appears.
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
					showToast(response.optString("msg"));
					finisDelay();
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i(TAG, response.toString());
					try {
						Toast.makeText(CarServiceCancelOrderActivity.this, response.getString("msg"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			Logger.i(TAG, params.toString());
			YxhdHttpImpl.carservice_usercancel(this, asyncHttpClient, params,
					response);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;
		case R.id.btn_submit:
			int id = rg_reason.getCheckedRadioButtonId();
			RadioButton rb = (RadioButton)findViewById(id);
			String reason = rb.getText().toString();
			// Only the free-text choice needs extra input; any other checked button is submitted
			// with its label as the reason.
			if(id==R.id.radio3 && TextUtils.isEmpty(wash_content.getText().toString()))
			{
				showToast("请填写具体原因。");
				return ;
			}
			submit();
			break;
		default:
			break;
		}
	}
}
