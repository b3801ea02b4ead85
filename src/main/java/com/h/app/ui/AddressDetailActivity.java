/*
 * Address detail screen that only runs the base activity's creation, setting no layout.
 */
package com.h.app.ui;

import android.os.Bundle;

import com.h.app.base.BaseActivity;

/**
 * desc: 地址详情界面
 */
public class AddressDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
