/*
 * Drives the app's start-up path under Robolectric. On a first launch the path runs from the
 * splash screen through the guide's consent dialog and agree box, then the city list, to the main
 * screen. On later launches it goes straight to main or back to the guide, depending on the saved
 * city and the login. Screens are followed by taking the intent each one starts and opening it.
 * Values that arrive asynchronously (city config, account refresh) are polled on the shared
 * YxhdCustomApp object.
 */
package com.landeno.customclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.h.app.base.AppHConfig;
import com.h.app.base.MainActivity;
import com.h.app.ui.GuideActivity;
import com.h.app.ui.SplashActivity;
import com.h.app.ui.pull.PullMsgService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landeno.push.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Before
	public void fresh() throws Exception {
		// Runs before each test, so every launch starts from what freshApp() leaves; later-launch
		// tests add saved state on top with usedBefore and login.
		freshApp();
	}

	private static SplashActivity launch() {
		// setup() takes the splash through Robolectric's full create-to-resume lifecycle, so the
		// services and screens it starts on the way can be read as soon as it returns.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void firstLaunchLeadsFromSplashToGuide() {
		// With no usedBefore call, the state freshApp() leaves is what the splash sees here, and
		// it leads to the guide.
		Intent next = nextStarted(launch());
		assertEquals(GuideActivity.class.getName(), screen(next));
		open(next);
	}

	@Test
	public void firstLaunchGoesThroughConsentGuideAndCityToMain() {
		GuideActivity guide = open(nextStarted(launch()));
		Dialog consent = ShadowDialog.getLatestDialog();
		clickInDialog(R.id.tv_agree);
		assertFalse(consent.isShowing());

		// the last page's button leads on, once the agree box is ticked
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Jumps to the third page (index 2) without animation; idling the main looper lets the
		// pager lay that page out.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		View join = null;
		// Each child page must have a join view or findViewById returns null and this throws; of
		// the children, the last one with a visible button wins.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.join);
			if (b.getVisibility() == View.VISIBLE) {
				join = b;
			}
		}
		// Before agree_tip is ticked the click only shows the not-agreed toast; after ticking it
		// the same click starts the city screen.
		join.performClick();
		assertEquals("您还未同意隐私政策和用户协议！", toast());
		guide.findViewById(R.id.agree_tip).performClick();
		join.performClick();
		Intent next = nextStarted(guide);
		assertEquals("splash", next.getStringExtra("from"));

		AreaSelectActivity area = open(next);
		// Row 1, the second row, must be Chongqing; its look button chooses it and starts the main
		// screen.
		ListView list = CityJobsTest.cities(area);
		assertEquals("重庆市", rowText(list, 1, R.id.area));
		row(list, 1).findViewById(R.id.look).performClick();
		MainActivity main = open(nextStarted(area));
		assertEquals("重庆", text(main, R.id.textView_lgoin));
		assertTrue(YxhdCustomApp.getApp().getAppHConfig().getMyConfig().more_range.endsWith("cityid=2"));
	}

	@Test
	public void laterLaunchWithACityLeadsFromSplashToMain() {
		// Saves the state an earlier run that chose city id 2, Chongqing, would have left.
		usedBefore(2, "重庆");
		SplashActivity splash = launch();
		// logged out: messages are pulled instead of pushed
		assertEquals(PullMsgService.class.getName(), shadowOf(YxhdCustomApp.getApp()).getNextStartedService().getComponent().getClassName());
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), screen(next));
		AppHConfig cfg = YxhdCustomApp.getApp().getAppHConfig();
		// String.valueOf turns a still-null more_range into "null", so the poll keeps waiting
		// instead of throwing while the city's config loads.
		waitFor("the city's config", () -> String.valueOf(cfg.getMyConfig().more_range).endsWith("cityid=2"));
		MainActivity main = open(next);
		assertEquals("重庆", text(main, R.id.textView_lgoin));
	}

	@Test
	public void laterLaunchWithoutACityGoesBackToTheGuide() {
		usedBefore(0, null);
		assertEquals(GuideActivity.class.getName(), screen(nextStarted(launch())));
	}

	@Test
	public void laterLaunchLoggedInRefreshesTheUserStartsPushAndTakesTheUsersCity() {
		usedBefore(0, null);
		login();
		MyAccountManager account = YxhdCustomApp.getApp().getMyAccountManager();
		// A balance unlike the server's value of 50.00 lets the wait at the end see when the
		// splash's user refresh has landed.
		account.setAccamt("0.00");
		// Services started by login are cleared, so the next started service read below is the one
		// the splash starts.
		shadowOf(YxhdCustomApp.getApp()).clearStartedServices();
		SplashActivity splash = launch();
		assertEquals(PushService.class.getName(), shadowOf(YxhdCustomApp.getApp()).getNextStartedService().getComponent().getClassName());
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), screen(next));
		// no saved city: the user's own city on the server becomes the chosen one
		assertEquals("成都", YxhdCustomApp.getApp().getCoreManager().getDefaultSArea().areaName);
		waitFor("the user's refresh", () -> "50.00".equals(account.getAccamt()));
	}
}
