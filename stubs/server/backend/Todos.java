package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in: the member's to-do list, made of the open work of each TodoSource. With none,
 * datas is empty text (the to-do tab tells "no records" by an empty datas, not by an empty array).
 */
class Todos {

	final Backend b;

	Todos(Backend b) {
		this.b = b;
		b.api("dowork/select_do_work_all.do", q -> list(Backend.num(q.getOrDefault("uid", ""))));
		b.api("dowork/delete_do_work_by_id.do", q -> delete(Backend.num(q.getOrDefault("id", ""))));
	}

	JsonObject list(int uid) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Backend.TodoSource s : b.todoSources) {
			rows.addAll(s.todos(uid));
		}
		JsonObject reply = Backend.ok(rows.isEmpty() ? new JsonPrimitive("") : Backend.array(rows));
		reply.addProperty("hasNew", 0);
		return reply;
	}

	JsonObject delete(int id) {
		if (id < 0) {
			return Backend.flag(-3);
		}
		for (Backend.TodoSource s : b.todoSources) {
			if (s.deleteTodo(id)) {
				return Backend.flag(1);
			}
		}
		return Backend.flag(-3);
	}
}
