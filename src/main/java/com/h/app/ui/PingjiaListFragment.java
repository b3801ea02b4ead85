/*
 * Shows one paged review list inside the pull-to-refresh list provided by BaseSingleListFragment.
 * onCreate reads the arguments stored by newInstance, onViewCreated requests page 1, and loadMore
 * asks for the next page until the Topics model reports it is full. Each response is appended to
 * the shared Topics data, whose entity list backs the TucaoActivity.TopicItemAdapter. The same
 * response updates a header that shows the review count and rate only when isshowrate is 1. The
 * from argument picks the endpoint: a carwash prefix sends the rest as storeid to the car-service
 * list, anything else uses the default list.
 */
package com.h.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.h.app.base.BaseSingleListFragment;
import com.h.app.base.ImageLoader;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.EntryConstnt;
import com.h.app.model.Topic;
import com.h.app.model.Topics;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class PingjiaListFragment extends BaseSingleListFragment {

	protected static final String TAG = "PingjiaListFragment.class";

	/**
	 * Created in the constructor so the adapter can wrap its entity list; loaded pages are added
	 * into this same object.
	 */
	private Topics data;

	private int topicId;
	private int listtype;
	private String from;
	/**
	 * Header inflated in generateHeaderView and shown or hidden by refreshEvInfo.
	 */
	private View ev_can;
	private static final int PAGE_SIZE = 10;
	private ImageLoader imageLoader;

	/* 根据分页实例化一个Fragment */
	public static PingjiaListFragment newInstance(int topicId,int listtype,String from) {
		PingjiaListFragment f = new PingjiaListFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("listtype", listtype);
		bdl.putInt("topicId", topicId);
		bdl.putString("from", from);
		f.setArguments(bdl);
		return f;
	}

	public PingjiaListFragment() {
		data = new Topics();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to 0 for both ids and null for from.
		int _listtype = (getArguments() != null) ? getArguments().getInt(
				"listtype") : 0;
		int _topicId = (getArguments() != null) ? getArguments().getInt(
				"topicId") : 0;
		String _from = (getArguments() != null) ? getArguments().getString(
				"from") : null;		
		this.topicId = _topicId;
		this.listtype = _listtype;
		this.from = _from;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initBizAdapter hands this loader to the adapter, and images are limited to 200 by 200.
		imageLoader = new ImageLoader(getActivity(), R.drawable.defalut)
				.setMaxImageSize(200, 200)
				.setFadeInImage(UIUtils.hasHoneycombMR1());
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initListHeaderFooterView(PullToRefreshBase.Mode.PULL_FROM_START, inflater, v);
		return v;
	}

	@Override
	protected View generateHeaderView(LayoutInflater inflater) {
		ev_can = inflater.inflate(R.layout.header_pingjia,null);
		return ev_can;
	}

    @Override
    protected BaseAdapter initBizAdapter() {
      TucaoActivity.TopicItemAdapter adapter = new TucaoActivity.TopicItemAdapter(
              getActivity(),
              imageLoader,
              data.getEntity(),-1);
      return adapter;
    }

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadDataFirst();
	}

	@Override
	protected void loadDataFirst() {
		loadData(1);
	}

	public void loadData(int pageIndex) {

		final YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, stopping the refresh indicator and setting
				// the footer from the model's current state.
				listView.onRefreshComplete();
				footHandler.sendEmptyMessage(data.getCurrentStat());

				try {
					// setListShown can throw IllegalStateException here, and that exception is
					// ignored.
					setListShown(true);
				} catch (IllegalStateException e) {

				}
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject json) {
				Logger.i(TAG, json.toString());
				try {
					int pagecount = json.optInt("pagecount", 0);
					int pageindex = json.optInt("pageindex", 0);
					// listtype is passed to the parser as a string.
					ArrayList<Topic> entityList = Topics.parseJson(json
							.getJSONArray("data"),listtype+"");

					// Missing fields default to count 0, rate 100% and isshowrate 0, and a value
					// of 0 hides the header.
					refreshEvInfo(json.optString("evalueatecount", "0"),json.optString("evalueaterate", "100%"),json.optInt("isshowrate"));
					
					// Records pagecount and pageindex (default 0) with the page, and
					// getCurrentStat and getCurrentPageIndex are later read from them.
					data.addList(entityList, pagecount, pageindex);				

					adapter.notifyDataSetChanged();

					footHandler.sendEmptyMessage(data.getCurrentStat());
					listView.onRefreshComplete();
					setListShown(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				footHandler.sendEmptyMessage(data.getCurrentStat());
				listView.onRefreshComplete();
			}
		};

		RequestParams params = new RequestParams();
		params.put("pageindex", pageIndex);
		params.put("pagesize", PAGE_SIZE);
		params.put("usertype", "1");
		params.put("listtype", listtype);
		FragmentActivity p = getActivity();
		// For example from "carwash:17" sends storeid 17; the test is on the prefix carwash, while
		// only "carwash:" is removed.
		if (from.startsWith("carwash")){
			params.put("storeid", from.replace("carwash:", ""));
			YxhdHttpImpl.carservice_storeevalist(p, asyncHttpClient, params, response);
		} else {
			// 默认是洗衣
			YxhdHttpImpl.E1_custom(p, asyncHttpClient, params, response);
		}
	}

	protected void refreshEvInfo(String evalueatecount,String evalueaterate,int isshowrate) {
		// Only the value 1 shows the header; any other value hides it.
		if (isshowrate == 1){
			ev_can.setVisibility(View.VISIBLE);
			TextView ev_count = (TextView) ev_can.findViewById(R.id.ev_count);
			TextView ev_rate = (TextView) ev_can.findViewById(R.id.ev_rate);
			ev_count.setText(evalueatecount);
			ev_rate.setText(evalueaterate);
		} else {
			ev_can.setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadMore() {
		if (data.getCurrentStat() != EntryConstnt.CURRENT_STAT_FULL) {
			// Requests the page after the last index recorded in data.
			int pageIndex = data.getCurrentPageIndex() + 1;
			loadData(pageIndex);
		}
	}		
}
