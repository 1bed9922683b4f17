/*
 * Robolectric tests of registering, logging in, resetting a forgotten password and logging out,
 * driving RegistAct, LoginAct, BackCodeAct and MainAct's settings tab against a backend that is
 * started before each test and stopped after. register makes accounts directly over HTTP, and
 * backend.accounts is used to check them; what the app keeps is read through MyPreferences and the
 * "logininfo" preferences. Each next screen is followed by taking the intent last started and
 * building its activity, and each tap clears earlier toasts, so a wait on a toast sees only what
 * that tap produced.
 */
package com.meldelix.login;

import static com.meldelix.TestSupport.text;
import static com.meldelix.TestSupport.idleFor;
import static com.meldelix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.meldelix.SqlDB.DBHelperManager;
import com.meldelix.SqlDB.DaiBanInfos_class;
import com.meldelix.TestSupport;
import com.meldelix.main.MainAct;
import com.meldelix.main.R;
import com.meldelix.utils.MyPreferences;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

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

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static final String TEL = "13800000001";
	Backend backend;
	Context app;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TestSupport.stopBackend();
	}

	/** Registers a member as the app does, through the stand-in's calls. */
	void register(String tel, String pwd) throws Exception {
		get("user/reg_vcard.do?phone=" + tel);
		get("user/reg_info.do?phone=" + tel + "&password=" + URLEncoder.encode(pwd, "UTF-8") + "&vcode=" + backend.accounts.sentCode(tel) + "&sex=%E7%94%B7");
	}

	void get(String call) throws Exception {
		// Reading the whole body makes the request complete before the next call;
		// HttpURLConnection throws an IOException for an error status, which fails the test.
		try (InputStream in = new URL("http://app.community-service.example/app_service/" + call).openStream()) {
			in.readAllBytes();
		}
	}

	MainAct main() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		((RadioButton) main.findViewById(R.id.rad_sz)).performClick();
		// The 200 ms idle lets the settings tab finish switching before its views are tapped.
		idleFor(200);
		return main;
	}

	/** Settings tab → log-in entry → LoginAct, as started. */
	LoginAct openLogin() {
		MainAct main = main();
		click(main, R.id.txt_shezhi_dl);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals("5", i.getStringExtra("Tag"));
		return Robolectric.buildActivity(LoginAct.class, i).setup().get();
	}

	<T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Checking the target class makes a wrong screen fail here rather than at a later view
		// lookup.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps the view, after forgetting earlier toasts. */
	static void click(Activity a, int id) {
		// Without the reset, a toast left from an earlier tap with the same text would satisfy
		// waitToast at once.
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void waitToast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog waitDialog() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling the main looper runs the work the button click queued, so its effects can be seen
		// when press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * LoginAct's "forgot" → BackCodeAct: asks a code for the phone, then resets to the password with
	 * the code (null: the one the phone got); the screen.
	 */
	BackCodeAct reset(LoginAct login, String tel, String code, String pwd) {
		click(login, R.id.txt_login_noremember);
		BackCodeAct back = next(login, BackCodeAct.class);
		type(back, R.id.edt_back_tel, tel);
		click(back, R.id.btn_back_yzm);
		waitToast("验证码已发送，请及时查收！");
		// The sent-code toast is awaited first so that the requested code exists before it is
		// read; a null code takes the real one, and any other value is typed as given.
		type(back, R.id.edt_back_yzm, code == null ? backend.accounts.sentCode(tel) : code);
		type(back, R.id.edt_back_pwd, pwd);
		click(back, R.id.btn_back_pwd);
		return back;
	}

	MyPreferences prefs() {
		MyPreferences p = MyPreferences.getPreferences();
		p.init(app);
		return p;
	}

	@Test
	public void registerWithSmsCode() {
		LoginAct first = openLogin();
		click(first, R.id.btn_login_regist);
		RegistAct reg = next(first, RegistAct.class);
		type(reg, R.id.edt_zc_tel, TEL);
		click(reg, R.id.btn_zc_yzm);
		waitToast("验证码已发送，请及时查收！");
		// While the code is pending, the button shows a countdown starting with "剩余".
		assertTrue(text(reg, R.id.btn_zc_yzm).startsWith("剩余"));
		type(reg, R.id.edt_zc_yzm, backend.accounts.sentCode(TEL));
		// Choosing rd2 stores the sex as "女", which is checked below.
		click(reg, R.id.rd2);
		type(reg, R.id.edt_zc_pwds, "pw1");
		click(reg, R.id.btn_zc_regist);
		AlertDialog d = waitDialog();
		assertEquals("恭喜你，你已经注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("pw1", backend.accounts.byPhone(TEL).get("password").getAsString());
		assertEquals("女", backend.accounts.byPhone(TEL).get("sex").getAsString());

		press(d, AlertDialog.BUTTON_POSITIVE);
		// Confirming the dialog opens LoginAct with the phone filled in and the password left
		// empty.
		LoginAct login = next(reg, LoginAct.class);
		assertEquals(TEL, text(login, R.id.edit_login_tel));
		assertEquals("", text(login, R.id.edit_login_mm));
	}

	@Test
	public void logInSavesUserAndFetchesTodos() throws Exception {
		// The log-in below succeeds only if the screen encodes the '&' in this password when it
		// sends it.
		register(TEL, "Tea&Cake9");
		// A cached to-do row is stored first so the test can see the log-in replace the local
		// list.
		DaiBanInfos_class stale = new DaiBanInfos_class(9, 9, 9, "交房", "0", "0", 0, "我要收房,看房", "", "", "0", 1);
		new DBHelperManager(app).Insret(Arrays.asList(stale));
		LoginAct login = openLogin();
		type(login, R.id.edit_login_tel, TEL);
		type(login, R.id.edit_login_mm, "Tea&Cake9");
		click(login, R.id.btn_login_dl);
		// LoginAct finishes itself after a successful log-in.
		idleUntil(login::isFinishing);
		assertEquals("恭喜你登录成功！", ShadowToast.getTextOfLatestToast());
		MyPreferences p = prefs();
		assertEquals(backend.accounts.byPhone(TEL).get("id").getAsString(), p.getUid());
		assertEquals(TEL, p.getTel());
		assertEquals("Tea&Cake9", p.getPwd());
		assertTrue(app.getSharedPreferences("logininfo", 0).getBoolean("isFirst", false));
		// the new member's to-do list is empty and replaces the cached one
		idleUntil(() -> new DBHelperManager(app).QueryDaiBanInfos().isEmpty());
		// the next log-in screen is filled from what was saved
		LoginAct again = openLogin();
		assertEquals("Tea&Cake9", text(again, R.id.edit_login_mm));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		register(TEL, "old1");
		LoginAct login = openLogin();
		// A '+' sent unencoded would read as a space, so the stored value shows that the reset
		// encodes it.
		BackCodeAct back = reset(login, TEL, null, "Plus+42");
		AlertDialog d = waitDialog();
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("Plus+42", backend.accounts.byPhone(TEL).get("password").getAsString());
		press(d, AlertDialog.BUTTON_POSITIVE);
		login = next(back, LoginAct.class);
		assertEquals("", text(login, R.id.edit_login_mm));

		type(login, R.id.edit_login_tel, TEL);
		type(login, R.id.edit_login_mm, "old1");
		// The old password is now refused and the new one accepted.
		click(login, R.id.btn_login_dl);
		waitToast("密码错误！");
		type(login, R.id.edit_login_mm, "Plus+42");
		click(login, R.id.btn_login_dl);
		waitToast("恭喜你登录成功！");
	}

	View overlay(Activity main) {
		ViewGroup root = (ViewGroup) main.findViewById(R.id.shezhi_root);
		// The overlay is taken to be the last child of shezhi_root whenever the root holds more
		// than one child; with a single child there is none.
		return root.getChildCount() > 1 ? root.getChildAt(root.getChildCount() - 1) : null;
	}

	void waitOverlay(Activity main) {
		// Polls for up to 5 s of wall-clock time, advancing the main looper 100 ms per step, and
		// fails if no overlay appeared.
		long end = System.currentTimeMillis() + 5000;
		while (overlay(main) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(overlay(main) != null);
	}

	@Test
	public void logOut() {
		// The preferences are written as after a log-in, with no account in the backend, so the
		// settings tab opens as logged in without any log-in call.
		prefs().SaveUseInfo("1001", TEL, "", "男", "pw1", TEL, "", "", "", "", "", "");
		app.getSharedPreferences("logininfo", 0).edit().putBoolean("isFirst", true).commit();
		MainAct main = main();
		// While logged in, the log-in entry is hidden.
		assertFalse(main.findViewById(R.id.txt_shezhi_dl).isShown());
		click(main, R.id.layout_shezhhi_exit);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出当前用户吗？", shadowOf(d).getMessage());
		press(d, AlertDialog.BUTTON_POSITIVE);
		// Confirming clears the saved uid and password, sets isFirst to false and shows the log-in
		// entry again.
		assertEquals("", prefs().getUid());
		assertEquals("", prefs().getPwd());
		assertFalse(app.getSharedPreferences("logininfo", 0).getBoolean("isFirst", true));
		assertTrue(main.findViewById(R.id.txt_shezhi_dl).isShown());
		waitOverlay(main);
		assertTrue(TestSupport.shownText(overlay(main)).contains("点击登录"));
		// tapping the overlay removes it
		overlay(main).performClick();
		idleFor(100);
		assertNull(overlay(main));

		// logged out, "退出" shows the log-in entry and the overlay again, with no dialog
		click(main, R.id.layout_shezhhi_exit);
		// Getting the same dialog object as before shows that no new confirmation was opened.
		assertTrue(d == ShadowAlertDialog.getLatestAlertDialog());
		waitOverlay(main);
		assertTrue(main.findViewById(R.id.txt_shezhi_dl).isShown());
	}

	@Test
	public void errorFlagsAndEmptyFields() throws Exception {
		register(TEL, "pw1");
		LoginAct login = openLogin();
		type(login, R.id.edit_login_tel, "");
		type(login, R.id.edit_login_mm, "");
		// Empty fields are rejected at once, so the toast is read without waiting.
		click(login, R.id.btn_login_dl);
		assertEquals("手机号和密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_login_tel, TEL + "#"); // the phone is sent as typed, '#' and all
		type(login, R.id.edit_login_mm, "pw1");
		click(login, R.id.btn_login_dl);
		waitToast("该用户不存在！");
		type(login, R.id.edit_login_tel, TEL);
		type(login, R.id.edit_login_mm, "pw2");
		click(login, R.id.btn_login_dl);
		waitToast("密码错误！");
		// After a wrong password the screen stays open and nothing is saved.
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getUid());

		click(login, R.id.btn_login_regist);
		RegistAct reg = next(login, RegistAct.class);
		click(reg, R.id.btn_zc_yzm);
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_zc_tel, TEL);
		click(reg, R.id.btn_zc_yzm);
		// For a phone that is already registered no countdown starts, so the button keeps its
		// label.
		waitToast("用户已注册过！");
		assertEquals("获取验证码", text(reg, R.id.btn_zc_yzm));
		// A number of seven digits is rejected as a bad format.
		type(reg, R.id.edt_zc_tel, "1380000");
		click(reg, R.id.btn_zc_yzm);
		waitToast("手机号码格式不对！");
		type(reg, R.id.edt_zc_tel, "13800000002");
		// Registering with no code and no password shows both toasts, the code one first and the
		// password one last.
		click(reg, R.id.btn_zc_regist);
		assertTrue(ShadowToast.showedToast("验证码不能为空！"));
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.btn_zc_yzm);
		waitToast("验证码已发送，请及时查收！");
		type(reg, R.id.edt_zc_yzm, "000000");
		type(reg, R.id.edt_zc_pwds, "pw3");
		click(reg, R.id.btn_zc_regist);
		// A wrong code creates no account.
		waitToast("验证码验证失败！");
		assertNull(backend.accounts.byPhone("13800000002"));

		// LoginAct is still open behind RegistAct, so the reset flow starts from it.
		click(login, R.id.txt_login_noremember);
		BackCodeAct back = next(login, BackCodeAct.class);
		// Tapping reset with every field empty is refused with a toast shown right away.
		click(back, R.id.btn_back_pwd);
		assertEquals("所有的信息不能为空！", ShadowToast.getTextOfLatestToast());
		// A wrong code leaves the old password in place.
		reset(login, TEL, "000000", "pw9");
		waitToast("验证码验证失败！");
		assertEquals("pw1", backend.accounts.byPhone(TEL).get("password").getAsString());
		// a phone with no account gets its code; the reset then tells that there is no such user
		reset(login, "13900000009", null, "pw9");
		waitToast("该用户不存在！");
	}
}
