package com.landeno.customclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.AppHConfig;
import com.h.app.base.MainActivity;
import com.h.app.base.YjRecycleManager;
import com.h.app.loc.YxhdLocatonManager;
import com.h.app.model.AreaManger;
import com.h.app.model.SArea;
import com.h.app.ui.GuideActivity;
import com.h.app.ui.LoginActivity;
import com.h.app.ui.SplashActivity;
import com.h.app.ui.pull.PullMsgService;
import com.h.push.impl.YxhdPushManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landeno.push.PushService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Before
	public void fresh() throws Exception {
		freshApp();
	}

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
			SArea area = new SArea();
			area.areaid = cityId;
			area.areaName = city;
			app.getCoreManager().setDefaultSArea(area);
		}
	}

	/** Logs the seeded user in through the login screen. */
	public static void logIn() {
		LoginActivity login = open(new Intent(YxhdCustomApp.getApp(), LoginActivity.class));
		((EditText) login.findViewById(R.id.username)).setText("13800138000");
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		click(login, R.id.submit);
		waitFor("login", () -> YxhdCustomApp.getApp().getMyAccountManager().isLogin());
	}

	private static SplashActivity launch() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void firstLaunchLeadsFromSplashToGuide() {
		Intent next = nextStarted(launch());
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		open(next);
	}

	@Test
	public void firstLaunchGoesThroughConsentGuideAndCityToMain() {
		GuideActivity guide = open(nextStarted(launch()));
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		consent.findViewById(R.id.tv_agree).performClick();
		assertFalse(consent.isShowing());

		// the last page's button leads on, once the agree box is ticked
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		View join = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.join);
			if (b.getVisibility() == View.VISIBLE) {
				join = b;
			}
		}
		join.performClick();
		assertEquals("您还未同意隐私政策和用户协议！", ShadowToast.getTextOfLatestToast());
		guide.findViewById(R.id.agree_tip).performClick();
		join.performClick();
		Intent next = nextStarted(guide);
		assertEquals("splash", next.getStringExtra("from"));

		AreaSelectActivity area = open(next);
		ListView list = ((PullToRefreshListView) area.findViewById(R.id.list)).getRefreshableView();
		waitFor("the cities", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("重庆市", ((TextView) row.findViewById(R.id.area)).getText().toString());
		row.findViewById(R.id.look).performClick();
		MainActivity main = open(nextStarted(area));
		assertEquals("重庆", text(main, R.id.textView_lgoin));
		assertTrue(YxhdCustomApp.getApp().getAppHConfig().getMyConfig().more_range.endsWith("cityid=2"));
	}

	@Test
	public void laterLaunchWithACityLeadsFromSplashToMain() {
		usedBefore(2, "重庆");
		SplashActivity splash = launch();
		// logged out: messages are pulled instead of pushed
		assertEquals(PullMsgService.class.getName(), shadowOf(YxhdCustomApp.getApp()).getNextStartedService().getComponent().getClassName());
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		AppHConfig cfg = YxhdCustomApp.getApp().getAppHConfig();
		waitFor("the city's config", () -> String.valueOf(cfg.getMyConfig().more_range).endsWith("cityid=2"));
		MainActivity main = open(next);
		assertEquals("重庆", text(main, R.id.textView_lgoin));
	}

	@Test
	public void laterLaunchWithoutACityGoesBackToTheGuide() {
		usedBefore(0, null);
		assertEquals(GuideActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
	}

	@Test
	public void laterLaunchLoggedInRefreshesTheUserStartsPushAndTakesTheUsersCity() {
		usedBefore(0, null);
		logIn();
		MyAccountManager account = YxhdCustomApp.getApp().getMyAccountManager();
		account.setAccamt("0.00");
		shadowOf(YxhdCustomApp.getApp()).clearStartedServices();
		SplashActivity splash = launch();
		assertEquals(PushService.class.getName(), shadowOf(YxhdCustomApp.getApp()).getNextStartedService().getComponent().getClassName());
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// no saved city: the user's own city on the server becomes the chosen one
		assertEquals("成都", YxhdCustomApp.getApp().getCoreManager().getDefaultSArea().areaName);
		waitFor("the user's refresh", () -> "50.00".equals(account.getAccamt()));
	}
}
