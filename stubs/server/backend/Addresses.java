package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: Each member's delivery addresses. default is "是" for the member's one default
 * address and "否" for the others; the default can't be deleted (-115), and the same address with
 * the same contact can't be added twice (-113).
 */
public class Addresses {

	final Backend b;
	final List<JsonObject> all = new ArrayList<JsonObject>();

	Addresses(Backend b) {
		this.b = b;
		b.api("user/select_address.do", q -> select(q.get("member_id")));
		b.api("user/add_address.do", q -> add(q));
		b.api("user/edit_address.do", q -> edit(q));
		b.api("user/reset_address_by_id.do", q -> makeDefault(q.get("id"), q.get("member_id")));
		b.api("user/delete_address.do", q -> delete(q.get("id")));
	}

	JsonObject byId(String id) {
		for (JsonObject a : all) {
			if (Backend.str(a, "id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	static boolean filled(Map<String, String> q, String... keys) {
		for (String k : keys) {
			if (q.get(k) == null || q.get(k).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** The member's addresses (copies). */
	public List<JsonObject> of(String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : all) {
			if (Backend.str(a, "member_id").equals(uid)) {
				list.add(a.deepCopy());
			}
		}
		return list;
	}

	JsonObject select(String uid) {
		if (!b.shop.isMember(uid)) {
			return Backend.flag(-3);
		}
		return Backend.ok(Backend.array(of(uid)));
	}

	void setDefault(JsonObject address) {
		for (JsonObject a : all) {
			if (Backend.str(a, "member_id").equals(Backend.str(address, "member_id"))) {
				a.addProperty("default", a == address ? "是" : "否");
			}
		}
	}

	JsonObject add(Map<String, String> q) {
		String uid = q.get("member_id");
		if (!b.shop.isMember(uid) || !filled(q, "address", "contact_name", "contact_tel")) {
			return Backend.flag(-3);
		}
		for (JsonObject a : of(uid)) {
			if (Backend.str(a, "address").equals(q.get("address"))
					&& Backend.str(a, "contact_name").equals(q.get("contact_name"))) {
				return Backend.flag(-113);
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", b.nextId());
		a.addProperty("member_id", Integer.parseInt(uid));
		a.addProperty("address", q.get("address"));
		a.addProperty("contact_name", q.get("contact_name"));
		a.addProperty("contact_tel", q.get("contact_tel"));
		a.addProperty("default", "否");
		all.add(a);
		if ("是".equals(q.get("default_info"))) {
			setDefault(a);
		}
		return Backend.flag(1);
	}

	JsonObject edit(Map<String, String> q) {
		JsonObject a = byId(q.get("id"));
		if (a == null || !filled(q, "address", "contact_name", "contact_tel")) {
			return Backend.flag(-3);
		}
		for (String k : new String[] { "address", "contact_name", "contact_tel" }) {
			a.addProperty(k, q.get(k));
		}
		return Backend.flag(1);
	}

	JsonObject makeDefault(String id, String uid) {
		JsonObject a = byId(id);
		if (a == null || !Backend.str(a, "member_id").equals(uid)) {
			return Backend.flag(-3);
		}
		setDefault(a);
		return Backend.flag(1);
	}

	JsonObject delete(String id) {
		JsonObject a = byId(id);
		if (a == null) {
			return Backend.flag(-3);
		}
		if (Backend.str(a, "default").equals("是")) {
			return Backend.flag(-115);
		}
		all.remove(a);
		return Backend.flag(1);
	}
}
