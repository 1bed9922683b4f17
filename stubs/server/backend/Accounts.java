package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Backend stand-in: members' accounts (user/reg_*, cmp_uinfo, reset_vcard, find_pwd) and the SMS
 * gateway, whose "messages" are printed to the log and kept in an outbox.
 */
public class Accounts {

	static final long CODE_LIFE_MS = 5 * 60 * 1000;

	final Backend b;
	final List<JsonObject> users = new ArrayList<JsonObject>();
	/** phone -> {code, sent time} of the last code sent to it */
	final Map<String, String[]> codes = new HashMap<String, String[]>();
	final Random random = new Random();

	Accounts(Backend b) {
		this.b = b;
		b.api("user/reg_vcard.do", q -> sendCode(q.get("phone"), false));
		b.api("user/reset_vcard.do", q -> sendCode(q.get("phone"), true));
		b.api("user/reg_info.do", q -> register(q));
		b.api("user/cmp_uinfo.do", q -> login(q.get("key"), q.get("password")));
		b.api("user/find_pwd.do", q -> resetPassword(q));
	}

	static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** The member with this phone, or null. */
	public JsonObject byPhone(String phone) {
		for (JsonObject u : users) {
			if (Backend.str(u, "utel").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The member with this id and password, or null. */
	public JsonObject member(String uid, String password) {
		for (JsonObject u : users) {
			if (Backend.str(u, "id").equals(uid) && Backend.str(u, "password").equals(password)) {
				return u;
			}
		}
		return null;
	}

	/** The SMS gateway's outbox: the last code sent to the phone, or null. */
	public String sentCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[0];
	}

	JsonObject sendCode(String phone, boolean forReset) {
		if (!isPhone(phone)) {
			return Backend.flag(-103);
		}
		if (!forReset && byPhone(phone) != null) {
			return Backend.flag(-106);
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("[sms] to " + phone + ": verification code " + code);
		return Backend.flag(1);
	}

	/** 1 when the code is the one last sent to the phone and still fresh, else the error flag. */
	int checkCode(String phone, String code) {
		String[] c = codes.get(phone);
		if (c == null || !c[0].equals(code)) {
			return -101;
		}
		if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE_MS) {
			return -104;
		}
		codes.remove(phone);
		return 1;
	}

	JsonObject register(Map<String, String> q) {
		String phone = q.get("phone");
		String password = q.get("password");
		if (!isPhone(phone)) {
			return Backend.flag(-103);
		}
		if (byPhone(phone) != null) {
			return Backend.flag(-106);
		}
		if (password == null || password.isEmpty()) {
			return Backend.flag(-3);
		}
		int check = checkCode(phone, q.get("vcode"));
		if (check != 1) {
			return Backend.flag(check);
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", b.nextId());
		u.addProperty("username", phone);
		u.addProperty("uname", "");
		u.addProperty("sex", q.containsKey("sex") ? q.get("sex") : "");
		u.addProperty("password", password);
		u.addProperty("utel", phone);
		for (String key : new String[] { "card", "buildint", "floor", "room", "area", "nick_name" }) {
			u.addProperty(key, "");
		}
		users.add(u);
		return Backend.flag(1);
	}

	JsonObject login(String phone, String password) {
		JsonObject u = byPhone(phone);
		if (u == null) {
			return Backend.flag(-1);
		}
		if (!Backend.str(u, "password").equals(password)) {
			return Backend.flag(-2);
		}
		return Backend.ok(u.deepCopy());
	}

	JsonObject resetPassword(Map<String, String> q) {
		String phone = q.get("phone");
		String password = q.get("password");
		if (!isPhone(phone)) {
			return Backend.flag(-103);
		}
		JsonObject u = byPhone(phone);
		if (u == null) {
			return Backend.flag(-1);
		}
		if (password == null || password.isEmpty()) {
			return Backend.flag(-3);
		}
		int check = checkCode(phone, q.get("vcode"));
		if (check != 1) {
			return Backend.flag(check);
		}
		u.addProperty("password", password);
		return Backend.flag(1);
	}
}
