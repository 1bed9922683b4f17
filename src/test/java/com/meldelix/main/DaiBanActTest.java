package com.meldelix.main;

import static com.meldelix.TestSupport.idleFor;
import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.meldelix.TestSupport;
import com.meldelix.jf.JfReHfAct;
import com.meldelix.jf.JfSeeRoomAct;
import com.meldelix.jf.Jf_PjAct;
import com.meldelix.jf.Member;
import com.zxing.activity.CaptureActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DaiBanActTest {

	Backend backend;
	Member m;
	MainAct main;
	ListView list;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	/** MainAct with its to-do tab checked. */
	void open() {
		main = Robolectric.buildActivity(MainAct.class).setup().get();
		tab();
	}

	void tab() {
		((RadioButton) main.findViewById(R.id.rad_db)).performClick();
		idleFor(100);
		list = (ListView) main.findViewById(R.id.list_daiban);
	}

	/** Row i of the list, scrolled into view. */
	View row(int i) {
		idleUntil(() -> list.getCount() > i);
		list.setSelection(i);
		idleUntil(() -> list.getFirstVisiblePosition() <= i && list.getLastVisiblePosition() >= i);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** A finger pulling the list dy pixels down (or up, dy < 0), then let go. */
	void pull(int dy) {
		View v = main.findViewById(R.id.daiban_pullToRefreshView1);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 400, 400 + dy / 10, 400 + dy, 400 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	static String seconds(LocalDate day) {
		return "" + day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** A handover booking of the room on the day, moved on by the calls (path, params...); its id. */
	String book(int room, LocalDate day, String[]... calls) throws Exception {
		Member.call("submit/sub1.do", "uid", m.uid, "password", m.password, "card", "330102199001011234",
				"name", "张三", "area_ids", "" + room, "area_name", "东区-" + room, "date", seconds(day));
		JsonArray mine = Member.call("submit/select_submit_by_uid.do", "uid", m.uid, "password", m.password)
				.getAsJsonArray("datas");
		String id = mine.get(mine.size() - 1).getAsJsonObject().get("id").getAsString();
		for (String[] c : calls) {
			String[] q = new String[c.length + 5];
			q[0] = "uid"; q[1] = m.uid; q[2] = "password"; q[3] = m.password; q[4] = "bid";
			q[5] = id;
			System.arraycopy(c, 1, q, 6, c.length - 1);
			Member.call(c[0], q);
		}
		return id;
	}

	static final String[] SCAN = { "submit/sub2.do", "wnum", "JF1001" };
	static final String[] REFUSE = { "submit/sub5.do", "refusal_reason", "卫生间漏水" };

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** Title, then which of close, sl and next show. */
	static String state(View row) {
		return text(row, R.id.txt_daiban_tetle) + " " + row.findViewById(R.id.layout_daiban_close).isShown()
				+ row.findViewById(R.id.layout_daiban_sl).isShown() + row.findViewById(R.id.layout_daiban_next).isShown();
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
		idleFor(100);
	}

	Intent started() {
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listOfOpenWork() throws Exception {
		m = Member.login(backend, "13800000011");
		LocalDate today = LocalDate.now();
		String id = book(1101, today);
		open();
		View row = row(0);
		assertEquals("现场扫描 truefalsetrue", state(row));
		assertEquals(id, text(row, R.id.txt_daiban_No));
		assertEquals("东区-1101", text(row, R.id.txt_daiban_address));
		assertEquals("3260元", text(row, R.id.txt_daiban_mny));
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		assertEquals(today.format(f), text(row, R.id.txt_daiban_date_yy));
		assertEquals(today.plusDays(7).format(f), text(row, R.id.txt_daiban_date_jz));
		assertEquals("剩余:7天", text(row, R.id.txt_daiban_date_sy));

		// back on the tab: the cached list, without the stand-in
		TestSupport.stopBackend();
		((RadioButton) main.findViewById(R.id.rad_sz)).performClick();
		tab();
		assertEquals(id, text(row(0), R.id.txt_daiban_No));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullToRefresh() throws Exception {
		m = Member.login(backend, "13800000012");
		String id = book(1101, LocalDate.now().plusDays(1), SCAN, REFUSE);
		open();
		assertEquals("处理问题 falsetruefalse", state(row(0)));
		click(row(0), R.id.layout_daiban_sl);
		assertEquals("问题解决中，请耐心等待！", ShadowToast.getTextOfLatestToast());

		Member.call("submit/update_reply.do", "bid", id, "work_reply", "已安排维修");
		pull(600);
		idleUntil(() -> state(row(0)).equals("已回复 falsefalsetrue"));
		assertTrue(shownText(main.findViewById(R.id.daiban_pullToRefreshView1)).contains("更新于："));

		Member.call("submit/sub3.do", "uid", m.uid, "password", m.password, "bid", id);
		pull(-600);
		idleUntil(() -> state(row(0)).equals("评价 truefalsetrue"));
	}

	@Test
	public void deleteHandover() throws Exception {
		m = Member.login(backend, "13800000013");
		String kept = book(1101, LocalDate.now().plusDays(1));
		String gone = book(1102, LocalDate.now().plusDays(2));
		open();
		View row = row(1);
		assertEquals(gone, text(row, R.id.txt_daiban_No));
		click(row, R.id.layout_daiban_close);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("您确定要删除该记录吗？", dialog.getMessage().toString());
		assertFalse(dialog.isCancelable());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowToast.showedToast("删除成功!"));
		assertEquals(1, backend.handovers.booking(Integer.parseInt(gone)).get("closed").getAsInt());
		idleUntil(() -> list.getCount() == 1);
		assertEquals(kept, text(row(0), R.id.txt_daiban_No));
	}

	@Test
	public void continueHandover() throws Exception {
		m = Member.login(backend, "13800000014");
		LocalDate day = LocalDate.now().plusDays(1);
		String scan = book(1101, day);
		String see = book(1102, day, SCAN);
		String rate = book(1103, day, SCAN, new String[] { "submit/sub3.do" });
		String reply = book(1104, day.plusDays(1), SCAN, REFUSE);
		Member.call("submit/update_reply.do", "bid", reply, "work_reply", "已安排维修");
		open();

		click(row(0), R.id.layout_daiban_next);
		Intent next = started();
		assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(scan, next.getStringExtra("id"));
		assertEquals(m.uid, next.getStringExtra("uid"));
		assertEquals(m.password, next.getStringExtra("pwd"));

		click(row(1), R.id.layout_daiban_next);
		next = started();
		assertEquals(JfSeeRoomAct.class.getName(), next.getComponent().getClassName());
		assertEquals(see, next.getStringExtra("id"));
		assertEquals("王磊 13900001111 JF1001", next.getStringExtra("wname") + " " + next.getStringExtra("wphone")
				+ " " + next.getStringExtra("wnum"));

		click(row(2), R.id.layout_daiban_next);
		next = started();
		assertEquals(Jf_PjAct.class.getName(), next.getComponent().getClassName());
		assertEquals(rate, next.getStringExtra("id"));
		assertEquals(m.password, next.getStringExtra("pwd"));

		assertEquals("已回复 falsefalsetrue", state(row(3)));
		click(row(3), R.id.layout_daiban_next);
		next = started();
		assertEquals(JfReHfAct.class.getName(), next.getComponent().getClassName());
		assertEquals(reply, next.getStringExtra("id"));
		assertEquals("卫生间漏水/已安排维修", next.getStringExtra("refusal_reason") + "/" + next.getStringExtra("work_reply"));
	}

	@Test
	public void loggedOutEmptyAndNoNetwork() throws Exception {
		open();
		View none = main.findViewById(R.id.layout_daiban_nonetwork);
		assertTrue(none.isShown());
		pull(600);
		idleFor(1500);
		assertEquals(0, list.getCount());

		m = Member.login(backend, "13800000015");
		open();
		idleUntil(() -> "您目前还没有任何记录哦!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(main.findViewById(R.id.layout_daiban_nonetwork).isShown());

		TestSupport.stopBackend();
		open();
		idleUntil(() -> "网络不给力哦!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
