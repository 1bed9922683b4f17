package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: Training schools (education/*) of the data file's "schools". */
class Schools {

	final Backend b;

	Schools(Backend b) {
		this.b = b;
		b.api("education/select_education.do", q -> list());
		// the path ends in the school's id: education/select_content_by_id7
		b.api("education/select_content_by_id", q -> content(Backend.num(q.get(""))));
	}

	/** Every school, without its long text (that comes with select_content_by_id). */
	JsonObject list() {
		JsonArray all = b.data("schools");
		for (JsonElement e : all) {
			e.getAsJsonObject().remove("content");
		}
		return Backend.ok(all);
	}

	JsonObject content(int id) {
		for (JsonElement e : b.data("schools")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				JsonObject reply = Backend.flag(1);
				reply.addProperty("content", Backend.str(e.getAsJsonObject(), "content"));
				return reply;
			}
		}
		return Backend.flag(-3);
	}
}
