/*
 * Drives the balance screens through Robolectric against the backend that AppTestSupport starts,
 * checking what each screen shows after the backend replies. Every test begins on a restarted
 * backend with a new login and loaded config. Four of the five tests reach the balance screen
 * through balance(). The membership test goes from the profile page on its own. The asserts expect
 * each fresh account to hold a 50.00元 balance.
 */
package com.landeno.customclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.h.app.base.HuodongWebViewActivity;
import com.h.app.ui.ChongzhiReviewActivity;
import com.h.app.ui.MyProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The million-family programme, the balance (recharge, card codes) and its statement. */
@RunWith(RobolectricTestRunner.class)
public class BalanceJobsTest extends AppTestSupport {

	/**
	 * Order matters: the backend restarts first, the old session is dropped, and only then do
	 * login and config loading run against the new backend.
	 */
	@Before
	public void freshBackendAndLogin() throws Exception {
		startBackend();
		logOut();
		login();
		loadConfig();
	}

	/**
	 * Opens the balance screen from the profile item. It returns only once textView22 reads 0.00元,
	 * which marks the screen's data as loaded, so callers do not read the values the layout starts
	 * with.
	 */
	static ChongzhiActivity balance() {
		MyProfileActivity p = profile();
		click(p, R.id.item_chongzhi_info);
		ChongzhiActivity cz = next(p);
		waitFor("bonus total", () -> text(cz, R.id.textView22).equals("0.00元"));
		return cz;
	}

	/**
	 * One button both joins and leaves, and each tap flips its label and the status text, so both
	 * states are checked in one run.
	 */
	@Test
	public void joinAndLeaveMillionFamily() {
		MyProfileActivity p = profile();
		click(p, R.id.item_yjr_info);
		YijiarenActivity family = next(p);
		assertEquals("我还不是亿家人", text(family, R.id.tv_yjrjoin_info));
		click(family, R.id.bt_join);
		waitFor("joined", () -> text(family, R.id.tv_yjrjoin_info).equals("我是亿家人"));
		assertEquals("退出亿家人", text(family, R.id.bt_join));
		click(family, R.id.bt_join);
		waitFor("left", () -> text(family, R.id.tv_yjrjoin_info).equals("我还不是亿家人"));
		assertEquals("加入亿家人", text(family, R.id.bt_join));
	}

	@Test
	public void redeemACardCode() {
		// The card code adds 100.00 to the starting 50.00, which gives the 150.00元 awaited below.
		// On success the code field is emptied.
		ChongzhiActivity cz = balance();
		assertEquals("50.00元", text(cz, R.id.textView2));
		type(cz, R.id.active_code, "jk100a1b2c3");
		click(cz, R.id.btn_active);
		waitFor("new balance", () -> text(cz, R.id.textView2).equals("150.00元"));
		assertEquals("激活成功，吉卡余额增加100.00元", toast());
		assertEquals("", text(cz, R.id.active_code));
	}

	@Test
	public void rechargeOfferEndsUnpaid() {
		ChongzhiActivity cz = balance();
		// The offer page is a web view. Its custom-scheme link yxhdrecharge:2 opens the review
		// screen showing 200.00 paid plus 30.00 given.
		tapLink(cz, "http://app.example:9001/recharge/detail.html?id=2");
		HuodongWebViewActivity page = next(cz);
		tapLink(page, "yxhdrecharge:2");
		ChongzhiReviewActivity review = next(page);
		assertEquals("200.00", text(review, R.id.czreview_chongzhi_money));
		assertEquals("30.00", text(review, R.id.czreview_zengsong_money));
		click(review, R.id.start_pay);
		PayActivity pay = next(review);
		assertEquals("200.00元", text(pay, R.id.should_pay));
		click(pay, R.id.pay_right);
		// After the failed payment the review screen stays open and the profile still shows 50.00,
		// so a failed payment leaves the balance unchanged.
		waitToast("支付失败！");
		assertFalse(review.isFinishing());
		assertEquals("(50.00元)", text(profile(), R.id.item_chongzhi_chongzhi));
	}

	@Test
	public void cardStatement() {
		ChongzhiActivity cz = balance();
		click(cz, R.id.bt_querydetail);
		ListView lv = fragmentList(next(cz));
		waitFor("statement", () -> dataRows(lv) > 0);
		// The first statement row is the 50.00 credited when the account opened.
		assertEquals("开户赠送", rowText(lv, 0, R.id.tv_title));
		assertEquals("50.00", rowText(lv, 0, R.id.tv_score));
	}

	@Test
	public void cardCodeRules() {
		ChongzhiActivity cz = balance();
		// With the code field still empty, the activate button starts disabled.
		assertFalse(cz.findViewById(R.id.btn_active).isEnabled());
		type(cz, R.id.active_code, "JK999");
		click(cz, R.id.btn_active);
		waitToast("卡号无效或已被使用");
		// The backend refuses JK999 with a toast, and the balance stays at 50.00元.
		assertEquals("50.00元", text(cz, R.id.textView2));
	}
}
