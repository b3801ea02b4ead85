/*
 * Tests choosing a city and the city list screen. Every test starts from freshApp. cities() waits
 * for the server's rows before any row is read. One test changes the city from the main screen and
 * checks that the new city's id and config are stored. The other checks that a row opens its
 * service range page. It also checks that the footer dialog calls a fixed number before the config
 * loads and the config's service phone after.
 */
package com.landeno.customclient;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.AppHConfig;
import com.h.app.base.MainActivity;
import com.h.app.base.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CityJobsTest extends AppTestSupport {

	@Before
	public void fresh() throws Exception {
		freshApp();
	}

	/** The city list once the server's cities are in. */
	static ListView cities(AreaSelectActivity area) {
		// The pull-to-refresh wrapper holds the real ListView, and rows are read from that inner
		// list.
		ListView list = ((PullToRefreshListView) area.findViewById(R.id.list)).getRefreshableView();
		waitFor("the cities", () -> dataRows(list) > 0);
		return list;
	}

	@Test
	public void changingTheCityFromMainReloadsItsConfig() {
		// Marks city 1 as used before, so the main screen opens showing 成都.
		usedBefore(1, "成都");
		MainActivity main = openMain();
		assertEquals("成都", text(main, R.id.textView_lgoin));
		click(main, R.id.textView_lgoin);
		AreaSelectActivity area = open(nextStarted(main));
		ListView list = cities(area);
		// Row 0 is the current city, marked as chosen. Row 2 is 西安市 and still offers selection.
		assertEquals("已选", rowText(list, 0, R.id.look));
		assertEquals("西安市", rowText(list, 2, R.id.area));
		assertEquals("选择", rowText(list, 2, R.id.look));
		row(list, 2).findViewById(R.id.look).performClick();
		// The area screen closes only after the chosen city's config has loaded. Afterwards the
		// stored area id is 3 and more_range carries cityid=3.
		waitFor("the city's config", area::isFinishing);
		assertEquals("西安", text(main, R.id.textView_lgoin));
		assertEquals(3, YxhdCustomApp.getApp().getCoreManager().getDefaultSArea().areaid);
		assertEquals("http://app.example:9001/range.html?cityid=3", YxhdCustomApp.getApp().getAppHConfig().getMyConfig().more_range);
	}

	@Test
	public void aCityRowShowsItsServiceRangeAndTheFooterCallsTheServicePhone() {
		AreaSelectActivity area = open(new Intent(YxhdCustomApp.getApp(), AreaSelectActivity.class));
		ListView list = cities(area);
		// Tapping the row itself, not its look button, opens a web page titled with the city and
		// pointing at its range URL, cityid=2 for 重庆市.
		clickRow(list, 1);
		Intent page = nextStarted(area);
		assertEquals(WebViewActivity.class.getName(), screen(page));
		assertEquals("重庆市", page.getStringExtra("title"));
		assertEquals("http://app.example:9001/range.html?cityid=2", page.getStringExtra("web_url"));

		// no config yet: the fixed number; with the config: its service phone
		assertEquals("tel:028-00000000", callFromFooter(area));
		AppHConfig cfg = YxhdCustomApp.getApp().getAppHConfig();
		// Passing null for both arguments starts a config fetch. The test waits for the backend's
		// service phone, then opens a new area screen so the footer reads the new number.
		cfg.initConfig(null, null);
		waitFor("the config", () -> "4000000000".equals(cfg.getMyConfig().service_phone));
		assertEquals("tel:4000000000", callFromFooter(open(new Intent(YxhdCustomApp.getApp(), AreaSelectActivity.class))));
	}

	private static String callFromFooter(AreaSelectActivity area) {
		ListView list = cities(area);
		// getChildCount counts only the rows laid out at the time. The footer is found as any
		// child that holds textView2, and each one found is clicked.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.textView2) != null) {
				list.getChildAt(i).performClick();
			}
		}
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("更多合作详询", ((TextView) dlg.findViewById(R.id.dialogTitle)).getText().toString());
		// The dialog's right button starts an ACTION_CALL intent, and its data string, such as
		// "tel:4000000000", is returned.
		clickInDialog(R.id.dialogRightBtn);
		Intent call = nextStarted(area);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}
}
