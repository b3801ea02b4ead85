/*
 * Tests the order lifecycle. setUp records city 1, logs in and tops up the card. Static helpers
 * create wash, housekeeping and goods orders directly through the HTTP layer and return the new
 * order ids. detail and openOrderList open screens the same way the app does. The tests check the
 * lists and paging, detail contents, cancelling, rating, tracking, receipt confirmation,
 * recycling, and which buttons each order and pay status shows. posOf and countOrders skip adapter
 * items that are not Order, because position 0 is the list's pull header.
 */
package com.h.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.h.app.base.YxhdHttpImpl;
import com.h.app.model.Order;
import com.h.app.model.Topic;
import com.h.app.ui.Goods.GoodsOrderdetailActivity;
import com.h.app.ui.widget.PlayerButton;
import com.h.app.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landeno.customclient.RecycleOrderActivity;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** My orders, order detail, cancel, rate, track, confirm receipt, recycle. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends AppTestSupport {

	/** A user who chose Chengdu before logs in, the card balance topped up. */
	@Before
	public void setUp() {
		// City, login and top-up run in this order, so every order below is placed by a logged-in
		// user in city 1 with a funded card.
		chooseCity(1, "成都");
		login();
		topUp();
	}

	/** A wash order to the door in Chengdu: one shirt; paid from the card balance or left unpaid. */
	static String washOrder(boolean paid, Object... more) {
		// These are the base fields for one shirt to the door. usegeekcard is 1 for paid from the
		// card and 0 for left unpaid.
		Object[] kv = {"clothes", "[{\"clothid\":1,\"number\":1}]", "contactname", "张三", "contactmobile", "13900001111",
				"city", "成都", "area", "锦江区", "address", "成都锦江区红星路1号", "usegeekcard", paid ? 1 : 0, "paytype", 1};
		// Extra pairs from more are appended after the base ones, so callers can add fields such
		// as a pickup store, files or special content.
		Object[] all = java.util.Arrays.copyOf(kv, kv.length + more.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		JSONObject r = call(YxhdHttpImpl::D2_custom_createorder, all);
		// A reply without success fails with the reply text; otherwise the new order id is read
		// from the reply.
		assertTrue(r.toString(), r.optBoolean("success"));
		return r.optString("orderid");
	}

	/** My orders from the profile page, as the app opens it. */
	static MyOrderListActivity openOrderList(String row) {
		// A fresh profile screen is built and the row clicked by its id name, and the intent it
		// starts opens the list.
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		click(profile, row);
		return open(nextStarted(profile));
	}

	static void click(Activity a, String idName) {
		// The id is resolved by name at run time; an unknown name makes getIdentifier return 0.
		click(a, a.getResources().getIdentifier(idName, "id", a.getPackageName()));
	}

	/** The text of a row's view as the list shows it (position 0 is the pull header). */
	static String row(ListView l, int pos, int id) {
		// A fresh row view is built from the adapter, so it reads the bound data rather than what
		// happens to be on screen.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	/** Opens an order's detail screen the way the order list does. */
	static <T extends Activity> T detail(String orderid, int ordertype) {
		Order o = new Order();
		o.orderid = orderid;
		o.ordertype = ordertype;
		// The detail is started from a real order list activity, so the intent is the one the list
		// itself would send.
		Activity from = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		// ordertype selects the start method: 0 opens the wash detail, 1 the housekeeping detail,
		// and any other value the goods detail (4 in these tests).
		if (ordertype == 0) {
			UIUtils.startOrderdetailActivity(o, from);
		} else if (ordertype == 1) {
			UIUtils.startThreeOrderdetailActivity(o, from);
		} else {
			UIUtils.startGoodsOrderdetailActivity(o, from);
		}
		return loaded(open(nextStarted(from)));
	}

	static String hskpOrder(boolean paid) {
		// presttime is two days from today at 10:00, so the booking always lies in the future.
		JSONObject r = call(YxhdHttpImpl::three_createorder, "activityid", 201, "services", "[{\"typeid\":3,\"number\":1}]",
				"presttime", LocalDate.now().plusDays(2) + " 10:00", "contactname", "李四", "contactmobile", "13900002222",
				"city", "成都", "area", "青羊区", "address", "成都青羊区人民南路2号", "usegeekcard", paid ? 1 : 0, "paytype", 1);
		assertTrue(r.toString(), r.optBoolean("success"));
		return r.optString("orderid");
	}

	static String goodsOrder(boolean paid) {
		JSONObject r = call(YxhdHttpImpl::goods_createOrder, "plantsid", 301, "pickupstoreid", 11, "contactname", "王五",
				"contactmobile", "13900003333", "city", "成都", "area", "锦江区", "address", "成都锦江区春熙路1号",
				"usegeekcard", paid ? 1 : 0, "paytype", 1);
		assertTrue(r.toString(), r.optBoolean("success"));
		return r.optString("orderid");
	}

	// ---- my orders ----

	@Test
	public void myOrdersListsUnfinishedAndFinishedOrders() {
		String open = washOrder(false);
		String done = washOrder(true);
		// Advancing the paid order with "8" finishes it, which moves it to the second page as 已完成.
		advance(done, "8");
		MyOrderListActivity a = openOrderList("item_myorder_info");
		assertEquals("我的订单", text(a, R.id.topbar_title));
		ListView unfinished = listOf(a, 0);
		// posOf must be above 0 because position 0 is the header; -1 means the order is absent
		// from that page.
		waitFor("unfinished orders", () -> posOf(unfinished, open) > 0);
		assertEquals(-1, posOf(unfinished, done));
		assertEquals("未支付", row(unfinished, posOf(unfinished, open), R.id.tv_status));
		assertEquals("洗衣订单：", row(unfinished, posOf(unfinished, open), R.id.tv_orderid));

		click(a, R.id.radio1);
		ListView finished = listOf(a, 1);
		waitFor("finished orders", () -> posOf(finished, done) > 0);
		assertEquals(-1, posOf(finished, open));
		assertEquals("已完成", row(finished, posOf(finished, done), R.id.tv_status));

		// a finished order flow asks for the unfinished page (MainActivity's broadcast)
		a.sendBroadcast(new Intent("com.cn.h.orderlist.cardpage").putExtra("pagecard", 0));
		// The broadcast is delivered through the main looper, so the looper is idled before the
		// radio is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) a.findViewById(R.id.radio0)).isChecked());

		unfinished.performItemClick(null, posOf(unfinished, open), 0);
		Intent next = nextStarted(a);
		assertEquals(OrderDetailActivity.class.getName(), screen(next));
		// The wash detail intent carries the whole Order as a serializable extra, while goods
		// details get only the orderid string.
		assertEquals(open, ((Order) next.getSerializableExtra("order")).orderid);
	}

	@Test
	public void goodsOrdersListFromTheProfile() {
		String id = goodsOrder(false);
		MyOrderListActivity a = openOrderList("item_mygoodsorder_info");
		assertEquals("商品订单", text(a, R.id.topbar_title));
		ListView l = listOf(a, 0);
		waitFor("goods orders", () -> posOf(l, id) > 0);
		assertEquals("商品订单：", row(l, posOf(l, id), R.id.tv_orderid));
		assertEquals("未支付", row(l, posOf(l, id), R.id.tv_status));
		l.performItemClick(null, posOf(l, id), 0);
		Intent next = nextStarted(a);
		assertEquals(GoodsOrderdetailActivity.class.getName(), screen(next));
		assertEquals(id, next.getStringExtra("orderid"));
	}

	@Test
	public void orderListPagesAndOpensAtThePageAsked() {
		// 21 orders are one more than the 20 the first load returns, so a second page must exist.
		for (int i = 0; i < 21; i++) {
			washOrder(false);
		}
		Intent i = new Intent(YxhdCustomApp.getApp(), MyOrderListActivity.class).putExtra("pagecard", 1);
		MyOrderListActivity a = open(i);
		// The pagecard extra of 1 opens the list on the finished page, so radio0 is clicked to
		// reach the unfinished orders.
		assertTrue(((RadioButton) a.findViewById(R.id.radio1)).isChecked());
		click(a, R.id.radio0);
		ListView l = listOf(a, 0);
		waitFor("first page", () -> countOrders(l) > 0);
		int first = countOrders(l);
		assertEquals(20, first);
		// the user scrolls to the end and stops there
		l.setSelection(l.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's own scroll listener is read by reflection and told that scrolling went idle
		// at the end, which starts the next page load.
		AbsListView.OnScrollListener s = ReflectionHelpers.getField(l, "mOnScrollListener");
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("second page", () -> countOrders(l) > first);
		assertTrue(countOrders(l) >= 21);
	}

	static int posOf(ListView l, String orderid) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof Order && orderid.equals(((Order) o).orderid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts only the Order items, which excludes the header and any footer the adapter adds.
	 */
	static int countOrders(ListView l) {
		int n = 0;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getItem(i) instanceof Order) {
				n++;
			}
		}
		return n;
	}

	static File file(String name, byte[] bytes) throws Exception {
		// The bytes go to a named file in the app cache dir, which is then sent as a form field
		// value of the order.
		File f = new File(YxhdCustomApp.getApp().getCacheDir(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** The user leaves the detail for another screen and comes back to it. */
	static void backTo(ActivityController<?> c) {
		// The sequence pause, stop, restart, start, resume is the lifecycle of a screen that
		// another screen covered and then left. The idle runs whatever resume posts.
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- order detail ----

	@Test
	public void washOrderDetailPlaysTheVoiceNoteAndShowsPhotos() throws Exception {
		byte[] voiceBytes = "#!AMR\nvoice note".getBytes(StandardCharsets.ISO_8859_1);
		// The order carries a voice file of length 6 and a photo under the key 00_00. A special
		// item's images list refers to that same key.
		String id = washOrder(true, "radio", file("v.amr", voiceBytes), "length", "6", "00_00", file("p.jpg", new byte[] {1, 2, 3}),
				"specialcontent", "[{\"cloth_name\":\"衬衫\",\"content\":\"领口去渍\",\"images\":[\"00_00\"]}]");
		OrderDetailActivity a = detail(id, 0);
		assertEquals("待取件", text(a, R.id.order_num_status));
		assertEquals("锦江区成都锦江区红星路1号", text(a, R.id.order_get_address));
		LinearLayout clothes = a.findViewById(R.id.order3_clothes_can);
		assertEquals("x 1", ((TextView) clothes.getChildAt(0).findViewById(R.id.order_cloth3_info_jian)).getText().toString());

		// the voice note: fetched from the server to the storage card on the first tap, then played
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlayerButton player = a.findViewById(R.id.player);
		assertEquals("6\"", player.getText().toString());
		String url = ReflectionHelpers.getField(player, "url");
		// The player stores its download at a local path derived from its URL. Registering 1000 ms
		// media info for that path lets the shadow media player prepare it.
		File voice = PlayerButton.getLocalVoiceFile(url);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(a, R.id.player);
		// The wait message names state 2 as playing, and the stored file must hold exactly the
		// uploaded bytes.
		waitFor("voice note playing", () -> player.getCurrentStat() == 2);
		assertArrayEquals(voiceBytes, Files.readAllBytes(voice.toPath()));
		// a stored copy that fails to play is fetched again, and the button goes back to idle
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, player.getCurrentStat());
		// The stored copy is overwritten with one byte and made to throw on prepare. The next tap
		// refetches it, seen as the original length returning with state 0.
		Files.write(voice.toPath(), new byte[] {0});
		ShadowMediaPlayer.addException(DataSource.toDataSource(voice.getAbsolutePath()), new IOException("damaged"));
		click(a, R.id.player);
		waitFor("voice note fetched again", () -> player.getCurrentStat() == 0 && voice.length() == voiceBytes.length);

		// the extra-service photos open in the gallery
		LinearLayout special = a.findViewById(R.id.special_service_ll);
		assertEquals("领口去渍", ((TextView) special.getChildAt(0).findViewById(R.id.item_image_content)).getText().toString());
		special.getChildAt(0).performClick();
		GalleryImageActivity g = open(nextStarted(a));
		// A single photo gives the gallery title 1/1.
		assertEquals("1/1", text(g, R.id.topbar_title));
	}

	@Test
	public void housekeepingAndGoodsOrderDetails() {
		ThreeOrderdetailActivity h = detail(hskpOrder(true), 1);
		assertEquals("待派单", text(h, R.id.order_num_status));
		LinearLayout services = h.findViewById(R.id.order3_clothes_can);
		// One window-cleaning item shows as x1 with 5.00元 payable, and the paid goods order shows
		// 39.00元 and its pickup store.
		assertTrue(((TextView) services.getChildAt(0).findViewById(R.id.order_cloth3_info_title)).getText().toString().startsWith("擦玻璃"));
		assertEquals("  x1", ((TextView) services.getChildAt(0).findViewById(R.id.order_cloth3_info_jian)).getText().toString());
		assertEquals("5.00元", text(h, R.id.order_sum_yingfu));

		GoodsOrderdetailActivity g = detail(goodsOrder(true), 4);
		assertEquals("待发货", text(g, R.id.order_num_status));
		LinearLayout items = g.findViewById(R.id.order3_clothes_can);
		assertEquals("  39.00元", ((TextView) items.getChildAt(0).findViewById(R.id.order_cloth3_info_jian)).getText().toString());
		assertEquals("春熙路吉栈", text(g, R.id.order_jz));
	}

	// ---- cancel ----

	@Test
	public void cancelAWashOrderWithAReason() {
		String id = washOrder(false);
		// A controller is kept so backTo can cycle the detail's lifecycle after the cancel screen
		// closes.
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent(OrderDetailActivity.class, id)).setup();
		OrderDetailActivity a = loaded(c.get());
		assertEquals("取消订单", text(a, R.id.submit));
		click(a, R.id.submit);
		CancelOrderActivity cancel = open(nextStarted(a));
		// radio2 is the reason that the order's log later shows as 时间不合适.
		tick(cancel, R.id.radio2);
		click(cancel, R.id.btn_submit);
		waitFor("cancel reply", cancel::isFinishing);
		assertEquals("订单已取消", toast());
		backTo(c);
		// On return the detail reloads, and a cancelled order hides both submit and trace.
		waitFor("reloaded", () -> "已取消".equals(text(a, R.id.order_num_status)));
		assertFalse(shown(a, R.id.submit) || shown(a, R.id.trace));
		// The D17_custom log of the order must record the chosen reason text.
		assertTrue(call(YxhdHttpImpl::D17_custom, "orderid", id, "pageindex", 1, "pagesize", 30, "usertype", 1)
				.toString().contains("时间不合适"));
	}

	@Test
	public void cancelAHousekeepingOrderWithAnOtherReason() {
		ThreeOrderdetailActivity a = detail(hskpOrder(true), 1);
		click(a, R.id.submit);
		ThreeServiceCancelOrderActivity cancel = open(nextStarted(a));
		tick(cancel, R.id.radio3);
		// The other-reason choice shows a text field, and submit is refused until that field is
		// filled.
		assertTrue(shown(cancel, R.id.detail_reason));
		click(cancel, R.id.btn_submit);
		assertEquals("请填写具体原因。", toast());
		((EditText) cancel.findViewById(R.id.wash_content)).setText("家里临时有事");
		click(cancel, R.id.btn_submit);
		waitFor("cancel reply", cancel::isFinishing);
		assertEquals("订单已取消", toast());
		assertTrue(call(YxhdHttpImpl::D17_custom, "orderid", a.getIntent().getStringExtra("orderid"), "pageindex", 1, "pagesize", 30,
				"usertype", 1).toString().contains("家里临时有事"));
	}

	// ---- rate and read ratings ----

	@Test
	public void rateAFinishedWashOrderAndReadTheRatings() {
		String id = washOrder(true);
		advance(id, "8");
		OrderDetailActivity a = loaded(open(detailIntent(OrderDetailActivity.class, id)));
		assertEquals("我要评价", text(a, R.id.submit));
		click(a, R.id.submit);
		Intent rateIntent = nextStarted(a);
		PingjiaOrderActivity rate = open(rateIntent);
		((EditText) rate.findViewById(R.id.wash_content)).setText("衬衫洗得很干净");
		click(rate, R.id.btn_submit);
		clickDialog("分享", R.id.dialogLeftBtn); // 不分享
		assertEquals("评价成功，获得10积分", toast());
		waitFor("rating screen closed", rate::isFinishing);
		// The rating screen ends with RESULT_OK, and returnResult hands it back so the detail
		// reloads and then offers 我要重洗.
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		returnResult(a, rate);
		waitFor("detail reloaded", () -> "我要重洗".equals(text(a, R.id.submit)));

		PingjiaListActivity list = open(new Intent(YxhdCustomApp.getApp(), PingjiaListActivity.class)
				.putExtra("from", "pingjia").putExtra("listtype", "1"));
		PingjiaListFragment f = (PingjiaListFragment) list.getSupportFragmentManager().getFragments().get(0);
		ListView l = f.getListView();
		// The rating is read only once position 2 holds a Topic, since the rows before it are not
		// ratings.
		waitFor("ratings", () -> l.getAdapter().getCount() > 2 && l.getAdapter().getItem(2) instanceof Topic);
		View first = l.getAdapter().getView(2, null, l);
		assertEquals("衬衫洗得很干净", ((TextView) first.findViewById(R.id.tv_reply_info_pj)).getText().toString());
	}

	// ---- track ----

	@Test
	public void trackAnAcceptedWashOrder() {
		String id = washOrder(true);
		// One advance of a paid order gives 已接单, which shows the track button in center.
		advance(id);
		OrderDetailActivity a = detail(id, 0);
		assertEquals("已接单", text(a, R.id.order_num_status));
		assertEquals("跟踪订单", text(a, R.id.center));
		click(a, R.id.center);
		Intent web = nextStarted(a);
		assertEquals("订单跟踪", web.getStringExtra("title"));
		// The tracking URL carries the order id and the logged-in mobile.
		assertTrue(web.getStringExtra("web_url").contains("ordertrack.html?orderid=" + id + "&usermobile=13800138000"));
		open(web);
	}

	// ---- confirm receipt ----

	@Test
	public void confirmReceiptOfADeliveredOrder() {
		String id = washOrder(true);
		// Status "7" puts confirm_end on screen. Confirming shows a server notice and reloads the
		// order as 已完成, ready for rating.
		advance(id, "7");
		OrderDetailActivity a = detail(id, 0);
		assertTrue(shown(a, R.id.confirm_end));
		click(a, R.id.confirm_end);
		clickDialog("确认？", R.id.dialogRightBtn); // 确定取到
		waitFor("server notice", () -> dialog("") != null);
		assertEquals("感谢您的使用，欢迎对本次服务进行评价", ((TextView) dialog("").findViewById(R.id.dialogText)).getText().toString());
		waitFor("completed", () -> "已完成".equals(text(a, R.id.order_num_status)));
		assertEquals("我要评价", text(a, R.id.submit));
		assertFalse(shown(a, R.id.confirm_end));
	}

	// ---- recycle ----

	@Test
	public void recycleOldClothesWithAnOrder() {
		String id = washOrder(false);
		Activity success = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		// The recycle screen is started with the order id, so the old clothes go with that order's
		// pickup.
		UIUtils.startRecycleActivity(success, id);
		Intent i = nextStarted(success);
		assertEquals(id, i.getStringExtra("orderid"));
		RecycleOrderActivity r = open(i);
		ListView l = ((PullToRefreshListView) r.findViewById(R.id.list)).getRefreshableView();
		waitFor("recycle types", () -> l.getAdapter().getCount() > 2 && l.getAdapter().getItem(1) != null);
		View row = l.getAdapter().getView(1, null, l);
		assertEquals("旧衣物", ((TextView) row.findViewById(R.id.recyclename)).getText().toString());
		// Two plus taps give a count of 2, and the row is rebuilt from the adapter to read the
		// updated count.
		row.findViewById(R.id.plug).performClick();
		row.findViewById(R.id.plug).performClick();
		assertEquals("2", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.count_edit)).getText().toString());
		click(r, R.id.step_one_next);
		waitFor("recycle booked", r::isFinishing);
		assertEquals("回收预约成功，取件时一并收走", toast());
	}

	// ---- rules the jobs rest on ----

	/** Submit / trace / center labels of a wash order's detail, "" for a hidden button. */
	static String washButtons(String orderid) {
		OrderDetailActivity a = detail(orderid, 0);
		StringBuilder b = new StringBuilder();
		// Each label, or "" when hidden, is followed by |, so "A|B||" means submit A, trace B and
		// center hidden.
		for (int id : new int[] {R.id.submit, R.id.trace, R.id.center}) {
			b.append(shown(a, id) ? text(a, id) : "").append('|');
		}
		return b.toString();
	}

	@Test
	public void washOrderButtonsFollowOrderAndPayStatus() {
		// Unpaid shows cancel and pay. Paid shows cancel and booking the delivery time.
		assertEquals("取消订单|支付订单||", washButtons(washOrder(false)));
		assertEquals("取消订单|预约送件时间||", washButtons(washOrder(true)));
		// a store pickup order has no delivery to book
		assertEquals("取消订单|||", washButtons(washOrder(true, "pickupstoreid", 11, "need_pick_reachhome", 0)));
		String accepted = washOrder(true);
		advance(accepted);
		// After one advance, tracking shows in center. Status "3" drops cancel, and submit becomes
		// tracking.
		assertEquals("取消订单|预约送件时间|跟踪订单|", washButtons(accepted));
		String washing = washOrder(true);
		advance(washing, "3");
		assertEquals("跟踪订单|预约送件时间||", washButtons(washing));
	}

	@Test
	public void housekeepingAndGoodsButtonsFollowOrderAndPayStatus() {
		ThreeOrderdetailActivity unpaid = detail(hskpOrder(false), 1);
		assertEquals("未支付", text(unpaid, R.id.order_num_status));
		assertEquals("取消订单", text(unpaid, R.id.submit));
		assertEquals("支付订单", text(unpaid, R.id.trace));
		String served = hskpOrder(true);
		// Two advances bring the housekeeping order to the stage that offers 确认完成 next to
		// tracking.
		advance(served);
		advance(served);
		ThreeOrderdetailActivity done = detail(served, 1);
		assertEquals("确认完成", text(done, R.id.submit));
		assertEquals("跟踪订单", text(done, R.id.trace));

		GoodsOrderdetailActivity paid = detail(goodsOrder(true), 4);
		assertEquals("取消订单", text(paid, R.id.submit));
		assertEquals("跟踪订单", text(paid, R.id.trace));
		click(paid, R.id.trace);
		// The goods tracking URL uses ordertype=2.
		assertTrue(nextStarted(paid).getStringExtra("web_url").contains("ordertrack.html?ordertype=2&orderid="));
	}

	@Test
	public void cancelIsRefusedOnceTheOrderHasMovedOn() {
		String id = washOrder(true);
		advance(id);
		OrderDetailActivity a = detail(id, 0);
		assertEquals("取消订单", text(a, R.id.submit));
		advance(id); // the courier picks the clothes up meanwhile
		click(a, R.id.submit);
		CancelOrderActivity cancel = open(nextStarted(a));
		// The cancel screen preselects 不需要洗衣了, so submit needs no choice. The server refuses
		// because the order has moved on, and the screen stays open.
		assertEquals("不需要洗衣了", ((RadioButton) cancel.findViewById(((RadioGroup) cancel.findViewById(R.id.rg_reason))
				.getCheckedRadioButtonId())).getText().toString());
		click(cancel, R.id.btn_submit);
		waitToast("订单已在处理中，不能取消");
		assertFalse(cancel.isFinishing());
	}

	@Test
	public void housekeepingRatingNeedsAcceptanceAndText() {
		String id = hskpOrder(true);
		advance(id);
		advance(id);
		ThreeOrderdetailActivity a = detail(id, 1);
		click(a, R.id.submit); // 确认完成
		Intent rateIntent = nextStarted(a);
		ThreePingjiaOrderActivity rate = open(rateIntent);
		// Rating first needs the acceptance box ticked, then the 请注意！ dialog confirmed, then some
		// text.
		click(rate, R.id.btn_submit);
		assertEquals("请确认对服务完成验收", toast());
		tick(rate, R.id.agree_tip);
		click(rate, R.id.btn_submit);
		clickDialog("请注意！", R.id.dialogRightBtn);
		assertEquals("还是写点内容吧！", toast());
		click(rate, R.id.btn_1);
		// btn_1 appends a quick phrase with a leading space to the text.
		assertEquals(" 准时到达", text(rate, R.id.wash_content));
		click(rate, R.id.btn_submit);
		clickDialog("请注意！", R.id.dialogRightBtn);
		waitFor("rating saved", rate::isFinishing);
		assertEquals("评价成功，获得10积分", toast());
		returnResult(a, rate);
		waitFor("order completed", () -> "已完成".equals(text(a, R.id.order_num_status)));
		// Once rated, the order is completed and shows no submit button.
		assertFalse(shown(a, R.id.submit));
	}
}
