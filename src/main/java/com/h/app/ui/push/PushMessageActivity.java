/*
 * Shows stored push messages as a list, newest first, and opens the screen each message points to.
 * firstLoadMsg queries rows whose msg_4 matches the IMEI, or also the username when logged in, and
 * refills the list PushMsgAdapter reads. The adapter and pagedPushMsgs share that one ArrayList,
 * so it must be changed in place. A ContentObserver reruns the query when changes are reported
 * under MESSAGE_URI, so deletes and read marks the provider reports show up without extra calls.
 */
package com.h.app.ui.push;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.model.Order;
import com.h.app.util.TimeUtils;
import com.h.app.util.UIUtils;
import com.h.push.impl.PushMsgDbHelpter;
import com.h.push.impl.PushMsgPlayer;
import com.h.push.impl.PushMsgProvider;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

public class PushMessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListFragment mPullRefreshListFragment;
	private PullToRefreshListView mPullRefreshListView;
	private View emptyView;
	private static final String TAG =  "PushMessageActivity.class";
	/**
	 * Its msgs list is the same instance the adapter reads.
	 */
	private PagedPushMsgs pagedPushMsgs = new PagedPushMsgs();
	private PushMsgAdapter pushMsgAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主页面布局
		setContentView(R.layout.activity_msg);
		// Inflated without a parent and used as the list's empty view; its text is set when a
		// query returns no rows.
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_normal, null);
		// 拿到列表对象
		mPullRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(
				R.id.frag_ptr_list);
		mPullRefreshListView = mPullRefreshListFragment.getPullToRefreshListView();
		mPullRefreshListView.setEmptyView(emptyView);
		// Pulling is disabled, so the registered onRefresh is never triggered by the user.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);

		// You can also just use mPullRefreshListFragment.getListView()
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnItemClickListener(this);

		// The adapter keeps this exact list, so later loads clear and refill it rather than
		// replace it.
		pushMsgAdapter = new PushMsgAdapter(pagedPushMsgs.msgs, this);

		actualListView.setAdapter(pushMsgAdapter);
		firstLoadMsg(pagedPushMsgs.msgs);
		// Passing true also reports changes to URIs below MESSAGE_URI. The observer is
		// unregistered in onDestroy.
		getContentResolver().registerContentObserver(PushMsgProvider.MESSAGE_URI, true, contentObserver);
		initTopbar(this);
		setTopbarTitle("消息");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Any RuntimeException from clearing notifications is ignored, so opening this screen does
		// not fail on it.
		try {
			YxhdCustomApp.getApp().getYxhdPushManager().getMsgPlayer().clearNotification();
		} catch (RuntimeException e) {

		}
	}
	
	/**
	 * Queries on the calling thread and replaces the shown list. If the cursor is null, the list,
	 * empty text and topbar are left unchanged.
	 */
	public void firstLoadMsg(ArrayList<PushMsgPlayer.PushMessage> tmp) {
		boolean islogin = YxhdCustomApp.getApp().getMyAccountManager().isLogin();
		String imei = YxhdCustomApp.getApp().getIMEI();
		String username = "";
		if (islogin) {
			username = YxhdCustomApp.getApp().getMyAccountManager().getUsername();
		} else {
			username = YxhdCustomApp.getApp().getMyAccountManager().getUsername();
		}
		String s = "msg_4='" + username + "' or msg_4 is null";

		String where = "";
		String[] whereArgs;
		// Logged out, only rows whose msg_4 equals the IMEI match. Logged in, rows matching either
		// the username or the IMEI match.
		if (!islogin) {
			where = "msg_4=?";
			whereArgs = new String[] { String.valueOf(imei) };
		} else {
			where = "msg_4=? or msg_4=?";
			whereArgs = new String[] { String.valueOf(username), String.valueOf(imei) };
		}
		ArrayList<PushMsgPlayer.PushMessage> tmplist = new ArrayList<PushMsgPlayer.PushMessage>(0);

		// Projection order fixes the indices read below: 0 gid, 1 date, 2 body, 3 state, 4 type, 5
		// url, 6 _ID. Sorting by _ID descending puts the newest row first.
		Cursor curosr2 = this.getContentResolver().query(
				PushMsgProvider.MESSAGE_URI,
				new String[] { "msg_gid", "inser_date", "msg_body",
						"msg_state", "msg_type", "msg_url",
						PushMsgDbHelpter._ID, "msg_4" }, where, whereArgs, PushMsgDbHelpter._ID + " desc");
		if (curosr2 != null) {
			// The do-while needs at least one row, so rows are read only when the count is
			// positive.
			if (curosr2.getCount() > 0) {
				curosr2.moveToFirst();
				do {
					PushMsgPlayer.PushMessage msg = new PushMsgPlayer.PushMessage();
					msg.setMSG_GID(curosr2.getString(0));
					msg.setMSG_INSERT_DATE(curosr2.getString(1));
					msg.setMSG_BODY(curosr2.getString(2));
					msg.setMSG_STATE(curosr2.getInt(3));
					msg.setMSG_TYPE(curosr2.getInt(4));

					msg.setMSG_URL(curosr2.getString(5));
					msg.set_ID(curosr2.getInt(6));
					tmplist.add(msg);
				} while (curosr2.moveToNext());
			}
			curosr2.close();

			// Refilled in place to keep the adapter's reference valid.
			pagedPushMsgs.msgs.clear();
			pagedPushMsgs.msgs.addAll(tmplist);
			pushMsgAdapter.notifyDataSetChanged();
			mPullRefreshListFragment.setListShown(true);
			if (pagedPushMsgs.msgs.size() == 0) {
				((TextView) (emptyView.findViewById(R.id.empty_text))).setText("暂无消息");
				((TextView) (findViewById(R.id.topbar_right))).setText("");
			} else {
				// With rows present, the right topbar text becomes a clear button.
				TextView rigth = (TextView) (findViewById(R.id.topbar_right));
				rigth.setText("清空");
				rigth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is built on the first click and reused after that.
						if (clearDlg == null) {
							clearDlg = createSimpleOkCacelDialog("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Deletes with no selection, so removal is not limited by the
									// display filter; the observer then reloads.
									getContentResolver().delete(PushMsgProvider.MESSAGE_URI, null, null);
								}
							}, "取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, "清空后将看不到历史消息！\n是否清空", "提示!");
						}
						if (clearDlg != null && !clearDlg.isShowing()) {
							clearDlg.show();
						}
					}
				});
			}
		}
	}
	
	protected Dialog clearDlg;// 清空确认
	/**
	 * The Handler is created on the main thread while the activity is constructed, so onChange and
	 * its reload run there.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			firstLoadMsg(pagedPushMsgs.msgs);
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is one less than the list position: position 1 maps to item 0.
		PushMsgPlayer.PushMessage pm = (PushMsgPlayer.PushMessage) pushMsgAdapter.getItem(position-1);

		int msgt = pm.getMSG_TYPE();
		// Types 0 and 6 open order screens with the gid as order id, and 3, 4 and 5 open fixed
		// screens. Any other type opens its URL in a web view; with an empty URL it only marks the
		// row read.
		if (msgt == 0) {
			Order order = new Order();
			order.orderid = pm.getMSG_GID();

			setMsgReaded(pm._ID);
			UIUtils.startOrderdetailActivity(order, this);
		} else if (msgt == 3) {
			UIUtils.starAskqActivity(this);
			// 提问
			setMsgReaded(pm._ID);
		} else if (msgt == 4) {
			// 评价
			UIUtils.startTucaoctivity(this, "pingjia", "1");
			setMsgReaded(pm._ID);
		} else if (msgt == 5) {
			// 吐槽
			UIUtils.startTucaoctivity(this, "tucao", "3");
			setMsgReaded(pm._ID);

		} else if (msgt == 6) {
			Order order = new Order();
			order.orderid = pm.getMSG_GID();
			UIUtils.startThreeOrderdetailActivity(order, this);
			setMsgReaded(pm._ID);

		} else {
			if (TextUtils.isEmpty(pm.getMSG_URL())) {
				Order order = new Order();
				order.orderid = pm.getMSG_GID();
				setMsgReaded(pm._ID);
				return;
			}

			Intent intent = new Intent(this, HuodongWebViewActivity.class);
			intent.putExtra("title", "系统消息");
			intent.putExtra("web_url", pm.getMSG_URL());

			Order order = new Order();
			order.orderid = pm.getMSG_GID();
			UIUtils.startWebActivity(this, intent);
			setMsgReaded(pm._ID);
		}

	}

	/**
	 * Sets msg_state to 1 for the row with this _ID; the adapter draws state 1 in gray.
	 */
	private void setMsgReaded(int id) {
		ContentValues values = new ContentValues();
		values.put("msg_state", "1");
		String[] args;
		args = new String[] { id + "" };
		String where = PushMsgDbHelpter._ID + "=?";
		this.getContentResolver().update(PushMsgProvider.MESSAGE_URI, values, where, args);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finisDelay();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reads the list it was given without copying it, so after notifyDataSetChanged it shows
	 * whatever firstLoadMsg last put there.
	 */
	public static class PushMsgAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PushMsgPlayer.PushMessage> msgs;

		public PushMsgAdapter(ArrayList<PushMsgPlayer.PushMessage> msgs, Context context) {
			this.msgs = msgs;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is the id, so ids shift whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PushMsgPlayer.PushMessage entry = (PushMsgPlayer.PushMessage) getItem(position);

			ViewHolder holder;

			// Inflates only when no view can be recycled; the holder stored in the tag saves the
			// lookups on reuse.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_message, parent, false);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tv_stat = (TextView) convertView.findViewById(R.id.tv_stat1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_time.setText(TimeUtils.friendly_time(entry.getMSG_INSERT_DATE()));
			holder.tv_msg.setText(entry.getMSG_BODY());
			// State 1 is drawn gray and any other state black; refreshoPushMsgStat sets the status
			// view from the same value.
			if (entry.getMSG_STATE() == 1) {
				holder.tv_msg.setTextColor(holder.tv_msg.getContext().getResources().getColor(R.color.gray));
			} else {
				holder.tv_msg.setTextColor(Color.BLACK);
			}
			UIUtils.refreshoPushMsgStat(holder.tv_stat, entry.getMSG_STATE());

			return convertView;
		}

		public static class ViewHolder {
			public TextView tv_title;
			public TextView tv_time;
			public TextView tv_msg;
			public TextView tv_stat;
		}
	}
	
	/**
	 * Holds the message list shared with PushMsgAdapter.
	 */
	public static class PagedPushMsgs {
		public int pageIndex = 0;
		public ArrayList<PushMsgPlayer.PushMessage> msgs = new ArrayList<PushMsgPlayer.PushMessage>(0);
	}
	
}
