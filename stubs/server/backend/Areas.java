package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Backend stand-in: the community's areas of the data file, for the room pickers (one record per
 * room: district qu, building dong, unit danyuan, floor ceng, room hao, its area id and handover
 * cost), listed one level per call; and the staff of the data file (handover staff, repair
 * workers and the service hotline, by job).
 */
class Areas {

	static final String[] LEVELS = { "qu", "dong", "danyuan", "ceng", "hao" };

	final Backend b;
	final JsonArray rooms;
	final JsonArray staff;

	Areas(Backend b) {
		this.b = b;
		rooms = b.data("areas");
		staff = b.data("staff");
		b.api("area/select_qu_list.do", q -> names(q, 0));
		b.api("area/select_dong_list.do", q -> names(q, 1));
		b.api("area/select_danyuan_list.do", q -> names(q, 2));
		// the app calls these two with a doubled suffix (Contants.CengIp, NoIp)
		b.api("area/select_ceng_list.do.do", q -> names(q, 3));
		b.api("area/select_hao_list.do.do", q -> names(q, 4));
		b.api("area/select_area_id.do", q -> areaId(q));
	}

	/** Whether the room lies where the query's first levels say. */
	static boolean under(JsonObject room, Map<String, String> q, int levels) {
		for (int i = 0; i < levels; i++) {
			if (!Backend.str(room, LEVELS[i]).equals(q.get(LEVELS[i]))) {
				return false;
			}
		}
		return true;
	}

	/** The names of the level under the ones the query gives, in the data file's order. */
	JsonObject names(Map<String, String> q, int level) {
		JsonArray names = new JsonArray();
		for (JsonElement e : rooms) {
			JsonObject room = e.getAsJsonObject();
			if (under(room, q, level) && !names.contains(room.get(LEVELS[level]))) {
				names.add(room.get(LEVELS[level]));
			}
		}
		return names.size() == 0 ? Backend.flag(-3) : Backend.ok(names);
	}

	JsonObject areaId(Map<String, String> q) {
		for (JsonElement e : rooms) {
			if (under(e.getAsJsonObject(), q, LEVELS.length)) {
				JsonObject reply = Backend.flag(1);
				reply.add("area_ids", e.getAsJsonObject().get("area_id"));
				return reply;
			}
		}
		return Backend.flag(-3);
	}

	/** The room with this area id, or null. */
	JsonObject room(int areaId) {
		for (JsonElement e : rooms) {
			if (e.getAsJsonObject().get("area_id").getAsInt() == areaId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The staff member of this job (交房, 维修, 热线) whose key holds the value, or null. */
	JsonObject staff(String job, String key, String value) {
		for (JsonElement e : staff) {
			JsonObject w = e.getAsJsonObject();
			if (Backend.str(w, "job").equals(job) && Backend.str(w, key).equals(value)) {
				return w;
			}
		}
		return null;
	}

	/** The service hotline's number. */
	String hotline() {
		for (JsonElement e : staff) {
			if (Backend.str(e.getAsJsonObject(), "job").equals("热线")) {
				return Backend.str(e.getAsJsonObject(), "wphone");
			}
		}
		return "";
	}
}
