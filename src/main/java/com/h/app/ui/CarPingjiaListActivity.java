/*
 * Shows review lists for a store in a ViewPager with one tab button per page type. Only one type
 * is built, from the "from" intent extra, so the tab bar is hidden. Each page is a
 * PingjiaListFragment made from the type's topic id and list type, plus a "from:storeId" string.
 * Selecting a page recolors the tab buttons so only the current one is highlighted.
 */
package com.h.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TabWidget;

import com.h.app.base.BaseActivity;
import com.landeno.customclient.R;

import java.util.ArrayList;

public class CarPingjiaListActivity extends BaseActivity {

    /**
     * Describes one tab: the values passed to its fragment and the button and click handler
     * created for it.
     */
    static class PageType {
        public int topicId;
        public int listtype;
        public String from;
        public Button btn;
        public View.OnClickListener onclick;

        public PageType(int topicId, int listtype, String from) {
            this.topicId = topicId;
            this.listtype = listtype;
            this.from = from;
        }
    }

    private TabWidget tabWidget;
    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    private String storeid;
    /**
     * The same list is given to the pager adapter, so tab buttons and pages share indexes.
     */
    private ArrayList<PageType> patgeTypes = new ArrayList<PageType>(12);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjialist);
        setTopbarTitle("洗车评价");
        initTopbar(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        storeid = intent.getStringExtra("storeId");
        // The single page uses topic id -1 and list type 1; its label and fragment tag come from
        // the "from" extra.
        patgeTypes.add(new PageType(-1, 1, from));
        tabWidget = (TabWidget) findViewById(R.id.tabWidget1);
        // 加载tab
        int len = patgeTypes.size();

        for (int index = 0; index < len; index++) {
            final PageType pt = patgeTypes.get(index);
            // A final copy of the index lets each button's listener select its own page.
            final int id = index;
            pt.btn = new Button(this);
            pt.onclick = new View.OnClickListener() {
                public void onClick(View v) {
                    // The loop runs before viewPager is assigned below, so the null check covers
                    // clicks that arrive before the pager exists.
                    if (viewPager != null)
                        viewPager.setCurrentItem(id);
                }
            };
            pt.btn.setFocusable(true);
            pt.btn.setText(pt.from);
            pt.btn.setTextSize(14f);
            pt.btn.setBackgroundResource(R.drawable.page_tab_selector);
            tabWidget.addView(pt.btn);
            pt.btn.setOnClickListener(pt.onclick);
        }

        // With a single page there is nothing to switch between, so the tab bar is hidden.
        if (patgeTypes.size() == 1) {
            tabWidget.setVisibility(View.GONE);
        }

        // 加载ViewPager
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side alive while off screen.
        viewPager.setOffscreenPageLimit(3);
        adapter = new MyPagerAdapter(getSupportFragmentManager(), patgeTypes);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 改变按钮颜色
                int len = CarPingjiaListActivity.this.patgeTypes.size();
                // Every button is reset to black, then the one matching the selected page gets the
                // highlight color.
                for (int index = 0; index < len; index++) {
                    PageType pt = CarPingjiaListActivity.this.patgeTypes.get(index);
                    pt.btn.setTextColor(Color.BLACK);
                    if (index == position) {
                        pt.btn.setTextColor(Color.rgb(33, 192, 192));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 设置默认颜色
        PageType pt = patgeTypes.get(0);
        if (pt != null) {
            pt.btn.setTextColor(Color.rgb(33, 192, 192));
        }
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<PageType> patgeTypes;

        public MyPagerAdapter(FragmentManager fm, ArrayList<PageType> patgeTypes) {
            super(fm);
            this.patgeTypes = patgeTypes;
        }

        @Override
        public Fragment getItem(int position) {
            PageType pt = patgeTypes.get(position);
            // Example: from "wash" and storeid "42" give "wash:42"; a missing extra gives
            // "null:42" through string concatenation.
            return PingjiaListFragment.newInstance(pt.topicId, pt.listtype, pt.from + ":" + storeid);
        }

        @Override
        public int getCount() {
            return patgeTypes.size();
        }

    }
}
