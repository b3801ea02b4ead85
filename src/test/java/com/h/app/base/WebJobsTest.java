/*
 * Checks how the web page activities route the links a page asks to open, by passing link URLs
 * through tapLink and inspecting the activity started next and its extras. The boolean from
 * tapLink is asserted true for links the page consumes and false for the plain link that
 * HuodongWebViewActivity loads in place. Most tests open a page directly with page(...); the first
 * reaches the home activity page from the main screen once the app config has loaded. Links that
 * show a dialog are completed by pressing a button on ShadowDialog.getLatestDialog().
 */
package com.h.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.h.app.ui.ChongzhiReviewActivity;
import com.h.app.ui.FaDanActivity;
import com.h.app.ui.FriendListActivity;
import com.h.app.ui.GridShareDialog;
import com.h.app.ui.Goods.PublishBuyGoodsActivity;
import com.h.app.ui.HomeActivity2;
import com.h.app.ui.LoginActivity;
import com.h.app.ui.PeisongListActivity;
import com.h.app.ui.ThreeFaDanActivity;
import com.h.app.ui.TucaoActivity;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends AppTestSupport {

	@Before
	public void fresh() throws Exception {
		freshApp();
		usedBefore(1, "成都");
	}

	@Test
	public void theHomeActivityPageRoutesItsAppLinks() {
		login();
		MainActivity main = openMain();
		HomeActivity2 home = openTab(main, HomeActivity2.class);
		// btn_huodong is clicked only after the loaded config has a non-empty homeactivityurl, so
		// that the page it opens has a URL to load.
		waitFor("the config", () -> !android.text.TextUtils.isEmpty(YxhdCustomApp.getApp().getAppHConfig().getMyConfig().homeactivityurl));
		click(home, R.id.btn_huodong);
		HuodongWebViewActivity page = open(nextStarted(main));
		assertEquals("http://app.example:9001/activity/wash.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// Each app link carries an id after the colon that reaches the next screen: 202 as
		// housekeepingid, goods 301 as a JSON object containing the goods name, recharge option 2
		// as its name and present amount ("30.00"), and the evaluate link's 202 as listtype.
		assertTrue(tapLink(page, "yxhdhousekeeping:202"));
		assertEquals("202", nextStarted(page).getStringExtra("housekeepingid"));
		assertTrue(tapLink(page, "goods:301"));
		Intent i = nextStarted(page);
		assertEquals(PublishBuyGoodsActivity.class.getName(), screen(i));
		assertTrue(i.getStringExtra("jsonObject").contains("绿萝盆栽"));
		assertTrue(tapLink(page, "yxhdrecharge:2"));
		i = nextStarted(page);
		assertEquals(ChongzhiReviewActivity.class.getName(), screen(i));
		assertEquals("充200送30", i.getStringExtra("name"));
		assertEquals("30.00", i.getStringExtra("presentamt"));
		assertTrue(tapLink(page, "housekeepingevaluate:202"));
		i = nextStarted(page);
		assertEquals(TucaoActivity.class.getName(), screen(i));
		assertEquals("202", i.getStringExtra("listtype"));
		assertTrue(tapLink(page, "yxhdinvitationlist:7"));
		assertEquals(FriendListActivity.class.getName(), screen(nextStarted(page)));
		// When logged in, the bind-pickup link shows an AlertDialog, and its negative button is
		// what starts PeisongListActivity.
		assertTrue(tapLink(page, "yxhdbindpickup:"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(PeisongListActivity.class.getName(), screen(nextStarted(page)));
	}

	@Test
	public void anActivityLinkOpensItsOrderFormAndClosesThePage() {
		HuodongWebViewActivity page = page(HuodongWebViewActivity.class, "http://app.example:9001/activity/102.html");
		// The colon arrives percent-encoded as "%3A", and the link still routes to FaDanActivity
		// with activityid "102".
		assertTrue(tapLink(page, "yxhdactivity%3A102"));
		Intent i = nextStarted(page);
		assertEquals(FaDanActivity.class.getName(), screen(i));
		assertEquals("102", i.getStringExtra("activityid"));
		// The main looper is advanced by 500 ms before isFinishing is checked, so a finish posted
		// within that delay still passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(page.isFinishing());
	}

	@Test
	public void plainLinksLoadInPlaceAndCarLinksAreSwallowed() {
		HuodongWebViewActivity page = page(HuodongWebViewActivity.class, "http://app.example:9001/activity/wash.html");
		// false leaves the plain http link to the WebView; the car-service link returns true yet
		// starts nothing.
		assertFalse(tapLink(page, "http://app.example:9001/activity/more.html"));
		assertTrue(tapLink(page, "yxhdcarservice:1"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void linksForAUserLeadToLoginWhenLoggedOut() {
		HuodongWebViewActivity page = page(HuodongWebViewActivity.class, "http://app.example:9001/invitation.html");
		// Logged out, the recharge and invitation links both start LoginActivity. Bind-pickup
		// instead shows a login prompt toast and a dialog, and the dialog's negative button starts
		// LoginActivity and also finishes the page.
		assertTrue(tapLink(page, "yxhdrecharge:1"));
		assertEquals(LoginActivity.class.getName(), screen(nextStarted(page)));
		assertTrue(tapLink(page, "yxhdinvitation:3"));
		assertEquals(LoginActivity.class.getName(), screen(nextStarted(page)));
		assertTrue(tapLink(page, "yxhdbindpickup:"));
		assertEquals("请先登录注册", toast());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), screen(nextStarted(page)));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aShareLinkOffersTheShareDialogAndTheShareIsNotDone() {
		HuodongWebViewActivity page = page(HuodongWebViewActivity.class, "http://app.example:9001/activity/wash.html");
		// a share link without its four parts offers nothing
		assertTrue(tapLink(page, "yxhdshare:洗衣节|x"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof GridShareDialog);
		// A complete share link has four '|'-separated parts, and only then is a showing
		// GridShareDialog the latest dialog.
		assertTrue(tapLink(page, "yxhdshare:洗衣节|http://app.example:9001/a.png|http://app.example:9001/s.html|五折"));
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof GridShareDialog && share.isShowing());
		// The first share button closes the dialog, and the success toast is asserted absent
		// because the share does not complete.
		clickInDialog(R.id.imageButton1);
		assertFalse(share.isShowing());
		assertFalse("操作成功.".equals(toast()));
	}

	@Test
	public void theListPageOpensPlainLinksInANewPage() {
		HuodongListWebViewActivity list = page(HuodongListWebViewActivity.class, "http://app.example:9001/activity_list.html");
		// The list page differs from the plain page: the same kind of http link returns true and
		// opens a new HuodongWebViewActivity with the URL in web_url. The housekeeping link 201
		// here starts ThreeFaDanActivity.
		assertTrue(tapLink(list, "http://app.example:9001/activity/102.html"));
		Intent i = nextStarted(list);
		assertEquals(HuodongWebViewActivity.class.getName(), screen(i));
		assertEquals("http://app.example:9001/activity/102.html", i.getStringExtra("web_url"));
		assertTrue(tapLink(list, "yxhdhousekeeping:201"));
		assertEquals(ThreeFaDanActivity.class.getName(), screen(nextStarted(list)));
	}

	@Test
	public void anOrderTrackImageOpensInAWebPageWithItsTitle() {
		HuodongWebViewActivity trace = page(HuodongWebViewActivity.class, "http://app.example:9001/ordertrack.html?orderid=5");
		// With both orderid and imgtitle present, the image link's imgtitle "sign" becomes the new
		// page's title.
		assertTrue(tapLink(trace, "http://app.example:9001/ordertrackimg.html?orderid=5&imgtitle=sign"));
		assertEquals("sign", nextStarted(trace).getStringExtra("title"));
		// a single parameter gives no title: the default one
		assertTrue(tapLink(trace, "http://app.example:9001/ordertrackimg.html?imgtitle=sign"));
		// With only imgtitle present, the title falls back to "图片".
		assertEquals("图片", nextStarted(trace).getStringExtra("title"));
	}

	@Test
	public void aWebPageShowsTheGivenTitleElseThePagesOwn() {
		// WebViewActivity takes its title and URL from the "title" and "web_url" extras and loads
		// that URL unchanged, query included.
		Intent i = new Intent(YxhdCustomApp.getApp(), WebViewActivity.class);
		i.putExtra("title", "服务范围");
		i.putExtra("web_url", "http://app.example:9001/range.html?cityid=1");
		WebViewActivity titled = open(i);
		WebView web = (WebView) titled.findViewById(R.id.webView);
		assertEquals("http://app.example:9001/range.html?cityid=1", shadowOf(web).getLastLoadedUrl());
		// The page title sent through onReceivedTitle is ignored while a non-empty title extra is
		// set.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Range");
		assertEquals("服务范围", text(titled, R.id.topbar_title));

		// The same Intent is reused with an empty title, so this time the page's own "Range"
		// reaches the top bar.
		i.putExtra("title", "");
		WebViewActivity untitled = open(i);
		web = (WebView) untitled.findViewById(R.id.webView);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Range");
		assertEquals("Range", text(untitled, R.id.topbar_title));
		// topbar_left finishes the page.
		click(untitled, R.id.topbar_left);
		assertTrue(untitled.isFinishing());
	}
}
