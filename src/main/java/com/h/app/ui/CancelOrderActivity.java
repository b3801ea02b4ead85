/*
 * Lets the user cancel one order. The order id comes from the "orderid" intent extra, and the
 * reason is the label of whichever radio button is checked. Submitting posts the order id, a user
 * type of "1" and the reason through D5_custom, with a progress indicator shown until the request
 * finishes. On success the server's message is toasted and the screen closes; on a false result
 * the message is only shown.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.view.View;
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

public class CancelOrderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CancelOrderActivity.class";
    private String orderId;
    private RadioGroup rg_reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelorder);
        initDataFromIntent();
        rg_reason = (RadioGroup) findViewById(R.id.rg_reason);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        initTopbar(this);
        setTopbarTitle("取消订单");
    }

    /**
     * The id is read once in onCreate and sent unchanged by every submit.
     */
    private void initDataFromIntent() {
        this.orderId = getIntent().getStringExtra("orderid");
    }

    /**
     * The reason sent is the checked button's displayed text, not its id.
     */
    private String getReason() {
        int id = rg_reason.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(id);
        return rb.getText().toString();
    }

    protected void submit() {
        String id = orderId;
        RequestParams params = new RequestParams();
        params.put("orderid", id);
        params.put("usertype", "1");
        String reason = getReason();
        params.put("reason", reason);

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            // Shows progress when the request starts; onFinish hides it on both success and
            // failure.
            public void onStart() {
                showProgress();
            };

            @Override
            public void onFinish() {
                dissProgress();
            }

            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
                showToast(response.optString("msg"));
                // Closes the screen only after a successful cancel; a false result keeps it open
                // so the user can try again.
                finisDelay();
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
                Logger.i(TAG, response.toString());
                try {
                    Toast.makeText(CancelOrderActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Logger.i(TAG, params.toString());
        YxhdHttpImpl.D5_custom(this, asyncHttpClient, params, response);
    }

    /**
     * Created with the activity instance, so it exists before any submit call.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            submit();
            break;
        case R.id.topbar_left:
            finisDelay();
            break;
        default:
            break;
        }
    }
}
