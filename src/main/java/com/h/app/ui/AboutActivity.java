/*
 * Shows the About screen: it displays the installed app version and opens web pages in
 * WebViewActivity from three buttons. A hidden click counter on the info area opens DebugActivity,
 * and a lazily created dialog offers a customer-service call. onCreate wires the listeners and the
 * top bar, and onClick routes every click by view id.
 */
package com.h.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.h.app.base.BaseActivity;
import com.h.app.base.DebugActivity;
import com.h.app.base.WebViewActivity;
import com.landeno.customclient.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView item_introduce_txt_info;
	public Dialog phoneDialg;
	/*** 记录打开debug模式的点击次数*/
	public int debugCount = 0;
	private TextView kf_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.about_info_ll).setOnClickListener(this);

		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		item_introduce_txt_info = (TextView) findViewById(R.id.item_introduce_txt_info);

		// 初始化上方的横幅条
		initTopbar(this);
		setTopbarTitle("关于我们");
		
		// 显示版本
		try {
			// Looks up this package's own version name. If the lookup fails, the exception is
			// printed and the label keeps its layout text.
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					"com.landeno.customclient", PackageManager.GET_CONFIGURATIONS);
			String versonName = pinfo.versionName;
			item_introduce_txt_info.setText("示例生活" + versonName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			// Closes the screen through the base class's delayed finish.
			this.finisDelay();
			break;
		case R.id.button1:
			// WebViewActivity reads the page address from "web_url" and the heading from "title".
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("web_url", "http://app-host.example:9001/about.html");
			intent.putExtra("title","示例生活简介");
			this.startActivity(intent);
			break;
		case R.id.about_info_ll:
			debugCount++;

			// Opens only on exactly the tenth click. Further clicks keep counting and never reopen
			// it.
			if (debugCount == 10) {
				Intent intent2 = new Intent(this, DebugActivity.class);
				this.startActivity(intent2);
			}
			break;
		case R.id.button2:
			Intent intent2 = new Intent(this, WebViewActivity.class);
			intent2.putExtra("web_url", "http://app-host.example:9001/safedetail.html");
			intent2.putExtra("title","示例质量保障体系");
			this.startActivity(intent2);
			break;
		case R.id.button3:
			Intent intent3 = new Intent(this, WebViewActivity.class);
			intent3.putExtra("web_url", "http://app-host.example:9001/help.html");
			intent3.putExtra("title","示例服务配送说明");
			this.startActivity(intent3);
			break;
		case R.id.kf_phone:
			// The dialog is built on first use and stored in phoneDialg, so later clicks show the
			// same instance.
			if (phoneDialg == null) {
				phoneDialg = createSimpleOkCacelDialog("呼叫", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The confirm button places the call through the base class's phone
						// helper.
						phone("02800000000");
					}
				}, "取消", new View.OnClickListener() {

					// The cancel listener does nothing itself; closing is left to the dialog.
					@Override
					public void onClick(View v) {

					}
				}, "028-00000000", "联系客服");
			}
			if (phoneDialg != null) {
				phoneDialg.show();
			}
			break;
		}
	}
}
