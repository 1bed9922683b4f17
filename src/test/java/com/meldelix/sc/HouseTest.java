/*
 * Checks the house listing and its detail screen against the local backend. The tests cover the
 * list's first page, paging by pulling up, recovery after a failed page, and the detail's fields,
 * pictures and call dialog. They also cover how these screens and the training screens behave with
 * the backend stopped. openList reaches the list the way a member does and waits until its first
 * page is in the adapter; tests page or open rows from there. Pictures are checked as the URLs set
 * on NetworkImageView, not as loaded images.
 */
package com.meldelix.sc;

import static com.meldelix.TestSupport.pull;
import static com.meldelix.TestSupport.text;
import static com.meldelix.TestSupport.next;
import static com.meldelix.TestSupport.fromMainAct;
import static com.meldelix.TestSupport.idleFor;
import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.meldelix.TestSupport;
import com.meldelix.jf.Member;
import com.meldelix.jy.JyPxAct;
import com.meldelix.jy.JyPx_XxAct;
import com.meldelix.main.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HouseTest {

	@Before
	public void setUp() throws Exception {
		// Each test gets its own backend; some stop and restart it partway to simulate losing the
		// network.
		TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	/** Home tab's shop page → house tile → ScFcAct, with its first page shown. */
	ScFcAct openList() {
		ScFcAct act = fromMainAct(R.id.rad_home, R.id.sc_fc, ScFcAct.class);
		ListView list = (ListView) act.findViewById(R.id.sc_fc_listview);
		// The adapter is set only when the first reply arrives; the extra 100 ms lets the rows lay
		// out.
		idleUntil(() -> list.getAdapter() != null);
		idleFor(100);
		return act;
	}

	@Test
	public void listShowsNewestFirstAndPullUpLoadsOlder() {
		ScFcAct act = openList();
		ListView list = (ListView) act.findViewById(R.id.sc_fc_listview);
		// The first page holds five listings, newest first.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		String shown = shownText(row);
		for (String s : new String[] { "阳光花园三室两厅精装出租", "王先生", "120㎡", "3500元/月", "阳光花园2号楼1单元", "2026-12-15", "住宅" }) {
			assertTrue(s, shown.contains(s));
		}
		assertEquals("http://file.service.example./upload/house/h1a.jpg",
				((NetworkImageView) row.findViewById(R.id.img_sc_fc)).getImageURL());
		assertTrue(shownText(list.getChildAt(1)).contains("商铺"));
		assertTrue(shownText(list.getChildAt(3)).contains("写字楼"));
		// A listing without a picture leaves the image URL unset.
		assertNull(((NetworkImageView) list.getChildAt(3).findViewById(R.id.img_sc_fc)).getImageURL());

		// Paging is pulled from the list's end, so the list is moved to position 4 first.
		list.setSelection(4);
		idleFor(100);
		// A negative distance drags upwards; the test idles 1100 ms, then waits for the two older
		// listings to be appended after the five.
		pull(act.findViewById(R.id.sc_fc_pull_refresh_view), -300);
		idleFor(1100);
		idleUntil(() -> list.getAdapter().getCount() == 7);
		assertEquals("四室两厅大平层", ((Map<?, ?>) list.getAdapter().getItem(5)).get("send_title"));
		assertEquals("小区底商招租", ((Map<?, ?>) list.getAdapter().getItem(6)).get("send_title"));
		// after paging, a row of either page opens its own house
		for (int i : new int[] { 0, 6 }) {
			// Row 6 comes from the second page; opening it shows its own title, so rows and data
			// stay matched after paging.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(((Map<?, ?>) list.getAdapter().getItem(i)).get("send_title"),
					text(next(act, ScFcXqAct.class), R.id.txt_sc_fcxq_content));
		}
		// a row recycled for the listing without a picture shows none
		View recycled = list.getAdapter().getView(3, list.getChildAt(0), list);
		assertNull(((NetworkImageView) recycled.findViewById(R.id.img_sc_fc)).getImageURL());
	}

	@Test
	public void aFailedPullUpEndsSoThatTheNextOneLoads() throws Exception {
		ScFcAct act = openList();
		ListView list = (ListView) act.findViewById(R.id.sc_fc_listview);
		list.setSelection(4);
		idleFor(100);
		// Stopping the backend makes the page request fail.
		TestSupport.stopBackend();
		pull(act.findViewById(R.id.sc_fc_pull_refresh_view), -300);
		idleUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the footer returns to its pull-up prompt, and the second pull can then
		// start a new request.
		assertEquals("上拉加载更多", text(act, R.id.pull_to_load_text));
		TestSupport.startBackend();
		pull(act.findViewById(R.id.sc_fc_pull_refresh_view), -300);
		idleUntil(() -> list.getAdapter().getCount() == 7);
	}

	@Test
	public void detailSkipsAnEmptyImagePath() throws Exception {
		// Fetches the list's first page, then gives its first listing a picture path with an empty
		// entry between two paths.
		JsonObject reply = Member.call("house/select_hlist.do", "create_time", "0", "tag", "1", "isnew", "1");
		reply.getAsJsonArray("datas").get(0).getAsJsonObject().addProperty("thumb", "./upload/house/h1a.jpg;;./upload/house/h1b.jpg");
		// The detail reads the whole reply plus the position as a string extra.
		Intent i = new Intent().putExtra("infos", reply.toString()).putExtra("pos", "0");
		ScFcXqAct xq = Robolectric.buildActivity(ScFcXqAct.class, i).setup().get();
		ListView imgs = (ListView) xq.findViewById(R.id.sc_fcxq_listview);
		// The empty entry between the separators is skipped, which leaves two pictures.
		assertEquals(2, imgs.getAdapter().getCount());
		assertEquals("http://file.example/upload/house/h1b.jpg", imgs.getAdapter().getItem(1));
	}

	@Test
	public void rowOpensDetailAndCalls() {
		ScFcAct act = openList();
		ListView list = (ListView) act.findViewById(R.id.sc_fc_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ScFcXqAct xq = next(act, ScFcXqAct.class);
		assertEquals("阳光花园三室两厅精装出租", text(xq, R.id.txt_sc_fcxq_content));
		assertEquals("2026-12-15", text(xq, R.id.txt_sc_fcxq_time));
		assertEquals("押一付三", text(xq, R.id.txt_sc_fcxq_zf));
		assertEquals("3室2厅1厨1卫", text(xq, R.id.txt_sc_fcxq_ts));
		assertEquals("120㎡", text(xq, R.id.txt_sc_fcxq_mj));
		assertEquals("8/18层", text(xq, R.id.txt_sc_fcxq_lc));
		assertEquals("面向南北", text(xq, R.id.txt_sc_fcxq_face));
		assertEquals("王先生", text(xq, R.id.txt_sc_fcxq_name));
		// The two tags get different backgrounds.
		assertEquals(R.drawable.sc_fc_bg, shadowOf(xq.findViewById(R.id.txt_sc_fcxq_bad).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.sc_fc_bg1, shadowOf(xq.findViewById(R.id.txt_sc_fcxq_mq).getBackground()).getCreatedFromResId());
		assertEquals("http://file.example./upload/house/h1a.jpg",
				((NetworkImageView) xq.findViewById(R.id.img_sc_fcxq_netimg)).getImageURL());
		ListView imgs = (ListView) xq.findViewById(R.id.sc_fcxq_listview);
		// This listing's picture path holds three entries, all of them shown in the list.
		assertEquals(3, imgs.getAdapter().getCount());
		assertEquals("http://file.example/upload/house/h1c.jpg", imgs.getAdapter().getItem(2));

		// Calling asks for confirmation first; the looper is idled so the call intent gets
		// started.
		xq.findViewById(R.id.layout_sc_fcxq_call).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要拨打该电话吗？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(xq).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13812340001", call.getDataString());
	}

	@Test
	public void networkErrors() {
		// With the backend down from the start, the first load fails.
		TestSupport.stopBackend();
		ScFcAct fc = Robolectric.buildActivity(ScFcAct.class).setup().get();
		idleUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a pull-up with no rows shown ends without a request
		pull(fc.findViewById(R.id.sc_fc_pull_refresh_view), -300);
		// With no rows there is nothing to page from; after the wait the footer shows its prompt
		// again.
		idleFor(1300);
		assertEquals("上拉加载更多", text(fc, R.id.pull_to_load_text));

		// the training screens show nothing on a network error, and keep running
		JyPxAct jy = Robolectric.buildActivity(JyPxAct.class).setup().get();
		Intent i = new Intent().putExtra("id", "1").putExtra("eduName", "启航英语培训中心").putExtra("eduImage", "qh1.jpg");
		JyPx_XxAct xx = Robolectric.buildActivity(JyPx_XxAct.class, i).setup().get();
		idleFor(500);
		// The training list never gets an adapter, and its detail keeps the name from the intent
		// but shows no text.
		assertNull(((ListView) jy.findViewById(R.id.list_jy)).getAdapter());
		assertEquals("", text(xx, R.id.txt_jy_xx));
		assertEquals("启航英语培训中心", text(xx, R.id.txt_jyxx_title));
	}
}
