package com.meldelix.bx;

import static com.meldelix.TestSupport.text;
import static com.meldelix.TestSupport.next;
import static com.meldelix.TestSupport.fromMainAct;
import static com.meldelix.TestSupport.idleFor;
import static com.meldelix.TestSupport.idleUntil;
import static com.meldelix.TestSupport.shownText;
import static com.meldelix.TestSupport.started;
import static com.meldelix.jf.JfActTest.todos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.meldelix.TestSupport;
import com.meldelix.jf.JfActTest;
import com.meldelix.jf.Member;
import com.meldelix.jf.MyDialog;
import com.meldelix.login.LoginAct;
import com.meldelix.main.MainAct;
import com.meldelix.main.R;
import com.meldelix.utils.MyPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BxActTest {

	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	/** BxAct as the service hall starts it. */
	BxAct open() {
		// Opens the service hall tab, then its repair entry, the same path a member takes.
		return fromMainAct(R.id.rad_sqt, R.id.txt_sqt_bx, BxAct.class);
	}

	static String pref(String key) {
		// Reads the app's useinfo preferences; a missing key reads as the empty string.
		return RuntimeEnvironment.getApplication().getSharedPreferences("useinfo", Context.MODE_PRIVATE).getString(key, "");
	}

	static void confirmDialog() {
		// Waits because the dialog may appear only after a reply, then presses its positive
		// button.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The form filled the way the category and address pickers leave it. */
	static void fill(BxAct act) {
		((EditText) act.findViewById(R.id.edt_bx_sbdl)).setText("公共设备报修-电梯");
		MyPreferences p = MyPreferences.getPreferences();
		p.init(act);
		// The sbid saved here stands where the category picker would store its choice; the submit
		// test expects it to reach the backend as sort_id 11.
		p.SaveSbId("0-11");
		((EditText) act.findViewById(R.id.edt_bx_addr)).setText("东区-1栋-1单元-1层-101");
		((EditText) act.findViewById(R.id.edt_bx_name)).setText("张三");
		((EditText) act.findViewById(R.id.edt_bx_des)).setText("电梯按钮失灵");
	}

	@Test
	public void formLoginAndHotline() throws Exception {
		BxAct act = open();
		// One second covers the overlay's half-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup root = (ViewGroup) act.findViewById(R.id.bx_root);
		// The overlay is the last child added to the root.
		View overlay = root.getChildAt(root.getChildCount() - 1);
		assertTrue(shownText(overlay).contains("您还没有登录，点击登录"));
		for (View login : new View[] { overlay, act.findViewById(R.id.txt_bx_dl) }) {
			login.performClick();
			// Each click's intent is taken off the queue, so the second iteration checks its own
			// start.
			Intent next = shadowOf(act).getNextStartedActivity();
			assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
			assertEquals("4", next.getStringExtra("Tag"));
		}
		// LoginAct finishes with no result (once logged in it opens a new BxAct): the overlay stays till then
		overlay.performClick();
		Intent login = started(act, LoginAct.class);
		// A cancelled result while still logged out leaves the overlay in place.
		shadowOf(act).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(overlay.getParent() != null);

		Member.login(backend, "13800000011");
		// The same cancelled result after logging in removes the overlay and fills the phone field
		// from the stored login.
		shadowOf(act).receiveResult(login, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(overlay.getParent() == null);
		assertEquals("13800000011", text(act, R.id.edt_bx_tel));
		fill(act);
		act.findViewById(R.id.btn_bx_tj).performClick();
		// Submitting goes straight to the waiting screen.
		next(act, BxWaitingAct.class);

		// A second open starts logged in: the phone is already filled, and the hotline label
		// arrives from the backend.
		BxAct in = open();
		assertEquals("13800000011", text(in, R.id.edt_bx_tel));
		idleUntil(() -> text(in, R.id.btn_bx_tel).equals("服务热线：4008009000"));
		in.findViewById(R.id.btn_bx_tel).performClick();
		// Calling asks for confirmation first; the ACTION_CALL intent follows only after the
		// positive button.
		confirmDialog();
		idleUntil(() -> shadowOf(in).peekNextStartedActivity() != null);
		Intent call = shadowOf(in).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008009000", call.getDataString());
	}

	@Test
	public void category() throws Exception {
		Member.login(backend, "13800000012");
		BxAct act = open();
		act.findViewById(R.id.edt_bx_sbdl).performClick();
		MySbDialog d = (MySbDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) d.findViewById(R.id.sb_grid_addr);
		ListAdapter kinds = grid.getAdapter();
		// Two quick taps: category 1, then category 0 while the first device list is still on its
		// way. The dialog must stay open between them.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0); // again, before the devices have come
		assertTrue(d.isShowing());
		// kinds is the category adapter, so a new adapter means a device list has come.
		idleUntil(() -> grid.getAdapter() != kinds);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The list that ends up shown belongs to the first tap, position 1, as both the text and
		// the stored sbid show.
		assertEquals("个人设备报修-水管", text(act, R.id.edt_bx_sbdl));
		assertEquals("1-21", pref("sbid"));
		assertFalse(d.isShowing());
		// The row is enabled again once the pick is done.
		assertTrue(act.findViewById(R.id.layout_bx_sbdl).isEnabled());
	}

	@Test
	public void overlayAfterRecreate() {
		// No member is logged in, so the overlay is expected.
		ActivityController<BxAct> c = Robolectric.buildActivity(BxAct.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) c.get().findViewById(R.id.edt_bx_name)).setText("张三");
		// recreate goes through save and restore, so the typed name must survive and the overlay
		// must come back on the new instance.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup root = (ViewGroup) c.get().findViewById(R.id.bx_root);
		assertTrue(shownText(root.getChildAt(root.getChildCount() - 1)).contains("您还没有登录，点击登录"));
		assertEquals("张三", text(c.get(), R.id.edt_bx_name));
	}

	@Test
	public void leftBeforeTheOverlay() {
		// the overlay comes half a second after the form opens: the member may have closed it or gone to log in
		ActivityController<BxAct> closed = Robolectric.buildActivity(BxAct.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		closed.get().findViewById(R.id.img_bx_back).performClick();
		// This instance is destroyed before its overlay is due. Nothing is asserted on it; the
		// later idles only give its pending step time to run.
		closed.pause().stop().destroy();
		ActivityController<BxAct> away = Robolectric.buildActivity(BxAct.class).setup();
		away.get().findViewById(R.id.txt_bx_dl).performClick();
		away.pause().stop().saveInstanceState(new Bundle());
		// The overlay's time passes while this instance is stopped with its state saved; after
		// restart and resume the overlay must still be there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		away.restart().resume();
		ViewGroup root = (ViewGroup) away.get().findViewById(R.id.bx_root);
		assertTrue(shownText(root.getChildAt(root.getChildCount() - 1)).contains("您还没有登录，点击登录"));
	}

	@Test
	public void address() throws Exception {
		Member.login(backend, "13800000013");
		BxAct act = open();
		act.findViewById(R.id.edt_bx_addr).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		// These are positions at each level of the room dialog; the backend's data decides what
		// they name.
		JfActTest.pickRoom(1, 0, 0, 0, 1);
		assertEquals("西区-5栋-1单元-3层-302", text(act, R.id.edt_bx_addr));
		// qyid is the preference the address picker writes for the chosen room.
		assertEquals("1202", pref("qyid"));
		assertTrue(act.findViewById(R.id.layout_bx_addrs).isEnabled());
	}

	@Test
	public void networkErrors() throws Exception {
		Member.login(backend, "13800000018");
		BxAct act = open();
		idleUntil(() -> text(act, R.id.btn_bx_tel).equals("服务热线：4008009000"));
		// The hotline reply is awaited first, so the only failing request is the address one.
		TestSupport.stopBackend();
		act.findViewById(R.id.edt_bx_addr).performClick();
		idleUntil(() -> "网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		// The address row is enabled again after the failure, so the member can retry.
		assertTrue(act.findViewById(R.id.layout_bx_addrs).isEnabled());

		// the category picker shows its categories again
		act.findViewById(R.id.edt_bx_sbdl).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.sb_grid_addr);
		ListAdapter kinds = grid.getAdapter();
		// With the backend stopped the device request fails. The grid still gets a new adapter,
		// and its first item's name shows it lists the categories again.
		grid.performItemClick(null, 0, 0);
		idleUntil(() -> grid.getAdapter() != kinds);
		assertEquals("公共设备报修", text(grid.getAdapter().getView(0, null, grid), R.id.sb_name));
	}

	@Test
	public void submit() throws Exception {
		Member.login(backend, "13800000014");
		BxAct act = open();
		fill(act);
		// Both the side layout and the submit button send the filled form. Each opens a waiting
		// screen, and its hotline text proves that screen's reply came.
		for (int control : new int[] { R.id.layout_bx_sq, R.id.btn_bx_tj }) {
			act.findViewById(control).performClick();
			// next takes each start off the queue, so the second round sees the second screen.
			BxWaitingAct waiting = next(act, BxWaitingAct.class);
			idleUntil(() -> text(waiting, R.id.txt_bx_wating_tel).equals("4008009000"));
		}
		assertTrue(ShadowToast.showedToast("报修申请成功！"));
		// Two submissions give two to-do rows, each stored with the form's category and address.
		assertEquals(2, todos().size());
		for (int i = 0; i < 2; i++) {
			assertEquals("设备报修,等待受理", todos().get(i).work_info);
			JsonObject stored = backend.repairs.repair(todos().get(i).bid);
			assertEquals(11, stored.get("sort_id").getAsInt());
			assertEquals("电梯", stored.get("sort_name").getAsString());
			assertEquals("东区-1栋-1单元-1层-101", stored.get("address").getAsString());
		}
	}

	/** A request, accepted and given worker 赵强 by staff; returns its id. */
	static String assigned(Member m) throws Exception {
		Member.call("repair/insert_req1.do", "uid", m.uid, "password", m.password, "sort_id", "21", "sort_type", "1",
				"address", "东区-1栋-1单元-1层-101", "name", "张三", "phone", "13800000015", "desc", "水管漏水");
		// This member has no other request, so the first item of datas is the one just inserted.
		String id = Member.call("dowork/select_do_work_all.do", "uid", m.uid).getAsJsonArray("datas").get(0)
				.getAsJsonObject().get("bid").getAsString();
		// Accepting and then binding worker 3 puts the request where the member waits for the
		// worker.
		Member.call("repair/update_accepted.do", "bid", id);
		Member.call("repair/update_binding.do", "bid", id, "wid", "3");
		return id;
	}

	/** The follow-up screen with the extras the to-do list hands on from select_rep_by_id.do. */
	static <T extends Activity> T follow(Class<T> screen, Member m, String id, String... keys) throws Exception {
		// The extras are copied from the stored record's fields, so each test names the keys its
		// screen reads.
		JsonObject d = Member.call("repair/select_rep_by_id.do", "uid", m.uid, "password", m.password, "bid", id)
				.getAsJsonObject("datas");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("uid", m.uid).putExtra("pwd", m.password).putExtra("id", d.get("id").getAsString());
		for (String key : keys) {
			intent.putExtra(key, d.get(key).getAsString());
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void workerCameAcceptAndRate() throws Exception {
		Member m = Member.login(backend, "13800000015");
		String id = assigned(m);
		BxWaitedAct waited = follow(BxWaitedAct.class, m, id, "wid2_phone", "wid2_name");
		assertEquals("赵强", text(waited, R.id.txt_wid2_name));
		assertEquals("13900003333", text(waited, R.id.txt_wid2_tel));
		// Confirming that the worker came opens the rating screen and sets step 6 both in the
		// backend and in the to-do row.
		waited.findViewById(R.id.btn_bx_insure_qr).performClick();
		BxPjAct pj = next(waited, BxPjAct.class);
		JsonObject stored = backend.repairs.repair(Integer.parseInt(id));
		assertEquals(6, stored.get("step").getAsInt());
		assertEquals(6, todos().get(0).step);
		((RatingBar) pj.findViewById(R.id.rat_pj1)).setRating(5);
		((RatingBar) pj.findViewById(R.id.rat_bx_pj2)).setRating(4);
		((RatingBar) pj.findViewById(R.id.rat_pj3)).setRating(2);
		// The score label follows the bar: setRating(2) shows 2分.
		assertEquals("2分", text(pj, R.id.txt_bx_rat3_core));
		((EditText) pj.findViewById(R.id.edt_bx_pj)).setText("师傅很专业");
		pj.findViewById(R.id.btn_bx_pj_tj).performClick();
		confirmDialog();
		// After confirming, the app returns to MainAct. The record is closed with the third score
		// and the remark, and the to-do row is gone.
		next(pj, MainAct.class);
		assertEquals(1, stored.get("closed").getAsInt());
		assertEquals(2, stored.get("evaluate3").getAsInt());
		assertEquals("师傅很专业", stored.get("evaluate_remark").getAsString());
		assertTrue(todos().isEmpty());
	}

	@Test
	public void rateWithUntouchedBar() throws Exception {
		Member m = Member.login(backend, "13800000019");
		String id = assigned(m);
		// update_req2 is sent from the test, so the rating screen opens without going through
		// BxWaitedAct.
		Member.call("repair/update_req2.do", "uid", m.uid, "password", m.password, "bid", id);
		BxPjAct pj = follow(BxPjAct.class, m, id);
		((RatingBar) pj.findViewById(R.id.rat_pj1)).setRating(5);
		((RatingBar) pj.findViewById(R.id.rat_pj3)).setRating(4);
		pj.findViewById(R.id.btn_bx_pj_tj).performClick();
		confirmDialog();
		JsonObject stored = backend.repairs.repair(Integer.parseInt(id));
		assertEquals(1, stored.get("closed").getAsInt());
		// The middle bar is never touched, and its score is stored as 0.
		assertEquals(0, stored.get("evaluate2").getAsInt());
	}

	@Test
	public void refuseThenConfirmReply() throws Exception {
		Member m = Member.login(backend, "13800000016");
		String id = assigned(m);
		BxWaitedAct waited = follow(BxWaitedAct.class, m, id, "wid2_phone", "wid2_name");
		// Refusing opens the problem screen. Sending it and confirming returns to MainAct and sets
		// step 4.
		waited.findViewById(R.id.btn_bx_insure_jj).performClick();
		BxProbmAct probm = next(waited, BxProbmAct.class);
		((EditText) probm.findViewById(R.id.edt_bx_p_wt)).setText("还在漏水");
		probm.findViewById(R.id.btn_bx_Ptj).performClick();
		confirmDialog();
		next(probm, MainAct.class);
		JsonObject stored = backend.repairs.repair(Integer.parseInt(id));
		assertEquals(4, stored.get("step").getAsInt());
		assertEquals(4, todos().get(0).step);

		Member.call("repair/update_reply.do", "bid", id, "work_reply", "已更换水管接头");
		// The reply screen shows the member's reason and the staff reply from the extras.
		// Confirming moves on to rating, step 6.
		BxHfAct hf = follow(BxHfAct.class, m, id, "fail_reason", "work_reply");
		assertEquals("还在漏水", text(hf, R.id.txt_bx_dis));
		assertEquals("已更换水管接头", text(hf, R.id.txt_bx_dis1));
		idleUntil(() -> text(hf, R.id.btn_bx_ReHf_tel).equals("服务热线：4008009000"));
		hf.findViewById(R.id.btn_bx_ReHf_qr).performClick();
		next(hf, BxPjAct.class);
		assertEquals(6, stored.get("step").getAsInt());
	}

	@Test
	public void emptyFieldAndRefusedMember() throws Exception {
		Member.login(backend, "13800000017");
		BxAct act = open();
		fill(act);
		((EditText) act.findViewById(R.id.edt_bx_des)).setText("");
		act.findViewById(R.id.btn_bx_tj).performClick();
		// With one field empty, the form is refused locally before any request is sent.
		assertEquals("请完善信息后在提交！", ShadowToast.getTextOfLatestToast());

		// A wrong stored password: opening the form reports it, the submit is refused by the
		// backend, and no to-do row is written.
		RuntimeEnvironment.getApplication().getSharedPreferences("useinfo", Context.MODE_PRIVATE).edit()
				.putString("password", "wrong").commit();
		BxAct wrong = open();
		idleUntil(() -> "密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		fill(wrong);
		wrong.findViewById(R.id.btn_bx_tj).performClick();
		idleUntil(() -> "用户不存在,没有操作权限!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(todos().isEmpty());
	}
}
