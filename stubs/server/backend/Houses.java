package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Backend stand-in: House listings (the data file's "houses"), a page at a time, newest first. */
class Houses {

	static final int PAGE = 5;

	final Backend b;

	Houses(Backend b) {
		this.b = b;
		b.api("house/select_hlist.do", q -> list(Backend.num(q.getOrDefault("create_time", "0")), "1".equals(q.get("isnew"))));
	}

	/** With isnew=1 the houses newer than create_time (0: from the newest), with isnew=0 those older. */
	JsonObject list(long time, boolean isnew) {
		List<JsonElement> all = b.data("houses").asList();
		all.sort((x, y) -> Long.compare(y.getAsJsonObject().get("create_time").getAsLong(),
				x.getAsJsonObject().get("create_time").getAsLong()));
		JsonArray page = new JsonArray();
		for (JsonElement e : all) {
			long t = e.getAsJsonObject().get("create_time").getAsLong();
			if ((isnew ? t > time : t < time) && page.size() < PAGE) {
				page.add(e);
			}
		}
		return Backend.ok(page);
	}
}
