/*
 * Exercises the home tab of the main screen. Each test resets the app with city 1 already used,
 * launches the main activity, opens the home tab and waits until the service grid shows a known
 * tile. It then taps tiles, section more-links, package cells, buttons and a banner. Each tap
 * helper reads the next intent started from the main activity and checks its target screen and
 * extras. Logged-out runs check that entries bound to a user route to the login screen.
 */
package com.h.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.h.app.base.HuodongListWebViewActivity;
import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.MainActivity;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.ui.Goods.PublishBuyGoodsActivity;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.taptwo.android.widget.ViewFlow;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestSupport {

	/**
	 * Both fields are set by openHome, and every helper below reads its grid from home and its
	 * started intent from main, so openHome must run first.
	 */
	private MainActivity main;
	private HomeActivity2 home;

	@Before
	public void fresh() throws Exception {
		// freshApp, then usedBefore(1, ...), gives each test a clean app that has city 1 recorded,
		// so the home loads that city's config.
		freshApp();
		usedBefore(1, "成都");
	}

	/** Launches the app to its home tab and waits for the city's config to reach it. */
	private void openHome() {
		main = openMain();
		home = openTab(main, HomeActivity2.class);
		// The grid fills after the config arrives, and the 钟点工 tile turning up is taken as the
		// sign that the service list is bound.
		waitFor("the config's services", () -> cell(R.id.tvTitle, "钟点工") != null);
	}

	/** The service grid's cell holding this text in the view of this id, or null. */
	private View cell(int id, String text) {
		GridView grid = (GridView) home.findViewById(R.id.service_Grid);
		// Only the grid's current children are scanned, and children that are not VISIBLE are
		// skipped. A match needs exactly this text in a view of this id, else null.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			TextView t = (TextView) c.findViewById(id);
			if (t != null && c.getVisibility() == View.VISIBLE && text.equals(t.getText().toString())) {
				return c;
			}
		}
		return null;
	}

	private Intent tap(String title) {
		GridView grid = (GridView) home.findViewById(R.id.service_Grid);
		View v = cell(R.id.tvTitle, title);
		// The adapter position is derived from the found view. The title must therefore be a
		// visible tile, since cell returns null otherwise.
		grid.performItemClick(v, grid.getPositionForView(v), 0);
		return nextStarted(main);
	}

	private Intent tapMore(String section) {
		// Section headers are grid cells too: the header text finds the cell, and that cell's own
		// more-link view is clicked.
		cell(R.id.tvHeader, section).findViewById(R.id.tvMore).performClick();
		return nextStarted(main);
	}

	private Intent tapPackage(int index) {
		GridView grid = (GridView) home.findViewById(R.id.ac_GridView);
		// Clicks the package grid child at index, passing index as both the position and the id.
		grid.performItemClick(grid.getChildAt(index), index, index);
		return nextStarted(main);
	}

	private Intent tapButton(int id) {
		click(home, id);
		return nextStarted(main);
	}

	@Test
	public void homeShowsTheCitysBannersServicesAndPackages() {
		openHome();
		// City 1's config yields two banners here and, below, three package cells.
		assertEquals(2, ((ViewFlow) home.findViewById(R.id.viewflow)).getAdapter().getCount());
		for (String t : new String[] { "洗衣", "衬衫特惠", "冬衣季", "洗鞋", "日常保洁", "家电清洗", "钟点工", "我的吉栈" }) {
			assertNotNull(t, cell(R.id.tvTitle, t));
		}
		assertEquals(3, ((GridView) home.findViewById(R.id.ac_GridView)).getAdapter().getCount());
		// No pickup store is bound yet, so the placeholder view shows and the store info stays
		// hidden.
		assertEquals(View.VISIBLE, home.findViewById(R.id.nopickview).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pickInfo).getVisibility());
	}

	@Test
	public void theBoundPickupStoreShowsOnHome() {
		login();
		// Store 11 is bound through the HTTP layer before the home opens, so the first load of the
		// tab already carries it.
		assertTrue(call(YxhdHttpImpl::choosepickupstire, "pickupstoreid", "11").optBoolean("success"));
		openHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.pickInfo).getVisibility());
		assertEquals("春熙路吉栈", text(home, R.id.pickname));
	}

	@Test
	public void eachLinkKindOpensItsScreen() {
		login();
		openHome();
		// The washing section's more-link carries subtype 2, while the housework section's carries
		// type 2 instead.
		Intent i = tapMore("洗涤保养");
		assertEquals(WashSecondActivity.class.getName(), screen(i));
		assertEquals(2, i.getIntExtra("subtype", 0));
		assertEquals(2, tapMore("家务服务").getIntExtra("type", 0));
		i = tap("日常保洁");
		assertEquals(ThreeFaDanActivity.class.getName(), screen(i));
		assertEquals("201", i.getStringExtra("housekeepingid"));
		i = tap("钟点工");
		assertEquals(HSKPHourlyPublishActivity.class.getName(), screen(i));
		// The hourly tile passes its service as a JSON string extra, checked here only by its
		// title.
		assertTrue(i.getStringExtra("jsonObject").contains("钟点工"));
		assertEquals(PeisongListActivity.class.getName(), screen(tap("我的吉栈")));
		i = tapPackage(2);
		assertEquals(PublishBuyGoodsActivity.class.getName(), screen(i));
		assertTrue(i.getStringExtra("jsonObject").contains("绿萝盆栽"));
		i = tapButton(R.id.btn_huodong);
		assertEquals(HuodongWebViewActivity.class.getName(), screen(i));
		assertEquals("http://app.example:9001/activity/wash.html", i.getStringExtra("web_url"));
		i = tapButton(R.id.btn_activity);
		assertEquals(HuodongListWebViewActivity.class.getName(), screen(i));
		assertEquals("http://app.example:9001/activity_list.html", i.getStringExtra("web_url"));
		ViewFlow banners = (ViewFlow) home.findViewById(R.id.viewflow);
		// The banner view is built from the ViewFlow adapter for position 0 and its image clicked,
		// so the adapter's own click handler fires.
		banners.getAdapter().getView(0, null, banners).findViewById(R.id.imageView_adv).performClick();
		i = nextStarted(main);
		assertEquals(HuodongWebViewActivity.class.getName(), screen(i));
		assertEquals("http://app.example:9001/activity/102.html", i.getStringExtra("web_url"));
		assertEquals(QianDaoActivity.class.getName(), screen(tapButton(R.id.btn_qiandao)));
		assertEquals(PingjiaListActivity.class.getName(), screen(tapButton(R.id.btn_tucao)));
	}

	@Test
	public void anActivityTileOpensItsOrderFormAndTheMainScreenStays() {
		openHome();
		Intent i = tap("衬衫特惠");
		assertEquals(FaDanActivity.class.getName(), screen(i));
		assertEquals("101", i.getStringExtra("activityid"));
		// Lets delayed main-looper work run for 500 ms, so that any finish posted after the tap
		// has run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// a tab's finish() finishes its parent, the main screen, on the device
		assertFalse(home.isFinishing());
	}

	@Test
	public void linksForAUserAskForLoginWhenLoggedOut() {
		openHome();
		// Logged out, each user-bound entry starts the login screen. 我的吉栈 and 钟点工 show different
		// toasts; the rest are checked for the screen only.
		assertEquals(LoginActivity.class.getName(), screen(tap("我的吉栈")));
		assertEquals("请先注册", toast());
		assertEquals(LoginActivity.class.getName(), screen(tap("钟点工")));
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), screen(tapPackage(2)));
		assertEquals(LoginActivity.class.getName(), screen(tapButton(R.id.select_pick)));
		assertEquals(LoginActivity.class.getName(), screen(tapButton(R.id.btn_qiandao)));
	}
}
