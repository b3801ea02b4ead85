/*
 * Shows a static payment-result screen from its layout, with no logic of its own.
 */
package com.h.app.ui;

import android.os.Bundle;

import com.h.app.base.BaseActivity;
import com.landeno.customclient.R;

public class PayResultActivity extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
    }
}
