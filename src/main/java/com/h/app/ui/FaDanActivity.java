/*
 * Shows the cloth types for a laundry order as a two-column grid, lets the user change a per-type
 * count, keeps running totals, and passes the selection on to the next order step. onCreate reads
 * the launch type and activity id from the intent, then requests either the normal cloth-type list
 * or, when subactivityid is "-999", the needrewash list for one order id. refreshUi stores the
 * server response in the shared ClothTypes object, fills the grid and prices the starting counts.
 * ClothAdapter and SelectedAdapter both change tmpCount on the same ClothType objects and report
 * each change to onClothCountChanged. That method writes the count into the cached JSON, reprices
 * it through ComputeOrderPrice and rebuilds the selected list.
 */
package com.h.app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.ClothType;
import com.h.app.model.ClothTypes;
import com.h.app.ui.widget.picker.SelfNewPickupAddresses;
import com.h.app.ui.widget.picker.SelfPickupAddress;
import com.h.app.ui.widget.picker.SelfPickupAddresses;
import com.h.app.util.BBMath;
import com.h.app.util.BigDecimal;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the count-change listener for both of its adapters, and it owns the running piece count
 * and money totals that those adapters read back through getSum and getNumberlimit.
 */
public class FaDanActivity extends BaseActivity implements View.OnClickListener, OnClothCountChanged
{
    protected static final String TAG = "FaDanActivity.class";
    /**
     * START_Main_TYPE and START_TYPE are intent extra keys. The launcher stores one of the three
     * TYPE_ constants under each key, and initDataFromIntent reads them back.
     */
    public static final String START_Main_TYPE = "主活动";
    public static final String START_TYPE = "立即or预约";
    /**
     * 0, 1 and 2 are the values the launcher may store under the two keys. The main type picks the
     * first title in onCreate, and the sub type picks the title set once data arrives.
     */
    public static final int TYPE_LIJI_FADAN = 0;
    public static final int TYPE_YUYUE_FADAN = 1;
    public static final int TYPE_HUODONG_FADAN = 2;
    /**
     * Both types fall back to TYPE_HUODONG_FADAN when the intent lacks the extra. In that case the
     * activity id is read from the intent and may then be replaced by the response.
     */
    private int startSubType = TYPE_HUODONG_FADAN;
    private int startMainType = TYPE_HUODONG_FADAN;

    private PullToRefreshListView listView;
    private ClothAdapter adapter;
    private SelectedAdapter selectedAdapter;
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private ClothTypes clothTypes = new ClothTypes();
    /**
     * Holds references to the same ClothType objects as clothTypes.datas, not copies, limited to
     * those with tmpCount above zero. refreshSelectedData rebuilds it after every change, and
     * SelectedAdapter displays it directly.
     */
    public ArrayList<ClothType> selecTypes = new ArrayList<ClothType>(0);
    private Button next;
    private View headerView;
    private View headerView2;
    private ListView selectedListView;
    private Button numberbtn;

    /**
     * wash_freight is set in nextStep and sent to the next step. freight and freightstandard
     * mirror the response values that refreshUi also stores on clothTypes.
     */
    private double wash_freight = 0;
    private double freight = 0;
    private double freightstandard = 0;
    private TextView sum_cheap;
    /**
     * -1 means the activity sets no per-order piece limit. refreshUi replaces it with the
     * response's "numberlimit", again defaulting to -1, and the plus handlers compare it with sum.
     */
    protected int numberlimit = -1;
    /**
     * Starts at 2 and is overwritten twice: first by the response's "dday", then in nextStep by
     * the largest dday among the selected cloth types.
     */
    protected int dday = 2;
    protected int istoday = 1;
    private TextView sum_money;
    private TextView sum_yingfu;
    private TextView sum_yunfei;
    /**
     * Both keep the raw JSON array text from the response, because they are forwarded to the next
     * step as plain string extras. The rewash load never sets otherService, so it stays empty
     * there.
     */
    protected String dataList = "";
    protected String otherService = "";
    private RelativeLayout mRootRl;
    private ImageLoader imageLoader;
    private ImageView washLan;
    /**
     * The most recent curve measured by addCart. Each animation keeps its own final copy in
     * pathMeasure, so this field only holds the last path built.
     */
    private PathMeasure mPathMeasure;
    /**
     * Scratch array that getPosTan fills on every animation frame. The frame then reads it back at
     * once to position the flying image.
     */
    private float[] mCurrentPosition = new float[2];
    private String pubulish_remark_url;
    private String pubulish_remark_text;
    private String repair_remark_text;
    private String repair_remark_url;
    private String repair_remark;
    private String default_dispatch;

    private String activityname;
    private String orderid;
    private TextView sum_jz_money;
    private TextView sum_jz_info;
    private TextView sum_jzyh_money;
    private TextView sum_jzyh_info;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fadan_one);
        // Must run before the title logic below, because it sets startMainType and acticityid, and
        // the title choice reads both.
        initDataFromIntent();
        mRootRl = (RelativeLayout) findViewById(R.id.rl_root);
        washLan = (ImageView) findViewById(R.id.washLan);
        imageLoader = new ImageLoader(this, R.drawable.defalut_ask).setMaxImageSize(200, 200)
                .setFadeInImage(UIUtils.hasHoneycombMR1());
        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.view_step_bar, null);
        // Stays hidden until dispProductInfo finds non-empty remark text in the response. When
        // there is none, the header is removed from the list.
        headerView.setVisibility(View.GONE);
        headerView2 = inflater.inflate(R.layout.view_money_hearder, null);
        next = (Button) findViewById(R.id.step_one_next);
        sum_money = (TextView) findViewById(R.id.sum_money);
        sum_yingfu = (TextView) findViewById(R.id.sum_yingfu);
        sum_yunfei = (TextView) findViewById(R.id.sum_yunfei);
        sum_cheap = (TextView) findViewById(R.id.sum_cheap);

        sum_jz_money = (TextView) findViewById(R.id.sum_jz_money);
        sum_jz_info = (TextView) findViewById(R.id.sum_zj_info);
        sum_jzyh_money = (TextView) findViewById(R.id.sum_jzyh_money);
        sum_jzyh_info = (TextView) findViewById(R.id.sum_jzyh_info);
        next.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // The pull-to-refresh list is used as a plain list. Refreshing is disabled, so no pull
        // gesture reloads the data.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Both headers are added before setAdapter, which older ListView versions require. Because
        // of these headers, grid rows start below them, at list position 2.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.getRefreshableView().addHeaderView(headerView2);
        // The adapter keeps this exact list instance. refreshUi therefore refills it with clear
        // and addAll instead of replacing it, so the adapter sees the new rows.
        adapter = new ClothAdapter(this, imageLoader, clothTypes.datas, clothTypes);
        adapter.setClothChangeListener(this);
        listView.setAdapter(adapter);
        selectedListView = (ListView) findViewById(R.id.listTable);
        selectedAdapter = new SelectedAdapter(this, selecTypes, clothTypes);
        selectedAdapter.setClothChangeListener(this);
        selectedListView.setAdapter(selectedAdapter);
        numberbtn = (Button) findViewById(R.id.numberbtn);
        numberbtn.setText("0");
        // The close button and the basket image both call the same toggle, so either one opens or
        // closes the selected-items panel depending on its current visibility.
        findViewById(R.id.closeSelected).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSelectedList();
            }
        });
        findViewById(R.id.washLan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSelectedList();
            }
        });
        initTopbar(this);
        // Picks the title from the main type. For an activity launch, a blank title is replaced
        // later by refreshUi with the response's activitytitle, unless the sub type is 0 or 1.
        if (getStartMainType() == TYPE_LIJI_FADAN)
        {
            setTopbarTitle("立即洗衣");
        }
        else if (getStartMainType() == TYPE_YUYUE_FADAN)
        {
            setTopbarTitle("预约洗衣");
        }
        else if (getStartMainType() == TYPE_HUODONG_FADAN)
        {
            if (TextUtils.isEmpty(acticityid))
            {
                setTopbarTitle("洗衣");
            }
            else
            {
                setTopbarTitle("");
            }
            // subactivityid is read only for activity launches. For other launch types it stays
            // null, and the "-999" test below is false because equalsIgnoreCase returns false for
            // null.
            subactivityid = getIntent().getStringExtra("subactivityid");
            if ("-999".equalsIgnoreCase(subactivityid))
            {
                setTopbarTitle("订单重洗");
            }
        }
        // "-999" selects the needrewash request with the intent's orderid. Any other value,
        // including null, loads the normal cloth-type list for acticityid.
        if ("-999".equalsIgnoreCase(subactivityid))
        {
            orderid = getIntent().getStringExtra("orderid");
            loadRewashClothtype(orderid);
        }
        else
        {
            loadNetClothtype();
        }
        // The receiver registered here is unregistered in onDestroy. Each registration must be
        // matched by exactly one unregisterReceiver call.
        IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
        registerReceiver(closeFadan, filter);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    /**
     * Loads the cloth list for one existing order. On success it does the same setup as
     * loadNetClothtype except the "otherservice" array, so serviceList goes forward as an empty
     * string.
     */
    private void loadRewashClothtype(String orderid)
    {
        RequestParams params = new RequestParams();
        params.put("orderid", orderid);
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse()
        {

            @Override
            public void onStart()
            {
                showProgress();

            }

            @Override
            public void onFinish()
            {
                dissProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable)
            {
                showToast("网络不给力！");

            }

            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response)
            {
                Logger.i(TAG, response.toString());
                // Order matters. initSelfPickup resets the app-wide pickup state before
                // initSelfCurrentPickup appends addresses, and both run before refreshUi prices
                // the list.
                initSelfPickup(response);
                initSelfCurrentPickup(response);
                refreshUi(response, 0);
                // The response key is "datelist". If it is missing, dataList keeps its earlier
                // value, which is "" on a first load.
                JSONArray dataListJson = response.optJSONArray("datelist");
                if (dataListJson != null)
                {
                    dataList = dataListJson.toString();
                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response)
            {
                showToast(response.toString());
            }
        };
        YxhdHttpImpl.needrewash(this, asyncHttpClient, params, response);
    }

    /**
     * 获取活动限制数量
     */
    public int getNumberlimit()
    {
        // Read by every plus handler. A value of -1 turns the limit check off.
        return numberlimit;
    }

    private void loadNetClothtype()
    {
        RequestParams params = new RequestParams();
        // acticityid may be null here for launches that are not activities, since
        // initDataFromIntent reads it only for TYPE_HUODONG_FADAN.
        params.put("activityid", acticityid);
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse()
        {

            @Override
            public void onStart()
            {
                showProgress();
            }

            @Override
            public void onFinish()
            {
                dissProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable)
            {
                showToast("网络不给力！" + statusCode);
            }

            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response)
            {
                Logger.i(TAG, response.toString());
                initSelfPickup(response);
                initSelfCurrentPickup(response);
                refreshUi(response, 0);
                JSONArray dataListJson = response.optJSONArray("datelist");
                if (dataListJson != null)
                {
                    dataList = dataListJson.toString();
                }
                // Only this load stores "otherservice". The string is later sent to the next step
                // under the "serviceList" key.
                JSONArray serviceListJson = response.optJSONArray("otherservice");
                if (serviceListJson != null)
                {
                    otherService = serviceListJson.toString();
                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response)
            {
                Logger.i(TAG, response.toString());
                // The server's "msg" text is shown. If the key is missing, optString gives an
                // empty string, so the toast is blank.
                showToast(response.optString("msg"));
            }
        };
        Logger.i(TAG, params.toString());
        YxhdHttpImpl.getclothtype(this, asyncHttpClient, params, response);
    }

    private void initDataFromIntent()
    {
        Intent intent = getIntent();
        // Both extras default to TYPE_HUODONG_FADAN (2), so a bare intent is treated as an
        // activity launch and also reads "activityid".
        int mainType = intent.getIntExtra(START_Main_TYPE, TYPE_HUODONG_FADAN);
        int subType = intent.getIntExtra(START_TYPE, TYPE_HUODONG_FADAN);
        setStartMainType(mainType);
        setSubStartType(subType);
        if (mainType == TYPE_HUODONG_FADAN)
        {
            acticityid = intent.getStringExtra("activityid");
        }
    }

    public int getStartMainType()
    {
        return startMainType;
    }

    public void setStartMainType(int startMainType)
    {
        this.startMainType = startMainType;
    }

    public int getSubStartType()
    {
        return startSubType;
    }

    public void setSubStartType(int startType)
    {
        this.startSubType = startType;
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver registered in onCreate. Without this the activity would leak
        // its receiver.
        unregisterReceiver(closeFadan);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // The next button continues only when sum is positive. The top-bar back button goes
        // through finisDelay instead of finish.
        int id = v.getId();
        switch (id)
        {
            case R.id.step_one_next:
                // sum counts pieces, not types. For example, two shirts and no coats give sum 2,
                // so the check passes.
                if (sum <= 0)
                {
                    Toast.makeText(this, "怎么也要选一件要洗的东东吧！", Toast.LENGTH_SHORT).show();
                    break;
                }
                nextStep();
                break;
            case R.id.topbar_left:
                finisDelay();
                break;
            default:
                break;
        }
    }

    /**
     * Total pieces selected. refreshMoneyView adds each +1 or -1 delta to it, and refreshUi sets
     * its starting value from the priced response. The adapters read it through getSum for the
     * limit check.
     */
    public int sum = 0;
    /**
     * Order totals from the last ComputeOrderPrice result, stored by refreshMoneyView. nextStep
     * forwards sum_wash_discount_price to the next step.
     */
    double sum_wash_discount_price = 0.00;
    double sum_wash_price = 0.00;
    double sum_wash_cheap_price = 0.00;

    public int getSum()
    {
        return sum;
    }

    /**
     * Builds the order snapshot for the next step. Only the login check decides whether that step
     * opens or the login screen opens instead.
     */
    private void nextStep()
    {
        // Each type with a positive count is copied into a new ClothType carrying just the listed
        // fields. The next step therefore gets a list separate from the live grid data.
        ArrayList<ClothType> clothes = clothTypes.datas;
        final ArrayList<ClothType> tmplist = new ArrayList<ClothType>(12);
        // dday becomes the largest dday among the selected types. For example, a shirt with dday 3
        // and a coat with dday 5 give 5. With nothing selected it stays at -1.
        int tmpdday = -1;
        for (ClothType cloth : clothes)
        {
            if (cloth.tmpCount > 0)
            {
                ClothType ct = new ClothType();
                ct.dday = cloth.dday;
                ct.tmpCount = cloth.tmpCount;
                ct.clothname = cloth.clothname;
                ct.imgurl = cloth.imgurl;
                ct.wash_discount_price = cloth.wash_discount_price;
                ct.wash_price = cloth.wash_price;
                ct.clothid = cloth.clothid;
                ct.unitremark = cloth.unitremark;
                ct.issupportpickup = cloth.issupportpickup;
                tmplist.add(ct);
                tmpdday = Math.max(tmpdday, ct.dday);
            }
        }
        dday = tmpdday;
        // When logged out, the login screen opens and the counts stay as they are, so the user can
        // come back and continue.
        if (YxhdCustomApp.getApp().getMyAccountManager().isLogin())
        {
            Intent intent = new Intent();
            intent.putExtra(FaDanActivity.START_TYPE, getSubStartType());
            intent.putExtra("sunmcount", sum);
            intent.putExtra("sum_wash_discount_price", sum_wash_discount_price);
            if (getStartMainType() == FaDanActivity.TYPE_HUODONG_FADAN)
            {
                intent.putExtra("activityid", acticityid);
                if ("-999".equalsIgnoreCase(subactivityid))
                {
                    intent.putExtra("subactivityid", subactivityid);
                    intent.putExtra("orderid", orderid);
                }
            }
            if (sum_wash_discount_price >= freightstandard)
            {
                wash_freight = 0;
            }
            else
            {
                wash_freight = 0;
            }
            // Self pickup is allowed only when no selected type has issupportpickup 0. The first
            // type that fails the check has its name stored app-wide, and the loop stops there.
            boolean isSubCanBeselfPickup = true;
            for (ClothType ct : tmplist)
            {
                if (ct.issupportpickup == 0)
                {
                    isSubCanBeselfPickup = false;
                    YxhdCustomApp.getApp().getNewSelfPickupAddresses().setNtSubClothName(ct.clothname);
                    break;
                }
            }
            YxhdCustomApp.getApp().getNewSelfPickupAddresses().setSubSelfPickup(isSubCanBeselfPickup);
            intent.putExtra("isSubCanBeselfPickup", isSubCanBeselfPickup);
            intent.putExtra("wash_freight", wash_freight);
            intent.putExtra("dday", dday);
            intent.putExtra("istoday", istoday);
            intent.putExtra("dataList", dataList);
            intent.putExtra("serviceList", otherService);
            // The copied list goes as a parcelable list. It reaches the next step even if the
            // grid's counts change later.
            intent.putParcelableArrayListExtra("cloths", tmplist);
            intent.putExtra("pubulish_remark_text", pubulish_remark_text);
            intent.putExtra("pubulish_remark_url", pubulish_remark_url);
            intent.putExtra("repair_remark", repair_remark);
            intent.putExtra("repair_remark_text", repair_remark_text);
            intent.putExtra("repair_remark_url", repair_remark_url);
            intent.putExtra("activityname", activityname);
            intent.putExtra("default_dispatch", default_dispatch);
            UIUtils.startFdTwoActivity(FaDanActivity.this, intent);
        }
        else
        {
            UIUtils.startLoginActivity(FaDanActivity.this);
        }
    }

    /**
     * Animates a copy of the tapped cloth image flying into the basket icon, then removes the
     * copy. Any exception thrown during setup skips the animation without affecting the count
     * change.
     */
    final void addCart(final ImageView iv)
    {
        try
        {
            final ImageView goods = new ImageView(this);
            goods.setImageDrawable(iv.getDrawable());
            goods.setScaleType(ImageView.ScaleType.FIT_XY);
            // The copy has the tapped image's size. It has no layout rules, so it sits at the
            // top-left of mRootRl and all movement is done by translation.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv.getWidth(), iv.getHeight());
            mRootRl.addView(goods, params);
            // 2 获取到child，parent的坐标
            int[] parentLocaltion = new int[2];
            // Window coordinates are converted to mRootRl's space by subtracting the parent's own
            // window position, so start and end points share one origin.
            mRootRl.getLocationInWindow(parentLocaltion);
            int startLoc[] = new int[2];
            iv.getLocationInWindow(startLoc);
            int endLoc[] = new int[2];
            washLan.getLocationInWindow(endLoc);
            // Example: parent at (0,100), tapped 80×80 image at (40,300) gives start (80,240). A
            // 100-wide basket at (20,1000) gives target (40,900), one fifth of the way across its
            // top edge.
            float startX = startLoc[0] - parentLocaltion[0] + iv.getWidth() / 2;
            float startY = startLoc[1] - parentLocaltion[1] + iv.getHeight() / 2;
            float toX = endLoc[0] - parentLocaltion[0] + washLan.getWidth() / 5;
            float toY = endLoc[1] - parentLocaltion[1];

            Path path = new Path();
            path.moveTo(startX, startY);
            // 使用二次萨贝尔曲线：注意第一个起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照下面的式子取即可
            path.quadTo((startX + toX) / 2, startY, toX, toY);
            // mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
            // 如果是true，path会形成一个闭环
            final PathMeasure pathMeasure = mPathMeasure = new PathMeasure(path, false);

            // 属性动画实现（从0到贝塞尔曲线的长度之间进行插值计算，获取中间过程的距离值）
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
            // 400 ms from the start of the path to its full measured length.
            valueAnimator.setDuration(400);
            // 匀速线性插值器
            valueAnimator.setInterpolator(new LinearInterpolator());
            // The copy sits at the parent's origin, so the point that getPosTan returns in mRootRl
            // space can be used directly as its translation.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // mCurrentPosition此时就是中间距离点的坐标值
                    float value = (Float) animation.getAnimatedValue();
                    // 获取当前点坐标封装到mCurrentPosition
                    pathMeasure.getPosTan(value, mCurrentPosition, null);
                    // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                    goods.setTranslationX(mCurrentPosition[0]);
                    goods.setTranslationY(mCurrentPosition[1]);
                }
            });
            // 3 开始执行动画
            valueAnimator.start();

            // 4 动画结束后的处理
            valueAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                // The copy is removed only here. ValueAnimator also calls onAnimationEnd after a
                // cancel, so a cancelled flight still removes it.
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // 把移动的图片imageview从父布局里移除
                    mRootRl.removeView(goods);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Rebuilds the selection from scratch in grid order, so types that drop to zero leave the
     * panel. Both adapters are refreshed because each one shows the counts.
     */
    public void refreshSelectedData()
    {
        selecTypes.clear();
        for (ClothType clothType : clothTypes.datas)
        {
            if (clothType.tmpCount > 0)
            {
                selecTypes.add(clothType);
            }
        }
        selectedAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the panel by sliding it up from one full panel height below its place, or slides it
     * down when hiding. Both branches post their work 10 ms later.
     */
    public void showSelectedList(Boolean show)
    {

        final View layoutList = findViewById(R.id.layoutList);
        if (show)
        {
            // Y goes from 1 to 0 of the panel's own height, so it rises into place while its X
            // stays fixed.
            final TranslateAnimation ctrlAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            ctrlAnimation.setDuration(300);
            layoutList.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    layoutList.setVisibility(View.VISIBLE);
                    layoutList.startAnimation(ctrlAnimation);
                }
            }, 10);

        }
        else
        {
            final TranslateAnimation ctrlAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1);
            ctrlAnimation.setDuration(300);
            layoutList.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The hide branch makes the panel GONE before starting its slide, and the
                    // toggle reads that same visibility to choose its next direction.
                    layoutList.setVisibility(View.GONE);
                    layoutList.startAnimation(ctrlAnimation);
                }
            }, 10);
        }
    }

    public void showSelectedList()
    {
        // A GONE panel is shown, and any other state is hidden, so repeated taps alternate between
        // the two.
        showSelectedList(findViewById(R.id.layoutList).getVisibility() == View.GONE);
    }

    /**
     * Receives the new count for one type and a +1 or -1 delta. It stores the count in the cached
     * JSON, reprices the whole order and refreshes both lists. Any exception silently skips all
     * three steps.
     */
    @Override
    public void onClothCountChanged(View view, int number, String clothId, double wash_price,
            double wash_discount_price, int count)
    {
        try
        {
            JSONObject jall = clothTypes.resultJson;
            // resultJson is the response stored by refreshUi. Its "clothtypes" array is the input
            // that ComputeOrderPrice prices.
            JSONArray jarray = jall.getJSONArray("clothtypes");
            int len = jarray.length();
            for (int index = 0; index < len; index++)
            {
                JSONObject jj = jarray.getJSONObject(index);
                String clothid = jj.optString("clothid");
                // The match ignores case and stops at the first hit. For example, moving a shirt
                // from 1 to 2 sets that entry's "number" to 2.
                if (clothId.equalsIgnoreCase(clothid))
                {
                    jj.put("number", number);
                    break;
                }
            }
            // isNull is true both for a missing key and for a JSON null, so either case prices the
            // order without activity parameters.
            JSONObject activitypara = jall.isNull("activitypara") ? null : jall.getJSONObject("activitypara");
            // isInit is false, so the delta (+1 or -1) rather than the total from the result is
            // added to sum.
            updateMoney(jarray, activitypara, count, false);
            refreshSelectedData();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Stores the new totals, shows the list price and the saving, then applies the count delta and
     * updates freight and the payable amount.
     */
    private void refreshMoneyView(double wash_price, double wash_discount_price, int count)
    {
        this.sum_wash_price = wash_price;
        this.sum_wash_discount_price = wash_discount_price;
        BigDecimal bd = new BigDecimal(sum_wash_price);
        BigDecimal bddiscount = new BigDecimal(sum_wash_discount_price);
        // The saving is the absolute difference. For example, a list price of 50 and a discounted
        // price of 42 show "-8.0元".
        sum_wash_cheap_price = Math.abs(bd.subtract(bddiscount).doubleValue());
        Logger.i(TAG, "sum_wash_price = " + sum_wash_price + "----- sum_wash_discount_price = "
                + sum_wash_discount_price);
        if (clothTypes.resultJson.isNull("activitypara"))
        {
            sum_money.setText(sum_wash_price + "元");
            sum_cheap.setText("-" + sum_wash_cheap_price + "元");
        }
        else if ("-999".equalsIgnoreCase(subactivityid))
        {
            sum_money.setText(sum_wash_price + "元");
            sum_cheap.setText("-" + sum_wash_cheap_price + "元");
        }
        else
        {
            sum_money.setText(sum_wash_price + "元");
            sum_cheap.setText("-" + sum_wash_cheap_price + "元");
        }
        // When a limit is set and sum already exceeds it, the delta is not added and the freight
        // and payable labels keep their previous text.
        if (numberlimit != -1 && sum > numberlimit)
        {
            showToast("活动限制，每单最多包含" + numberlimit + "件衣物");
        }
        else
        {
            sum += count;
            // With nothing selected, the saving label is reset to "0元" instead of the computed
            // difference.
            if (sum == 0)
                sum_cheap.setText("0元");
            Logger.i(TAG, "-----------sum = " + sum);
            // The freight label shows a fee only when the discounted total is below
            // freightstandard and freight is non-zero. Otherwise it shows "免".
            if (sum_wash_discount_price < clothTypes.freightstandard)
            {
                if (clothTypes.freight == 0)
                {
                    sum_yunfei.setText("免");
                }
                else
                {
                    sum_yunfei.setText(clothTypes.freight + "元");
                }
            }
            else
            {
                sum_yunfei.setText("免");
            }
            // The payable amount is the discounted total plus clothTypes.freight when the total is
            // below freightstandard, forced to 0 when nothing is selected.
            double yinf = BBMath.add(sum_wash_discount_price,
                    sum_wash_discount_price < clothTypes.freightstandard ? clothTypes.freight : 0);
            if (sum == 0)
            {
                yinf = 0;
            }
            sum_yingfu.setText(yinf + "元");
        }
    }

    /**
     * Applies one server response. It sets the title, limits, dates and freight, replaces the grid
     * data, caches the JSON, and prices the starting counts with isInit true, so sum begins at the
     * result's piece count.
     */
    private void refreshUi(JSONObject response, int count)
    {
        dispProductInfo(response);
        // Sub types 0 and 1 keep fixed titles. Any other sub type takes the response's
        // activitytitle, and that text is also kept as activityname for the next step.
        if (getSubStartType() == FaDanActivity.TYPE_LIJI_FADAN)
        {
            setTopbarTitle("立即洗衣");
        }
        else if (getSubStartType() == FaDanActivity.TYPE_YUYUE_FADAN)
        {
            setTopbarTitle("预约洗衣");
        }
        else
        {
            activityname = response.optString("activitytitle");
            setTopbarTitle(activityname);
        }
        default_dispatch = response.optString("default_dispatch");
        // Missing keys fall back to these defaults: no piece limit (-1), a 2-day dday, and istoday
        // 1.
        numberlimit = response.optInt("numberlimit", -1);
        dday = response.optInt("dday", 2);
        istoday = response.optInt("istoday", 1);
        // A missing key defaults to 0 for these two fields, as for the activity's own freight
        // fields below.
        clothTypes.freightstandard = response.optDouble("freightstandard", 0);
        clothTypes.freight = response.optDouble("freight", 0);
        // Parses into a new list, then copies it into the same datas instance that ClothAdapter
        // holds. This refill is what lets notifyDataSetChanged show the new rows.
        ArrayList<ClothType> tmp = ClothTypes.parserJson(response, clothTypes.clothMap);
        clothTypes.datas.clear();
        clothTypes.datas.addAll(tmp);
        // Whether the pickup-store price appears is decided from the first type alone. An empty
        // list keeps whatever showjzprice already held.
        if (tmp.size() > 0)
        {
            ClothType clothType = tmp.get(0);
            if (clothType.pickupstore_unitremark.length() == 0)
            {
                clothTypes.showjzprice = false;
            }
            else
            {
                clothTypes.showjzprice = true;
            }
        }
        if (clothTypes.showjzprice)
        {
            sum_jz_info.setText("吉栈优惠价：");
        }
        else
        {
            sum_jz_info.setText("应付金额：");
        }
        adapter.notifyDataSetChanged();
        clothTypes.activitypara = ClothTypes.parserActivityParam(response);
        // resultJson has to be set before updateMoney below and before any count change, since
        // both read "clothtypes" from it.
        clothTypes.resultJson = response;
        clothTypes.selectmsg = response.optString("selectmsg");

        freightstandard = response.optDouble("freightstandard", 0);
        freight = response.optDouble("freight", 0);
        // A present "activity_id" replaces the intent's id. Without it the old id is kept and
        // later sent to the next step.
        acticityid = response.optString("activity_id", acticityid);
        TextView tv = (TextView) headerView2.findViewById(R.id.freig_info);
        tv.setText(clothTypes.selectmsg);
        // A missing "clothtypes" array throws JSONException, which is printed. Runtime errors
        // during pricing are dropped, leaving the money labels unchanged.
        try
        {
            JSONObject activitypara = clothTypes.resultJson.isNull("activitypara") ? null : clothTypes.resultJson
                    .getJSONObject("activitypara");
            updateMoney(clothTypes.resultJson.getJSONArray("clothtypes"), activitypara, count, true);
        }
        catch (RuntimeException ex)
        {
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the remark texts and links for the next step and shows the publish remark in the
     * header. A tap on the header opens pubulish_remark_url in the web activity.
     */
    protected void dispProductInfo(JSONObject response)
    {
        pubulish_remark_text = response.optString("pubulish_remark_text");
        pubulish_remark_url = response.optString("pubulish_remark_url");
        repair_remark_text = response.optString("repair_remark_text");
        repair_remark_url = response.optString("repair_remark_url");
        repair_remark = response.optString("repair_remark");
        TextView text_disp_info = (TextView) headerView.findViewById(R.id.text_disp_info);
        text_disp_info.setText(pubulish_remark_text);
        // 是否显示重要提醒
        if (TextUtils.isEmpty(pubulish_remark_text))
        {
            // With no remark text the header is removed from the list and no code here adds it
            // back, so a later response with text only updates the detached view.
            listView.getRefreshableView().removeHeaderView(headerView);
            headerView.setVisibility(View.GONE);
        }
        else
        {
            headerView.setVisibility(View.VISIBLE);
        }
        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(FaDanActivity.this, WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("web_url", pubulish_remark_url);
                UIUtils.startWebActivity(FaDanActivity.this, intent);
            }
        });
    }

    /**
     * Appends the parsed addresses to the app-wide list without clearing it first.
     */
    private void initSelfCurrentPickup(JSONObject response)
    {
        ArrayList<SelfPickupAddress> tmpspa = SelfPickupAddresses.parser(response);
        YxhdCustomApp.getApp().getSelfPickupAddresses().addAll(tmpspa);
    }

    /**
     * Resets the app-wide self-pickup state, then stores the notice, the pickup flag and, when
     * present, the last pickup store. A parse failure leaves the last store null.
     */
    private void initSelfPickup(JSONObject response)
    {
        int ispickupstore = response.optInt("ispickupstore", 0);
        pickupstorenotice = response.optString("pickupstorenotice", "");
        YxhdCustomApp.getApp().getNewSelfPickupAddresses().reset();
        YxhdCustomApp.getApp().getNewSelfPickupAddresses().setPickupstorenotice(pickupstorenotice);
        YxhdCustomApp.getApp().getNewSelfPickupAddresses().setIspickupstore(ispickupstore);
        try
        {
            YxhdCustomApp.getApp().setSelfNewPickupAddress(null);
            if (response.has("lastpickupstore"))
            {
                // optString returns the value's JSON text, so this works whether "lastpickupstore"
                // is a nested object or a string that holds one.
                JSONObject obj = new JSONObject(response.optString("lastpickupstore"));
                YxhdCustomApp.getApp().setSelfNewPickupAddress(SelfNewPickupAddresses.parserPickupstoreObj(obj));
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * acticityid comes from the intent and may be replaced by the response. subactivityid is set
     * only for activity launches. pickupstorenotice is refreshed by initSelfPickup.
     */
    private String acticityid;
    private String subactivityid;
    private String pickupstorenotice = "";

    /**
     * 重新计算金额
     */
    private void updateMoney(JSONArray clothObject, JSONObject activityObject, int count, boolean isInit)
    {
        // Prices every entry of the given clothtypes array together with the optional activity
        // parameters. The result's piece count drives the basket badge.
        ComputeOrderPrice.ComputeResult result = ComputeOrderPrice.computPriceWithJson(clothObject, activityObject);
        Logger.i(TAG, result.toString());
        // On first load the result's total piece count becomes the delta, so sum starts from
        // counts the server already set. Later calls pass +1 or -1.
        int cccoutn = (isInit ? result.getNumber() : count);
        numberbtn.setText("" + result.getNumber());
        // Multiplying by 1.00 through BBMath only turns the result's amounts into doubles for
        // refreshMoneyView.
        double amt = BBMath.mul(result.getPrimeAmt(), 1.00);
        double disamt = BBMath.mul(result.getDiscountAmt(), 1.00);
        refreshMoneyView(amt, disamt, cccoutn);
        // The saving row is hidden only when the pickup-store price is off and the JZ amount is at
        // most 0.01. In that case the discounted amount is shown as payable.
        if (!clothTypes.showjzprice && result.getJZAmt().compareTo(Double.valueOf(0.01)) <= 0)
        {
            sum_jz_info.setText("应付金额：");
            sum_jz_money.setText(result.getDiscountAmt() + "元");
            sum_jzyh_info.setVisibility(View.GONE);
            sum_jzyh_money.setVisibility(View.GONE);
        }
        else
        {
            // Example: a discounted amount of 42 and a JZ amount of 38 show a saving of 4.0 and a
            // payable amount of 38.
            BigDecimal jzyh = new BigDecimal(result.getDiscountAmt()).subtract(new BigDecimal(result.getJZAmt()));
            sum_jzyh_info.setText("吉栈优惠：");
            sum_jzyh_money.setText(jzyh.doubleValue() + "元");
            sum_jzyh_info.setVisibility(View.VISIBLE);
            sum_jzyh_money.setVisibility(View.VISIBLE);
            sum_jz_info.setText("应付金额：");
            sum_jz_money.setText(result.getJZAmt() + "元");
        }

    }

    /**
     * Lays the cloth types out two per row. Each half has its own plus and minus buttons, which
     * change tmpCount on the shared ClothType and report the delta to the listener.
     */
    public static class ClothAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<ClothType> datas;
        ImageLoader imageLoader;
        FaDanActivity context;
        OnClothCountChanged clothChangeListener;
        private ClothTypes clothTypes;

        public ClothAdapter(Context context, ImageLoader imageLoader, ArrayList<ClothType> data,
                ClothTypes clothTypes)
        {
            inflater = LayoutInflater.from(context);
            datas = data;
            this.imageLoader = imageLoader;
            // The context must be a FaDanActivity, or this cast throws. The plus handlers need it
            // for getSum, getNumberlimit and addCart.
            this.context = ((FaDanActivity) context);
            this.clothTypes = clothTypes;
        }

        public void setClothChangeListener(OnClothCountChanged clothChangeListener)
        {
            this.clothChangeListener = clothChangeListener;
        }

        @Override
        public int getCount()
        {
            // The count rounds up. For example, 5 types give 3 rows, and the last row shows only
            // its left half.
            return (datas.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Caches both halves' views on the row so a recycled row skips the findViewById calls.
         */
        public static class Holder
        {
            public TextView clothname;
            public TextView clothname2;
            public TextView clothremark;
            public TextView clothremark2;
            public ImageView clothImage;
            public Button plug;
            public Button minus;
            public TextView wash_discount_price;
            public EditText count_edit;
            public TextView wash_discount_price2;
            public ImageView clothImage2;
            public Button plug2;
            public Button minus2;
            public EditText count_edit2;
            public Button typeNumber;
            public Button typeNumber2;
            public TextView wash_jz_price;
            public TextView wash_jz_price2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Row p shows items 2p and 2p+1. For example, row 2 shows items 4 and 5, and with 5
            // types index 5 is out of range, so the right half is hidden.
            final int tag1 = (position + 1) * 2 - 2;
            final int tag2 = (position + 1) * 2 - 1;
            final ClothType ct1 = datas.get(tag1);
            final Holder holder;
            if (convertView == null)
            {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_clothtype2, null);
                holder.clothname = (TextView) convertView.findViewById(R.id.clothname);
                holder.clothremark = (TextView) convertView.findViewById(R.id.clothremark);
                holder.clothImage = (ImageView) convertView.findViewById(R.id.clothImage);
                holder.wash_discount_price = (TextView) convertView.findViewById(R.id.wash_discount_price);
                holder.plug = (Button) convertView.findViewById(R.id.plug);
                holder.minus = (Button) convertView.findViewById(R.id.minus);
                holder.count_edit = (EditText) convertView.findViewById(R.id.count_edit);
                holder.wash_jz_price = (TextView) convertView.findViewById(R.id.wash_jz_price);
                holder.typeNumber = (Button) convertView.findViewById(R.id.typenumber);

                holder.clothname2 = (TextView) convertView.findViewById(R.id.clothname2);
                holder.clothremark2 = (TextView) convertView.findViewById(R.id.clothremark2);
                holder.clothImage2 = (ImageView) convertView.findViewById(R.id.clothImage2);
                holder.wash_discount_price2 = (TextView) convertView.findViewById(R.id.wash_discount_price2);
                holder.plug2 = (Button) convertView.findViewById(R.id.plug2);
                holder.minus2 = (Button) convertView.findViewById(R.id.minus2);
                holder.count_edit2 = (EditText) convertView.findViewById(R.id.count_edit2);
                holder.wash_jz_price2 = (TextView) convertView.findViewById(R.id.wash_jz_price2);
                holder.typeNumber2 = (Button) convertView.findViewById(R.id.typenumber2);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            // Both badges are hidden first because recycled rows keep their old visibility. They
            // are shown again below only for types with a positive count.
            holder.typeNumber2.setVisibility(View.GONE);
            holder.typeNumber.setVisibility(View.GONE);

            // Listeners are set again on every bind, so a recycled row acts on the ClothType it
            // now shows and not on the one it showed before.
            holder.plug.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 此处判断是否限制数量
                    int numlimit = context.getNumberlimit();
                    int sum = context.getSum();
                    int dlimit = numlimit - sum;
                    Logger.i(TAG, "numlimit= " + numlimit + ", sum = " + sum + " , dlimit = " + dlimit + ",,ct1.tmpCount = "
                            + ct1.tmpCount);
                    // The total limit blocks only when sum equals it exactly. For example,
                    // numlimit 3 with sum 3 shows the toast. A limit of -1 skips the check.
                    if (numlimit != -1 && dlimit == 0)
                    {
                        Toast.makeText(context, "活动限制，每单最多包含" + numlimit + "件衣物", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Next comes the per-type cap. For example, upperlimit 2 with tmpCount 2 makes
                    // ctmp 3, so the toast shows and the count stays at 2.
                    int ctmp = ct1.tmpCount + 1;
                    if (ctmp > ct1.upperlimit)
                    {
                        Toast.makeText(context, "您最多只能选" + ct1.upperlimit + "件", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ct1.tmpCount = ctmp;
                    // Starts the fly animation from this row's image before the list refreshes.
                    context.addCart(holder.clothImage);
                    if (!TextUtils.isEmpty(ct1.imgurl))
                    {
                        imageLoader.get(ct1.imgurl, holder.clothImage);
                    }
                    notifyDataSetChanged();
                    try
                    {
                        if (clothChangeListener != null)
                        {
                            // A plus sends a delta of +1, and onClothCountChanged adds it to sum
                            // and reprices the order.
                            clothChangeListener.onClothCountChanged(v, ct1.tmpCount, ct1.clothid, ct1.wash_price,
                                    ct1.wash_discount_price, 1);
                        }
                        // The cloth's notice appears only when its count has just reached 1 and
                        // the notice has visible text.
                        if (ct1.tmpCount == 1 && ct1.clothnotice != null && ct1.clothnotice.trim().length() > 0)
                        {
                            clothChangeListener.showClothNotice(ct1.clothnotice);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            });
            holder.minus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A zero count ignores the tap, so neither the count nor sum goes negative.
                    if (ct1.tmpCount <= 0)
                    {
                        return;
                    }
                    int ctmp = ct1.tmpCount - 1;
                    // A count may not go below lowerlomit. For example, lowerlomit 2 with count 2
                    // makes ctmp 1, so the toast shows and the count stays at 2.
                    if (ctmp < ct1.lowerlomit)
                    {
                        Toast.makeText(context, "每种请您至少选" + ct1.lowerlomit + "件！", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    ct1.tmpCount = ctmp;
                    notifyDataSetChanged();
                    try
                    {
                        if (clothChangeListener != null)
                        {
                            // A minus sends a delta of -1 and negated prices, so the totals and
                            // sum both go down by one piece.
                            clothChangeListener.onClothCountChanged(v, ct1.tmpCount, ct1.clothid, -1 * ct1.wash_price,
                                    -1 * ct1.wash_discount_price, -1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // The badge copies the count just written to the edit field, so both show the same
            // number.
            holder.count_edit.setText(ct1.tmpCount + "");
            if (ct1.tmpCount > 0)
            {
                holder.typeNumber.setVisibility(View.VISIBLE);
                holder.typeNumber.setText(holder.count_edit.getText().toString());
            }
            holder.clothname.setText(ct1.clothname);
            holder.wash_discount_price.setText(ct1.unitremark);
            holder.clothremark.setText(ct1.clothremark);
            // An empty pickupstore_unitremark clears the line. Otherwise the remark shows first,
            // and showJzPrice may replace it with the computed price.
            if (ct1.pickupstore_unitremark.length() > 0)
            {
                holder.wash_jz_price.setText("" + ct1.pickupstore_unitremark);
                showJzPrice(ct1, holder.wash_jz_price);
            }
            else
            {
                holder.wash_jz_price.setText("");
            }
            if (!TextUtils.isEmpty(ct1.imgurl))
            {
                imageLoader.get(ct1.imgurl, holder.clothImage);
            }
            // Heights go back to wrap content before the new text is measured, because keepHeight
            // may have fixed them for a different pair earlier.
            resetHeight(holder.clothname);
            resetHeight(holder.clothremark);
            resetHeight(holder.clothname2);
            resetHeight(holder.clothremark2);
            // The right half is filled only when item 2p+1 exists. Otherwise subview2 is hidden
            // and subview3 shown in its place.
            if (tag2 < datas.size())
            {
                final ClothType ct2 = datas.get(tag2);
                holder.plug2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 此处判断是否限制数量
                        int numlimit = context.getNumberlimit();
                        int sum = context.getSum();
                        int dlimit = numlimit - sum;
                        Logger.i(TAG, "numlimit= " + numlimit + ", sum = " + sum + " , dlimit = " + dlimit + ",,ct.tmpCount = "
                                + ct2.tmpCount);
                        if (numlimit != -1 && dlimit == 0)
                        {
                            Toast.makeText(context, "活动限制，每单最多包含" + numlimit + "件衣物", Toast.LENGTH_LONG).show();
                            return;
                        }
                        int ctmp = ct2.tmpCount + 1;
                        if (ctmp > ct2.upperlimit)
                        {
                            Toast.makeText(context, "您最多只能选" + ct2.upperlimit + "件", Toast.LENGTH_LONG).show();
                            return;
                        }
                        ct2.tmpCount = ctmp;
                        context.addCart(holder.clothImage2);
                        if (!TextUtils.isEmpty(ct2.imgurl))
                        {
                            imageLoader.get(ct2.imgurl, holder.clothImage2);
                        }
                        notifyDataSetChanged();
                        try
                        {
                            if (clothChangeListener != null)
                            {
                                clothChangeListener.onClothCountChanged(v, ct2.tmpCount, ct2.clothid, ct2.wash_price,
                                        ct2.wash_discount_price, 1);
                            }
                            if (ct2.tmpCount == 1 && ct2.clothnotice != null && ct2.clothnotice.trim().length() > 0)
                            {
                                clothChangeListener.showClothNotice(ct2.clothnotice);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                holder.minus2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (ct2.tmpCount <= 0)
                        {
                            return;
                        }
                        int ctmp = ct2.tmpCount - 1;
                        if (ctmp < ct2.lowerlomit)
                        {
                            Toast.makeText(context, "每种请您至少选" + ct2.lowerlomit + "件！", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        ct2.tmpCount = ctmp;
                        notifyDataSetChanged();
                        try
                        {
                            if (clothChangeListener != null)
                            {
                                clothChangeListener.onClothCountChanged(v, ct2.tmpCount, ct2.clothid, -1 * ct2.wash_price,
                                        -1 * ct2.wash_discount_price, -1);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                holder.count_edit2.setText(ct2.tmpCount + "");
                if (ct2.tmpCount > 0)
                {
                    holder.typeNumber2.setVisibility(View.VISIBLE);
                    holder.typeNumber2.setText(holder.count_edit2.getText().toString());
                }
                holder.clothname2.setText(ct2.clothname);
                holder.wash_discount_price2.setText(ct2.unitremark);
                holder.clothremark2.setText(ct2.clothremark);
                if (ct2.pickupstore_unitremark.length() > 0)
                {
                    holder.wash_jz_price2.setText("" + ct2.pickupstore_unitremark);
                    showJzPrice(ct2, holder.wash_jz_price2);
                }
                else
                {
                    holder.wash_jz_price2.setText("");
                }
                if (!TextUtils.isEmpty(ct2.imgurl))
                {
                    imageLoader.get(ct2.imgurl, holder.clothImage2);
                }
                convertView.findViewById(R.id.subview2).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.subview3).setVisibility(View.GONE);
                // Once layout is done, the names and remarks in the two halves are matched to the
                // taller of each pair. Each listener removes itself, so it runs once per bind.
                holder.clothremark2.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                holder.clothremark2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                keepHeight(holder.clothremark, holder.clothremark2);
                            }
                        });
                holder.clothname2.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                holder.clothname2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                keepHeight(holder.clothname, holder.clothname2);
                            }
                        });
            }
            else
            {
                convertView.findViewById(R.id.subview2).setVisibility(View.GONE);
                convertView.findViewById(R.id.subview3).setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Shows this type's pickup-store unit price, computed from the full clothtypes array and
         * its discounted price. A null result or an exception keeps the text the caller set.
         */
        public void showJzPrice(ClothType clothType, TextView wash_jz_price)
        {
            try
            {
                final JSONArray jarray = clothTypes.resultJson.getJSONArray("clothtypes");
                BigDecimal pickupstorePrice = ComputeOrderPrice.computeClothCountPickupstorePrice(jarray, new BigDecimal(
                        clothType.wash_discount_price));
                if (pickupstorePrice != null)
                {
                    wash_jz_price.setText("吉栈价:" + pickupstorePrice.doubleValue() + clothType.unit);
                }
            }
            catch (Exception ex)
            {
            }
        }

        /**
         * Sets both views to the taller height. For example, 40 and 64 become 64 each. Views of
         * equal height keep their layout params unchanged.
         */
        public void keepHeight(View view1, View view2)
        {
            ViewGroup.LayoutParams linearParams1 = view1.getLayoutParams();
            ViewGroup.LayoutParams linearParams2 = view2.getLayoutParams();
            if (view1.getHeight() != view2.getHeight())
            {
                int height = Math.max(view1.getHeight(), view2.getHeight());
                linearParams1.height = height;
                linearParams2.height = height;
                view1.setLayoutParams(linearParams1);
                view2.setLayoutParams(linearParams2);
            }
        }

        /**
         * Undoes a fixed height from keepHeight so the view measures its new text afresh.
         */
        public void resetHeight(View view1)
        {
            ViewGroup.LayoutParams linearParams1 = view1.getLayoutParams();
            linearParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view1.setLayoutParams(linearParams1);
        }

    }

    /**
     * Lists the selected types one per row, with the same limit checks as the grid but no fly
     * animation. Its list is selecTypes, rebuilt after each change, so a type that reaches zero
     * leaves the panel.
     */
    static class SelectedAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<ClothType> list;
        FaDanActivity context;
        OnClothCountChanged clothChangeListener;
        private ClothTypes clothTypes;

        public SelectedAdapter(Context context, ArrayList<ClothType> data, ClothTypes clothTypes)
        {
            inflater = LayoutInflater.from(context);
            list = data;
            this.context = ((FaDanActivity) context);
            this.clothTypes = clothTypes;
        }

        public void setClothChangeListener(OnClothCountChanged clothChangeListener)
        {
            this.clothChangeListener = clothChangeListener;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The type is read from selecTypes. That list holds the same objects as the grid, so
            // changes here also show in the grid after refreshSelectedData.
            final ClothType clothType = list.get(position);
            SelectedHolder holder;
            if (convertView == null)
            {
                holder = new SelectedHolder();
                convertView = inflater.inflate(R.layout.item_selectedcloth, null);
                holder.clothname = (TextView) convertView.findViewById(R.id.clothname);
                holder.washPrice = (TextView) convertView.findViewById(R.id.clothPrice);
                holder.plug = (Button) convertView.findViewById(R.id.plug);
                holder.minus = (Button) convertView.findViewById(R.id.minus);
                holder.count_edit = (EditText) convertView.findViewById(R.id.count_edit);
                convertView.setTag(holder);
            }
            else
            {
                holder = (SelectedHolder) convertView.getTag();
            }

            holder.plug.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 此处判断是否限制数量
                    int numlimit = context.getNumberlimit();
                    int sum = context.getSum();
                    int dlimit = numlimit - sum;
                    // The same total-limit rule as the grid: when a limit is set and sum equals
                    // it, the increase is blocked.
                    if (numlimit != -1 && dlimit == 0)
                    {
                        Toast.makeText(context, "活动限制，每单最多包含" + numlimit + "件衣物", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int ctmp = clothType.tmpCount + 1;
                    if (ctmp > clothType.upperlimit)
                    {
                        Toast.makeText(context, "您最多只能选" + clothType.upperlimit + "件", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The count is changed before the listener runs, so the JSON entry and totals
                    // get the new value.
                    clothType.tmpCount = ctmp;
                    notifyDataSetChanged();
                    try
                    {
                        if (clothChangeListener != null)
                        {
                            clothChangeListener.onClothCountChanged(v, clothType.tmpCount, clothType.clothid,
                                    clothType.wash_price, clothType.wash_discount_price, 1);
                        }
                        if (clothType.tmpCount == 1 && clothType.clothnotice != null
                                && clothType.clothnotice.trim().length() > 0)
                        {
                            clothChangeListener.showClothNotice(clothType.clothnotice);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            });

            holder.minus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (clothType.tmpCount <= 0)
                    {
                        return;
                    }
                    int ctmp = clothType.tmpCount - 1;
                    if (ctmp < clothType.lowerlomit)
                    {
                        Toast.makeText(context, "每种请您至少选" + clothType.lowerlomit + "件！", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    clothType.tmpCount = ctmp;
                    notifyDataSetChanged();
                    try
                    {
                        if (clothChangeListener != null)
                        {
                            clothChangeListener.onClothCountChanged(v, clothType.tmpCount, clothType.clothid,
                                    -1 * clothType.wash_price, -1 * clothType.wash_discount_price, -1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            holder.count_edit.setText(clothType.tmpCount + "");
            holder.clothname.setText(clothType.clothname);
            holder.washPrice.setText(clothType.unitremark);
            // As in the grid, a pickup-store remark replaces the unit remark, and a computed
            // pickup-store price replaces the remark when one is available.
            if (clothType.pickupstore_unitremark.length() > 0)
            {
                holder.washPrice.setText("" + clothType.pickupstore_unitremark);
                try
                {
                    final JSONArray jarray = clothTypes.resultJson.getJSONArray("clothtypes");
                    BigDecimal pickupstorePrice = ComputeOrderPrice.computeClothCountPickupstorePrice(jarray,
                            new BigDecimal(clothType.wash_discount_price));
                    if (pickupstorePrice != null)
                    {
                        holder.washPrice.setText("吉栈价:" + pickupstorePrice.doubleValue() + clothType.unit);
                    }

                }
                catch (Exception ex)
                {
                }
            }
            return convertView;
        }
    }

    /**
     * Caches one selected row's name, price, buttons and count field for reuse.
     */
    static class SelectedHolder
    {
        public TextView clothname;
        public TextView washPrice;
        public Button plug;
        public Button minus;
        public EditText count_edit;
    }

    /**
     * This overload has no body. The adapters here call the String clothId overload, which does
     * the repricing.
     */
    @Override
    public void onClothCountChanged(View v, int tmpCount, int typeid, double price, double wash_discount_price,
            int count)
    {

    }

    /**
     * A single neutral button only dismisses the dialog. Plus handlers show it when a type with a
     * notice first reaches a count of 1.
     */
    @Override
    public void showClothNotice(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("小吉提醒");
        builder.setMessage(msg);
        builder.setNeutralButton("知道了", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
