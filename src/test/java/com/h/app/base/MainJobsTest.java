/*
 * Drives the main tab screen to check tab switching, the login gate on the user-only tabs, the two
 * unread badges and the index broadcast. Every test starts from freshApp() and usedBefore(1, "成都")
 * and then acts on the activity returned by openMain(). Badge and broadcast checks run the main
 * looper (idle or waitFor) before asserting, because the resolver change and the broadcast are
 * delivered through that looper rather than during the call that sends them.
 */
package com.h.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.h.app.ui.AskqAcivity;
import com.h.app.ui.LoginActivity;
import com.h.app.ui.MyOrderListActivity;
import com.h.app.util.UIUtils;
import com.h.push.impl.PushMsgPlayer;
import com.h.push.impl.PushMsgProvider;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends AppTestSupport {

	@Before
	public void fresh() throws Exception {
		freshApp();
		usedBefore(1, "成都");
	}

	@Test
	public void tabsSwitchAndTheOthersAskForLogin() {
		MainActivity main = openMain();
		// The host opens on "A_TAB"; tab_more and tab_fenzuquyi switch it to "D_TAB" and "E_TAB"
		// even though no user is logged in.
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		click(main, R.id.tab_more);
		assertEquals("D_TAB", main.getTabHost().getCurrentTabTag());
		click(main, R.id.tab_fenzuquyi);
		assertEquals("E_TAB", main.getTabHost().getCurrentTabTag());
		// logged out: profile, orders and questions open the login screen and the tab stays
		for (int tab : new int[] { R.id.tab_msg, R.id.tab_orders, R.id.tab_songyi }) {
			click(main, tab);
			// Each gated tab starts LoginActivity instead of switching, and the tag staying
			// "E_TAB" shows the host was left where it was.
			assertEquals(LoginActivity.class.getName(), screen(nextStarted(main)));
			assertEquals("E_TAB", main.getTabHost().getCurrentTabTag());
		}
		// Once logged in, only tab_msg switches the host ("C_TAB"); tab_orders and tab_songyi
		// start their own activities and leave "C_TAB" current, as the check after them shows.
		login();
		click(main, R.id.tab_msg);
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());
		click(main, R.id.tab_orders);
		assertEquals(MyOrderListActivity.class.getName(), screen(nextStarted(main)));
		click(main, R.id.tab_songyi);
		assertEquals(AskqAcivity.class.getName(), screen(nextStarted(main)));
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());
		// tab_jieyi brings the host back to the first tab, "A_TAB".
		click(main, R.id.tab_jieyi);
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void badgesShowUnreadMessagesAndAnswers() {
		MainActivity main = openMain();
		View badge = main.findViewById(R.id.msg_bage_info);
		// With nothing unread the message badge is GONE, not just invisible.
		assertEquals(View.GONE, badge.getVisibility());
		// a push message stored for this device, as the push receiver stores it
		ContentValues msg = PushMsgPlayer.PushMessage.parser("{\"method\":1,\"params\":{\"msg_id\":7,\"content\":\"hi\"}}").toContentValues();
		// The returned row Uri is kept so that exactly this message can be marked read further
		// down.
		Uri row = main.getContentResolver().insert(PushMsgProvider.MESSAGE_URI, msg);
		waitFor("the message badge", () -> badge.getVisibility() == View.VISIBLE);
		// Setting msg_state to 1 on the same row makes it read, and with no other unread rows the
		// badge goes back to GONE.
		ContentValues read = new ContentValues();
		read.put("msg_state", 1);
		main.getContentResolver().update(row, read, null, null);
		waitFor("the badge to clear", () -> badge.getVisibility() == View.GONE);

		View answers = main.findViewById(R.id.replay_badge);
		// The answer badge is driven by an unread-count broadcast instead of the message table: a
		// count of 2 shows it, and a count of 0 makes it INVISIBLE rather than GONE.
		UIUtils.sendUnreadCountBroadcast(main, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, answers.getVisibility());
		UIUtils.sendUnreadCountBroadcast(main, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, answers.getVisibility());
	}

	@Test
	public void indexBroadcastSelectsTheTab() {
		MainActivity main = openMain();
		// Index 4 in the index broadcast selects "D_TAB", the same tab that tab_more selects.
		Intent more = new Intent("com.cn.yxhd.start.m.index");
		more.putExtra("index", 4);
		main.sendBroadcast(more);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("D_TAB", main.getTabHost().getCurrentTabTag());
		// the order screens send index 1 after an order: the tab bar takes it without failing
		Intent orders = new Intent("com.cn.yxhd.start.m.index");
		orders.putExtra("index", 1);
		main.sendBroadcast(orders);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 1 must neither throw nor start any activity, so the next started activity is
		// expected to be null.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
