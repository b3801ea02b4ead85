/*
 * Tests the push message list screen using messages fed in through AppTestSupport.receive, which
 * broadcasts each message and runs MessageService until the store grows. Each test then taps rows
 * or clears the list, and checks the screen started, the row's read label and what remains stored.
 * Rows come newest first, so the last message received is data row 0. Each receive call with a
 * type gets the next value of a shared msg_id counter.
 */
package com.h.app.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.h.app.base.HuodongWebViewActivity;
import com.h.app.model.Order;
import com.h.app.ui.AskqAcivity;
import com.h.app.ui.OrderDetailActivity;
import com.h.app.ui.ThreeOrderdetailActivity;
import com.h.app.ui.TucaoActivity;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message list, what each message opens, read state, clearing. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppTestSupport {
	@Before
	public void loggedOut() {
		// The account manager outlives a test, so each test starts with no user; a message
		// received now is filed under the device, as the welcome message below is.
		logOut();
	}

	/** The messages the backend holds for this device, delivered one by one. */
	static void pull() throws Exception {
		// Each element is serialised back to JSON and passed to receive(String), which waits for
		// the store to grow before the next one is sent.
		JSONArray data = call("device!getmessage").getJSONArray("data");
		for (int i = 0; i < data.length(); i++) receive(data.getJSONObject(i).toString());
	}

	static Intent tap(PushMessageActivity a, int i) {
		ListView lv = list(a);
		// The position skips the header rows; the view is null and the id is just i.
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, i);
		// Runs the click handler's posted work so that any start or read-state update has happened
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// This consumes the recorded start, and it is null when the row opened nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void deviceAndOwnMessagesListedOrderOpensThenCleared() throws Exception {
		// Received before login, this device message is still listed after login, next to the
		// user's own order message.
		receive(2, "欢迎使用吉洗", "", "");
		login();
		String orderId = call("order!createorder", "clothes", "[{\"clothid\":\"1\",\"number\":\"2\"}]", "pickupstoreid", "11",
				"contactname", "演示用户", "contactmobile", "13800138000", "usegeekcard", "1").getString("orderid");
		// After the order is moved on, pull() delivers the order's message, which becomes row 0
		// above the welcome message.
		advance(orderId);
		pull();

		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// Opens the screen the message notification (id 9527) would open when tapped.
		PushMessageActivity a = open(shadowOf(shadowOf(nm).getNotification(9527).contentIntent).getSavedIntent());
		assertEquals(2, dataRows(list(a)));
		assertEquals("未读", rowText(list(a), 0, R.id.tv_stat1));
		String body = rowText(list(a), 0, R.id.tv_msg);
		assertEquals("欢迎使用吉洗", rowText(list(a), 1, R.id.tv_msg));

		Intent detail = tap(a, 0);
		assertEquals(orderId, ((Order) detail.getSerializableExtra("order")).orderid);
		OrderDetailActivity d = open(detail);
		// The isEmpty check is needed because body.contains("") is true, so without it the wait
		// would pass before the order loads.
		waitFor("order shown", () -> body.contains(text(d, R.id.order_num_info)) && !text(d, R.id.order_num_info).isEmpty());
		// rowText builds a fresh row from the adapter, so the label reflects the state after the
		// tap.
		assertEquals("已读", rowText(list(a), 0, R.id.tv_stat1));

		click(a, R.id.topbar_right);
		clickInDialog(R.id.dialogRightBtn);
		// Confirming in the dialog empties the whole store, not just the listed rows.
		assertEquals(0, messages());
		assertEquals("", text(a, R.id.topbar_right));
	}

	@Test
	public void eachMessageTypeOpensItsScreenAndReadsAsRead() {
		receive(0, "订单已接单", "1001", "");
		receive(3, "您的提问有了回答", "", "");
		receive(4, "您的评价有了回复", "", "");
		receive(5, "您的吐槽有了回复", "", "");
		receive(6, "家政订单已派单", "1006", "");
		receive(2, "新活动", "", "http://app.example:9001/a.html");
		receive(2, "系统通知", "", "");
		// Received in this order, the rows run from 系统通知 at 0 to the type 0 order message at 6.
		PushMessageActivity a = Robolectric.buildActivity(PushMessageActivity.class).setup().get();

		// A type 2 message without a link opens nothing, but the tap still marks it read.
		assertNull(tap(a, 0));
		assertEquals("已读", rowText(list(a), 0, R.id.tv_stat1));
		Intent web = tap(a, 1);
		assertEquals(HuodongWebViewActivity.class.getName(), screen(web));
		assertEquals("http://app.example:9001/a.html", web.getStringExtra("web_url"));
		Intent three = tap(a, 2);
		assertEquals(ThreeOrderdetailActivity.class.getName(), screen(three));
		assertEquals("1006", three.getStringExtra("orderid"));
		Intent tucao = tap(a, 3);
		assertEquals(TucaoActivity.class.getName(), screen(tucao));
		// Type 5 opens the tucao list with listtype 3, and type 4 below opens the same screen kind
		// with pingjia and 1.
		assertEquals("tucao|3", tucao.getStringExtra("from") + "|" + tucao.getStringExtra("listtype"));
		Intent pingjia = tap(a, 4);
		assertEquals("pingjia|1", pingjia.getStringExtra("from") + "|" + pingjia.getStringExtra("listtype"));
		assertEquals(AskqAcivity.class.getName(), screen(tap(a, 5)));
		Intent order = tap(a, 6);
		assertEquals(OrderDetailActivity.class.getName(), screen(order));
		assertEquals("1001", ((Order) order.getSerializableExtra("order")).orderid);
		for (int i = 0; i < 7; i++) assertEquals("已读", rowText(list(a), i, R.id.tv_stat1));
	}

	@Test
	public void loggedOutListShowsOnlyThisDevicesMessages() {
		login();
		// A message received while logged in belongs to the user, so it drops out of the list once
		// logged out.
		receive(2, "给用户的消息", "", "");
		logOut();
		receive(2, "给设备的消息", "", "");
		PushMessageActivity a = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		assertEquals(1, dataRows(list(a)));
		assertEquals("给设备的消息", rowText(list(a), 0, R.id.tv_msg));
		assertEquals("未读", rowText(list(a), 0, R.id.tv_stat1));
	}
}
