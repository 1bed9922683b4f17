package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: Repair requests (repair/*) and their categories (sort/*, the data file's
 * "sorts_public" and "sorts_private"). A request goes through the steps 1 等待受理 (requested),
 * 2 工作人员分配 (staff accepted it), 3 等待上门修理 (staff assigned a worker), 4 处理问题 (the member
 * refused the repair), 5 反馈后再次处理中 (staff replied), 6 评论 (the member accepted it); the
 * rating closes it. A member's open requests are their to-dos.
 * Staff calls: repair/update_accepted.do?bid=, repair/update_binding.do?bid=&wid= (a worker of the
 * data file's staff), repair/update_reply.do?bid=&work_reply=.
 */
public class Repairs implements Backend.TodoSource {

	static final String[] WORK_INFO = { "", "设备报修,等待受理", "设备报修,工作人员分配", "设备报修,等待上门修理",
			"设备报修,处理问题", "设备报修,反馈后再次处理中", "设备报修,评论" };
	static final long DAY = 24 * 3600;

	final Backend b;
	final List<JsonObject> repairs = new ArrayList<JsonObject>();

	Repairs(Backend b) {
		this.b = b;
		b.todoSources.add(this);
		b.api("repair/get_repair_phone.do", q -> phone(q));
		b.api("sort/select_sort_public.do", q -> sorts("sorts_public"));
		b.api("sort/select_sort_private.do", q -> sorts("sorts_private"));
		b.api("repair/insert_req1.do", q -> request(q));
		b.api("repair/select_rep_by_id.do", q -> detail(q));
		b.api("repair/update_req2.do", q -> accept(q));
		b.api("repair/update_req3.do", q -> refuse(q));
		b.api("repair/update_req5.do", q -> rate(q));
		b.api("repair/update_accepted.do", q -> staff(q, 1, 2));
		b.api("repair/update_binding.do", q -> assign(q));
		b.api("repair/update_reply.do", q -> reply(q));
	}

	/** The repair request with this id, or null. */
	public JsonObject repair(int id) {
		for (JsonObject o : repairs) {
			if (o.get("id").getAsInt() == id) {
				return o;
			}
		}
		return null;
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

	JsonObject sorts(String key) {
		JsonArray sorts = b.data(key);
		return sorts.size() == 0 ? Backend.flag(-1) : Backend.ok(sorts);
	}

	/** The category of this kind (0 public, 1 private) and id, or null. */
	JsonObject sort(int type, int id) {
		if (type == 0 || type == 1) {
			for (JsonElement e : b.data(type == 0 ? "sorts_public" : "sorts_private")) {
				if (e.getAsJsonObject().get("id").getAsInt() == id) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The member's repair the query's bid names if it is open and in one of the steps, or null. */
	JsonObject open(JsonObject m, Map<String, String> q, int... steps) {
		JsonObject o = repair(Backend.num(q.getOrDefault("bid", "")));
		if (m != null && o != null && Backend.str(o, "member_id").equals(Backend.str(m, "id"))) {
			return inStep(o, steps);
		}
		return null;
	}

	static JsonObject inStep(JsonObject o, int... steps) {
		for (int step : steps) {
			if (o != null && o.get("closed").getAsInt() == 0 && o.get("step").getAsInt() == step) {
				return o;
			}
		}
		return null;
	}

	static void step(JsonObject o, int step) {
		o.addProperty("step", step);
		o.addProperty("work_info", WORK_INFO[step]);
	}

	JsonObject member(Map<String, String> q) {
		return b.accounts.member(q.get("uid"), q.get("password"));
	}

	/** A repair request; sort_id comes as the category id or as "<kind>-<id>". */
	JsonObject request(Map<String, String> q) {
		JsonObject m = member(q);
		if (m == null) {
			return Backend.flag(-6);
		}
		String sortId = q.getOrDefault("sort_id", "");
		JsonObject sort = sort(Backend.num(q.getOrDefault("sort_type", "")),
				Backend.num(sortId.substring(sortId.lastIndexOf('-') + 1)));
		String[] texts = { "address", "name", "phone", "desc" };
		for (String key : texts) {
			if (q.getOrDefault(key, "").trim().isEmpty()) {
				sort = null;
			}
		}
		if (sort == null) {
			return Backend.flag(-3);
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", b.nextId());
		o.addProperty("todo_id", b.nextId());
		o.add("member_id", m.get("id"));
		o.add("sort_id", sort.get("id"));
		o.add("sort_type", sort.get("type"));
		o.add("sort_name", sort.get("sname"));
		for (String key : texts) {
			o.addProperty(key, q.get(key).trim());
		}
		long now = System.currentTimeMillis() / 1000;
		o.addProperty("closed", 0);
		o.addProperty("create_time", now);
		o.addProperty("close_time", now + 3 * DAY);
		o.addProperty("wid2", 0);
		for (String key : new String[] { "wid2_name", "wid2_phone", "fail_reason", "work_reply" }) {
			o.addProperty(key, "");
		}
		step(o, 1);
		repairs.add(o);
		return Backend.flag(1);
	}

	JsonObject detail(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = repair(Backend.num(q.getOrDefault("bid", "")));
		if (m == null) {
			return Backend.flag(-6);
		}
		if (o == null || !Backend.str(o, "member_id").equals(Backend.str(m, "id"))) {
			return Backend.flag(-3);
		}
		return Backend.ok(o.deepCopy());
	}

	/** The member accepts the repair (after the worker came, or after staff replied). */
	JsonObject accept(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 3, 5);
		if (m == null || o == null) {
			return Backend.flag(m == null ? -6 : -3);
		}
		step(o, 6);
		return Backend.flag(1);
	}

	JsonObject refuse(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 3);
		if (m == null || o == null) {
			return Backend.flag(m == null ? -6 : -3);
		}
		o.addProperty("fail_reason", q.getOrDefault("fail_reason", ""));
		step(o, 4);
		return Backend.flag(1);
	}

	JsonObject rate(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 6);
		if (m == null || o == null) {
			return Backend.flag(m == null ? -6 : -3);
		}
		return Backend.rate(o, q);
	}

	/** Staff: moves an open repair from one step to the next. */
	JsonObject staff(Map<String, String> q, int from, int to) {
		JsonObject o = inStep(repair(Backend.num(q.getOrDefault("bid", ""))), from);
		if (o == null) {
			return Backend.flag(-3);
		}
		step(o, to);
		return Backend.flag(1);
	}

	/** Staff: assigns a worker of the data file to an accepted repair. */
	JsonObject assign(Map<String, String> q) {
		JsonObject o = inStep(repair(Backend.num(q.getOrDefault("bid", ""))), 2);
		JsonObject w = b.areas.staff("维修", "wid", q.getOrDefault("wid", ""));
		if (o == null || w == null) {
			return Backend.flag(-3);
		}
		o.add("wid2", w.get("wid"));
		o.add("wid2_name", w.get("wname"));
		o.add("wid2_phone", w.get("wphone"));
		step(o, 3);
		return Backend.flag(1);
	}

	/** Staff: the reply to a refused repair. */
	JsonObject reply(Map<String, String> q) {
		JsonObject o = inStep(repair(Backend.num(q.getOrDefault("bid", ""))), 4);
		String reply = q.getOrDefault("work_reply", "").trim();
		if (o == null || reply.isEmpty()) {
			return Backend.flag(-3);
		}
		o.addProperty("work_reply", reply);
		step(o, 5);
		return Backend.flag(1);
	}

	@Override
	public List<JsonObject> todos(int uid) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : repairs) {
			if (o.get("member_id").getAsInt() == uid && o.get("closed").getAsInt() == 0) {
				JsonObject r = new JsonObject();
				r.add("id", o.get("todo_id"));
				r.add("bid", o.get("id"));
				for (String key : new String[] { "member_id", "closed", "step", "close_time", "create_time",
						"work_info" }) {
					r.add(key, o.get(key));
				}
				r.addProperty("do_type", "设备报修");
				r.add("date", o.get("create_time"));
				r.add("str1", o.get("address"));
				r.add("str2", o.get("sort_name"));
				rows.add(r);
			}
		}
		return rows;
	}

	@Override
	public boolean deleteTodo(int id) {
		for (JsonObject o : repairs) {
			if (o.get("todo_id").getAsInt() == id) {
				o.addProperty("closed", 1);
				return true;
			}
		}
		return false;
	}
}
