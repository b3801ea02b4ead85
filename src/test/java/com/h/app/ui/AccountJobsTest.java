/*
 * Walks account jobs end to end through the real activities: registration and password reset with
 * SMS codes read back from BackendServer, login, logout, the profile figures, addresses, daily
 * sign-in points, invitations, sharing, coupons and housekeeping cards. Each test begins with
 * startBackend() and logOut(), so the balances, counts and list sizes asserted are those of the
 * backend's starting data. Screens are chained by clicking a control and taking the started
 * activity with next(...), and returnResult hands a finished screen's result back before its
 * caller is checked. The last three tests cover rejected input: missing or wrong codes, mismatched
 * passwords, a wrong password and an address without a phone.
 */
package com.h.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.h.app.base.HuodongWebViewActivity;
import com.h.app.base.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.BackendServer;

/** Account, profile, addresses, points, invitations, coupons, housekeeping cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	/**
	 * The account that logs in with "123456" here and that the profile tab shows as its title
	 * after login().
	 */
	static final String DEMO = "13800138000";

	/** Each job starts from the stand-in's seed data, logged out. */
	@Before
	public void freshBackend() throws Exception {
		startBackend();
		logOut();
	}

	// ---- helpers ----

	static boolean loggedIn() {
		// Reads the login state from the account manager directly, so tests can check it after the
		// screens that changed it have finished.
		return YxhdCustomApp.getApp().getMyAccountManager().isLogin();
	}

	static MainActivity main() {
		// setup() runs the activity through create, start, resume and visible, so its views and
		// tab host are ready for clicks.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String smsCode(String mobile) {
		// The one-element array lets the lambda keep the code it fetched, since a lambda can only
		// capture effectively final locals; the condition both reads the code and tests it for
		// null.
		String[] code = new String[1];
		waitFor("SMS code to " + mobile, () -> (code[0] = BackendServer.lastSmsCode(mobile)) != null);
		return code[0];
	}

	/** The hints that tell a user which field is which. */
	static String hints(Activity a, int... ids) {
		// Each hint is added after a space and substring(1) drops the leading one, so two ids give
		// "hint1 hint2". With no ids the builder is empty and substring(1) throws
		// StringIndexOutOfBoundsException.
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(' ').append(((TextView) a.findViewById(id)).getHint());
		}
		return b.substring(1);
	}

	// ---- jobs ----

	@Test
	public void registerWithSmsCode() {
		MainActivity main = main();
		// Logged out, tab_msg leads to LoginActivity, and its regist control opens registration.
		click(main, R.id.tab_msg);
		LoginActivity login = next(main);
		click(login, R.id.regist);
		RegistActivity reg = next(login);
		assertEquals("请输入账号 请输入验证码 请输入密码 请再次输入密码",
				hints(reg, R.id.inpunt_account, R.id.inpunt_smscode, R.id.inpunt_pwd, R.id.inpunt_pwd_again));
		type(reg, R.id.inpunt_account, "13900001111");
		click(reg, R.id.sms_code);
		type(reg, R.id.inpunt_smscode, smsCode("13900001111"));
		type(reg, R.id.inpunt_pwd, "abc123");
		type(reg, R.id.inpunt_pwd_again, "abc123");
		((CheckBox) reg.findViewById(R.id.reg_agree_tip)).setChecked(true);
		click(reg, R.id.reg_submit);
		// Both the registration and login screens finish, and the new number becomes the username,
		// so tab_msg now switches to "C_TAB" instead of asking for a login.
		waitFor("registered", () -> reg.isFinishing() && login.isFinishing());
		assertEquals("13900001111", YxhdCustomApp.getApp().getMyAccountManager().getUsername());
		click(main, R.id.tab_msg);
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void logIn() {
		MainActivity main = main();
		click(main, R.id.tab_msg);
		// Logged out, the click leaves the host on "A_TAB" and starts LoginActivity.
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		LoginActivity login = next(main);
		assertEquals("请输入账号 请输入密码", hints(login, R.id.username, R.id.pwd));
		type(login, R.id.username, DEMO);
		type(login, R.id.pwd, "123456");
		click(login, R.id.submit);
		waitFor("logged in", login::isFinishing);
		click(main, R.id.tab_msg);
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void resetForgottenPassword() {
		MainActivity main = main();
		click(main, R.id.tab_msg);
		LoginActivity login = next(main);
		click(login, R.id.forget_pwd);
		FogetPwdActivity reset = next(login);
		assertEquals("请输入账号 请输入验证码 请输入新密码 请再次输入新密码",
				hints(reset, R.id.inpunt_account, R.id.inpunt_smscode, R.id.inpunt_pwd, R.id.inpunt_pwd_again));
		type(reset, R.id.inpunt_account, DEMO);
		click(reset, R.id.sms_code);
		type(reset, R.id.inpunt_smscode, smsCode(DEMO));
		type(reset, R.id.inpunt_pwd, "new789");
		type(reset, R.id.inpunt_pwd_again, "new789");
		click(reset, R.id.reg_submit);
		// A successful reset returns to MainActivity with the success toast and leaves the user
		// logged in; login("new789") then signs in with the new password.
		assertEquals(MainActivity.class.getName(), screen(nextScreen(reset)));
		assertEquals("修改密码成功！", toast());
		assertTrue(loggedIn());
		login("new789");
	}

	@Test
	public void changePassword() {
		login();
		MyProfileActivity p = profile();
		click(p, R.id.item_changmima_info);
		ChangePwdActivity change = next(p);
		assertEquals("请输入旧密码 请输入新密码 请再次输入新密码", hints(change, R.id.et_old_pwd, R.id.et_new_pwd, R.id.et_confirm_pwd));
		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_new_pwd, "pw2468");
		type(change, R.id.et_confirm_pwd, "pw2469");
		click(change, R.id.btn_submit);
		// The mismatch toast is checked right after the click, whereas the wrong-old-password
		// message is awaited with waitToast.
		assertEquals("密码不一致,请重新输入", toast());
		type(change, R.id.et_old_pwd, "654321");
		type(change, R.id.et_confirm_pwd, "pw2468");
		click(change, R.id.btn_submit);
		waitToast("原密码错误");
		type(change, R.id.et_old_pwd, "123456");
		click(change, R.id.btn_submit);
		waitFor("changed", change::isFinishing);
		assertTrue(loggedIn());
		login("pw2468");
	}

	@Test
	public void logOutFromTheMoreTab() {
		MainActivity main = main();
		login();
		click(main, R.id.tab_more);
		// tab_more only switches the host, so MoreActivity is opened directly to reach its logout
		// control.
		MoreActivity more = open(new Intent(main, MoreActivity.class));
		assertEquals("退出登录", text(more, R.id.more_logout));
		click(more, R.id.more_logout);
		// dialogRightBtn confirms the logout; the control's text then changes to "登录" and tab_msg
		// starts LoginActivity again.
		clickInDialog(R.id.dialogRightBtn);
		waitToast("已退出登录");
		assertFalse(loggedIn());
		assertEquals("登录", text(more, R.id.more_logout));
		click(main, R.id.tab_msg);
		assertEquals(LoginActivity.class.getName(), screen(nextScreen(main)));
	}

	@Test
	public void myAccountTab() {
		login();
		MyProfileActivity p = profile();
		// These figures come from the backend's starting data: a 50.00 balance, 2 coupons and 120
		// points, the same numbers the sign-in and coupon tests start from.
		assertEquals(DEMO, text(p, R.id.item_user_info_titel));
		assertEquals("(50.00元)", text(p, R.id.item_chongzhi_chongzhi));
		assertEquals("(2张)", text(p, R.id.item_jq_chongzhi));
		assertEquals("(120分)", text(p, R.id.item_score_score));
		assertEquals("普通会员>", text(p, R.id.item_user_grade));
		assertEquals("请设置常用吉栈", text(p, R.id.item_ijz_score));
		// bind a pickup store: the tab shows it when the user comes back
		click(p, R.id.item_jz_info);
		PeisongListActivity stores = next(p);
		// The stores are added as child views of the zitidian LinearLayout, not as ListView rows,
		// so they are read with getChildAt after waiting for at least one.
		android.widget.LinearLayout rows = (android.widget.LinearLayout) stores.findViewById(R.id.zitidian);
		waitFor("stores", () -> rows.getChildCount() > 0);
		String name = ((TextView) rows.getChildAt(0).findViewById(R.id.ziti_name)).getText().toString();
		// performClick returns true only if the view has a click listener, so the assertion also
		// shows jz_set is wired.
		assertTrue(rows.getChildAt(0).findViewById(R.id.jz_set).performClick());
		waitFor("store bound", stores::isFinishing);
		// A fresh profile screen shows the name of the store just bound in place of the prompt.
		assertEquals(name, text(profile(), R.id.item_ijz_score));
	}

	/** Adds an address on the address list's add screen: name, phone, the area picker's first choice, the street. */
	static void addAddress(AddresslistActivity list, String name, String mobile, String street) {
		click(list, R.id.topbar_right);
		AddAddressActivity add = next(list);
		type(add, R.id.et_name, name);
		type(add, R.id.et_telnum, mobile);
		click(add, R.id.et_area);
		clickInDialog(R.id.button_ok);
		type(add, R.id.et_address, street);
		click(add, R.id.btn_save);
		waitFor("added", add::isFinishing);
		// The caller waits for exactly one row, so addAddress assumes the list had no address
		// before.
		returnResult(list, add);
		waitFor("the new row", () -> dataRows(fragmentList(list)) == 1);
	}

	@Test
	public void addEditDeleteAddress() {
		login();
		MyProfileActivity p = profile();
		click(p, R.id.item_address_info);
		AddresslistActivity list = next(p);
		ListView lv = fragmentList(list);
		addAddress(list, "王小明", "13911112222", "春熙路8号");
		assertEquals("王小明", rowText(lv, 0, R.id.tv_name));
		// The row prefixes the street with the area "成都锦江区" taken from the picker's first choice;
		// the contact name is shown alone.
		assertEquals("成都锦江区春熙路8号", rowText(lv, 0, R.id.tv_address));
		// edit: the list shows the new street once the editor is closed
		clickRow(lv, 0);
		AddAddressActivity edit = next(list);
		assertEquals("请输入联系人 请输入联系电话 请输入详细地址", hints(edit, R.id.et_name, R.id.et_telnum, R.id.et_address));
		click(edit, R.id.topbar_right);
		type(edit, R.id.et_address, "天府大道99号");
		click(edit, R.id.btn_save);
		waitFor("edited", edit::isFinishing);
		returnResult(list, edit);
		waitFor("edited row", () -> rowText(lv, 0, R.id.tv_address).equals("成都锦江区天府大道99号"));
		// delete
		clickRow(lv, 0);
		AddAddressActivity del = next(list);
		// Reopened on the same row, btn_save this time removes the address, after which the list
		// shows its empty view text.
		click(del, R.id.btn_save);
		waitFor("deleted", del::isFinishing);
		returnResult(list, del);
		waitFor("empty list", () -> dataRows(lv) == 0
				&& "暂无常用地址！".equals(((TextView) lv.getEmptyView().findViewById(R.id.empty_text)).getText().toString()));
	}

	@Test
	public void chooseAnAddressForAnOrder() {
		login();
		ThreeFaDanActivity one = housekeeping("202");
		tapService(one, "油烟机清洗", R.id.plug, 1);
		click(one, R.id.step_one_next);
		ThreeServiceFaDanTwoActivity two = next(one);
		// imageView11111 opens the address list for a choice; clicking a row finishes the list at
		// once.
		click(two, R.id.imageView11111);
		AddresslistActivity list = next(two);
		addAddress(list, "王小明", "13911112222", "春熙路8号");
		clickRow(fragmentList(list), 0);
		assertTrue(list.isFinishing());
		returnResult(two, list);
		assertEquals("王小明", text(two, R.id.contact_edit));
		assertEquals("13911112222", text(two, R.id.contact_phone_edit));
		// Only the street is filled into detail_address_edit, without the area prefix the list
		// shows.
		assertEquals("春熙路8号", text(two, R.id.detail_address_edit));
	}

	@Test
	public void dailySignInAndPointsList() {
		login();
		MyProfileActivity p = profile();
		click(p, R.id.item_qiandao_info);
		QianDaoActivity sign = next(p);
		// Signing in raises the 120 points to 125, shows the 5 gained in textView22 and hides the
		// sign-in button.
		assertEquals("120", text(sign, R.id.tv_score));
		click(sign, R.id.submit);
		waitFor("new score", () -> "125".equals(text(sign, R.id.tv_score)));
		assertEquals("签到成功，获得5积分", toast());
		assertEquals("5", text(sign, R.id.textView22));
		assertEquals(View.GONE, sign.findViewById(R.id.submit).getVisibility());
		click(sign, R.id.submit_duihuan);
		ScoreInfoActivity info = next(sign);
		assertEquals("125", text(info, R.id.tv_score));
		click(info, R.id.bt_querydetail);
		ListView lv = fragmentList(next(info));
		waitFor("points list", () -> dataRows(lv) == 2);
		// Of the two entries, row 0 is the new sign-in giving "+5".
		assertEquals("每日签到", rowText(lv, 0, R.id.tv_title));
		assertEquals("+5", rowText(lv, 0, R.id.tv_score));
	}

	@Test
	public void joinPointsActivity() {
		login();
		MyProfileActivity p = profile();
		click(p, R.id.item_score_info);
		ScoreInfoActivity info = next(p);
		tapLink(info, "scoreactivity:1");
		// Spending on points activity 1 takes the balance from 120 to 20, i.e. 100 points, for the
		// 5.00 coupon named in the toast.
		waitFor("points spent", () -> "20".equals(text(info, R.id.tv_score)));
		assertEquals("兑换成功，5.00元优惠券已放入您的账户", toast());
	}

	@Test
	public void inviteFriendsAndFriendList() throws Exception {
		login();
		MyProfileActivity p = profile();
		click(p, R.id.item_invite2_info);
		HuodongWebViewActivity page = next(p);
		// the invitation page invites a phone (its part on the server), then the user shares and opens the list
		call("admin/invite", "from", DEMO, "to", "13922223333");
		tapLink(page, "yxhdinvitation:7");
		waitFor("share choice", () -> ShadowDialog.getLatestDialog() instanceof GridShareDialog);
		clickInDialog(R.id.imageButton1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse("操作成功.".equals(toast()));
		tapLink(page, "yxhdinvitationlist:7");
		FriendListActivity friends = next(page);
		// PullToRefreshListView wraps the ListView that holds the rows, reached through
		// getRefreshableView.
		ListView lv = ((PullToRefreshListView) friends.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("friend", () -> dataRows(lv) == 1);
		// The invited number is shown masked, with its middle four digits replaced: 139****3333.
		assertEquals("139****3333", rowText(lv, 0, R.id.tv_orderid_info));
		assertEquals("已邀请", rowText(lv, 0, R.id.tv_username));
	}

	@Test
	public void shareTheApp() {
		MainActivity main = main();
		// The config is loaded before sharing so the download URL it holds is the one offered.
		loadConfig();
		click(main, R.id.tab_more);
		MoreActivity more = open(new Intent(main, MoreActivity.class));
		click(more, R.id.more_share);
		ShareActivity share = next(more);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		// the shared link is the app's download address from the config
		Object media = ReflectionHelpers.getField(ReflectionHelpers.getField(share, "mController"), "shareMedia");
		assertEquals("http://app.example:9001/customclient.apk", ReflectionHelpers.getField(media, "targetUrl"));
		clickInDialog(R.id.imageButton1);
		// With the share not completed, the toast reports it and ShareActivity stays open.
		assertEquals("分享未完成", toast());
		assertFalse(share.isFinishing());
	}

	@Test
	public void couponsList() {
		login();
		MyProfileActivity p = profile();
		click(p, R.id.item_jq_info);
		JQuanChooseActivity coupons = next(p);
		ListView lv = ((PullToRefreshListView) coupons.findViewById(R.id.list)).getRefreshableView();
		waitFor("coupons", () -> dataRows(lv) == 2);
		assertEquals("满20.00元可用", rowText(lv, 0, R.id.usage_condation_pinlei));
		assertEquals("5", rowText(lv, 0, R.id.amt));
		assertEquals("满30.00元可用", rowText(lv, 1, R.id.usage_condation_pinlei));
		// The 30.00-threshold coupon has its use button INVISIBLE, while the usable 5 coupon opens
		// WashSecondActivity with type 1.
		assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.use_btn).getVisibility());
		assertTrue(row(lv, 0).findViewById(R.id.use_btn).performClick());
		Intent use = nextScreen(coupons);
		assertEquals(WashSecondActivity.class.getName(), screen(use));
		assertEquals(1, use.getIntExtra("type", -1));
	}

	/** The order screens (here a housekeeping order's confirmation) open the coupon choice for a result. */
	@Test
	public void chooseACouponForAnOrder() {
		login();
		ThreeFaDanActivity one = housekeeping("202");
		tapService(one, "油烟机清洗", R.id.plug, 1);
		ThreeServiceFaDanTwoActivity two = housekeepingStepTwo(one, 0);
		click(two, R.id.step_two_next);
		ThreeServiceFaDanThreeActivity three = next(two);
		// Step three starts at 150.0 for one 油烟机清洗 service.
		assertEquals("150.0元", text(three, R.id.order_shiji));
		click(three, R.id.order_jiquan_info);
		JQuanChooseExtActivity choose = next(three);
		ListView lv = ((PullToRefreshListView) choose.findViewById(R.id.list)).getRefreshableView();
		assertEquals(2, dataRows(lv));
		// The coupon rows are not assumed to come in a fixed order, so the row showing "10" is
		// chosen: index 0 if it is first, otherwise 1.
		int ten = "10".equals(rowText(lv, 0, R.id.amt)) ? 0 : 1;
		clickRow(lv, ten);
		click(choose, R.id.select_right);
		returnResult(three, choose);
		// The chosen coupon takes 10 off: 150.0 - 10 = 140.0.
		assertEquals("140.0元", text(three, R.id.order_shiji));
	}

	@Test
	public void housekeepingCards() {
		login();
		MyProfileActivity p = profile();
		click(p, R.id.item_hskp_info);
		HskpCardActivity cards = next(p);
		ListView lv = ((PullToRefreshListView) cards.findViewById(R.id.list)).getRefreshableView();
		waitFor("cards", () -> dataRows(lv) == 1);
		assertEquals("100.00", rowText(lv, 0, R.id.amt));
		assertEquals("日常保洁、家电清洗可用", rowText(lv, 0, R.id.usage_where));
		// The card's date is expected one year after today in yyyy-MM-dd form, as
		// LocalDate.toString prints it, so this check depends on the current date.
		assertEquals(java.time.LocalDate.now().plusYears(1).toString(), rowText(lv, 0, R.id.usage_condation_time));
	}

	// ---- rules and error paths ----

	@Test
	public void registerRules() {
		RegistActivity reg = open(new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class));
		click(reg, R.id.sms_code);
		// Asking for a code with no account is refused with a toast before any code is sent.
		assertEquals("请输入账号", toast());
		type(reg, R.id.inpunt_account, "13900004444");
		click(reg, R.id.sms_code);
		String code = smsCode("13900004444");
		((CheckBox) reg.findViewById(R.id.reg_agree_tip)).setChecked(true);
		type(reg, R.id.inpunt_pwd, "abc123");
		type(reg, R.id.inpunt_pwd_again, "abc123");
		click(reg, R.id.reg_submit);
		assertEquals("请输入验证码", toast());
		type(reg, R.id.inpunt_smscode, code);
		type(reg, R.id.inpunt_pwd_again, "abc124");
		click(reg, R.id.reg_submit);
		assertEquals("密码不一致,请重新输入", toast());
		type(reg, R.id.inpunt_pwd_again, "abc123");
		// A code sure to differ from the real one: "111111" if the real code is "000000",
		// otherwise "000000".
		type(reg, R.id.inpunt_smscode, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.reg_submit);
		// Only the wrong code is reported by waitToast; the registration stays open and nobody is
		// logged in.
		waitToast("验证码错误");
		assertFalse(loggedIn());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void resetPasswordRules() {
		// The controller is kept so the screen can later be paused, stopped and destroyed in
		// order.
		ActivityController<FogetPwdActivity> c = Robolectric.buildActivity(FogetPwdActivity.class).setup();
		FogetPwdActivity reset = c.get();
		type(reset, R.id.inpunt_account, DEMO);
		click(reset, R.id.sms_code);
		String code = smsCode(DEMO);
		type(reset, R.id.inpunt_pwd, "new789");
		type(reset, R.id.inpunt_pwd_again, "new780");
		click(reset, R.id.reg_submit);
		assertEquals("请输入验证码", toast());
		type(reset, R.id.inpunt_smscode, code);
		click(reset, R.id.reg_submit);
		assertEquals("密码不一致,请重新输入", toast());
		// Two seconds of looper time show that neither failed check finishes the screen or logs
		// in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(reset.isFinishing());
		assertFalse(loggedIn());
		// the resend countdown stops with the screen
		Button smsButton = (Button) reset.findViewById(R.id.sms_code);
		waitFor("countdown", () -> !smsButton.isEnabled());
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds after destroy the button shows the regist_check_code string again and is
		// enabled, compared against the resource rather than a literal.
		assertEquals(reset.getString(R.string.regist_check_code), smsButton.getText().toString());
		assertTrue(smsButton.isEnabled());
	}

	@Test
	public void loginAndAddressRules() {
		LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.username, DEMO);
		type(login, R.id.pwd, "654321");
		click(login, R.id.submit);
		// A wrong password leaves LoginActivity open with the error toast.
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		login();
		AddAddressActivity add = open(new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
				.putExtra(AddAddressActivity.ADDRESS_DETAIL_START_TYPE, AddAddressActivity.ADDRESS_ADD));
		type(add, R.id.et_name, "王小明");
		type(add, R.id.et_address, "春熙路8号");
		click(add, R.id.btn_save);
		// Saving without a phone moves focus to et_telnum, and the screen is still open one second
		// later.
		assertTrue(add.findViewById(R.id.et_telnum).hasFocus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(add.isFinishing());
	}
}
