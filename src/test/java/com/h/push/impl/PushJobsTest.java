/*
 * Tests push delivery against a local XMPP server and the test backend. The XMPP server is started
 * by a script before the backend registers its users. Robolectric only records the services the
 * app asks for, so started() builds each requested one by hand until a condition holds, and keeps
 * its controller so stopServices can destroy it after the test. Covered paths are a logged-in push
 * (stored, sounded, vibrated, notified, badge and list), a logged-out daily pull driven by an
 * alarm, and push login after boot. A last test turns a JSON-RPC body into the message fields.
 */
package com.h.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h.app.base.MainActivity;
import com.h.app.ui.MoreActivity;
import com.h.app.ui.pull.PullMsgService;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;
import com.landeno.push.PushService;
import com.landeno.push.jabberd.JsonRpcRequestHandler;
import com.landeno.push.jabberd.XmppConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import stub.xmpp.PushSender;

/** Push messages: received over XMPP from prosody, pulled while logged out, push login after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppTestSupport {
	/**
	 * The seeded user's mobile, which is the push account name and the owner stored with a
	 * logged-in user's messages.
	 */
	static final String MOBILE = "13800138000";
	/**
	 * The property's previous value, as System.setProperty returns it.
	 */
	static String fixedHost;
	final List<ServiceController<?>> services = new ArrayList<>();

	/** Replaces AppTestSupport's: prosody must be installed before the backend stand-in registers its users with it. */
	@BeforeClass
	public static void startBackend() throws Exception {
		assertEquals("stubs/xmpp/start-prosody.sh", 0, new ProcessBuilder("bash", "stubs/xmpp/start-prosody.sh").inheritIO().start().waitFor());
		// JUnit does not run a superclass @BeforeClass method hidden by one of the same name, so
		// the base start is called here, after the XMPP server is up.
		AppTestSupport.startBackend();
		fixedHost = System.setProperty("yxhd.fixed.host", "127.0.0.1"); // prosody listens there
	}

	@AfterClass
	public static void restoreHost() {
		if (fixedHost != null) System.setProperty("yxhd.fixed.host", fixedHost);
	}

	/** The device's id, which the push service logs in with (Robolectric's device has none). */
	@Before
	public void deviceId() {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void stopServices() {
		for (ServiceController<?> s : services) s.destroy(); // closes the XMPP session before the next test logs in
	}

	@Test
	public void loggedInUserGetsPushMessageStoredSoundedNotifiedAndListedUnread() throws Exception {
		login();
		// Waits until the service's connection exists and reports connected.
		started(PushService.class, "push login", PushJobsTest::connected);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.msg_bage_info).getVisibility());

		String text = "您的订单已送达 " + System.currentTimeMillis(); // unlike any message prosody kept while the user was away
		// Sends type 2 with empty order id and link; the reply must carry "result":true.
		String reply = PushSender.send(MOBILE, "2", text, "", "");
		assertTrue(reply, reply.contains("\"result\":true"));
		started(MessageService.class, "the notification", () -> notified(text));
		// Counts unread rows whose msg_4 owner is the mobile and whose body is exactly this text.
		assertEquals(1, unread(MOBILE, text));
		YxhdCustomApp app = YxhdCustomApp.getApp();
		// The player's SoundPool is read from its private mSoundPool field to check which sound it
		// played.
		ShadowSoundPool sound = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(app.getMsgPalyer(), "mSoundPool"));
		assertTrue(sound.wasResourcePlayed(R.raw.alert));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		waitFor("the unread badge", () -> main.findViewById(R.id.msg_bage_info).getVisibility() == View.VISIBLE);

		Activity list = open(shadowOf(nm().getNotification(9527).contentIntent).getSavedIntent());
		// Tapping the notification lists the message with the unread label and its time before the
		// text.
		waitFor("the message listed unread", () -> texts(list.getWindow().getDecorView()).contains("未读 刚刚 " + text));
	}

	@Test
	public void loggedOutUserPullsMessagesDaily() throws Exception {
		login();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(more, R.id.more_logout);
		clickInDialog(R.id.dialogRightBtn);
		waitFor("logged out", () -> !YxhdCustomApp.getApp().getMyAccountManager().isLogin());
		// The message is addressed to the mobile, but the copy pulled while logged out is stored
		// under the device id, as checked below.
		call("admin/message", "mobile", MOBILE, "type", "5", "content", "您的吐槽有了新回复");

		started(PullMsgService.class, "the pull service", () -> !services.isEmpty());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// The pull service's first scheduled alarm: 86400000 ms is 24 hours.
		ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().get(0);
		assertEquals(86400000L, daily.interval);
		// Firing the alarm sends its pending intent, which leads to the pull and then a
		// MessageService start.
		alarms.fireAlarm(daily);
		started(MessageService.class, "the notification", () -> notified("您的吐槽有了新回复"));
		assertEquals(1, unread(YxhdCustomApp.getApp().getIMEI(), "您的吐槽有了新回复"));
	}

	@Test
	public void bootStartsPushLoginOfLoggedInUser() {
		login();
		// Forgets the starts made during login, so the PushService found next is the one started
		// by the boot broadcast.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		started(PushService.class, "push login", PushJobsTest::connected);
		assertEquals(MOBILE, PushService.getCurrentConnection().getName());
	}

	@Test
	public void requestParamsBecomeTheMessageFieldsAndBodiesWithoutParamsAreDropped() throws Exception {
		XmppConnectionManager xmpp = new XmppConnectionManager.Builder(RuntimeEnvironment.getApplication()).Host("127.0.0.1").Port(5222)
				.Domain("localhost").Name(MOBILE).Password("p").Source("r").build();
		Message m = new Message(MOBILE + "@localhost", Message.Type.chat);
		m.setFrom("pusher@localhost/backend");
		m.setBody("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"6\",\"params\":{\"msg_id\":9,\"content\":\"保洁已完成\","
				+ "\"insert_date\":\"2024-05-01 10:00:00\",\"expand\":{\"oid\":\"H5\",\"url\":\"\"}}}");
		// The message is handed straight to the handler rather than sent through the server.
		new JsonRpcRequestHandler(xmpp).processRequest(m);
		String[] data = new String[1];
		waitFor("the push broadcast", () -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// String.valueOf turns a missing extra into "null", so broadcasts without data are
				// skipped rather than failing.
				if (String.valueOf(i.getStringExtra("data")).contains("保洁已完成")) data[0] = i.getStringExtra("data");
			}
			return data[0] != null;
		});
		// The parser maps method to type 6, msg_id to the id, content to the body, and expand's
		// oid and url to the order id and link.
		PushMsgPlayer.PushMessage p = PushMsgPlayer.PushMessage.parser(data[0]);
		assertEquals(6, p.getMSG_TYPE());
		assertEquals(9, p.getMSG_ID());
		assertEquals("保洁已完成", p.getMSG_BODY());
		assertEquals("2024-05-01 10:00:00", p.getMSG_INSERT_DATE());
		assertEquals("H5", p.getMSG_GID());
		assertEquals("", p.getMSG_URL());

		// A params array, no params at all and a body that is not JSON each give null.
		assertNull(PushMsgPlayer.PushMessage.parser("{\"method\":\"2\",\"params\":[\"x\"]}"));
		assertNull(PushMsgPlayer.PushMessage.parser("{\"method\":\"2\"}"));
		assertNull(PushMsgPlayer.PushMessage.parser("not json"));
	}

	/** Starts, as the system would, each service of this class that the app asks for, until the condition holds. */
	private void started(Class<? extends Service> type, String what, BooleanSupplier until) {
		waitFor(what, () -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				// Starts of other services are taken off the queue and dropped, and each start of
				// this type gets flags 0 and start id 1.
				if (type.getName().equals(i.getComponent().getClassName())) services.add(Robolectric.buildService(type, i).create().startCommand(0, 1));
			}
			return until.getAsBoolean();
		});
	}

	private static boolean connected() {
		// The connection is null until the push service has logged in once.
		return PushService.getCurrentConnection() != null && PushService.getCurrentConnection().isConnected();
	}

	private static ShadowNotificationManager nm() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The message notification (id 9527) shows this text. */
	private static boolean notified(String text) {
		Notification n = nm().getNotification(9527);
		// getNotification returns null until a notification with that id is posted.
		return n != null && text.equals(shadowOf(n).getContentText().toString());
	}

	private static int unread(String owner, String body) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(PushMsgProvider.MESSAGE_URI, null,
				"msg_4=? and msg_state=0 and msg_body=?", new String[] { owner, body }, null)) {
			// The try block closes the cursor once the count is read.
			return c.getCount();
		}
	}

	private static String texts(View v) {
		StringBuilder s = new StringBuilder();
		// Depth-first walk in which each TextView adds its text and a space; a row of 未读, 刚刚 and
		// text gives "未读 刚刚 text ".
		if (v instanceof TextView) s.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
