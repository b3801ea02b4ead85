/*
 * Searches place suggestions as the user types and lists them. Each text change calls loadSuggest,
 * which requests Baidu's suggestion API when searchhost is 0 and Tencent's otherwise, drops the
 * reply if the text has since changed, and parses it with parserBdSuggestInfo into SArea items.
 * The items replace the contents of areas, the same list MyAddressAdapter was given, so
 * notifyDataSetChanged redraws the ListView.
 */
package com.h.app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.SArea;
import com.h.app.util.TtToBd;
import com.loopj.android.http.AsyncHttpClient;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AddressActivity.class.getSimpleName();
	private Button mBtnClear;
	private RelativeLayout mRlLocal;
	/**
	 * Shared by all suggestion requests, whose replies can arrive in any order.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private EditText mEtSearchAdd;

	private ListView lv_suggest_addr;
	private MyAddressAdapter adapter;
	private TextView mTvSelDirect;
	private boolean isNotify = true;
	private boolean isConfirmCity = true;

	// 下拉列表的数据
	private ArrayList<SArea> areas = new ArrayList<SArea>(12);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		mTvSelDirect = (TextView) findViewById(R.id.tv_sel_direct);
		mEtSearchAdd = (EditText) findViewById(R.id.et_searchAdd);
		lv_suggest_addr = (ListView) findViewById(R.id.lv_suggest_addr);
		adapter = new MyAddressAdapter(this, areas);
		lv_suggest_addr.setAdapter(adapter);

		mRlLocal = (RelativeLayout) findViewById(R.id.rl_local);

		mBtnClear = (Button) findViewById(R.id.btn_clear);

		mTvSelDirect.setOnClickListener(this);

		mRlLocal.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);

		// Every text change, including the empty text after clearing, sends a request with host 1
		// and a fixed city. Each response clears and refills the list, unless the text has changed
		// since its request was sent.
		mEtSearchAdd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// 搜索关键字改变 执行模糊搜索
				loadSuggest(1, "成都市", cs.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * @param searchhost
	 *            0 使用百度地图搜索，其他值使用腾讯地图搜索
	 * @param cityName
	 *            要搜索的城市
	 * @param subString
	 *            搜索关键字
	 */
	public void loadSuggest(final int searchhost, final String cityName, final String subString) {
		String url;
		final String bdurlweb = "http://api.map.baidu.com/place/v2/suggestion?query="
				+ subString
				+ "&region="
				+ cityName
				+ "&output=json"
				+ "&ak=YOUR_BAIDU_AK";

		// Only the keyword is URL-encoded; cityName goes into the query as given.
		if (0 == searchhost) {
			url = "http://api.map.baidu.com/place/v2/suggestion?query=" + Uri.encode(subString) + "&region=" + cityName
					+ "&output=json&ak=YOUR_BAIDU_AK";
		} else {
			url = "http://apis.map.qq.com/ws/place/v1/suggestion/?region=" + cityName + "&keyword=" + Uri.encode(subString)
					+ "&output=json&key=YOUR_TENCENT_MAP_KEY";
		}

		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// A reply whose keyword no longer matches the field is stale and ignored, so a
				// slow earlier reply cannot overwrite newer results.
				if (!subString.equals(mEtSearchAdd.getText().toString())) {
					return;
				}
				String message = response.optString("message");

				if (0 == searchhost) {
					// Baidu replies are used only when message equals ok, ignoring case; any other
					// message is toasted and the list left unchanged.
					if ("ok".equalsIgnoreCase(message)) {
						ArrayList<SArea> tmp = parserBdSuggestInfo(response, searchhost);
						areas.clear();
						areas.addAll(tmp);
						adapter.notifyDataSetChanged();
					} else {
						showToast(message);
					}
				} else {
					// Tencent replies are parsed without checking message; a missing data array
					// yields an empty list, which clears the shown results.
					ArrayList<SArea> tmp = parserBdSuggestInfo(response, searchhost);
					areas.clear();
					areas.addAll(tmp);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络不给力！");
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
			}
		};

		asyncHttpClient.get(this, url, response);
	}

	/**
	 * Reads the result array for host 0 and data otherwise; non-object entries and entries without
	 * location are skipped, and a missing array gives an empty list. info holds lng, then lat: lng
	 * 1.5 and lat 2.25 give "1.5, 2.25".
	 */
	protected ArrayList<SArea> parserBdSuggestInfo(JSONObject response, int searchhost) {
		ArrayList<SArea> tmp = new ArrayList<SArea>(12);
		if (0 == searchhost) {
			JSONArray result = response.optJSONArray("result");
			if (null == result) {
				return tmp;
			}
			int len = result.length();
			for (int index = 0; index < len; index++) {
				JSONObject json = result.optJSONObject(index);
				if (json != null) {
					SArea object = new SArea();
					object.addressName = json.optString("district");
					object.addressDetail = json.optString("name");
					JSONObject locJson = json.optJSONObject("location");
					if (locJson != null) {
						object.lng = locJson.optDouble("lng");
						object.lat = locJson.optDouble("lat");
						object.info = new StringBuilder().append(object.lng).append(", ").append(object.lat).toString();
						tmp.add(object);
					}
				}
			}
		} else {

			JSONArray result = response.optJSONArray("data");
			if (null == result) {
				return tmp;
			}
			int len = result.length();
			for (int index = 0; index < len; index++) {
				JSONObject json = result.optJSONObject(index);
				if (json != null) {
					SArea object = new SArea();
					object.cityName = json.optString("city");
					object.province = json.optString("province");
					// Label is district and title joined by a space, so "X" and "Y" give "X Y";
					// host 0 items use district alone.
					object.addressName = new StringBuilder().append(json.optString("district")).append(" ")
							.append(json.optString("title")).toString();
					object.addressDetail = json.optString("address");
					JSONObject locJson = json.optJSONObject("location");
					if (locJson != null) {
						// 腾讯坐标(GCJ02)转为百度坐标(BD09)
						TtToBd.BBLocation bbl = TtToBd.Convert_GCJ02_To_BD09(locJson.optDouble("lat"), locJson
								.optDouble("lng"));
						// The converter takes lat first, then lng; the converted values replace
						// the raw ones.
						object.lng = bbl.lng;
						object.lat = bbl.lat;
						object.info = new StringBuilder().append(object.lng).append(", ").append(object.lat).toString();
						tmp.add(object);
					}
				}
			}
		}
		return tmp;
	}

	@Override
	public void onClick(View v) {
		// Other views that use this listener fall through to the default branch.
		switch (v.getId()) {
		case R.id.btn_clear:
			mEtSearchAdd.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the list it was given, not a copy, so changes to it appear after notifyDataSetChanged;
	 * item ids are the positions.
	 */
	public static class MyAddressAdapter extends BaseAdapter {
		private ArrayList<SArea> areas;
		private LayoutInflater inflater;

		public MyAddressAdapter(Context context, ArrayList<SArea> areas) {
			inflater = LayoutInflater.from(context);
			this.areas = areas;
			this.context = context;
		}

		private Context context;

		@Override
		public int getCount() {
			return areas.size();
		}

		@Override
		public Object getItem(int position) {
			return areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder tag when given. tv_lot shows addressName,
		 * tv_direct addressDetail, and tv_address the coordinate text in info.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			SArea sa = (SArea) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				// Inflated without a parent, so the root layout params from the XML are not
				// applied.
				convertView = inflater.inflate(R.layout.item_address_add, null);
				viewHolder = new ViewHolder();
				viewHolder.mTvLot = (TextView) convertView.findViewById(R.id.tv_lot);
				viewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.mTvDirect = (TextView) convertView.findViewById(R.id.tv_direct);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mTvLot.setText(sa.addressName);
			viewHolder.mTvDirect.setText(sa.addressDetail);
			viewHolder.mTvAddress.setText(sa.info);

			return convertView;
		}

		private class ViewHolder {
			// ListView数据添加的文本布局
			TextView mTvLot;
			TextView mTvDirect;
			TextView mTvAddress;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

}
