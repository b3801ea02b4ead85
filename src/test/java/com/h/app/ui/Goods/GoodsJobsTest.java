/*
 * Runs one goods purchase end to end. With the city chosen and the user logged in, a goods link
 * opens the purchase form. A picked city and typed street fill its address, and the next step
 * opens the pre-order summary. Ticking the card box moves the whole 39.0 onto the card, and submit
 * then lands on the order list with the goods source extra and the success toast.
 */
package com.h.app.ui.Goods;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.h.app.ui.MyOrderListActivity;
import com.landeno.customclient.AppTestSupport;
import com.landeno.customclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A goods purchase from a goods: link, paid from the card balance. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest extends AppTestSupport {

	@Test
	public void publishGoodsPurchasePaidByCard() {
		// the city chosen at first launch
		chooseCity(1, "成都");
		login();
		PublishBuyGoodsActivity buy = open(link("goods:301"));
		assertEquals("【春熙路吉栈】", text(buy, R.id.item_ziti_titel_name));
		click(buy, R.id.address_edit);
		// Index 1 of the city wheel replaces the launch city with 重庆 in the address, as the next
		// assertion shows.
		pickerOk(R.id.city, 1);
		assertEquals("重庆 渝中区", text(buy, R.id.address_edit));
		type(buy, R.id.detail_address_edit, "春熙路8号");
		click(buy, R.id.step_two_next);
		PublishPreBuyGoodsActivity pre = open(nextStarted(buy));
		assertEquals("春熙路吉栈", text(pre, R.id.order_jz));
		assertEquals("39.0元", text(pre, R.id.order_org));
		assertEquals("39.0元", text(pre, R.id.order_shiji));
		// With the box ticked, the full 39.0 moves to the card line and 0.0 is left to pay.
		tick(pre, R.id.jk_checkbox);
		assertEquals("39.0元", text(pre, R.id.order_jika));
		assertEquals("0.0元", text(pre, R.id.order_shiji));
		click(pre, R.id.submit);
		Intent list = nextStarted(pre);
		assertEquals(MyOrderListActivity.class.getName(), screen(list));
		assertEquals("goods", list.getStringExtra("from"));
		assertEquals("发单成功！", toast());
	}
}
