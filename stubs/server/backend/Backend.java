/*
 * Stand-in for the app's HTTP backend (the community service's app API, its file host and its SMS
 * gateway). Not the real service: a small in-memory server that the app reaches through the JVM's
 * HTTP proxy setting, so that the hosts hard-coded in the app stay as they are. The catalogue a real
 * backend's staff would enter is read from data.json beside this file; what users do through the app
 * is stored here and read back. Every reply is UTF-8 JSON; any path that is not an API call (the
 * image hosts) is answered with a small plain placeholder picture.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend implements HttpHandler {

	/** One API call: the decoded query parameters in, the JSON reply out. */
	public interface Api {
		JsonObject call(Map<String, String> q);
	}

	/** An area whose open work items show in the member's to-do list (handovers, repairs). */
	public interface TodoSource {
		List<JsonObject> todos(int uid);

		boolean deleteTodo(int id);
	}

	static final String[] PREFIXES = { "/hgy_app_service/", "/app_service/" };

	final Map<String, Api> apis = new HashMap<String, Api>();
	final List<TodoSource> todoSources = new ArrayList<TodoSource>();
	final JsonObject data;
	int lastId = 1000;
	HttpServer server;

	public final Accounts accounts;
	public final Home home;
	public final Todos todos;
	public final Areas areas;
	public final Handovers handovers;
	public final Repairs repairs;
	public final Shop shop;
	public final Addresses addresses;
	public final Houses houses;
	public final Schools schools;

	public Backend(JsonObject data) {
		this.data = data;
		accounts = new Accounts(this);
		home = new Home(this);
		todos = new Todos(this);
		areas = new Areas(this);
		handovers = new Handovers(this);
		repairs = new Repairs(this);
		shop = new Shop(this);
		addresses = new Addresses(this);
		houses = new Houses(this);
		schools = new Schools(this);
	}

	/** Starts a fresh stand-in, seeded from data.json, on the port (0: any free port). */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend(loadData());
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b);
		b.server.setExecutor(Executors.newCachedThreadPool());
		b.server.start();
		return b;
	}

	static JsonObject loadData() throws IOException {
		File f = new File("stubs/server/data.json");
		try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's HTTP connections at the stand-in, whatever host they name. */
	public Backend useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	void api(String path, Api api) {
		apis.put(path, api);
	}

	synchronized int nextId() {
		return ++lastId;
	}

	/** A list of the data file (a copy, so that what is stored doesn't change the catalogue). */
	JsonArray data(String key) {
		return data.getAsJsonArray(key).deepCopy();
	}

	static JsonObject flag(int flag) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", flag);
		return o;
	}

	static JsonObject ok(JsonElement datas) {
		JsonObject o = flag(1);
		o.add("datas", datas);
		return o;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	/** The integer a parameter holds, or -1. */
	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** Stores a member's rating of the work (evaluate1..3 from 0 to 5, evaluate_remark) and closes it. */
	static JsonObject rate(JsonObject o, Map<String, String> q) {
		for (int i = 1; i <= 3; i++) {
			int n = num(q.getOrDefault("evaluate" + i, ""));
			if (n < 0 || n > 5) {
				return flag(-3);
			}
			o.addProperty("evaluate" + i, n);
		}
		o.addProperty("evaluate_remark", q.getOrDefault("evaluate_remark", ""));
		o.addProperty("closed", 1);
		o.addProperty("close_time", System.currentTimeMillis() / 1000);
		return flag(1);
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(k, URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				q.put(k, v);
			}
		}
		return q;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String rest = null;
		for (String p : PREFIXES) {
			int at = path.indexOf(p);
			if (at >= 0) {
				rest = path.substring(at + p.length());
				break;
			}
		}
		if (rest == null || rest.matches("(?i).*\\.(jpe?g|png|gif|bmp)$")) {
			System.out.println("[backend] image " + path);
			send(ex, "image/png", placeholder(path));
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Api api = apis.get(rest);
		if (api == null) {
			// A call whose path ends in its argument (education/select_content_by_id7)
			for (String key : apis.keySet()) {
				if (!key.endsWith(".do") && rest.startsWith(key)) {
					api = apis.get(key);
					q.put("", rest.substring(key.length()));
				}
			}
		}
		if (api == null) {
			System.out.println("[backend] no such call: " + path);
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		JsonObject reply;
		synchronized (this) {
			reply = api.call(q);
		}
		System.out.println("[backend] " + rest + " " + q + " -> " + reply.get("flag"));
		send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A small solid picture, its colour taken from the path so that different images differ. */
	static byte[] placeholder(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Runs the stand-in alone: java ... backend.Backend [port] */
	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("[backend] listening on 127.0.0.1:" + b.port()
				+ "; use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + b.port());
	}
}
