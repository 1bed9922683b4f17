package com.meldelix.jf;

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

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.meldelix.SqlDB.DBHelperManager;
import com.meldelix.SqlDB.DaiBanInfos_class;
import com.meldelix.TestSupport;
import com.meldelix.canlder.MCalendar;
import com.meldelix.canlder.MyCalenderAct;
import com.meldelix.login.LoginAct;
import com.meldelix.main.R;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class JfActTest {

	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	/** JfAct as the service hall starts it. */
	JfAct open() {
		return fromMainAct(R.id.rad_sqt, R.id.txt_sqt_sf, JfAct.class);
	}

	/**
	 * Waits for the booking list to lay out row i, then returns that row's view.
	 */
	static View row(JfAct act, int i) {
		ListView list = (ListView) act.findViewById(R.id.list_jf_info);
		idleUntil(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	/** Walks the room dialog's five levels by grid position, until the dialog closes. */
	public static void pickRoom(int... at) {
		Dialog d = tapRoom(at);
		// pickRoom waits for the dialog to close. tapRoom returns the dialog still open, for tests
		// where the pick is refused.
		idleUntil(() -> !d.isShowing());
	}

	/** Walks the room dialog's five levels by grid position; the dialog. */
	static Dialog tapRoom(int... at) {
		Dialog d = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) d.findViewById(R.id.grid_addr);
		// Each of the first four taps replaces the grid's adapter with the next level once its
		// reply comes. Waiting for a new adapter keeps taps from landing on the old level. The
		// fifth tap picks the room and is not waited on.
		for (int i = 0; i < 4; i++) {
			ListAdapter before = grid.getAdapter();
			grid.performItemClick(null, at[i], 0);
			idleUntil(() -> grid.getAdapter() != before);
		}
		grid.performItemClick(null, at[4], 0);
		return d;
	}

	/** Waits until the calendar's replies stop rebuilding its grid (two per month change). */
	public static void settle(GridView grid) {
		// Polls every 300 ms until one round passes with the same adapter, meaning no more
		// rebuilds are arriving.
		ListAdapter seen;
		do {
			seen = grid.getAdapter();
			idleFor(300);
		} while (seen != grid.getAdapter());
	}

	/** Picks a day in the calendar the caller started, months ahead of this one; returns BookTime. */
	static String pickDay(JfAct caller, int monthsAhead, int day) {
		// The caller may have started other activities for result first; those are taken off the
		// queue until the calendar's intent comes up.
		idleFor(100);
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		while (!started.intent.getComponent().getClassName().equals(MyCalenderAct.class.getName())) {
			started = shadowOf(caller).getNextStartedActivityForResult();
		}
		int requestCode = started.requestCode;
		// The calendar is built from that intent. Its result is passed back below by calling
		// onActivityResult with the saved request code, since nothing delivers it in this setup.
		MyCalenderAct cal = Robolectric.buildActivity(MyCalenderAct.class, started.intent).setup().get();
		GridView grid = (GridView) cal.findViewById(R.id.gridview2);
		idleUntil(() -> grid.getAdapter() != null);
		for (int i = 0; i < monthsAhead; i++) {
			ListAdapter before = grid.getAdapter();
			cal.findViewById(R.id.right).performClick();
			idleUntil(() -> grid.getAdapter() != before);
			settle(grid);
		}
		// Every cell labelled with the day is clicked.
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			if (String.valueOf(day).equals(((MCalendar) grid.getAdapter().getItem(p)).getHAO())) {
				grid.performItemClick(null, p, p);
			}
		}
		idleUntil(() -> cal.isFinishing());
		Intent data = shadowOf(cal).getResultIntent();
		caller.onActivityResult(requestCode, shadowOf(cal).getResultCode(), data);
		return data.getStringExtra("BookTime");
	}

	/** Seconds of the local midnight of that day, as the app sends dates. */
	static long seconds(LocalDate day) {
		return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** A booking of room 1101 made as JfAct's save makes it; returns its id. */
	static String book(Member m, LocalDate day) throws Exception {
		Member.call("submit/sub1.do", "uid", m.uid, "password", m.password, "card", "330102199001011234",
				"name", "张三", "area_ids", "1101", "area_name", "东区-1栋-1单元-1层-101", "date", "" + seconds(day));
		// The booking's id is read back as the first of the member's bookings; callers book once
		// per member.
		return Member.call("submit/select_submit_by_uid.do", "uid", m.uid, "password", m.password)
				.getAsJsonArray("datas").get(0).getAsJsonObject().get("id").getAsString();
	}

	static LocalDate day(long seconds) {
		// The inverse of seconds, so stored dates compare as local days.
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	public static List<DaiBanInfos_class> todos() {
		// Reads the to-do rows the app keeps in its local database.
		return new DBHelperManager(RuntimeEnvironment.getApplication()).QueryDaiBanInfos();
	}

	@Test
	public void bookingsScreen() throws Exception {
		JfAct act = open();
		// One second covers the overlay's half-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup root = (ViewGroup) act.findViewById(R.id.jf_root);
		View overlay = root.getChildAt(root.getChildCount() - 1);
		assertTrue(shownText(overlay).contains("您还没有登录，点击登录"));
		for (View login : new View[] { overlay, act.findViewById(R.id.txt_jf_dls) }) {
			login.performClick();
			Intent next = shadowOf(act).getNextStartedActivity();
			assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
			// JfAct passes Tag 3 to LoginAct.
			assertEquals("3", next.getStringExtra("Tag"));
		}

		Member.login(backend, "13800000001");
		act = open();
		// With no booking the first row is blank: save shows and delete does not.
		View row = row(act, 0);
		idleFor(300);
		assertTrue(row.findViewById(R.id.txt_jf_save).isShown());
		assertFalse(row.findViewById(R.id.txt_jf_delete).isShown());
		assertEquals("13800000001", ((EditText) act.findViewById(R.id.edt_jf_tel)).getText().toString());
		act.findViewById(R.id.txt_sf_select).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
		assertEquals("租户", text(act.getWindow().getDecorView(), R.id.txt_sf_select));
		assertFalse(pop.isShowing());
	}

	@Test
	public void overlayShownAgainAfterRecreate() throws Exception {
		// closed before its overlay comes (half a second after it opens)
		ActivityController<JfAct> closed = Robolectric.buildActivity(JfAct.class).setup();
		closed.get().findViewById(R.id.img_jf_back).performClick();
		closed.pause().stop().destroy();
		// The idle after destroying gives the closed screen's pending overlay step its time.
		idleFor(1000);
		ActivityController<JfAct> c = Robolectric.buildActivity(JfAct.class).setup();
		idleFor(1000);
		c.recreate();
		idleFor(1000);
		ViewGroup root = (ViewGroup) c.get().findViewById(R.id.jf_root);
		View overlay = root.getChildAt(root.getChildCount() - 1);
		assertTrue(shownText(overlay).contains("您还没有登录，点击登录"));
		// After recreate there is exactly one fragment, so the overlay was not added twice.
		assertEquals(1, c.get().getFragmentManager().getFragments().size());

		// LoginAct sets no result (once logged in it opens a new JfAct): the overlay goes once logged in
		overlay.performClick();
		Intent login = TestSupport.started(c.get(), LoginAct.class);
		// Cancelled while logged out, the overlay stays. After logging in, the same result removes
		// it and fills the phone field.
		shadowOf(c.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(overlay.getParent() != null);
		Member.login(backend, "13800000002");
		shadowOf(c.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
		idleFor(100);
		assertTrue(overlay.getParent() == null);
		assertEquals("13800000002", text(c.get(), R.id.edt_jf_tel));
	}

	@Test
	public void bookARoom() throws Exception {
		Member.login(backend, "13800000002");
		JfAct act = open();
		View row = row(act, 0);
		row.findViewById(R.id.layout_jf_qy).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		// Taking the first choice at every level gives the room whose five names make the address
		// checked below.
		pickRoom(0, 0, 0, 0, 0);
		assertEquals("东区-1栋-1单元-1层-101", text(row, R.id.edt_jf_qy));
		row.findViewById(R.id.layout_jf_date).performClick();
		// Picks the 10th, one month ahead; the row then shows the same BookTime.
		String day = pickDay(act, 1, 10);
		assertEquals(day, text(row, R.id.edt_jf_date));
		((EditText) act.findViewById(R.id.edt_jf_xm)).setText("张三");
		((EditText) act.findViewById(R.id.edt_jf_sfz)).setText("330102199001011234");
		row.findViewById(R.id.txt_jf_save).performClick();
		// Saving writes one to-do row at step 1.
		idleUntil(() -> todos().size() == 1);
		assertTrue(ShadowToast.showedToast("预约成功！"));
		DaiBanInfos_class todo = todos().get(0);
		assertEquals("交房", todo.do_type);
		assertEquals(1, todo.step);
		assertEquals("我要收房,现场扫描", todo.work_info);
		JsonObject stored = backend.handovers.booking(todo.bid);
		assertEquals(1101, stored.get("area_ids").getAsInt());
		// Pattern d reads the day with one digit or two. The parsed day is compared with the
		// stored seconds as a local day.
		assertEquals(LocalDate.parse(day, DateTimeFormatter.ofPattern("yyyy-MM-d")), day(stored.get("date").getAsLong()));
		row = row(act, 0);
		// row(act, 0) is fetched again each round, since the list redraws after the save. The cost
		// and the scan button appear once the booking is listed.
		idleUntil(() -> text(row(act, 0), R.id.edt_jf_mny).equals("3260元"));
		assertTrue(row(act, 0).findViewById(R.id.txt_jf_sm).isShown());
	}

	@Test
	public void changeDateRoomAndDelete() throws Exception {
		Member m = Member.login(backend, "13800000003");
		// The booking is made before the screen opens, so the row loads it.
		String id = book(m, LocalDate.now().plusMonths(1).withDayOfMonth(10));
		JfAct act = open();
		idleUntil(() -> text(row(act, 0), R.id.edt_jf_qy).equals("东区-1栋-1单元-1层-101"));
		row(act, 0).findViewById(R.id.layout_jf_date).performClick();
		// Picks the 20th, two months ahead; the change is sent straight away and stored.
		String day = pickDay(act, 2, 20);
		idleUntil(() -> ShadowToast.showedToast("日期修改成功!"));
		JsonObject stored = backend.handovers.booking(Integer.parseInt(id));
		assertEquals(LocalDate.now().plusMonths(2).withDayOfMonth(20), day(stored.get("date").getAsLong()));

		row(act, 0).findViewById(R.id.layout_jf_qy).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		// A different choice at the last two levels gives room 1104 and its address.
		pickRoom(0, 0, 0, 1, 1);
		assertTrue(ShadowToast.showedToast("区域修改成功！！"));
		assertEquals(1104, stored.get("area_ids").getAsInt());
		assertEquals("东区-1栋-1单元-2层-202", stored.get("area_name").getAsString());

		row(act, 0).findViewById(R.id.txt_jf_delete).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Deleting asks first. After the positive button the booking is gone and the row is blank
		// again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowToast.showedToast("删除成功!"));
		assertNull(backend.handovers.booking(Integer.parseInt(id)));
		idleUntil(() -> row(act, 0).findViewById(R.id.txt_jf_save).isShown());
	}

	@Test
	public void costDetail() throws Exception {
		book(Member.login(backend, "13800000004"), LocalDate.now().plusMonths(1).withDayOfMonth(10));
		JfAct act = open();
		idleUntil(() -> row(act, 0).findViewById(R.id.layout_jf_costs).isShown());
		row(act, 0).findViewById(R.id.layout_jf_costs).performClick();
		idleFor(100);
		Intent next = shadowOf(act).getNextStartedActivity();
		// The cost detail opens with the intent JfAct started, and its back image finishes it.
		JfCostMxAct mx = Robolectric.buildActivity(JfCostMxAct.class, next).setup().get();
		mx.findViewById(R.id.img_jf_cost_mx_back).performClick();
		assertTrue(mx.isFinishing());
	}

	/** The scanner as a booking row's 现场扫描 starts it. */
	CaptureActivity scanner(Member m) throws Exception {
		book(m, LocalDate.now().plusMonths(1).withDayOfMonth(10));
		JfAct act = open();
		// The scan button shows only once the booking is listed.
		idleUntil(() -> row(act, 0).findViewById(R.id.txt_jf_sm).isShown());
		row(act, 0).findViewById(R.id.txt_jf_sm).performClick();
		idleFor(100);
		Intent next = shadowOf(act).getNextStartedActivity();
		return Robolectric.buildActivity(CaptureActivity.class, next).setup().get();
	}

	@Test
	public void onSiteScan() throws Exception {
		Member m = Member.login(backend, "13800000005");
		CaptureActivity scan = scanner(m);
		// The scanner gets the member's credentials and the booking id in its intent.
		assertEquals(m.uid, scan.getIntent().getStringExtra("uid"));
		assertEquals(m.password, scan.getIntent().getStringExtra("pwd"));
		// handleDecode takes the scanned text. A known worker number moves the booking to step 2
		// and stores that worker's name.
		scan.handleDecode("JF1001");
		idleUntil(() -> scan.isFinishing());
		JsonObject stored = backend.handovers.booking(Integer.parseInt(scan.getIntent().getStringExtra("id")));
		assertEquals(2, stored.get("step").getAsInt());
		assertEquals("王磊", stored.get("wname").getAsString());
		assertEquals(2, todos().get(0).step);
		assertEquals("我要收房,看房", todos().get(0).work_info);
	}

	/** The follow-up screen with the extras the to-do list hands on from select_submit_by_id.do. */
	static <T extends Activity> T follow(Class<T> screen, Member m, String id, String... keys) throws Exception {
		// Works like BxActTest.follow, but reads a booking by id.
		JsonObject d = Member.call("submit/select_submit_by_id.do", "bid", id, "uid", m.uid, "password", m.password)
				.getAsJsonObject("datas");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("uid", m.uid).putExtra("pwd", m.password).putExtra("id", d.get("id").getAsString());
		for (String key : keys) {
			intent.putExtra(key, d.get(key).getAsString());
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void confirmAndRate() throws Exception {
		Member m = Member.login(backend, "13800000006");
		String id = book(m, LocalDate.now().plusMonths(1).withDayOfMonth(10));
		// sub2 assigns the worker by number, as a scan would.
		Member.call("submit/sub2.do", "uid", m.uid, "password", m.password, "bid", id, "wnum", "JF1002");
		// The see-room screen shows the worker's name, number and phone from the extras.
		JfSeeRoomAct see = follow(JfSeeRoomAct.class, m, id, "wid", "wname", "wphone", "wnum");
		assertEquals("李娜", text(see.getWindow().getDecorView(), R.id.txt_sr_ygname));
		assertEquals("JF1002", text(see.getWindow().getDecorView(), R.id.txt_sr_ygNo));
		assertEquals("13900002222", text(see.getWindow().getDecorView(), R.id.txt_sr_ygTel));
		see.findViewById(R.id.btn_sr_next).performClick();
		JfInSureJfAct sure = next(see, JfInSureJfAct.class);
		sure.findViewById(R.id.btn_jf_insure_qr).performClick();
		// Next, then confirm, lead to the rating screen; the booking and its to-do row are at step
		// 3.
		Jf_PjAct pj = next(sure, Jf_PjAct.class);
		assertEquals(3, backend.handovers.booking(Integer.parseInt(id)).get("step").getAsInt());
		assertEquals(3, todos().get(0).step);
		((RatingBar) pj.findViewById(R.id.rat_pj1)).setRating(5);
		((RatingBar) pj.findViewById(R.id.rat_pj2)).setRating(4);
		((RatingBar) pj.findViewById(R.id.rat_pj3)).setRating(3);
		// The second score label follows its bar: 4分.
		assertEquals("4分", text(pj.getWindow().getDecorView(), R.id.txt_rat2core));
		((EditText) pj.findViewById(R.id.edt_jf_pj)).setText("很满意");
		pj.findViewById(R.id.btn_jf_pj_tj).performClick();
		// By the time the dialog shows, the record is closed with its score and remark, and the
		// to-do row is gone.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		JsonObject stored = backend.handovers.booking(Integer.parseInt(id));
		assertEquals(1, stored.get("closed").getAsInt());
		assertEquals(4, stored.get("evaluate2").getAsInt());
		assertEquals("很满意", stored.get("evaluate_remark").getAsString());
		assertTrue(todos().isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button finishes the rating screen.
		idleUntil(() -> pj.isFinishing());
		// Leaving the see-room screen stores the worker's name, phone and number in the useinfo
		// preferences.
		see.findViewById(R.id.img_jf_seeR_back).performClick();
		SharedPreferences prefs = see.getSharedPreferences("useinfo", Context.MODE_PRIVATE);
		assertEquals("李娜 13900002222 JF1002", prefs.getString("wkname", null) + " " + prefs.getString("wktel", null)
				+ " " + prefs.getString("wkno", null));
	}

	@Test
	public void reportProblemAndAcceptReply() throws Exception {
		Member m = Member.login(backend, "13800000007");
		String id = book(m, LocalDate.now().plusMonths(1).withDayOfMonth(10));
		Member.call("submit/sub2.do", "uid", m.uid, "password", m.password, "bid", id, "wnum", "JF1001");
		// The test opens the confirm screen directly; refusing there opens the problem screen.
		JfInSureJfAct sure = follow(JfInSureJfAct.class, m, id);
		sure.findViewById(R.id.btn_jf_insure_jj).performClick();
		JfProbmAct probm = next(sure, JfProbmAct.class);
		((EditText) probm.findViewById(R.id.edt_jf_p_wt)).setText("客厅墙面开裂");
		probm.findViewById(R.id.btn_jf_Ptj).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		JsonObject stored = backend.handovers.booking(Integer.parseInt(id));
		// Submitting the problem sets step 4, and the to-do text changes to the problem stage.
		assertEquals(4, stored.get("step").getAsInt());
		assertEquals("我要收房,处理问题", todos().get(0).work_info);

		Member.call("submit/update_reply.do", "bid", id, "work_reply", "已安排工人修补墙面");
		// The reply screen shows both the member's reason and the staff reply.
		JfReHfAct hf = follow(JfReHfAct.class, m, id, "work_reply", "refusal_reason");
		String shown = shownText(hf.getWindow().getDecorView());
		assertTrue(shown.contains("客厅墙面开裂") && shown.contains("已安排工人修补墙面"));
		idleUntil(() -> text(hf.getWindow().getDecorView(), R.id.btn_jfhf_tel).equals("服务热线：4008009000"));
		hf.findViewById(R.id.btn_jfhf_tel).performClick();
		// Calling the hotline asks first; the ACTION_CALL intent comes after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(hf).peekNextStartedActivity() != null);
		Intent call = shadowOf(hf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008009000", call.getDataString());
		hf.findViewById(R.id.btn_jfhf_tj).performClick();
		next(hf, Jf_PjAct.class);
		// Accepting the reply opens rating and puts the booking back at step 3.
		assertEquals(3, stored.get("step").getAsInt());
	}

	@Test
	public void problemReportAnsweredAfterBack() throws Exception {
		Member m = Member.login(backend, "13800000010");
		String id = book(m, LocalDate.now().plusMonths(1).withDayOfMonth(10));
		Member.call("submit/sub2.do", "uid", m.uid, "password", m.password, "bid", id, "wnum", "JF1001");
		JfProbmAct probm = follow(JfProbmAct.class, m, id);
		((EditText) probm.findViewById(R.id.edt_jf_p_wt)).setText("客厅墙面开裂");
		probm.findViewById(R.id.btn_jf_Ptj).performClick();
		// Back is pressed right after the submit. The reply still updates the to-do row, and no
		// dialog is shown for the closed screen.
		probm.findViewById(R.id.img_jf_Pro_back).performClick();
		idleUntil(() -> !todos().isEmpty() && "我要收房,处理问题".equals(todos().get(0).work_info));
		idleFor(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emptySaveUnknownBadgeAndPickerNetworkError() throws Exception {
		Member m = Member.login(backend, "13800000008");
		JfAct act = open();
		View row = row(act, 0);
		((EditText) act.findViewById(R.id.edt_jf_xm)).setText("张三");
		((EditText) act.findViewById(R.id.edt_jf_sfz)).setText("330102199001011234");
		row.findViewById(R.id.txt_jf_save).performClick();
		idleFor(300);
		// Saving without room or day shows both errors and sends nothing.
		assertTrue(ShadowToast.showedToast("区域信息不能为空！"));
		assertTrue(ShadowToast.showedToast("预约日期不能为空！"));
		assertTrue(todos().isEmpty());

		row.findViewById(R.id.layout_jf_qy).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		// The backend is stopped after the dialog opened with its areas, so the first area tap
		// fails.
		TestSupport.stopBackend();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_addr);
		grid.performItemClick(null, 0, 0);
		idleUntil(() -> "网速不给力哦！！".equals(ShadowToast.getTextOfLatestToast()));

		// the failed request left the picker at the areas: the same tap again lists the buildings
		backend = TestSupport.startBackend();
		// The new backend starts from its data file, so the member logs in again.
		m = Member.login(backend, "13800000008");
		ListAdapter areas = grid.getAdapter();
		grid.performItemClick(null, 0, 0);
		idleUntil(() -> grid.getAdapter() != areas);
		// The same tap now lists the buildings, and 1栋 is the first.
		assertEquals("1栋", text(grid.getAdapter().getView(0, null, grid), R.id.whatnumber));
		CaptureActivity scan = scanner(m);
		// A number the backend does not know gives a toast; the scanner stays open and the booking
		// stays at step 1.
		scan.handleDecode("WX2001");
		idleUntil(() -> "该工号不存在，请重新扫描！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scan.isFinishing());
		JsonObject stored = backend.handovers.booking(Integer.parseInt(scan.getIntent().getStringExtra("id")));
		assertEquals(1, stored.get("step").getAsInt());

		// once scanned, the room can't be changed: the refusal shows and the dialog stays
		scan.handleDecode("JF1001");
		idleUntil(() -> scan.isFinishing());
		JfAct again = open();
		idleUntil(() -> text(row(again, 0), R.id.edt_jf_qy).equals("东区-1栋-1单元-1层-101"));
		// Older MyDialog instances exist, so the wait is for a dialog other than the current
		// latest one.
		Dialog picker = ShadowDialog.getLatestDialog();
		row(again, 0).findViewById(R.id.layout_jf_qy).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != picker);
		Dialog d = tapRoom(0, 0, 0, 1, 1);
		idleUntil(() -> "参数为空或格式不对!".equals(ShadowToast.getTextOfLatestToast()));
		// After the scan the room change is refused: a toast shows, the dialog stays open and the
		// room is unchanged.
		assertTrue(d.isShowing());
		assertEquals(1101, stored.get("area_ids").getAsInt());
	}
}
