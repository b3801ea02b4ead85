/*
 * Runs the second step of a service order. The user picks an area, fills in a detailed address and
 * contact details, picks a visit time in a date dialog and can record a voice note. The form is
 * pre-filled from the account's stored order details, the default area, the self-pickup list and
 * the last known location. A separate request reports whether the current position is served, and
 * this toggles a tip view. On submit, the fields are validated and posted to an address-check
 * endpoint. When that reply marks the address as in range, the step-three screen is started with
 * the prices from the reply and the form values.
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
import com.h.app.model.SArea;
import com.h.app.model.ThreeServiceType;
import com.h.app.ui.widget.MyRecorder;
import com.h.app.ui.widget.VUMeter;
import com.h.app.ui.widget.picker.DateBody;
import com.h.app.ui.widget.picker.HuodongNewDateDialog;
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

/**
 * Handles its own view clicks through onClick and long clicks on the recorder through onLongClick.
 */
public class ThreeServiceFaDanTwoActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Request code for AddresslistActivity, started from both imageView11111 and imageView1.
	 * onActivityResult matches it to copy the returned address, name and mobile into the form.
	 */
	public static final int CHOOSE_ADDRESS = 1027;

	/**
	 * Id for the managed self-pickup dialog. It is passed to showDialog, built in onCreateDialog
	 * and closed with dismissDialog when its OK button is pressed.
	 */
	public static final int SELFPICKUP_DIALOG = 36782;
	private static final String TAG = "FaDanTwoActivity.class";

	/**
	 * Request code for PeisongSelectActivity; onActivityResult uses it to update pstyle.
	 */
	private static final int PeisongSelect_REQUESTCODE = 36800;

	/**
	 * One client is shared by every request made here: loadUserInfo, checklocation, C10_custom and
	 * threecheckaddress.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private EditText contact_edit;
	private EditText contact_phone_edit;
	private TextView address_edit;
	private EditText detail_address_edit;

	private View step_can;
	private TextView yuyue_edit_info_tip;
	/**
	 * Machine-form visit time ("dayValue startHour:00"), written only by updateDisplay. checkInfo
	 * requires it to be non-empty, and startThree forwards it as realpretime.
	 */
	private String yuyue_edit_info_tip_string;
	private TextView yueyue_info_star;
	private TextView yuyue_song_edit_info_tip;
	private String yuyue_song_edit_info_tip_string;

	/**
	 * Shown when the location check says the user is outside the service area; tapping it calls
	 * startRangeUi.
	 */
	private View loc_tip_info;

	private EditText tip_edit;

	/**
	 * 配送方式 自提
	 */
	private View peisong_zitiname_style_info;

	private Button step_two_next;

	private MyRecorder recorder;
	private VUMeter uvMeter;
	private AlertDialog voiceRecordDialog;
	private View voiceView;
	/**
	 * begin_time, end_time, hours_later, preset_minute and preset_day are read from the intent,
	 * with defaults such as 9 and 21.
	 */
	private int begin_time;
	private int end_time;
	/**
	 * 预定提前时间，提前*小时
	 */
	private int hours_later;

	private long preset_minute;

	/**
	 * 预定几天以内的
	 */
	private int preset_day;

	/**
	 * When this is 0, onStart calls isTodayLijiOngoning.
	 */
	private int startType = 0;

	private String acticityid;
	private String activityname;
	/**
	 * Service list from the intent; startThree passes it on unchanged.
	 */
	private ArrayList<ThreeServiceType> tmplist;

	private double wash_freight;

	/**
	 * The first recording start builds the dialog and calls show() before setContentView.
	 * AlertDialog installs its own content when it is first shown, so the mask view set afterwards
	 * replaces it. Later starts reuse and re-show the same dialog.
	 */
	private MyRecorder.OnRcorderListener onRcorderListener = new MyRecorder.OnRcorderListener() {

		@Override
		public void onRecordStarted() {
			if (voiceRecordDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ThreeServiceFaDanTwoActivity.this);
				voiceRecordDialog = builder.create();
				voiceRecordDialog.show();
				voiceRecordDialog.setCanceledOnTouchOutside(false);
				voiceRecordDialog.setContentView(voiceView);
			} else {
				voiceRecordDialog.show();
			}
		}

		@Override
		public void onRecordFinished(long length) {
			try {
				// Any RuntimeException from dismiss is swallowed, so ending a recording cannot
				// crash the screen.
				voiceRecordDialog.dismiss();
			} catch (RuntimeException e) {

			}
			// A length below 1, for example 0, shows a short toast asking the user to say more;
			// the literal 0 duration equals Toast.LENGTH_SHORT.
			if (length < 1) {
				Toast.makeText(ThreeServiceFaDanTwoActivity.this, "还是多说点吧！", 0)
						.show();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threeservice_fadan_two);

		// Must come before the form is filled. The field is kept for this activity's lifetime.
		selfpickupaddresses = YxhdCustomApp.getApp().getNewSelfPickupAddresses();

		loadUserInfo(asyncHttpClient);
		findViewById(R.id.hung_title_star).setVisibility(View.INVISIBLE);
		yuyue_edit_info_tip = (TextView) findViewById(R.id.yuyue_edit_info_tip);
		yuyue_song_edit_info_tip = (TextView) findViewById(R.id.yuyue_song_edit_info_tip);
		findViewById(R.id.yuyue_song_edit_info).setOnClickListener(this);

		findViewById(R.id.yuyue_edit_info).setOnClickListener(this);

		loc_tip_info = findViewById(R.id.loc_tip_info);
		loc_tip_info.setOnClickListener(this);

		// Inflated with no parent so it can later become the recording dialog's content; uvMeter
		// lives inside it and is handed to the recorder.
		voiceView = LayoutInflater.from(this).inflate(
				R.layout.voice_recording_mask, null);
		uvMeter = (VUMeter) voiceView.findViewById(R.id.uvMeter);

		address_edit = (TextView) findViewById(R.id.address_edit);
		address_edit.setOnClickListener(this);
		detail_address_edit = (EditText) findViewById(R.id.detail_address_edit);
		// Shows an example address as the hint only while the field is empty, and clears the hint
		// once text is typed.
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

		// Does the same thing as the imageView1 case in onClick.
		findViewById(R.id.imageView11111).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ThreeServiceFaDanTwoActivity.this,
								AddresslistActivity.class);
						intent.putExtra("from", "choose");
						startActivityForResult(intent, CHOOSE_ADDRESS);
					}
				});
		Intent intent = getIntent();
		activityname = intent.getStringExtra("activityname");
		dataList = intent.getStringExtra("dataList");
		acticityid = intent.getStringExtra("activityid");

		// The five timing values fall back to 5 days, 2 hours, 9, 21 and 120 minutes when the
		// caller does not supply them.
		preset_day = intent.getIntExtra("preset_day", 5);
		hours_later = intent.getIntExtra("hours_later", 2);
		begin_time = intent.getIntExtra("begin_time", 9);
		end_time = intent.getIntExtra("end_time", 21);
		preset_minute = intent.getLongExtra("preset_minute", 120);

		tmplist = intent
				.getParcelableArrayListExtra("services");

		step_can = findViewById(R.id.step_two);

		pubulish_remark_text = intent.getStringExtra("pubulish_remark_text");
		pubulish_remark_url = intent.getStringExtra("pubulish_remark_url");

		// Hides the remark panel when the text is empty; tapping the panel opens the remark URL.
		dispProductInfo(pubulish_remark_text, pubulish_remark_url);

		initTopbar(this);// 顶部菜单
		setTopbarTitle(activityname);
		// Runs after every form view has been looked up, because it writes into those views.
		fillDefaultAddress();
		// The location check is only sent when a last fix exists.
		if (YxhdLocatonManager.lastestLocaiont != null) {
			checklocation(YxhdLocatonManager.lastestLocaiont.getLongitude(),
					YxhdLocatonManager.lastestLocaiont.getLatitude());
		}
		// closeFadan is registered for this action here and unregistered in onDestroy, so the pair
		// stays balanced over the activity's life.
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		registerReceiver(closeFadan, filter);
	}

	private String pubulish_remark_text;
	private String pubulish_remark_url;

	/**
	 * Empty or null text hides step_can entirely. The click handler captures the URL passed in,
	 * not the field, and opens it through UIUtils with an empty title.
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
		step_can.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThreeServiceFaDanTwoActivity.this,
						WebViewActivity.class);

				intent.putExtra("title", "");
				intent.putExtra("web_url", pubulish_remark_url);
				UIUtils.startWebActivity(ThreeServiceFaDanTwoActivity.this,
						intent);
			}
		});
	}

	/**
	 * Keeps curCity and curArea in step with the label, which reads "city area". These two fields
	 * are what checkAddress and startThree send.
	 */
	protected void updateArea(String city, String area) {
		this.curCity = city;
		this.curArea = area;
		address_edit.setText(city + " " + area);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeFadan);
		super.onDestroy();
	}

	protected String curArea;
	protected String curCity;

	/**
	 * Uses the managed-dialog API, so the Activity calls this once per id and reuses the dialog
	 * afterwards. The pickup list is therefore read only the first time the dialog is shown. Other
	 * ids fall through to super.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dlg = null;
		switch (id) {
		case SELFPICKUP_DIALOG:
			ArrayList<SelfPickupAddress> spalist = YxhdCustomApp.getApp()
					.getSelfPickupAddresses().getPkAddresses();
			// An empty list only prints a separator line; the dialog is still built with the empty
			// list.
			if (spalist.isEmpty()) {
				System.out
						.println("--------------------------------------------------");
			}
			dlg = new SelfPickupDialog(this, R.style.datedialog, spalist,
					pickSelflistener);
			break;
		}
		return dlg != null ? dlg : super.onCreateDialog(id, args);
	}

	/**
	 * Posts lon and lat to D1_custom. A success reply with a true flag hides the tip, and a false
	 * flag shows it.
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

	private SelfPickupDialog.OnOkClickListener pickSelflistener = new SelfPickupDialog.OnOkClickListener() {

		@Override
		public void onOkClickListener(String city, String area) {
			dismissDialog(SELFPICKUP_DIALOG);
			updateArea(city, area);
		}
	};

	/**
	 * Posts to the view's queue so the visibility change runs on the UI thread whatever thread the
	 * callback used. Only whether the string is empty matters; its text is never displayed.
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

	private String orderid;

	/**
	 * Merges several sources. The detail address is always the stored order address. curArea
	 * becomes the default area when that is set, otherwise the order area. For example, default
	 * area "A" and order area "B" give curArea "A". curCity is set only when the default city is
	 * empty or matches the order city ignoring case; otherwise it keeps its old value.
	 */
	private void fillDefaultAddress() {

		final MyAccountManager ma = YxhdCustomApp.getApp()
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
			} else {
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

		// With no stored order area, a pickup list with exactly one city overrides curCity. If
		// that city has exactly one area, curArea is overridden too.
		if (TextUtils.isEmpty(orderarea)) {
			ArrayList<SelfPickupAddress> spalist = YxhdCustomApp.getApp()
					.getSelfPickupAddresses().getPkAddresses();
			if (spalist.size() == 1) {
				SelfPickupAddress spa = spalist.get(0);
				curCity = spa.city;
				ArrayList<SelfPickupAddress.Area> aeras = spa.areas;

				if (aeras.size() == 1) {
					SelfPickupAddress.Area aa = aeras.get(0);
					curArea = aa.aresName;
				}

			}
		}

		// The area label is written only when an area was found, so an empty label makes checkInfo
		// ask for a region.
		if (!TextUtils.isEmpty(curArea)) {
			address_edit.setText(curCity + " " + curArea);
		}

		contact_edit.setText(ordername);
		contact_phone_edit.setText(ordermobile);

		// Both fallbacks depend on ordermobile being empty. When it is empty, the phone becomes
		// the account username and the name becomes the account name, even if a stored order name
		// exists.
		if (TextUtils.isEmpty(ordermobile)) {
			contact_phone_edit.setText(ma.getUsername());
		}

		if (TextUtils.isEmpty(ordermobile)) {
			contact_edit.setText(ma.getName());
		}

		if (TextUtils.isEmpty(orderaddress) || TextUtils.isEmpty(orderarea)) {
			// The returned manager is not kept; the fix is read from the static lastestLocaiont.
			// The address from the fix is used only when its district equals the fixed district
			// name.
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
	 * Requests the stored order contact from C10_custom. When the reply has both mobile and name,
	 * only those two fields are filled; otherwise the form falls back to fillDefaultAddress.
	 */
	private void loadDefaultAddress() {
		RequestParams params = new RequestParams();
		params.put("version", "77");
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, "huang" + response.toString());

				response.optString("orderarea");

				String ordermobile = response.optString("ordermobile");
				String ordername = response.optString("ordername");
				response.optString("orderaddress");

				if (!TextUtils.isEmpty(ordermobile)
						&& !TextUtils.isEmpty(ordername)) {
					contact_phone_edit.setText(ordermobile);
					contact_edit.setText(ordername);
				} else {
					fillDefaultAddress();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {

				Logger.i(TAG, response.toString());
			}
		};
		YxhdHttpImpl.C10_custom(this, asyncHttpClient, params, response);
	}

	private SelfNewPickupAddresses selfpickupaddresses;

	/**
	 * Stores dbody even when it is null. Only a non-null body updates the display and closes the
	 * dialog. The finally block clears dateDlg, so the next tap builds a new one.
	 */
	HuodongNewDateDialog.OnOkClickListener okListener = new HuodongNewDateDialog.OnOkClickListener() {

		@Override
		public void onOkClickListener(DateBody dbody) {
			timeDbBody = dbody;
			if (dbody != null) {
				updateDisplay(dbody);
				try {
					dateDlg.dismiss();
				} catch (RuntimeException e) {

				} finally {
					dateDlg = null;
				}
			}

		}
	};

	/**
	 * Raw "dataList" extra handed to every new date dialog, together with istoday.
	 */
	private String dataList = "";

	private int dday = 2;
	private int istoday = 1;// 是否说有今天的预定

	protected HuodongNewDateDialog createDateDlg() {
		HuodongNewDateDialog dataDlg = new HuodongNewDateDialog(this,
				R.style.datedialog, okListener, istoday, dataList);
		return dataDlg;
	}

	/**
	 * With syHour 10 and predelay 2, the visible text ends "10:00-12:00". The stored string keeps
	 * only the start, "…10:00".
	 */
	protected void updateDisplaySonyi(int type, int predelay) {
		yuyue_song_edit_info_tip.setText(syYear + "-" + syMonth + "-" + syDay
				+ " " + syHour + ":00" + "-" + (syHour + predelay) + ":00");

		yuyue_song_edit_info_tip_string = syYear + "-" + syMonth + "-" + syDay
				+ " " + syHour + ":00";

		yuyue_song_edit_info_tip.setHint("");
	}

	/**
	 * The visible text uses dayDisplay and dispHour. The stored value uses dayValue and startHour,
	 * so startHour 14 gives "dayValue 14:00".
	 */
	protected void updateDisplay(DateBody dateBody) {
		yuyue_edit_info_tip.setText(dateBody.dayDisplay + " "
				+ dateBody.dispHour);
		yuyue_edit_info_tip_string = dateBody.dayValue + " "
				+ dateBody.startHour + ":00";
	}

	public int getStartType() {
		return startType;
	}

	public void setStartType(int startType) {
		this.startType = startType;
	}

	@Override
	protected void onStop() {
		if (recorder != null) {
			recorder.stopPlay();
		}
		super.onStop();
	}

	/**
	 * Type 0 hides imageView2 and puts a fixed message in the time tip; any other type hides
	 * order_type_tip. Setting this text does not fill yuyue_edit_info_tip_string, so checkInfo
	 * still requires a picked time.
	 */
	private void setYuYueOrLiJI(int type) {
		if (type == 0) {
			findViewById(R.id.imageView2).setVisibility(View.GONE);
			yuyue_edit_info_tip.setText("下单成功后半小时内上门取件，请耐心等待哦！");
		} else {
			findViewById(R.id.order_type_tip).setVisibility(View.GONE);
		}
	}

	private HuodongNewDateDialog dateDlg;

	private int syHour;

	private DateBody timeDbBody;

	private int mYear;

	private int mMonth;

	protected int mDay;

	protected int mHour;

	private int syDay;

	private Dialog rangeDlg;

	private int syYear;

	private int syMonth;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView1:
			Intent intent = new Intent(this, AddresslistActivity.class);
			intent.putExtra("from", "choose");
			startActivityForResult(intent, CHOOSE_ADDRESS);
			break;
		case R.id.loc_tip_info:
			startRangeUi();
			break;

		case R.id.yuyue_edit_info:

			// Any open dialog is closed first, and a new one is built on each tap with the current
			// dataList.
			if (dateDlg != null) {
				try {
					dateDlg.dismiss();
				} catch (RuntimeException e) {

				}

			}

			dateDlg = createDateDlg();

			dateDlg.show();
			break;

		case R.id.address_edit:
			System.out
					.println("-------address_info------");
			showDialog(SELFPICKUP_DIALOG);
			break;
		// setupNext only runs after every checkInfo field check passes.
		case R.id.step_two_next:
			if (checkInfo()) {

				setupNext();

			}
			break;
		case R.id.topbar_left:
			finisDelay();
			break;

		// Tapping the delivery row resets the choice to home delivery; the pickup store chosen
		// earlier stays in pstyle.spfa.
		case R.id.peisong_style_info:
			pstyle.peisong_type = 0;
			break;

		case R.id.peisong_zitiname_style_info:
			/**
			 * 选择自提门店
			 */

			Intent intent2 = new Intent(this, PeisongSelectActivity.class);

			// Sends the currently chosen store id, or 0 when none has been chosen.
			int idd = 0;
			if (pstyle.spfa != null) {
				idd = pstyle.spfa.pickupstoreid;
			}
			intent2.putExtra("pickupstoreid", idd);
			startActivityForResult(intent2, PeisongSelect_REQUESTCODE);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		// Runs before super.onStart; the boolean it returns is not stored.
		if (getStartType() == 0) {
			isTodayLijiOngoning();
		}

		super.onStart();
	}

	/**
	 * 当天立即去处于工作时间去
	 * 
	 * @return 是否处于工作时间
	 */
	private boolean isTodayLijiOngoning() {
		boolean ongoing = false;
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

		int workbegin = Integer.valueOf(worktimebegin);
		int workend = Integer.valueOf(worktimeend);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		int dhour = hour - workbegin;
		if (dhour >= 0) {
			int dendhour = hour - workend;
			if (dendhour < 0) {
				ongoing = true;
			}
		}

		return ongoing;

	}

	/**
	 * True only exactly on the hour when hour >= end-1. With end 21: 20:00 gives -1, true; 20:01
	 * is false because the minute is not 0; 22:00 is true.
	 */
	private boolean isActivityEnd() {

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

		// the begin hour is parsed but not used
		Integer.valueOf(worktimebegin);
		int workend = Integer.valueOf(worktimeend);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		int dendhour = hour - workend;

		return minute == 0 && dendhour >= -1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the detail address and contacts are replaced; curCity and curArea keep their
		// previous values.
		if (requestCode == CHOOSE_ADDRESS && resultCode == RESULT_OK
				&& null != data) {
			String mobile = data.getStringExtra("mobile");
			String address = data.getStringExtra("address");
			String name = data.getStringExtra("name");

			detail_address_edit.setText(address);
			contact_edit.setText(name);
			contact_phone_edit.setText(mobile);
		} else if (requestCode == PeisongSelect_REQUESTCODE
				&& resultCode == RESULT_OK && null != data) {
			int PEISONG_TYPE = data.getIntExtra("PEISONG_TYPE", 0);// 0
																	// 配送上门，1自提
			pstyle.peisong_type = PEISONG_TYPE;
			// Only type 1 builds a new pickup record from the extras. For type 0 the earlier spfa
			// object stays in pstyle.
			if (PEISONG_TYPE == 1) {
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

		// super receives every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 配送方式
	 */
	public static class PeisongStyle {

		/**
		 * 配送方式 0配送上门 1自提
		 */
		public int peisong_type = 0;

		public SelfNewPickupAddress spfa = null;
	}

	/**
	 * Shared between the onClick rows and onActivityResult; it is not sent by checkAddress or
	 * startThree.
	 */
	PeisongStyle pstyle = new PeisongStyle();

	/**
	 * Checks run in form order, and the first empty field gets a toast and a false result. The
	 * time check uses the stored string, so text typed into the tip view alone does not pass.
	 */
	private boolean checkInfo() {
		boolean ok = false;
		if (TextUtils.isEmpty(address_edit.getText().toString().trim())) {
			showToast("请选择您所在的区域！");
		} else if (TextUtils.isEmpty(detail_address_edit.getText().toString()
				.trim())) {
			showToast("请填写详细地址！");
		} else if (TextUtils
				.isEmpty(contact_edit.getText().toString().trim())) {
			showToast("请填写联系人名称！");
		} else if (TextUtils.isEmpty(contact_phone_edit.getText().toString()
				.trim())) {
			showToast("请填写联系电话！");
		} else if (TextUtils.isEmpty(yuyue_edit_info_tip_string)) {
			showToast("请选择上门时间");
		} else {
			ok = true;
		}
		return ok;
	}

	private void setupNext() {
		checkAddress();
	}

	/**
	 * A null timeDbBody shows a toast and returns before any request is made. Services are read
	 * again from the intent and posted as a JSON array such as [{"typeid":…,"number":2}].
	 * presettime uses dispHour, whereas realpretime in startThree uses startHour. JSONException
	 * from json.put, or a null service list, lands in the outer catch and is only printed.
	 */
	private void checkAddress() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				RequestParams params = new RequestParams();
				params.put("address", detail_address_edit.getText().toString()
						.trim());
				params.put("city", curCity);
				params.put("area", curArea);

				params.put("activityid", acticityid);

				params.put("contactname", contact_edit.getText().toString()
						.trim());
				params.put("contactmobile", contact_phone_edit.getText()
						.toString().trim());

				if (timeDbBody != null) {
					params.put("presettime", timeDbBody.dayValue + " "
							+ timeDbBody.dispHour + ":00");
					params.put("presettimeshow", timeDbBody.dayDisplay + " "
							+ timeDbBody.dispHour);
				} else {
					showToast("请选择上门时间！");
					return;
				}

				JSONArray jsonArray = new JSONArray();
				ArrayList<ThreeServiceType> tmplist = intent
						.getParcelableArrayListExtra("services");
				for (ThreeServiceType c : tmplist) {
					JSONObject json = new JSONObject();
					json.put("typeid", c.typeid);
					json.put("number", c.tmpCount);
					jsonArray.put(json);
				}
				params.put("services", jsonArray.toString());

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
						// isinrange defaults to -1. A value of 1 moves to step three, 2 offers the
						// range dialog, and any other value does nothing visible. The progress is
						// also closed in onFinish.
						int range = response.optInt("isinrange", -1);
						dissProgress();
						if (range == 1) {
							startThree(response);
						} else if (range == 2) {
							// The first button opens the range UI; the second button's handler is
							// empty.
							rangeDlg = createSimpleOkCacelDialog("详细服务范围",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											startRangeUi();
										}
									}, "知道了",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}, "请查看目前的服务范围", "");
							rangeDlg.show();
						}

					}

					@Override
					public void onSucessFalse(int statusCode, Header[] headers,
							JSONObject response) {

						Logger.i(TAG, response.toString());
						// getString throws JSONException when "msg" is missing; that case is only
						// printed, and no toast appears.
						try {
							Toast.makeText(ThreeServiceFaDanTwoActivity.this,
									response.getString("msg"), 0).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				};
				YxhdHttpImpl.threecheckaddress(this, asyncHttpClient, params,
						response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * optDouble yields NaN and optInt yields 0 for missing keys, and those values are forwarded as
	 * they are. coupondata is added only when the array exists. The activity id goes out under the
	 * key "acticityid". presettime carries the visible text, and realpretime carries the stored
	 * value.
	 */
	protected void startThree(JSONObject response) {
		Logger.i(TAG, response.toString());

		int isuseracc = response.optInt("isuseracc");
		double totalprice = response.optDouble("totalprice");
		double orgprice = response.optDouble("org_price");

		double acc_payamt = response.optDouble("acc_payamt");
		double online_payamt = response.optDouble("online_payamt");

		Intent intent = new Intent(this, ThreeServiceFaDanThreeActivity.class);
		JSONArray coupondataArray = response.optJSONArray("coupondata");
		if (coupondataArray != null) {
			intent.putExtra("coupondata", coupondataArray.toString());
		}
		intent.putExtra("acticityid", acticityid);
		intent.putExtra("activityname", activityname);
		intent.putParcelableArrayListExtra("services", tmplist);

		intent.putExtra("isuseracc", isuseracc);
		intent.putExtra("totalprice", totalprice);
		intent.putExtra("org_price", orgprice);
		intent.putExtra("acc_payamt", acc_payamt);
		intent.putExtra("online_payamt", online_payamt);

		intent.putExtra("city", curCity);
		intent.putExtra("area", curArea);
		intent.putExtra("address", detail_address_edit.getText().toString()
				.trim());
		intent.putExtra("contactname", contact_edit.getText().toString().trim());
		intent.putExtra("contactmobile", contact_phone_edit.getText()
				.toString().trim());
		intent.putExtra("presettime", yuyue_edit_info_tip.getText().toString()
				.trim());
		intent.putExtra("realpretime", yuyue_edit_info_tip_string);
		// The voice path and length are added only when the recorder holds a sample file.
		if (recorder.getSampleFile() != null) {
			intent.putExtra("voice_file_name", recorder.getSampleFile()
					.getAbsolutePath());
			intent.putExtra("voice_file_length", recorder.getFileLength());
		}

		intent.putExtra("pubulish_remark_text", pubulish_remark_text);
		intent.putExtra("pubulish_remark_url", pubulish_remark_url);

		startActivity(intent);
	}

	private Dialog deleteVoiceDialg;

	/**
	 * The confirm dialog is built on the first long click and reused afterwards. Confirming
	 * deletes the voice file and prints any RuntimeException. The method returns false, reporting
	 * the long click as not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (deleteVoiceDialg == null) {
			View.OnClickListener deleteVoice = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						recorder.deleteVoiceFile();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			};
			deleteVoiceDialg = createSimpleOkCacelDialog("确认", deleteVoice, "取消",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}, "是否删除语音", "提示！");
		}

		deleteVoiceDialg.show();
		return false;
	}

}
