package com.meldelix.sc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** For the shop's tests: a logged-in member, calls of the stand-in, and the looper's clock. */
class ScSupport {

	/** Reads a call of the stand-in's API, through the proxy that TestSupport set. */
	static String call(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://app.shop.example/app_service/" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Registers a member through the API and stores it as LoginAct does, with the screen width
	 * MainAct stores; returns its uid.
	 */
	static String login(Backend b) throws Exception {
		String phone = "13800000001";
		call("user/reg_vcard.do?phone=" + phone);
		call("user/reg_info.do?phone=" + phone + "&password=pw&vcode=" + b.accounts.sentCode(phone));
		String uid = JsonUtils.getJSONObjToList(call("user/cmp_uinfo.do?key=" + phone + "&password=pw"),
				"datas", new String[] { "id" }).get(0).get("id");
		Context app = RuntimeEnvironment.getApplication();
		MyPreferences p = MyPreferences.getPreferences();
		p.init(app);
		p.SaveUseInfo(uid, phone, "", "", "pw", phone, "", "", "", "", "", "");
		p.SavePhone("320", "470");
		app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
		return uid;
	}

	/** Moves the main looper's clock on, for the screens' delayed posts. */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
