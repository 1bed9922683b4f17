package backend;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: move-in handover bookings (submit/*) and the booking calendar (date/*).
 * A booking goes through the steps 1 现场扫描 (booked), 2 看房 (the on-site scan bound a handover
 * staff member to it), 3 评价 (handover confirmed), 4 处理问题 (the member reported a problem),
 * 6 已回复 (staff replied; the member then confirms: 3); the rating closes it. A member's open
 * bookings are their to-dos. A day takes DAY_LIMIT bookings; a day with one is busy (繁忙).
 * Staff call: submit/update_reply.do?bid=&work_reply= answers a reported problem.
 */
public class Handovers implements Backend.TodoSource {

	static final String[] WORK_INFO = { "", "我要收房,现场扫描", "我要收房,看房", "我要收房,评价",
			"我要收房,处理问题", "", "我要收房,已回复" };
	static final int DAY_LIMIT = 3;
	static final long DAY = 24 * 3600;

	final Backend b;
	final List<JsonObject> bookings = new ArrayList<JsonObject>();

	Handovers(Backend b) {
		this.b = b;
		b.todoSources.add(this);
		b.api("submit/select_submit_by_uid.do", q -> list(q));
		b.api("submit/select_submit_by_id.do", q -> detail(q));
		b.api("submit/sub1.do", q -> book(q));
		b.api("submit/update_adate.do", q -> changeDate(q));
		b.api("submit/update_area.do", q -> changeRoom(q));
		b.api("submit/delete_submit_by_bid.do", q -> delete(q));
		b.api("submit/sub2.do", q -> scan(q));
		b.api("submit/sub3.do", q -> confirm(q));
		b.api("submit/sub5.do", q -> refuse(q));
		b.api("submit/update_reply.do", q -> reply(q));
		b.api("submit/sub4.do", q -> rate(q));
		b.api("date/get_datetime.do", q -> days(q));
	}

	/** The booking with this id, or null. */
	public JsonObject booking(int id) {
		for (JsonObject o : bookings) {
			if (o.get("id").getAsInt() == id) {
				return o;
			}
		}
		return null;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long seconds(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static boolean closed(JsonObject o) {
		return o.get("closed").getAsInt() == 1;
	}

	/** A day's status: "0" free, "1" busy, "2" not bookable (past or full); leaving one booking out. */
	String status(LocalDate day, JsonObject leaving) {
		if (day.isBefore(LocalDate.now())) {
			return "2";
		}
		int n = 0;
		for (JsonObject o : bookings) {
			if (o != leaving && day(o.get("date").getAsLong()).equals(day)) {
				n++;
			}
		}
		return n >= DAY_LIMIT ? "2" : n > 0 ? "1" : "0";
	}

	boolean bookable(long date, JsonObject leaving) {
		return date > 0 && !status(day(date), leaving).equals("2");
	}

	JsonObject member(Map<String, String> q) {
		return b.accounts.member(q.get("uid"), q.get("password"));
	}

	/** The member's booking the query's bid names, or null. */
	JsonObject own(JsonObject m, Map<String, String> q) {
		JsonObject o = booking(Backend.num(q.getOrDefault("bid", "")));
		return m == null || o == null || !Backend.str(o, "member_id").equals(Backend.str(m, "id")) ? null : o;
	}

	/** The member's open booking the query names if it is in one of the steps, or null. */
	JsonObject open(JsonObject m, Map<String, String> q, int... steps) {
		JsonObject o = own(m, q);
		if (o != null && !closed(o)) {
			for (int step : steps) {
				if (o.get("step").getAsInt() == step) {
					return o;
				}
			}
		}
		return null;
	}

	static void step(JsonObject o, int step) {
		o.addProperty("step", step);
		o.addProperty("work_info", WORK_INFO[step]);
	}

	JsonObject list(Map<String, String> q) {
		JsonObject m = member(q);
		if (m == null) {
			return Backend.flag(-6);
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : bookings) {
			if (Backend.str(o, "member_id").equals(Backend.str(m, "id"))) {
				mine.add(o.deepCopy());
			}
		}
		return Backend.ok(Backend.array(mine));
	}

	JsonObject detail(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = own(m, q);
		return m == null ? Backend.flag(-6) : o == null ? Backend.flag(-3) : Backend.ok(o.deepCopy());
	}

	JsonObject book(Map<String, String> q) {
		JsonObject m = member(q);
		if (m == null) {
			return Backend.flag(-6);
		}
		JsonObject room = b.areas.room(Backend.num(q.getOrDefault("area_ids", "")));
		long date = seconds(q.getOrDefault("date", ""));
		String name = q.getOrDefault("name", "").trim();
		String card = q.getOrDefault("card", "").trim();
		String areaName = q.getOrDefault("area_name", "").trim();
		if (room == null || name.isEmpty() || card.isEmpty() || areaName.isEmpty() || !bookable(date, null)) {
			return Backend.flag(-3);
		}
		for (JsonObject o : bookings) {
			if (!closed(o) && Backend.str(o, "member_id").equals(Backend.str(m, "id"))
					&& o.get("area_ids").equals(room.get("area_id"))) {
				return Backend.flag(-107);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", b.nextId());
		o.addProperty("todo_id", b.nextId());
		o.add("member_id", m.get("id"));
		o.addProperty("name", name);
		o.addProperty("card", card);
		o.addProperty("sex", Backend.str(m, "sex"));
		o.add("area_ids", room.get("area_id"));
		o.addProperty("area_name", areaName);
		o.addProperty("date", date);
		o.add("cost", room.get("cost"));
		o.addProperty("cost_desc", "");
		o.addProperty("closed", 0);
		o.addProperty("create_time", now());
		o.addProperty("close_time", date + 7 * DAY);
		o.addProperty("wid", 0);
		for (String key : new String[] { "wname", "wphone", "wnum", "refusal_reason", "work_reply", "reply_phone" }) {
			o.addProperty(key, "");
		}
		step(o, 1);
		bookings.add(o);
		return Backend.flag(1);
	}

	JsonObject changeDate(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 1);
		long date = seconds(q.getOrDefault("date", ""));
		if (m == null) {
			return Backend.flag(-6);
		}
		if (o == null || !bookable(date, o)) {
			return Backend.flag(-3);
		}
		o.addProperty("date", date);
		o.addProperty("close_time", date + 7 * DAY);
		return Backend.flag(1);
	}

	JsonObject changeRoom(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 1);
		JsonObject room = b.areas.room(Backend.num(q.getOrDefault("area_ids", "")));
		String areaName = q.getOrDefault("area_name", "").trim();
		if (m == null) {
			return Backend.flag(-6);
		}
		if (o == null || room == null || areaName.isEmpty()) {
			return Backend.flag(-3);
		}
		o.add("area_ids", room.get("area_id"));
		o.addProperty("area_name", areaName);
		o.add("cost", room.get("cost"));
		return Backend.flag(1);
	}

	JsonObject delete(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = own(m, q);
		if (m == null) {
			return Backend.flag(-6);
		}
		return o != null && bookings.remove(o) ? Backend.flag(1) : Backend.flag(-3);
	}

	/** The on-site scan: the staff member whose badge number was scanned takes the booking on. */
	JsonObject scan(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 1);
		JsonObject w = b.areas.staff("交房", "wnum", q.getOrDefault("wnum", ""));
		if (m == null) {
			return Backend.flag(-6);
		}
		if (o == null) {
			return Backend.flag(-3);
		}
		if (w == null) {
			return Backend.flag(-108);
		}
		for (String key : new String[] { "wid", "wname", "wphone", "wnum" }) {
			o.add(key, w.get(key));
		}
		step(o, 2);
		return Backend.flag(1);
	}

	JsonObject confirm(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 2, 6);
		if (m == null || o == null) {
			return Backend.flag(m == null ? -6 : -3);
		}
		step(o, 3);
		return Backend.flag(1);
	}

	JsonObject refuse(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 2);
		if (m == null || o == null) {
			return Backend.flag(m == null ? -6 : -3);
		}
		o.addProperty("refusal_reason", q.getOrDefault("refusal_reason", ""));
		step(o, 4);
		return Backend.flag(1);
	}

	/** Staff: the reply to a reported problem. */
	JsonObject reply(Map<String, String> q) {
		JsonObject o = booking(Backend.num(q.getOrDefault("bid", "")));
		String reply = q.getOrDefault("work_reply", "").trim();
		if (o == null || closed(o) || o.get("step").getAsInt() != 4 || reply.isEmpty()) {
			return Backend.flag(-3);
		}
		o.addProperty("work_reply", reply);
		o.addProperty("reply_phone", b.areas.hotline());
		step(o, 6);
		return Backend.flag(1);
	}

	JsonObject rate(Map<String, String> q) {
		JsonObject m = member(q);
		JsonObject o = open(m, q, 3);
		if (m == null || o == null) {
			return Backend.flag(m == null ? -6 : -3);
		}
		return Backend.rate(o, q);
	}

	/**
	 * The status of each day of the month yymm and of the two after it (keys yymmdd), so that
	 * whichever of the calendar's two requests answers last covers the month it shows.
	 */
	JsonObject days(Map<String, String> q) {
		int yymm = Backend.num(q.getOrDefault("date", ""));
		if (yymm < 0 || yymm % 100 < 1 || yymm % 100 > 12) {
			return Backend.flag(-3);
		}
		JsonObject datas = new JsonObject();
		YearMonth first = YearMonth.of(2000 + yymm / 100, yymm % 100);
		for (int i = 0; i < 3; i++) {
			YearMonth ym = first.plusMonths(i);
			for (int d = 1; d <= ym.lengthOfMonth(); d++) {
				datas.addProperty(String.valueOf(ym.getYear() % 100 * 10000 + ym.getMonthValue() * 100 + d),
						status(ym.atDay(d), null));
			}
		}
		return Backend.ok(datas);
	}

	@Override
	public List<JsonObject> todos(int uid) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : bookings) {
			if (o.get("member_id").getAsInt() == uid && !closed(o)) {
				JsonObject r = new JsonObject();
				r.add("id", o.get("todo_id"));
				r.add("bid", o.get("id"));
				for (String key : new String[] { "member_id", "closed", "step", "close_time", "create_time", "date",
						"work_info" }) {
					r.add(key, o.get(key));
				}
				r.addProperty("do_type", "交房");
				r.add("str1", o.get("area_name"));
				r.addProperty("str2", Backend.str(o, "cost"));
				rows.add(r);
			}
		}
		return rows;
	}

	@Override
	public boolean deleteTodo(int id) {
		for (JsonObject o : bookings) {
			if (o.get("todo_id").getAsInt() == id) {
				o.addProperty("closed", 1);
				o.addProperty("close_time", now());
				return true;
			}
		}
		return false;
	}
}
