/*
 * Runs under Robolectric so that Android classes work on the JVM, and pins down what reply
 * handling across the app relies on. It covers how JsonUtils reads values, rows and nested lists
 * out of a reply, and that it gives empty results rather than failing on error text or null. It
 * also checks how ActUtil pairs keys with string extras, that HandlerMessage toasts for an error
 * flag, that MyPreferences returns a saved password, and which keys BaseAct consumes. Each test
 * builds its own activities and messages, so the tests share only REPLY.
 */
package com.meldelix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;

import com.android.volley.NoConnectionError;
import com.meldelix.base.BaseAct;
import com.meldelix.network.HandlerMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** The rules of the shared helpers and base screen that every screen's reply handling rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * The reply is built to hit each case once: a number, a JSON null, an array whose first row
	 * holds a nested list and whose second row lacks it, and a nested object with a non-ASCII
	 * value.
	 */
	static final String REPLY = "{\"flag\":1,\"hasNew\":null,\"datas\":[{\"id\":5,\"list\":[{\"thumb\":\"/a.jpg\"}]},"
			+ "{\"id\":6}],\"user\":{\"id\":7,\"name\":\"王\"}}";

	@Test
	public void jsonUtilsReadsAReply() {
		assertEquals("1", JsonUtils.getJSONString(REPLY, "flag"));
		// A JSON null is expected back as the four-letter text "null", not as the empty string
		// that an absent key gives.
		assertEquals("null", JsonUtils.getJSONString(REPLY, "hasNew"));
		assertEquals("", JsonUtils.getJSONString(REPLY, "missing"));
		// An array value comes back as its JSON text, so it can be handed on to the array helpers.
		assertTrue(JsonUtils.getJSONString(REPLY, "datas").startsWith("[{"));

		List<HashMap<String, String>> rows = JsonUtils.getJsonArrayList(REPLY, "datas", new String[] { "id", "list" });
		assertEquals(2, rows.size());
		assertEquals("5", rows.get(0).get("id"));
		// Row id 6 has no "list" key, and the cell is expected to be "" rather than null.
		assertEquals("", rows.get(1).get("list"));
		// The "list" cell is itself JSON text, so it can be fed back into the helpers to read one
		// level deeper.
		assertArrayEquals(new String[] { "/a.jpg" }, JsonUtils.getToStringArray(rows.get(0).get("list"), "thumb"));
		assertEquals("/a.jpg", JsonUtils.getJsonArrToList(rows.get(0).get("list"), new String[] { "thumb" }).get(0).get("thumb"));
		assertEquals("王", JsonUtils.getJSONObjToList(REPLY, "user", new String[] { "name" }).get(0).get("name"));
	}

	@Test
	public void jsonUtilsOnAnErrorTextGivesEmptyResults() {
		// String.valueOf of a Volley error gives its text, which is not JSON. This is what a
		// screen's handler reads from msg.obj after a failed request, as CaptureActivity does, so
		// the helpers must give empty results here instead of throwing.
		String error = String.valueOf(new NoConnectionError());
		assertEquals("", JsonUtils.getJSONString(error, "flag"));
		assertEquals("", JsonUtils.getJSONString(null, "flag"));
		assertTrue(JsonUtils.getJsonArrayList(error, "datas", new String[] { "id" }).isEmpty());
		assertTrue(JsonUtils.getJSONObjToList(REPLY, "absent", new String[] { "id" }).isEmpty());
		assertEquals(0, JsonUtils.getToStringArray(error, "id").length);
	}

	@Test
	public void actUtilHandsOnOneStringExtraPerKey() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// There are three values but only two keys. Key i is expected to take value i, and the
		// value without a key is dropped (two extras, id = "9").
		ActUtil.getActUtil().MoveToNewAct(from, Activity.class, new String[] { "uid", "id" },
				new String[] { "7", "9", "extra value without a key" });
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(2, started.getExtras().size());
		assertEquals("9", started.getExtras().getString("id"));
		// Moving to the new screen is expected to leave the calling screen running.
		assertTrue(!from.isFinishing());
	}

	@Test
	public void errorFlagToastsAndStoredPasswordAndKeys() {
		Message msg = Message.obtain();
		// In the handler's check, flag -2 is expected to produce the wrong-password toast as soon
		// as the HandlerMessage is constructed.
		msg.obj = "{\"flag\":-2}";
		new HandlerMessage(RuntimeEnvironment.getApplication(), msg);
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());

		MyPreferences prefs = MyPreferences.getPreferences();
		// The preferences are given the application before anything is saved or read.
		prefs.init(RuntimeEnvironment.getApplication());
		// The fifth argument is the password, which getPwd is expected to return once
		// setRePsw(true) has been called.
		prefs.SaveUseInfo("7", "u", "n", "男", "pw1", "13800000001", "", "", "", "", "", "");
		prefs.setRePsw(true);
		assertEquals("pw1", prefs.getPwd());

		BaseAct screen = Robolectric.buildActivity(BaseAct.class).setup().get();
		// A key other than back is expected not to be consumed (false), while back is consumed
		// (true).
		assertTrue(!screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
