/*
 * Shows two TeacherFragment pages in a ViewPager, with two radio buttons above it that move the
 * pager to page 0 or page 1. The pager adapter builds both fragments only when first asked for
 * them and keeps them in activity fields, so each page reuses one instance. The activity passes
 * itself to initTopbar and registers as the pager's page-change listener, but only the top-bar
 * left button gets any handling.
 */
package com.landeno.customclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.h.app.base.BaseActivity;
import com.h.app.ui.TeacherFragment;

public class JiTeacherActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	
	/** viewpage*/
	private ViewPager viewPager;
	
	/** viewpage page adapter*/
	private TeacherPagerAdapter adapter;
	
	/** 已完成、未完成*/
	private RadioGroup radioGroup1;
	private RadioButton radioButton0;
	private RadioButton radioButton1;
		
	TeacherFragment teacherFragment;
	TeacherFragment qaFragment;
	
	/** 页卡索引*/
	private int currentCard;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(!isFinishing()){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_teacher);
			initTopbar(this);
			setTopbarTitle("吉老师");
			
			viewPager = (ViewPager) findViewById(R.id.pager);
			adapter = new TeacherPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
			
            radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
            radioButton0 = (RadioButton) radioGroup1.findViewById(R.id.radio0);
            radioButton0.setText("未完成");
            radioButton0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check skips a redundant setCurrentItem when the pager already shows page
                    // 0; the second button does the same for page 1, and true gives a smooth
                    // scroll.
                    if (viewPager.getCurrentItem() == 1) {
                        viewPager.setCurrentItem(0, true);
                    }
                }
            });
            radioButton1 = (RadioButton) radioGroup1.findViewById(R.id.radio1);
            radioButton1.setText("已完成");
            radioButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(1, true);
                    }
                }
            });
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top-bar left button is handled; clicks from any other view fall through the
		// switch and are ignored.
		case R.id.topbar_left:
			finisDelay();
			break;
		} 
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {}
	
	private class TeacherPagerAdapter extends FragmentPagerAdapter{

		public TeacherPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
			// for a position yet. The null checks then return an instance created earlier instead
			// of building a new one. Any position other than 0 or 1 would return null, which
			// getCount of 2 rules out.
			Fragment fragment = null;
			switch (position) {
			case 0:
				
				if(teacherFragment == null)
					teacherFragment = TeacherFragment.newInstance(1);
				fragment = teacherFragment;
				break;
			case 1:
				
				if(qaFragment == null)
					qaFragment = TeacherFragment.newInstance(2);
				fragment = qaFragment;
				break;
	        }
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
		
	}
	
}
