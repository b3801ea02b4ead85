/*
 * Shows one order's details and the actions its current state allows. The Order in the launching
 * intent supplies only the id. Each onResume requests the full detail through YxhdHttpImpl.D4,
 * replaces the order field with the parsed result, and refreshUI redraws every section from it.
 * refreshUI and refreshSelfpick also set wash_book_type and ps_style, which payByNextActivity
 * later forwards, so payment must follow at least one refresh. setButtonAction maps order and pay
 * status onto the submit, trace, center and confirm buttons, whose listeners lead to cancel, pay,
 * evaluate, rewash, rebooking, tracking or confirm-receipt flows. Screens started for a result
 * trigger another reload in onActivityResult.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.alipay.sdk.app.PayTask;
import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.ClothType;
import com.h.app.model.Order;
import com.h.app.ui.widget.PlayerButton;
import com.h.app.util.UIUtils;
import com.h.push.impl.PushMsgProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.WashPayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单的详细信息
 */
public class OrderDetailActivity extends BaseActivity implements
        OnClickListener {
    private static final String TAG = "OrderDetailActivity";
    /**
     * These are the what codes that mHandler switches on; pay() posts RQF_PAY with the raw result
     * string returned by PayTask.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private TextView order_contact;
    private TextView order_phone_contact;
    private TextView order_get_address;
    private TextView order_get_time;
    private TextView order_song_time;
    private TextView import_tip_item_info;
    private TextView order_fuwu;
    private TextView order_jiquan;
    private TextView order_shiji;
    private TextView order_jika;
    private LinearLayout order3_clothes_can;

    private Button submit;
    private Button pay_other;
    private Button center;
    private Button trace;
    /**
     * A single client instance is shared by every request this screen issues: detail reload,
     * confirm, prepay info, repair info and continue pay.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * This reads the order field at click time, so it uses whichever Order the latest successful
     * initData installed, not the one from the intent.
     */
    private OnClickListener cancelClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("orderid", order.orderid);
            UIUtils.startCancelOrderActivity(OrderDetailActivity.this, intent);
        }

    };
    private LayoutInflater inflater;
    /**
     * Holds the extra services parsed from the last detail response. It is cleared and refilled on
     * each successful initData, drawn by refreshUI, and passed to FaDanPrePayActivity as a
     * parcelable list.
     */
    private ArrayList<ClothType> specialContentArrayList = new ArrayList<ClothType>();
    private LinearLayout special_service_ll;
    /**
     * Starts the evaluation screen under REQUEST_PINGJIA; onActivityResult then reloads the order
     * whose id that screen returns in its result intent.
     */
    private OnClickListener pingjiaClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("canrewash", order.canrewash);
            intent.putExtra("orderid", order.orderid);
            UIUtils.startPinjiaActivityForResult(OrderDetailActivity.this,
                    intent, REQUEST_PINGJIA);
        }
    };

    private ProgressDialog progressDialog;
    private TextView order_code_jz;
    private PlayerButton player;
    private TextView order_zhifubao;
    /**
     * Goes through payByNextActivity, which picks the prepay flow or WashPayActivity from
     * order.pickupstoretype.
     */
    private OnClickListener payClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            payByNextActivity(order.orderid);
        }

    };

    /**
     * Holds one row of the per-type tally built in refreshUI: type is the clothtypeid key, count
     * is the number of suborders of that type, and name is the label shown.
     */
    public static class SubclothCount {
        public int type;
        public int count;
        public String name;
        public String danjia;

    }

    public String orderid;
    private Button scan_code_submit;
    private Order order;
    private ImageLoader imageLoader;
    private TextView order_zhifubao_info;
    private View order_zhifu_item_info;
    private View textView113;
    private View order_get_time_info;
    private View code_info;

    /**
     * This single static instance is shared by every caller; SimpleDateFormat keeps mutable state,
     * so it should only be used from one thread.
     */
    public static SimpleDateFormat dateformat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Set by refreshUI to 0 when the order has no preset pickup time and to 1 otherwise; sent to
     * WashPayActivity only when ps_style is 0.
     */
    private int wash_book_type;

    private String from;

    private Button confirmEnd;

    /**
     * Set by refreshSelfpick to 0 when pickupstoreid is -1 and to 1 otherwise; forwarded as
     * ps_type when paying.
     */
    private int ps_style;

    /**
     * Request code for the evaluation screen, checked in onActivityResult.
     */
    public static final int REQUEST_PINGJIA = 9528;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial);
        inflater = LayoutInflater.from(this);
        // Views must be bound before anything writes to them. The order read next supplies only
        // the id; the fields are filled after the first reload in onResume.
        initViews();
        initFromIntent();

        // 初始化标题
        initTopbar(this);
        setTopbarTitle("订单详情");

    }

    @Override
    protected void onResume() {
        // This requires a serialized Order under "order" in the intent. It reloads on every
        // resume, so returning from pay, cancel or rebooking screens shows fresh state.
        // onActivityResult runs just before this, and it may already have started its own reload.
        initData(order.orderid);
        super.onResume();
    }

    private void initViews() {
        // Uses a placeholder drawable while loading, keeps images within 100x100, and fades them
        // in only on HoneycombMR1 or later.
        imageLoader = new ImageLoader(this, R.drawable.defalut_ask)
                .setMaxImageSize(100, 100)
                .setFadeInImage(UIUtils.hasHoneycombMR1());

        order_jiquan = (TextView) findViewById(R.id.order_jiquan);
        submit = (Button) findViewById(R.id.submit);
        pay_other = (Button) findViewById(R.id.pay_other);
        center = (Button) findViewById(R.id.center);
        trace = (Button) findViewById(R.id.trace);
        confirmEnd = (Button) findViewById(R.id.confirm_end);
        player = (PlayerButton) findViewById(R.id.player);
        order_contact = (TextView) findViewById(R.id.order_contact);
        order_phone_contact = (TextView) findViewById(R.id.order_phone_contact);
        order_get_address = (TextView) findViewById(R.id.order_get_address);
        order_get_time = (TextView) findViewById(R.id.order_get_time);
        order_song_time = (TextView) findViewById(R.id.order_song_time);
        import_tip_item_info = (TextView) findViewById(R.id.import_tip_item_info);
        order_fuwu = (TextView) findViewById(R.id.order_fuwu);
        order_shiji = (TextView) findViewById(R.id.order_shiji);
        order_jika = (TextView) findViewById(R.id.order_jika);
        order3_clothes_can = (LinearLayout) findViewById(R.id.order3_clothes_can);
        special_service_ll = (LinearLayout) findViewById(R.id.special_service_ll);
        order_code_jz = (TextView) findViewById(R.id.order_code_jz);

        textView113 = findViewById(R.id.textView113);
        order_zhifu_item_info = findViewById(R.id.order_zhifu_item_info);
        order_zhifubao_info = (TextView) findViewById(R.id.order_zhifubao_info);
        order_zhifubao = (TextView) findViewById(R.id.order_zhifubao);
        order_get_time_info = findViewById(R.id.order_get_time_info);

    }

    /**
     * The Handler is created with the activity on the UI thread and uses that thread's looper.
     * handleMessage therefore runs there and may touch views, even though pay() posts from a
     * worker thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is expected to carry the result string in obj, which Result parses
            // into a status and a text.
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
            case RQF_PAY:
                // Any status other than "9000" ends here: no toast appears and nothing reloads
                // until the next onResume.
                String status = result.getResultStatus();
                if ("9000".equalsIgnoreCase(status)) {// 支付成功
                    Toast.makeText(OrderDetailActivity.this, result.getResult(),
                            Toast.LENGTH_SHORT).show();
                    paySucess();
                }
                break;
            case RQF_LOGIN:
                Toast.makeText(OrderDetailActivity.this, result.getResult(),
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }

    };

    private void pay(final String orderInfo) {
        // The worker thread blocks inside alipay.pay until the payment UI returns. Only the
        // resulting string crosses back to the UI thread, carried in a fresh Message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                // 调用支付接口
                String result = alipay.pay(orderInfo);
                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在后台线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Deprecated
    protected void continunePay() {
        // Asks the server for a pay string for the current order and hands it to pay(). An empty
        // string or a false result does nothing.
        RequestParams params = new RequestParams();
        params.put("orderid", order.orderid);
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                    JSONObject response) {
                String payString = response.optString("paystring");
                if (!TextUtils.isEmpty(payString)) {
                    pay(payString);
                }

            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {

            }
        };

        YxhdHttpImpl.continuepay(this, asyncHttpClient, params, response);
    }

    /**
     * Rebooking for orders without a preset pickup time (orderType 0). It passes the creation time
     * as the reference time and uses request code 8766, which onActivityResult answers with a
     * reload.
     */
    private OnClickListener yuyuelijiClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(OrderDetailActivity.this,
                    QuyiYuyueActivity.class);
            intent.putExtra("type", "liji");
            intent.putExtra("orderid", order.orderid);
            intent.putExtra("quyitime", order.createtimevalue);
            intent.putExtra("dday", order.dday);
            startActivityForResult(intent, 8766);
        }
    };
    private Dialog confirmDlg;
    private OnClickListener confirmEndClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is built on the first click and reused afterwards. Its positive button
            // runs confirmEnd(); the "还没有" button has an empty handler.
            if (confirmDlg == null) {
                confirmDlg = createSimpleOkCacelDialog("确定取到", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmEnd();
                    }
                }, "还没有", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, "确认已收到订单送洗衣物?", "确认？");
            }
            if (null != confirmDlg) {
                confirmDlg.show();
            }

        }
    };

    /**
     * Tells the server the customer has received the order. On success it reloads the detail, then
     * shows the server's msg, if any, in a one-button notice.
     */
    protected void confirmEnd() {
        RequestParams params = new RequestParams();
        params.put("orderid", order.orderid);

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                    JSONObject response) {
                // The reload starts before the notice is shown, so the buttons update behind the
                // dialog.
                initData(order.orderid);
                String msg = response.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    Dialog noticeDialog = createSimpleOkCacelDialog(null, null,
                            "确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, msg, "");
                    noticeDialog.show();

                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {
            }

            @Override
            public void onStart() {
                showProgress();
            };

            @Override
            public void onFinish() {
                dissProgress();
            };

        };

        YxhdHttpImpl.confirmend(this, asyncHttpClient, params, response);
    }

    /**
     * Rebooking for orders that have a preset pickup time (orderType 1). It passes
     * presetgettimevalue as the reference time under request code 8765.
     */
    private OnClickListener yuyueyuyueClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(OrderDetailActivity.this,
                    QuyiYuyueActivity.class);
            intent.putExtra("type", "yuyue");
            intent.putExtra("orderid", order.orderid);
            intent.putExtra("quyitime", order.presetgettimevalue);
            intent.putExtra("dday", order.dday);
            startActivityForResult(intent, 8765);

        }
    };
    /**
     * Opens the order's activityurl in a web view. It is attached only when refreshUI shows the
     * "活动" label.
     */
    private OnClickListener activityClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(OrderDetailActivity.this,
                    HuodongWebViewActivity.class);
            intent.putExtra("web_url", order.activityurl);
            intent.putExtra("title", "广告");
            startActivity(intent);

        }
    };
    /**
     * Shown only for completed, evaluated orders with canrewash equal to 1.
     */
    private OnClickListener reWashClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            UIUtils.startRewashBy999FaDanHuodongActivity(
                    OrderDetailActivity.this, order.orderid);
        }
    };
    /**
     * Bound only when setPayOtherAction finds abnomaltype 3 and abnomalstatus 1.
     */
    private OnClickListener payotherClic = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            loadPayOtherData(order.orderid);

        }
    };

    /**
     * Used for orders whose pickupstoretype is "-1". It fetches prepay details and, only on a true
     * result, opens the prepay screen through gotoprepay; a false result is ignored.
     */
    protected void getorderprepayinfo() {
        RequestParams params = new RequestParams();
        params.put("orderid", order.orderid);

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                    JSONObject response) {
                gotoprepay(response);
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {
            }

            @Override
            public void onStart() {
                showProgress();
            };

            @Override
            public void onFinish() {
                dissProgress();
            };

        };

        YxhdHttpImpl.getorderprepayinfo(this, asyncHttpClient, params, response);

    }

    /**
     * The next screen's order id comes from the server response, not from the order field.
     * coupondata is forwarded as a JSON string, and only when present.
     */
    protected void gotoprepay(JSONObject prepayinfo) {
        Intent intent = new Intent(this, FaDanPrePayActivity.class);
        intent.putExtra("orderid", prepayinfo.optString("orderid"));
        JSONArray coupondataArray = prepayinfo.optJSONArray("coupondata");
        if (coupondataArray != null) {
            intent.putExtra("coupondata", coupondataArray.toString());
        }

        // Missing fields become -1 for isuseracc and 0.0 for each amount, so the receiving screen
        // cannot tell an absent amount from a zero one.
        int isuseracc = prepayinfo.optInt("isuseracc", -1);
        double payprice_d = prepayinfo.optDouble("payprice", 0);
        double accamt_d = prepayinfo.optDouble("accamt", 0);
        double totalprice_d = prepayinfo.optDouble("totalprice", 0);
        double payfeight_d = prepayinfo.optDouble("payfeight", 0);
        double onlineamt_d = prepayinfo.optDouble("onlineamt", 0);

        intent.putExtra("isuseracc", isuseracc);
        intent.putExtra("payprice", payprice_d);
        intent.putExtra("accamt", accamt_d);
        intent.putExtra("totalprice", totalprice_d);
        intent.putExtra("payfeight", payfeight_d);
        intent.putExtra("onlineamt", onlineamt_d);

        intent.putExtra("pubulish_remark_text",
                prepayinfo.optString("pubulish_remark_text"));
        intent.putExtra("pubulish_remark_url",
                prepayinfo.optString("pubulish_remark_url"));

        // putParcelableArrayListExtra requires ClothType to be Parcelable. The list holds whatever
        // the last reload parsed.
        intent.putParcelableArrayListExtra("specialcontent",
                specialContentArrayList);
        startActivity(intent);
    }

    protected void payByNextActivity(String orderid) {
        // pickupstoretype "-1" routes to the server-driven prepay flow. Any other value, including
        // null, goes straight to WashPayActivity with the online amount and the delivery style
        // worked out in the last refresh.
        if (order.pickupstoretype != null
                && order.pickupstoretype.equalsIgnoreCase("-1")) {
            getorderprepayinfo();
        } else {
            Intent intent = new Intent(this, WashPayActivity.class);
            intent.putExtra("should_pay", order.onlineamt);
            intent.putExtra("from", "detail");
            intent.putExtra("orderid", orderid);
            intent.putExtra("ps_type", ps_style); // 0为上门取送
            // The booking type is attached only for home pickup (ps_style 0); store-pickup
            // payments omit it.
            if (ps_style == 0) {
                intent.putExtra("立即or预约", wash_book_type);
            }
            startActivity(intent);
        }

    }

    /**
     * Called from mHandler after a successful payment. It warns about the drop-off deadline when
     * no store was chosen, then reloads the order so the status and buttons change.
     */
    protected void paySucess() {
        if (order != null) {
            if (order.pickupstoreid == -1) {// 未选择吉栈时提示送衣时限
                showToast("支付成功后请在24小时内将衣服送到吉栈，否则将被自动取消");
            }

        }

        initData(order.orderid);

    }

    private void initFromIntent() {
        // This Order supplies the id for the first reload; initData later replaces it with the
        // parsed detail.
        order = (Order) getIntent().getSerializableExtra("order");
        Logger.i(TAG, order);

    }

    private static final int RESULT_CAPTURE_IMAGE = 120;

    /**
     * Loads the full order detail with usertype "1". On success it swaps in the new Order and its
     * services, redraws the screen, and shows the special remark if present. Progress is shown for
     * the request's whole life.
     */
    private void initData(String orderid) {
        RequestParams params = new RequestParams();
        params.put("orderid", orderid);
        params.put("usertype", "1");
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                // This replaces the whole order field, so later clicks and refreshes use the
                // server's values rather than the intent's.
                Order order = Order.parseDetailJson(response);
                OrderDetailActivity.this.order = order;
                // The list is cleared before refilling so that repeated reloads do not duplicate
                // service rows.
                specialContentArrayList.clear();
                if (response.has("otherservices")) {
                    specialContentArrayList.addAll(Order
                            .parseOtherServiceJson(response));
                }
                refreshUI();
                String special_remark = response.optString("special_remark");
                if (special_remark != null && special_remark.length() > 0) {
                    // 0 is View.VISIBLE. Nothing hides this view again, so once a remark has
                    // appeared it stays visible for the rest of this screen's life.
                    findViewById(R.id.order_special_remark).setVisibility(0);
                    (((TextView) findViewById(R.id.order_special_remark)))
                            .setText(special_remark);
                }
            }

            @Override
            public void onStart() {
                showProgress();
            };

            @Override
            public void onFinish() {
                dissProgress();
            };

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {
                // On a false result the old order and UI stay as they were, and only the server
                // message is shown.
                showToast(response.optString("msg"));
            }

        };
        YxhdHttpImpl.D4(this, asyncHttpClient, params, response);
    }

    /**
     * Chooses the payment row from two amounts compared exactly with 0. Both zero hides the rows.
     * Online zero with a nonzero card amount labels it card payment with an empty hint. Any
     * nonzero online amount shows online payment with the hint, whatever accamt is.
     */
    protected void refreshUiZf() {
        if (order.onlineamt_d == 0) {
            if (order.accamt_d == 0) {// 衣服全免
                textView113.setVisibility(View.GONE);
                order_zhifu_item_info.setVisibility(View.GONE);

            } else {
                textView113.setVisibility(View.VISIBLE);
                order_zhifu_item_info.setVisibility(View.VISIBLE);
                order_zhifubao_info.setText("吉卡支付");
                order_zhifubao.setText("");

            }
        } else {
            if (order.accamt_d == 0) {
                textView113.setVisibility(View.VISIBLE);
                order_zhifu_item_info.setVisibility(View.VISIBLE);
                order_zhifubao_info.setText("在线支付");
                order_zhifubao.setText("（当前仅支持支付宝和微信支付）");
            } else {
                textView113.setVisibility(View.VISIBLE);
                order_zhifu_item_info.setVisibility(View.VISIBLE);
                order_zhifubao_info.setText("在线支付");
                order_zhifubao.setText("（当前仅支持支付宝和微信支付）");
            }
        }
    }

    /**
     * Redraws every section from the order field and specialContentArrayList. It must run after
     * initData has installed a parsed Order, because it also sets wash_book_type and ps_style and
     * rebinds all button listeners.
     */
    protected void refreshUI() {
        TextView order_num_time_info = (TextView) findViewById(R.id.order_num_time_info);

        TextView order_num_info = (TextView) findViewById(R.id.order_num_info);
        TextView order_num_status = (TextView) findViewById(R.id.order_num_status);
        TextView order_dispatch_remark = (TextView) findViewById(R.id.item_wuliu_titel1);
        TextView order_feight = (TextView) findViewById(R.id.order_yunfei);

        TextView order_activity_status = (TextView) findViewById(R.id.order_activity_status);

        // Amount strings are shown as received, with leading spaces, a minus sign and the unit
        // appended, e.g. couponamt "5" shows "     -5元".
        order_jiquan.setText("     -" + order.couponamt + "元");
        // Precedence: a rewash order always shows "重洗". Otherwise activityid -1 or lower hides the
        // label. An activity order at a store (pickupstoreid 1 or higher) becomes INVISIBLE,
        // keeping its layout space. Any other case shows a clickable "活动".
        if (order.isrewash == 1) {
            order_activity_status.setText("重洗");
            order_activity_status.setVisibility(View.VISIBLE);
        } else if (order.activityid <= -1) {
            order_activity_status.setVisibility(View.GONE);
        } else {
            if (order.pickupstoreid >= 1) {
                order_activity_status.setVisibility(View.INVISIBLE);
            } else {
                order_activity_status.setText("活动");
                order_activity_status.setVisibility(View.VISIBLE);
                order_activity_status.setOnClickListener(activityClick);
            }

        }
        // Runs early so that ps_style is set before any payment click reads it.
        refreshSelfpick();
        order_dispatch_remark.setText(order.dispatchremark);
        // The freight is written only when it parses above 1. For "0.5" the view keeps its
        // previous text. A non-numeric string makes Double.valueOf throw NumberFormatException.
        if (order.payfeight != null && Double.valueOf(order.payfeight) > 1) {// 实际支付运费
            order_feight.setText(new StringBuilder(String.valueOf(order.payfeight)).append("元").toString());
        }

        order_num_time_info.setText(order.createtime); // 订单下单时间
        order_num_info.setText(order.ordercode); // 订单号

        String paystatus = order.paystatus;

        UIUtils.refreshStatUi(order_num_status, order.orderstatus,
                order.statusremark);

        // This runs after refreshStatUi so that order status "0" with pay status "0" always reads
        // "未支付", whatever refreshStatUi chose.
        if ("0".equalsIgnoreCase(order.orderstatus)
                && "0".equalsIgnoreCase(paystatus)) {
            order_num_status.setText("未支付");
        }
        order_contact.setText(order.name); // 联系人

        order_phone_contact.setText(order.mobile);// 联系电话

        // String.valueOf makes a null area render as the text "null" in front of the address.
        order_get_address.setText(new StringBuilder(String.valueOf(order.area)).append(order.address).toString()); // 取件地址

        boolean isNeedBackDate = false;
        int orderType;

        // An empty presetgettimevalue marks an immediate order: orderType and wash_book_type
        // become 0, and a fixed half-hour pickup notice replaces the time row.
        if (TextUtils.isEmpty(order.presetgettimevalue)) {
            wash_book_type = 0;
            orderType = 0;

            order_get_time_info.setVisibility(View.GONE);
            order_get_time.setText("发单成功后半小时内上门取件！");

        } else {
            wash_book_type = 1;
            orderType = 1;
            order_get_time.setVisibility(View.VISIBLE);
            order_get_time_info.setVisibility(View.VISIBLE);
            order_get_time.setText(order.presetgettime);
        }

        // presetbacktime must be non-null. A blank or whitespace-only value counts as no delivery
        // booking, which later makes the trace button read "预约送件时间".
        if (TextUtils.isEmpty(order.presetbacktime.trim())) {
            isNeedBackDate = true;
        }

        if (isNeedBackDate) {
            order_song_time.setText("未预约");
        } else {
            order_song_time.setText(order.presetbacktime.trim());
        }

        int count = order.suborders.size();
        Order.Suborder sb;
        // 先清空原来控件
        order3_clothes_can.removeAllViews();
        // Groups suborders by clothtypeid. For example, suborders of types 5, 5 and 7 yield two
        // entries, type 5 with count 2 and type 7 with count 1, shown as "x 2" and "x 1".
        HashMap<Integer, SubclothCount> jianshu = new HashMap<Integer, SubclothCount>(
                12);

        for (int i = 0; i < count; i++) {
            sb = order.suborders.get(i);
            if (jianshu.containsKey(sb.clothtypeid) == false) {
                SubclothCount sc = new SubclothCount();
                sc.type = sb.clothtypeid;
                sc.count = 1;
                sc.name = sb.clothtypename;
                jianshu.put(sb.clothtypeid, sc);
            } else {
                SubclothCount sc = jianshu.get(sb.clothtypeid);
                if (sc != null) {
                    sc.count += 1;
                }

            }

        }

        // 在这里统计后的数据展现
        int csize = jianshu.size();
        // HashMap iteration order is not defined, so the cloth rows need not follow suborder
        // order.
        Iterator<Integer> it = jianshu.keySet().iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            SubclothCount sc = jianshu.get(id);
            View child = inflater.inflate(R.layout.view_fadan3_cloth, null);
            TextView tv = (TextView) child
                    .findViewById(R.id.order_cloth3_info_title);
            String name = sc.name;
            // Pads short names so the colons line up. A two-character name gets eight spaces
            // before "：", a three-character name gets four, and any other length gets none. A null
            // name throws here.
            int namelen = sc.name.length();
            if (namelen == 2) {
                tv.setText(new StringBuilder(String.valueOf(name)).append("        ：    ").toString());
            } else if (namelen == 3) {
                tv.setText(new StringBuilder(String.valueOf(name)).append("    ：    ").toString());
            } else {
                tv.setText(new StringBuilder(String.valueOf(name)).append("：    ").toString());
            }
            tv = (TextView) child.findViewById(R.id.order_cloth3_info_jian);
            tv.setText("x " + sc.count);
            order3_clothes_can.addView(child);
        }

        // 添加附加说明显示
        special_service_ll.removeAllViews();
        // Only services with at least one content string and at least one image get a row. The
        // delete button is hidden because this screen is read-only.
        for (final ClothType cloth : specialContentArrayList) {
            if (cloth.otherserviceContents.size() > 0
                    && cloth.otherserviceImages.size() > 0) {
                View v = inflater.inflate(R.layout.item_other_service, null);
                TextView mName = (TextView) v.findViewById(R.id.item_name);
                ImageView mImage = (ImageView) v
                        .findViewById(R.id.item_image);
                TextView mCount = (TextView) v
                        .findViewById(R.id.item_image_count);
                TextView mContent = (TextView) v
                        .findViewById(R.id.item_image_content);
                Button mDel = (Button) v.findViewById(R.id.item_otherservice_del);
                v.findViewById(R.id.item_line).setVisibility(View.VISIBLE);
                mDel.setVisibility(View.GONE);
                mName.setText(cloth.clothname);
                mContent.setTextColor(Color.BLACK);
                String tmp = "";
                // Joins the contents with commas and no trailing separator, e.g. ["A", "B"]
                // becomes "A,B".
                for (String content : cloth.otherserviceContents) {
                    tmp = new StringBuilder(String.valueOf(tmp)).append(tmp.length() > 0 ? "," : "").append(content).toString();
                }
                mContent.setText(tmp);

                mImage.setVisibility(View.VISIBLE);
                mCount.setVisibility(View.VISIBLE);
                mCount.setText("共【" + cloth.otherserviceImages.size() + "】张");
                // Only the first image is loaded as the thumbnail; the count label shows how many
                // there are, and tapping the row opens all of them.
                imageLoader.get(cloth.otherserviceImages.get(0).url, mImage);
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        seeOtherService(cloth);
                    }
                });
                special_service_ll.addView(v);
            }
        }

        // The card amount is written first. When uniamt parses above zero, this text and the row
        // title are overwritten with the co-branded card figures. The title is not reset in the
        // other case.
        order_jika.setText("     -" + order.accamt + "元");
        if (order.uniamt != null && Double.parseDouble(order.uniamt) > 0) {
            order_jika.setText("     -" + order.uniamt + "元");
            TextView order_jika_title = (TextView) findViewById(R.id.order_jika_title);
            order_jika_title.setText("联名卡支付：");
        }

        order_shiji.setText("     " + order.onlineamt + "元");
        order_fuwu.setText("     " + order.orgprice + "元");

        String voiceFilePath = order.soundurl;
        String soundlength = order.soundlength;

        // Without a voice URL the player is hidden and the text tip shows instead; otherwise the
        // reverse.
        if (TextUtils.isEmpty(voiceFilePath)) {
            player.setVisibility(View.GONE);
            findViewById(R.id.import_tip_item_info).setVisibility(View.VISIBLE);
        } else {
            player.setVisibility(View.VISIBLE);
            player.setVoicUrl(voiceFilePath, soundlength + "");
            if (player != null) {
                // The player's click lands in this activity's onClick under R.id.player, which
                // starts playback.
                player.setOnClickListener(this);
            }
            findViewById(R.id.import_tip_item_info).setVisibility(View.GONE);

        }

        /***********
         * 主要业务逻辑
         */
        UIUtils.setButtonStat(submit, order.orderstatus);
        // Must run after the time rows above, which supply isNeedBackDate and orderType.
        setButtonAction(order.orderstatus, order.paystatus, order.evaluateid,
                isNeedBackDate, orderType);
        // 设置申请赔付
        setPayOtherAction(order.abnomaltype, order.abnomalstatus,
                order.abnormalid, order.abnomalamt, order.abnomalremark);

    }

    /**
     * Opens the gallery at index 0 with one JSON entry per image.
     */
    private void seeOtherService(ClothType cloth) {
        Intent intent = new Intent(OrderDetailActivity.this,
                GalleryImageActivity.class);
        JSONArray jarray = new JSONArray();
        try {
            for (SendTucaoActivity.Picture ti : cloth.otherserviceImages) {
                JSONObject json = new JSONObject();
                json.put("img", ti.url);
                // Each entry gets the same info: the whole content list's toString, e.g. "[A, B]",
                // not the comma-joined text shown in the row.
                json.put("info", cloth.otherserviceContents.toString());
                jarray.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("index", 0);
        intent.putExtra("imgs", jarray.toString());
        intent.putExtra(SysConfig.PIC_PREVIEW_TYPE, "preview");
        startActivity(intent);
    }

    /**
     * Asks the server for repair info before opening PayotherActivity. The response body is only
     * logged, and the next screen receives just the order id and "wash". A false result shows the
     * server message instead.
     */
    private void loadPayOtherData(String orderid) {
        RequestParams params = new RequestParams();
        params.put("orderid", orderid);

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

            @Override
            public void onStart() {
                showProgress();
                super.onStart();
            }

            @Override
            public void onFinish() {
                dissProgress();
                super.onFinish();
            }

            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                Intent intent = new Intent(OrderDetailActivity.this,
                        PayotherActivity.class);
                intent.putExtra("orderid", order.orderid);
                intent.putExtra("from", "wash");
                startActivity(intent);
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                showToast(response.optString("msg"));
            }

        };

        YxhdHttpImpl.getrepairinfo(this, asyncHttpClient, params, response);

    }

    /**
     * The compensation button, its remark and the info block show only for abnomaltype 3 with
     * abnomalstatus 1; every other combination hides all three.
     */
    private void setPayOtherAction(int abnomaltype, int abnomalstatus,
            int abnormalid, double abnomalamt, String abnomalremark) {
        TextView tv = (TextView) findViewById(R.id.pay_other_info);
        View order_payother_infos = findViewById(R.id.order_payother_infos);

        if (abnomaltype == 3 && abnomalstatus == 1) {
            pay_other.setVisibility(View.VISIBLE);
            pay_other.setOnClickListener(payotherClic);
            tv.setText(abnomalremark);
            tv.setVisibility(View.VISIBLE);
            order_payother_infos.setVisibility(View.VISIBLE);
        } else {
            pay_other.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            order_payother_infos.setVisibility(View.GONE);
        }

    }

    /**
     * Home pickup (pickupstoreid -1) shows the delivery-style rows and hides the store block. Any
     * other id shows the store's name, phone, address, hours, reduction remark and pickup code.
     * ps_style is set in the first branch.
     */
    private void refreshSelfpick() {
        if (order.pickupstoreid == -1) {
            ps_style = 0;
            findViewById(R.id.peisong_style_info).setVisibility(View.VISIBLE);
            findViewById(R.id.peisong_zitiname_style_info).setVisibility(
                    View.GONE);

            findViewById(R.id.tttppp).setVisibility(View.VISIBLE);
            findViewById(R.id.textView11).setVisibility(View.VISIBLE);

        } else {
            ps_style = 1;
            findViewById(R.id.peisong_style_info).setVisibility(View.GONE);
            findViewById(R.id.peisong_zitiname_style_info).setVisibility(
                    View.VISIBLE);

            findViewById(R.id.tttppp).setVisibility(View.GONE);
            findViewById(R.id.textView11).setVisibility(View.GONE);

        }

        if (order.pickupstoreid == -1) {

            findViewById(R.id.jzxx).setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.item_psbz_titel1);
            tv.setText("未选择配送吉栈");

            TextView order_reduce = (TextView) findViewById(R.id.order_reduce);
            order_reduce.setText("    -" + order.clothreduce + "元");
        } else {

            findViewById(R.id.jzxx).setVisibility(View.VISIBLE);
            TextView order_reduce = (TextView) findViewById(R.id.order_reduce);
            order_reduce.setText("    -" + order.clothreduce + "元");

            findViewById(R.id.peisong_style_info).setVisibility(View.GONE);

            // The pickup code is shown only for store orders.
            order_code_jz.setText((order.getback_code));

            TextView order_jz = (TextView) findViewById(R.id.order_jz);
            order_jz.setText(order.pickupstorename);

            TextView order_mb_jz = (TextView) findViewById(R.id.order_mb_jz);
            order_mb_jz.setText(order.pickupstoretel);
            TextView order_ad_jz = (TextView) findViewById(R.id.order_ad_jz);
            order_ad_jz.setText(order.pickupstoreaddr);
            TextView order_tm_jz = (TextView) findViewById(R.id.order_tm_jz);
            order_tm_jz.setText(order.pickupstoretime);
            TextView order_ac_jz = (TextView) findViewById(R.id.order_ac_jz);
            order_ac_jz.setText(order.reduce_remark);

            // 到家取送
            TextView item_psbz_titel1 = (TextView) findViewById(R.id.item_psbz_titel1);
            item_psbz_titel1.setText("【" + order.pickupstorename + "】");
            TextView item_ziti_titel_info = (TextView) findViewById(R.id.item_ziti_titel_info);
            String format = "吉栈自提(客户前往吉栈取送)";
            // With no arguments and no % sign in the text, String.format returns it unchanged.
            item_ziti_titel_info.setText(String.format(format));

            // Hidden first so that a reload where open_dispatch is no longer "1" removes the
            // home-delivery entry.
            View order_jz_rh_info = findViewById(R.id.order_jz_rh_info);
            order_jz_rh_info.setVisibility(View.GONE);
            if (order.open_dispatch != null
                    && order.open_dispatch.equalsIgnoreCase("1")) {
                TextView item_ziti_reachhome = (TextView) findViewById(R.id.item_ziti_reachhome);
                item_ziti_reachhome.setText(order.open_dispatch_remark);

                order_jz_rh_info.setVisibility(View.VISIBLE);

                order_jz_rh_info.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(OrderDetailActivity.this,
                                WebViewActivity.class);
                        intent.putExtra("web_url", order.open_dispatch_url);
                        intent.putExtra("title", "吉栈到家取送说明");
                        startActivity(intent);
                    }
                });

                // Only when home dispatch is open and reachhome is "1" does the label switch to
                // home pickup with the preset pickup time.
                if (order.reachhome != null
                        && order.reachhome.equalsIgnoreCase("1")) {
                    item_ziti_titel_info.setText("到家取送，取件时间:"
                            + order.presetgettime);
                }

            }
        }

    }

    /**
     * Parses both status strings with Integer.valueOf, which throws on null or non-numeric values,
     * and then sets the label, visibility and listener of each button per status. evaluateid and
     * canrewash decide only the completed branch.
     */
    private void setButtonAction(String orderstatus, String paystatus,
            int evaluateid, boolean isNeedBackDate, final int orderType) {

        int orderstat = Integer.valueOf(orderstatus);
        int paystat = Integer.valueOf(paystatus);
        // center is hidden up front; only status 1 shows it again.
        center.setVisibility(View.GONE);
        if (orderstat == -1) { // 用户已取消
            center.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            trace.setVisibility(View.GONE);
        } else if (orderstat == 8) { // 完成

            // evaluateid 0 means no evaluation exists yet. After evaluation, the rewash flag
            // decides between a rewash button and hiding submit.
            if (evaluateid == 0) {
                submit.setText("我要评价");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(pingjiaClick);

            } else {
                if (order.canrewash == 1) {
                    submit.setText("我要重洗");
                    submit.setVisibility(View.VISIBLE);
                    submit.setOnClickListener(reWashClick);

                } else {
                    submit.setText("已评价");
                    submit.setVisibility(View.GONE);
                }

            }
            // This branch hides the confirm button. Only status 7 shows it; other branches leave
            // its visibility as it was.
            confirmEnd.setVisibility(View.GONE);
            trace.setText("跟踪订单");
            trace.setVisibility(View.VISIBLE);
            // This is the only branch that routes trace to this activity's onClick, which opens
            // tracking.
            trace.setOnClickListener(this);
        } else if (orderstat == 0) {
            if (paystat == 0) {// 未支付订单
                submit.setText("取消订单");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(cancelClick);
                trace.setText("支付订单");
                trace.setVisibility(View.VISIBLE);
                trace.setOnClickListener(payClick);

            } else {
                // trace is hidden for store pickup. Its label and listener are still set below,
                // ready for when it is visible.
                if (order.pickupstoreid != -1) {
                    trace.setVisibility(View.GONE);
                } else {
                    trace.setVisibility(View.VISIBLE);
                }
                // Both labels use the same listener; only the text differs. orderType picks the
                // immediate or preset rebooking screen.
                if (isNeedBackDate) {
                    trace.setText("预约送件时间");

                    if (orderType == 0) {
                        trace.setOnClickListener(yuyuelijiClick);
                    } else {
                        trace.setOnClickListener(yuyueyuyueClick);
                    }

                } else {
                    trace.setText("修改送件时间");
                    if (orderType == 0) {
                        trace.setOnClickListener(yuyuelijiClick);
                    } else {
                        trace.setOnClickListener(yuyueyuyueClick);
                    }
                }
                submit.setText("取消订单");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(cancelClick);

            }
        } else {
            // Everything that is not -1, 0 or 8 lands here, including negatives below -1, which
            // pass this check along with statuses 1 to 7. Statuses above 8 only hide trace.
            if (orderstat <= 7) {
                if (order.pickupstoreid != -1) {
                    trace.setVisibility(View.GONE);
                } else {
                    trace.setVisibility(View.VISIBLE);
                }
                // Status 7 additionally offers confirm-receipt, which asks before calling
                // confirmEnd.
                if(orderstat==7){
                    confirmEnd.setVisibility(View.VISIBLE);
                    confirmEnd.setOnClickListener(confirmEndClick);

                }
                if (isNeedBackDate) {
                    trace.setText("预约送件时间");
                    if (orderType == 0) {
                        trace.setOnClickListener(yuyuelijiClick);
                    } else {
                        trace.setOnClickListener(yuyueyuyueClick);
                    }
                } else {
                    trace.setText("修改送件时间");
                    if (orderType == 0) {
                        trace.setOnClickListener(yuyuelijiClick);
                    } else {
                        trace.setOnClickListener(yuyueyuyueClick);
                    }
                }
            } else {
                trace.setVisibility(View.GONE);
            }
            center.setVisibility(View.GONE);

            // Status 1 still allows cancelling, so tracking moves to the center button. All other
            // statuses in this branch turn submit into the tracking button.
            if (orderstat == 1) {
                submit.setText("取消订单");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(cancelClick);
                center.setText("跟踪订单");
                center.setVisibility(View.VISIBLE);
                center.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.startTraceActvity(OrderDetailActivity.this,
                                order.orderid);
                    }
                });

                center.setVisibility(View.VISIBLE);
            } else {
                submit.setText("跟踪订单");
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.startTraceActvity(OrderDetailActivity.this,
                                order.orderid);
                    }
                });
            }

        }
    }

    /**
     * Writes stat as msg_state into every push message row whose msg_gid equals this order's id,
     * and returns the number of rows updated; 0 means no match.
     */
    private int saveMsgStat(int stat) {
        ContentValues values = new ContentValues();
        values.put("msg_state", stat + "");
        String where = "msg_gid=?";
        String[] args = { order.orderid };
        int result = getContentResolver().update(PushMsgProvider.MESSAGE_URI,
                values, where, args);
        return result;
    }

    @Override
    public void onClick(View view) {
        // Handles the views that use this activity as listener: trace (completed orders only), the
        // top bar's back button and the voice player.
        switch (view.getId()) {
        case R.id.trace:
            UIUtils.startTraceActvity(this, order.orderid);
            break;
        case R.id.topbar_left:
            finisDelay();
            break;
        case R.id.player:
            if (player != null) {
                player.play(null);
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each recognised request reloads only when the result is RESULT_OK and a data intent came
        // back. The evaluation result reloads the id that screen returned; the others reuse the
        // current order's id. onResume will also reload right after this.
        if (requestCode == REQUEST_PINGJIA && resultCode == RESULT_OK
                && data != null) {
            String id = data.getStringExtra("orderid");
            initData(id);
        }
        if (requestCode == 8765 && resultCode == RESULT_OK && data != null) { // 预约送件时间
                                                                              // 返回
            initData(order.orderid);
        }

        if (requestCode == 8766 && resultCode == RESULT_OK && data != null) { // 预约送件时间
                                                                              // 返回
            initData(order.orderid);
        }
        // Request code 9981 is handled the same way as the rebooking codes.
        if (requestCode == 9981 && resultCode == RESULT_OK && data != null) {
            initData(order.orderid);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
