package com.landeno.customclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.AppHConfig;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.MainActivity;
import com.h.app.base.YjRecycleManager;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.model.AreaManger;
import com.h.app.model.Order;
import com.h.app.model.SArea;
import com.h.app.model.ThreeServiceType;
import com.h.app.ui.LoginActivity;
import com.h.app.ui.MyOrderListActivity;
import com.h.app.ui.MyProfileActivity;
import com.h.app.ui.OrderListFragment;
import com.h.app.ui.SplashActivity;
import com.h.app.ui.ThreeFaDanActivity;
import com.h.app.ui.ThreeServiceFaDanTwoActivity;
import com.h.app.ui.widget.picker.WheelView;
import com.h.push.impl.MessageService;
import com.h.push.impl.PushMsgProvider;
import com.h.push.impl.YxhdPushManager;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.BackendServer;

/** What the job tests share: the backend stand-in, waiting for replies, starting screens as the app does, the steps several jobs take. */
public abstract class AppTestSupport {

	/** Starts the stand-in on its seed data (and again before each job, in classes whose jobs all start from it). */
	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.stop();
		BackendServer.start(9009);
	}

	/** Each test environment has its own copy of the stand-in's classes, so each frees the port it took. */
	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	/** Runs the main looper (and the time it is asked to wait) until the condition holds, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another screen and returns that intent. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("a screen started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(type, intent);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		Assert.assertTrue("clickable " + a.getResources().getResourceEntryName(id), v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- screens ----

	/** The next start of the given screen (of any screen for null), passing over other starts such as the system's permission requests. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent[] i = new Intent[1];
		waitFor(screen == null ? "a screen started by " + from.getClass().getSimpleName() : screen.getSimpleName(),
				() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null && i[0].getComponent() != null
						&& (screen == null || i[0].getComponent().getClassName().equals(screen.getName())));
		return i[0];
	}

	/** The next screen the activity starts. */
	public static Intent nextScreen(Activity from) {
		return started(from, null);
	}

	/** Opens the next screen the activity starts. */
	public static <T extends Activity> T next(Activity from) {
		return open(nextScreen(from));
	}

	public static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the app, as a returning user, through the splash screen to the main screen. */
	public static MainActivity openMain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return open(nextStarted(splash));
	}

	/**
	 * Opens a tab's screen inside the main screen. Robolectric cannot launch the TabHost's own
	 * child activities, so the screen is started on the tab's intent and given the main screen as
	 * its parent, as the device's LocalActivityManager does: its starts go through the main screen
	 * (on the device its finish() would too; Robolectric only marks the tab finishing).
	 */
	public static <T extends Activity> T openTab(MainActivity main, Class<T> screen) {
		ActivityController<T> c = Robolectric.buildActivity(screen, new Intent(main, screen)).create();
		ReflectionHelpers.setField(Activity.class, c.get(), "mParent", main);
		c.start().postCreate(null).resume().visible();
		return c.get();
	}

	/** The profile tab's screen, as MainActivity's tab C opens it, after its refresh from the server. */
	public static MyProfileActivity profile() {
		MyProfileActivity p = open(new Intent(YxhdCustomApp.getApp(), MyProfileActivity.class));
		waitFor("profile refresh", () -> text(p, R.id.item_user_grade).endsWith(">"));
		return p;
	}

	/** An activity page (HuodongWebViewActivity or its list) showing this address, under the page's own title. */
	public static <T extends HuodongWebViewActivity> T page(Class<T> type, String url) {
		return open(new Intent(YxhdCustomApp.getApp(), type).putExtra("web_url", url).putExtra("title", ""));
	}

	/** A tap on a link of a page: the page's WebView hands it to the screen's WebViewClient; true if the app took it. */
	public static boolean tapLink(Activity a, String url) {
		WebView w = (WebView) a.findViewById(R.id.webView);
		boolean taken = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}

	/** A tap on an app link of an activity page; returns the screen the app opens. */
	public static Intent link(String url) {
		HuodongWebViewActivity page = page(HuodongWebViewActivity.class, "http://app.example:9001/housekeeping.html");
		assertTrue(tapLink(page, url));
		return nextStarted(page);
	}

	// ---- views ----

	/** Ticks or unticks a check box. */
	public static void tick(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	/** Lets the main looper run its frames (layout) for a moment. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps a button of the dialog shown last. */
	public static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(d.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's own dialog (BaseActivity.createSimpleOkCacelDialog) showing with this title, or null. */
	public static Dialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.dialogTitle);
			if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	public static void clickDialog(String title, int button) {
		waitFor("dialog " + title, () -> dialog(title) != null);
		assertTrue(dialog(title).findViewById(button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses OK on the picker dialog shown last, one of its wheels moved to an item first (wheel 0: none). */
	public static void pickerOk(int wheel, int item) {
		Dialog d = null;
		for (Dialog x : ShadowDialog.getShownDialogs()) {
			if (x.isShowing() && x.findViewById(R.id.button_ok) != null) {
				d = x;
			}
		}
		assertNotNull("a picker showing", d);
		if (wheel != 0) {
			((WheelView) d.findViewById(wheel)).setCurrentItem(item);
		}
		assertTrue(d.findViewById(R.id.button_ok).performClick());
		settle();
	}

	/** The list of a list screen (android.R.id.list). */
	public static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** The row view the list's own adapter makes for data row i (after the header rows). */
	public static View row(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	public static void clickRow(ListView lv, int i) {
		int pos = lv.getHeaderViewsCount() + i;
		lv.performItemClick(row(lv, i), pos, lv.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String rowText(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** The list's rows without its header and footer rows. */
	public static int dataRows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list of a screen built on the pull-to-refresh list fragment frag_ptr_list. */
	public static ListView fragmentList(FragmentActivity a) {
		return ((PullToRefreshListFragment) a.getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list))
				.getPullToRefreshListView().getRefreshableView();
	}

	// ---- calls to the backend stand-in ----

	/** A call to the stand-in as the app makes it (form post with the user's token and the device); admin/ calls play the staff's part. */
	public static JSONObject call(String op, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			URL url = new URL("http://server.example:9009/" + (op.startsWith("admin/") ? op : "flsi/" + op + ".action"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("token", YxhdCustomApp.getApp().getMyAccountManager().getToken());
			c.setRequestProperty("deviceudid", YxhdCustomApp.getApp().getIMEI());
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
			assertTrue(reply.toString(), reply.getBoolean("success"));
			return reply;
		} catch (IOException | JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The store's and courier's part: the stand-in moves the order on, to the next status or to the given one. */
	public static void advance(String orderid, String... status) {
		call("admin/advance", status.length == 0 ? new String[] {"orderid", orderid} : new String[] {"orderid", orderid, "status", status[0]});
	}

	/** A server call of the app (YxhdHttpImpl). */
	public interface Call {
		void run(Context c, AsyncHttpClient client, RequestParams p, YxhdJsonHttpResponse r);
	}

	/** Calls the server through the app's own call and returns its reply (success or not); File values are uploaded. */
	public static JSONObject call(Call c, Object... kv) {
		RequestParams p = new RequestParams();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] instanceof File) {
					p.put((String) kv[i], (File) kv[i + 1]);
				} else {
					p.put((String) kv[i], String.valueOf(kv[i + 1]));
				}
			}
		} catch (FileNotFoundException e) {
			throw new AssertionError(e);
		}
		JSONObject[] out = new JSONObject[1];
		c.run(YxhdCustomApp.getApp(), new AsyncHttpClient(), p, new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int s, Header[] h, JSONObject r) {
				out[0] = r;
			}

			@Override
			public void onSucessFalse(int s, Header[] h, JSONObject r) {
				out[0] = r;
			}
		});
		waitFor("server reply", () -> out[0] != null);
		return out[0];
	}

	// ---- the app's state ----

	/**
	 * The app's managers are singletons that outlive a test (and keep the first test's context):
	 * they are rebuilt here on this test's empty preferences, as on a new install. The user has
	 * granted the permissions the app asks for.
	 */
	public static void freshApp() throws ReflectiveOperationException {
		YxhdCustomApp app = YxhdCustomApp.getApp();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		clear(AppHConfig.class);
		clear(AreaManger.class);
		YxhdLocatonManager.lastestLocaiont = null;
		renew(app, "sMyAccountManager", MyAccountManager.class);
		app.getMyAccountManager().reload();
		renew(app, "coreManager", CoreManager.class);
		renew(app, "sLocationManager", YxhdLocatonManager.class);
		renew(app, "sYxhdPushManager", YxhdPushManager.class);
		renew(app, "sYjRecycleManager", YjRecycleManager.class);
	}

	private static void clear(Class<?> singleton) throws ReflectiveOperationException {
		for (Field f : singleton.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == singleton) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	private static void renew(YxhdCustomApp app, String field, Class<?> singleton) throws ReflectiveOperationException {
		clear(singleton);
		Field f = YxhdCustomApp.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(app, singleton.getMethod("getInstance", Context.class).invoke(null, app));
	}

	/** The state a user leaves after the first launch: guide seen and, if given, a city chosen. */
	public static void usedBefore(int cityId, String city) {
		YxhdCustomApp app = YxhdCustomApp.getApp();
		app.updateInsatllOrUpdateFlag();
		app.getMyAccountManager().setUseCount(1);
		if (city != null) {
			chooseCity(cityId, city);
		}
	}

	/** The city the user chose on the city screen. */
	public static void chooseCity(int id, String name) {
		SArea area = new SArea();
		area.areaid = id;
		area.areaName = name;
		YxhdCustomApp.getApp().getCoreManager().setDefaultSArea(area);
	}

	/** Logs the seeded user (card balance 50) in through the login screen. */
	public static void login() {
		login("123456");
	}

	/** Logs the seeded user in through the login screen with this password and waits for the screen to close. */
	public static void login(String pwd) {
		LoginActivity login = open(new Intent(YxhdCustomApp.getApp(), LoginActivity.class));
		type(login, R.id.username, "13800138000");
		type(login, R.id.pwd, pwd);
		click(login, R.id.submit);
		waitFor("login", login::isFinishing);
	}

	/** Loads the config as the splash screen does (the pay and balance screens read its offers). */
	public static void loadConfig() {
		YxhdCustomApp.getApp().getAppHConfig().initConfig(null, null);
		waitFor("config", () -> YxhdCustomApp.getApp().getAppHConfig().loadLocalCfg() != null);
	}

	/** Tops the user's card balance up with the stand-in's card codes (each works once, later calls are refused). */
	public static void topUp() {
		for (String code : new String[] {"JK100A1B2C3", "JK050D4E5F6", "JK200G7H8J9"}) {
			call(YxhdHttpImpl::bind, "geekcode", code);
		}
	}

	/** No user logged in (the account manager is a singleton: the last test's login would carry over). */
	public static void logOut() {
		YxhdCustomApp.getApp().getMyAccountManager().logout();
	}

	// ---- push messages ----

	/** A push message handed to the app as it arrives: broadcast, PushReceiver, MessageService stores it. */
	public static void receive(String data) {
		Application app = YxhdCustomApp.getApp();
		int before = messages();
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.h.app.push.PUSH_MESSAGE").putExtra("data", data));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor("message stored", () -> messages() > before);
	}

	private static int msgId;

	/** A push message of this type, text, order id and page link, each with its own msg_id. */
	public static void receive(int type, String content, String oid, String url) {
		receive("{\"method\":\"" + type + "\",\"id\":1,\"params\":{\"msg_id\":" + (++msgId) + ",\"content\":\"" + content
				+ "\",\"insert_date\":\"2024-05-01 10:00:00\",\"expand\":{\"oid\":\"" + oid + "\",\"url\":\"" + url + "\"}}}");
	}

	/** The push messages stored. */
	public static int messages() {
		try (Cursor c = YxhdCustomApp.getApp().getContentResolver().query(PushMsgProvider.MESSAGE_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	// ---- orders ----

	/** A logistics order of shirts placed through the stand-in, paid by card or left unpaid; its id. */
	public static String order(int shirts, boolean card) throws JSONException {
		return call("order!createorder", "clothes", "[{\"clothid\":1,\"number\":" + shirts + "}]", "contactname", "张三",
				"contactmobile", "13800138000", "city", "成都", "area", "锦江区", "address", "春熙路8号",
				"usegeekcard", card ? "1" : "0", "paytype", "1").getString("orderid");
	}

	/** The order detail screen's intent, as the order list and the order screens give it. */
	public static Intent detailIntent(Class<?> type, String orderid) {
		Order o = new Order();
		o.orderid = orderid;
		return new Intent(YxhdCustomApp.getApp(), type).putExtra("orderid", orderid).putExtra("order", o);
	}

	/** The order detail screen once the server's order is shown. */
	public static <T extends Activity> T loaded(T detail) {
		waitFor("order detail", () -> !text(detail, R.id.order_num_info).isEmpty());
		return detail;
	}

	/** The order list's page (0 unfinished, 1 finished). */
	public static ListView listOf(MyOrderListActivity a, int page) {
		OrderListFragment f = (OrderListFragment) a.getSupportFragmentManager().getFragments().stream()
				.filter(x -> x instanceof OrderListFragment && ((OrderListFragment) x).getType() == page).findFirst().get();
		return f.getPullToRefreshListView().getRefreshableView();
	}

	// ---- a housekeeping order's first steps ----

	/** The order screen of a housekeeping service, opened from its link, once its services are in. */
	public static ThreeFaDanActivity housekeeping(String id) {
		ThreeFaDanActivity one = open(link("yxhdhousekeeping:" + id));
		waitFor("services", () -> !text(one, R.id.topbar_title).isEmpty());
		return one;
	}

	/** Taps a button (+ or -) of a service's row, scrolled into view, the given times. */
	public static void tapService(ThreeFaDanActivity one, String name, int button, int times) {
		ListView list = ((PullToRefreshListView) one.findViewById(R.id.list)).getRefreshableView();
		for (int i = 0; i < times; i++) {
			View row = null;
			for (int p = 0; p < list.getCount() && row == null; p++) {
				Object item = list.getItemAtPosition(p);
				if (item instanceof ThreeServiceType && name.equals(((ThreeServiceType) item).typename)) {
					list.setSelection(p);
					settle();
					row = list.getChildAt(p - list.getFirstVisiblePosition());
				}
			}
			assertTrue(row.findViewById(button).performClick());
			settle();
		}
	}

	/** From the order screen to the second one: the area picked (city wheel), a detail address and the first time. */
	public static ThreeServiceFaDanTwoActivity housekeepingStepTwo(ThreeFaDanActivity one, int city) {
		click(one, R.id.step_one_next);
		ThreeServiceFaDanTwoActivity two = open(nextStarted(one));
		click(two, R.id.address_edit);
		pickerOk(R.id.city, city);
		type(two, R.id.detail_address_edit, "春熙路8号");
		click(two, R.id.yuyue_edit_info);
		pickerOk(0, 0);
		return two;
	}
}
