/*
 * Covers the housekeeping order screens. These are the link-based three-step form with card
 * payment, the hourly booking with its duration and time slot, and the older single-page form with
 * quote, payment and rescheduling. Item count limits and the service-range check on addresses are
 * tested too. The static helpers duration, slot and times drive the hourly screen's duration grid
 * and time dialog. A duration must be chosen before slot, since opening the time dialog without
 * one only shows the 选择服务时长 toast.
 */
package com.h.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.h.app.ui.widget.ServiceTimeView;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.PayActivity;
import com.landeno.customclient.R;
import com.landeno.customclient.ThreeServiceWashPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Housekeeping orders from a link, hourly booking, the older service form. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingJobsTest extends AppTestSupport {

	@Test
	public void orderHousekeepingFromLinkAndPay() {
		login();
		ThreeFaDanActivity one = housekeeping("202");
		// Two plus taps on range hood cleaning bring the total to 300.0, so each unit is 150.0
		// here.
		tapService(one, "油烟机清洗", R.id.plug, 2);
		assertEquals("300.0元", text(one, R.id.sum_yingfu));
		ThreeServiceFaDanTwoActivity two = housekeepingStepTwo(one, 0);
		assertEquals("成都 锦江区", text(two, R.id.address_edit));
		click(two, R.id.step_two_next);
		ThreeServiceFaDanThreeActivity three = open(nextStarted(two));
		assertEquals("300.0元", text(three, R.id.order_sum_yingfu));
		assertEquals("成都锦江区春熙路8号", text(three, R.id.order_get_address));
		// The card covers 50.0 of the 300.0, leaving 250.0, and that 250.0 is carried on to the
		// pay screen.
		tick(three, R.id.jk_checkbox);
		assertEquals("50.0元", text(three, R.id.order_jika));
		assertEquals("250.0元", text(three, R.id.order_shiji));
		click(three, R.id.submit);
		ThreeServiceWashPayActivity pay = open(nextStarted(three));
		assertEquals("250.0元", text(pay, R.id.should_pay));
		click(pay, R.id.pay_right);
		// The pay attempt is checked only by the failure toast it ends in here.
		waitToast("支付失败！");
	}

	/** Opens the time dialog of the hourly screen and taps the first free slot on a weekday or a weekend day. */
	static JSONObject slot(HSKPHourlyPublishActivity hourly, boolean weekend) throws Exception {
		click(hourly, R.id.preset_info);
		// A one-element array lets the lambda store the fragment it finds, since a lambda can
		// capture only effectively final locals.
		ServiceTimeView[] v = new ServiceTimeView[1];
		waitFor("time slots", () -> (v[0] = times(hourly)) != null && v[0].getView() != null);
		RadioGroup tabs = (RadioGroup) v[0].getView().findViewById(R.id.radioGroup_tabs);
		for (int day = 0; day < tabs.getChildCount(); day++) {
			// A tab whose label holds 周六 or 周日 counts as weekend; tabs whose match result differs
			// from weekend are skipped.
			if (((TextView) tabs.getChildAt(day)).getText().toString().matches(".*周[六日].*") != weekend) {
				continue;
			}
			tabs.getChildAt(day).performClick();
			// Page fragments are found by the fragment-pager tag scheme, android:switcher:<pager
			// id>:<position>, with the day index as position.
			String tag = "android:switcher:" + R.id.viewPager_main + ":" + day;
			waitFor("day page", () -> v[0].getChildFragmentManager().findFragmentByTag(tag) != null);
			GridView grid = (GridView) v[0].getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.id_gridView);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				JSONObject o = (JSONObject) grid.getAdapter().getItem(i);
				// A slot whose enable is "1" is free. The first free one wins: its row is built
				// through the adapter and its time view clicked.
				if ("1".equals(o.optString("enable"))) {
					assertTrue(grid.getAdapter().getView(i, null, grid).findViewById(R.id.time).performClick());
					// The dialog fragment leaving the activity marks the choice as accepted, and
					// the slot's JSON is returned for the caller to compare.
					waitFor("slot", () -> times(hourly) == null);
					return o;
				}
			}
		}
		// Reached when no tab of the wanted kind holds a free slot.
		throw new AssertionError("no free slot");
	}

	/**
	 * Returns the first ServiceTimeView among the activity's support fragments, or null once the
	 * time dialog has gone.
	 */
	static ServiceTimeView times(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof ServiceTimeView) {
				return (ServiceTimeView) f;
			}
		}
		return null;
	}

	static void duration(HSKPHourlyPublishActivity hourly, String name) {
		GridView grid = (GridView) hourly.findViewById(R.id.type_gridView);
		// The grid is expected to hold three duration buttons. A label not found among them
		// returns without clicking anything.
		waitFor("durations", () -> grid.getChildCount() == 3);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView b = (TextView) grid.getChildAt(i).findViewById(R.id.type);
			if (name.equals(b.getText().toString())) {
				assertTrue(b.performClick());
				// After the click, it waits again for three children before returning, so callers
				// read prices from a settled grid.
				waitFor("durations", () -> grid.getChildCount() == 3);
				return;
			}
		}
	}

	@Test
	public void bookHourlyHousekeeping() throws Exception {
		login();
		// The 203|jumpselect link opens the hourly form straight away.
		HSKPHourlyPublishActivity hourly = open(link("yxhdhousekeeping:203|jumpselect"));
		assertEquals("钟点工", text(hourly, R.id.topbar_title));
		click(hourly, R.id.user_info);
		// The contact result is fed back by hand with RESULT_OK and name, mobile and address
		// extras.
		shadowOf(hourly).receiveResult(nextStarted(hourly), Activity.RESULT_OK, new Intent()
				.putExtra("name", "王女士").putExtra("mobile", "13900000000").putExtra("address", "成都锦江区春熙路8号"));
		assertEquals("王女士 13900000000", text(hourly, R.id.userName));
		duration(hourly, "3小时");
		JSONObject slot = slot(hourly, false);
		assertEquals(slot.getString("fulltitle"), text(hourly, R.id.presetTime));
		// Three hours on a weekday slot has no time charge, giving 100.0, which the pay intent
		// later carries as the string 100.0.
		assertEquals("应付金额：100.0元", text(hourly, R.id.payAmt));
		click(hourly, R.id.step_one_next);
		ThreeServiceFaDanThreeActivity three = open(nextStarted(hourly));
		assertEquals("100.0元", text(three, R.id.order_sum_yingfu));
		assertEquals("成都锦江区春熙路8号", text(three, R.id.order_get_address));
		click(three, R.id.submit);
		Intent pay = nextStarted(three);
		assertEquals(ThreeServiceWashPayActivity.class.getName(), screen(pay));
		assertEquals("100.0", pay.getStringExtra("should_pay"));
	}

	@Test
	public void olderServiceFormPaysAndReschedules() {
		login();
		ThreeServiceActivity form = open(new Intent(RuntimeEnvironment.getApplication(), ThreeServiceActivity.class)
				.putExtra("housekeepingid", "201"));
		LinearLayout rows = (LinearLayout) form.findViewById(R.id.three_item_can);
		// The three service rows load asynchronously, and then the second row's option is chosen.
		waitFor("service rows", () -> rows.getChildCount() == 3);
		rows.getChildAt(1).findViewById(R.id.three_info_can).performClick();
		click(form, R.id.time_picker_item);
		pickerOk(0, 0);
		type(form, R.id.contact_edit, "王女士");
		type(form, R.id.contact_phone_edit, "13900000000");
		click(form, R.id.address_edit);
		pickerOk(R.id.city, 0);
		type(form, R.id.detail_address_edit, "春熙路8号");
		click(form, R.id.step_one_next);
		ThreeSummaryActivity summary = open(nextStarted(form));
		// The summary fetches its quote, so the test waits for 115.0 before reading the pay
		// amount.
		waitFor("the quote", () -> text(summary, R.id.pay_info).equals("115.0元"));
		click(summary, R.id.pay_right);
		PayActivity pay = open(nextStarted(summary));
		assertFalse(pay.isFinishing());
		// The pay screen's amount must match the summary's pay_info3 text.
		assertEquals(text(summary, R.id.pay_info3), text(pay, R.id.should_pay));
		click(pay, R.id.pay_right);
		waitToast("支付失败！");

		// the order detail's "reschedule" opens this screen with the order's booking window
		ThreeEditYuyueTimeActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), ThreeEditYuyueTimeActivity.class)
				.putExtra("orderid", pay.getIntent().getStringExtra("orderid")).putExtra("presetbacktimevalue", text(form, R.id.textView1))
				.putExtra("preset_day", 5).putExtra("hours_later", 2).putExtra("begin_time", 9).putExtra("end_time", 18)
				.putExtra("preset_minute", 120L));
		// Submitting before any time is picked is refused with a toast.
		click(edit, R.id.submit);
		assertEquals("快快预约送件时间吧！", toast());
		click(edit, R.id.order_yuyue_item_info);
		// Picks index 1 of the day wheel; submit then finishes the screen with a toast naming the
		// new time.
		pickerOk(R.id.day, 1);
		click(edit, R.id.submit);
		waitFor("the new time", edit::isFinishing);
		assertTrue(toast(), toast().startsWith("服务时间已修改为"));
	}

	@Test
	public void serviceCountsAndTotals() {
		login();
		// a preset count: 10 m² of window cleaning at 5 yuan, and no fewer
		ThreeFaDanActivity one = housekeeping("201");
		// Activity 201 starts with window cleaning preset to 10 at 5.0 each, which gives 50.0, and
		// the minus tap below 10 is refused.
		assertEquals("50.0元", text(one, R.id.sum_yingfu));
		tapService(one, "擦玻璃", R.id.minus, 1);
		assertEquals("每种请您至少选10件！", toast());
		tapService(one, "两小时保洁", R.id.plug, 1);
		// One two-hour cleaning adds 80.0, giving 130.0, and getSum counts 10 + 1 = 11 items.
		assertEquals("130.0元", text(one, R.id.sum_yingfu));
		assertEquals(11, one.getSum());
		tapService(one, "两小时保洁", R.id.minus, 1);
		assertEquals("50.0元", text(one, R.id.sum_yingfu));

		// nothing chosen, then at most three of a kind
		ThreeFaDanActivity other = housekeeping("202");
		// Activity 202 starts with nothing chosen, so step one is refused.
		click(other, R.id.step_one_next);
		assertEquals("怎么也要选一件要洗的东东吧！", toast());
		// The fourth plus tap is refused at the cap of three, so the total is 3 x 100.0 = 300.0.
		tapService(other, "挂式空调清洗", R.id.plug, 4);
		assertEquals("您最多只能选3件", toast());
		assertEquals("300.0元", text(other, R.id.sum_yingfu));
	}

	@Test
	public void addressOutsideTheServiceRangeIsStopped() {
		login();
		// appliance cleaning is offered in 成都 and 重庆 only; the third city of the picker is 西安
		ThreeFaDanActivity one = housekeeping("202");
		tapService(one, "冰箱清洗", R.id.plug, 1);
		// Picker index 2 gives 西安. Step two then shows the range dialog, and no screen is started.
		ThreeServiceFaDanTwoActivity two = housekeepingStepTwo(one, 2);
		assertEquals("西安 碑林区", text(two, R.id.address_edit));
		click(two, R.id.step_two_next);
		waitFor("the range dialog", () -> dialog("") != null);
		assertEquals("请查看目前的服务范围", ((TextView) dialog("").findViewById(R.id.dialogText)).getText().toString());
		assertNull(shadowOf(two).getNextStartedActivity());

		click(two, R.id.address_edit);
		// Index 1 of the city wheel lets the same form move on to step three.
		pickerOk(R.id.city, 1);
		click(two, R.id.step_two_next);
		assertEquals(ThreeServiceFaDanThreeActivity.class.getName(), screen(nextStarted(two)));
	}

	@Test
	public void hourlyPriceIsTheDurationPlusTheSlotCharge() throws Exception {
		login();
		// A controller is kept so that the test can recreate the activity at the end.
		ActivityController<HSKPHourlyPublishActivity> c = Robolectric.buildActivity(HSKPHourlyPublishActivity.class,
				link("yxhdhousekeeping:203|jumpselect")).setup();
		HSKPHourlyPublishActivity hourly = c.get();
		click(hourly, R.id.preset_info);
		assertEquals("选择服务时长！", toast());
		duration(hourly, "2小时");
		// Two hours costs 70.0. A weekend slot adds a 10.0 time charge for 80.0, and a weekday
		// slot drops it back to 70.0.
		assertEquals("活动价格：70.0元", text(hourly, R.id.totalAmt));
		assertEquals("应付金额：70.0元", text(hourly, R.id.payAmt));
		slot(hourly, true);
		assertEquals("时间优惠：10.0元", text(hourly, R.id.floatAmt));
		assertEquals("应付金额：80.0元", text(hourly, R.id.payAmt));
		slot(hourly, false);
		assertEquals("应付金额：70.0元", text(hourly, R.id.payAmt));
		// another duration clears the time and its charge
		duration(hourly, "4小时");
		assertEquals("", text(hourly, R.id.presetTime));
		// Four hours lists at 130.0.
		assertEquals("活动价格：130.0元", text(hourly, R.id.totalAmt));
		// the open time dialog shows its days again after the screen is recreated
		click(hourly, R.id.preset_info);
		waitFor("time slots", () -> times(hourly) != null && times(hourly).getView() != null);
		int days = ((RadioGroup) times(hourly).getView().findViewById(R.id.radioGroup_tabs)).getChildCount();
		// recreate rebuilds the activity, and the restored dialog fragment must show the same
		// number of day tabs.
		c.recreate();
		assertEquals(days, ((RadioGroup) times(c.get()).getView().findViewById(R.id.radioGroup_tabs)).getChildCount());
	}
}
