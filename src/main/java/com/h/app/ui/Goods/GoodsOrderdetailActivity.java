/*
 * Shows one goods order's detail screen and lets the user cancel it, pay for it, or trace it. The
 * Order passed in the launching intent only supplies the orderid: every onResume re-requests the
 * detail from the server, replaces the order field with the parsed reply, and refereshUi
 * repopulates the views and reassigns the button actions from orderstatus and paystatus.
 * Cancelling goes through a confirmation dialog and the cancelGoods request, then reloads. Paying
 * opens ThreeServiceWashPayActivity. The Alipay route in pay runs the blocking PayTask on a worker
 * thread and hands the result to mHandler, which reloads on success. initViews and initFromIntent
 * must run in onCreate before the first load reads the order and writes the cached views.
 */
package com.h.app.ui.Goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.Order;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.ThreeServiceWashPayActivity;

import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONObject;

public class GoodsOrderdetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult; for this code, a RESULT_OK reply reloads the
     * orderid that the returned intent carries rather than the current order's.
     */
    public static final int REQUEST_PINGJIA = 9528;
    /**
     * Message codes read by mHandler; in this class only the payment thread posts a message, and
     * it uses RQF_PAY.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private static final String TAG = "GoodsOrderdetailActivity";
    public static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LayoutInflater inflater;
    /**
     * One client is shared by every request this screen makes: detail, cancel and continue-pay.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private int ps_style;
    private int wash_book_type;
    /**
     * Starts as the intent's copy and is replaced on each successful detail load, so callbacks and
     * click handlers always read the latest server state.
     */
    private Order order;
    private LinearLayout order3_clothes_can;
    private TextView order_get_address;
    private TextView order_phone_contact;

    private TextView order_contact;
    private Button submit;
    private Button trace;
    private TextView order_org;
    private TextView order_shiji;
    private TextView order_jika;
    private TextView order_jiquan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetail);
        inflater = LayoutInflater.from(this);
        initViews();
        initFromIntent();
        initTopbar(this);
        setTopbarTitle("订单详情");
    }

    @Override
    protected void onResume() {
        // Reloading on every resume means returning from the pay or trace screen shows the fresh
        // status without needing a result code.
        initData(order.orderid);
        super.onResume();
    }

    private void initViews() {
        order_jiquan = (TextView) findViewById(R.id.order_jiquan);
        submit = (Button) findViewById(R.id.submit);
        trace = (Button) findViewById(R.id.trace);
        order_contact = (TextView) findViewById(R.id.order_contact);
        order_phone_contact = (TextView) findViewById(R.id.order_phone_contact);
        order_get_address = (TextView) findViewById(R.id.order_get_address);
        order_org = (TextView) findViewById(R.id.order_org);
        order_shiji = (TextView) findViewById(R.id.order_shiji);
        order_jika = (TextView) findViewById(R.id.order_jika);
        order3_clothes_can = (LinearLayout) findViewById(R.id.order3_clothes_can);

    }

    /**
     * Looks the pickup-store views up on each call and copies the store name, phone and address
     * from the current order.
     */
    protected void refreshPeisongUi() {
        TextView order_jz = (TextView) findViewById(R.id.order_jz);
        order_jz.setText(order.pickupstorename);
        TextView order_mb_jz = (TextView) findViewById(R.id.order_mb_jz);
        order_mb_jz.setText(order.pickupstoretel);
        TextView order_ad_jz = (TextView) findViewById(R.id.order_ad_jz);
        order_ad_jz.setText(order.pickupstoreaddr);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread per call; the
     * result string travels in a Message so mHandler can touch the UI on the main thread.
     */
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(GoodsOrderdetailActivity.this);
                String result = alipay.pay(orderInfo);
                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Asks the server for a pay string for the current order and starts Alipay only when that
     * string is non-empty; a failure reply is ignored silently.
     */
    @Deprecated
    protected void continunePay() {
        RequestParams params = new RequestParams();
        params.put("orderid", order.orderid);

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {

                String payString = response.optString("paystring");
                if (!TextUtils.isEmpty(payString)) {
                    pay(payString);
                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
            }
        };
        YxhdHttpImpl.goodContinuePay(this, asyncHttpClient, params, response);
    }

    /**
     * On success the detail is reloaded so status and buttons reflect the cancellation; on failure
     * the server's msg is shown and the order is left as is.
     */
    protected void cancelOrder() {
        RequestParams params = new RequestParams();
        params.put("orderid", order.orderid);

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
                initData(order.orderid);
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
                showToast(response.optString("msg"));
            }

        };
        YxhdHttpImpl.cancelGoods(this, asyncHttpClient, params, response);
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there; every
     * message object is parsed as an Alipay result string.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
                case RQF_PAY: {
                    String status = result.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if ("9000".equalsIgnoreCase(status)) {
                        Toast.makeText(GoodsOrderdetailActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
                        // Any other status falls through without a toast or reload.
                        paySucess();
                    }
                }
                    break;
                case RQF_LOGIN:
                    // Only shows the result text; no reload happens for this code.
                    Toast.makeText(GoodsOrderdetailActivity.this, result.getResult(),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }


    };
    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose. The
     * negative button cancels the order; the positive one only closes the dialog.
     */
    private View.OnClickListener cancelClick =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GoodsOrderdetailActivity.this);
            builder.setTitle("确认取消？");
            builder.setMessage("是否确认取消订单，已支付的费用将会退还!");
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    cancelOrder();
                }
            });
            builder.setPositiveButton("点错了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.show();
        }
    };

    private View.OnClickListener payClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Payment is delegated to another screen; the new status is picked up by the onResume
            // reload when the user comes back.
            payByNextActivity(order.orderid);
        }
    };

    protected void payByNextActivity(String orderid) {
        Intent intent = new Intent(this,ThreeServiceWashPayActivity.class);
        // The amount comes from the current order field, while the orderid comes from the
        // parameter; both belong to the same order when called from payClick.
        intent.putExtra("should_pay", order.onlineamt);
        intent.putExtra("orderid", orderid);
        intent.putExtra("from", "goods");
        startActivity(intent);
    }
    protected void paySucess() {
        showToast("支付成功");
        // Reloads from the server instead of patching fields, so the shown status is whatever the
        // server now reports.
        initData(order.orderid);
    }

    private void initFromIntent() {
        order = (Order) getIntent().getSerializableExtra("order");
    }

    private void initData(String orderid) {
        RequestParams params = new RequestParams();
        params.put("orderid", orderid);
        // usertype is always sent as "1" for this detail request.
        params.put("usertype", "1");

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
                Logger.i(TAG, response.toString());
                // The whole order is replaced with the parsed reply, including the orderid used by
                // later reloads.
                Order order = Order.parseDetailJson(response);
                GoodsOrderdetailActivity.this.order = order;
                refereshUi();
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
                showToast(response.optString("msg"));
            }

            @Override
            public void onStart() {
                // The progress indicator is shown on start and dismissed in onFinish, whatever the
                // outcome.
                showProgress();
            }

            @Override
            public void onFinish() {
                dissProgress();
            }
        };
        YxhdHttpImpl.goodsorderdetail(this, asyncHttpClient, params, response);
    }

    protected void refereshUi() {
        TextView order_num_time_info = (TextView) findViewById(R.id.order_num_time_info);
        TextView order_num_info = (TextView) findViewById(R.id.order_num_info);
        TextView order_num_status = (TextView) findViewById(R.id.order_num_status);
        TextView view = (TextView) findViewById(R.id.order_activity_status);

        // Leading spaces align the value with the labels; for example, couponamt 5 renders as six
        // spaces followed by "5元".
        order_jiquan.setText("      "+order.couponamt+"元");
        // A null or whitespace-only remark hides the whole extra-info section instead of showing
        // an empty row.
        if(order.groupremark != null && order.groupremark.trim().length()>0) {
            findViewById(R.id.order_other_infos).setVisibility(View.VISIBLE);
            TextView otherInfo = (TextView) findViewById(R.id.other_info);
            otherInfo.setText(order.groupremark);
        } else {
            findViewById(R.id.order_other_infos).setVisibility(View.GONE);
        }
        order_num_time_info.setText(order.createtime);
        order_num_info.setText(order.ordercode);

        String paystatus = order.paystatus;
        // UIUtils sets the status text first; the unpaid case below then overrides it, so order
        // status "0" with pay status "0" shows "未支付".
        UIUtils.refreshStatUi(order_num_status, order.orderstatus, order.statusremark);
        if ("0".equalsIgnoreCase(order.orderstatus)
                && "0".equalsIgnoreCase(paystatus)) {
            order_num_status.setText("未支付");
        }

        order_contact.setText(order.name);
        order_phone_contact.setText(order.mobile);
        order_get_address.setText(order.area + order.address);
        // Clearing first is required because refresh runs on every resume; without it the item
        // rows would be appended again each time.
        order3_clothes_can.removeAllViews();
        for (Order.ThreeSuborder ts : order.threeSuborder) {
            View child = inflater.inflate(R.layout.view_fadan3_cloth, null);
            TextView tv = (TextView) child
                    .findViewById(R.id.order_cloth3_info_title);

            // 按名称长度补空格对齐
            int namelen = ts.name.length();
            // A two-character name gets 13 trailing spaces, a three-character name gets 9, and any
            // other length gets 5.
            if(namelen == 2) {
                tv.setText(ts.name+"             ");
            } else if(namelen == 3) {
                tv.setText(ts.name+"         ");
            } else {
                tv.setText(ts.name+"     ");
            }

            tv = (TextView) child.findViewById(R.id.order_cloth3_info_jian);
            tv.setText("  " + ts.price + "元");
            order3_clothes_can.addView(child);
        }

        // Each amount is printed as the raw value followed by 元, with no rounding or formatting.
        order_jika.setText(order.accamt+"元");
        order_shiji.setText(order.onlineamt+"元");
        order_org.setText(order.payprice+"元");

        // setButtonStat runs first, and setButtonAction then overrides text, visibility and
        // listeners for the cases it handles.
        UIUtils.setButtonStat(submit, order.orderstatus);
        setButtonAction(order.orderstatus, order.paystatus, order.evaluateid);

        refreshPeisongUi();
    }

    /**
     * Maps status to buttons. With -1, submit is hidden and trace tracks the order. With 0 and
     * unpaid, the buttons are cancel and pay. With 0 and paid, they are cancel and track. Any
     * other status only sets up the trace button and leaves submit as setButtonStat left it.
     * Listeners are reassigned on every refresh, so a stale pay or cancel handler is replaced.
     */
    private void setButtonAction(String orderstatus, String paystatus, final int evaluateid) {
        // Status strings are parsed to ints, so "0" becomes 0 and "-1" becomes -1.
        int orderstat = Integer.valueOf(orderstatus);
        int paystat = Integer.valueOf(paystatus);
        if (orderstat == -1) {
            submit.setVisibility(View.GONE);
            trace.setText("跟踪订单");
            trace.setVisibility(View.VISIBLE);
            trace.setOnClickListener(this);
        } else if (orderstat == 0) {
            if (paystat == 0) {
                submit.setText("取消订单");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(cancelClick);

                trace.setText("支付订单");
                trace.setVisibility(View.VISIBLE);
                trace.setOnClickListener(payClick);
            } else {
                trace.setText("跟踪订单");
                trace.setVisibility(View.VISIBLE);
                trace.setOnClickListener(this);

                submit.setText("取消订单");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(cancelClick);
            }
        } else {
            trace.setText("跟踪订单");
            trace.setVisibility(View.VISIBLE);
            trace.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The trace button and the top bar's left button share this activity as their listener, so
        // dispatch is done by view id.
        switch (v.getId()) {
            case R.id.trace:
                UIUtils.startThreeTraceActvity(this, order.orderid);
                break;
            case R.id.topbar_left :
                finisDelay();
                break;
        }
    }

    private View.OnClickListener plantsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each recognised request code reloads only when the result is RESULT_OK and data is
        // non-null; the three numeric codes below all reload the current order.
        if (requestCode == REQUEST_PINGJIA && resultCode == Activity.RESULT_OK
                && data != null) {
            // 刷新页面
            String id = data.getStringExtra("orderid");
            initData(id);
        }
        if (requestCode == 8765 && resultCode == Activity.RESULT_OK
                && data != null) {
            initData(order.orderid);
        }
        if (requestCode == 8766 && resultCode == Activity.RESULT_OK
                && data != null) {
            initData(order.orderid);
        }
        if (requestCode == 9981 && resultCode == Activity.RESULT_OK
                && data != null) {
            initData(order.orderid);
        }
        // The base class is called after the reloads, so it sees the same result.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
