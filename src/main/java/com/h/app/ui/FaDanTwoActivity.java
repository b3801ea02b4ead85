/*
 * Second step of placing an order for clothes: it collects the pickup area, detailed address,
 * contact name and phone, a tip and an optional voice note, plus a delivery mode and pickup and
 * return times, then asks the server to check the address. Order context (clothes, start type,
 * activity id, remarks) arrives on the launching Intent; onCreate reads it, fills defaults from
 * the account manager, app state and last location, and wires the views. Child screens report back
 * through onActivityResult, which updates the shared pstyle holder and then refreshes the delivery
 * and time panels. When checkaddress answers isinrange 1, the form, prices and coupon data are
 * added to that same Intent and passed to the third step.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.WebViewActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.model.ClothType;
import com.h.app.model.SArea;
import com.h.app.ui.widget.MyRecorder;
import com.h.app.ui.widget.VUMeter;
import com.h.app.ui.widget.picker.DateBody;
import com.h.app.ui.widget.picker.HuodongNewDateDialog;
import com.h.app.ui.widget.picker.NewDateDialog;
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
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaDanTwoActivity extends BaseActivity implements OnClickListener,
		OnLongClickListener {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; SELFPICKUP_DIALOG is
	 * the id used with showDialog and onCreateDialog.
	 */
	public static final int CHOOSE_ADDRESS = 1027;
	public static final int Add_Service = 1028;
	public static final int Pick_ReachHome = 1030;
	public static final int SELFPICKUP_DIALOG = 36782;
	private static final String TAG = "FaDanTwoActivity.class";
	private Button step_two_next;

	/**
	 * Passed to the pickup date dialog as its list of choices. initDataFromIntent overwrites it
	 * with the "dataList" extra, so it is null if that extra is absent.
	 */
	private String dataList = "";
	/**
	 * Forwarded unchanged to OtherServiceActivity; it is not parsed here.
	 */
	private String serviceList = "";

	private TextView address_edit;
	private EditText detail_address_edit;
	private EditText contact_edit;
	private EditText contact_phone_edit;

	private EditText tip_edit;

	/**
	 * Lives inside voiceView and is handed to the recorder, so the recording dialog can show the
	 * level while the user speaks.
	 */
	private VUMeter uvMeter;
	private MyRecorder recorder;
	private View voiceView;
	/**
	 * Built on the first recording start and then reused; it only ever shows voiceView.
	 */
	private AlertDialog voiceRecordDialog;

	/**
	 * Date picker for start type 0. It is rebuilt on each tap and nulled once a date is chosen.
	 */
	private NewDateDialog dateDlg;
	private View step_can;
	private View self_can;
	private View rl_change_pick_can;

	private TextView yuyue_edit_info_tip;

	private TextView yuyue_song_edit_info_tip;

	private View loc_tip_info;
	protected String curCity;
	protected String curArea;
	private double wash_freight;
	/**
	 * Copy of the incoming "cloths" list, one entry per cloth type with its tmpCount; checkAddress
	 * serialises it for the server.
	 */
	private ArrayList<ClothType> clothes;
	private SelfNewPickupAddresses selfpickupaddresses;
	/**
	 * One entry per single piece, each with number 1, built in onCreate. An OtherServiceActivity
	 * result replaces the whole list, and the list is passed on to the third step as
	 * "specialcontent".
	 */
	private ArrayList<ClothType> specialContentArrayList = new ArrayList<ClothType>();

	/**
	 * One client shared by every request this screen sends.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * 0, 1 or 2, taken from the intent. It selects the title, which time dialog opens, whether a
	 * pickup time is required, and which time extras reach the next step.
	 */
	private int startType = 0;

	private int dday = 2;

	/**
	 * Pickup time dialog for start types 1 and 2; the field is cleared whenever the dialog closes
	 * through okHuodongListener.
	 */
	private HuodongNewDateDialog huoDongdateDlg;

	/**
	 * Return time dialog, built from the date list that getorderbacktime returns.
	 */
	private HuodongNewDateDialog songyiDateDlog;

	/**
	 * Text shown in both delivery rows while delivery type 0 is selected.
	 */
	private String default_dispatch;

	private String pubulish_remark_text;

	private String pubulish_remark_url;

	private Dialog rangeDlg;

	private Dialog deleteVoiceDialg;

	/**
	 * The value "-999" switches the title and adds rewash_orderid to both server requests and to
	 * the next step.
	 */
	private String subactivityid;

	private String orderid;

	private String acticityid;

	private String activityname;

	private String repair_remark;

	private String repair_remark_text;

	private String repair_remark_url;

	/**
	 * Shows the recording dialog while MyRecorder records and closes it when recording finishes.
	 */
	private MyRecorder.OnRcorderListener onRcorderListener = new MyRecorder.OnRcorderListener() {
		@Override
		public void onRecordStarted() {
			// The AlertDialog is created once and reused. setContentView comes after show()
			// because showing an AlertDialog for the first time installs its default layout, which
			// would otherwise replace voiceView.
			if (voiceRecordDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FaDanTwoActivity.this);
				voiceRecordDialog = builder.create();
				voiceRecordDialog.show();
				voiceRecordDialog.setCanceledOnTouchOutside(false);
				voiceRecordDialog.setContentView(voiceView);

			} else {
				voiceRecordDialog.show();
			}
		}

		@Override
		public void onRecordFinished(long time) {
			// A RuntimeException from dismiss is swallowed, so finishing a recording cannot crash
			// the screen.
			try {
				voiceRecordDialog.dismiss();
			} catch (RuntimeException e) {
			}
			// A recording shorter than 1 unit of MyRecorder's length only produces a toast asking
			// for more; nothing else changes here.
			if (time < 1) {
				Toast.makeText(FaDanTwoActivity.this, "还是多说点吧！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private TextView yueyue_info_star;
	/**
	 * Fired by the pickup area dialog: it closes the managed dialog through dismissDialog, then
	 * writes city and area into curCity, curArea and the area text.
	 */
	private SelfPickupDialog.OnOkClickListener pickSelflistener = new SelfPickupDialog.OnOkClickListener() {
		@Override
		public void onOkClickListener(String city, String area) {
			dismissDialog(SELFPICKUP_DIALOG);
			updateArea(city, area);
		}
	};

	/**
	 * Used by the type 0 date dialog. A non-null choice only closes the dialog; the DateBody is
	 * not stored, and a null choice leaves the dialog open.
	 */
	@Deprecated
	NewDateDialog.OnOkClickListener okListener = new NewDateDialog.OnOkClickListener() {
		@Override
		public void onOkClickListener(DateBody dbody) {
			if (dbody != null) {

				// The finally block clears dateDlg even when dismiss throws, so the next tap
				// builds a fresh dialog.
				try {
					dateDlg.dismiss();
				} catch (RuntimeException e) {
					return;
				} finally {
					dateDlg = null;
				}
			}
		}
	};

	private DateBody quyiDbBody;

	private DateBody songyiDbBody;

	protected int mHour;

	/**
	 * Stores the chosen pickup time and shows it. Hour 25 is passed through as the hour value "25"
	 * and kept in mHour; loadSongyiDateFromServer and startThree then send an empty time instead
	 * of a formatted one.
	 */
	HuodongNewDateDialog.OnOkClickListener okHuodongListener = new HuodongNewDateDialog.OnOkClickListener() {
		@Override
		public void onOkClickListener(DateBody dbBody) {
			quyiDbBody = dbBody;

			if (dbBody != null) {
				int startHour = dbBody.startHour;
				if (startHour == 25) {
					updateDisplay(true, dbBody.presetdelayhour,
							dbBody.dayDisplay, dbBody.dayValue,
							dbBody.dispHour, startHour + "");
					mHour = startHour;
				} else {
					mHour = dbBody.startHour;
					updateDisplay(false, dbBody.presetdelayhour,
							dbBody.dayDisplay, dbBody.dayValue,
							dbBody.dispHour,
							new StringBuilder().append(dbBody.startHour)
									.toString());
				}

				// The return time is derived from the pickup time, so any earlier return choice is
				// cleared. A cleared return time is then sent as null in order_song_time_real.
				yuyue_song_edit_info_tip.setText("");
				yuyue_song_edit_info_tip_string = null;
				try {
					huoDongdateDlg.dismiss();
				} catch (RuntimeException e) {
					return;
				} finally {
					huoDongdateDlg = null;
				}
			} else {
				// A null choice still stores null in quyiDbBody and closes the dialog, which makes
				// loadSongyiDateFromServer ask for a pickup time again.
				try {
					huoDongdateDlg.dismiss();
				} catch (RuntimeException e) {
					return;
				} finally {
					huoDongdateDlg = null;
				}
			}
		}
	};

	private String yuyue_edit_info_tip_string;
	private String yuyue_song_edit_info_tip_string;

	/**
	 * Stores the chosen return time, even when it is null, and shows it. The dialog is closed only
	 * when a value was chosen.
	 */
	private HuodongNewDateDialog.OnOkClickListener okSongyiListener = new HuodongNewDateDialog.OnOkClickListener() {
		@Override
		public void onOkClickListener(DateBody dateBody) {
			songyiDbBody = dateBody;
			if (dateBody != null) {
				updateDisplaySonyi(dateBody);
				try {
					songyiDateDlog.dismiss();
				} catch (RuntimeException e) {
					return;
				} finally {
					songyiDateDlog = null;
				}
			}
		}
	};

	/**
	 * Passed to both date dialogs. When it is 1, a type 2 order also checks isActivityEnd before
	 * the pickup dialog opens.
	 */
	private int istoday = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fadan_two);

		Intent intent = getIntent();
		// The "cloths" extra must be present: copying a null list throws and the screen never
		// opens.
		final ArrayList<ClothType> tmplist = intent
				.getParcelableArrayListExtra("cloths");
		clothes = new ArrayList<ClothType>(tmplist);
		// Expands each cloth type into single pieces. For example, a type with tmpCount 3 adds
		// three entries with the same clothid and clothname, each with number 1; a type with
		// tmpCount 0 adds none.
		for (ClothType clothType : tmplist) {
			for (int i = 1; i <= clothType.tmpCount; i++) {
				ClothType type = new ClothType();
				type.clothid = clothType.clothid;
				type.clothname = clothType.clothname;
				type.number = 1;
				specialContentArrayList.add(type);
			}
		}
		selfpickupaddresses = YxhdCustomApp.getApp()
				.getNewSelfPickupAddresses();
		step_can = findViewById(R.id.step_two);

		// Runs first so its request can proceed while the rest of the views are set up.
		loadUserInfo(asyncHttpClient);
		findViewById(R.id.hung_title_star).setVisibility(View.INVISIBLE);
		findViewById(R.id.imageView112121).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FaDanTwoActivity.this,
								WebViewActivity.class);
						intent.putExtra("web_url",
								"http://help.example:9001/help.html");
						intent.putExtra("title", "配送说明");
						FaDanTwoActivity.this.startActivity(intent);
					}
				});
		findViewById(R.id.otherservice).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FaDanTwoActivity.this,
								OtherServiceActivity.class);
						if (specialContentArrayList != null) {
							intent.putParcelableArrayListExtra(
									"clothes",
									specialContentArrayList);
						}
						intent.putExtra("serviceList", serviceList);
						intent.putExtra("pubulish_remark_text",
								pubulish_remark_text);
						intent.putExtra("pubulish_remark_url",
								pubulish_remark_url);
						
						intent.putExtra("repair_remark", repair_remark);
						intent.putExtra("repair_remark_text", repair_remark_text);
						intent.putExtra("repair_remark_url", repair_remark_url);
						startActivityForResult(intent, Add_Service);
					}
				});
		self_can = findViewById(R.id.self_can);
		rl_change_pick_can = findViewById(R.id.rl_change_pick_can);
		peisong_zitiname_style_info = findViewById(R.id.peisong_zitiname_style_info);
		// When store pickup exists, the notice text is shown. The change row opens
		// PeisongSelectActivity only if sub pickup is supported; otherwise it only toasts which
		// clothes are not supported.
		if (selfpickupaddresses.isExistSelfPickup()) {
			self_can.setVisibility(View.VISIBLE);
			TextView item_ziti_titel_info = (TextView) findViewById(R.id.item_ziti_titel_info);
			item_ziti_titel_info.setText(selfpickupaddresses.getPickupstorenotice());
			if (selfpickupaddresses.isSubSelfPickup()) {
				rl_change_pick_can.setOnClickListener(this);
			} else {
				rl_change_pick_can.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast("非常抱歉"+selfpickupaddresses.getNtSubClothName()+"不支持吉栈自提！");
					}
				});

			}
		} else {
			// Without any pickup store, delivery type 0 is forced and the store-name row is
			// hidden.
			self_can.setVisibility(View.VISIBLE);
			pstyle.peisong_type = 0;
			findViewById(R.id.peisong_zitiname_style_info).setVisibility(
					View.GONE);
			
			TextView item_ziti_titel_info = (TextView) findViewById(R.id.item_ziti_titel_info);
			item_ziti_titel_info.setText(default_dispatch);
			
			TextView item_reach_home = (TextView) findViewById(R.id.item_reach_home);
			item_reach_home.setText(default_dispatch);
		}
		peisong_style_info = findViewById(R.id.peisong_style_info);
		peisong_style_info.setOnClickListener(this);
		yuyue_edit_info_tip = (TextView) findViewById(R.id.yuyue_edit_info_tip);
		yuyue_song_edit_info_tip = (TextView) findViewById(R.id.yuyue_song_edit_info_tip);
		findViewById(R.id.yuyue_song_edit_info).setOnClickListener(this);
		loc_tip_info = findViewById(R.id.loc_tip_info);
		loc_tip_info.setOnClickListener(this);
		voiceView = LayoutInflater.from(this).inflate(
				R.layout.voice_recording_mask, null);
		uvMeter = (VUMeter) voiceView.findViewById(R.id.uvMeter);
		address_edit = (TextView) findViewById(R.id.address_edit);
		address_edit.setOnClickListener(this);
		detail_address_edit = (EditText) findViewById(R.id.detail_address_edit);
		detail_address_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					detail_address_edit.setHint("例:天府二街川威大厦8栋8单元8号");
				} else {
					detail_address_edit.setHint("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		contact_edit = (EditText) findViewById(R.id.contact_edit);
		contact_phone_edit = (EditText) findViewById(R.id.contact_phone_edit);
		tip_edit = (EditText) findViewById(R.id.tip_edit);

		recorder = (MyRecorder) findViewById(R.id.recorder);
		recorder.setOnLongClickListener(this);
		recorder.setOnRcorderListener(onRcorderListener);

		recorder.uvMeter(uvMeter);

		step_two_next = (Button) findViewById(R.id.step_two_next);
		step_two_next.setOnClickListener(this);
		findViewById(R.id.imageView11111).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FaDanTwoActivity.this,
								AddresslistActivity.class);
						intent.putExtra("from", "choose");
						startActivityForResult(intent, CHOOSE_ADDRESS);
					}
				});
		// Must come after yuyue_edit_info_tip is looked up, because it calls setYuYueOrLiJI, which
		// writes to that view. It also sets startType, which the title choice below reads.
		initDataFromIntent();
		initTopbar(this);
		if (getStartType() == 0) {
			setTopbarTitle("立即洗衣");
		} else if (getStartType() == 1) {
			setTopbarTitle("预约洗衣");
		} else if (getStartType() == 2) {
			setTopbarTitle(activityname);
			subactivityid = getIntent().getStringExtra("subactivityid");
			if ("-999".equalsIgnoreCase(subactivityid)) {
				setTopbarTitle("订单重洗");
				orderid = getIntent().getStringExtra("orderid");
			}
		}
		fillDefaultAddress();
		// The range check runs only when a location is already cached; otherwise the out-of-range
		// tip keeps its layout visibility.
		if (YxhdLocatonManager.lastestLocaiont != null) {
			checklocation(YxhdLocatonManager.lastestLocaiont.getLongitude(),
					YxhdLocatonManager.lastestLocaiont.getLatitude());
		}
		// Registers closeFadan for this action; onDestroy unregisters it, so the two calls must
		// stay paired.
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		registerReceiver(closeFadan, filter);
		// A pickup store kept in app state overrides the earlier choice, switching to type 1. A
		// default_reachhome of "1" also preselects home pickup. This throws if default_reachhome
		// is null.
		if (YxhdCustomApp.getApp().getSelfNewPickupAddress() != null) {
			pstyle.spfa = YxhdCustomApp.getApp()
					.getSelfNewPickupAddress();
			pstyle.peisong_type = 1;
			if (pstyle.spfa.default_reachhome
					.equalsIgnoreCase("1")) {
				pstyle.spfa.isReachHome = true;
			}
		}
		// These extras are read after the branch above has run, so only the later refreshPeisongUi
		// call puts default_dispatch into the type 0 rows.
		default_dispatch = intent.getStringExtra("default_dispatch");
		
		pubulish_remark_text = intent.getStringExtra("pubulish_remark_text");
		pubulish_remark_url = intent.getStringExtra("pubulish_remark_url");
		
		repair_remark= 	intent.getStringExtra("repair_remark");
		repair_remark_text= 	intent.getStringExtra("repair_remark_text");
		repair_remark_url= 	intent.getStringExtra("repair_remark_url");
		
		
		
		dispProductInfo(pubulish_remark_text,pubulish_remark_url);
		refreshPeisongUi();
		refrehTimeCan();
	}

	/**
	 * Hides the whole remark panel when the text is empty; otherwise a tap opens the url in a web
	 * view with an empty title.
	 */
	protected void dispProductInfo(String pubulish_remark_text,
			final String pubulish_remark_url) {
		TextView text_disp_info = (TextView) step_can
				.findViewById(R.id.text_disp_info);
		text_disp_info.setText(pubulish_remark_text);
		if (TextUtils.isEmpty(pubulish_remark_text)) {
			step_can.setVisibility(View.GONE);
		} else {
			step_can.setVisibility(View.VISIBLE);
		}
		step_can.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FaDanTwoActivity.this,
						WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("web_url", pubulish_remark_url);
				UIUtils.startWebActivity(FaDanTwoActivity.this, intent );
			}
		});
	}

	/**
	 * The text is "city area" with a single space. checkAddress strips every space from it before
	 * building the address string.
	 */
	protected void updateArea(String city, String area) {
		curCity = city;
		curArea = area;
		address_edit.setText("" + city + " " + area);
	}

	/**
	 * Unregisters the receiver that onCreate registered.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeFadan);
		super.onDestroy();
	}

	/**
	 * Managed dialog: showDialog calls this only the first time the id is shown and reuses the
	 * dialog after that, so the pickup address list is read once per activity instance.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case SELFPICKUP_DIALOG:
			ArrayList<SelfPickupAddress> spalist = YxhdCustomApp
					.getApp().getSelfPickupAddresses().getPkAddresses();
			if (spalist.isEmpty()) {
				System.out.println("--------------------------------------------------");
			}
			dialog = new SelfPickupDialog(this, R.style.datedialog, spalist,
					pickSelflistener);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * Sends the coordinates to D1_custom. A true reply hides loc_tip_info; a false reply shows it,
	 * and tapping it opens the range screen.
	 */
	protected void checklocation(double lon, double lat) {
		RequestParams params = new RequestParams();
		params.put("lon", Double.valueOf(lon));
		params.put("lat", Double.valueOf(lat));
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				refreshLocaitonUi("");
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				refreshLocaitonUi("您所在的区域不在服务范围内！");
			}

		};
		YxhdHttpImpl.D1_custom(this, asyncHttpClient, params, response);
	}

	/**
	 * Posting to the view runs the change on the UI thread. Only whether the text is empty
	 * matters; the text itself is never displayed.
	 */
	protected void refreshLocaitonUi(final String response) {
		loc_tip_info.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(response)) {
					loc_tip_info.setVisibility(View.GONE);
				} else {
					loc_tip_info.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds the starting address and contact values. The default area wins over the saved order
	 * area; for example, default "A" and saved "B" give curArea "A", while the detail text still
	 * comes from the saved order. When both city names are present but differ, curCity is left
	 * unchanged.
	 */
	private void fillDefaultAddress() {
		MyAccountManager ma = YxhdCustomApp.getApp()
				.getMyAccountManager();
		SArea sarea = YxhdCustomApp.getApp().getCoreManager()
				.getDefaultSArea();
		
		String choiceArea = sarea.areaName;
		String choiceCtyName = sarea.cityName;
		
		String ordercity = ma.getOrdercity();
		String orderaddress = ma.getOrderaddress();
		String orderarea = ma.getOrderarea();

		String ordermobile = ma.getOrdermobile();
		String ordername = ma.getOrdername();
		
		if (!TextUtils.isEmpty(choiceArea)) {
			if (choiceArea.equalsIgnoreCase(orderarea)) {
				curArea = orderarea;
				detail_address_edit.setText(orderaddress);
			}else{
				curArea = choiceArea;
				detail_address_edit.setText(orderaddress);
			}
		} else {
			detail_address_edit.setText(orderaddress);
			curArea = orderarea;
		}
		if (!TextUtils.isEmpty(choiceCtyName)) {
			if (choiceCtyName.equalsIgnoreCase(ordercity)) {
				curCity = ordercity;
			}
		} else {
			curCity = ordercity;
		}
		
		// With no saved area, a single pickup address that has a single area supplies both the
		// city and the area; with more than one, nothing is chosen.
		if (TextUtils.isEmpty(orderarea)) {
			ArrayList<SelfPickupAddress> spalist = YxhdCustomApp
					.getApp().getSelfPickupAddresses().getPkAddresses();
			if (spalist.size() == 1) {
				SelfPickupAddress spa = spalist.get(0);
				 curCity = spa.city;
				 ArrayList<SelfPickupAddress.Area> aeras = spa.areas;
				 if (aeras.size() == 1 ) {
					 SelfPickupAddress.Area aa = aeras.get(0);
					 curArea = aa.aresName;
				}
			}
		} 
		
		// The area text is filled only once an area is known, so checkInfo still rejects the form
		// until the user picks one.
		if (!TextUtils.isEmpty(curArea)) {
			address_edit.setText("" + curCity + " " + curArea);
		}

		contact_edit.setText(ordername);
		contact_phone_edit.setText(ordermobile);
		// An empty saved phone falls back to the account username, and an empty saved name falls
		// back to the account name.
		if (TextUtils.isEmpty(ordermobile)) {
			contact_phone_edit.setText(ma.getUsername());
		}
		if (TextUtils.isEmpty(ordername)) {
			contact_edit.setText(ma.getName());
		}
		// If the saved address or area is missing and the last location lies in one fixed
		// district, that location's address string becomes the detail address.
		if (TextUtils.isEmpty(orderaddress) || TextUtils.isEmpty(orderarea)) {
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
	 * Asks C10_custom for the saved order contact. If the reply lacks a phone or a name, it falls
	 * back to fillDefaultAddress, which refills every field.
	 */
	private void loadDefaultAddress() {
		RequestParams params = new RequestParams();
		params.put("version", "77");
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, "huang" + response.toString());
				String orderarea = response.optString("orderarea");
				String ordermobile = response.optString("ordermobile");
				String ordername = response.optString("ordername");
				String orderaddress = response.optString("orderaddress");

				if (TextUtils.isEmpty(ordermobile)
						|| TextUtils.isEmpty(ordername)) {
					fillDefaultAddress();
				} else {
					contact_phone_edit.setText(ordermobile);
					contact_edit.setText(ordername);
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, "" + response.toString());
			}

		};

		YxhdHttpImpl.C10_custom(this, asyncHttpClient, params, response);
	}

	/**
	 * Type 0 date dialog bound to okListener.
	 */
	protected NewDateDialog createDateDlg() {
		NewDateDialog dataDlg = new NewDateDialog(this, R.style.datedialog,
				okListener);
		return dataDlg;
	}

	/**
	 * The display uses the human-readable parts, while the string sent to the server uses the
	 * values. For example, dayValue D and startHour 14 give "D 14:00".
	 */
	protected void updateDisplaySonyi(DateBody dateBody) {
		yuyue_song_edit_info_tip.setText(dateBody.dayDisplay + " "
				+ dateBody.dispHour);
		yuyue_song_edit_info_tip_string = dateBody.dayValue + " "
				+ dateBody.startHour + ":00";
		yuyue_song_edit_info_tip.setHint("");
	}

	/**
	 * Pickup dialog bound to okHuodongListener, using dataList as its choices.
	 */
	protected HuodongNewDateDialog createHuodongDateDlg(int istoday2) {
		HuodongNewDateDialog dataDlg = new HuodongNewDateDialog(this,
				R.style.datedialog, okHuodongListener, istoday2, dataList);
		return dataDlg;
	}

	/**
	 * Return dialog bound to okSongyiListener; its day choices come from the server reply.
	 */
	protected HuodongNewDateDialog createSongyiDateDlg(int istoday2,
			String songyiListdate) {
		HuodongNewDateDialog dataDlg = new HuodongNewDateDialog(this,
				R.style.datedialog, okSongyiListener, istoday2, songyiListdate);
		return dataDlg;
	}

	/**
	 * Only dayDisplay, hourDisplay, dayValue and hourValue are used. Value D with hour "9" becomes
	 * "D 9:00", and hour "25" becomes "D 25:00".
	 */
	protected void updateDisplay(boolean isHuodong, int delayhour,
			String dayDisplay, String dayValue, String hourDisplay,
			String hourValue) {
		yuyue_edit_info_tip.setText(dayDisplay + " " + hourDisplay);
		yuyue_edit_info_tip_string = dayValue + " " + hourValue + ":00";
	}

	public int getStartType() {
		return startType;
	}

	public void setStartType(int startType) {
		this.startType = startType;
	}

	/**
	 * Reads the order context from the intent. A missing "cloths" list throws in the logging loop.
	 * dday defaults to 2 and istoday defaults to 1.
	 */
	private void initDataFromIntent() {
		Intent intent = getIntent();
		dataList = intent.getStringExtra("dataList");
		serviceList = intent.getStringExtra("serviceList");
		int type = intent.getIntExtra("立即or预约", 0);
		acticityid = getIntent().getStringExtra("activityid");
		setStartType(type);
		final ArrayList<ClothType> tmplist = intent
				.getParcelableArrayListExtra("cloths");
		int sum = intent.getIntExtra("sunmcount", 0);
		double sum_wash_discount_price = intent.getDoubleExtra(
				"sum_wash_discount_price", 0);
		wash_freight = intent.getDoubleExtra("wash_freight", 0);
		dday = intent.getIntExtra("dday", 2);
		istoday = intent.getIntExtra("istoday", 1);

		for (ClothType c : tmplist) {
			Logger.i(TAG, c.toString());
		}
		Logger.i(TAG, " , sum :" + sum);
		Logger.i(TAG, " , sum_wash_discount_price :" + sum_wash_discount_price);
		setYuYueOrLiJI(type);
		activityname = intent.getStringExtra("activityname");
	}

	/**
	 * Stops any voice playback when the screen leaves view.
	 */
	@Override
	protected void onStop() {
		if (recorder != null) {
			recorder.stopPlay();
		}
		super.onStop();
	}

	/**
	 * Type 0 hides the time icon and puts a fixed notice into the time text. Other types hide the
	 * order-type tip and make the time row open a picker.
	 */
	private void setYuYueOrLiJI(int type) {
		if (type == 0) {
			findViewById(R.id.imageView2).setVisibility(View.GONE);
			yuyue_edit_info_tip.setText("下单成功后半小时内上门取件，请耐心等待哦！");
		} else {
			findViewById(R.id.order_type_tip).setVisibility(View.GONE);
			findViewById(R.id.yuyue_edit_info).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageView1:
			Intent intent = new Intent(this, AddresslistActivity.class);
			intent.putExtra("from", "choose");
			startActivityForResult(intent, CHOOSE_ADDRESS);
			break;
		case R.id.loc_tip_info:
			startRangeUi();
			break;

		case R.id.address_edit:
			System.out.println("-------address_info------");
			showDialog(SELFPICKUP_DIALOG);
			break;
		// Each tap dismisses any previous dialog, ignoring failures, and builds a new one. Type 2
		// refuses when istoday is 1 and the activity has ended. Type 0 opens its picker only
		// inside working hours.
		case R.id.yuyue_edit_info:
			if (getStartType() == 2) {
				if (istoday == 1 && isActivityEnd()) {
					showToast("今天的活动已经结束！");
					return;
				}
				if (huoDongdateDlg != null) {
					try {
						huoDongdateDlg.dismiss();
					} catch (RuntimeException re) {
					}
				}
				huoDongdateDlg = createHuodongDateDlg(istoday);

				if (huoDongdateDlg != null)
					huoDongdateDlg.show();
			} else if (getStartType() == 1) {
				if (dateDlg != null) {
					try {
						dateDlg.dismiss();
					} catch (RuntimeException re) {
					}
				}
				huoDongdateDlg = createHuodongDateDlg(istoday);
				huoDongdateDlg.show();
			} else {
				if (isTodayLijiOngoning()) {
					if (dateDlg != null) {
						try {
							dateDlg.dismiss();
						} catch (RuntimeException re) {
						}
					}
					dateDlg = createDateDlg();
					dateDlg.show();
				}
			}
			break;
		// The return time list comes from the server, so this only starts a request.
		case R.id.yuyue_song_edit_info:
			loadSongyiDateFromServer();
			break;
		// Validation must pass before the address check request is sent.
		case R.id.step_two_next:
			if (checkInfo()) {
				setupNext();
			}
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		// Choosing this row selects delivery type 0 and shows the time panel again.
		case R.id.peisong_style_info:
			pstyle.peisong_type = 0;
			refreshPeisongUi();
			refrehTimeCan();
			break;
		// Passes the current store id, or 0 when none is chosen, so PeisongSelectActivity can mark
		// it.
		case R.id.rl_change_pick_can:
			Intent intent1 = new Intent(this, PeisongSelectActivity.class);
			int idd = 0;
			if (pstyle.spfa != null) {
				idd = pstyle.spfa.pickupstoreid;
			}
			intent1.putExtra("activityid",getIntent().getStringExtra("activityid"));
			intent1.putExtra("pickupstoreid", idd);
			startActivityForResult(intent1, PeisongSelect_REQUESTCODE);
			break;
		}
	}

	/**
	 * A pickup time is required first. The request carries the activity, area, address and
	 * clothes, with each cloth's number taken from tmpCount. Progress is shown in onStart and
	 * hidden in onFinish.
	 */
	private void loadSongyiDateFromServer() {
		if (quyiDbBody == null) {
			showToast("请先设置取衣时间！");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("activityid", acticityid);
		params.put("city", curCity);
		params.put("area", curArea);
		params.put("address", detail_address_edit.getText().toString());
		Intent intent = getIntent();
		if (intent != null) {

			JSONArray jsonArray = new JSONArray();
			final ArrayList<ClothType> tmplist = intent
					.getParcelableArrayListExtra("cloths");
			// Reads the "cloths" extra again rather than the clothes field; a null list throws
			// here.
			for (ClothType c : tmplist) {
				JSONObject json = new JSONObject();
				try {
					json.put("number", c.tmpCount);
					json.put("clothid", c.clothid);
					json.put("dday", c.dday);
					jsonArray.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			params.put("clothes", jsonArray.toString());

			if (getStartType() == 2) {
				if ("-999".equalsIgnoreCase(subactivityid)) {
					params.put("rewash_orderid", orderid);
				}
			}
			// Hour 25 sends an empty presettime. Otherwise dayValue must be set, and for example D
			// with hour 10 is sent as "D 10:00".
			if (mHour == 25) {
				params.put("presettime", "");
			} else {
				if (quyiDbBody.dayValue == null) {
					showToast("请先设置取衣时间！");
					return;
				}
				params.put("presettime", quyiDbBody.dayValue + " "
						+ quyiDbBody.startHour + ":00");
			}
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
					Logger.d(TAG, response.toString());
					final String datelist = response.optString("datelist");
					showSongyiDialog(datelist);
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.d(TAG, response.optString("msg"));
				}
			};

			YxhdHttpImpl.getorderbacktime(this, asyncHttpClient, params,
					response);
		}
	}

	/**
	 * An old dialog is dismissed only if it is still showing. istoday is always 0 for the return
	 * dialog.
	 */
	protected void showSongyiDialog(final String songyiListdate) {
		if (songyiDateDlog != null) {
			if (songyiDateDlog.isShowing()) {
				songyiDateDlog.dismiss();
				songyiDateDlog = null;
			}
		}
		songyiDateDlog = createSongyiDateDlg(0, songyiListdate);
		songyiDateDlog.show();
	}

	/**
	 * Draws the delivery choice from pstyle. Type 0 gives check1 payselect_o and check2
	 * payselect_i. Type 1 swaps them, unless the store's isReachHome is set, in which case the
	 * type 0 images are used. Other types leave the view untouched.
	 */
	protected void refreshPeisongUi() {
		
		if (pstyle.peisong_type == 0) {
			findViewById(R.id.check1).setBackgroundResource(
					R.drawable.payselect_o);
			findViewById(R.id.check2).setBackgroundResource(
					R.drawable.payselect_i);
			pstyle.peisong_type = 0;
			peisong_style_info.setVisibility(View.VISIBLE);
			peisong_zitiname_style_info.setVisibility(View.GONE);
			TextView item_reach_home = (TextView) findViewById(R.id.item_reach_home);
			item_reach_home.setText(default_dispatch);
			TextView item_ziti_titel_info = (TextView) findViewById(R.id.item_ziti_titel_info);
			item_ziti_titel_info.setText(default_dispatch);
			
		} else if (pstyle.peisong_type == 1) {
			peisong_zitiname_style_info.setVisibility(View.VISIBLE);
			findViewById(R.id.check1).setBackgroundResource(
					R.drawable.payselect_i);
			findViewById(R.id.check2).setBackgroundResource(
					R.drawable.payselect_o);
			pstyle.peisong_type = 1;
			TextView item_ziti_reachhome = (TextView) findViewById(R.id.item_reach_home);
			// Tapping the store name turns off home pickup and redraws the panel.
			if (pstyle.spfa!= null) {
				peisong_zitiname_style_info.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						pstyle.spfa.isReachHome = false;
						refreshPeisongUi();
					}
				});
				
				String format = "【%s】";
				TextView item_ziti_titel_info = (TextView) findViewById(R.id.item_ziti_titel_info);
				item_ziti_titel_info.setText(String.format(format, pstyle.spfa.name));
			if ( pstyle.spfa.isReachHome) {
				findViewById(R.id.check1).setBackgroundResource(
						R.drawable.payselect_o);
				findViewById(R.id.check2).setBackgroundResource(
						R.drawable.payselect_i);
			}
			
			// An open_dispatch of "1" turns the type 0 row into the home pickup entry, showing
			// gettime once one is chosen. Its new listener replaces the one set in onCreate, so
			// the row opens PickReachHomeActivity instead of switching back to type 0.
			if ( pstyle.spfa.openDispatch != null && pstyle.spfa.openDispatch.equalsIgnoreCase("1")) {
				item_ziti_reachhome.setText("您选择的吉栈支持到家配送，点击选择");
				if ( pstyle.spfa.gettime != null && pstyle.spfa.gettime.trim().length()>0 ) {
					item_ziti_reachhome.setText("取件时间:" + pstyle.spfa.gettime);
				}
				peisong_style_info.setVisibility(View.VISIBLE);
				peisong_style_info.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FaDanTwoActivity.this, PickReachHomeActivity.class);
						intent.putExtra("pickupstoreid", pstyle.spfa.pickupstoreid);
						intent.putExtra("datelist",pstyle.spfa.datelist);
						intent.putExtra("dispatch_fee",pstyle.spfa.dispatch_fee);
						intent.putExtra("dispatch_remark",pstyle.spfa.dispatch_remark);
						intent.putExtra("dispatch_fee_remark",pstyle.spfa.dispatch_fee_remark);
						intent.putExtra("dispatch_range",pstyle.spfa.dispatch_range);
						startActivityForResult(intent, Pick_ReachHome);
					}
				});
			}
			}
		}
	}

	@Override
	protected void onStart() {
		if (getStartType() == 0 ) {
			isTodayLijiOngoning();
		}
		super.onStart();
	}

	/**
	 * True while workbegin <= hour < workend, with the minutes ignored. With the defaults 9 and
	 * 21, 9:00 and 20:59 are inside and 21:00 is outside. A non-numeric config value throws
	 * NumberFormatException.
	 */
	private boolean isTodayLijiOngoning() {
		boolean res = false;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		String worktimebegin = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimebegin;
		String worktimeend = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimeend;
		if (TextUtils.isEmpty(worktimebegin)) {
			worktimebegin = "9";
		}
		if (TextUtils.isEmpty(worktimeend)) {
			worktimeend = "21";
		}
		int workbegin = Integer.valueOf(worktimebegin);
		int workend = Integer.valueOf(worktimeend);
		int hour = 0;
		int minute = 0;
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		int dhour1 = hour - workbegin;
		if (dhour1 >= 0) {
			int dendhour = hour - workend;
			if (dendhour < 0) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * True from one hour before workend onward, whatever the minute. With workend 21, 20:05 and
	 * 20:00 are ended and 19:59 is not.
	 */
	private boolean isActivityEnd() {
		boolean res = false;
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		String worktimebegin = YxhdCustomApp.getApp().getAppHConfig()
				.getMyConfig().worktimebegin;
		String worktimeend = YxhdCustomApp.getApp().getAppHConfig()
				.getMyConfig().worktimeend;
		if (TextUtils.isEmpty(worktimebegin)) {
			worktimebegin = "9";
		}
		if (TextUtils.isEmpty(worktimeend)) {
			worktimeend = "21";
		}
		Integer.valueOf(worktimebegin);
		int workend = Integer.valueOf(worktimeend);
		int hour = 0;
		int minute = 0;
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		int dhour2 = hour - workend;
		if (minute == 0) {
			if (dhour2 >= -1) {
				if (dhour2 >= -1) {
					res = true;
				}
			}
		} else if (dhour2 >= -1) {
			res = true;
		}
		return res;
	}

	/**
	 * Only the default state is saved; fields such as pstyle and the chosen times are not written
	 * to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * An address result fills the detail, name and phone but not the area. A services result
	 * replaces the special list and counts only entries that have both contents and images; for
	 * example, three entries where one has both give 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == CHOOSE_ADDRESS) && (resultCode == RESULT_OK)
				&& (data != null)) {
			String mobile = data.getStringExtra("mobile");
			String address = data.getStringExtra("address");
			String name = data.getStringExtra("name");
			detail_address_edit.setText(address);
			contact_edit.setText(name);
			contact_phone_edit.setText(mobile);
		} else if (requestCode == Add_Service && resultCode == RESULT_OK
				&& data != null) {
			final ArrayList<ClothType> tmplist = data
					.getParcelableArrayListExtra("clothes");
			specialContentArrayList.clear();
			specialContentArrayList.addAll(tmplist);
			int number = 0 ;
			for (ClothType clothType : specialContentArrayList) {
				if (clothType.otherserviceContents.size() > 0 && clothType.otherserviceImages.size() > 0) {
					number ++ ;
				}
			}
			
			final String addinfo = "已添加【"+number +"】条服务要求,点击添加!";
			final TextView item_otherservice_info = (TextView) findViewById(R.id.item_otherservice_info);
			item_otherservice_info.setText(addinfo);
		} else if ( requestCode == Pick_ReachHome && resultCode == RESULT_OK
				&& data != null) {
				String reachhome = data.getStringExtra("reachhome");
				if (reachhome.equalsIgnoreCase("1")) {
					pstyle.spfa.isReachHome = true;
					pstyle.spfa.gettime = data.getStringExtra("gettimeshow");
					pstyle.spfa.gettimevalue = data.getStringExtra("gettimevalue");
					
					refrehTimeCan();
					refreshPeisongUi();
				}
		} else if ( requestCode == PeisongSelect_REQUESTCODE && resultCode == RESULT_OK
				&& data != null) {
				// The returned type defaults to PEISONG_TYPE_WULIU. Only the store type builds a
				// new spfa from the extras; any other type keeps the previous spfa.
				int PEISONG_TYPE = data.getIntExtra(PeisongSelectActivity.PEISONG_TYPE_KEY, PeisongSelectActivity.PEISONG_TYPE_WULIU);
				pstyle.peisong_type = PEISONG_TYPE;
				if (PEISONG_TYPE == PeisongSelectActivity.PEISONG_TYPE_ZITIDIAN) {
					pstyle.spfa = new SelfNewPickupAddress();
					pstyle.spfa.address = data.getStringExtra("address");
					pstyle.spfa.name = data.getStringExtra("name");
					pstyle.spfa.distance = data.getStringExtra("distance");
					pstyle.spfa.time = data.getStringExtra("time");
					pstyle.spfa.tel = data.getStringExtra("tel");
					pstyle.spfa.pickupstoreid = data.getIntExtra("pickupstoreid", 0);
					pstyle.spfa.openDispatch = data.getStringExtra("open_dispatch");
					pstyle.spfa.openDispatchRemark = data.getStringExtra("open_dispatch_remark");
					pstyle.spfa.openDispatchUrl = data.getStringExtra("open_dispatch_url");
					
					pstyle.spfa.datelist = data.getStringExtra("datelist");
					pstyle.spfa.dispatch_fee = data.getStringExtra("dispatch_fee");
					pstyle.spfa.dispatch_remark = data.getStringExtra("dispatch_remark");
					pstyle.spfa.dispatch_fee_remark = data.getStringExtra("dispatch_fee_remark");
					pstyle.spfa.dispatch_range = data.getStringExtra("dispatch_range");
					Logger.i(TAG, pstyle.spfa.toString());
				}
				refrehTimeCan();
				refreshPeisongUi();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private static final int PeisongSelect_REQUESTCODE = 36800;

	private View peisong_zitiname_style_info;
	private View peisong_style_info;

	/**
	 * Type 0 shows the time panels and type 1 hides them; any other value leaves them as they are.
	 */
	private void refrehTimeCan() {
		int pEISONG_TYPE = pstyle.peisong_type;
		if (pEISONG_TYPE == 0) {
			findViewById(R.id.time_can).setVisibility(View.VISIBLE);
			findViewById(R.id.yuyue_info).setVisibility(View.VISIBLE);
		}else if (pEISONG_TYPE == 1) {

			findViewById(R.id.time_can).setVisibility(View.GONE);
			findViewById(R.id.yuyue_info).setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order, and the first empty field shows its toast and stops. The pickup time is
	 * required only for delivery type 0 with start type 1 or 2, judged by the displayed text.
	 */
	private boolean checkInfo() {
		boolean res = false;
		if (TextUtils.isEmpty(address_edit.getText().toString().trim())) {
			showToast("请选择您所在的区域！");
		} else if (TextUtils.isEmpty(detail_address_edit.getText().toString()
				.trim())) {
			showToast("请填写详细地址！");
		} else if (TextUtils.isEmpty(contact_edit.getText().toString().trim())) {
			showToast("请填写联系人名称！");
		} else if (TextUtils.isEmpty(contact_phone_edit.getText().toString()
				.trim())) {
			showToast("请填写联系电话！");
		} else {
			if (pstyle.peisong_type == 0) {
				if ((getStartType() == 2)
						&& TextUtils.isEmpty(yuyue_edit_info_tip.getText()
								.toString().trim())) {
					showToast("您还没有预约取件时间！");
					return res;
				} else if ((getStartType() == 1)
						&& TextUtils.isEmpty(yuyue_edit_info_tip.getText()
								.toString().trim())) {
					showToast("您还没有预约取件时间！");
					return res;
				}
			}

			res = true;
		}
		return res;
	}

	private void setupNext() {
		checkAddress();
	}

	/**
	 * Any exception while building the request, for example from JSONObject.put, is printed and no
	 * request is sent.
	 */
	private void checkAddress() {
		try {
			StringBuilder sb = new StringBuilder();
			Intent intent = getIntent();
			if (intent != null) {
				// Example: the area text "C A" becomes "CA", followed by the trimmed detail text.
				sb.append(address_edit.getText().toString().replace(" ", ""))
						.append(detail_address_edit.getText().toString().trim());

				RequestParams params = new RequestParams();
				params.put("showfree", "1");
				params.put("address", sb.toString());
				if (yuyue_song_edit_info_tip != null) {
					params.put("order_song_time", yuyue_song_edit_info_tip
							.getText().toString());
				} else {
					params.put("order_song_time", "null");
				}
				params.put("order_song_time_real",
						yuyue_song_edit_info_tip_string);
				// Every non-zero delivery type sends the store id and the home pickup flag, so
				// pstyle.spfa must be set by then.
				if (pstyle.peisong_type != 0) {
					params.put("pickupstoreid", pstyle.spfa.pickupstoreid);
					params.put("need_pick_reachhome", (pstyle.spfa.isReachHome ?  "1" : "0" ));
				}
				JSONArray jsonArray = new JSONArray();
				for (ClothType c : clothes) {
					JSONObject json = new JSONObject();
					json.put("clothid", c.clothid);
					json.put("number", c.tmpCount);
					json.put("dday", c.dday);
					jsonArray.put(json);
				}
				params.put("clothes",
						jsonArray.toString());
				if (getStartType() == 2) {
					if ("-999".equalsIgnoreCase(subactivityid)) {
						params.put("activityid", intent.getStringExtra("activityid")); 
						params.put("rewash_orderid", orderid);
					} else {
						params.put("activityid", intent.getStringExtra("activityid"));
					}
				}
				YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onFinish() {
						dissProgress();
					}

					// An isinrange of 1 moves on and 2 shows a dialog that can open the range
					// screen; a missing value (-1) or any other value does nothing.
					@Override
					public void onSucessTrue(int statusCode, Header[] headers,
							JSONObject response) {
						int range = response.optInt("isinrange",-1);
						dissProgress();
						if (range == 1) {
							startThree(response);
						} else if (range == 2) {
							rangeDlg = createSimpleOkCacelDialog(
									"详细服务范围", new OnClickListener() {
										@Override
										public void onClick(View v) {
											startRangeUi();
										}
									}, "知道了", new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}, "目前支持高新区天府一、二、三、四街区域", "");

							rangeDlg.show();
						}
					}

					// Puts everything onto getIntent(), the Intent that started this screen, so
					// its original extras reach the third step along with these.
					private void startThree(JSONObject response) {
						

						Logger.i(TAG, response.toString());
						Intent intent = getIntent();
						String peis = "wuliu";
						// Type 0 sends "wuliu". Any other type sends "zitidian" along with store
						// details from the reply and from spfa.
						if (pstyle.peisong_type == 0 ) {
							peis = "wuliu";
						}else {
							peis = "zitidian";
							int pickupstoreid = response
									.optInt("pickupstoreid");
							String pickupstorename = response
									.optString("pickupstorename");
							String pickupstoreaddr = response
									.optString("pickupstoreaddr");
							String pickupstoretime = response
									.optString("pickupstoretime");
							String reduce_remark = response
									.optString("reduce_remark");
							String pickupstoretel = response
									.optString("pickupstoretel");
							String pickupstordistance = pstyle.spfa.distance;
							intent.putExtra("pickupstoreid", pickupstoreid);
							intent.putExtra("pickupstorename", pickupstorename);
							intent.putExtra("pickupstordistance",
									pickupstordistance);
							intent.putExtra("pickupstoreaddr", pickupstoreaddr);
							intent.putExtra("pickupstoretime", pickupstoretime);
							
							intent.putExtra("open_dispatch", pstyle.spfa.openDispatch);
							intent.putExtra("open_dispatch_remark", pstyle.spfa.openDispatchRemark);
							intent.putExtra("open_dispatch_url", pstyle.spfa.openDispatchUrl);
							
							
							intent.putExtra("reduce_remark", reduce_remark);
							intent.putExtra("pickupstoretel", pickupstoretel);
							intent.putExtra("default_dispatch", default_dispatch);
							intent.putExtra("need_pick_reachhome", (pstyle.spfa.isReachHome ?  "1" : "0" ));
							intent.putExtra("pick_gettime", pstyle.spfa.gettime);
							intent.putExtra("pick_gettimevalue", pstyle.spfa.gettimevalue);
							intent.putExtra("dispatch_fee_remark", pstyle.spfa.dispatch_fee_remark);
							intent.putExtra("special_remark", response.optString("specia_remark"));
						}
						intent.putExtra("peis",peis);
						JSONArray coupondataArray = response.optJSONArray("coupondata");
						if (coupondataArray != null ) {
							intent.putExtra("coupondata", coupondataArray.toString());
						}
						JSONObject noticeData = response.optJSONObject("noticedata");
						if (noticeData != null ) {
							intent.putExtra("noticedata", noticeData.toString());
						}
						// Missing flags default to -1 and missing amounts to 0.
						final int isuseracc = response.optInt("isuseracc",-1);
						final int isuseuni = response.optInt("isuseuni",-1);
						intent.putExtra("isuseuni", isuseuni);
						final double uni_accamtd = response.optDouble("uni_accamt",0);
						intent.putExtra("uni_accamt",uni_accamtd );
						double payprice_d = response.optDouble("payprice",0);
						double clothreduce = response.optDouble("clothreduce" ,0);
						double accamt_d = response.optDouble("accamt",0);
						double totalprice_d = response.optDouble("totalprice",0);
						double payfeight_d = response.optDouble("payfeight",0);
						double onlineamt_d = response.optDouble("onlineamt",0);
						double clothprice = response.optDouble("clothprice",0);
						intent.putExtra("isuseracc",isuseracc );
						intent.putExtra("reduceamt",clothreduce );
						intent.putExtra("payprice",payprice_d );
						intent.putExtra("accamt", accamt_d);
						intent.putExtra("totalprice", totalprice_d);
						intent.putExtra("payfeight", payfeight_d);
						intent.putExtra("onlineamt", onlineamt_d);
						intent.putExtra("clothprice", clothprice);
						
						intent.putExtra("contact_name", contact_edit
								.getText().toString());
						intent.putExtra("contact_phone", contact_phone_edit
								.getText().toString());
						intent.putExtra("get_city", curCity);
						intent.putExtra("get_address", curArea);
						intent.putExtra("get_address_detail",
								detail_address_edit.getText().toString());
						intent.putExtra("tip_info", tip_edit.getText()
								.toString());
						intent.putExtra("order_song_time",
								yuyue_song_edit_info_tip.getText().toString());
						intent.putExtra("order_song_time_real",
								yuyue_song_edit_info_tip_string);
						// Type 0 sends empty pickup times, type 1 sends the displayed and real
						// values, and type 2 sends empty values only for hour 25.
						if (getStartType() == 0) {
							intent.putExtra("yueyue_info_star", "");
							intent.putExtra("yueyue_info_star_real", "");

						} else if (getStartType() == 1) {
							intent.putExtra("yueyue_info_star",
									yuyue_edit_info_tip.getText().toString());
							intent.putExtra("yueyue_info_star_real",
									yuyue_edit_info_tip_string);
						} else if (getStartType() == 2 ) {
							if (mHour == 25) {
								intent.putExtra("yueyue_info_star_real", "");
								intent.putExtra("yueyue_info_star","");
							} else {
								intent.putExtra("yueyue_info_star_real",
										yuyue_edit_info_tip_string);
								intent.putExtra("yueyue_info_star",
										yuyue_edit_info_tip.getText().toString());
							}
						}
						
						// Voice extras are added only when the recorder has a file.
						if (recorder.getSampleFile() != null) {
							intent.putExtra("voice_file_name", recorder
									.getSampleFile().getAbsolutePath());
							intent.putExtra("voice_file_length",
									recorder.getFileLength());
						}
						if (getStartType() == 2) {
							if ("-999".equalsIgnoreCase(subactivityid)) {
								intent.putExtra("rewash_orderid", orderid);
								intent.putExtra("subactivityid", subactivityid);
							}
						}
						intent.putExtra("repair_remark", repair_remark);
						intent.putExtra("repair_remark_text", repair_remark_text);
						intent.putExtra("repair_remark_url", repair_remark_url);
						
						intent.putExtra("pubulish_remark_text", pubulish_remark_text);
						intent.putExtra("pubulish_remark_url", pubulish_remark_url);
						intent.putExtra("activityname", activityname);
						intent.putParcelableArrayListExtra("specialcontent",
								specialContentArrayList);
						UIUtils.startFdThreeActivity(FaDanTwoActivity.this,intent);
					}

					@Override
					public void onSucessFalse(int statusCode, Header[] headers,
							JSONObject response) {
						Logger.i(TAG, response.toString());
						try {
							Toast.makeText(FaDanTwoActivity.this,
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				};
				YxhdHttpImpl.checkaddress(this, asyncHttpClient, params,
						response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delivery state shared by the listeners and results: peisong_type is 0 until a store is
	 * chosen, and spfa stays null until then.
	 */
	public static class PeisongStyle {
		public int peisong_type = 0;
		public SelfNewPickupAddress spfa = null;
	}
	
	PeisongStyle pstyle = new PeisongStyle();

	/**
	 * The confirm dialog is built once; confirming deletes the voice file, and a failure is only
	 * printed. Returning false reports the long press as not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (deleteVoiceDialg == null) {
			deleteVoiceDialg = createSimpleOkCacelDialog("确认",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								recorder.deleteVoiceFile();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}, "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, "是否删除语音", "提示！");

		}
		deleteVoiceDialg.show();
		return false;
	}
}
