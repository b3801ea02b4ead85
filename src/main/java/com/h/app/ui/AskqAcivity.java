package com.h.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.h.app.base.BaseActivity;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Questions and answers: lists the user's questions with their answers, posts a new question and
 * recommends an answer. A pushed Q&A message reloads the list, and opening the screen clears the
 * unread-reply badge.
 */
public class AskqAcivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final String TAG = "AskqAcivity";

	private EditText askq_input;
	private ArrayList<HashMap<String, String>> answers = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * MessageService sends this when a Q&A push message arrives.
	 */
	private BroadcastReceiver askMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadAnswers();
			clearUnread();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askq_page);
		initTopbar(this);
		setTopbarTitle("问答");
		askq_input = (EditText) findViewById(R.id.askq_input);
		findViewById(R.id.askq_send).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.askq_list);
		listView.setEmptyView(findViewById(R.id.askq_empty));
		adapter = newAnswerAdapter(this, answers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		registerReceiver(askMsgReceiver, new IntentFilter("推送问答消息给问答界面"));
		clearUnread();
		loadAnswers();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(askMsgReceiver);
		super.onDestroy();
	}

	private void clearUnread() {
		YxhdCustomApp.getApp().getMyAccountManager().setUnreadReplyCount(0);
		UIUtils.sendUnreadCountBroadcast(this, 0);
	}

	/**
	 * Rows show the question and its answer, or a waiting note while it has none.
	 */
	static SimpleAdapter newAnswerAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		return new SimpleAdapter(context, data, android.R.layout.simple_list_item_2,
				new String[] { "question_show", "answer_show" },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}

	/**
	 * Reads the data rows {answerid, question, answer} of a getanswerlist reply.
	 */
	static ArrayList<HashMap<String, String>> parseAnswers(JSONObject response) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray data = response.optJSONArray("data");
		int len = data == null ? 0 : data.length();
		for (int i = 0; i < len; i++) {
			JSONObject js = data.optJSONObject(i);
			if (js == null) {
				continue;
			}
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("answerid", js.optString("answerid"));
			row.put("answer", js.optString("answer"));
			row.put("question_show", "问：" + js.optString("question"));
			row.put("answer_show", TextUtils.isEmpty(js.optString("answer")) ? "等待回答…" : "答：" + js.optString("answer"));
			list.add(row);
		}
		return list;
	}

	private void loadAnswers() {
		RequestParams params = new RequestParams();
		params.put("pageindex", "1");
		params.put("pagesize", "20");
		params.put("usertype", "1");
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
				answers.clear();
				answers.addAll(parseAnswers(response));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				showToast(response.optString("msg"));
			}
		};
		YxhdHttpImpl.getanswerlist(this, asyncHttpClient, params, response);
	}

	private void sendQuestion() {
		String content = askq_input.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast("还是写点内容吧！");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("content", content);
		YxhdHttpImpl.addanswer(this, asyncHttpClient, params, new PostResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				askq_input.setText("");
				super.onSucessTrue(statusCode, headers, response);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final HashMap<String, String> row = answers.get(position);
		// Only an answered question can have its answer recommended.
		if (TextUtils.isEmpty(row.get("answer"))) {
			return;
		}
		createSimpleOkCacelDialog("推荐", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("answerid", row.get("answerid"));
				YxhdHttpImpl.addrecommanswer(AskqAcivity.this, asyncHttpClient, params, new PostResponse());
			}
		}, "取消", null, row.get("answer_show"), "推荐这个回答？").show();
	}

	/**
	 * Answer of a post: the server's msg is shown, and a success reloads the list.
	 */
	private class PostResponse extends YxhdJsonHttpResponse {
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
			showToast(response.optString("msg"));
			loadAnswers();
		}

		@Override
		public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
			showToast(response.optString("msg"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.askq_send:
			sendQuestion();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
