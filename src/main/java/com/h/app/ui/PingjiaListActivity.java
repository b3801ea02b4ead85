/*
 * Hosts a tabbed review list in which the PageType at each index owns both a Button in the
 * TabWidget and the PingjiaListFragment page at the same ViewPager position. The tab set depends
 * on the app_open_hskp config flag: YES, in any case, builds three tabs with list types 0, 1 and
 * 4, and any other value builds one tab with type 1. Tapping a button moves the pager, and each
 * page change recolors the buttons so only the selected one is tinted.
 */
package com.h.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TabWidget;

import com.h.app.base.BaseActivity;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;

public class PingjiaListActivity extends BaseActivity {

	
	private TabWidget tabWidget;
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	/**
	 * A tab's index in this list is also its pager position; 12 is only the initial capacity.
	 */
	private ArrayList<PageType> patgeTypes = new ArrayList<>(12);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjialist);		
		
		setTopbarTitle("评价");
		initTopbar(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		

		if ("YES".equalsIgnoreCase(YxhdCustomApp.getApp().getAppHConfig().getMyConfig().app_open_hskp)){
			patgeTypes.add(new PageType(-1,0, "全部"));
			patgeTypes.add(new PageType(-1,1, "洗涤保养"));
			patgeTypes.add(new PageType(-1,4, "家电清洗"));
		} else {
			patgeTypes.add(new PageType(-1,1, "洗衣评价"));
		}
						
		tabWidget = (TabWidget) findViewById(R.id.tabWidget1);
		int len = patgeTypes.size();
		for (int i = 0; i < len; i++) {
			final PageType pt = patgeTypes.get(i);
			// Copy of the loop index for the click listener to capture.
			final int id = i;
			pt.btn = new Button(this);
			pt.onclick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(id);
					}
				}
			};
			pt.btn.setFocusable(true);
			pt.btn.setText(pt.from);
			pt.btn.setTextSize(14.0f);
			pt.btn.setBackgroundResource(R.drawable.page_tab_selector);
			tabWidget.addView(pt.btn);
			pt.btn.setOnClickListener(pt.onclick);
		}
			
		viewPager = (ViewPager) findViewById(R.id.pager);
		// With at most three tabs, a limit of 3 keeps every page within reach of any other, so no
		// page is dropped while switching.
		viewPager.setOffscreenPageLimit(3);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), patgeTypes);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Resets every button to black, then tints only the one at the selected position.
				int len = patgeTypes.size();
				for (int i = 0; i < len; i++) {
					PageType pt = patgeTypes.get(i);
					pt.btn.setTextColor(Color.BLACK);
					if (i == arg0) {
						pt.btn.setTextColor(Color.rgb(33, 192, 192));
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// onPageSelected does not fire for the first page shown, so its button is tinted here.
		PageType pt = patgeTypes.get(0);
		if (pt != null) {
			pt.btn.setTextColor(Color.rgb(33, 192, 192));
		}	
	}	
	
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<PageType> patgeTypes;
        
		public MyPagerAdapter(FragmentManager fm,ArrayList<PageType> patgeTypes) {
			super(fm);
			this.patgeTypes = patgeTypes;
		}

		@Override
		public Fragment getItem(int position) {
			PageType pt = patgeTypes.get(position);
			// The tab label is passed as the fragment's from argument, which the fragment checks
			// for a carwash prefix to choose its request.
			return PingjiaListFragment.newInstance(pt.topicId, pt.listtype,pt.from);
		}

		@Override
		public int getCount() {
			return patgeTypes.size();
		}
	}	


	/**
	 * One tab: the request arguments for its page, plus the Button and listener created for it in
	 * onCreate.
	 */
	static class PageType {
		public int topicId;
		public int listtype;
		public String from;
		public Button btn;
		public OnClickListener onclick;

		public PageType(int topicId,int listtype, String from) {
			this.topicId = topicId;
			this.listtype = listtype;
			this.from = from;
		}
	}	
}
