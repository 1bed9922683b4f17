package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: The shop's catalogue (products, group buys, merchants) and each member's cart.
 * Lists: tag 1..3 is a top category (group buys 1..2); tag 3 (group buys) or 4 (products) with nav
 * is a sub-category; isnew=1 gives what is newer than create_time, isnew=0 what is older, newest
 * first. A merchant belongs to the advert whose ad_no it holds.
 */
public class Shop {

	final Backend b;
	final List<JsonObject> cart = new ArrayList<JsonObject>();

	Shop(Backend b) {
		this.b = b;
		b.api("group/select_glist.do", q -> list("groups", q, 3));
		b.api("product/select_plist.do", q -> list("products", q, 4));
		b.api("group/select_group_by_id.do", q -> byId("groups", q.get("id")));
		b.api("product/select_product_by_id.do", q -> byId("products", q.get("id")));
		b.api("merchant/select_merchant_list.do", q -> merchants(q.get("ad_no")));
		b.api("merchant/select_merchant.do", q -> merchant(q.get("id")));
		b.api("cart/add_cart.do", q -> addCart(q));
		b.api("cart/select_cart.do", q -> selectCart(q.get("member_id")));
		b.api("cart/delete_cart_product.do", q -> deleteCart(q));
	}

	JsonObject find(String key, String idKey, String id) {
		for (JsonElement e : b.data(key)) {
			if (Backend.str(e.getAsJsonObject(), idKey).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The item with its merchant's address, logo, name and phone as the object "merchants". */
	JsonObject withMerchant(JsonObject item) {
		JsonObject m = find("merchants", "mid", Backend.str(item, "merchant"));
		JsonObject ms = new JsonObject();
		for (String k : new String[] { "addr", "logo", "mername", "merphone" }) {
			ms.addProperty(k, m == null ? "" : Backend.str(m, k));
		}
		item.add("merchants", ms);
		return item;
	}

	JsonObject list(String key, Map<String, String> q, int subTag) {
		int tag = Backend.num(q.get("tag"));
		long after = Backend.num(q.get("create_time"));
		boolean newer = !"0".equals(q.get("isnew"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.data(key)) {
			JsonObject o = e.getAsJsonObject();
			boolean inCategory = tag == subTag ? Backend.str(o, "nav").equals(q.get("nav"))
					: o.get("tag").getAsInt() == tag;
			long time = o.get("create_time").getAsLong();
			if (inCategory && (newer ? time > after : time < after)) {
				found.add(withMerchant(o));
			}
		}
		found.sort((x, y) -> Long.compare(y.get("create_time").getAsLong(), x.get("create_time").getAsLong()));
		return Backend.ok(Backend.array(found));
	}

	JsonObject byId(String key, String id) {
		JsonObject o = find(key, "id", id);
		if (o == null) {
			return Backend.flag(-3);
		}
		JsonArray datas = new JsonArray();
		datas.add(withMerchant(o));
		return Backend.ok(datas);
	}

	List<JsonObject> productsOf(String mid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : b.data("products")) {
			if (Backend.str(e.getAsJsonObject(), "merchant").equals(mid)) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort((x, y) -> Long.compare(y.get("create_time").getAsLong(), x.get("create_time").getAsLong()));
		return list;
	}

	/** The advert's merchants, each with its three newest products for the row's thumbnails. */
	JsonObject merchants(String adNo) {
		JsonArray datas = new JsonArray();
		for (JsonElement e : b.data("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (Backend.str(m, "ad_no").equals(adNo)) {
				List<JsonObject> products = productsOf(Backend.str(m, "mid"));
				m.add("list_product", Backend.array(products.subList(0, Math.min(3, products.size()))));
				datas.add(m);
			}
		}
		return Backend.ok(datas);
	}

	/** One merchant (datas is an object) with all its products. */
	JsonObject merchant(String mid) {
		JsonObject m = find("merchants", "mid", mid);
		if (m == null) {
			return Backend.flag(-3);
		}
		m.add("list_product", Backend.array(productsOf(mid)));
		return Backend.ok(m);
	}

	boolean isMember(String uid) {
		for (JsonObject u : b.accounts.users) {
			if (Backend.str(u, "id").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** A product line for the member; the same product in the same colour adds to its amount. */
	JsonObject addCart(Map<String, String> q) {
		String uid = q.get("member_id");
		JsonObject p = find("products", "id", q.get("product_id"));
		int amount = Backend.num(q.get("amount"));
		if (!isMember(uid) || p == null || amount < 1) {
			return Backend.flag(-3);
		}
		String color = q.containsKey("product_color_text") ? q.get("product_color_text") : "";
		for (JsonObject line : cart) {
			if (Backend.str(line, "member_id").equals(uid) && Backend.str(line, "product_id").equals(q.get("product_id"))
					&& Backend.str(line, "product_color_text").equals(color)) {
				line.addProperty("amount", line.get("amount").getAsInt() + amount);
				return Backend.flag(1);
			}
		}
		JsonObject line = new JsonObject();
		line.addProperty("id", b.nextId());
		line.addProperty("member_id", Integer.parseInt(uid));
		line.addProperty("product_id", p.get("id").getAsInt());
		line.addProperty("product_name", q.get("product_name"));
		line.addProperty("product_price", Double.parseDouble(q.get("product_price")));
		line.addProperty("old_price", Double.parseDouble(q.get("old_price")));
		line.addProperty("product_cover", q.get("product_cover"));
		line.addProperty("merchant", p.get("merchant").getAsInt());
		line.addProperty("promotion", q.get("promotion"));
		line.addProperty("amount", amount);
		line.addProperty("product_color_text", color);
		line.add("old_amount", p.get("amount"));
		line.add("sale_unit", p.get("sale_unit"));
		line.addProperty("order_status", 0);
		line.addProperty("create_time", System.currentTimeMillis() / 1000);
		cart.add(line);
		return Backend.flag(1);
	}

	/** The member's cart lines (copies). */
	public List<JsonObject> cartLines(String uid) {
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (JsonObject line : cart) {
			if (Backend.str(line, "member_id").equals(uid)) {
				lines.add(line.deepCopy());
			}
		}
		return lines;
	}

	/** The member's lines grouped by merchant, in the order they were first added. */
	JsonObject selectCart(String uid) {
		if (!isMember(uid)) {
			return Backend.flag(-3);
		}
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (JsonObject line : cartLines(uid)) {
			String mid = Backend.str(line, "merchant");
			JsonObject g = groups.get(mid);
			if (g == null) {
				g = find("merchants", "mid", mid);
				g.add("list_product", new JsonArray());
				groups.put(mid, g);
			}
			g.getAsJsonArray("list_product").add(line);
		}
		return Backend.ok(Backend.array(new ArrayList<JsonObject>(groups.values())));
	}

	/** Removes the member's lines of the products in ids (comma-separated product ids). */
	JsonObject deleteCart(Map<String, String> q) {
		String uid = q.get("member_id");
		String ids = q.get("ids");
		if (!isMember(uid) || ids == null || ids.isEmpty()) {
			return Backend.flag(-3);
		}
		List<String> products = Arrays.asList(ids.split(","));
		cart.removeIf(line -> Backend.str(line, "member_id").equals(uid)
				&& products.contains(Backend.str(line, "product_id")));
		return Backend.flag(1);
	}
}
