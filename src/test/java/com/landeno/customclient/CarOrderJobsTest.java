/*
 * Tests car wash ordering and what the car order detail screen offers at each stage of an order.
 * Each test first picks city 1, logs in and tops up the card balance. carOrder creates orders
 * through the app's HTTP calls directly and skips the screens. The cancel and rating tests then
 * open the detail screen on that order id. advance(id) is called between detail screens, and each
 * call is followed by a different detail state. Screens start only when a test passes the intent
 * captured by nextStarted to open.
 */
package com.landeno.customclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.h.app.base.YxhdHttpImpl;
import com.h.app.ui.CarPingjiaListActivity;
import com.h.app.ui.CarPingjiaOrderActivity;
import com.h.app.ui.CarServiceCancelOrderActivity;
import com.h.app.ui.MyOrderListActivity;
import com.h.app.ui.PingjiaListFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car service order and the car side of order detail, cancel and rating: detail, cancel, rating and the store's ratings. */
@RunWith(RobolectricTestRunner.class)
public class CarOrderJobsTest extends AppTestSupport {

	/** Two of the stand-in's car services, as the servicetype extra CarSelectActivity reads lists them. */
	static final String SERVICES = "[{\"typeid\":1,\"typename\":\"普通洗车\",\"price\":\"30.00\",\"number\":1,\"typeremark\":\"车身外观清洗\"},"
			+ "{\"typeid\":2,\"typename\":\"精致洗车\",\"price\":\"60.00\",\"number\":1,\"typeremark\":\"外观+内饰吸尘\"}]";

	@Before
	public void setUp() {
		chooseCity(1, "成都");
		login();
		topUp();
	}

	/** A car wash order made with the app's own calls (quote, then create); paid from the card balance or not. */
	static String carOrder(boolean paid) {
		// The quote returns the orderid, and create must be given that same id. usegeekcard 1 pays
		// from the card balance and 0 leaves the order unpaid. The raw reply is the assert
		// message, so a failure shows what the server said.
		JSONObject q = call(YxhdHttpImpl::computeprice, "typeid", 1, "platenumber", "川A12345", "contactmobile", "13800138000");
		JSONObject r = call(YxhdHttpImpl::carserviceCreateorder, "orderid", q.optString("orderid"), "typeid", 1,
				"platenumber", "川A12345", "contactmobile", "13800138000", "usegeekcard", paid ? 1 : 0);
		assertTrue(r.toString(), r.optBoolean("success"));
		return r.optString("orderid");
	}

	@Test
	public void orderACarWashFromItsIntent() {
		// The extras are what the select screen reads. orderString is an empty JSON object, and
		// storeid 11 is the store whose ratings the rating test later lists.
		Intent i = new Intent(YxhdCustomApp.getApp(), CarSelectActivity.class).putExtra("orderString", "{}")
				.putExtra("servicetype", SERVICES).putExtra("presettime", "今天 14:00-16:00").putExtra("storeid", 11)
				.putExtra("address", "春熙路吉栈 成都锦江区春熙路1号");
		CarSelectActivity select = open(i);
		assertEquals("13800138000", text(select, R.id.contact_edit));
		// The form checks the plate before the service, so each empty field gives its own toast in
		// that order.
		click(select, R.id.step_one_next);
		assertEquals("请填车牌号！", toast());
		((EditText) select.findViewById(R.id.contact_car_edit)).setText("川A12345");
		click(select, R.id.step_one_next);
		assertEquals("请选择您需要的服务！", toast());
		LinearLayout types = select.findViewById(R.id.cartype_can);
		assertEquals("普通洗车", ((TextView) types.getChildAt(0).findViewById(R.id.car_name)).getText().toString());
		// Tapping the first service row selects the 30.00 plain wash.
		types.getChildAt(0).performClick();
		click(select, R.id.step_one_next);

		CarComputePriceActivity price = open(nextStarted(select));
		assertEquals("普通洗车", text(price, R.id.order_carserver));
		assertEquals("川A12345", text(price, R.id.order_plate));
		double total = Double.parseDouble(text(price, R.id.order_carpay).replace("元", ""));
		assertTrue(total == 30 || total == 35); // weekends cost 5 more
		// Ticking the card box moves the whole total onto the card. With 30.0, for example, the
		// card line reads "30.0元" and the line left to pay reads "0.0元". The double is joined as
		// text, so the card line is "30.0" and not "30.00".
		tick(price, R.id.jk_checkbox);
		assertEquals(total + "元", text(price, R.id.order_jika).trim());
		assertEquals("0.0元", text(price, R.id.order_shiji).trim());
		click(price, R.id.submit);
		Intent list = nextStarted(price);
		assertEquals("发单成功！", toast());
		MyOrderListActivity orders = open(list);
		ListView l = listOf(orders, 0);
		// The car order is expected at adapter position 1. The test waits until that row exists
		// and holds data before building its view.
		waitFor("the car order listed", () -> l.getAdapter().getCount() > 1 && l.getAdapter().getItem(1) != null);
		assertEquals("洗车订单：", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.tv_orderid)).getText().toString());
		// The list is clicked by position only; no row view is passed.
		l.performItemClick(null, 1, 0);
		CarOrderdetailActivity detail = open(nextStarted(orders));
		loaded(detail);
		assertEquals("已预约", text(detail, R.id.order_num_status));
		assertEquals("普通洗车", text(detail, R.id.order_carserver));
		assertEquals("取消订单", text(detail, R.id.submit));
		// A booked order does not show the trace button.
		assertFalse(shown(detail, R.id.trace));
	}

	@Test
	public void cancelAnUnpaidCarOrder() {
		CarOrderdetailActivity a = loaded(open(detailIntent(CarOrderdetailActivity.class, carOrder(false))));
		// For an unpaid order the trace button offers payment, and the submit button leads to the
		// cancel screen.
		assertEquals("未支付", text(a, R.id.order_num_status));
		assertEquals("支付订单", text(a, R.id.trace));
		click(a, R.id.submit);
		CarServiceCancelOrderActivity cancel = open(nextStarted(a));
		click(cancel, R.id.btn_submit);
		waitFor("cancelled", cancel::isFinishing);
		assertEquals("订单已取消", toast());
	}

	@Test
	public void rateAFinishedCarWashAndReadTheStoreRatings() {
		String id = carOrder(true);
		// The first advance moves the paid order into washing. The second, below, finishes it so
		// that submit offers a rating.
		advance(id);
		// while the car is washed neither button has a use
		CarOrderdetailActivity washing = loaded(open(detailIntent(CarOrderdetailActivity.class, id)));
		assertFalse(shown(washing, R.id.trace) || shown(washing, R.id.submit));
		advance(id);
		CarOrderdetailActivity a = loaded(open(detailIntent(CarOrderdetailActivity.class, id)));
		assertEquals("我要评价", text(a, R.id.submit));
		click(a, R.id.submit);
		Intent rateIntent = nextStarted(a);
		CarPingjiaOrderActivity rate = open(rateIntent);
		((RatingBar) rate.findViewById(R.id.wash_sudu)).setRating(4);
		click(rate, R.id.btn_submit);
		clickDialog("请注意！", R.id.dialogRightBtn); // below five stars: confirm first
		assertEquals("还是写点内容吧！", toast());
		((EditText) rate.findViewById(R.id.wash_content)).setText("洗得很快");
		click(rate, R.id.btn_submit);
		clickDialog("请注意！", R.id.dialogRightBtn);
		waitFor("share prompt", () -> dialog("分享") != null);
		dialog("分享").cancel();
		click(rate, R.id.btn_submit); // 继续分享: the share prompt again, not a second rating
		clickDialog("分享", R.id.dialogLeftBtn); // 不分享
		waitFor("rating screen closed", rate::isFinishing);
		// Hands the rating screen's result back to the detail screen. The detail screen then hides
		// its submit button once it is rated.
		returnResult(a, rate);
		waitFor("rated", () -> !shown(a, R.id.submit));

		CarPingjiaListActivity list = open(new Intent(YxhdCustomApp.getApp(), CarPingjiaListActivity.class)
				.putExtra("from", "carwash").putExtra("storeId", "11"));
		ListView l = ((PingjiaListFragment) list.getSupportFragmentManager().getFragments().get(0)).getListView();
		// The new rating is expected at row 2 of the store's list. The test waits until that row
		// has data.
		waitFor("store ratings", () -> l.getAdapter().getCount() > 2 && l.getAdapter().getItem(2) != null);
		assertEquals("洗得很快", ((TextView) l.getAdapter().getView(2, null, l).findViewById(R.id.tv_title)).getText().toString());
	}
}
