/*
 * Robolectric tests of MainAct's to-do tab, which lists a logged-in member's open handover
 * bookings and repair requests and lets each row's buttons delete, prompt or continue them. Each
 * test logs in its own member and moves that member's records to a chosen step through Member.call
 * requests (book, repair, moveOn). It then opens MainAct, checks the tab and reads rows through
 * row(). m must be set before book, repair or moveOn run, since they send its uid and password.
 */
package com.meldelix.main;

import static com.meldelix.TestSupport.text;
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
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.meldelix.TestSupport;
import com.meldelix.bx.BxHfAct;
import com.meldelix.bx.BxPjAct;
import com.meldelix.bx.BxWaitedAct;
import com.meldelix.jf.JfReHfAct;
import com.meldelix.jf.JfSeeRoomAct;
import com.meldelix.jf.Jf_PjAct;
import com.meldelix.jf.Member;
import com.zxing.activity.CaptureActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/**
	 * Kept so deleteHandover can read a booking's stored state straight from the backend after the
	 * tab deletes it.
	 */
	Backend backend;
	/**
	 * The logged-in member; loggedOutEmptyAndNoNetwork opens the tab before setting it, so it is
	 * still null there.
	 */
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
		// Rows arrive from an asynchronous load, so this waits until the adapter holds position i;
		// row(1) waits for at least two rows.
		idleUntil(() -> list.getCount() > i);
		list.setSelection(i);
		// setSelection only scrolls on a later layout pass, so this waits until i lies between the
		// first and last visible positions.
		idleUntil(() -> list.getFirstVisiblePosition() <= i && list.getLastVisiblePosition() >= i);
		// getChildAt counts visible children only: if position 3 is the first visible one, row(4)
		// returns child 1.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** A finger pulling the list dy pixels down at its top (or up at its bottom, dy < 0), then let go. */
	void pull(int dy) {
		// A downward pull is made at the top and an upward one at the bottom, so the list is first
		// moved to row 0 for dy > 0 or to the last row otherwise.
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		idleFor(100);
		TestSupport.pull(main.findViewById(R.id.daiban_pullToRefreshView1), dy);
	}

	static String seconds(LocalDate day) {
		return "" + day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** A handover booking of the room on the day, moved on by the calls; its id. */
	String book(int room, LocalDate day, String[]... calls) throws Exception {
		Member.call("submit/sub1.do", "uid", m.uid, "password", m.password, "card", "330102199001011234",
				"name", "张三", "area_ids", "" + room, "area_name", "东区-" + room, "date", seconds(day));
		JsonArray mine = Member.call("submit/select_submit_by_uid.do", "uid", m.uid, "password", m.password)
				.getAsJsonArray("datas");
		// Takes the last entry of the member's submissions as the one just made, so the list is
		// read as oldest first.
		return moveOn(mine.get(mine.size() - 1).getAsJsonObject().get("id").getAsString(), calls);
	}

	/** A repair request of a water pipe, moved on by the calls; its id. */
	String repair(String[]... calls) throws Exception {
		Member.call("repair/insert_req1.do", "uid", m.uid, "password", m.password, "sort_id", "21", "sort_type", "1",
				"address", "东区-1栋-1单元-1层-101", "name", "张三", "phone", "13800000015", "desc", "水管漏水");
		// This list is fetched by uid alone, and it names the request's id bid, not id.
		JsonArray rows = Member.call("dowork/select_do_work_all.do", "uid", m.uid).getAsJsonArray("datas");
		return moveOn(rows.get(rows.size() - 1).getAsJsonObject().get("bid").getAsString(), calls);
	}

	/** Calls (path, params...) with the member's uid and password and bid=id, as member or staff. */
	String moveOn(String id, String[]... calls) throws Exception {
		for (String[] c : calls) {
			// Each call sends uid, password and bid=id first, then the step's own pairs; REFUSE
			// thus posts uid, password, bid and refusal_reason to submit/sub5.do. Calls run in the
			// order given.
			List<String> q = new ArrayList<String>(Arrays.asList("uid", m.uid, "password", m.password, "bid", id));
			q.addAll(Arrays.asList(c).subList(1, c.length));
			Member.call(c[0], q.toArray(new String[0]));
		}
		return id;
	}

	/**
	 * Steps for moveOn: a path, then name-value pairs. As the tests assert, SCAN, REFUSE and REPLY
	 * take a handover to 处理问题 and then 已回复, and ACCEPTED, ASSIGN, FAIL and REP_REPLY take a repair
	 * from 等待受理 through 已受理, 等待上门修理 and 处理问题 to 已回复.
	 */
	static final String[] SCAN = { "submit/sub2.do", "wnum", "JF1001" };
	static final String[] REFUSE = { "submit/sub5.do", "refusal_reason", "卫生间漏水" };
	static final String[] REPLY = { "submit/update_reply.do", "work_reply", "已安排维修" };
	static final String[] ACCEPTED = { "repair/update_accepted.do" };
	static final String[] ASSIGN = { "repair/update_binding.do", "wid", "3" };
	static final String[] FAIL = { "repair/update_req3.do", "fail_reason", "还在漏水" };
	static final String[] REP_REPLY = { "repair/update_reply.do", "work_reply", "已更换水管接头" };

	/** Title, then which of close, sl and next show. */
	static String state(View row) {
		// The booleans join without spaces, so truefalsetrue means close and next show and sl is
		// hidden.
		return text(row, R.id.txt_daiban_tetle) + " " + row.findViewById(R.id.layout_daiban_close).isShown()
				+ row.findViewById(R.id.layout_daiban_sl).isShown() + row.findViewById(R.id.layout_daiban_next).isShown();
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
		idleFor(100);
	}

	/** A repair row's title, its sl text, then which of close, sl and next show. */
	static String repairState(View row) {
		// Repair rows use the ids ending in 1, and the sl button's text adds the acceptance state,
		// such as 未受理 or 已受理.
		return text(row, R.id.txt_daiban_tetle1) + " " + text(row, R.id.btn_daiban_bx_sl) + " "
				+ row.findViewById(R.id.layout_daiban_close1).isShown() + row.findViewById(R.id.layout_daiban_sl1).isShown()
				+ row.findViewById(R.id.layout_daiban_next1).isShown();
	}

	Intent started() {
		// getNextStartedActivity removes the intent it returns, so each started() reads the screen
		// opened by the latest click and not an earlier one.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listOfOpenWork() throws Exception {
		m = Member.login(backend, "13800000011");
		LocalDate today = LocalDate.now();
		String id = book(1101, today);
		String rep = repair();
		open();
		View row = row(0);
		assertEquals("现场扫描 truefalsetrue", state(row));
		assertEquals(id, text(row, R.id.txt_daiban_No));
		assertEquals("东区-1101", text(row, R.id.txt_daiban_address));
		assertEquals("3260元", text(row, R.id.txt_daiban_mny));
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		assertEquals(today.format(f), text(row, R.id.txt_daiban_date_yy));
		assertEquals(today.plusDays(7).format(f), text(row, R.id.txt_daiban_date_jz));
		// A booking dated today has a deadline seven days later and shows seven days left.
		assertEquals("剩余:7天", text(row, R.id.txt_daiban_date_sy));
		row = row(1);
		assertEquals("等待受理 未受理 falsetruefalse", repairState(row));
		assertEquals(rep, text(row, R.id.txt_daiban_No1));
		assertEquals("东区-1栋-1单元-1层-101 水管", text(row, R.id.txt_daiban_address1) + " " + text(row, R.id.txt_daiban_mny1));
		// A new repair request gets a three-day window: from today to today plus 3, with 3 days
		// left.
		assertEquals(today.format(f) + " " + today.plusDays(3).format(f) + " 剩余:3天", text(row, R.id.txt_daiban_date_yy1)
				+ " " + text(row, R.id.txt_daiban_date_jz1) + " " + text(row, R.id.txt_daiban_date_sy1));

		// back on the tab: the cached list, without the stand-in
		TestSupport.stopBackend();
		((RadioButton) main.findViewById(R.id.rad_sz)).performClick();
		tab();
		assertEquals(id, text(row(0), R.id.txt_daiban_No));
		assertEquals(rep, text(row(1), R.id.txt_daiban_No1));
		// No toast at all: unlike in loggedOutEmptyAndNoNetwork, no network message is shown while
		// the cached rows are on screen.
		assertNull(ShadowToast.getTextOfLatestToast());

		// logged out, the tab lists nothing and shows its empty view
		((RadioButton) main.findViewById(R.id.rad_sz)).performClick();
		idleFor(200);
		main.findViewById(R.id.layout_shezhhi_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tab();
		assertEquals(0, list.getCount());
		assertTrue(main.findViewById(R.id.layout_daiban_nonetwork).isShown());
	}

	@Test
	public void pullToRefresh() throws Exception {
		m = Member.login(backend, "13800000012");
		// After a refusal, the booking shows only sl, and a tap on sl gives the waiting toast.
		String id = book(1101, LocalDate.now().plusDays(1), SCAN, REFUSE);
		String rep = repair();
		open();
		assertEquals("处理问题 falsetruefalse", state(row(0)));
		click(row(0), R.id.layout_daiban_sl);
		assertEquals("问题解决中，请耐心等待！", ShadowToast.getTextOfLatestToast());
		click(row(1), R.id.layout_daiban_sl1);
		assertEquals("等待受理中，请耐心等待！", ShadowToast.getTextOfLatestToast());

		// The records change after the tab has loaded, so the new steps have to come from the
		// pull's reload.
		moveOn(id, REPLY);
		moveOn(rep, ACCEPTED);
		pull(600);
		// The reload is asynchronous, so the test waits for the row to reach 已回复, where only next
		// shows.
		idleUntil(() -> state(row(0)).equals("已回复 falsefalsetrue"));
		assertTrue(shownText(main.findViewById(R.id.daiban_pullToRefreshView1)).contains("更新于："));
		assertEquals("已受理 已受理 falsetruefalse", repairState(row(1)));
		click(row(1), R.id.layout_daiban_sl1);
		assertEquals("人员配备中，请耐心等待！", ShadowToast.getTextOfLatestToast());

		moveOn(rep, ASSIGN);
		// An upward pull at the bottom of the list also reloads it, bringing the assigned repair
		// to 等待上门修理 with only next shown.
		pull(-600);
		idleUntil(() -> repairState(row(1)).startsWith("等待上门修理 ") && repairState(row(1)).endsWith(" falsefalsetrue"));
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
		// The confirmation is not cancelable, so Back or a tap outside it does not dismiss it.
		assertFalse(dialog.isCancelable());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowToast.showedToast("删除成功!"));
		// The backend keeps the booking and marks it closed=1.
		assertEquals(1, backend.handovers.booking(Integer.parseInt(gone)).get("closed").getAsInt());
		// The row leaves the list only after the delete succeeds, which leaves the kept booking as
		// row 0.
		idleUntil(() -> list.getCount() == 1);
		assertEquals(kept, text(row(0), R.id.txt_daiban_No));

		// the last one deleted, the list and its cache are empty, also on the next visit
		click(row(0), R.id.layout_daiban_close);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> list.getCount() == 0);
		((RadioButton) main.findViewById(R.id.rad_sz)).performClick();
		tab();
		assertEquals(0, list.getCount());
		idleUntil(() -> main.findViewById(R.id.layout_daiban_nonetwork).isShown());
	}

	@Test
	public void continueHandover() throws Exception {
		m = Member.login(backend, "13800000014");
		LocalDate day = LocalDate.now().plusDays(1);
		String scan = book(1101, day);
		String see = book(1102, day, SCAN);
		// After the scan, submit/sub3.do moves this booking to its rating step.
		String rate = book(1103, day, SCAN, new String[] { "submit/sub3.do" });
		// Refused and then replied to, this booking's next opens the reply screen.
		String reply = book(1104, day.plusDays(1), SCAN, REFUSE, REPLY);
		open();

		click(row(0), R.id.layout_daiban_next);
		Intent next = started();
		// A booking at its scan step opens the scanner with the booking id and the member's uid,
		// with the password sent as pwd.
		assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(scan, next.getStringExtra("id"));
		assertEquals(m.uid, next.getStringExtra("uid"));
		assertEquals(m.password, next.getStringExtra("pwd"));

		click(row(1), R.id.layout_daiban_next);
		next = started();
		assertEquals(JfSeeRoomAct.class.getName(), next.getComponent().getClassName());
		assertEquals(see, next.getStringExtra("id"));
		// After SCAN with worker number JF1001, the see-room screen gets that worker's name, phone
		// and number from the backend's records.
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
	public void continueRepair() throws Exception {
		m = Member.login(backend, "13800000016");
		// Every request goes through ACCEPTED and ASSIGN, then on to a different later step; the
		// rows appear in the order the requests were made.
		String came = repair(ACCEPTED, ASSIGN);
		String replied = repair(ACCEPTED, ASSIGN, FAIL, REP_REPLY);
		String rate = repair(ACCEPTED, ASSIGN, new String[] { "repair/update_req2.do" });
		String refused = repair(ACCEPTED, ASSIGN, FAIL);
		open();

		click(row(0), R.id.layout_daiban_next1);
		Intent next = started();
		assertEquals(BxWaitedAct.class.getName(), next.getComponent().getClassName());
		assertEquals(came, next.getStringExtra("id"));
		// The assigned worker's name and phone travel under the wid2_ keys.
		assertEquals("赵强 13900003333", next.getStringExtra("wid2_name") + " " + next.getStringExtra("wid2_phone"));
		assertEquals(m.uid + " " + m.password, next.getStringExtra("uid") + " " + next.getStringExtra("pwd"));

		assertTrue(repairState(row(1)).startsWith("已回复 "));
		click(row(1), R.id.layout_daiban_next1);
		next = started();
		assertEquals(BxHfAct.class.getName(), next.getComponent().getClassName());
		assertEquals(replied, next.getStringExtra("id"));
		assertEquals("还在漏水/已更换水管接头", next.getStringExtra("fail_reason") + "/" + next.getStringExtra("work_reply"));

		assertTrue(repairState(row(2)).startsWith("评价 "));
		click(row(2), R.id.layout_daiban_next1);
		next = started();
		assertEquals(BxPjAct.class.getName(), next.getComponent().getClassName());
		assertEquals(rate, next.getStringExtra("id"));

		assertEquals(refused, text(row(3), R.id.txt_daiban_No1));
		// A failed repair goes back to 处理问题, and its sl gives the same toast as a refused
		// handover.
		assertTrue(repairState(row(3)).startsWith("处理问题 "));
		click(row(3), R.id.layout_daiban_sl1);
		assertEquals("问题解决中，请耐心等待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutEmptyAndNoNetwork() throws Exception {
		// With no member logged in, the empty view shows and a pull loads nothing.
		open();
		View none = main.findViewById(R.id.layout_daiban_nonetwork);
		assertTrue(none.isShown());
		pull(600);
		idleFor(1500);
		assertEquals(0, list.getCount());

		m = Member.login(backend, "13800000015");
		open();
		// A logged-in member with no records gets this toast, and the empty view still shows.
		idleUntil(() -> "您目前还没有任何记录哦!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(main.findViewById(R.id.layout_daiban_nonetwork).isShown());

		TestSupport.stopBackend();
		open();
		// With the backend down, the tab shows a network error toast instead.
		idleUntil(() -> "网络不给力哦!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
