package com.h.app.base;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 易捷回收管理类：从服务器取回收类型。
 */
public class YjRecycleManager {

	private static YjRecycleManager instance;

	private Context context;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private YjRecycleManager(Context context) {
		this.context = context;
	}

	public static synchronized YjRecycleManager getInstance(Context context) {
		if (instance == null) {
			instance = new YjRecycleManager(context);
		}
		return instance;
	}

	/**
	 * Requests the recycle types (recycle!getrecycletype). The reply goes to callBack, which may
	 * be null when the call only warms up at start.
	 */
	public void init(final NetCallSimpleCallBack callBack) {
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
				if (callBack != null) {
					callBack.onStart();
				}
			}

			@Override
			public void onFinish() {
				if (callBack != null) {
					callBack.onFinish();
				}
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				if (callBack != null) {
					callBack.onSucessTrue(response);
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				if (callBack != null) {
					callBack.onSucessFalse(response);
				}
			}
		};
		YxhdHttpImpl.getreCycleType(context, asyncHttpClient, new RequestParams(), response);
	}

	/**
	 * Reads the "data" array of the reply; entries that are not objects are skipped.
	 */
	public ArrayList<RecycleType> parserResponse(JSONObject response) {
		ArrayList<RecycleType> list = new ArrayList<RecycleType>(12);
		JSONArray array = response == null ? null : response.optJSONArray("data");
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject js = array.optJSONObject(i);
			if (js == null) {
				continue;
			}
			RecycleType rt = new RecycleType();
			rt.recycleid = js.optString("recycleid");
			rt.recyclename = js.optString("recyclename");
			rt.recycleremark = js.optString("recycleremark");
			list.add(rt);
		}
		return list;
	}

	/**
	 * 回收类型；tmpcount是用户选的数量，下单时提交。
	 */
	public static class RecycleType {
		public String recycleid;
		public String recyclename;
		public String recycleremark;
		public int tmpcount;
	}

	public interface NetCallSimpleCallBack {
		void onStart();

		void onFinish();

		void onSucessTrue(JSONObject response);

		void onSucessFalse(JSONObject response);
	}
}
