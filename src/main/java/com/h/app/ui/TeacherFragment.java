/*
 * Shows one page of answers whose type comes from the fragment arguments. onCreate reads the type,
 * onCreateView ties a list view to an adapter over the answers field, and onActivityCreated sends
 * the request. The response callback refills that same answers list and tells the adapter, or
 * shows the server's "msg" text in a toast.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One page of JiTeacherActivity: the answer list of the given type (1 the teacher's page, 2 the
 * Q&A page), loaded from topic!getanswerlist with that type.
 */
public class TeacherFragment extends Fragment {

	protected static final String TAG = "TeacherFragment";

	private int type;
	private ArrayList<HashMap<String, String>> answers = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * The type is kept in the arguments Bundle rather than a field, because the framework restores
	 * arguments when it recreates the fragment.
	 */
	public static TeacherFragment newInstance(int type) {
		TeacherFragment f = new TeacherFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("type", type);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to type 1.
		type = getArguments() != null ? getArguments().getInt("type") : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_teacher_page, container, false);
		ListView listView = (ListView) root.findViewById(R.id.teacher_list);
		listView.setEmptyView(root.findViewById(R.id.teacher_empty));
		// The adapter keeps a reference to the answers list, so results must be written into this
		// same list object; assigning a new list would leave the screen on the old data.
		adapter = AskqAcivity.newAnswerAdapter(getActivity(), answers);
		listView.setAdapter(adapter);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the first page of 20 answers is asked for, with usertype fixed at 1; nothing here
		// loads later pages.
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		params.put("pageindex", "1");
		params.put("pagesize", "20");
		params.put("usertype", "1");
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				// Clearing first makes a repeated load replace the rows rather than append
				// duplicates.
				answers.clear();
				answers.addAll(AskqAcivity.parseAnswers(response));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				// The page may be gone by the time the answer arrives.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Sent from onActivityCreated, which runs after onCreateView, so adapter is already set
		// when the success callback uses it.
		YxhdHttpImpl.getanswerlist(getActivity(), asyncHttpClient, params, response);
	}
}
