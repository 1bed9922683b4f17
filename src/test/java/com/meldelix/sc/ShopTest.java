/*
 * Exercises the shop screens against the local backend. The tests cover category lists, product
 * and group-buy details, and the buy overlay with its colour, size and quantity. They also cover
 * adding to the cart, buy now, shop lists, shop pages, and each screen's network failure. Screens
 * are mostly built straight from an intent by open, with URL extras built on API. Some tests post
 * an edited reply to a screen's handle as message 1 to reach cases the seeded data lacks. setUp
 * logs in one member and stores the screen size the detail screens use to size their picture rows.
 */
package com.meldelix.sc;

import static com.meldelix.TestSupport.text;
import static com.meldelix.TestSupport.started;
import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.shownText;
import static com.meldelix.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.meldelix.TestSupport;
import com.meldelix.jf.Member;
import com.meldelix.utils.MyPreferences;
import com.meldelix.main.MainAct;
import com.meldelix.main.R;
import com.meldelix.utils.BuyChart_GroupInfo_class;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The shop: categories, product and group-buy detail, cart, buy now, shops. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Base of the URLs the tests pass in the url extra, followed by a service path and query.
	 */
	static final String API = "http://app.shop.example/hgy_app_service/";

	Backend b;
	String uid;

	@Before
	public void setUp() throws Exception {
		b = TestSupport.startBackend();
		// Cart lines added from the overlay are stored for this member and read back through
		// b.shop.cartLines.
		uid = Member.login(b, "13800000001").uid;
		// the screen size MainAct stores, which the detail screens read
		MyPreferences p = MyPreferences.getPreferences();
		p.init(RuntimeEnvironment.getApplication());
		// Width 320 and height 470; the detail's picture rows are as tall as this width, so two
		// rows plus a divider measure 640 plus the divider height.
		p.SavePhone("320", "470");
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	static <T extends Activity> T open(Class<T> c, String... extras) {
		// Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		// setup takes the screen through create, start and resume, so its first request is already
		// sent when it returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The product detail, with the buy overlay opened by the view. */
	static ScSpXqAct overlay(int openWith) {
		// Tag 2 opens a product; the group-buy test uses 1 with the group endpoint.
		ScSpXqAct a = open(ScSpXqAct.class, "Tag", "2", "url", API + "product/select_product_by_id.do?id=301");
		// Waiting for the title makes sure the product reply has arrived before the overlay is
		// opened.
		idleUntil(() -> text(a, R.id.txt_sc_spxq_title).length() > 0);
		a.findViewById(openWith).performClick();
		// The overlay appears after a delay, so the test waits for its confirm button.
		idleUntil(() -> a.findViewById(R.id.btn_sc_spxq_buy_insure) != null);
		return a;
	}

	/** The product detail, with the buy overlay opened by the view and a colour and 2 chosen. */
	static ScSpXqAct buyOverlay(int openWith) {
		ScSpXqAct a = overlay(openWith);
		AdapterView<?> colours = (AdapterView<?>) a.findViewById(R.id.sc_spxq_buy_gridview_ys);
		// Product 301 offers two colours; the second is chosen, and plus raises the quantity to 2
		// before confirming.
		assertEquals(2, colours.getCount());
		colours.performItemClick(null, 1, 1);
		a.findViewById(R.id.btn_sc_spxq_buy_jia).performClick();
		a.findViewById(R.id.btn_sc_spxq_buy_insure).performClick();
		return a;
	}

	@Test
	public void categoryShowsItsListAndSubCategory() {
		// Starts from the main screen, then builds the category screen from the intent the tile
		// started.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.sc_jd).performClick();
		ScSpAct a = Robolectric.buildActivity(ScSpAct.class, started(main, ScSpAct.class)).setup().get();
		MyGridView grid = (MyGridView) a.findViewById(R.id.splb_gridview);
		idleUntil(() -> grid.getChildCount() == 6);
		assertEquals("家电", text(a, R.id.txt_sclb_title));
		assertTrue(shownText(grid).startsWith("海尔冰箱 BCD-216\n￥2199\n"));

		// Opens the sub-category panel. Choosing its third entry closes the panel, which removes
		// jj_lb1, and reloads the grid with three products.
		a.findViewById(R.id.layout_scjj_categry).performClick();
		idleUntil(() -> a.findViewById(R.id.jj_lb3) != null);
		assertEquals("小家电", text(a, R.id.jj_lb3));
		a.findViewById(R.id.jj_lb3).performClick();
		idleUntil(() -> grid.getChildCount() == 3);
		assertEquals("小家电", text(a, R.id.txt_sclb_title));
		assertEquals("九阳豆浆机\n￥299\n飞利浦电吹风\n￥159\n家用除螨仪\n￥399\n", shownText(grid));
		assertNull(a.findViewById(R.id.jj_lb1));

		// Item 1 of the sub-category is product 304, opened as a product with Tag 2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent detail = started(a, ScSpXqAct.class);
		assertEquals("2", detail.getStringExtra("Tag"));
		assertEquals(API + "product/select_product_by_id.do?id=304", detail.getStringExtra("url"));
	}

	@Test
	public void groupBuyDetailShowsPricesTimesAndShop() {
		// The group endpoint with Tag 1 shows a group buy: its price, the original price, its
		// start and end, the join count and the shop's address.
		ScSpXqAct a = open(ScSpXqAct.class, "Tag", "1", "url", API + "group/select_group_by_id.do?id=402");
		idleUntil(() -> text(a, R.id.txt_sc_spxq_title).length() > 0);
		assertEquals("烤鱼四人餐...", text(a, R.id.txt_sc_spxq_title));
		assertEquals("168", text(a, R.id.txt_sc_spxq_xq_Zcost1));
		assertEquals("￥256", text(a, R.id.txt_spxq_xq_Ycost1));
		assertTrue(text(a, R.id.txt_sc_spxq_startdate).startsWith("2026-12-0"));
		assertTrue(text(a, R.id.txt_sc_spxq_enddate).startsWith("2027-01-0"));
		assertEquals("21人已参加", text(a, R.id.txt_sc_spxq_count));
		assertEquals("幸福路12号", text(a, R.id.txt_spxq_xq_addr));
		// A group buy shows the first badge but not the points badge.
		assertTrue(a.findViewById(R.id.txt_sc_spxq_three).isShown());
		assertFalse(a.findViewById(R.id.txt_sc_spxq_jifen).isShown());
		ListView images = (ListView) a.findViewById(R.id.sc_spxq_listview);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(2 * 320 + images.getDividerHeight(), images.getLayoutParams().height); // rows are phoneX tall

		a.findViewById(R.id.txt_sc_spxq_Todp).performClick();
		Intent shop = started(a, ScDpXqAct.class);
		assertEquals("2", shop.getStringExtra("Tag"));
		// The shop page opens for this group buy's shop, with Tag 2.
		assertEquals("201", shop.getStringExtra("ID"));
	}

	@Test
	public void productDetailShowsTheBadgesOfItsOwnFlags() {
		ScSpXqAct wardrobe = open(ScSpXqAct.class, "Tag", "2", "url", API + "product/select_product_by_id.do?id=313");
		idleUntil(() -> text(wardrobe, R.id.txt_sc_spxq_title).length() > 0);
		assertEquals("三包\n承诺\n绝对\n正品\n全国\n联保\n七天\n退货\n", // give_points 0
				shownText((View) wardrobe.findViewById(R.id.txt_sc_spxq_three).getParent()));
		// Each badge image follows its product's flags: this one hides image 2 and shows image 4.
		assertFalse(wardrobe.findViewById(R.id.sc_spxq_img2).isShown());
		assertTrue(wardrobe.findViewById(R.id.sc_spxq_img4).isShown());

		ScSpXqAct sheets = open(ScSpXqAct.class, "Tag", "2", "url", API + "product/select_product_by_id.do?id=311");
		idleUntil(() -> text(sheets, R.id.txt_sc_spxq_title).length() > 0);
		assertEquals("赠送\n积分\n绝对\n正品\n七天\n退货\n", // guarantee 0, three_pack 0
				shownText((View) sheets.findViewById(R.id.txt_sc_spxq_three).getParent()));
		// This product hides images 1 and 4, which the wardrobe showed.
		assertFalse(sheets.findViewById(R.id.sc_spxq_img1).isShown());
		assertFalse(sheets.findViewById(R.id.sc_spxq_img4).isShown());
	}

	@Test
	public void addToCartStoresTheLine() {
		ScSpXqAct a = buyOverlay(R.id.txt_sc_spxq_gwc);
		// The overlay closes once the line is stored; the 100 ms lets the close run before the
		// check.
		idleUntil(() -> "恭喜您成功加入购物车！".equals(ShadowToast.getTextOfLatestToast()));
		idleFor(100);
		assertNull(a.findViewById(R.id.btn_sc_spxq_buy_insure));
		List<JsonObject> lines = b.shop.cartLines(uid);
		assertEquals(1, lines.size());
		assertEquals(301, lines.get(0).get("product_id").getAsInt());
		// The amount and the second colour come from buyOverlay; the merchant comes from the
		// product.
		assertEquals(2, lines.get(0).get("amount").getAsInt());
		assertEquals("金色", lines.get(0).get("product_color_text").getAsString());
		assertEquals(202, lines.get(0).get("merchant").getAsInt());
	}

	@Test
	public void confirmWithASizeButNoColourSendsNothing() {
		ScSpXqAct a = overlay(R.id.txt_sc_spxq_gwc);
		((AdapterView<?>) a.findViewById(R.id.sc_spxq_buy_gridview_gg)).performItemClick(null, 0, 0);
		assertEquals("请选择颜色！", text(a, R.id.txt_sc_spxq_buy_notic));
		a.findViewById(R.id.btn_sc_spxq_buy_insure).performClick();
		idleFor(300);
		assertTrue(a.findViewById(R.id.btn_sc_spxq_buy_insure).isShown());
		assertEquals("请选择颜色！", text(a, R.id.txt_sc_spxq_buy_notic));
		assertTrue(b.shop.cartLines(uid).isEmpty());
	}

	@Test
	public void buyNowConfirmsTheChosenProduct() {
		ScSpXqAct a = buyOverlay(R.id.btn_sc_spxq_buy);
		Intent order = started(a, ScDdInsureAct.class);
		// Buy now passes the order as an array of shop groups; the one shop holds the chosen line.
		BuyChart_GroupInfo_class shop = (BuyChart_GroupInfo_class) ((Object[]) order.getSerializableExtra("groupinfos"))[0];
		assertEquals("美家电器", shop.getMername());
		assertEquals(2, shop.getChildItem(0).getAmount());
		assertEquals("金色", shop.getChildItem(0).getProduct_color_text());
		ScDdInsureAct confirm = Robolectric.buildActivity(ScDdInsureAct.class, order).setup().get();
		String shown = shownText(confirm.findViewById(R.id.buychart_insure_expandlistview));
		assertTrue(shown, shown.contains("美家电器\n"));
		assertTrue(shown, shown.contains("海尔冰箱 BCD-216\n金色\n￥2199.0\nx2\n"));
		// The footer multiplies price by amount: 2 × 2199 = 4398.
		assertTrue(shown, shown.contains("共2件 合计：\n￥4398.0\n"));
	}

	@Test
	public void recommendedTileListsItsShops() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		NetworkImageView tile = (NetworkImageView) main.findViewById(R.id.img_sc_tj1);
		// The tile's image URL is set only once the main screen's data arrives, so the click waits
		// for it.
		idleUntil(() -> tile.getImageURL() != null);
		tile.performClick();
		ScDpAct a = Robolectric.buildActivity(ScDpAct.class, started(main, ScDpAct.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.sc_dp_listview);
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("美家电器\n进店\n智选小家电\n进店\n", shownText(list));
		View row = list.getChildAt(0);
		assertEquals("http://file.example/upload/product/302a.jpg",
				((NetworkImageView) row.findViewById(R.id.dp_neimg_img2)).getImageURL());
		// The second shop has fewer than three products, so its third image is hidden.
		assertFalse(list.getChildAt(1).findViewById(R.id.dp_neimg_img3).isShown());

		row.findViewById(R.id.dp_neimg_img2).performClick();
		// Clicking starts the detail only after some work, so the test waits for the started
		// intent.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("http://app.example/app_service/product/select_product_by_id.do?id=302",
				started(a, ScSpXqAct.class).getStringExtra("url"));
		row.findViewById(R.id.layout_sc_todp).performClick();
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("202", started(a, ScDpXqAct.class).getStringExtra("ID"));

		// a shop with no products is entered all the same
		main.findViewById(R.id.img_sc_tj4).performClick();
		// Tile 4 lists one shop without products; its row still enters the shop.
		ScDpAct food = TestSupport.next(main, ScDpAct.class);
		ListView shops = (ListView) food.findViewById(R.id.sc_dp_listview);
		idleUntil(() -> shops.getChildCount() == 1);
		assertEquals("鲜味坊\n进店\n", shownText(shops));
		shops.getChildAt(0).findViewById(R.id.layout_sc_todp).performClick();
		assertEquals("201", started(food, ScDpXqAct.class).getStringExtra("ID"));
		// a row with products, recycled for that shop, keeps no product of the other shop
		shops.getAdapter().getView(0, row, shops);
		// Rebinding the earlier row to the product-less shop clears its image URL; clicking that
		// image then opens nothing, while entering opens the new shop.
		assertNull(((NetworkImageView) row.findViewById(R.id.dp_neimg_img1)).getImageURL());
		row.findViewById(R.id.dp_neimg_img1).performClick();
		idleFor(200);
		assertNull(shadowOf(a).peekNextStartedActivity());
		row.findViewById(R.id.layout_sc_todp).performClick();
		assertEquals("201", started(food, ScDpXqAct.class).getStringExtra("ID"));
	}

	@Test
	public void shopListShowsAShopWhoseProductHasNoPicture() throws Exception {
		ScDpAct a = open(ScDpAct.class, "Tag", "2", "url", API + "merchant/select_merchant_list.do?lasttime=0&ad_no=0");
		// The screen's own first reply is left alone; the test then posts its own reply, with the
		// first shop's first product picture blanked.
		idleFor(300);
		JsonObject reply = Member.call("merchant/select_merchant_list.do", "lasttime", "0", "ad_no", "1004");
		JsonObject shop = reply.getAsJsonArray("datas").get(0).getAsJsonObject();
		shop.getAsJsonArray("list_product").get(0).getAsJsonObject().addProperty("thumb", "");
		// Delivers the edited reply to the screen's handle as message 1, which the screen renders
		// like a fetched list.
		a.handle.sendMessage(a.handle.obtainMessage(1, reply.toString()));
		ListView list = (ListView) a.findViewById(R.id.sc_dp_listview);
		idleUntil(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		// A blank thumb leaves the first image URL unset while the second product keeps its
		// picture; the blank image still opens product 301.
		assertNull(((NetworkImageView) row.findViewById(R.id.dp_neimg_img1)).getImageURL());
		assertEquals("http://file.example/upload/product/302a.jpg",
				((NetworkImageView) row.findViewById(R.id.dp_neimg_img2)).getImageURL());
		row.findViewById(R.id.dp_neimg_img1).performClick();
		assertEquals("http://app.example/app_service/product/select_product_by_id.do?id=301",
				started(a, ScSpXqAct.class).getStringExtra("url"));
	}

	@Test
	public void shopShowsItsProducts() throws Exception {
		ScDpXqAct a = open(ScDpXqAct.class, "Tag", "2", "ID", "204");
		MyGridView grid = (MyGridView) a.findViewById(R.id.sc_dpxq_gridviews);
		idleUntil(() -> grid.getChildCount() == 4);
		assertEquals("优材建材", text(a, R.id.txt_sc_dpxq_title));
		assertEquals("优材建材", text(a, R.id.txt_sc_dpxq_title1));
		assertTrue(shownText(grid).startsWith("集成吊顶铝扣板\n￥85\n￥110\n"));
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("http://app.example/app_service/product/select_product_by_id.do?id=324",
				started(a, ScSpXqAct.class).getStringExtra("url"));

		// a shop without a logo
		JsonObject reply = Member.call("merchant/select_merchant.do", "id", "204", "tag", "2", "create_time", "0");
		// A reply with a blank logo still shows the shop's title.
		reply.getAsJsonObject("datas").addProperty("logo", "");
		a.handle.sendMessage(a.handle.obtainMessage(1, reply.toString()));
		idleFor(100);
		assertEquals("优材建材", text(a, R.id.txt_sc_dpxq_title));
	}

	@Test
	public void productDetailWithoutOrWithABlankImagePath() throws Exception {
		// The screen is opened for id 0 and then handed product 301's reply with its thumb edited.
		ScSpXqAct a = open(ScSpXqAct.class, "Tag", "2", "url", API + "product/select_product_by_id.do?id=0");
		idleFor(300);
		JsonObject reply = Member.call("product/select_product_by_id.do", "id", "301");
		JsonObject product = reply.getAsJsonArray("datas").get(0).getAsJsonObject();
		product.addProperty("thumb", "");
		a.handle.sendMessage(a.handle.obtainMessage(1, reply.toString()));
		idleFor(100);
		assertEquals("海尔冰箱 BCD-216", text(a, R.id.txt_sc_spxq_title));
		// An empty thumb leaves the picture list without an adapter.
		assertNull(((ListView) a.findViewById(R.id.sc_spxq_listview)).getAdapter());

		product.addProperty("thumb", "./upload/product/301a.jpg;;./upload/product/301b.jpg");
		a.handle.sendMessage(a.handle.obtainMessage(1, reply.toString()));
		idleFor(100);
		ListView images = (ListView) a.findViewById(R.id.sc_spxq_listview);
		assertEquals(2, images.getAdapter().getCount());
		// The empty entry between the separators is dropped, which leaves two pictures.
		assertEquals("http://file.mall.example/upload/product/301b.jpg", images.getAdapter().getItem(1));
	}

	@Test
	public void addToCartKeepsTheChosenSize() {
		ScSpXqAct a = overlay(R.id.txt_sc_spxq_gwc);
		((AdapterView<?>) a.findViewById(R.id.sc_spxq_buy_gridview_ys)).performItemClick(null, 1, 1);
		((AdapterView<?>) a.findViewById(R.id.sc_spxq_buy_gridview_gg)).performItemClick(null, 1, 1);
		a.findViewById(R.id.btn_sc_spxq_buy_insure).performClick();
		idleUntil(() -> "恭喜您成功加入购物车！".equals(ShadowToast.getTextOfLatestToast()));
		// Colour and size are stored together in the colour text, separated by a space.
		assertEquals("金色 258升", b.shop.cartLines(uid).get(0).get("product_color_text").getAsString());
		ScBuyCartAct cart = open(ScBuyCartAct.class);
		// The cart screen shows the combined text after its colour label.
		idleUntil(() -> shownText(cart.getWindow().getDecorView()).contains("颜色：金色 258升"));

		// buy now carries it on to the order too
		a.findViewById(R.id.btn_sc_spxq_buy).performClick();
		// The overlay from the cart add has closed, so buy now opens a new one.
		idleUntil(() -> a.findViewById(R.id.btn_sc_spxq_buy_insure) != null);
		((AdapterView<?>) a.findViewById(R.id.sc_spxq_buy_gridview_ys)).performItemClick(null, 0, 0);
		((AdapterView<?>) a.findViewById(R.id.sc_spxq_buy_gridview_gg)).performItemClick(null, 0, 0);
		a.findViewById(R.id.btn_sc_spxq_buy_insure).performClick();
		Intent order = started(a, ScDdInsureAct.class);
		BuyChart_GroupInfo_class shop = (BuyChart_GroupInfo_class) ((Object[]) order.getSerializableExtra("groupinfos"))[0];
		// The first colour with the first size gives the order line's text.
		assertEquals("银色 216升", shop.getChildItem(0).getProduct_color_text());
	}

	@Test
	public void aClearedQuantityIsNeitherCountedNorSent() {
		ScSpXqAct a = overlay(R.id.btn_sc_spxq_buy);
		((AdapterView<?>) a.findViewById(R.id.sc_spxq_buy_gridview_ys)).performItemClick(null, 1, 1);
		EditText count = (EditText) a.findViewById(R.id.edt_sc_spxq_buy_count);
		// An empty count acts as zero: plus makes it 1, and minus leaves it empty.
		count.setText("");
		a.findViewById(R.id.btn_sc_spxq_buy_jia).performClick();
		assertEquals("1", count.getText().toString());
		count.setText("");
		a.findViewById(R.id.btn_sc_spxq_buy_jian).performClick();
		assertEquals("", count.getText().toString());
		// Confirming with no quantity starts nothing and keeps the overlay open.
		a.findViewById(R.id.btn_sc_spxq_buy_insure).performClick();
		idleFor(300);
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertTrue(a.findViewById(R.id.btn_sc_spxq_buy_insure).isShown());
	}

	@Test
	public void overlaysOpenOnceForADoubleTapAndClose() {
		ScSpXqAct detail = open(ScSpXqAct.class, "Tag", "2", "url", API + "product/select_product_by_id.do?id=301");
		idleUntil(() -> text(detail, R.id.txt_sc_spxq_title).length() > 0);
		// Two quick taps open a single overlay, which close removes; the 300 ms lets the opening
		// settle before the close.
		detail.findViewById(R.id.txt_sc_spxq_gwc).performClick();
		detail.findViewById(R.id.txt_sc_spxq_gwc).performClick();
		idleUntil(() -> detail.findViewById(R.id.sc_spxq_buy_close) != null);
		idleFor(300);
		detail.findViewById(R.id.sc_spxq_buy_close).performClick();
		idleFor(100);
		assertNull(detail.findViewById(R.id.sc_spxq_buy_close));

		ScSpAct list = open(ScSpAct.class, "Tag", "2", "tag", "1", "url", API + "product/select_plist.do?create_time=0&tag=1&isnew=1");
		list.findViewById(R.id.layout_scjj_categry).performClick();
		// Two taps open the category panel once; a third tap closes it.
		list.findViewById(R.id.layout_scjj_categry).performClick();
		idleUntil(() -> list.findViewById(R.id.jj_lb1) != null);
		list.findViewById(R.id.layout_scjj_categry).performClick();
		idleFor(100);
		assertNull(list.findViewById(R.id.jj_lb1));
	}

	@Test
	public void recreatedScreensDropTheirOverlayAndOpenItAgain() {
		Intent i = new Intent().putExtra("Tag", "2").putExtra("url", API + "product/select_product_by_id.do?id=301");
		ActivityController<ScSpXqAct> detail = Robolectric.buildActivity(ScSpXqAct.class, i).setup();
		idleUntil(() -> text(detail.get(), R.id.txt_sc_spxq_title).length() > 0);
		detail.get().findViewById(R.id.txt_sc_spxq_gwc).performClick();
		idleUntil(() -> detail.get().findViewById(R.id.sc_spxq_buy_close) != null);
		// Recreating the screen drops the overlay, and a new tap opens it again.
		detail.recreate();
		idleUntil(() -> text(detail.get(), R.id.txt_sc_spxq_title).length() > 0);
		assertNull(detail.get().findViewById(R.id.sc_spxq_buy_close));
		detail.get().findViewById(R.id.txt_sc_spxq_gwc).performClick();
		idleUntil(() -> detail.get().findViewById(R.id.sc_spxq_buy_close) != null);

		i = new Intent().putExtra("Tag", "2").putExtra("tag", "1").putExtra("url", API + "product/select_plist.do?create_time=0&tag=1&isnew=1");
		ActivityController<ScSpAct> list = Robolectric.buildActivity(ScSpAct.class, i).setup();
		list.get().findViewById(R.id.layout_scjj_categry).performClick();
		idleUntil(() -> list.get().findViewById(R.id.jj_lb1) != null);
		// Recreating the list drops its open panel in the same way, and a new tap reopens it.
		list.recreate();
		idleFor(100);
		assertNull(list.get().findViewById(R.id.jj_lb1));
		list.get().findViewById(R.id.layout_scjj_categry).performClick();
		idleUntil(() -> list.get().findViewById(R.id.jj_lb1) != null);

		// left before the overlay comes (half a second after the tap)
		detail.get().findViewById(R.id.img_sc_cpxq_back).performClick();
		// Each screen is left or destroyed before its delayed overlay step runs; the 1 s idle lets
		// those steps run against destroyed screens without throwing.
		detail.get().findViewById(R.id.txt_sc_spxq_gwc).performClick();
		detail.pause().stop().destroy();
		list.get().findViewById(R.id.layout_scjj_categry).performClick();
		list.get().findViewById(R.id.layout_scjj_categry).performClick();
		list.get().findViewById(R.id.img_scjj_back).performClick();
		list.pause().stop().destroy();
		idleFor(1000);
	}

	@Test
	public void networkErrorShowsToastAndClosesTheDialog() {
		// With the backend stopped, every screen's first request fails.
		TestSupport.stopBackend();
		Runnable[] opens = {
				() -> open(ScSpAct.class, "Tag", "2", "tag", "1", "url", API + "product/select_plist.do?create_time=0&tag=1&isnew=1"),
				() -> open(ScDpAct.class, "Tag", "2", "url", API + "merchant/select_merchant_list.do?lasttime=0&ad_no=1004"),
				() -> open(ScDpXqAct.class, "Tag", "2", "ID", "204"),
				() -> open(ScSpXqAct.class, "Tag", "2", "url", API + "product/select_product_by_id.do?id=301"),
				() -> open(ScBuyCartAct.class) };
		for (Runnable o : opens) {
			// Clears the previous screen's toast, so the wait needs this screen's own toast.
			ShadowToast.reset();
			o.run();
			idleUntil(() -> "当前网络不给力哦！".equals(ShadowToast.getTextOfLatestToast()));
			// Any loading dialog is closed again after the failure.
			assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
