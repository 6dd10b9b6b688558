/*
 * Stands in for the app's backend (Request.BASE_URL: register, api/contents, api/subscribe,
 * api/event, api/upload for UploadService and the files its contents link to) and its radio
 * stream (Player.DEFAULT_URI), on free loopback ports. Trips, categories, prices and ads come
 * from contents.json on the class path (stubs/data). It is also a billing stand-in: a
 * subscription is paid only by a test's activate().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStandIn {
	public static class User {
		public final String user_id, socmed;
		public String name, account_type, gcm_key;
		public volatile Set<Integer> bookmark = new LinkedHashSet<>();
		private volatile long expires;
		User(String user_id, String socmed) { this.user_id = user_id; this.socmed = socmed; }
	}
	public record Event(String user, int type, int content_id) {}
	public record Subscription(int subscriber_id, String user, int type, String price) {}

	/** Users by socmed id (the e-mail or Facebook id the app signs in with). */
	public static final Map<String, User> users = new ConcurrentHashMap<>();
	public static final List<Event> events = new CopyOnWriteArrayList<>();
	public static final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
	/** The fields of each upload to api/upload (UploadService), files as their text. */
	public static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
	public static final long RADIO_MS = 5000;

	private static final Map<String, User> tokens = new HashMap<>();
	/** A removed trip stays here as null, so its removal reaches the app. */
	private static final Map<Integer, JsonObject> trips = new LinkedHashMap<>();
	private static final Map<Integer, Long> stamps = new HashMap<>();
	private static final Gson gson = new Gson();
	private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
	private static JsonObject data;
	private static long clock;
	private static HttpServer server;
	private static ServerSocket radio;
	/** Set by a test: the radio hangs up at once (1) or sends a page instead of MP3 frames (2). */
	public static volatile int radioFault;
	/** Set by a test: the radio streams stereo.mp3 (stereo frames) instead of trip.mp3. */
	public static volatile boolean radioStereo;
	/** Set by a test: register answers 503, as when the backend is down. */
	public static volatile boolean registerDown;

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	/** Starts once and points kalam.base_url / kalam.radio_uri at this stand-in. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", BackendStandIn::handle);
		server.setExecutor(Executors.newCachedThreadPool(BackendStandIn::daemon));
		radio = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		data = JsonParser.parseReader(new InputStreamReader(res("contents.json"), UTF_8)).getAsJsonObject();
		for (JsonElement t : data.getAsJsonArray("trips")) store(t.getAsJsonObject().deepCopy());
		byte[] mp3 = res("trip.mp3").readAllBytes();
		daemon(() -> {
			try {
				while (true) {
					Socket s = radio.accept();
					daemon(() -> stream(s, mp3)).start();
				}
			} catch (IOException e) { }
		}).start();
		server.start();
		System.setProperty("kalam.base_url", baseUrl());
		System.setProperty("kalam.radio_uri", radioUrl());
		System.setProperty("kalam.upload_url", baseUrl() + "api/upload");
	}

	public static String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }
	public static String radioUrl() { return "http://127.0.0.1:" + radio.getLocalPort() + "/"; }

	/** The test's own confirmation of payment: extends the user's subscription by months. */
	public static synchronized long activate(String socmed, int months) {
		User u = users.get(socmed);
		return u.expires = plusMonths(Math.max(System.currentTimeMillis(), u.expires), months);
	}

	/** Adds or changes a trip, given in the form of contents.json, e.g. {id:9,category_id:"2",...}. */
	public static synchronized void putTrip(String json) { store(JsonParser.parseString(json).getAsJsonObject()); }

	public static synchronized void removeTrip(int id) {
		trips.put(id, null);
		stamps.put(id, tick());
	}

	private static void store(JsonObject t) {
		int id = t.get("id").getAsInt();
		String dir = baseUrl() + "files/" + id + "/";
		t.addProperty("file", dir + t.get("file").getAsString());
		t.addProperty("thumbnail", dir + t.get("thumbnail").getAsString());
		for (JsonElement c : data.getAsJsonArray("categories"))
			if (c.getAsJsonObject().get("id").equals(t.get("category_id"))) t.add("category_name", c.getAsJsonObject().get("name"));
		trips.put(id, t);
		stamps.put(id, tick());
	}

	/** Change stamps: the current time in ms, but always rising. */
	private static long tick() { return clock = Math.max(clock + 1, System.currentTimeMillis()); }

	private static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1);
		if (path.startsWith("files/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			InputStream in = res(name);
			if (in == null) send(x, 404, "text/plain", ("Tidak ada: " + name).getBytes(UTF_8));
			else send(x, 200, URLConnection.guessContentTypeFromName(name), in.readAllBytes());
			return;
		}
		Object reply;
		int code = 200;
		try {
			reply = answer(path, x.getRequestHeaders().getFirst("X-API-Key"), form(x));
		} catch (RuntimeException e) {
			code = e instanceof Fail ? ((Fail) e).code : 400;
			reply = status(code, e instanceof Fail ? e.getMessage() : "Data tidak valid");
		}
		send(x, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
	}

	private static synchronized Object answer(String path, String token, Map<String, String> f) {
		return switch (path) {
			case "register" -> {
				if (registerDown) throw new Fail(503, "Layanan tidak tersedia");
				yield register(f);
			}
			case "api/contents" -> contents(user(token), f);
			case "api/subscribe" -> subscribe(user(token), f);
			case "api/event" -> event(user(token), f);
			case "api/upload" -> upload(f);
			default -> throw new Fail(404, "Alamat tidak dikenal: " + path);
		};
	}

	private static User user(String token) {
		User u = tokens.get(token);
		if (u == null) throw new Fail(401, "Sesi tidak dikenal, silakan masuk lagi");
		return u;
	}

	private static String need(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null || v.isEmpty()) throw new Fail(400, "Data tidak lengkap: " + key);
		return v;
	}

	private static Object register(Map<String, String> f) {
		String socmed = need(f, "socmed"), name = need(f, "name"), type = need(f, "account_type"), gcm = need(f, "gcm_key");
		User u = users.computeIfAbsent(socmed, s -> new User(String.valueOf(users.size() + 1), s));
		u.name = name;
		u.account_type = type;
		u.gcm_key = gcm;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return Map.of("username", socmed, "token", token, "gcm", gcm);
	}

	private static Object contents(User u, Map<String, String> f) {
		long since = Long.parseLong(f.getOrDefault("timestamp", "0"));
		if (f.containsKey("bookmark"))
			u.bookmark = gson.fromJson(f.get("bookmark"), TypeToken.getParameterized(LinkedHashSet.class, Integer.class).getType());
		List<JsonObject> add = new ArrayList<>();
		List<Integer> remove = new ArrayList<>();
		trips.forEach((id, t) -> {
			if (stamps.get(id) > since) {
				if (t == null) remove.add(id);
				else add.add(t);
			}
		});
		JsonObject ads = data.getAsJsonObject("ads");
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("contents_add", add);
		r.put("contents_remove", remove);
		r.put("timestamp", String.valueOf(clock));
		r.put("bookmark", u.bookmark);
		r.put("subscribe_expired", u.expires > System.currentTimeMillis() ? u.expires : 0);
		r.put("user_id", u.user_id);
		r.put("ads", Map.of("image_link", baseUrl() + "files/" + ads.get("image_link").getAsString(),
				"jump_link", baseUrl() + "files/" + ads.get("jump_link").getAsString()));
		return r;
	}

	/** Type 1 asks for 6 months, 2 for 12, 0 cancels; an asked subscription stays unpaid. */
	private static Object subscribe(User u, Map<String, String> f) {
		int type = Integer.parseInt(need(f, "type"));
		JsonElement price = type == 0 ? new JsonPrimitive("0") : data.getAsJsonObject("prices").get("" + type);
		if (price == null) throw new Fail(400, "Jenis Infaq tidak dikenal: " + type);
		long now = System.currentTimeMillis();
		Subscription s = new Subscription(subscriptions.size() + 1, u.socmed, type, price.getAsString());
		subscriptions.add(s);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("subscriber_id", s.subscriber_id());
		r.put("subscription_type", type);
		r.put("price", s.price());
		if (type > 0) r.put("expired_time", DATE.format(plusMonths(Math.max(now, u.expires), type * 6)));
		else if (u.expires > now) r.put("expired_time", DATE.format(u.expires));
		r.put("prev_active_subscription", u.expires > now);
		return r;
	}

	/** Keeps an upload in the reply form UploadService reads; an empty or missing file is refused. */
	private static Object upload(Map<String, String> f) {
		if (f.getOrDefault("file", "").isEmpty()) return Map.of("success", false, "error", 1);
		uploads.add(f);
		return Map.of("success", true, "error", 0);
	}

	private static Object event(User u, Map<String, String> f) {
		int type = Integer.parseInt(need(f, "type")), id = Integer.parseInt(need(f, "content_id"));
		if (type < 1 || type > 3) throw new Fail(400, "Jenis event tidak dikenal: " + type);
		if (trips.get(id) == null) throw new Fail(404, "Konten tidak ditemukan: " + id);
		events.add(new Event(u.socmed, type, id));
		return status(200, null);
	}

	private static Map<String, Object> status(int code, String error) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", error == null);
		r.put("code", code);
		r.put("error", error);
		return r;
	}

	private static long plusMonths(long from, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	/** The fields of a multipart/form-data body, as the app's Request and curl -F send them. */
	private static Map<String, String> form(HttpExchange x) throws IOException {
		Map<String, String> f = new HashMap<>();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) return f;
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(part);
			if (h < 0 || !m.find() || m.start() > h) continue;
			f.put(m.group(1), new String(part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1), UTF_8));
		}
		return f;
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		x.sendResponseHeaders(code, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	/**
	 * One radio listener: an "ICY 200 OK" head, then trip.mp3 or stereo.mp3 (bare MP3 frames, no
	 * ID3 tag) over and over at its 32 kbps (4 bytes a ms) for RADIO_MS, then the end of the stream.
	 */
	private static void stream(Socket s, byte[] mp3) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO_8859_1));
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty()) ;
			if (radioFault == 1) return;
			OutputStream o = s.getOutputStream();
			if (radioFault == 2) mp3 = res("ads.html").readAllBytes();
			if (radioStereo) mp3 = res("stereo.mp3").readAllBytes();
			o.write("ICY 200 OK\r\nicy-name: Radio Contoh\r\nicy-br: 32\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes(ISO_8859_1));
			for (long end = System.currentTimeMillis() + RADIO_MS; System.currentTimeMillis() < end; ) {
				o.write(mp3);
				o.flush();
				Thread.sleep(mp3.length / 4);
			}
		} catch (IOException | InterruptedException e) {
			// the listener hung up
		}
	}

	private static InputStream res(String name) { return BackendStandIn.class.getResourceAsStream("/" + name); }

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "backend-stand-in");
		t.setDaemon(true);
		return t;
	}
}
