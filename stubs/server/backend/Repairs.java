package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** Backend stand-in: Repair requests (repair/*) and their categories (sort/*). */
public class Repairs {

	final Backend b;

	Repairs(Backend b) {
		this.b = b;
		b.api("repair/get_repair_phone.do", q -> phone(q));
	}

	/** The service hotline; with a uid, for that member only (-1 no such member, -2 wrong password). */
	JsonObject phone(Map<String, String> q) {
		String uid = q.getOrDefault("uid", "");
		if (!uid.isEmpty() && b.accounts.member(uid, q.get("password")) == null) {
			for (JsonObject u : b.accounts.users) {
				if (Backend.str(u, "id").equals(uid)) {
					return Backend.flag(-2);
				}
			}
			return Backend.flag(-1);
		}
		return Backend.ok(new JsonPrimitive(b.areas.hotline()));
	}
}
