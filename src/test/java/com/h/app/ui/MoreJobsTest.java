/*
 * Tests the More tab. Before each test the backend starts and the app resets with city 1 recorded.
 * openMore launches the main screen and waits until the config's service phone arrives. It then
 * switches to D_TAB and keeps that tab's activity. Rows are clicked on the tab, while the started
 * intent is read from the main activity. The tests cover row targets, the phone and update
 * dialogs, log out, the guide replay and the about screen's debug entry.
 */
package com.h.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.h.app.base.DebugActivity;
import com.h.app.base.MainActivity;
import com.h.app.base.WebViewActivity;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends AppTestSupport {

	private MainActivity main;
	private MoreActivity more;

	@Before
	public void fresh() throws Exception {
		startBackend();
		freshApp();
		usedBefore(1, "成都");
	}

	/** Launches the app and opens its More tab once the config is in. */
	private void openMore() {
		main = openMain();
		// The phone row's dialog shows this number, so openMore waits for the config to carry it
		// before the tab is used.
		waitFor("the config", () -> "4000000000".equals(YxhdCustomApp.getApp().getAppHConfig().getMyConfig().service_phone));
		click(main, R.id.tab_more);
		assertEquals("D_TAB", main.getTabHost().getCurrentTabTag());
		more = openTab(main, MoreActivity.class);
	}

	private Intent row(int id) {
		click(more, id);
		return nextStarted(main);
	}

	@Test
	public void moreRowsOpenTheirScreensAndPages() {
		login();
		openMore();
		assertEquals(AboutActivity.class.getName(), screen(row(R.id.more_about)));
		assertEquals(ShareActivity.class.getName(), screen(row(R.id.more_share)));
		InviteActivity invite = open(row(R.id.more_invite));
		// The invite page is loaded with the logged-in mobile and a token as query parameters.
		assertTrue(shadowOf((WebView) invite.findViewById(R.id.webView)).getLastLoadedUrl()
				.startsWith("http://app.example:9001/invitation.html?user_mobile=13800138000&token="));
		Intent i = row(R.id.more_faq);
		assertEquals(WebViewActivity.class.getName(), screen(i));
		assertEquals("常见问题", i.getStringExtra("title"));
		assertEquals("http://app.example:9001/faq.html", i.getStringExtra("web_url"));
		// The range page is keyed by the chosen city id, which is 1 here.
		assertEquals("http://app.example:9001/range.html?cityid=1", row(R.id.more_range).getStringExtra("web_url"));

		click(more, R.id.more_phone);
		assertEquals("4000000000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString());
		// The dialog's right button dials the number, seen as a tel: intent on the main screen.
		clickInDialog(R.id.dialogRightBtn);
		assertEquals("tel:4000000000", nextStarted(main).getDataString());

		click(more, R.id.more_update);
		// With no newer release on the backend, the update check reports the app as current.
		assertEquals("已是最新版本", toast());
	}

	@Test
	public void logOutEndsTheSessionAndTheRowsAskForLogin() {
		login();
		openMore();
		assertEquals("退出登录", text(more, R.id.more_logout));
		click(more, R.id.more_logout);
		clickInDialog(R.id.dialogRightBtn);
		// Log out completes asynchronously, and the account manager reporting logged out is the
		// signal that it is done.
		waitFor("the log out", () -> !YxhdCustomApp.getApp().getMyAccountManager().isLogin());
		assertEquals("已退出登录", toast());
		assertEquals("登录", text(more, R.id.more_logout));
		// now the rows that need a user ask for login
		assertEquals(LoginActivity.class.getName(), screen(row(R.id.more_logout)));
		assertEquals(LoginActivity.class.getName(), screen(row(R.id.more_invite)));
	}

	@Test
	public void aNewerVersionOffersTheUpdateThatCanWait() {
		// A release published with a remark makes the update check find a newer version and show
		// that remark in its dialog.
		call("admin/release", "remark", "修复问题");
		openMore();
		click(more, R.id.more_update);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("更新提示", ((TextView) dlg.findViewById(R.id.dialogTitle)).getText().toString());
		assertEquals("修复问题", ((TextView) dlg.findViewById(R.id.dialogText)).getText().toString());
		// The right button opens the package download. The left button defers, which the account
		// manager records as isLaterUpdate.
		clickInDialog(R.id.dialogRightBtn);
		assertEquals("http://app.example:9001/customclient.apk", nextStarted(main).getDataString());
		click(more, R.id.more_update);
		clickInDialog(R.id.dialogLeftBtn);
		assertTrue(YxhdCustomApp.getApp().getMyAccountManager().isLaterUpdate());
	}

	@Test
	public void theGuideAgainReturnsToMoreOnceAgreed() {
		openMore();
		GuideActivity guide = open(row(R.id.more_guide));
		// The guide opens with an agreement dialog, and that dialog must be accepted first.
		clickInDialog(R.id.tv_agree);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Jumps to the third page without animation and idles the looper so the pages are laid out
		// before agree_tip and join are tapped.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.agree_tip).performClick();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View join = pager.getChildAt(i).findViewById(R.id.join);
			// Only the visible join button is clicked, whichever pager child holds it.
			if (join.getVisibility() == View.VISIBLE) {
				join.performClick();
			}
		}
		// Opened from More, the guide finishes without starting another screen.
		assertTrue(guide.isFinishing());
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheVersionItsPagesAndTheDebugScreenOnTheTenthTap() {
		openMore();
		AboutActivity about = open(row(R.id.more_about));
		assertTrue(text(about, R.id.item_introduce_txt_info).startsWith("示例生活"));
		click(about, R.id.button2);
		Intent i = nextStarted(about);
		assertEquals("示例质量保障体系", i.getStringExtra("title"));
		assertEquals("http://app-host.example:9001/safedetail.html", i.getStringExtra("web_url"));
		// Nine taps start nothing; the tenth opens the debug screen, which names the current area.
		for (int n = 0; n < 9; n++) {
			click(about, R.id.about_info_ll);
		}
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		click(about, R.id.about_info_ll);
		DebugActivity debug = open(nextStarted(about));
		assertTrue(text(debug, R.id.debug_info).contains("area: 成都"));
		click(about, R.id.kf_phone);
		clickInDialog(R.id.dialogRightBtn);
		assertEquals("tel:02800000000", nextStarted(about).getDataString());
	}
}
