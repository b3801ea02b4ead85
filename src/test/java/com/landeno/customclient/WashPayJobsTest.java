/*
 * Tests the pay screen by opening it as the order flow would (payScreen) and then feeding it
 * payment answers directly. Alipay answers are posted to its handler as message 1 carrying a
 * result string. WeChat answers arrive by opening WXPayEntryActivity with a PayResp in the extras.
 * @Before gives each test a new backend, a logged-in user and loaded config, and each test makes
 * its order with order(2, false). Backend records and order details then show what the app asked
 * for and whether anything was paid.
 */
package com.landeno.customclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.h.app.ui.MyOrderListActivity;
import com.landeno.customclient.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackendServer;

/** The pay screen: online payment through the Alipay and WeChat stand-ins, and how their answers are read. */
@RunWith(RobolectricTestRunner.class)
public class WashPayJobsTest extends AppTestSupport {

	@Before
	public void freshBackend() throws Exception {
		startBackend();
		login();
		loadConfig();
	}

	@Test
	public void onlinePaymentEndsUnpaidWithTheAppsMessage() throws Exception {
		String id = order(2, false);
		WashPayActivity pay = payScreen(id, 0);
		// The amount is the should_pay extra, 32.0, followed by the yuan sign.
		assertEquals("32.0元", text(pay, R.id.should_pay));
		// Paying before WeChat is chosen goes through PayTask.pay, whose answer is always status
		// 4000, shown as the failure toast.
		click(pay, R.id.pay_right);
		waitToast("支付失败！");
		click(pay, R.id.wx_type_info);
		click(pay, R.id.pay_right);
		// The continuepay request goes out asynchronously, so its recorded paytype is polled until
		// it reads 2.
		waitFor("WeChat pay asked", () -> "2".equals(BackendServer.lastParams("order!continuepay").get("paytype")));
		// -2 is WeChat's user-cancel code: the screen stays open and the order detail still
		// reports paystatus 0.
		weChatAnswers(-2);
		assertEquals("取消支付", toast());
		assertFalse(pay.isFinishing());
		assertEquals("0", call("order!orderdetail", "orderid", id).getString("paystatus"));
	}

	@Test
	public void payAnswersAreReadByTheirStatus() throws Exception {
		String id = order(2, false);
		WashPayActivity booked = payScreen(id, 1);
		// Each of these Alipay statuses gives its own toast and leaves the screen open, so one
		// booked screen takes all three.
		String[][] answers = {{"4000", "支付失败！"}, {"6001", "用户中途取消支付！"}, {"6002", "支付宝网络链接出错！"}};
		for (String[] a : answers) {
			alipayAnswers(booked, "resultStatus={" + a[0] + "};memo={};result={}");
			assertEquals(a[1], toast());
		}
		// WeChat -1 (error) and -5 (unsupported) keep the screen open; only 0 gives the booking
		// toast and moves on to the order list.
		weChatAnswers(-1);
		assertEquals("支付失败", toast());
		weChatAnswers(-5);
		assertEquals("不支持支付", toast());
		assertFalse(booked.isFinishing());
		weChatAnswers(0);
		assertEquals("预约成功！", toast());
		started(booked, MyOrderListActivity.class);
		// Each answer that leads to the order list also ends its screen, so a new pay screen is
		// opened for the next case.
		WashPayActivity now = payScreen(id, 0);
		alipayAnswers(now, "resultStatus={9000};memo={};result={success=\"true\"}");
		assertEquals("发单成功！", toast());
		started(now, MyOrderListActivity.class);
		WashPayActivity pending = payScreen(id, 0);
		// 8000, still processing, also counts as done enough to go on to the order list.
		alipayAnswers(pending, "resultStatus={8000};memo={};result={}");
		assertEquals("支付宝处理中...", toast());
		started(pending, MyOrderListActivity.class);
		WashPayActivity none = payScreen(id, 0);
		// An empty answer carries no status; the screen then closes, which is polled for.
		alipayAnswers(none, "");
		waitFor("closed", none::isFinishing);
	}

	/** The pay screen as FaDanThreeActivity opens it for a logistics order of the given kind (0 immediate, 1 booked). */
	static WashPayActivity payScreen(String id, int kind) {
		return open(new Intent(YxhdCustomApp.getApp(), WashPayActivity.class).putExtra("should_pay", "32.0")
				.putExtra("orderid", id).putExtra("ps_type", 0).putExtra("立即or预约", kind));
	}

	/** What the Alipay SDK hands the pay screen after PayTask.pay. */
	static void alipayAnswers(WashPayActivity pay, String result) {
		Message m = Message.obtain();
		// The handler takes what == 1 as an Alipay result; idling runs it at once, so the toast
		// can be asserted right after.
		m.what = 1;
		m.obj = result;
		pay.mHandler.sendMessage(m);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** WeChat answering a payment: it opens the app's WXPayEntryActivity with a PayResp, as its SDK checks it. */
	static void weChatAnswers(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle b = new Bundle();
		// toBundle writes the response, errCode included, as extras that the entry activity reads
		// back.
		resp.toBundle(b);
		String content = "weixin://sendresp", wechat = "com.tencent.mm";
		// The checksum extra is computed from the same content, version and package values the
		// intent carries, so all four must change together.
		int version = 638058496;
		Intent i = new Intent(YxhdCustomApp.getApp(), WXPayEntryActivity.class).putExtras(b)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", wechat)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, wechat));
		// The entry activity handles the answer while it is created and finishes straight away;
		// idling then runs whatever it posted to the main thread.
		assertTrue(open(i).isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
