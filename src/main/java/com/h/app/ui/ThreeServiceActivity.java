/*
 * Collects a service booking form: on creation it fills the contact and address fields from the
 * account manager, then loads the service description for housekeepingid and builds a
 * single-choice list of sub types plus a banner image. The area and time are picked through
 * managed dialogs (SELFPICKUP_DIALOG and time_picker), which write into address_edit, curCity,
 * curArea and textView1. A MyRecorder view records an optional voice note, shows a mask dialog
 * while recording, and can be deleted by a long press. The next button checks the fields and
 * passes them, with the chosen sub type and any voice file, to ThreeSummaryActivity. A
 * "com.cn.h.yxhd.three.close" broadcast closes the screen.
 */
package com.h.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.BaseActivity;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.ui.widget.ClearableEditText;
import com.h.app.ui.widget.MyRecorder;
import com.h.app.ui.widget.MyRecorder.OnRcorderListener;
import com.h.app.ui.widget.VUMeter;
import com.h.app.ui.widget.picker.SelfPickupAddress;
import com.h.app.ui.widget.picker.SelfPickupAddresses;
import com.h.app.ui.widget.picker.SelfPickupDialog;
import com.h.app.ui.widget.picker.ThreeTimePickerDialog;
import com.h.app.ui.widget.picker.ThreeTimePickerDialog.OnOkClickListener;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.MyAccountManager;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家政服务填写
 */
public class ThreeServiceActivity extends BaseActivity implements OnClickListener, OnLongClickListener {

	private static final String TAG = "ThreeServiceActivity.cls";

	/**
	 * Id passed to showDialog for the time picker; it must differ from SELFPICKUP_DIALOG because
	 * onCreateDialog switches on these ids.
	 */
	private static final int time_picker = 789;

	private ImageLoader mImageFetcher;

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private ClearableEditText contact_edit;
	private ClearableEditText contact_phone_edit;
	private ClearableEditText detail_address_edit;

	private TextView textView1;

	private TextView address_edit;

	private LayoutInflater inflater;

	private LinearLayout three_item_can;

	private ImageView adv_img;

	private VUMeter uvMeter;

	private View voiceView;
	private AlertDialog voiceRecordDialog;
	private Dialog deleteVoiceDialg;

	private MyRecorder recorder;

	/**
	 * Set only after a successful load in initData; while it is null, the next button retries the
	 * load instead of going on.
	 */
	private ThreeInfoOne realThreeInfoOne;

	/**
	 * Parsed service description; the preset_day default of 7 is overwritten by optInt on load,
	 * which yields 0 when the key is absent.
	 */
	public static class ThreeInfoOne {
		public int preset_day = 7;
		public String end_time;
		public String logo_img;
		public String banner_text;
		public String banner_img;
		public String begin_time;
		public String id;
		public String name;
		public ArrayList<ThreeSubType> syb_type = new ArrayList<ThreeSubType>();
		public String preset_minute;
		public String remark_url;
	}

	/**
	 * One selectable option of the service; showprice is the row label, and both showprice and
	 * name are forwarded to the summary screen.
	 */
	public static class ThreeSubType {
		public String showprice;
		public double price;
		public String name;
	}

	/**
	 * Seeded from the account's order city and replaced by updateArea when the user picks in the
	 * dialog; sent as the curCity extra.
	 */
	private String curCity;

	private String curArea;

	private String housekeepingid;

	/**
	 * Option last tapped, or the first option after a load; stays null until a load returns at
	 * least one sub type.
	 */
	private ThreeSubType currentSubtype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threeservice);
		Intent param = getIntent();
		housekeepingid = param.getStringExtra("housekeepingid");
		inflater = LayoutInflater.from(this);
		initTopbar(this);
		findViewById(R.id.step_one_next).setOnClickListener(this);
		three_item_can = (LinearLayout) findViewById(R.id.three_item_can);
		adv_img = (ImageView) findViewById(R.id.adv_img);
		recorder = (MyRecorder) findViewById(R.id.recorder);

		// Inflated once without a parent and reused as the content of the recording dialog.
		voiceView = LayoutInflater.from(this).inflate(R.layout.voice_recording_mask, null);
		uvMeter = (VUMeter) voiceView.findViewById(R.id.uvMeter);

		recorder.setOnLongClickListener(this);
		recorder.setOnRcorderListener(onRcorderListener);
		recorder.uvMeter(uvMeter);

		mImageFetcher = new ImageLoader(this, R.drawable.defalut).setFadeInImage(UIUtils.hasHoneycombMR1());
		textView1 = (TextView) findViewById(R.id.textView1);
		contact_edit = (ClearableEditText) findViewById(R.id.contact_edit);
		contact_phone_edit = (ClearableEditText) findViewById(R.id.contact_phone_edit);
		detail_address_edit = (ClearableEditText) findViewById(R.id.detail_address_edit);
		findViewById(R.id.address_edit).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				showDialog(SELFPICKUP_DIALOG);
			}
		});
		address_edit = (TextView) findViewById(R.id.address_edit);
		findViewById(R.id.time_picker_item).setOnClickListener(this);
		// Registered here and unregistered in onDestroy; any broadcast with this action closes the
		// screen through finisDelay.
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.three.close");
		registerReceiver(closeThreeFadan, filter);
		// Prefilling runs before initData, so the fields are filled before the network answer
		// arrives.
		fillDefaultAddress();
		initData();
	}

	/**
	 * Copies the saved order contact, mobile, city, area and address into the form and seeds
	 * curCity and curArea. The area text joins city and area with no separator, while updateArea
	 * puts a space between them. A null city or area is appended as the text "null".
	 */
	private void fillDefaultAddress() {
		MyAccountManager ma = YxhdCustomApp.getApp().getMyAccountManager();
		String orderCity = ma.getOrdercity();
		final String address = ma.getOrderaddress();
		String area = ma.getOrderarea();
		ma.getCity();

		final String contact = ma.getOrdername();
		final String mobile = ma.getOrdermobile();

		contact_edit.setText(contact);
		contact_phone_edit.setText(mobile);
		address_edit.setText(new StringBuilder(String.valueOf(orderCity)).append(area).toString());
		detail_address_edit.setText(address);

		curCity = orderCity;
		curArea = area;
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws a RuntimeException when the receiver is not registered;
		// catching it lets super.onDestroy still run.
		try {
			unregisterReceiver(closeThreeFadan);
		} catch (RuntimeException e) {
			// do nothing;
		}
		super.onDestroy();
	}

	protected BroadcastReceiver closeThreeFadan = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finisDelay();
		}
	};

	/**
	 * Rebuilds the option list: it clears the old rows, inflates one row per sub type in order,
	 * and labels each row with showprice. Each click handler captures its own index and sub type.
	 * With three sub types, rows 0 to 2 are added and row 0 is checked, so currentSubtype starts
	 * as the first option.
	 */
	private void addThreeCanItem(ThreeInfoOne tmpThreeInfoOne) {
		three_item_can.removeAllViews();
		final ArrayList<ThreeSubType> tmp = tmpThreeInfoOne.syb_type;
		final int tmplen = tmp.size();
		for (int i = 0; i < tmplen; i++) {
			final ThreeSubType tsb = tmp.get(i);
			final int index = i;
			final View child = inflater.inflate(R.layout.item_radio_button, null);
			child.findViewById(R.id.three_info_can).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshThreeCanItem(index, tsb);
				}
			});

			TextView three_name = (TextView) child.findViewById(R.id.three_name);
			three_name.setText(tsb.showprice);

			three_item_can.addView(child, i);

			// Selection runs after addView so that getChildAt(0) in refreshThreeCanItem finds the
			// row just added.
			if (i == 0) {
				refreshThreeCanItem(0, tsb);
			}
		}
	}

	/**
	 * Stores tsb as currentSubtype, resets every row's check image to payselect_i, then marks only
	 * the row at index with payselect_o. The index must be a valid child position of
	 * three_item_can.
	 */
	protected void refreshThreeCanItem(int index, ThreeSubType tsb) {
		currentSubtype = tsb;
		final int count = three_item_can.getChildCount();
		for (int i = 0; i < count; i++) {
			final ImageView v = (ImageView) three_item_can.getChildAt(i).findViewById(R.id.three_check);
			v.setBackgroundResource(R.drawable.payselect_i);
		}

		((ImageView) three_item_can.getChildAt(index).findViewById(R.id.three_check)).setBackgroundResource(R.drawable.payselect_o);
	}

	/**
	 * Posts housekeepingid through YxhdHttpImpl.loadThreeServiceInfo, showing progress on start
	 * and hiding it on finish. On a true result it builds a fresh ThreeInfoOne and stores it in
	 * realThreeInfoOne, rebuilds the option list and loads the banner. On a false result it only
	 * logs.
	 */
	private void initData() {
		final RequestParams params = new RequestParams();
		params.put("housekeepingid", housekeepingid);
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
				Logger.i(TAG, response.toString());

				final ThreeInfoOne tmpThreeInfoOne = new ThreeInfoOne();
				tmpThreeInfoOne.id = response.optString("id");

				// Pickup addresses come from the same response and are added to the app-wide list
				// that SELFPICKUP_DIALOG shows.
				initSelfCurrentPickup(response);

				tmpThreeInfoOne.syb_type.clear();
				final JSONArray ja = response.optJSONArray("sub_type");
				if (ja != null) {
					final int jalen = ja.length();
					for (int index = 0; index < jalen; index++) {
						// Entries that are not JSON objects come back null from optJSONObject and
						// are skipped.
						final JSONObject jo = ja.optJSONObject(index);
						if (jo != null) {
							ThreeSubType tsb = new ThreeSubType();
							tsb.showprice = jo.optString("showprice");
							// optDouble yields NaN when price is missing or not numeric.
							tsb.price = jo.optDouble("price");
							tsb.name = jo.optString("name");
							tmpThreeInfoOne.syb_type.add(tsb);
						}
					}
				}

				tmpThreeInfoOne.remark_url = response.optString("remark_url");
				tmpThreeInfoOne.preset_day = response.optInt("preset_day");

				tmpThreeInfoOne.begin_time = response.optString("begin_time");
				tmpThreeInfoOne.end_time = response.optString("end_time");
				tmpThreeInfoOne.name = response.optString("name");
				tmpThreeInfoOne.logo_img = response.optString("logo_img");
				tmpThreeInfoOne.banner_text = response.optString("banner_text");
				tmpThreeInfoOne.banner_img = response.optString("banner_img");
				tmpThreeInfoOne.preset_minute = response.optString("preset_minute");

				// Assigned before the list is rebuilt; from here on the next button goes to the
				// checks instead of reloading.
				realThreeInfoOne = tmpThreeInfoOne;

				addThreeCanItem(tmpThreeInfoOne);

				mImageFetcher.get(tmpThreeInfoOne.banner_img, adv_img);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
			}
		};
		YxhdHttpImpl.loadThreeServiceInfo(this, asyncHttpClient, params, response);
	}

	private void initSelfCurrentPickup(JSONObject response) {
		final ArrayList<SelfPickupAddress> tmpspa = SelfPickupAddresses.parser(response);
		YxhdCustomApp.getApp().getSelfPickupAddresses().addAll(tmpspa);
	}

	public static final int SELFPICKUP_DIALOG = 36782;

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id and reuses the same dialog afterwards, so the pickup
		// dialog keeps the address list it had when it was first shown.
		Dialog dialog = null;
		switch (id) {
			case SELFPICKUP_DIALOG: {
				final ArrayList<SelfPickupAddress> spalist = YxhdCustomApp.getApp().getSelfPickupAddresses().getPkAddresses();

				if (spalist.isEmpty()) {
				}

				final SelfPickupDialog mydlg = new SelfPickupDialog(this, R.style.datedialog, spalist, pickSelflistener);
				dialog = mydlg;
				break;
			}
			case time_picker: {
				OnOkClickListener listener = new OnOkClickListener() {

					@Override
					public void onOkClickListener(String realday, String realhour, String realminute) {
						Logger.i(TAG, new StringBuilder(String.valueOf(realday)).append("  ").append(realhour).append("   ").append(realminute).toString());
						// Builds "day hour:minute"; for example, day "D", hour "9" and minute "30"
						// give "D 9:30". This is the text that checkInfo requires and that is sent
						// as the time extra.
						String dateString = new StringBuilder(String.valueOf(realday)).append(" ").append(realhour).append(":").append(realminute).toString();
						dismissDialog(time_picker);
						textView1.setText(dateString);
					}
				};
				dialog = new ThreeTimePickerDialog(this, R.style.datedialog, new ArrayList<ThreeTimePickerDialog.ThreeTime>(12), listener);
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The mask dialog is built on the first recording start and shown again on later starts. Its
	 * content is set after show() so that AlertDialog's own layout, installed on first show, does
	 * not replace voiceView.
	 */
	private OnRcorderListener onRcorderListener = new OnRcorderListener() {

		@Override
		public void onRecordStarted() {
			if (voiceRecordDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ThreeServiceActivity.this);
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
			// 录音完成
			try {
				// Any RuntimeException from dismiss is ignored so that the length check below
				// still runs.
				voiceRecordDialog.dismiss();
			} catch (RuntimeException re) {
				// do nothing;
			}
			// A length below 1, such as 0, only shows a toast; the recorder's file is left as it
			// is.
			if (length < 1) {
				Toast.makeText(ThreeServiceActivity.this, "还是多说点吧！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbar_left:
				finisDelay();
				break;
			case R.id.time_picker_item:
				showDialog(time_picker);
				break;
			// With no description loaded yet, the button reloads it. Otherwise, once checkInfo
			// passes, it starts the summary screen. Voice extras are added only when the recorder
			// has a sample file, and sub type extras only when one is selected.
			case R.id.step_one_next: {
				if (realThreeInfoOne == null) {
					initData();
					break;
				}
				if (checkInfo()) {
					String peple_info = contact_edit.getText().toString();
					String contact_phone_info = contact_phone_edit.getText().toString();

					Intent intent = new Intent(ThreeServiceActivity.this, ThreeSummaryActivity.class);
					intent.putExtra("time", textView1.getText().toString());
					intent.putExtra("curCity", curCity);
					intent.putExtra("curArea", curArea);
					intent.putExtra("id", realThreeInfoOne.id);
					intent.putExtra("peple_info", peple_info);
					intent.putExtra("contact_phone_info", contact_phone_info);
					intent.putExtra("detail_address", detail_address_edit.getText().toString());
					if (recorder.getSampleFile() != null) {
						intent.putExtra("voice_file_name", recorder.getSampleFile().getAbsolutePath());
						intent.putExtra("voice_file_length", recorder.getFileLength());
					}

					if (currentSubtype != null) {
						String three_info = currentSubtype.showprice;
						String three_name = currentSubtype.name;
						intent.putExtra("three_info", three_info);
						intent.putExtra("three_name", three_name);
					}

					startActivity(intent);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Checks time, contact, phone, area and detail address in that order. It stops at the first
	 * empty field with a toast and returns false. Only emptiness is tested, so any non-empty phone
	 * text passes.
	 */
	private boolean checkInfo() {
		boolean flag = false;
		String time = this.textView1.getText().toString();
		String peple_info = this.contact_edit.getText().toString();// 联系人姓名
		String contact_phone_info = this.contact_phone_edit.getText().toString(); // 联系人电话
		String address = this.address_edit.getText().toString();
		String detail_address = this.detail_address_edit.getText().toString();

		if (TextUtils.isEmpty(time)) {
			this.showToast("请选择服务时间！");
		} else if (TextUtils.isEmpty(peple_info)) {
			this.showToast("请填写联系人姓名！");
		} else if (TextUtils.isEmpty(contact_phone_info)) {
			this.showToast("请填写联系人电话！");
		} else if (TextUtils.isEmpty(address)) {
			this.showToast("请选择您所在的区域！");
		} else if (TextUtils.isEmpty(detail_address)) {
			this.showToast("请填写详细地址！");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Closes the managed pickup dialog before applying the chosen city and area.
	 */
	private SelfPickupDialog.OnOkClickListener pickSelflistener = new SelfPickupDialog.OnOkClickListener() {
		public void onOkClickListener(String city, String area) {
			dismissDialog(SELFPICKUP_DIALOG);
			updateArea(city, area);
		}
	};

	/**
	 * City "A" and area "B" give "A B" in address_edit, while curCity and curArea keep the two
	 * parts apart.
	 */
	protected void updateArea(String city, String area) {
		curCity = city;
		curArea = area;
		address_edit.setText(new StringBuilder(String.valueOf(city)).append(" ").append(area).toString());
	}

	/**
	 * The confirm dialog is created on the first long press and reused after that. Confirm calls
	 * recorder.deleteVoiceFile and cancel does nothing. Returning false reports the long click as
	 * not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (deleteVoiceDialg == null) {
			deleteVoiceDialg = createSimpleOkCacelDialog("确认", new OnClickListener() {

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
