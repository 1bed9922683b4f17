package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: the shop home's adverts and the community notices of the data file. */
class Home {

	final Backend b;

	Home(Backend b) {
		this.b = b;
		b.api("adv/select_advlist.do", q -> Backend.ok(b.data("adverts")));
		b.api("bulletin/get_bulletin_by_create_time.do", q -> notices());
	}

	/** Every notice, newest first, in datas; the pinned ones (top 1, 2) also in topbulletin. */
	JsonObject notices() {
		JsonArray all = b.data("notices");
		java.util.List<JsonElement> list = all.asList();
		list.sort((x, y) -> Long.compare(y.getAsJsonObject().get("create_time").getAsLong(),
				x.getAsJsonObject().get("create_time").getAsLong()));
		JsonArray top = new JsonArray();
		for (int t = 1; t <= 2; t++) {
			for (JsonElement e : list) {
				if (e.getAsJsonObject().get("top").getAsInt() == t) {
					top.add(e);
				}
			}
		}
		JsonObject reply = Backend.ok(all);
		reply.add("topbulletin", top);
		return reply;
	}
}
