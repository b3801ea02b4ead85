/*
 * Shows a service category screen: the intent's type picks the title and footer, then loadData
 * asks the server for that type's categories and fills a list of icon rows, footer texts, a top
 * banner or a strip of store activities, and possibly a store-choice dialog. Every reload comes
 * back through loadData, whether started by the update broadcast, a first location fix or a
 * successful store choice in setJz. Taps on rows and banners go through jumpLink or
 * dispatchJumpActivity, which pick the next screen from the link prefix. The list field backs the
 * adapter, pickupstoreActivity holds the last banner data, and the dialog field lets dialog rows
 * close their dialog.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.h.app.base.BaseActivity;
import com.h.app.base.BaseApp;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the list's item click handler and a view click handler, so onItemClick
 * and onClick below receive those events.
 */
public class WashSecondActivity extends BaseActivity implements
        OnItemClickListener,OnClickListener {
    private TextView noPick;

    /**
     * Static so the static adapter classes below can log with the same tag.
     */
    protected static String TAG = "WashSecondActivity.class";
    protected ListView listView;
    /**
     * The adapter holds this same instance, so fillData changes its contents in place; assigning a
     * new list here would leave the adapter showing the old rows.
     */
    protected ArrayList<SecondIcon> list = new ArrayList<SecondIcon>(12);
    protected SecondIconAdapter adapter;
    protected View header;
    /**
     * The last "pickupstore_activity" object from the server, replaced on every load by
     * refreshTopView and null when the response has none; the banner click and the notice dialog
     * both read it.
     */
    protected JSONObject pickupstoreActivity;
    protected LinearLayout pickActivityView;
    protected View pickActivityHeader;
    protected View footer;
    protected ImageLoader imageLoader;
    protected ScrollView contentScroll;
    /**
     * Set only by requestLocation and removed from the location listener in onDestroy.
     */
    protected Observer locaionobserver;

    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private int type;
    private ImageView topimgView;
    private TextView unShowTopBtn;
    
    /**
     * Picks the mode passed to startFaDanHuodongActivity in dispatchJumpActivity; 2 is used when
     * the intent carries no value.
     */
    private int subtype = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_main);
        imageLoader = new ImageLoader(this, R.drawable.white);

        Intent intent = getIntent();
        // A missing extra gives -1, which falls into the last branch below: no title is set and
        // the housekeeping footer is used.
        type = intent.getIntExtra("type", -1);
        subtype = intent.getIntExtra("subtype", 2);
        
        // A restored state overrides the intent's type; subtype is not saved and is read from the
        // intent again.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
        initTopbar(this);
        // The footer must exist before addFooterView and setFooterInfo use it, so every branch
        // inflates one.
        if (type == 1) {
            setTopbarTitle("吉客洗护");
            footer = LayoutInflater.from(this).inflate(
                    R.layout.item_seoncd_footer, null);
        } else if (type == 2) {
            setTopbarTitle("吉客家务");
            footer = LayoutInflater.from(this).inflate(
                    R.layout.item_seoncd_hskp_footer, null);
        } else {
            footer = LayoutInflater.from(this).inflate(
                    R.layout.item_seoncd_hskp_footer, null);
        }

        contentScroll = (ScrollView) findViewById(R.id.contentScroll1);
        header = findViewById(R.id.topview);
        pickActivityHeader = findViewById(R.id.pick_activity_headview);
        pickActivityView = (LinearLayout) findViewById(R.id.pick_activity_view);

        topimgView = ((ImageView) findViewById(R.id.topbanner));
        // Routes the current banner's jumplink through jumpLink, so the target always follows the
        // latest loaded pickupstoreActivity.
        topimgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgurl = pickupstoreActivity.optString("imgurl");
                String linkUrl = pickupstoreActivity.optString("jumplink");
                jumpLink(linkUrl);
            }
        });

        unShowTopBtn = (TextView) findViewById(R.id.unShowTopBtn);
        unShowTopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner now and records the choice through the core manager;
                // refreshTopView hides this button itself on each load.
                header.setVisibility(View.GONE);
                YxhdCustomApp.getApp().getCoreManager().setUnShowPickUp();
            }
        });
        noPick = (TextView)findViewById(R.id.no_pick);
        // Logged-in users go to the store list; others get a toast and the login screen. The
        // second button below does the same.
        findViewById(R.id.select_pick).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
                    Intent intent = new Intent(WashSecondActivity.this, PeisongListActivity.class);
                    startActivity(intent);
                } else {
                    showToast("请先注册");
                    UIUtils.startLoginActivity(WashSecondActivity.this);
                }
            }
        });
        findViewById(R.id.select_pick2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
                    Intent intent = new Intent(WashSecondActivity.this, PeisongListActivity.class);
                    startActivity(intent);
                } else {
                    showToast("请先注册");
                    UIUtils.startLoginActivity(WashSecondActivity.this);
                }
            }
        });
        // Stays hidden until refreshTopView finds a banner image in a response.
        header.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.list);
        adapter = new SecondIconAdapter(this, imageLoader, list);
        listView.setOnItemClickListener(this);
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        // The first request; the receiver registered just below repeats loadData whenever the
        // update action is broadcast.
        loadData(type);
        IntentFilter filter = new IntentFilter("com.cn.h.yxhd.updatepickup.action");
        registerReceiver(updateReceiver, filter);

        resetAdsHeight();

        GPSNotice();
    }
    
    /**
     * Forces the top view to the full screen width and a 320:80 height ratio with integer math,
     * e.g. a 1080 px wide screen gives 1080*80/320 = 270 px and 720 px gives 180 px.
     */
    private void resetAdsHeight(){
        RelativeLayout v_bg = (RelativeLayout) findViewById(R.id.topview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthdp = dm.widthPixels;
        int w,h;
        LayoutParams linearParams = v_bg.getLayoutParams(); //取控件当前的布局参数
        w = widthdp;
        h = (80*widthdp)/320;
        linearParams.width = w;// 控件的宽强制设成屏幕宽度
        linearParams.height = h;// 控件的高按 320:80 的比例设置
        v_bg.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }
    
    /**
     * A non-empty array opens a custom dialog listing stores; otherwise, if the banner links to
     * the bind-pickup prefix and isShowBindNotice allows it, a plain dialog asks the user to pick
     * a store.
     */
    private void showPickupStoreNoticeDlg(JSONArray listArray) {
        if (listArray != null && listArray.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = LayoutInflater.from(this).inflate(
                    R.layout.view_dlg_pickupstore, null);
            ListView listView = (ListView) v.findViewById(R.id.list);
            DlgPickItemAdapter adapter = new DlgPickItemAdapter(this,listArray, this);
            listView.setAdapter(adapter);
            
            ImageView btn_cancel = (ImageView) v.findViewById(R.id.dialog_delete);

            // Kept in the field so DlgPickItemAdapter rows can dismiss it after a choice.
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The custom view is set after show() because the dialog installs its own layout when
            // first shown, which would replace a view set earlier.
            dialog.getWindow().setContentView(v);
            btn_cancel.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    dialog.dismiss();
                }
            });
        } else {
            // A stored time that Long.parseLong rejects throws NumberFormatException from
            // isShowBindNotice; it is caught here and shown as a toast.
            try {
                if (pickupstoreActivity != null 
                        && pickupstoreActivity.has("imgurl")) {
                    String linkUrl = pickupstoreActivity.optString("jumplink");
                    if(linkUrl.startsWith("yxhdbindpickup:")) {
                        // 没有洗衣地址显示dialog
                        if(isShowBindNotice()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("选择服务站点");
                            builder.setMessage("您还没有选择服务站点，现在就去选择吧!");
                            builder.setCancelable(false);
                            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                } 
                            });
                            builder.setPositiveButton("去选择", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jumpLink(linkUrl);
                                } 
                            });
                            builder.show(); 
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }
        }
    }
    
    /**
     * Returns true at most once per 24 hours and stores the current time in seconds whenever it
     * does, so calling it uses up the window. With no stored time, timeold is 0 and the first call
     * is true; with 1000 stored and now 87401, the difference 86401 exceeds 86400, so it returns
     * true and stores 87401.
     */
    public boolean isShowBindNotice(){
        boolean rslt = false;
        String oldTimeString = YxhdCustomApp.getApp().getMyAccountManager().getShowBindPickupTime();
        
        long timeold = 0;
        if(oldTimeString != null && oldTimeString.length() > 0){
            timeold = Long.parseLong(oldTimeString);
        }
        long totalSeconds = System.currentTimeMillis()/1000; 
        if(totalSeconds-timeold > 60*60*24){
            rslt = true;
            YxhdCustomApp.getApp().getMyAccountManager().setShowBindPickupTime(totalSeconds+"");
        }
        return rslt;
    }

    /**
     * Acts only when no fix exists yet or its latitude is 0. If location is off, a dialog offers
     * system location settings on its negative button; if it is on, GPS and a fresh fix are
     * requested so the list can reload with a position.
     */
    public void GPSNotice(){
        BDLocation location = YxhdCustomApp.getApp().getLocationManager().lastestLocaiont;
        // 刚启动获取不到位置信息,开发启动GPS并获取位置信息，获取位置后才能推荐吉栈
        if(location == null || location.getLatitude()==0) {
            if(!BaseApp.GPSOpen(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请打开手机定位");
                builder.setMessage("允许APP定位才能推荐离您最近的吉栈，洗衣选吉栈享超级优惠？");
                builder.setCancelable(false);
                builder.setNegativeButton("去开启", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 系统设置
                        Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivityForResult(intent, 0); 
                    } 
                });
                builder.setPositiveButton("不开启", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    } 
                });
                builder.show();
            } else {
                BaseApp.RequestGps(this);
                requestLocation();
            }
        }
    }
    
    /**
     * Creates an observer that reloads data once a non-null location arrives, registers it on the
     * shared location listener and then starts the request, so the first update cannot be missed.
     */
    protected void requestLocation() {
        locaionobserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                Logger.i(TAG, "locaionobserver ---------");
                BDLocation location = (BDLocation) data;
                if (location != null) {
                    // loadData shows progress and later changes views, so it is moved to the UI
                    // thread because the observer may be called from another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData(type);
                        }
                    });

                }
            }
        };
        YxhdCustomApp.getApp().getLocationManager().getLocationListener()
                .addObserver(locaionobserver);
        YxhdCustomApp.getApp().getLocationManager().requestLocation();
    }

    @Override
    protected void onDestroy() {
        // Removes the observer so later location fixes no longer reload this closed screen.
        YxhdCustomApp.getApp().getLocationManager().getLocationListener().deleteObserver(locaionobserver);
        super.onDestroy();
    }

    /**
     * Saves type so onCreate can restore it over the intent value on recreation.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("type", type);
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the three text views in whichever footer layout onCreate chose, so both layouts
     * need these ids.
     */
    protected void setFooterInfo(String info1, String info2, String info3) {
        TextView txt_footer_1 = (TextView) footer
                .findViewById(R.id.txt_footer_1);
        TextView txt_footer_2 = (TextView) footer
                .findViewById(R.id.txt_footer_2);
        TextView txt_footer_3 = (TextView) footer
                .findViewById(R.id.txt_footer_3);
        txt_footer_1.setText(info1);
        txt_footer_2.setText(info2);
        txt_footer_3.setText(info3);
    }

    /**
     * On success the steps run in a fixed order: footer texts, then top view, then the list.
     * fillData goes last because its notice dialog reads the pickupstoreActivity that
     * refreshTopView just set, and its height math uses the footer after the footer's text has
     * been updated.
     */
    private void loadData(int type) {
        RequestParams params = new RequestParams();
        params.put("type", type);// 1-吉客洗护 2-吉客家务
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            public void onStart() {
                showProgress();
            };

            public void onFinish() {
                dissProgress();
            };

            @Override
            public void onSucessTrue(int statusCode, Header[] headers,JSONObject response) {
                Logger.e(TAG, response.toString());
                refreshJkcn(response);
                refreshTopView(response);
                fillData(response);
              
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {
                showToast(response.optString("msg"));
            }

        };
        YxhdHttpImpl.getservicetype(this, asyncHttpClient, params, response);
    }
    
    /**
     * Chooses a target by prefix: activity links load cloth types, housekeeping links open a web
     * info page or the order screen, bind-pickup links open the store list or login, and any other
     * non-empty link opens in the web view. For example "yxhdhousekeeping:12" gives id "12" and
     * opens ThreeFaDanActivity.
     */
    private void jumpLink(String urlid){
        if (!TextUtils.isEmpty(urlid)) {
            if (urlid.startsWith("yxhdactivity:")) {
                // replace removes every occurrence of the prefix, not only the leading one.
                String servcieId = urlid.replace("yxhdactivity:", "");
                loadNetClothtype(servcieId);
            } else if(urlid.startsWith("yxhdhousekeeping:")){
                String id = urlid.replaceAll("yxhdhousekeeping:", "");
                // The test runs on the whole link, so the id passed on still contains any
                // "jumpselect" or "|" parts.
                if(urlid.contains("jumpselect") || urlid.contains("|")){
                    UIUtils.webLoadThreeServiceInfo(WashSecondActivity.this, id);
                } else{
                    Intent intent = new Intent(this, ThreeFaDanActivity.class);
                    intent.putExtra("housekeepingid", id);
                    startActivity(intent);
                }
            } else if(urlid.startsWith("yxhdbindpickup:")){
                if(YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
                    Intent intent = new Intent(this, PeisongListActivity.class);
                    startActivity(intent);
                } else {
                    showToast("请先注册");
                    UIUtils.startLoginActivity(this);
                }
            } else {
                Intent intent = new Intent(this, HuodongWebViewActivity.class);
                intent.putExtra("web_url", urlid);
                intent.putExtra("title", "");
                startActivity(intent);
            }
        }
    }
    
    /**
     * Replaces the rows in place, then sets the list to its full content height because it sits
     * inside a ScrollView. With 3 rows of 100 px, a footer of 80 px and 2 px dividers the height
     * is 300 + 80 + 2*2 = 384.
     */
    protected void fillData(JSONObject response) {
        ArrayList<SecondIcon> tmpList = parserIcons(response);
        list.clear();
        list.addAll(tmpList);
        adapter.notifyDataSetChanged();
        
        showPickupStoreNoticeDlg(response.optJSONArray("recompic"));

        LayoutParams params = listView.getLayoutParams();
        params.height = getListHeight()
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);

        // Posted so the scroll to the top runs after the resized list has been laid out.
        contentScroll.post(new Runnable() {
            @Override
            public void run() {
                contentScroll.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Builds a fresh view for each row and measures it with spec 0, which is
     * MeasureSpec.UNSPECIFIED, so each row reports its natural height. The footer is not measured
     * here, so its value comes from the last layout pass.
     */
    public int getListHeight() {
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            total += listItem.getMeasuredHeight();
        }
        return total + (footer.getMeasuredHeight());
    }

    /**
     * Starts with every top element hidden and then shows the banner if the response has an image.
     * A non-empty bound-activities array then hides the banner and shows the activity strip
     * instead. The strip has only one name view and one remark view, so the last entry's texts are
     * the ones left.
     */
    protected void refreshTopView(JSONObject response) {
        unShowTopBtn.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        pickActivityHeader.setVisibility(View.GONE);

        final TextView specialRemark = (TextView) findViewById(R.id.pick_Remark);
        pickupstoreActivity = response.optJSONObject("pickupstore_activity");
        // Clears children from the previous load so a reload does not add duplicates.
        pickActivityView.removeAllViews();

        if (pickupstoreActivity != null && pickupstoreActivity.has("imgurl")) {
            String imgurl = pickupstoreActivity.optString("imgurl");
            String linkUrl = pickupstoreActivity.optString("jumplink");

            header.setVisibility(View.VISIBLE);
            imageLoader.get(imgurl, topimgView, topimgView.getContext().getResources().getDrawable(R.drawable.white));

            if (linkUrl.startsWith("yxhdbindpickup:")) {
            }
        }

        try {
            if (response.has("pickupstore_bindactivitys")) {
                final JSONArray activitysArray = response.optJSONArray("pickupstore_bindactivitys");
                if (activitysArray != null && activitysArray.length() > 0) {
                    header.setVisibility(View.GONE);
                    pickActivityHeader.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) findViewById(R.id.pickname_textview);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    for (int i = 0; i < activitysArray.length(); i++) {
                        // getJSONObject throws for an entry that is not an object; the catch below
                        // stops the loop and keeps the children added before it.
                        final JSONObject activityJsonObject = activitysArray
                                .getJSONObject(i);
                        View child = inflater.inflate(
                                R.layout.view_pick_activity, null);
                        tv.setText(activityJsonObject.optString("remark"));
                        specialRemark.setText(activityJsonObject
                                .optString("specia_remark"));
                        ImageView imageView = (ImageView) child
                                .findViewById(R.id.imageView);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String linkUrl = activityJsonObject
                                        .optString("jumplink");
                                jumpLink(linkUrl);
                            }
                        });
                        imageLoader.get(activityJsonObject.optString("imgurl"),
                                imageView, imageView.getContext().getResources()
                                        .getDrawable(R.drawable.white));
                        pickActivityView.addView(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies remark1 to remark3 of "typeremark" into the footer; without that object the footer
     * keeps its earlier texts.
     */
    protected void refreshJkcn(JSONObject response) {
        JSONObject typeremark = response.optJSONObject("typeremark");
        if (typeremark != null) {
            String time = typeremark.optString("remark1");
            String fast = typeremark.optString("remark2");
            String redo = typeremark.optString("remark3");
            setFooterInfo(time, fast, redo);
        }
    }

    /**
     * Skips entries that are not objects and defaults color to white. A missing "typedata" gives
     * an empty list, which fillData then uses to clear the rows.
     */
    private ArrayList<SecondIcon> parserIcons(JSONObject response) {
        JSONArray typedata = response.optJSONArray("typedata");
        ArrayList<SecondIcon> list = new ArrayList<SecondIcon>(12);
        if (typedata != null) {
            int len = typedata.length();
            for (int i = 0; i < len; i++) {

                JSONObject json = typedata.optJSONObject(i);
                if (json != null) {
                    SecondIcon si = new SecondIcon();
                    si.color = json.optString("color", "FFFFFF");
                    si.name = json.optString("name");
                    si.remark = json.optString("remark");
                    si.jumplink = json.optString("jumplink");
                    si.imgurl = json.optString("imgurl");
                    si.recomurl = json.optString("recomurl");
                    list.add(si);
                }
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Uses id as the index, which matches the position because getItemId returns its argument. The
     * footer row has id -1, so getItem throws and the empty catch ignores the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int index = (int) (id);
        try {
            SecondIcon si = (SecondIcon) adapter.getItem(index);
            String jumplink = si.jumplink;
            if (!TextUtils.isEmpty(jumplink)) {
                dispatchJumpActivity(jumplink);
            }
        } catch (RuntimeException ex) {

        }
    }

    /**
     * Prefixes are matched without the colon. The subtype selects mode 0, 1 or 2 and any other
     * value does nothing; for example "yxhdactivity:7" with subtype 1 opens activity "7" in mode
     * 1.
     */
    private void dispatchJumpActivity(String jumplink) {
        if (jumplink.startsWith("yxhdactivity")) {
            String acticityid = jumplink.replaceAll("yxhdactivity:", "");
            if(subtype == 2) {
            	UIUtils.startFaDanHuodongActivity(this, acticityid, 2);
            } else if(subtype == 0) {
            	UIUtils.startFaDanHuodongActivity(this, acticityid, 0);
            } else if(subtype == 1) {
            	UIUtils.startFaDanHuodongActivity(this, acticityid, 1);
            }
        } else if (jumplink.startsWith("yxhdhousekeeping")) {
            String id = jumplink.replaceAll("yxhdhousekeeping:", "");
            Intent intent = new Intent(this, ThreeFaDanActivity.class);
            intent.putExtra("housekeepingid", id);
            startActivity(intent);
        }

    }

    /**
     * Fetches cloth types for the activity. On success it always opens the order screen in mode 2,
     * unlike dispatchJumpActivity, then calls finisDelay to close this screen; on a network
     * failure it shows the status code in a toast.
     */
    private void loadNetClothtype(final String acticityid) {
        RequestParams params = new RequestParams();
        params.put("activityid", acticityid);
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            public void onStart() {
                showProgress();
            };

            public void onFinish() {
                dissProgress();
            };

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                showToast("网络不给力！" + statusCode);
            }

            public void onSucessTrue(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                    UIUtils.startFaDanHuodongActivity(WashSecondActivity.this,
                            acticityid, 2);
                finisDelay();
            };

            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                showToast(response.optString("msg"));

            };

        };
        Logger.i(TAG, params.toString());
        YxhdHttpImpl.getclothtype(this, asyncHttpClient, params, response);
    }

    /**
     * Reuses row views through a Holder kept in the view's tag, so findViewById runs only when a
     * row is first inflated.
     */
    static class SecondIconAdapter extends BaseAdapter {
        private ImageLoader imageLoader;
        private LayoutInflater inflater;
        private ArrayList<SecondIcon> list;
        private Context context;

        public SecondIconAdapter(Context context, ImageLoader imageLoader,
                ArrayList<SecondIcon> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
            this.imageLoader = imageLoader;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Returns the position as the id, which onItemClick relies on.
         */
        public long getItemId(int id) {
            return id;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SecondIcon si = list.get(position);
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater
                        .inflate(R.layout.item_second_icon, null);
                holder.second_icon = (ImageView) convertView
                        .findViewById(R.id.second_icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                holder.icon_spot = (ImageView) convertView
                        .findViewById(R.id.icon_spot);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.name.setText(si.name);
            holder.remark.setText(si.remark);
            // An icon image is requested only when a URL is present.
            if (!TextUtils.isEmpty(si.imgurl)) {
                imageLoader.get(si.imgurl, holder.second_icon);
            }
            Logger.i(TAG, "si.recomurl = " + si.recomurl);
            if (!TextUtils.isEmpty(si.recomurl)) {
                imageLoader.get(si.recomurl, holder.icon_spot);
            } else {
                // Rows without a recommendation image hide the badge view.
                holder.icon_spot.setVisibility(View.GONE);
            }
            // The stored hex gets a leading '#', e.g. "FF0000" becomes "#FF0000"; Color.parseColor
            // throws IllegalArgumentException for text it cannot read as a color.
            String colorString = "#" + si.color;
            holder.name.setTextColor(Color.parseColor(colorString));
            return convertView;
        }
    }

    static class Holder {
        public ImageView second_icon;
        public TextView name;
        public TextView remark;
        public ImageView icon_spot;
    }

    /**
     * Plain row data filled by parserIcons; color defaults to white hex without '#'.
     */
    static class SecondIcon {
        public String imgurl;
        public String remark;
        public String name;
        public String color = "FFFFFF";
        public String jumplink;
        public String recomurl;
    }

    /***
     * 广播接收者
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // Reloads the current type whenever the update action registered in onCreate is received.
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(type);
        }
    };

    /**
     * Only the top bar's left button is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_left:
            finish();
            break;
        }
    }

    /**
     * Sends the chosen store id; on success it shows the server message and reloads so the banner
     * and dialog reflect the choice.
     */
    protected void setJz(String pickupid) {
        RequestParams params = new RequestParams();
        params.put("pickupstoreid", pickupid);

        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            public void onStart() {
                showProgress();
            };

            public void onFinish() {
                dissProgress();
            };

            @Override
            public void onSucessTrue(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                showToast(response.optString("msg"));
                loadData(type);

            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                showToast(response.optString("msg"));
            };

        };
        YxhdHttpImpl.choosepickupstire(this, asyncHttpClient, params, response);

    }
    
    /**
     * The first context is used only for the inflater; the second, the activity, is kept to call
     * setJz and to close its dialog field from row buttons.
     */
    static class DlgPickItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private JSONArray data;
        Context context ;
        public DlgPickItemAdapter(Context context, JSONArray data,WashSecondActivity contex) {
            this.data = data;
            inflater = LayoutInflater.from(context);
            this.context = contex;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        /**
         * An index that cannot be read yields a plain new Object instead of an exception.
         */
        @Override
        public Object getItem(int position) {
            Object o;
            try{
                o = data.get(position);
            } catch (Exception e){
                o = new Object();
            }
            return o;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * The whole body is inside a try, so a JSON error is logged and convertView is returned as
         * it was.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
            final JSONObject pickItem = (JSONObject) data.get(position);
            PickHolder holder;
            if (convertView == null) {
                holder = new PickHolder();
                convertView = inflater.inflate(R.layout.item_notice_pick, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.btn = (Button) convertView.findViewById(R.id.submit);
                convertView.setTag(holder);
            } else {
                holder = (PickHolder) convertView.getTag();
            }
            
                holder.name.setText(pickItem.optString("name"));
                holder.address.setText(pickItem.optString("address"));
                // The "activity" field is rendered as HTML markup.
                holder.remark.setText(Html.fromHtml(pickItem.optString("activity")));
                // Logged-in users bind the store through setJz; others are sent to login. The
                // dialog is dismissed in both cases.
                holder.btn.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
                            ((WashSecondActivity)context).setJz(pickItem.optString("pickupstoreid") + "");
                        } else {
                            UIUtils.startLoginActivity(context);
                        }
                        ((WashSecondActivity)context).dialog.dismiss();
                    } 
                });
            
            } catch (Exception e){
                e.printStackTrace();
            }
            
            return convertView;
        }
    }
    
    /**
     * Set by showPickupStoreNoticeDlg and read by DlgPickItemAdapter rows to close the store
     * dialog.
     */
    public Dialog dialog;
    static class PickHolder {
        public TextView name;
        public TextView remark;
        public TextView address;
        public Button btn;
    }
}
