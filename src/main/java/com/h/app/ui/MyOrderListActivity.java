package com.h.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.h.app.base.BaseActivity;
import com.landeno.customclient.R;

/**
 * The order list: page 0 unfinished, page 1 finished orders, each an OrderListFragment. With
 * from=goods it lists goods orders. It runs as MainActivity's orders tab and as its own screen;
 * as a tab child it has no back button, since finishing it would finish MainActivity.
 */
public class MyOrderListActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private RadioButton radio0;
	private RadioButton radio1;
	private boolean isGoods;

	/**
	 * MainActivity sends the page to show (pagecard) when a finished order flow asks for the
	 * order list.
	 */
	private BroadcastReceiver cardpageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			viewPager.setCurrentItem(intent.getIntExtra("pagecard", 0));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list_pages);
		isGoods = "goods".equals(getIntent().getStringExtra("from"));
		setTopbarTitle(isGoods ? "商品订单" : "我的订单");
		if (isChild()) {
			findViewById(R.id.topbar_left).setVisibility(View.INVISIBLE);
		} else {
			initTopbar(this);
		}

		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		int pagecard = getIntent().getIntExtra("pagecard", 0);
		viewPager.setCurrentItem(pagecard);
		onPageSelected(viewPager.getCurrentItem());

		registerReceiver(cardpageReceiver, new IntentFilter("com.cn.h.orderlist.cardpage"));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from a detail, pay, cancel or rating screen: the pages reload so statuses are current.
		sendBroadcast(new Intent("com.landeno.list.order.refrehs.mm"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cardpageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio0:
			viewPager.setCurrentItem(0);
			break;
		case R.id.radio1:
			viewPager.setCurrentItem(1);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		radio0.setChecked(position == 0);
		radio1.setChecked(position == 1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The position is the list type sent to the server: 0 unfinished, 1 finished.
		 */
		@Override
		public Fragment getItem(int position) {
			return OrderListFragment.newInstance(position, isGoods);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
