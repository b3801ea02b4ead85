/*
 * Shows one type of order in a pull-to-refresh list and fetches the orders from a server page by
 * page. newInstance stores the order type and a flag that picks between the goodsorderlist and D3
 * requests. The shared Orders object feeds the adapter: each successful response goes through
 * data.addList, then notifyDataSetChanged. Its current state is then posted to footHandler, which
 * shows or removes the "more" footer. Loads start from a pull-to-refresh, from an idle scroll that
 * reaches the end, or from a broadcast. The receiver is registered in onViewCreated and
 * unregistered in onDestroyView, so it lives exactly as long as the view.
 */
package com.h.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.model.EntryConstnt;
import com.h.app.model.Order;
import com.h.app.model.Orders;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements the last-item listener only to log; paging is driven by the scroll listener below
 * instead.
 */
public class OrderListFragment extends PullToRefreshListFragment implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener,
		OnItemClickListener {

	protected static final String TAG = "OrderListFragment.class";
	private View emptyView;
	/**
	 * Sent as the "type" request parameter and given to data.setTypeInt. The value 0 also gates
	 * the unevaluated-order check in loadDataFirst.
	 */
	protected int type;
	protected boolean isGoods;
	/**
	 * The adapter is built on data.getEntity(), and every response handler goes through
	 * data.addList, so list contents and paging state both live here.
	 */
	protected Orders data = new Orders();
	/**
	 * Reloads page 1 through loadDataFirst whenever the refresh action is broadcast. The
	 * getActivity check skips a fragment that is no longer attached, and a RuntimeException is
	 * only printed.
	 */
	private BroadcastReceiver refreshBroad = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (getActivity() != null) {
					loadDataFirst(1);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	};
	protected OrderItemAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One client is shared by every request this fragment sends.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	public static final OrderListFragment newInstance(int type, Boolean isGoods) {
		OrderListFragment f = new OrderListFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("type", type);
		// The Boolean is stored as an int, 1 for true and 0 for false, and onCreate compares it
		// with 1 to restore it.
		bdl.putInt("goods", isGoods ? 1 : 0);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, type falls back to 0 and isGoods to false. For example,
		// newInstance(2, true) yields type 2 and isGoods true.
		int type = getArguments() != null ? getArguments().getInt("type") : 0;
		boolean isGood = (getArguments() != null ? getArguments().getInt(
				"goods") : 0) == 1;
		this.type = type;
		this.isGoods = isGood;
		data.setTypeInt(type);
	}

	public int getType() {
		return this.type;
	}

	public boolean isGoods() {
		return isGoods;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated here so that onViewCreated can give it to setEmptyView; footHandler later sets
		// its empty_text.
		emptyView = inflater.inflate(R.layout.view_empty_normal, null);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListView = getPullToRefreshListView();
		// Only pulling from the top is enabled; further pages come from the scroll listener.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setEmptyView(emptyView);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnScrollListener(listener);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.indicator_right_padding);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// The footer is added before setAdapter and removed right after. This makes the list wrap
		// the adapter for footers, so footHandler can add it again later; older platform versions
		// reject addFooterView after setAdapter.
		viewFooter = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_footer, null);
		mPullRefreshListView.getRefreshableView().addFooterView(viewFooter);

		adapter = new OrderItemAdapter(getActivity(), data.getEntity());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		mPullRefreshListView.getRefreshableView().removeFooterView(viewFooter);
		// The first page is requested as soon as the view exists, before the broadcast receiver is
		// registered.
		loadDataFirst(1);
		IntentFilter filter = new IntentFilter("com.landeno.list.order.refrehs.mm");
		getActivity().registerReceiver(refreshBroad, filter);

	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onViewCreated; unregistering a receiver that was never
		// registered throws.
		getActivity().unregisterReceiver(refreshBroad);
		super.onDestroyView();
	}

	/**
	 * When scrolling stops with the last row of the list in view, the next page is requested.
	 * getCount here includes header and footer rows.
	 */
	private OnScrollListener listener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			case OnScrollListener.SCROLL_STATE_IDLE: {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
			}
				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * Turns data.getCurrentStat into footer state. FULL removes and hides the footer, MORE shows
	 * it again, and EMPTY hides it and sets the empty-view text to "no orders for now". Messages
	 * run on the looper of the thread that created the fragment.
	 */
	private Handler footHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			switch (what) {
			case EntryConstnt.CURRENT_STAT_FULL:
				mPullRefreshListView.getRefreshableView()
						.removeFooterView(viewFooter);
				viewFooter.setVisibility(View.GONE);

				break;
			// Removing before adding keeps repeated MORE messages from stacking a second copy of
			// the footer.
			case EntryConstnt.CURRENT_STAT_MORE:
				mPullRefreshListView.getRefreshableView()
						.removeFooterView(viewFooter);

				mPullRefreshListView.getRefreshableView()
						.addFooterView(viewFooter);
				viewFooter.setVisibility(View.VISIBLE);

				break;
			case EntryConstnt.CURRENT_STAT_EMPTY:
				viewFooter.setVisibility(View.GONE);
				mPullRefreshListView.getRefreshableView()
						.removeFooterView(viewFooter);
				((TextView) emptyView.findViewById(R.id.empty_text))
						.setText("暂时无订单！");

				break;
			}

		}

	};
	private View viewFooter;
	/**
	 * Sent as the "pagesize" parameter in every request, so each page asks for 20 orders.
	 */
	private String PAGE_SIZE = "20";

	/**
	 * Builds ten placeholder orders whose createtime and mobile carry the loop index; the capacity
	 * of 12 only presizes the list.
	 */
	public ArrayList<Order> test() {
		ArrayList<Order> entityList = new ArrayList<Order>(12);
		for (int i = 0; i < 10; i++) {
			Order o = new Order();
			o.address = "112030123";
			o.createtime = "==" + i;
			o.mobile = "test : " + i;
			entityList.add(o);
		}
		return entityList;
	}

	/**
	 * Message 12345 comes from judgeList and shows a toast saying there are no orders left to
	 * evaluate; it checks for a detached fragment first.
	 */
	protected Handler eavHanele = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 12345) {
				try {
					Context p = getActivity();
					if (p != null) {
						Toast.makeText(p, "您没有未评价的订单哦！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (RuntimeException e) {
				}
			} else {
				Toast.makeText(getActivity(), "您111111！", Toast.LENGTH_SHORT)
						.show();
			}

		}

	};

	/**
	 * Loads a page like loadData, but on finish it also shows the list and scrolls to the top. On
	 * type 0, when enabled by setDispEav, it checks the page for unevaluated orders. A server-side
	 * failure is ignored, and nothing is sent when the fragment is detached.
	 */
	public void loadDataFirst(int pageIndex) {
		Context parent = getActivity();
		if (parent != null) {
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
				}

				public void onFinish() {

					if (getActivity() != null) {
						// Stops the refresh spinner and syncs the footer with whatever state data
						// now holds, whether or not the request succeeded.
						mPullRefreshListView.onRefreshComplete();
						footHandler.sendEmptyMessage(data
								.getCurrentStat());
						// The list view may already be gone, so any RuntimeException from
						// setListShown or setSelection is dropped.
						try {
							setListShown(true);
							mPullRefreshListView
									.getRefreshableView().setSelection(0);
						} catch (RuntimeException e) {
						}
					}
				};

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject json) {
					Logger.i(TAG, "hhhhhh " + json.toString());
					if (getActivity() != null) {
						try {

							// A missing pagecount or pageindex becomes 0. A missing "data" array
							// throws a JSONException, which is printed, and data is left
							// unchanged.
							int pagecount = json.optInt("pagecount", 0);
							int pageindex = json.optInt("pageindex", 0);
							ArrayList<Order> entityList = Orders
									.parseJson(json.getJSONArray("data"));
							data.addList(entityList, pagecount, pageindex);
							adapter.notifyDataSetChanged();

							if (getActivity() != null) {
								footHandler.sendEmptyMessage(data
										.getCurrentStat());
							}
							// 在订单列表
							if (isDispEav() && type == 0 && entityList.size() > 0) {
								judgeList(entityList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			};
			RequestParams params = new RequestParams();
			params.put("type", type);
			params.put("pageindex", pageIndex);
			params.put("pagesize", PAGE_SIZE);
			params.put("usertype", "1");
			Logger.d(TAG, params.toString());
			if (isGoods) {
				YxhdHttpImpl.goodsorderlist(parent, asyncHttpClient, params,
						response);
			} else {
				YxhdHttpImpl.D3(parent, asyncHttpClient, params, response);
			}
		}

	}

	/**
	 * Scans only the orders of the page just received, on a background thread. An order counts as
	 * unevaluated when evaluateid <= 0 and orderstatus is "8". For example, orders {status "8",
	 * evaluateid 5} and {status "3", evaluateid 0} have none, so 12345 is posted and the toast
	 * appears.
	 */
	protected void judgeList(final ArrayList<Order> entityList) {
		Logger.e(TAG, "judgeList ------------");
		Thread t = new Thread() {
			@Override
			public void run() {
				boolean isalleav = true;
				for (Order o : entityList) {
					if (o.evaluateid <= 0
							&& "8".equalsIgnoreCase(o.orderstatus)) {
						isalleav = false;
						break;
					}
				}
				if (isalleav) {
					// 没有未评价
					eavHanele.sendEmptyMessage(12345);
				}

				super.run();
			}
		};
		t.start();
	}

	/**
	 * Called by pull-to-refresh. It sends the same parameters as loadDataFirst, and only logs a
	 * server-side failure.
	 */
	public void loadData(int pageIndex) {
		Context parent = getActivity();
		if (parent != null) {
			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

				@Override
				public void onFinish() {

					if (getActivity() != null) {
						mPullRefreshListView.onRefreshComplete();
						footHandler.sendEmptyMessage(data
								.getCurrentStat());
						// The base onFinish runs only while the fragment is attached, after the
						// spinner and footer are updated.
						super.onFinish();
					}

				};

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject json) {
					Logger.e(TAG, json.toString());
					if (getActivity() != null) {
						try {

							int pagecount = json.optInt("pagecount", 0);
							int pageindex = json.optInt("pageindex", 0);
							ArrayList<Order> entityList = Orders
									.parseJson(json.getJSONArray("data"));
							data.addList(entityList, pagecount, pageindex);
							adapter.notifyDataSetChanged();

							if (getActivity() != null) {
								footHandler.sendEmptyMessage(data
										.getCurrentStat());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					if (getActivity() != null) {
						Logger.e(TAG, response.toString());
					}
				}

			};
			RequestParams params = new RequestParams();
			params.put("type", type);
			params.put("pageindex", pageIndex);
			params.put("pagesize", PAGE_SIZE);
			params.put("usertype", "1");
			if (isGoods) {
				YxhdHttpImpl.goodsorderlist(parent, asyncHttpClient, params,
						response);
			} else {
				YxhdHttpImpl.D3(parent, asyncHttpClient, params, response);
			}
		}

	}

	/**
	 * Does nothing once data reports FULL. Otherwise it asks for the page after data's current
	 * one, so a current index of 2 requests page 3.
	 */
	protected void loadMore() {
		int current_stat = data.getCurrentStat();
		if (current_stat != EntryConstnt.CURRENT_STAT_FULL) {
			int pageIndex = data.getCurrentPageIndex() + 1;

			Context parent = getActivity();
			if (parent != null) {
				YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

					// Left empty because loadMore shows no spinner; the footer is synced in the
					// success and failure callbacks instead.
					@Override
					public void onFinish() {

					};

					@Override
					public void onSucessTrue(int statusCode, Header[] headers,
							JSONObject json) {
						Logger.e(TAG, json.toString());
						if (getActivity() != null) {
							try {
								int pagecount = json.optInt("pagecount", 0);
								int pageindex = json.optInt("pageindex", 0);
								ArrayList<Order> entityList = Orders
										.parseJson(json.getJSONArray("data"));
								data.addList(entityList, pagecount, pageindex);
								adapter.notifyDataSetChanged();

								if (getActivity() != null) {
									footHandler.sendEmptyMessage(data
											.getCurrentStat());
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onSucessFalse(int statusCode, Header[] headers,
							JSONObject response) {
						if (getActivity() != null) {
							// Resyncs the footer on a server-side failure, so the footer reflects
							// data's unchanged state.
							footHandler.sendEmptyMessage(data
									.getCurrentStat());
						}
						Logger.e(TAG, response.toString());
					}

				};

				RequestParams params = new RequestParams();
				params.put("type", type);
				params.put("pageindex", pageIndex);
				params.put("pagesize", PAGE_SIZE);
				params.put("usertype", "1");

				if (isGoods) {
					YxhdHttpImpl.goodsorderlist(parent, asyncHttpClient,
							params, response);
				} else {
					YxhdHttpImpl.D3(parent, asyncHttpClient, params, response);
				}
			}

		}

	}

	/**
	 * Passing page 1 reloads the list from the start.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 从头刷新 参数为1
		loadData(1);
	}

	/**
	 * Binds orders to item_order_list rows, reusing inflated rows through ViewHolder tags.
	 */
	public static class OrderItemAdapter extends BaseAdapter {

		public static class ViewHolder {
			public TextView tv_title;
			public TextView tv_msg;
			public TextView tv_username;
			public TextView tv_time;
			public TextView tv_status;
			public TextView tv_orderid_title;
			public TextView tv_orderid;
			public ImageView activicty_flag;
			public ImageView activicty_flag_ziti;

		}

		private LayoutInflater inflater;
		protected ArrayList<Order> entityList;

		/**
		 * Keeps the given list itself, so changes made through data show up after
		 * notifyDataSetChanged.
		 */
		public OrderItemAdapter(Context context, ArrayList<Order> entityList) {
			inflater = LayoutInflater.from(context);
			this.entityList = entityList;
		}

		@Override
		public int getCount() {
			return entityList.size();
		}

		@Override
		public Object getItem(int position) {
			return entityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; orders carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Order order = (Order) getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_order_list,
						parent, false);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);

				holder.tv_orderid = (TextView) convertView
						.findViewById(R.id.tv_orderid_info);
				holder.tv_orderid_title = (TextView) convertView
						.findViewById(R.id.tv_orderid);
				holder.activicty_flag = (ImageView) convertView
						.findViewById(R.id.activicty_flag);
				holder.activicty_flag_ziti = (ImageView) convertView
						.findViewById(R.id.activicty_flag_ziti);
				// Stores the layout's original drawable so a recycled row can restore it after
				// icon_reachhome was swapped in.
				holder.activicty_flag_ziti.setTag(holder.activicty_flag_ziti
						.getDrawable());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_title.setText("订单金额：" + order.totalprice + "元");
			holder.tv_orderid.setText(order.ordercode);
			UIUtils.refreshStatUi(holder.tv_status, order.orderstatus,
					order.statusremark);

			// Overrides the text from refreshStatUi with "unpaid" when both orderstatus and
			// paystatus are "0".
			if ("0".equalsIgnoreCase(order.orderstatus)
					&& "0".equalsIgnoreCase(order.paystatus)) {
				holder.tv_status.setText("未支付"); // 未付款订单 状态为未付款
			}
			// Type 0 is a laundry order showing quantity and creation time. Type 2 is a car-wash
			// order showing the appointment time, and type 4 is a goods order showing creation
			// time. Any other type is labelled a housekeeping order; its label says creation time
			// but it shows presettime.
			if (order.ordertype == 0) {
				// 洗衣订单
				holder.tv_username.setText("数量：" + order.number);
				holder.tv_orderid_title.setText("洗衣订单：");
				holder.tv_time.setText("发单时间：" + order.createtime);

			} else if (order.ordertype == 2) {
				holder.tv_username.setText(order.name);
				holder.tv_orderid_title.setText("洗车订单：");
				holder.tv_time.setText("预约时间：" + order.presettime);

			} else if (order.ordertype == 4) {
				holder.tv_username.setText(order.name);
				holder.tv_orderid_title.setText("商品订单：");
				holder.tv_time.setText("发单时间：" + order.createtime);

			} else {
				holder.tv_username.setText(order.name);
				holder.tv_orderid_title.setText("家政订单：");
				holder.tv_time.setText("发单时间：" + order.presettime);

			}

			// Every branch sets the flag's visibility, so a recycled row never keeps the state of
			// its previous order. A redo order shows gift3. Otherwise gift is hidden when
			// activityid is -1 or the order has a pickup store, and shown for any other order.
			if (order.isredo == 1) {
				holder.activicty_flag.setVisibility(View.VISIBLE);
				holder.activicty_flag
						.setBackgroundResource(R.drawable.gift3);
			} else {
				holder.activicty_flag
						.setBackgroundResource(R.drawable.gift);
				if (order.activityid == -1) {
					holder.activicty_flag.setVisibility(View.GONE);
				} else if (order.pickupstoreid >=1){
					holder.activicty_flag.setVisibility(View.GONE);
				} else {
					holder.activicty_flag
							.setVisibility(View.VISIBLE);
				}
			}
			if (order.ordertype == 0) {
				holder.tv_orderid_title.setTextColor(Color.argb(255, 35, 181,
						179));
				holder.tv_orderid.setTextColor(Color.argb(255, 35, 181,
						179));
				// The pickup flag shows only for type 0 orders with pickupstoreid >= 1. It uses
				// the reach-home icon when reachhome is "1", and otherwise the saved original
				// drawable.
				if (order.pickupstoreid >= 1) {
					holder.activicty_flag_ziti.setVisibility(View.VISIBLE);
					if (order.reachhome!=null && order.reachhome.equalsIgnoreCase("1")) {
						holder.activicty_flag_ziti.setImageResource(R.drawable.icon_reachhome);	
					} else {
						holder.activicty_flag_ziti
								.setImageDrawable((Drawable) holder.activicty_flag_ziti
										.getTag());
					}
				} else {
					holder.activicty_flag_ziti.setVisibility(View.GONE);
				}
			} else {
				holder.activicty_flag_ziti.setVisibility(View.GONE);
				holder.tv_orderid_title.setTextColor(Color.argb(255, 35, 181,
						179));
				holder.tv_orderid.setTextColor(Color.argb(255, 35, 181,
						179));
			}

			return convertView;
		}

	}

	@Override
	public void onLastItemVisible() {
		Logger.i(TAG, "onLastItemVisible--------------");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Subtracting 1 skips the header row that the pull-to-refresh list puts at position 0.
			// A click on that header asks for index -1, which throws and is caught below.
			Order order = (Order) adapter.getItem(position - 1);
			// Types 0, 1, 2 and 4 each open their own detail screen; any other type is only
			// logged.
			if (order.ordertype == 0) {
				Context p = getActivity();
				if (p != null) {
					UIUtils.startOrderdetailActivity(order, p);
				}
			} else if (order.ordertype == 1) {
				Context p = getActivity();
				if (p != null) {
					UIUtils.startThreeOrderdetailActivity(order, p);
				}
			} else if (order.ordertype == 2) {
				Context p = getActivity();
				if (p != null) {
					UIUtils.startCarOrderdetailActivity(order, p);
				}
			} else if (order.ordertype == 4) {
				Context p = getActivity();
				if (p != null) {
					UIUtils.startGoodsOrderdetailActivity(order, p);
				}
			}
			Logger.i(TAG, order.toString());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * False by default; the host must call setDispEav(true) before a load for judgeList to run.
	 */
	private boolean isDispeav = false;

	public void setDispEav(boolean b) {
		isDispeav = b;
	}

	public boolean isDispEav() {
		return isDispeav;
	}

}
