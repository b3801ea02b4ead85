/*
 * Collects where and by whom a goods order will be picked up, prices it on the server, and then
 * opens the confirmation screen. onCreate parses the order JSON from the "jsonObject" extra into
 * mData and stores its pickup store in the app object. It then fills the region, address and
 * contact fields from saved account data, a single known pickup city or the last location. The
 * user can change the region with a dialog, the address through AddresslistActivity and the store
 * through PeisongSelectActivity. curCity, curArea, pstyle and the form fields are shared state:
 * checkInfo validates them and checkAddress sends them with mData's fields to computeGoodsPrice.
 * On success, startThree forwards them with the server's price and store fields to
 * PublishPreBuyGoodsActivity.
 */
package com.h.app.ui.Goods;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.model.SArea;
import com.h.app.ui.AddresslistActivity;
import com.h.app.ui.PeisongSelectActivity;
import com.h.app.ui.widget.picker.SelfNewPickupAddress;
import com.h.app.ui.widget.picker.SelfNewPickupAddresses;
import com.h.app.ui.widget.picker.SelfPickupAddress;
import com.h.app.ui.widget.picker.SelfPickupDialog;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishBuyGoodsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PublishBuyGoodsActivity.class";
    /**
     * Request code used by both address-list launch sites; onActivityResult matches it to copy the
     * returned address and contact into the form.
     */
    public static final int CHOOSE_ADDRESS = 0x403;
    private Button step_two_next;
    private View step_can;
    private EditText detail_address_edit;
    private EditText contact_edit;
    private EditText contact_phone_edit;
    /**
     * Order data parsed from the intent. checkAddress turns its keys into the base request
     * parameters, and startThree forwards it unchanged as the "jsonObject" extra.
     */
    private JSONObject mData;
    private SelfNewPickupAddresses selfpickupaddresses;
    private TextView address_edit;
    /**
     * One client shared by loadUserInfo, loadDefaultAddress and the price request.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_buygoods);
        String dataString = getIntent().getStringExtra("jsonObject");

        try {
            mData = new JSONObject(dataString);
            // The pickup store is nested as a JSON string inside mData. If the key is missing,
            // optString yields "" and parsing it throws JSONException, which lands in the catch
            // below.
            JSONObject obj = new JSONObject(mData.optString("pickupstore"));

            // Stored in the app object so the check near the end of onCreate can preselect this
            // store for pickup.
            YxhdCustomApp.getApp().setSelfNewPickupAddress(SelfNewPickupAddresses.parserPickupstoreObj(obj));
        } catch (Exception e1) {
            // Any parse failure shows this toast and asks the activity to close.
            showToast("错误，请返回重新选择");
            finish();
        }
        selfpickupaddresses = YxhdCustomApp.getApp().getNewSelfPickupAddresses();

        loadUserInfo(asyncHttpClient);

        address_edit = (TextView) findViewById(R.id.address_edit);
        address_edit.setOnClickListener(this);
        detail_address_edit = (EditText) findViewById(R.id.detail_address_edit);
        detail_address_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The example hint appears only while the field is empty and is cleared as soon as
                // any text is typed.
                if (s.length() == 0) {
                    detail_address_edit.setHint("例:天府二街川威大厦8栋8单元8号");
                } else {
                    detail_address_edit.setHint("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contact_edit = (EditText) findViewById(R.id.contact_edit);
        contact_phone_edit = (EditText) findViewById(R.id.contact_phone_edit);
        step_two_next = (Button) findViewById(R.id.step_two_next);
        step_two_next.setOnClickListener(this);
        // Opens the address list in "choose" mode. The picked entry comes back under
        // CHOOSE_ADDRESS.
        findViewById(R.id.imageView11111).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishBuyGoodsActivity.this, AddresslistActivity.class);
                intent.putExtra("from", "choose");
                startActivityForResult(intent, CHOOSE_ADDRESS);
            }
        });
        step_can = findViewById(R.id.step_two);

        findViewById(R.id.peisong_zitiname_style_info).setOnClickListener(this);
        initTopbar(this);
        setTopbarTitle("商品购买");
        // Must run after every findViewById above, because it writes straight into address_edit,
        // detail_address_edit and the contact fields.
        fillDefaultAddress();
        // The closeFadan receiver is registered here and unregistered in onDestroy; the two calls
        // must stay paired.
        IntentFilter intentFilter = new IntentFilter("com.cn.h.yxhd.close");
        registerReceiver(closeFadan, intentFilter);

        // A store registered during parsing becomes the pickup choice (type 1), so
        // refreshPeisongUi shows its name instead of the prompt.
        if (YxhdCustomApp.getApp().getSelfNewPickupAddress() != null) {
            pstyle.spfa = YxhdCustomApp.getApp().getSelfNewPickupAddress();
            pstyle.peisong_type = 1;
        }
        refreshPeisongUi();

    };

    /**
     * The chosen region, set by fillDefaultAddress or updateArea and sent both to the price
     * request and to the next screen. Either may stay null when no source supplies it.
     */
    protected String curCity, curArea;


    /**
     * Writing "city area" into address_edit is what lets checkInfo's first check pass; the dialog
     * listener calls this after each pick.
     */
    protected void updateArea(String city, String area) {

        this.curCity = city;
        this.curArea = area;

        address_edit.setText(city + " " + area);
    };




    @Override
    protected void onDestroy() {
        unregisterReceiver(closeFadan);
        super.onDestroy();
    }



    private static final int PeisongSelect_REQUESTCODE = 0x8FC0;

    private SelfPickupDialog.OnOkClickListener pickSelflistener = new SelfPickupDialog.OnOkClickListener() {

        @Override
        public void onOkClickListener(String city, String area) {

            // The dialog is dismissed before the region is applied, so the label updates once the
            // picker is gone.
            dismissDialog(SELFPICKUP_DIALOG);
            updateArea(city, area);
        }
    };


    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    public static final int SELFPICKUP_DIALOG = 0x8FAE;

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case SELFPICKUP_DIALOG:
                ArrayList<SelfPickupAddress> spalist = YxhdCustomApp.getApp().getSelfPickupAddresses().getPkAddresses();
                // An empty list is only logged; the dialog is still built with no entries.
                if (spalist.isEmpty()) {
                    System.out.println("--------------------------------------------------");
                }
                dialog = new SelfPickupDialog(this, R.style.datedialog, spalist, pickSelflistener);
                break;
            default:
                dialog = super.onCreateDialog(id, args);
        }
        return dialog;

    }

    /**
     * Fills the region, detail address and contacts. The area picked in the tool (the default
     * SArea) wins over the saved order area. For example, a chosen area "A" and a saved area "B"
     * give curArea "A", and the detail address is the saved one either way.
     */
    private void fillDefaultAddress() {

        MyAccountManager ma = YxhdCustomApp.getApp().getMyAccountManager();

        SArea sarea = YxhdCustomApp.getApp().getCoreManager().getDefaultSArea();
        String choiceArea = sarea.areaName, choiceCtyName = sarea.cityName;


        String ordercity = ma.getOrdercity(); // 城市
        String orderaddress = ma.getOrderaddress(); // 详细地址
        String orderarea = ma.getOrderarea(); // 区域

        String ordermobile = ma.getOrdermobile(); // 联系电话
        String ordername = ma.getOrdername(); // 联系人

        if (!TextUtils.isEmpty(choiceArea)) { // 工具选中的区域


            if (choiceArea.equalsIgnoreCase(orderarea)) { // 选中的

                this.curArea = orderarea;
                detail_address_edit.setText(orderaddress);

            } else { // 改变后的
                this.curArea = choiceArea;
                detail_address_edit.setText(orderaddress);
            }

        } else { // 没有在工具选区域
            detail_address_edit.setText(orderaddress);
            this.curArea = orderarea;

        }

        // The city is taken only when the chosen and saved names match, or when no city was
        // chosen. With chosen "X" and saved "Y", curCity keeps its earlier value.
        if (!TextUtils.isEmpty(choiceCtyName)) { // 用选中的
            if (choiceCtyName.equalsIgnoreCase(ordercity)) {
                this.curCity = ordercity;
            }
        } else {
            this.curCity = ordercity;
        }
        //自提算出区域 如果只有一个城市 和 id 区域
        if(TextUtils.isEmpty(orderarea)){
        	ArrayList<SelfPickupAddress> spalist = YxhdCustomApp.getApp().getSelfPickupAddresses().getPkAddresses();

        	if(spalist.size() ==1){
        		SelfPickupAddress spa = spalist.get(0);
        		this.curCity = spa.city;
        		ArrayList<SelfPickupAddress.Area> aeras = spa.areas;
        		if(aeras.size() == 1){
        			SelfPickupAddress.Area aa = aeras.get(0);
        			this.curArea = aa.aresName;
        		}
        	}
        }

        // The region label is written only when an area is known. Otherwise it stays blank and
        // checkInfo asks the user to pick one.
        if (!TextUtils.isEmpty(this.curArea)) {
            address_edit.setText(curCity + " " + curArea);
        }
        contact_edit.setText(ordername);

        contact_phone_edit.setText(ordermobile); //手机号


        // Both fallbacks depend on the saved mobile alone. When it is empty, the phone field gets
        // the username and the name field gets the account name, replacing any saved contact name.
        if (TextUtils.isEmpty(ordermobile))
            contact_phone_edit.setText(ma.getUsername());

        if (TextUtils.isEmpty(ordermobile))
            contact_edit.setText(ma.getName());


        // When the saved address or area is missing, the static last location is read. Its street
        // address fills the detail field only when its district equals "高新区".
        if (TextUtils.isEmpty(orderaddress) || TextUtils.isEmpty(orderarea)) { // 为空就定位
            YxhdCustomApp.getApp().getLocationManager();

            BDLocation location = YxhdLocatonManager.lastestLocaiont;
            if (location != null) {
                String district = location.getDistrict();


                if ("高新区".equalsIgnoreCase(district)) {
                    detail_address_edit.setText(location.getAddrStr());
                }

            }


        }


    }

    /**
     * Delivery choice for the order. A non-null spfa means a pickup store has been chosen, and
     * checkInfo requires that.
     */
    public static class PeisongStyle {

        public int peisong_type = 0; // 0 邮寄 1自提

        public SelfNewPickupAddress spfa = null;

    }

    PeisongStyle pstyle = new PeisongStyle();

    /**
     * A chosen store forces peisong_type to 1 and shows its name in brackets, e.g. name "X"
     * becomes "【X】". Without one, the row shows a prompt to pick a store.
     */
    protected void refreshPeisongUi() {
        if (pstyle.spfa == null) {
            ((TextView) findViewById(R.id.item_ziti_titel_name)).setText("请选择自提吉栈");
        } else {
            pstyle.peisong_type = 1;
            String format = "【%s】";
            TextView item_ziti_titel_info = ((TextView) findViewById(R.id.item_ziti_titel_name));
            item_ziti_titel_info.setText(String.format(format, pstyle.spfa.name));
        }
    }

    /**
     * Asks the C10_custom endpoint for the saved contact. If the mobile or name comes back empty,
     * it falls back to the local defaults; otherwise only the two contact fields are overwritten.
     */
    private void loadDefaultAddress() {
        RequestParams params = new RequestParams();
        params.put("version", "77");
        YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
            @Override
            public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
                Logger.i(TAG, "huang" + response.toString());

                String orderarea = response.optString("orderarea");
                String ordermobile = response.optString("ordermobile");
                String ordername = response.optString("ordername");
                String orderaddress = response.optString("orderaddress");

                if (TextUtils.isEmpty(ordermobile) || TextUtils.isEmpty(ordername)) {
                    fillDefaultAddress();
                } else {
                    contact_phone_edit.setText(ordermobile);
                    contact_edit.setText(ordername);
                }
            }

            @Override
            public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
                Logger.i(TAG, response.toString());

            }
        };
        YxhdHttpImpl.C10_custom(PublishBuyGoodsActivity.this, asyncHttpClient, params, response);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imageView1:
                Intent intent = new Intent(PublishBuyGoodsActivity.this, AddresslistActivity.class);
                intent.putExtra("from", "choose");
                startActivityForResult(intent, CHOOSE_ADDRESS);
                break;
            case R.id.address_edit:
                System.out.println("-------address_info------");
                showDialog(SELFPICKUP_DIALOG);
                break;
            // The price request is sent only after every field passes validation.
            case R.id.step_two_next:
                if (checkInfo()) {
                    setupNext();
                }
                break;
            case R.id.topbar_left:
                // The top-bar back button closes the screen through finisDelay.
                finisDelay();
                break;
            case R.id.peisong_zitiname_style_info:
                // The store picker opens only while no store is chosen, so once a store is set,
                // tapping this row does nothing.
                if (pstyle.spfa == null) {
                    Intent intends = new Intent(this, PeisongSelectActivity.class);
                    int idd = 0;
                    if (pstyle.spfa != null) {
                        idd = pstyle.spfa.pickupstoreid;
                    }
                    intends.putExtra("pickupstoreid", idd);
                    startActivityForResult(intends, PeisongSelect_REQUESTCODE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The returned address and contact overwrite the form. The region label and
        // curCity/curArea are left as they were.
        if (requestCode == CHOOSE_ADDRESS && resultCode == RESULT_OK && data != null) {
            String mobile = data.getStringExtra("mobile");
            String address = data.getStringExtra("address");
            String name = data.getStringExtra("name");

            detail_address_edit.setText(address);
            contact_edit.setText(name);
            contact_phone_edit.setText(mobile);
        } else if (requestCode == PeisongSelect_REQUESTCODE && resultCode == RESULT_OK) {
            if (data != null) {
                // A missing type extra defaults to PEISONG_TYPE_WULIU. Only the ZITIDIAN type
                // builds a new store from the extras; any other type keeps the previous spfa.
                int PEISONG_TYPE = data.getIntExtra(PeisongSelectActivity.PEISONG_TYPE_KEY, PeisongSelectActivity.PEISONG_TYPE_WULIU);
                pstyle.peisong_type = PEISONG_TYPE; // 0是邮寄 1是自提
                if (PEISONG_TYPE == PeisongSelectActivity.PEISONG_TYPE_ZITIDIAN) {
                    pstyle.spfa = new SelfNewPickupAddress();
                    pstyle.spfa.address = data.getStringExtra("address");
                    pstyle.spfa.name = data.getStringExtra("name");
                    pstyle.spfa.distance = data.getStringExtra("distance");
                    pstyle.spfa.time = data.getStringExtra("time");
                    pstyle.spfa.tel = data.getStringExtra("tel");
                    pstyle.spfa.pickupstoreid = data.getIntExtra("pickupstoreid", 0);

                    Logger.i(TAG, pstyle.spfa.toString());

                }

            }
            // Runs even when data is null. If a store is still set, the refresh sets the type back
            // to 1, whatever type was returned.
            refreshPeisongUi();
        }


        // The base class sees every result after this screen has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The first failing check wins, in this order: region, detail address, contact name, phone,
     * store. Values are trimmed, so text made only of spaces counts as empty.
     */
    private boolean checkInfo() {
        boolean canNext = false;
        if (TextUtils.isEmpty(address_edit.getText().toString().trim())) {
            showToast("请选择您所在的区域！");
        } else if (TextUtils.isEmpty(detail_address_edit.getText().toString().trim())) {
            showToast("请填写详细地址！");
        } else if (TextUtils.isEmpty(contact_edit.getText().toString().trim())) {
            showToast("请填写联系人名称！");
        } else if (TextUtils.isEmpty(contact_phone_edit.getText().toString().trim())) {
            showToast("请填写联系电话！");
        } else if (pstyle.spfa == null) {
            showToast("请选择自提吉栈");
        } else {
            canNext = true;
        }
        return canNext;
    }

    private void setupNext() {
        checkAddress();

    }

    /**
     * mData's fields form the base parameters, then the form values, region and store id are added
     * after them. checkInfo has already ensured pstyle.spfa is non-null. Any exception here is
     * printed and no request is sent.
     */
    private void checkAddress() {

        try {
            StringBuilder goodsinfo = new StringBuilder();
            Intent intent = getIntent();

            if (intent != null) {

                Map m = UIUtils.JSONToMap(mData);
                RequestParams params = new RequestParams(m);

                params.put("address", detail_address_edit.getText().toString().trim());
                params.put("city", this.curCity);
                params.put("area", this.curArea);
                params.put("contactname", contact_edit.getText().toString().trim());
                params.put("contactmobile", contact_phone_edit.getText().toString().trim());
                // Read with opt, so the value is null when mData has no plantsid.
                params.put("plantsid", mData.opt("plantsid"));
                params.put("pickupstoreid", pstyle.spfa.pickupstoreid);

                YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

                    @Override
                    public void onStart() {
                        // onStart and onFinish bracket the request with the progress indicator.
                        showProgress();
                    }

                    @Override
                    public void onFinish() {
                        dissProgress();
                    }

                    @Override
                    public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
                        dissProgress();
                        // Success passes the server's pricing response straight on to the next
                        // screen.
                        startThree(response);
                    }

                    @Override
                    public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
                        Logger.i(TAG, response.toString());
                        try {
                            // Shows the server's "msg" text. If that key is absent, the
                            // JSONException is only printed and no toast appears.
                            Toast.makeText(PublishBuyGoodsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                YxhdHttpImpl.computeGoodsPrice(PublishBuyGoodsActivity.this, asyncHttpClient, params, response);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    };

    /**
     * Missing price fields come through optDouble as NaN, and a missing isuseracc through optInt
     * as 0. The response must carry a pickupstore object, because the store fields sent on come
     * from it rather than from pstyle.
     */
    protected void startThree(JSONObject response) {

        Logger.i(TAG, response.toString());
        int isuseracc = response.optInt("isuseracc");
        double totalprice= response.optDouble("totalprice");
        double orgprice= response.optDouble("org_price");
		double acc_payamt = response.optDouble("acc_payamt");
		double online_payamt = response.optDouble("online_payamt");

        Intent intent = new Intent(PublishBuyGoodsActivity.this, PublishPreBuyGoodsActivity.class);

        JSONArray coupondataArray = response.optJSONArray("coupondata");

        // The coupon list is passed as a JSON string only when the response contains it.
        if (coupondataArray != null) {
            intent.putExtra("coupondata", coupondataArray.toString());
        }

        intent.putExtra("jsonObject", mData.toString());

        JSONObject pick = response.optJSONObject("pickupstore");

        int pickupstoreid = pick.optInt("pickupstoreid");
        String pickupstorename =  pick.optString("name");
        String pickupstoreaddr =  pick.optString("address");
        String pickupstoretime =  pick.optString("time");
        String reduce_remark =  pick.optString("reduce_remark");
        String pickupstoretel =  pick.optString("tel");


        intent.putExtra("pickupstoreid", pickupstoreid);
        intent.putExtra("pickupstorename", pickupstorename);
        intent.putExtra("pickupstoreaddr", pickupstoreaddr);
        intent.putExtra("pickupstoretime", pickupstoretime);
        intent.putExtra("reduce_remark", reduce_remark);
        intent.putExtra("pickupstoretel", pickupstoretel);
        intent.putExtra("isuseracc", isuseracc);
        intent.putExtra("totalprice", totalprice);
        intent.putExtra("org_price", orgprice);
        intent.putExtra("acc_payamt", acc_payamt);
        intent.putExtra("online_payamt", online_payamt);
        // The region and contact values are the same ones sent in the price request, read again
        // from the current state.
        intent.putExtra("city", this.curCity);
        intent.putExtra("area", this.curArea);
        intent.putExtra("address", detail_address_edit.getText().toString().trim());
        intent.putExtra("contactname", contact_edit.getText().toString().trim());
        intent.putExtra("contactmobile", contact_phone_edit.getText().toString().trim());


        startActivity(intent);

    }

}
