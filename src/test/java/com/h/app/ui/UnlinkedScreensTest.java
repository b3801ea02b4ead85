/*
 * Opens app screens one at a time under Robolectric and checks what each one shows or starts. Each
 * test builds an explicit intent for one activity class, adds any extras, and opens it through the
 * shared test support. Results that arrive asynchronously, such as the config, the place
 * suggestions or the order track, are polled with waitFor before anything is asserted. The backend
 * start is replaced for this class so that a system property is set before the shared start and
 * cleared after every test has run.
 */
package com.h.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.HuodongListWebViewActivity;
import com.h.app.base.SysConfig;
import com.h.app.ui.widget.Workspace;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.taptwo.android.widget.ViewFlow;

/** G: screens nothing in the app starts, each opened on its own intent. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest extends AppTestSupport {

	/** In place of the shared start: the map suggestion hosts (api.map.baidu.com, apis.map.qq.com) are called on port 80 too. */
	@BeforeClass
	public static void startBackend() throws Exception {
		// Set before the shared start is called, so the property is already in place when the
		// backend comes up.
		System.setProperty("stub.server.mapport", "80");
		AppTestSupport.startBackend();
	}

	@AfterClass
	public static void noMapPort() {
		// Cleared once the class is done, so test classes that run later in the same JVM do not
		// inherit the extra port.
		System.clearProperty("stub.server.mapport");
	}

	static Intent intent(Class<?> screen) {
		// Explicit intent on the Robolectric application context; callers chain putExtra on the
		// result.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void homeActivityShowsBannersAndServicesFromTheConfig() {
		// HomeActivity builds its banners and service tiles from this config, so the config is
		// loaded and awaited before the screen is opened.
		YxhdCustomApp.getApp().getAppHConfig().initConfig("", "");
		waitFor("config", () -> YxhdCustomApp.getApp().getAppHConfig().getMyConfig() != null);
		HomeActivity a = open(intent(HomeActivity.class));
		// Two banner entries are expected in the flow adapter from the config.
		assertEquals(2, ((ViewFlow) a.findViewById(R.id.viewflow)).getAdapter().getCount());
		assertEquals("洗涤保养", text(a, R.id.hhh_1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.homeactivity3).getVisibility());
		click(a, R.id.btn_tucao);
		// The click records a start request rather than launching anything, so the next started
		// intent is read back and its target and URL extra are checked.
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(HuodongListWebViewActivity.class.getName(), screen(list));
		assertEquals("http://app.example:9001/activity_list.html", list.getStringExtra("web_url"));
	}

	@Test
	public void addressActivityListsPlaceSuggestionsForTheTypedWords() {
		AddressActivity a = open(intent(AddressActivity.class));
		((EditText) a.findViewById(R.id.et_searchAdd)).setText("春熙");
		ListView lv = (ListView) a.findViewById(R.id.lv_suggest_addr);
		waitFor("suggestions", () -> lv.getAdapter().getCount() == 1);
		// A null convertView makes the adapter inflate a fresh row, so the test reads the row's
		// text without the list laying it out.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("锦江区 春熙路吉栈", ((TextView) row.findViewById(R.id.tv_lot)).getText().toString());
		assertEquals("成都锦江区春熙路1号", ((TextView) row.findViewById(R.id.tv_direct)).getText().toString());
		// Only the leading characters of this field are compared.
		assertTrue(((TextView) row.findViewById(R.id.tv_address)).getText().toString().startsWith("104.0"));
	}

	@Test
	public void addressDetailActivityOpensEmpty() {
		AddressDetailActivity a = open(intent(AddressDetailActivity.class));
		assertFalse(a.isFinishing());
		// The content frame has no children, so the screen opens without setting any layout.
		assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void imageDetailActivityPagesThePicturesFromTheGivenOne() {
		// imgs is a JSON array of {img, info} objects, and EXTRA_IMAGE 1 asks the pager to start
		// on the second picture.
		ImageDetailActivity a = open(intent(ImageDetailActivity.class)
				.putExtra("imgs", "[{\"img\":\"http://server.example:9009/flsi/img/a.png\",\"info\":\"第一张\"},"
						+ "{\"img\":\"http://server.example:9009/flsi/img/b.png\",\"info\":\"第二张\"}]")
				.putExtra(SysConfig.PIC_PREVIEW_TYPE, "preview").putExtra(ImageDetailActivity.EXTRA_IMAGE, 1));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals("图片", text(a, R.id.topbar_title));
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		List<String> infos = new ArrayList<String>();
		// A ViewPager only holds its attached pages as children, so the captions are collected
		// from those children rather than read by adapter position.
		for (int i = 0; i < pager.getChildCount(); i++) infos.add(((TextView) pager.getChildAt(i).findViewById(R.id.info)).getText().toString());
		assertTrue(infos.contains("第二张"));
	}

	@Test
	public void testActivityShowsTheWorkspace() {
		TestActivity a = open(intent(TestActivity.class));
		assertTrue(a.findViewById(R.id.workspace) instanceof Workspace);
	}

	@Test
	public void traceActivityListsTheOrdersTrack() throws Exception {
		// The order is created through a backend call under the logged-in session, and its id is
		// the only extra the trace screen receives.
		login();
		String orderId = call("plants!createorder", "plantsid", "301", "contactname", "演示用户",
				"contactmobile", "13800138000", "usegeekcard", "1").getString("orderid");
		TraceActivity a = open(intent(TraceActivity.class).putExtra("orderid", orderId));
		ListView lv = list(a);
		waitFor("track", () -> dataRows(lv) == 2);
		assertEquals("订单跟踪", text(a, R.id.topbar_title));
		assertEquals("订单已支付", rowText(lv, 0, R.id.tv_title));
	}

	@Test
	public void payResultActivityShowsItsLayout() {
		PayResultActivity a = open(intent(PayResultActivity.class));
		assertFalse(a.isFinishing());
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// The first child of the content frame is the inflated layout root, and that root has no
		// children of its own.
		assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
	}

	@Test
	public void qaFragementAddsNoView() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		QAFragement f = new QAFragement();
		// Added by tag with no container, so the fragment is attached to the host but never placed
		// in its view tree.
		host.getSupportFragmentManager().beginTransaction().add(f, "qa").commitNow();
		assertTrue(f.isAdded());
		assertNull(f.getView());
	}

	@Test
	public void shareDialogHandsBothButtonsToItsListener() {
		Context c = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<Integer> clicked = new ArrayList<Integer>();
		ShareDialog d = new ShareDialog(c, v -> clicked.add(v.getId()));
		d.show();
		d.findViewById(R.id.imageButton1).performClick();
		d.findViewById(R.id.imageButton2).performClick();
		// Both buttons reach the one listener, and the recorded ids show the order in which they
		// were clicked.
		assertEquals(2, clicked.size());
		assertEquals(R.id.imageButton1, (int) clicked.get(0));
		assertEquals(R.id.imageButton2, (int) clicked.get(1));
	}
}
