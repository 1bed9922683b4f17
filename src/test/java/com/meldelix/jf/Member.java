/*
 * Registers a member through three HTTP calls to the backend and then writes the same preferences
 * the log-in screen writes, so tests can open screens as a logged-in user; call builds each GET
 * request and parses its JSON reply.
 */
package com.meldelix.jf;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldelix.utils.MyPreferences;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** A member logged in the way LoginAct leaves it, and plain calls of the stand-in (as staff make them). */
public class Member {

	public String uid;
	/** With the characters that a URL gives a meaning to, so every screen that sends it must encode it. */
	public final String password = "p&w+1=2#3%";

	/** Registers a member with the stand-in and writes the prefs as LoginAct does after logging in. */
	public static Member login(Backend b, String phone) throws Exception {
		call("user/reg_vcard.do", "phone", phone);
		// reg_vcard.do goes first because this call is sent with the code that sentCode reports
		// for the phone.
		call("user/reg_info.do", "phone", phone, "password", "p&w+1=2#3%", "vcode", b.accounts.sentCode(phone));
		// The uid comes from the "id" of the reply's "datas" object.
		JsonObject u = call("user/cmp_uinfo.do", "key", phone, "password", "p&w+1=2#3%").getAsJsonObject("datas");
		Member m = new Member();
		m.uid = u.get("id").getAsString();
		Context app = RuntimeEnvironment.getApplication();
		MyPreferences p = MyPreferences.getPreferences();
		p.init(app);
		// The phone fills both the second and sixth slots and the password the fifth; the other
		// slots stay empty.
		p.SaveUseInfo(m.uid, phone, "", "", m.password, phone, "", "", "", "", "", "");
		// commit writes synchronously, so the flag is stored before the member is returned.
		app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
		return m;
	}

	/** GET of a stand-in call with the parameters (name, value, ...), as the app's hosts see it. */
	public static JsonObject call(String path, String... params) throws Exception {
		StringBuilder url = new StringBuilder("http://app.service.example/hgy_app_service/" + path);
		for (int i = 0; i < params.length; i += 2) {
			// Params come as name/value pairs: the first pair follows '?' and later ones '&', and
			// only values are URL-encoded in UTF-8, so call("x", "a", "1", "b", "p&w") asks for
			// x?a=1&b=p%26w; an odd count throws ArrayIndexOutOfBoundsException.
			url.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}
}
