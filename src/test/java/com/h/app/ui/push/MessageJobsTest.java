package com.h.app.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.HuodongWebViewActivity;
import com.h.app.model.Order;
import com.h.app.ui.AskqAcivity;
import com.h.app.ui.LoginActivity;
import com.h.app.ui.OrderDetailActivity;
import com.h.app.ui.ThreeOrderdetailActivity;
import com.h.app.ui.TucaoActivity;
import com.h.push.impl.MessageService;
import com.h.push.impl.PushMsgProvider;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** F3: the message list, what each message opens, read state, clearing. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppTestSupport {
	static int msgId;

	@Before
	public void loggedOut() {
		YxhdCustomApp.getApp().getMyAccountManager().logout();
	}

	/** Logs the demo user in through the login screen. */
	public static void login() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText("13800138000");
		((EditText) a.findViewById(R.id.pwd)).setText("123456");
		click(a, R.id.submit);
		waitFor("login", a::isFinishing);
	}

	/** A request to the backend stand-in as this device (token and device headers), form fields k=v. */
	public static JSONObject call(String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:9009/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("token", YxhdCustomApp.getApp().getMyAccountManager().getToken());
		c.setRequestProperty("deviceudid", YxhdCustomApp.getApp().getIMEI());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(StandardCharsets.UTF_8)); }
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	static int rows() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(PushMsgProvider.MESSAGE_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** A push message handed to the app as it arrives: broadcast, PushReceiver, MessageService stores it. */
	public static void receive(String data) {
		Application app = RuntimeEnvironment.getApplication();
		int before = rows();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.h.app.push.PUSH_MESSAGE").putExtra("data", data));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor("message stored", () -> rows() > before);
	}

	public static void receive(int type, String content, String oid, String url) {
		receive("{\"method\":\"" + type + "\",\"id\":1,\"params\":{\"msg_id\":" + (++msgId) + ",\"content\":\"" + content
				+ "\",\"insert_date\":\"2024-05-01 10:00:00\",\"expand\":{\"oid\":\"" + oid + "\",\"url\":\"" + url + "\"}}}");
	}

	/** The messages the backend holds for this device, delivered one by one. */
	static void pull() throws Exception {
		JSONArray data = call("flsi/device!getmessage.action").getJSONArray("data");
		for (int i = 0; i < data.length(); i++) receive(data.getJSONObject(i).toString());
	}

	static ListView list(PushMessageActivity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	static View row(PushMessageActivity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static String rowText(PushMessageActivity a, int i, int id) {
		return ((TextView) row(a, i).findViewById(id)).getText().toString();
	}

	static Intent tap(PushMessageActivity a, int i) {
		ListView lv = list(a);
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void deviceAndOwnMessagesListedOrderOpensThenCleared() throws Exception {
		receive(2, "欢迎使用吉洗", "", "");
		login();
		String orderId = call("flsi/order!createorder.action", "clothes", "[{\"clothid\":\"1\",\"number\":\"2\"}]", "pickupstoreid", "11",
				"contactname", "演示用户", "contactmobile", "13800138000", "usegeekcard", "1").getString("orderid");
		call("admin/advance", "orderid", orderId);
		pull();

		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		PushMessageActivity a = open(shadowOf(shadowOf(nm).getNotification(9527).contentIntent).getSavedIntent());
		assertEquals(2, list(a).getAdapter().getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount());
		assertEquals("未读", rowText(a, 0, R.id.tv_stat1));
		String body = rowText(a, 0, R.id.tv_msg);
		assertEquals("欢迎使用吉洗", rowText(a, 1, R.id.tv_msg));

		Intent detail = tap(a, 0);
		assertEquals(orderId, ((Order) detail.getSerializableExtra("order")).orderid);
		OrderDetailActivity d = open(detail);
		waitFor("order shown", () -> body.contains(text(d, R.id.order_num_info)) && !text(d, R.id.order_num_info).isEmpty());
		assertEquals("已读", rowText(a, 0, R.id.tv_stat1));

		click(a, R.id.topbar_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows());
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
		PushMessageActivity a = Robolectric.buildActivity(PushMessageActivity.class).setup().get();

		assertNull(tap(a, 0));
		assertEquals("已读", rowText(a, 0, R.id.tv_stat1));
		Intent web = tap(a, 1);
		assertEquals(HuodongWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example:9001/a.html", web.getStringExtra("web_url"));
		Intent three = tap(a, 2);
		assertEquals(ThreeOrderdetailActivity.class.getName(), three.getComponent().getClassName());
		assertEquals("1006", three.getStringExtra("orderid"));
		Intent tucao = tap(a, 3);
		assertEquals(TucaoActivity.class.getName(), tucao.getComponent().getClassName());
		assertEquals("tucao|3", tucao.getStringExtra("from") + "|" + tucao.getStringExtra("listtype"));
		Intent pingjia = tap(a, 4);
		assertEquals("pingjia|1", pingjia.getStringExtra("from") + "|" + pingjia.getStringExtra("listtype"));
		assertEquals(AskqAcivity.class.getName(), tap(a, 5).getComponent().getClassName());
		Intent order = tap(a, 6);
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1001", ((Order) order.getSerializableExtra("order")).orderid);
		for (int i = 0; i < 7; i++) assertEquals("已读", rowText(a, i, R.id.tv_stat1));
	}

	@Test
	public void loggedOutListShowsOnlyThisDevicesMessages() {
		login();
		receive(2, "给用户的消息", "", "");
		YxhdCustomApp.getApp().getMyAccountManager().logout();
		receive(2, "给设备的消息", "", "");
		PushMessageActivity a = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		assertEquals(1, list(a).getAdapter().getCount() - list(a).getHeaderViewsCount() - list(a).getFooterViewsCount());
		assertEquals("给设备的消息", rowText(a, 0, R.id.tv_msg));
		assertEquals("未读", rowText(a, 0, R.id.tv_stat1));
	}
}
