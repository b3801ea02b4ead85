/*
 * Drives the washing order screens end to end under Robolectric. A catalogue opens the first step,
 * the first step opens the second, the second opens the third, and the third hands over to a pay
 * screen or the order list. Each step is reached by reading the intent the previous screen started
 * and opening it. Sub-screens such as the store picker, the doorstep form, the request editor and
 * the coupon chooser pass their answers back with returnResult. Backend calls create and advance
 * orders and read them back to check what the screens submitted. The static helpers locate rows
 * and buttons by their visible text, so they only find views that are currently attached.
 */
package com.h.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.WebViewActivity;
import com.h.app.model.Order;
import com.h.app.ui.widget.picker.HuodongNewDateDialog;
import com.h.app.ui.widget.picker.SongyiDateDialogEx;
import com.h.app.util.BBMath;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.WashPayActivity;
import com.landeno.customclient.YxhdCustomApp;

import java.io.FileOutputStream;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.BackendServer;

/** The order screens of this package: order steps, stores and times, prepay, fee, rewash, delivery time, extra requests. */
@RunWith(RobolectricTestRunner.class)
public class WashOrderJobsTest extends AppTestSupport {

	@Before
	public void freshBackend() throws Exception {
		// Runs before every test: the backend is started again and then the user logs in against
		// it, so screens and call() requests in the test run under that session.
		startBackend();
		login();
	}

	@Test
	public void activityOrderFromCatalogueWithVoiceNoteReachesPayScreen() throws Exception {
		// Subtype 2, tile 1 is the catalogue entry used for the activity order; its own piece
		// limit is exercised in pieceLimitsOnTheFirstStep.
		FaDanActivity one = stepOne(2, 1);
		plug(one, "衬衫").performClick();
		plug(one, "衬衫").performClick();
		// With two shirts the amount due reads 22.4元, and the same figure must later reach the pay
		// screen as should_pay.
		assertEquals("22.4元", text(one, R.id.sum_yingfu));
		FaDanTwoActivity two = stepTwo(one);
		fillAddress(two);
		click(two, R.id.yuyue_edit_info);
		// Confirming the pickup-time dialog first is required, because the delivery time cannot be
		// chosen before a pickup time exists (see secondStepAsksForAddressContactAndPickupTime).
		clickInDialog(R.id.button_ok);
		click(two, R.id.yuyue_song_edit_info);
		// The delivery-time dialog appears only after the back-time request returns, so the test
		// waits until the dialog exists and is showing.
		waitFor("delivery times", () -> ShadowDialog.getLatestDialog() instanceof HuodongNewDateDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		clickInDialog(R.id.button_ok);
		assertEquals("101", BackendServer.lastParams("common!getorderbacktime").get("activityid"));
		// presettime is expected to be a date word, a space, and a whole hour, for example "X
		// 14:00".
		assertTrue(BackendServer.lastParams("common!getorderbacktime").get("presettime").matches("\\S+ \\d+:00"));
		// The voice note is recorded before moving on; the final assertion checks that the stored
		// order carries an .amr sound URL.
		record(two);
		click(two, R.id.step_two_next);
		FaDanThreeActivity three = open(started(two, FaDanThreeActivity.class));
		assertEquals("成都锦江区春熙路8号", text(three, R.id.order_get_address));
		assertEquals(View.VISIBLE, three.findViewById(R.id.player).getVisibility());
		click(three, R.id.submit);
		Intent pay = started(three, WashPayActivity.class);
		assertEquals("22.4", pay.getStringExtra("should_pay"));
		assertTrue(call("order!orderdetail", "orderid", pay.getStringExtra("orderid")).optString("soundurl").endsWith(".amr"));
	}

	@Test
	public void freightIsChargedOnlyBelowTheFreeStandard() {
		// Freight is compared at two quantities under the same tile: two shirts still pay 8.0元,
		// while four shirts make 48.0元 and show 免 instead of a freight amount.
		FaDanActivity one = stepOne(0, 0);
		plug(one, "衬衫").performClick();
		plug(one, "衬衫").performClick();
		assertEquals("8.0元", text(one, R.id.sum_yunfei));
		plug(one, "衬衫").performClick();
		plug(one, "衬衫").performClick();
		assertEquals("48.0元", text(one, R.id.sum_yingfu));
		assertEquals("免", text(one, R.id.sum_yunfei));
	}

	@Test
	public void bookedOrderPicksItsPickupTimeAndPaysByCard() throws Exception {
		FaDanTwoActivity two = stepTwo(stepOne(1, 0), "衬衫", 2);
		fillAddress(two);
		click(two, R.id.yuyue_edit_info);
		clickInDialog(R.id.button_ok);
		String time = text(two, R.id.yuyue_edit_info_tip);
		click(two, R.id.step_two_next);
		FaDanThreeActivity three = open(started(two, FaDanThreeActivity.class));
		assertEquals(time, text(three, R.id.order_get_time));
		// Ticking the card checkbox lets the card cover the whole amount, so the actual payment
		// becomes 0.0. The leading spaces match the screen's own formatting.
		tick(three, R.id.jk_checkbox);
		assertEquals("     0.0元", text(three, R.id.order_shiji));
		click(three, R.id.submit);
		// A fully covered booked order goes straight to the order list instead of WashPayActivity.
		started(three, MyOrderListActivity.class);
		assertEquals("预约成功！", toast());
	}

	@Test
	public void storeChosenForTheOrderWithDoorstepPickup() throws Exception {
		FaDanTwoActivity two = stepTwo(stepOne(0, 0), "衬衫", 2);
		fillAddress(two);
		click(two, R.id.rl_change_pick_can);
		PeisongSelectActivity stores = open(started(two, PeisongSelectActivity.class));
		// Store rows are filled in from a backend answer, so the test polls until the named row
		// appears.
		waitFor("stores", () -> storeRow(stores, "天府广场吉栈") != null);
		storeRow(stores, "天府广场吉栈").performClick();
		click(stores, R.id.btn_ok);
		// The picker's result is delivered back to the second step, which then shows the chosen
		// store in brackets.
		returnResult(two, stores);
		assertEquals("【天府广场吉栈】", text(two, R.id.item_ziti_titel_info));
		click(two, R.id.peisong_style_info);
		PickReachHomeActivity doorstep = open(started(two, PickReachHomeActivity.class));
		click(doorstep, R.id.gettime_info);
		clickInDialog(R.id.button_ok);
		click(doorstep, R.id.btn_sure);
		returnResult(two, doorstep);
		click(two, R.id.step_two_next);
		FaDanThreeActivity three = open(started(two, FaDanThreeActivity.class));
		// The third step merges the doorstep choice and the pickup time read from the doorstep
		// screen into one line of text.
		assertEquals("到家取送!取件时间:" + text(doorstep, R.id.gettime), text(three, R.id.item_ziti_titel_info));
		assertEquals("     5.0元", text(three, R.id.order_yunfei));
		click(three, R.id.submit);
		assertEquals("25.0", started(three, WashPayActivity.class).getStringExtra("should_pay"));
	}

	@Test
	public void defaultStoreIsSetAndPreselectedOnTheNextOrder() throws Exception {
		// The store list is opened on its own here, not from an order, so the default store is set
		// before any order step runs.
		PeisongListActivity stores = Robolectric.buildActivity(PeisongListActivity.class).setup().get();
		waitFor("stores", () -> storeRow(stores, "金牛万达吉栈") != null);
		storeRow(stores, "金牛万达吉栈").findViewById(R.id.jz_set).performClick();
		// Setting the default finishes the screen, so finishing is the signal that the backend
		// accepted it.
		waitFor("store set", stores::isFinishing);
		assertEquals("设置成功", toast());
		FaDanTwoActivity two = stepTwo(stepOne(2, 0), "衬衫", 1);
		// The next order's second step shows the new default without any store being picked.
		assertEquals("【金牛万达吉栈】", text(two, R.id.item_ziti_titel_info));
	}

	@Test
	public void extraRequestsWithPhotoGoWithTheOrder() throws Exception {
		FaDanTwoActivity two = stepTwo(stepOne(0, 0), "衬衫", 1);
		fillAddress(two);
		click(two, R.id.otherservice);
		OtherServiceActivity pieces = open(started(two, OtherServiceActivity.class));
		// Tapping the first row (position 0) opens the request editor for that clothing piece.
		shadowOf((ListView) pieces.findViewById(R.id.listView)).performItemClick(0);
		OtherServiceInputActivity editor = open(started(pieces, OtherServiceInputActivity.class));
		tag(editor, "去渍").performClick();
		((EditText) tag(editor, null).findViewById(R.id.et_input)).setText("领口发黄");
		takePhoto(editor);
		editor.findViewById(R.id.btn_save).performClick();
		returnResult(pieces, editor);
		assertEquals("去渍,领口发黄", text(pieces, R.id.item_image_content));
		click(pieces, R.id.btn_add);
		returnResult(two, pieces);
		// The counter on the second step reflects the one request that was added.
		assertEquals("已添加【1】条服务要求,点击添加!", text(two, R.id.item_otherservice_info));
		click(two, R.id.step_two_next);
		FaDanThreeActivity three = open(started(two, FaDanThreeActivity.class));
		assertEquals("去渍,领口发黄", text(three, R.id.item_image_content));
		click(three, R.id.submit);
		Intent pay = started(three, WashPayActivity.class);
		JSONObject extra = call("order!orderdetail", "orderid", pay.getStringExtra("orderid")).getJSONArray("otherservices").getJSONObject(0);
		assertEquals("去渍,领口发黄", extra.getString("remark"));
		// The backend keeps the combined text as remark and holds the single photo taken in the
		// editor.
		assertEquals(1, extra.getJSONArray("imgs").length());
	}

	@Test
	public void unpaidOrderIsPaidWithCouponAndCard() throws Exception {
		// order(3, false) is used here as an unpaid order; its detail screen offers 支付订单 on the
		// trace button.
		String id = order(3, false);
		OrderDetailActivity detail = detail(id, "支付订单");
		click(detail, R.id.trace);
		FaDanPrePayActivity prepay = open(started(detail, FaDanPrePayActivity.class));
		chooseCoupon(prepay, 0);
		// The first coupon (index 0) takes 10.0 off, and the card then covers the remainder, down
		// to 0.0.
		assertEquals("     10.0元", text(prepay, R.id.order_jiquan));
		tick(prepay, R.id.jk_checkbox);
		assertEquals("     0.0元", text(prepay, R.id.order_shiji));
		click(prepay, R.id.submit);
		started(prepay, MyOrderListActivity.class);
		assertEquals("付款成功！", toast());
		// paystatus "1" is checked on the backend after the toast to confirm that the payment was
		// stored, not only announced.
		assertEquals("1", call("order!orderdetail", "orderid", id).getString("paystatus"));
	}

	@Test
	public void supplementaryFeeIsPaidByCard() throws Exception {
		String id = order(1, true);
		// The admin call adds a 15 fee to the order. The detail screen is opened afterwards so
		// that it loads with the fee already present.
		call("admin/abnormal", "orderid", id, "amt", "15");
		OrderDetailActivity detail = detail(id, null);
		waitFor("fee button", () -> detail.findViewById(R.id.pay_other).isShown());
		click(detail, R.id.pay_other);
		PayotherActivity fee = open(started(detail, PayotherActivity.class));
		waitFor("fee", () -> text(fee, R.id.order_sum_yingfu).contains("15.0"));
		// getGlobalVisibleRect returns true only when part of the view is visible on screen, so
		// this checks that the layout does not push the submit button off screen.
		assertTrue("the submit button on the screen", fee.findViewById(R.id.submit).getGlobalVisibleRect(new Rect()));
		tick(fee, R.id.jk_checkbox);
		click(fee, R.id.submit);
		waitFor("paid", fee::isFinishing);
		assertEquals("补费成功", toast());
		// A second fee screen is built directly with only the orderid extra, to check that its
		// back button finishes it.
		PayotherActivity again = Robolectric.buildActivity(PayotherActivity.class, new Intent().putExtra("orderid", id)).setup().get();
		click(again, R.id.topbar_left);
		waitFor("back", again::isFinishing);
	}

	@Test
	public void finishedOrderIsWashedAgainForFree() throws Exception {
		String id = order(2, true);
		// The order is advanced to status "8" and evaluated; the detail screen is then expected to
		// offer 我要重洗.
		advance(id, "8");
		call("order!userevaluate", "orderid", id, "content", "有一件没洗干净");
		OrderDetailActivity detail = detail(id, "我要重洗");
		click(detail, R.id.submit);
		FaDanActivity one = open(started(detail, FaDanActivity.class));
		// The rewash catalogue is prefilled from the order, so the test waits for the piece
		// counter to read the two pieces the order was created with.
		waitFor("pieces", () -> "2".equals(((TextView) one.findViewById(R.id.numberbtn)).getText().toString()));
		FaDanTwoActivity two = stepTwo(one);
		fillAddress(two);
		click(two, R.id.yuyue_edit_info);
		clickInDialog(R.id.button_ok);
		click(two, R.id.step_two_next);
		FaDanThreeActivity three = open(started(two, FaDanThreeActivity.class));
		click(three, R.id.submit);
		started(three, MyOrderListActivity.class);
		// The rewash order is submitted without a pay screen and lands on the order list with
		// 发单成功！.
		assertEquals("发单成功！", toast());
	}

	@Test
	public void deliveryTimeIsRescheduled() throws Exception {
		String id = order(1, true);
		OrderDetailActivity detail = detail(id, "预约送件时间");
		click(detail, R.id.trace);
		QuyiYuyueActivity reschedule = open(started(detail, QuyiYuyueActivity.class));
		// Submitting before a time is picked is refused with a toast and leaves the screen open.
		click(reschedule, R.id.submit);
		assertEquals("快快预约送件时间吧！", toast());
		click(reschedule, R.id.order_yuyue_item_info);
		// The time dialog appears only after the times are loaded, so the test waits for the
		// dialog type itself.
		waitFor("times", () -> ShadowDialog.getLatestDialog() instanceof SongyiDateDialogEx);
		clickInDialog(R.id.button_ok);
		click(reschedule, R.id.submit);
		waitFor("saved", reschedule::isFinishing);
		assertTrue(toast().startsWith("送件时间已预约为"));
		// The screen finishes with RESULT_OK, and the backend value ends on a whole hour.
		assertEquals(Activity.RESULT_OK, shadowOf(reschedule).getResultCode());
		assertTrue(call("order!orderdetail", "orderid", id).getString("presetbacktimevalue").endsWith(":00"));
		// Opening the screen again and pressing back finishes it without submitting anything.
		click(detail, R.id.trace);
		QuyiYuyueActivity back = open(started(detail, QuyiYuyueActivity.class));
		click(back, R.id.topbar_left);
		assertTrue(back.isFinishing());
	}

	// ---- rules ----

	@Test
	public void pieceLimitsOnTheFirstStep() throws Exception {
		// Subtype 2, tile 1 caps an order at 5 pieces: six taps on T恤 leave the counter at 5 and
		// show the limit toast. The rewash half uses a one-piece order, so its catalogue allows at
		// most 1 shirt and refuses to go below 1 per type.
		FaDanActivity one = stepOne(2, 1);
		click(one, R.id.step_one_next);
		assertEquals("怎么也要选一件要洗的东东吧！", toast());
		for (int i = 0; i < 6; i++) {
			plug(one, "T恤").performClick();
		}
		assertEquals("活动限制，每单最多包含5件衣物", toast());
		assertEquals("5", text(one, R.id.numberbtn));
		String id = order(1, true);
		advance(id, "8");
		call("order!userevaluate", "orderid", id);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Started from a bare host activity, so the rewash catalogue is reached without opening
		// the order detail screen.
		UIUtils.startRewashBy999FaDanHuodongActivity(host, id);
		FaDanActivity rewash = open(started(host, FaDanActivity.class));
		waitFor("pieces", () -> plug(rewash, "衬衫") != null);
		plug(rewash, "衬衫").performClick();
		assertEquals("您最多只能选1件", toast());
		((View) plug(rewash, "衬衫").getParent()).findViewById(R.id.minus).performClick();
		assertEquals("每种请您至少选1件！", toast());
	}

	@Test
	public void secondStepAsksForAddressContactAndPickupTime() throws Exception {
		// The address and contact fields are cleared first. Each tap of next then reports the
		// first missing item, in a fixed order: area, detail address, contact name, phone, pickup
		// time.
		FaDanTwoActivity two = stepTwo(stepOne(1, 0), "衬衫", 1);
		((TextView) two.findViewById(R.id.address_edit)).setText("");
		type(two, R.id.contact_edit, "");
		type(two, R.id.contact_phone_edit, "");
		assertEquals("请选择您所在的区域！", tapNext(two));
		pickArea(two);
		assertEquals("请填写详细地址！", tapNext(two));
		type(two, R.id.detail_address_edit, "春熙路8号");
		assertEquals("请填写联系人名称！", tapNext(two));
		type(two, R.id.contact_edit, "张三");
		assertEquals("请填写联系电话！", tapNext(two));
		type(two, R.id.contact_phone_edit, "13900000000");
		assertEquals("您还没有预约取件时间！", tapNext(two));
		click(two, R.id.yuyue_song_edit_info);
		// Asking for a delivery time before a pickup time is refused.
		assertEquals("请先设置取衣时间！", toast());
	}

	@Test
	public void couponChoiceIsKeptCancelledAndSplitWithTheCard() throws Exception {
		// Checks coupon choices on the prepay screen in sequence: the help link, picking coupon 1,
		// cancelling it, then ticking the card and picking coupon 1 again. Each assertion follows
		// the previous step's state.
		String id = order(3, false);
		OrderDetailActivity detail = detail(id, "支付订单");
		click(detail, R.id.trace);
		FaDanPrePayActivity prepay = open(started(detail, FaDanPrePayActivity.class));
		click(prepay, R.id.order_zhifu_jq_item_info);
		JQuanChooseExtActivity chooser = open(started(prepay, JQuanChooseExtActivity.class));
		click(chooser, R.id.topbar_right);
		// The chooser's top-right button opens a WebViewActivity on the coupon-use remark page.
		assertEquals("http://app-host.example:9001/couponuse_remark.html", started(chooser, WebViewActivity.class).getStringExtra("web_url"));
		chooseCoupon(prepay, 1);
		assertEquals("     39.0元", text(prepay, R.id.order_shiji));
		chooseCoupon(prepay, -1);
		assertEquals("     5.0元", text(prepay, R.id.order_jiquan));
		tick(prepay, R.id.jk_checkbox);
		assertEquals("     39.0元", text(prepay, R.id.order_jika));
		chooseCoupon(prepay, 1);
		assertEquals("     0.0元", text(prepay, R.id.order_jiquan));
		assertEquals("     44.0元", text(prepay, R.id.order_shiji));
	}

	@Test
	public void pricesFromTheActivityRules() throws Exception {
		// Two entries: 3 pieces at 10 with a pickup-store price of 8, and 1 piece at 30, so the
		// plain totals are 3×10+30 = 60, a JZ amount of 3×8 = 24, and 4 pieces.
		JSONArray cloths = new JSONArray("[{\"number\":3,\"wash_discount_price\":10,\"pickupstore_price\":8},"
				+ "{\"number\":1,\"wash_discount_price\":30}]");
		ComputeOrderPrice.ComputeResult plain = ComputeOrderPrice.computPriceWithJson(cloths, null);
		assertEquals(60.0, plain.getDiscountAmt(), 0.001);
		assertEquals(24.0, plain.getJZAmt(), 0.001);
		assertEquals(4, (int) plain.getNumber());
		// price_type 2 with price_limit 45 brings the 60 down to 45.
		assertEquals(45.0, price(cloths, "{\"price_type\":2,\"price_limit\":45}"), 0.001);
		assertEquals(51.0, price(cloths, "{\"price_type\":3,\"discount_beginrate\":0.9,\"discount_discountrate\":0.05,"
				+ "\"discount_begincount\":2,\"discount_endcount\":3}"), 0.001);
		assertEquals(54.0, price(cloths, "{\"price_type\":4,\"discount_profilerate\":3,\"discount_begincount\":2,\"discount_endcount\":5}"), 0.001);
		// price_type 5 takes return_amt 20 off once the total reaches return_begin: 60 ≥ 60 gives
		// 40, while a begin of 61 leaves 60.
		assertEquals(40.0, price(cloths, "{\"price_type\":5,\"return_begin\":60,\"return_amt\":20}"), 0.001);
		assertEquals(60.0, price(cloths, "{\"price_type\":5,\"return_begin\":61,\"return_amt\":20}"), 0.001);
		// An unrecognised price_type returns null instead of a result.
		assertEquals(null, ComputeOrderPrice.computPriceWithJson(cloths, new JSONObject("{\"price_type\":9}")));
		// A per-item activity on the second entry changes the JZ amount from 24 to 45 with
		// reducetype 7, and to 48 with reducetype 6.
		cloths.getJSONObject(1).put("activity", new JSONObject("{\"reducetype\":7,\"reduceamt\":15,\"discountlimit\":50}"));
		assertEquals(45.0, ComputeOrderPrice.computPriceWithJson(cloths, null).getJZAmt(), 0.001);
		cloths.getJSONObject(1).put("activity", new JSONObject("{\"reducetype\":6,\"discountbeginrate\":0.9,"
				+ "\"discountdiscountrate\":0.1,\"discountbegincount\":2,\"discountendcount\":3}"));
		assertEquals(48.0, ComputeOrderPrice.computPriceWithJson(cloths, null).getJZAmt(), 0.001);
		// A delta of 0 requires exact results: plain doubles give 0.30000000000000004 and
		// 3.3000000000000003 here, so BBMath must avoid that binary rounding.
		assertEquals(0.3, BBMath.add(0.1, 0.2), 0);
		assertEquals(3.3, BBMath.mul(1.1, 3), 0);
	}

	@Test
	public void aClosedCatalogueStopsFollowingTheLocation() {
		// The location listener is an Observable, so its observer count shows whether the
		// catalogue is still subscribed.
		Observable fixes = YxhdCustomApp.getApp().getLocationManager().getLocationListener();
		int before = fixes.countObservers();
		ActivityController<WashSecondActivity> c = Robolectric.buildActivity(WashSecondActivity.class,
				new Intent(YxhdCustomApp.getApp(), WashSecondActivity.class).putExtra("type", 1)).setup();
		assertEquals(before + 1, fixes.countObservers());
		// The full lifecycle down to destroy must remove exactly the one observer that setup
		// added.
		c.pause().stop().destroy();
		assertEquals(before, fixes.countObservers());
	}

	// ---- helpers ----

	static double price(JSONArray cloths, String activity) throws Exception {
		// Uses the discount amount of the result; the activity JSON must be of a type that yields
		// a result.
		return ComputeOrderPrice.computPriceWithJson(cloths, new JSONObject(activity)).getDiscountAmt();
	}

	/** The catalogue as the home page opens it (washing, with the given subtype), then its tile. */
	static FaDanActivity stepOne(int subtype, int tile) {
		// The extras mirror what the home page passes: type 1 for washing, plus the subtype.
		Intent home = new Intent(YxhdCustomApp.getApp(), WashSecondActivity.class).putExtra("type", 1).putExtra("subtype", subtype);
		WashSecondActivity catalogue = Robolectric.buildActivity(WashSecondActivity.class, home).setup().get();
		ListView tiles = (ListView) catalogue.findViewById(R.id.list);
		// The catalogue list fills asynchronously, so the test waits for more than two rows before
		// clicking a tile by position.
		waitFor("catalogue", () -> tiles.getAdapter().getCount() > 2);
		shadowOf(tiles).performItemClick(tile);
		FaDanActivity one = open(started(catalogue, FaDanActivity.class));
		// The cloth rows also load asynchronously; plug returns null until the shirt row is
		// attached.
		waitFor("cloth types", () -> plug(one, "衬衫") != null);
		return one;
	}

	static FaDanTwoActivity stepTwo(FaDanActivity one, String cloth, int pieces) {
		// Each call taps the + of that cloth once, so pieces is the number added to whatever the
		// step already holds.
		for (int i = 0; i < pieces; i++) {
			plug(one, cloth).performClick();
		}
		return stepTwo(one);
	}

	static FaDanTwoActivity stepTwo(FaDanActivity one) {
		click(one, R.id.step_one_next);
		// The intent the first step started is opened as the second step.
		return open(started(one, FaDanTwoActivity.class));
	}

	static String tapNext(FaDanTwoActivity two) {
		click(two, R.id.step_two_next);
		// Returns the toast that the tap produced, which is the validation message when the step
		// refuses to advance.
		return toast();
	}

	static void fillAddress(FaDanTwoActivity two) {
		pickArea(two);
		// The contact name and phone are left as the screen fills them; the validation test clears
		// them to reach those checks.
		type(two, R.id.detail_address_edit, "春熙路8号");
	}

	/** Picks the first district in the area picker the area row opens. */
	static void pickArea(FaDanTwoActivity two) {
		click(two, R.id.address_edit);
		// Confirming without scrolling accepts the picker's first district.
		clickInDialog(R.id.button_ok);
	}

	/** The order detail screen opened on the order, as the order list opens it, once its bottom button reads the given text. */
	static OrderDetailActivity detail(String id, String button) {
		OrderDetailActivity detail = open(detailIntent(OrderDetailActivity.class, id));
		// With a null button the test only waits for the submit button to show; otherwise the text
		// may be on either the trace button or the submit button, depending on the order's state.
		waitFor("order detail", () -> button == null ? detail.findViewById(R.id.submit).isShown()
				: button.equals(text(detail, R.id.trace)) || button.equals(text(detail, R.id.submit)));
		return detail;
	}

	/** Opens the coupon chooser of a pay screen, taps the coupon at index (or none for -1) and confirms. */
	static void chooseCoupon(Activity payScreen, int index) {
		click(payScreen, R.id.order_zhifu_jq_item_info);
		JQuanChooseExtActivity chooser = open(started(payScreen, JQuanChooseExtActivity.class));
		// An index of -1 skips the tap, so confirming sends back no coupon.
		if (index >= 0) {
			ListView list = ((PullToRefreshListView) chooser.findViewById(R.id.list)).getRefreshableView();
			// Positions passed to the list include its header views, so the header count is added
			// to reach the data row.
			shadowOf(list).performItemClick(list.getHeaderViewsCount() + index);
		}
		click(chooser, R.id.select_right);
		returnResult(payScreen, chooser);
	}

	/** The + of a cloth type on the first step (each row holds two types). */
	static View plug(FaDanActivity a, String cloth) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		// Only attached children are searched, so a cloth type scrolled out of view yields null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView left = (TextView) row.findViewById(R.id.clothname), right = (TextView) row.findViewById(R.id.clothname2);
			if (left != null && cloth.contentEquals(left.getText())) {
				return row.findViewById(R.id.plug);
			}
			// The right half is matched only when shown, because a row with a single type leaves
			// it hidden.
			if (right != null && right.isShown() && cloth.contentEquals(right.getText())) {
				return row.findViewById(R.id.plug2);
			}
		}
		return null;
	}

	/** A store row of the store screens. */
	static View storeRow(Activity stores, String name) {
		ViewGroup rows = (ViewGroup) stores.findViewById(R.id.zitidian);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows are matched by exact store name, and the first match wins.
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.ziti_name)).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** A cell of the request editor: the tag of that name, or (null) the free-text row. */
	static View tag(OtherServiceInputActivity editor, String name) {
		ViewGroup grid = (ViewGroup) editor.findViewById(R.id.recyclerView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// The free-text cell is recognised by having an et_input field; tag cells are matched
			// by their tv_channel text.
			TextView tv = (TextView) cell.findViewById(name == null ? R.id.et_input : R.id.tv_channel);
			if (tv != null && (name == null || name.contentEquals(tv.getText()))) {
				return cell;
			}
		}
		return null;
	}

	/** Taps the add-photo tile and answers the camera with a picture. */
	static void takePhoto(OtherServiceInputActivity editor) throws Exception {
		// Permissions are granted before the tap, so the screen goes to the camera instead of
		// asking for them.
		shadowOf(YxhdCustomApp.getApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ViewGroup photos = (ViewGroup) editor.findViewById(R.id.image_can);
		// The add-photo tile is the last child of the photo container.
		photos.getChildAt(photos.getChildCount() - 1).performClick();
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The picture is written to the editor's tmpPath before the result is delivered, because
		// the result carries no data and the screen reads the photo from that file.
		try (FileOutputStream out = new FileOutputStream(editor.tmpPath)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		// Idling the main looper runs the work the result posted, so the photo is attached before
		// the caller saves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the voice button (MyRecorder) for a little over a second, with a memory card in. */
	static void record(FaDanTwoActivity a) throws InterruptedException {
		// Without mounted external storage the recorder would have no place to write the note.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View button = a.findViewById(R.id.record_btn);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Real time passes as well as the 1100 ms between the down and up event times, so the hold
		// lasts just over a second by either clock.
		Thread.sleep(1100);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
