/*
 * Drives the address list, the address forms, the cart and the order confirmation under
 * Robolectric against a local backend. Data is seeded through the same service calls the app uses,
 * and each test then checks both what the screens show and what the backend stored. setUp starts
 * the backend and logs in one member, whose uid is the member_id that address and cart send and
 * the key for reading back b.addresses and b.shop. The helpers press, row and tick act as a finger
 * would: a long press followed by a popup button, scrolling a list to a position, and clicking a
 * box on a row.
 */
package com.meldelix.sc;

import static com.meldelix.TestSupport.fromMainAct;
import static com.meldelix.TestSupport.text;
import static com.meldelix.TestSupport.started;
import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.shownText;
import static com.meldelix.jf.Member.call;
import static com.meldelix.sc.ShopTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldelix.TestSupport;
import com.meldelix.jf.Member;
import com.meldelix.main.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Delivery addresses, the cart and the order confirmation, on a phone-size screen. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * The backend started for this test; its addresses and shop stores are read back to check what
	 * the screens sent.
	 */
	Backend b;
	/**
	 * Id of the member logged in by setUp; every seeded address and cart line belongs to this
	 * member.
	 */
	String uid;

	@Before
	public void setUp() throws Exception {
		b = TestSupport.startBackend();
		// Logging in before any screen opens makes the screens load and store data for this
		// member, and address and cart send this uid.
		uid = Member.login(b, "13800000001").uid;
	}

	@After
	public void tearDown() {
		// Stops the backend so the next test starts its own, with no addresses or cart lines left
		// over.
		TestSupport.stopBackend();
	}

	/**
	 * Stores an address through the service, as the add form would; isDefault is the service's
	 * yes/no text, and several phones are sent as one comma-joined string.
	 */
	void address(String address, String name, String tel, String isDefault) throws Exception {
		call("user/add_address.do", "member_id", uid, "address", address, "contact_name", name, "contact_tel", tel,
				"default_info", isDefault);
	}

	/** Puts the product in the cart as the product detail does. */
	/** Six lines from three shops (202: three lines, 207: two, 206: one). */
	void sixLines() throws Exception {
		// Cart rows by position: 0 is group 202, 1–3 are its lines, 4 is group 207, 5–6 are its
		// lines, 7 is group 206 and 8 is its line; tests scroll and tick by these positions.
		cart(301, "海尔冰箱 BCD-216", 2199, 2599, 202, 1);
		cart(302, "美的空调 1.5匹", 2899, 3299, 202, 2);
		cart(305, "小天鹅洗衣机 8公斤", 1699, 1999, 202, 1);
		cart(303, "九阳豆浆机", 299, 399, 207, 1);
		// Three units at 159 make this shop's ticked total 299 + 477 = 776.
		cart(304, "飞利浦电吹风", 159, 199, 207, 3);
		cart(306, "家用除螨仪", 399, 499, 206, 1);
	}

	/**
	 * Adds one cart line through the service. Prices are whole numbers shown as, e.g., 2199.0, and
	 * each unit saves oldPrice − price, so 2 units of 2899 against 3299 save 800. The colour text
	 * is always the same, and the cover path is built from the product id.
	 */
	void cart(int id, String name, int price, int oldPrice, int merchant, int amount) throws Exception {
		call("cart/add_cart.do", "product_id", "" + id, "product_name", name, "product_price", "" + price,
				"old_price", "" + oldPrice, "product_cover", "./upload/product/" + id + "a.jpg", "member_id", uid,
				"merchant", "" + merchant, "promotion", "false", "amount", "" + amount, "product_color", "0",
				"product_color_text", "白色");
	}

	/** Opens a screen of the settings tab as the member does. */
	static <T extends Activity> T fromSettings(int row, Class<T> c) {
		return fromMainAct(R.id.rad_sz, row, c);
	}

	static void press(ListView list, int row, int button) {
		// The row index serves as both position and id; the long press makes the screen show a
		// popup window, which getLatestPopupWindow picks up so the named button in it can be
		// clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
	}

	/** The row at the list position, the list scrolled (as a finger does, half a screen a time) to show it. */
	static View row(ExpandableListView list, int pos) {
		// Each step moves half the list's height, so a row far down takes several steps; after the
		// two loops pos lies between the first and last visible positions.
		while (pos > list.getLastVisiblePosition()) {
			list.scrollListBy(list.getHeight() / 2);
		}
		while (pos < list.getFirstVisiblePosition()) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		// getChildAt counts from the first visible row, so position 8 with rows 5–8 shown is child
		// 3.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void tick(ExpandableListView list, int row, int box) {
		// The row is scrolled into view first, since only rows on screen have views to click.
		row(list, row).findViewById(box).performClick();
	}

	@Test
	public void addressesListMakeDefaultDeleteAndEdit() throws Exception {
		// The first address is the default; the second has two phones joined with a comma.
		address("幸福路1号", "张三", "13800000002", "是");
		address("建设路2号", "李四", "13800000003,13800000004", "否");
		ScAddrAct a = fromSettings(R.id.layout_sz_addrs, ScAddrAct.class);
		ListView list = (ListView) a.findViewById(R.id.list_sc_addr);
		idleUntil(() -> list.getChildCount() == 2);
		// Each row shows a badge, the name, the phones, a default text and the address; the
		// default row reads as the current default and the other offers to become it.
		assertEquals("默认\n张三\n13800000002\n当前默认\n幸福路1号\n设为默认\n李四\n13800000003,13800000004\n建设路2号\n",
				shownText(list));

		// Makes the second address the default; the list reloads, and its first row then offers to
		// become default, which the wait checks.
		list.getChildAt(1).findViewById(R.id.layout_sc_addr_szaddr).performClick();
		idleUntil(() -> shownText(list).startsWith("设为默认\n张三"));
		assertEquals("默认地址设置成功！", ShadowToast.getTextOfLatestToast());
		// The backend keeps addresses in the order they were added, so index 1 is the second one.
		assertEquals("是", b.addresses.of(uid).get(1).get("default").getAsString());

		// Deleting the first address, no longer the default, leaves one row.
		press(list, 0, R.id.btn_sc_addr_delete);
		idleUntil(() -> list.getChildCount() == 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", b.addresses.of(uid).get(0).get("contact_name").getAsString());

		// Edit starts the update screen with the address's fields as extras; the phones are passed
		// still joined.
		press(list, 0, R.id.btn_sc_addr_update);
		Intent edit = started(a, ScAddr_Update.class);
		assertEquals(b.addresses.of(uid).get(0).get("id").getAsString(), edit.getStringExtra("id"));
		assertEquals("建设路2号", edit.getStringExtra("address"));
		assertEquals("13800000003,13800000004", edit.getStringExtra("contact_tel"));
		// The remaining address became the default earlier, so default is yes.
		assertEquals("是", edit.getStringExtra("default"));
	}

	@Test
	public void addStoresTheAddress() {
		ScAddrAct list = open(ScAddrAct.class);
		list.findViewById(R.id.img_sc_addr_insert).performClick();
		// The insert screen is built from the intent the list started, so the extras reach it as
		// they would in the app.
		ScAddr_Insert a = Robolectric.buildActivity(ScAddr_Insert.class, started(list, ScAddr_Insert.class)).setup().get();
		((EditText) a.findViewById(R.id.edt_sc_addr_insert_addr)).setText("文化路5号 3单元");
		((EditText) a.findViewById(R.id.edt_sc_addr_insert_name)).setText("王五");
		((EditText) a.findViewById(R.id.edt_sc_addr_insert_tel)).setText("13800000005");
		((EditText) a.findViewById(R.id.edt_sc_addr_insert_tel1)).setText("057188000001");
		// Ticking the default button makes the form send the yes value.
		a.findViewById(R.id.rd_sc_addr_insert_yes).performClick();
		a.findViewById(R.id.btn_sc_addr_insert_save).performClick();
		idleUntil(() -> "收货地址添加成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After saving, the form starts the list screen with the new address as extras.
		Intent back = started(a, ScAddrAct.class);
		assertEquals("文化路5号 3单元", back.getStringExtra("address"));
		assertEquals("王五", back.getStringExtra("contact_name"));
		assertEquals("是", back.getStringExtra("default_info"));
		JsonObject stored = b.addresses.of(uid).get(0);
		assertEquals("文化路5号 3单元", stored.get("address").getAsString());
		assertEquals("王五", stored.get("contact_name").getAsString());
		// The two phone fields are stored joined by a comma.
		assertEquals("13800000005,057188000001", stored.get("contact_tel").getAsString());
		assertEquals("是", stored.get("default").getAsString());
	}

	@Test
	public void editStoresTheChangeAndMakesItTheDefaultWhenTicked() throws Exception {
		address("幸福路1号", "张三", "13800000002", "是");
		address("建设路2号", "李四", "13800000003,13800000004", "否");
		JsonObject old = b.addresses.of(uid).get(1);
		// Extras as the list's edit button sends them; the joined phones are split back over the
		// two phone fields.
		ScAddr_Update a = open(ScAddr_Update.class, "Tag", "1", "id", old.get("id").getAsString(), "address", "建设路2号",
				"contact_name", "李四", "contact_tel", "13800000003,13800000004", "default", "否");
		assertEquals("建设路2号", text(a, R.id.edt_sc_addr_update_addr));
		assertEquals("13800000003", text(a, R.id.edt_sc_addr_update_tel));
		assertEquals("13800000004", text(a, R.id.edt_sc_addr_update_tel1));
		CheckBox box = (CheckBox) a.findViewById(R.id.rd_sc_addr_update_yes);
		assertFalse(box.isChecked());
		// An address that isn't the default shows the box unticked and labelled to make it the
		// default.
		assertEquals("设为默认", box.getText().toString());

		((EditText) a.findViewById(R.id.edt_sc_addr_update_addr)).setText("建设路8号");
		((EditText) a.findViewById(R.id.edt_sc_addr_update_tel1)).setText("");
		// With the second phone cleared, only the first is saved, without a trailing comma.
		a.findViewById(R.id.btn_sc_addr_update_save).performClick();
		idleUntil(() -> "收货地址修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		started(a, ScAddrAct.class);
		List<JsonObject> stored = b.addresses.of(uid);
		assertEquals("建设路8号", stored.get(1).get("address").getAsString());
		assertEquals("13800000003", stored.get(1).get("contact_tel").getAsString());
		assertEquals("否", stored.get(1).get("default").getAsString()); // its box left unticked
		// Saving without the tick leaves the first address as the default.
		assertEquals("是", stored.get(0).get("default").getAsString());

		ScAddr_Update again = open(ScAddr_Update.class, "Tag", "1", "id", old.get("id").getAsString(), "address",
				"建设路8号", "contact_name", "李四", "contact_tel", "13800000003", "default", "否");
		// Ticking the box this time moves the default: the edited address becomes yes and the
		// first becomes no.
		again.findViewById(R.id.rd_sc_addr_update_yes).performClick();
		again.findViewById(R.id.btn_sc_addr_update_save).performClick();
		// Waits for a second toast, since its text repeats the first save's.
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		started(again, ScAddrAct.class);
		stored = b.addresses.of(uid);
		assertEquals("是", stored.get(1).get("default").getAsString());
		assertEquals("否", stored.get(0).get("default").getAsString());

		// An empty joined phone string fills neither phone field.
		ScAddr_Update noPhone = open(ScAddr_Update.class, "Tag", "1", "id", old.get("id").getAsString(), "address",
				"建设路8号", "contact_name", "李四", "contact_tel", "", "default", "是");
		assertEquals("", text(noPhone, R.id.edt_sc_addr_update_tel));
		assertEquals("", text(noPhone, R.id.edt_sc_addr_update_tel1));
	}

	@Test
	public void cartTotalsFollowTheTicksAndDeleteRemovesThem() throws Exception {
		// Two lines go to shop 202 and one to shop 207; on a phone-size screen only shop 202's
		// group, its two lines and shop 207's group fit, so 4 children show.
		cart(301, "海尔冰箱 BCD-216", 2199, 2599, 202, 1);
		cart(302, "美的空调 1.5匹", 2899, 3299, 202, 2);
		cart(303, "九阳豆浆机", 299, 399, 207, 1);
		ScBuyCartAct a = fromSettings(R.id.layout_sz_gwc, ScBuyCartAct.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listView_buyChart);
		idleUntil(() -> list.getChildCount() == 4);
		String shown = shownText(list);
		assertTrue(shown, shown.startsWith("\n美家电器\n\n海尔冰箱 BCD-216\n颜色：白色\n库存20台\n￥2199.0\n￥2599.0\n-\n1\n+\n"));
		assertTrue(shown, shown.endsWith("\n智选小家电\n")); // its line is below the screen

		// Ticks the second line alone: 2 × 2899 = 5798 for 2 units, saving 2 × (3299 − 2899) =
		// 800.
		tick(list, 2, R.id.sc_buychart_checkbox_child);
		assertEquals("5798.0元", text(a, R.id.txt_sc_buyChart_totalPrice));
		assertEquals("共2件，为您节省800.0元", text(a, R.id.txt_sc_buyChart_total_numandprice));
		// Ticking shop 207's group box ticks its one line: 5798 + 299 = 6097.
		tick(list, 3, R.id.sc_buychart_check_group);
		assertEquals("6097.0元", text(a, R.id.txt_sc_buyChart_totalPrice));
		// Select all adds the first line: 2199 + 5798 + 299 = 8296 for 4 units, saving 400 + 800 +
		// 100 = 1300.
		a.findViewById(R.id.btn_sc_buychart_selall).performClick();
		assertEquals("8296.0元", text(a, R.id.txt_sc_buyChart_totalPrice));
		assertEquals("共4件，为您节省1300.0元", text(a, R.id.txt_sc_buyChart_total_numandprice));
		// Row 4 is below the screen, so row scrolls to it; its box shows the selection as well.
		assertTrue(((CheckBox) row(list, 4).findViewById(R.id.sc_buychart_checkbox_child)).isChecked());
		assertTrue(shownText(list).endsWith("\n智选小家电\n\n九阳豆浆机\n颜色：白色\n库存40台\n￥299.0\n￥399.0\n-\n1\n+\n"));
		// Clears every tick, then ticks the two lines to delete, which leaves the first line.
		a.findViewById(R.id.btn_sc_buychart_nselall).performClick();
		tick(list, 2, R.id.sc_buychart_checkbox_child);
		tick(list, 4, R.id.sc_buychart_checkbox_child);

		a.findViewById(R.id.btn_sc_buyChart_delete).performClick();
		// Shop 207 loses its only line, so its group goes too, leaving one group and one line.
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(shownText(list).startsWith("\n美家电器\n\n海尔冰箱 BCD-216\n"));
		// Nothing remains ticked after the delete, so the total is zero.
		assertEquals("0.0元", text(a, R.id.txt_sc_buyChart_totalPrice));
		List<JsonObject> lines = b.shop.cartLines(uid);
		assertEquals(1, lines.size());
		assertEquals(301, lines.get(0).get("product_id").getAsInt());
	}

	@Test
	public void checkoutShowsAddressLinesAndTotalsAndCallsTheShop() throws Exception {
		address("幸福路1号", "张三", "13800000002", "否");
		address("建设路2号", "李四", "13800000003", "是");
		// The second address is the default, so the confirmation has to show it rather than the
		// first.
		sixLines();
		ScBuyCartAct cart = open(ScBuyCartAct.class);
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.listView_buyChart);
		idleUntil(() -> list.getChildCount() == 4);
		// Row 1 is shop 202's first line; plus raises it from 1 to 2 units.
		View fridge = row(list, 1);
		fridge.findViewById(R.id.btn_sc_buyChart_child_jia).performClick();
		idleUntil(() -> "2".equals(text(fridge, R.id.txt_sc_buyChart_child_nums)));
		// Shop 202 comes to 2 × 2199 + 2 × 2899 + 1699 = 11895.
		tick(list, 0, R.id.sc_buychart_check_group);
		row(list, 8); // to the end: the first shop's rows leave the screen and their views show other lines
		// Position 7 is shop 206's group, whose one line of 399 brings the total to 12294; shop
		// 207 stays out.
		tick(list, 7, R.id.sc_buychart_check_group);
		assertEquals("12294.0元", text(cart, R.id.txt_sc_buyChart_totalPrice));
		cart.findViewById(R.id.btn_sc_buychart_js).performClick();

		// The confirmation is built from the intent the cart started, which carries the ticked
		// groups.
		ScDdInsureAct a = Robolectric.buildActivity(ScDdInsureAct.class, started(cart, ScDdInsureAct.class)).setup().get();
		// The default address loads after the screen opens, so the test waits for the name.
		idleUntil(() -> text(a, R.id.txt_sc_buychart_insrue_name).length() > 0);
		assertEquals("李四", text(a, R.id.txt_sc_buychart_insrue_name));
		assertEquals("13800000003", text(a, R.id.txt_sc_buychart_insrue_tel));
		assertEquals("建设路2号", text(a, R.id.txt_sc_buychart_insrue_addr));
		ExpandableListView order = (ExpandableListView) a.findViewById(R.id.buychart_insure_expandlistview);
		// Only the two ticked shops reach the order.
		assertEquals(2, order.getExpandableListAdapter().getGroupCount());
		StringBuilder rows = new StringBuilder();
		// Each position is scrolled into view first, since the order list is taller than the
		// screen.
		for (int k = 0; k < order.getCount(); k++) {
			rows.append(shownText(row(order, k)));
		}
		// A group's footer counts its units and sums price × amount, so the first shop reads 5
		// units and 11895.
		assertEquals("美家电器\n联系商家\n海尔冰箱 BCD-216\n白色\n￥2199.0\nx2\n美的空调 1.5匹\n白色\n￥2899.0\nx2\n"
				+ "小天鹅洗衣机 8公斤\n白色\n￥1699.0\nx1\n运费\n\n留言\n\n共5件 合计：\n￥11895.0\n"
				+ "洁净家政\n联系商家\n家用除螨仪\n白色\n￥399.0\nx1\n运费\n\n留言\n\n共1件 合计：\n￥399.0\n", rows.toString());

		((TextView) row(order, 0).findViewById(R.id.txt_buyChart_insure_tel)).performClick();
		// The shop's phone link asks before calling; confirming starts a call intent after a short
		// idle.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要拨打该电话吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(50);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:057188001202", dial.getDataString());
	}

	@Test
	public void emptyFieldsAndTheDefaultAddressAreRefused() throws Exception {
		// Only the name is filled, so save has to refuse with the other two fields' messages.
		ScAddr_Insert form = open(ScAddr_Insert.class);
		((EditText) form.findViewById(R.id.edt_sc_addr_insert_name)).setText("王五");
		form.findViewById(R.id.btn_sc_addr_insert_save).performClick();
		assertTrue(ShadowToast.showedToast("收获地址不能为空！"));
		assertTrue(ShadowToast.showedToast("联系电话不能为空！"));
		assertFalse(ShadowToast.showedToast("联系人姓名不能为空！"));
		// The wait gives any request time to reach the backend, so the empty store shows that none
		// was sent.
		TestSupport.idleFor(300);
		assertTrue(b.addresses.of(uid).isEmpty());

		address("幸福路1号", "张三", "13800000002", "是");
		ScAddrAct a = open(ScAddrAct.class);
		ListView list = (ListView) a.findViewById(R.id.list_sc_addr);
		idleUntil(() -> list.getChildCount() == 1);
		// Deleting the only address, which is the default, is refused, and the row stays.
		press(list, 0, R.id.btn_sc_addr_delete);
		idleUntil(() -> "默认地址不能删除！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, b.addresses.of(uid).size());
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void aShopsTickLeavesTheOtherShopsRowsUnticked() throws Exception {
		sixLines();
		ScBuyCartAct a = open(ScBuyCartAct.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listView_buyChart);
		idleUntil(() -> list.getChildCount() == 4);
		row(list, 8);
		row(list, 1); // back up: the first shop's lines now show in views that showed the second shop's
		tick(list, 4, R.id.sc_buychart_check_group);
		assertEquals("776.0元", text(a, R.id.txt_sc_buyChart_totalPrice));
		for (int k = 1; k <= 3; k++) {
			assertFalse(((CheckBox) row(list, k).findViewById(R.id.sc_buychart_checkbox_child)).isChecked());
		}
	}
}
