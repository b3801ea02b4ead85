/*
 * Shows one address form in either add or look mode, chosen by an int extra, and sends add, edit
 * or delete requests to the server. onCreate reads the extras, finds the views, sets the title,
 * button text and listeners for the mode, fills the form from a passed AddressEntry, then loads
 * the pickup-area list from the app's cached JSON or from the server. Tapping the area field opens
 * a SelfPickupDialog over that list; a pick sets curCity and curArea, which the add and edit
 * requests send. In look mode the topbar edit action unlocks the inputs and turns the delete
 * button into a save button. Each successful request sets RESULT_OK and closes through finisDelay.
 */
package com.h.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.AddressEntry;
import com.h.app.ui.widget.picker.SelfPickupAddress;
import com.h.app.ui.widget.picker.SelfPickupAddresses;
import com.h.app.ui.widget.picker.SelfPickupDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 添加地址界面
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AddAddressActivity.class";
	/**
	 * 界面启动的启动方式 添加地址（用户直接点击进入添加地址模式）
	 * 列表点击进入详情 模式 
	 */
	private int type;									//界面启动方式
	public static final int ADDRESS_ADD = 1;			//添加地址模式
	public static final int ADDRESS_LOOK = 2;			//查看地址详情模式   
	
	private Button btn_save;
	private TextView topbar_right;
	
	public static final String ADDRESS_DETAIL_START_TYPE = "添加或查看详情";		//添加地址或者查看地址的传递参数key值
	public static final String ADDRESS_ENTRY = "地址实体";		//地址实体的传递参数key值 
	/**
	 * Dialog id served by onCreateDialog on the showDialog path; createDlgAndShow builds its
	 * dialog directly and does not use it.
	 */
	public static final int SELFPICKUP_DIALOG = 36783;		//自提点地址选择对话框标志
	/**
	 * May be null; deleteAddress then sends nothing and setUiInfo leaves the form empty.
	 */
	private AddressEntry addressentry;					//页面启动的地址实体
	private EditText et_name;
	private EditText et_telnum;
	private EditText et_address;
	private TextView et_area;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editaddress);
		initTopbar(this);
		topbar_right = (TextView) findViewById(R.id.topbar_right);
		btn_save = (Button) findViewById(R.id.btn_save);
		// Must run before the title choice below, since it sets type and addressentry.
		initDataFromIntent();
		if (type == ADDRESS_ADD) {
			setTopbarTitle("添加地址");
		} else if (type == ADDRESS_LOOK) {
			setTopbarTitle("地址详情");
		} else {
			// finish() does not return from onCreate, so the rest still runs; with an unknown type
			// no listener is put on btn_save.
			finish();
		}
		// Views must be found here, before enableAddressUI and setUiInfo, which use these fields.
		initViews();
		if (ADDRESS_ADD == type) {
			enableAddressUI(true);
		} else if (ADDRESS_LOOK == type) {
			enableAddressUI(false);
		}
		if (ADDRESS_ADD != type) {
			if (ADDRESS_LOOK == type) {
				topbar_right.setText("编辑");
				topbar_right.setOnClickListener(editClickListener);
			}
		}
		btn_save.setVisibility(View.VISIBLE);
		if (ADDRESS_ADD == type) {
			btn_save.setText("添加");
			btn_save.setOnClickListener(addClickListener);
		} else if (ADDRESS_LOOK == type) {
			btn_save.setText("删除");
			btn_save.setOnClickListener(delClickListener);
		}
		
		// In look mode this also sets curCity and curArea from the entry, so saving without a new
		// pick resends the stored city and area.
		setUiInfo(addressentry);
		
		// Clicks on the area field go to onClick, which opens the pickup dialog.
		et_area.setOnClickListener(this);
		
		// When a cached string exists under getorderarea no request is made; a parse error is
		// printed and leaves pkAddresses null.
		String tmpAreas = (String)YxhdCustomApp.getApp().getCoreManager().getTmoData("getorderarea");
		if (TextUtils.isEmpty(tmpAreas)) {
			loadOrderArea();
		} else {
			try {
				JSONObject json = new JSONObject(tmpAreas);
				fillOrderData(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void fillOrderData(JSONObject json) {
		pkAddresses = SelfPickupAddresses.parser(json);
		
	}
	
	/**
	 * City and area are joined with no separator: city "A" and area "B" show as "AB"; a null part
	 * appears as the text null.
	 */
	protected void updateArea(String city, String area) {
		this.curCity = city;
		this.curArea = area;
		et_area.setText(new StringBuilder(String.valueOf(curCity)).append(curArea).toString());
	}

	/**
	 * Progress shows for the request's duration; a true result is stored raw under getorderarea
	 * before parsing, and a false result only toasts the server msg.
	 */
	private void loadOrderArea() {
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
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				String tmp = response.toString();
				YxhdCustomApp.getApp().getCoreManager().addTmpData("getorderarea", tmp);
				fillOrderData(response);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				showToast(response.optString("msg"));
			}
		};
		RequestParams params = new RequestParams();
		YxhdHttpImpl.getorderarea(this, asyncHttpClient, params, response);
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SELFPICKUP_DIALOG:
			ArrayList<SelfPickupAddress> spalist = YxhdCustomApp.getApp().getSelfPickupAddresses().getPkAddresses();
			dialog = new SelfPickupDialog(this, R.style.datedialog, spalist, pickSelflistener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	// 保存编辑后地址的点击
	protected View.OnClickListener saveEditClick = new View.OnClickListener() {
		public void onClick(View v) {
			// 编辑地址
			editAddress();
		}
	};
	// 编辑地址点击
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 进入编辑状态
			enableAddressUI(true);
			btn_save.setText("保存");
			btn_save.setOnClickListener(saveEditClick);
		}
	};

	// 添加地址的点击
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkIsFillData()) {
				addAddress();
			}
		}
	};
	// 删除地址的点击
	private View.OnClickListener delClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 删除地址
				deleteAddress();
		}
	};

	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * 服务站点对话框的选择确定监听事件
	 */
	private SelfPickupDialog.OnOkClickListener pickSelflistener = new SelfPickupDialog.OnOkClickListener() {
		@Override
		public void onOkClickListener(String city, String area) {
			dlg.dismiss();
			// 服务站点更新
			updateArea(city, area);
		}
	};

	/**
	 * Null until fillOrderData runs.
	 */
	ArrayList<SelfPickupAddress> pkAddresses;
	private void submit() {
	}
	
	/**
	 * Sends addressid and version through C8_custom; on success the caller gets RESULT_OK with an
	 * empty intent, while a false result is only logged and the screen stays open.
	 */
	protected void deleteAddress() {
		if (null != addressentry) {

			RequestParams params = new RequestParams();
			params.put("addressid", addressentry.getAddressid());
			params.put("version", "77");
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
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					showToast("网络不给力！");
				}

				@Override
				public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
					Logger.i(TAG, response.toString());
					showToast("删除地址成功");
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finisDelay();
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
					Logger.i(TAG, response.toString());
				}
			};

			YxhdHttpImpl.C8_custom(this, asyncHttpClient, params, response);
		}
	}
	
	/**
	 * Checks name, phone, area text and address in that order; the first one blank after trimming
	 * gets focus and false is returned. Example: name "abc" and phone "  " focus the phone field,
	 * and area and address are not checked.
	 */
	protected boolean checkIsFillData() {
		boolean isFilled = false;
		if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			et_name.requestFocus();
		} else if (TextUtils.isEmpty(et_telnum.getText().toString().trim())) {
			et_telnum.requestFocus();
		} else if (TextUtils.isEmpty(et_area.getText().toString().trim())) {
			et_area.requestFocus();
		} else if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
			et_address.requestFocus();
		} else {
			isFilled = true;
		}
		return isFilled;
	}

	/**
	 * Set only through updateArea, from the passed entry or a dialog pick.
	 */
	String curArea;
	String curCity;
	/**
	 * Sends the untrimmed input text with curCity and curArea via C7_custom; success toasts the
	 * server msg and returns RESULT_OK, a false result is only logged.
	 */
	protected void addAddress() {
		RequestParams params = new RequestParams();
		params.put("version", "77");
		params.put("name", et_name.getText().toString());
		params.put("mobile", et_telnum.getText().toString());
		params.put("city", curCity);
		params.put("area", curArea);
		params.put("address", et_address.getText().toString());
		YxhdJsonHttpResponse response  = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络不给力！");
			}
			
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finisDelay();
			}
			
			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
			}
		};
		
		YxhdHttpImpl.C7_custom(this, asyncHttpClient, params, response);
} 


		/**
		 * Needs addressentry for its id. On success RESULT_OK lets the list reload, as after add and delete.
		 */
		protected void editAddress() {
			RequestParams params = new RequestParams();
			params.put("addressid", addressentry.getAddressid());
			params.put("name", et_name.getText().toString());
			params.put("mobile", et_telnum.getText().toString());
			params.put("city", curCity);
			params.put("area", curArea);

			params.put("address", et_address.getText().toString());
			params.put("version", "77");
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
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					showToast("网络不给力！");
				}

				@Override
				public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
					Logger.i(TAG, response.toString());
					showToast(response.optString("msg"));
					setResult(Activity.RESULT_OK, new Intent());
					finisDelay();
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
					Logger.i(TAG, response.toString());
				}
			};

			// Same C7_custom call as addAddress; the request differs only by the addressid
			// parameter.
			YxhdHttpImpl.C7_custom(this, asyncHttpClient, params, response);
		}

	
	/**
	 * The area goes through updateArea so curCity and curArea match what is shown.
	 */
	private void setUiInfo(AddressEntry address) {
		if (address != null) {
			et_name.setText(address.getName());
			et_telnum.setText(address.getMobile());
			updateArea(address.getCity(), address.getArea());
			et_address.setText(address.getAddress());
		}
	}

	/**
	 * 设置地址输入框是否可编辑
	 * 
	 * @param isEnable
	 */
	private void enableAddressUI(boolean isEnable) {
		Logger.i(TAG, "enableAddressUI = " + isEnable);
		et_name.setEnabled(isEnable);
		et_telnum.setEnabled(isEnable);
		et_address.setEnabled(isEnable);
	}

	private void initViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_area = (TextView) findViewById(R.id.et_area);
		et_address = (EditText) findViewById(R.id.et_address);
	}

	/**
	 * 解析从其他activity得到的数据
	 */
	private void initDataFromIntent() {
		Intent intent = getIntent();
		type = intent.getIntExtra(ADDRESS_DETAIL_START_TYPE, -1);
		addressentry = (AddressEntry) intent.getSerializableExtra(ADDRESS_ENTRY);
		if (null != addressentry) {
			Logger.i(TAG, addressentry.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_area:
			createDlgAndShow();
			break;
		case R.id.topbar_left:
			finisDelay();
			break;
		default:
			break;
		}
	}
	SelfPickupDialog dlg;
	/**
	 * Builds a new dialog on each tap and keeps it in dlg; a null pkAddresses, not loaded yet or
	 * unparsable, shows an empty list.
	 */
	private void createDlgAndShow() {
		ArrayList<SelfPickupAddress> spalist=pkAddresses;
		if (null == spalist) {
			spalist = new ArrayList<SelfPickupAddress>(12);
		}
		dlg = new SelfPickupDialog(this, R.style.datedialog, spalist, pickSelflistener);
		dlg.show();
		
	}
}
