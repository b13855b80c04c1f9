/*
 * Stand-in for the app's backend (api.cgi?act=...), which cannot be had: a small working HTTP
 * server on 127.0.0.1 that dispatches on act, keeps its state in memory for as long as it runs,
 * and serves the media it stores back by URL (/media/...) and the seed category pictures
 * (/seed/...). Its specification is ../shared/notes/api.md.
 * Run alone: java -cp <classpath> backend.ApiServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	public static class Breaker {
		public String id, fbId, name = "", language = "", dob = "", about = "", gender = "", city = "",
				country = "", profileImage = "", categoryId;
		public Double lat, lng;
		public long locationAt;
	}

	public static class Category {
		public String id, titleEn, titleAr, image;
	}

	public static class Break {
		public String id, breakerId, categoryId, upper, lower, textImage, plainImage;
		public long createdAt;
	}

	public static class GalleryItem {
		public String id, ownerId, description, url;
	}

	public static class Message {
		public String id, fromId, toId, text;
		public long createdAt;
	}

	public static class Nudge {
		public String id, fromId, toId, status;
		public long updatedAt;
	}

	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	private final HttpServer server;
	private final File mediaDir;
	private final File seedDir;
	private int nextId = 1;
	private long clock;

	public final Map<String, Breaker> breakers = new LinkedHashMap<String, Breaker>();
	public final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	public final Map<String, Break> breaks = new LinkedHashMap<String, Break>();
	public final Set<String> likes = new HashSet<String>();
	public final Map<String, GalleryItem> gallery = new LinkedHashMap<String, GalleryItem>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Nudge> nudges = new ArrayList<Nudge>();
	public final Map<String, String> tokens = new HashMap<String, String>();

	public ApiServer(int port, File seedDir) throws IOException {
		this.seedDir = seedDir;
		mediaDir = Files.createTempDirectory("kitkat-media").toFile();
		for (String line : Files.readAllLines(new File(seedDir, "categories.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length < 4 || f[0].equals("id"))
				continue;
			Category c = new Category();
			c.id = f[0];
			c.titleEn = f[1];
			c.titleAr = f[2];
			c.image = f[3];
			categories.put(c.id, c);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer api = new ApiServer(port, new File("stubs/backend"));
		System.out.println("backend stand-in on " + api.url());
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				sendFile(exchange, new File(mediaDir, new File(path).getName()));
			} else if (path.startsWith("/seed/")) {
				sendFile(exchange, new File(seedDir, new File(path).getName()));
			} else if (path.endsWith("/api.cgi")) {
				Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				Object reply;
				synchronized (this) {
					reply = dispatch(query.get("act"), new Request(exchange), base);
				}
				byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Serves a stored file to GET and POST alike, with a single byte range when asked. */
	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String name = file.getName().toLowerCase(Locale.ROOT);
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".png") ? "image/png" : "image/jpeg");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0, to = data.length - 1;
		if (range != null && range.startsWith("bytes=") && data.length > 0) {
			String[] r = range.substring(6).split("-", 2);
			from = r[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
			if (!r[0].isEmpty() && r.length > 1 && !r[1].isEmpty())
				to = Math.min(to, Integer.parseInt(r[1]));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			exchange.sendResponseHeaders(206, to - from + 1);
		} else {
			exchange.sendResponseHeaders(200, data.length);
		}
		exchange.getResponseBody().write(data, from, to - from + 1);
	}

	/** A request body read as JSON, a urlencoded form or multipart parts, by its content type. */
	static class Request {
		final Map<String, String> fields = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		Request(HttpExchange exchange) throws IOException, JSONException {
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			type = type == null ? "" : type;
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else if (type.startsWith("application/x-www-form-urlencoded")) {
				fields.putAll(parseForm(decode(body)));
			} else if (body.length > 0) {
				JSONObject json = new JSONObject(decode(body));
				for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					fields.put(key, json.get(key).toString());
				}
			}
		}

		String get(String name) {
			String value = fields.get(name);
			return value == null ? "" : value;
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
			for (String part : parts) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0)
					continue;
				String head = part.substring(0, end);
				String content = part.substring(end + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				String name = headerParam(head, "name");
				String fileName = headerParam(head, "filename");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (fileName != null) {
					files.put(name, bytes);
					fileNames.put(name, fileName);
				} else if (name != null) {
					fields.put(name, decode(bytes));
				}
			}
		}

		private static String headerParam(String head, String param) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** UTF-8, falling back to ISO-8859-1 for the bodies the app sends in Latin-1. */
	static String decode(byte[] bytes) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null)
			return map;
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty())
				map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	/** Strictly increasing, so records made in the same millisecond keep their order. */
	private long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	private Breaker byFbId(String fbId) {
		for (Breaker b : breakers.values())
			if (b.fbId.equals(fbId))
				return b;
		return null;
	}

	private String store(String base, byte[] data, String fileName) throws IOException {
		int dot = fileName.lastIndexOf('.');
		String name = UUID.randomUUID() + (dot >= 0 ? fileName.substring(dot) : "");
		FileOutputStream out = new FileOutputStream(new File(mediaDir, name));
		out.write(data);
		out.close();
		return base + "/media/" + name;
	}

	private static JSONObject reply(String response, String message) throws JSONException {
		return new JSONObject().put("response", response).put("message", message);
	}

	private String categoryName(String categoryId, String lang) {
		Category c = categoryId == null ? null : categories.get(categoryId);
		if (c == null)
			return "null";
		return lang.equalsIgnoreCase("en") ? c.titleEn : c.titleAr;
	}

	private Object dispatch(String act, Request req, String base) throws Exception {
		if ("login".equals(act))
			return login(req);
		if ("breakertypes".equals(act))
			return breakerTypes(req, base);
		if ("updatelocation".equals(act))
			return updateLocation(req);
		if ("listbreakergallery".equals(act))
			return listGallery(req);
		if ("deletegalleryimage".equals(act))
			return deleteGallery(req);
		if ("addbreakergallery".equals(act))
			return addGallery(req, base);
		if ("addbreak".equals(act))
			return addBreak(req, base);
		if ("topbreakers".equals(act))
			return topBreakers(req);
		if ("like".equals(act) || "unlike".equals(act))
			return like(req, act.equals("like"));
		if ("getmsgall".equals(act))
			return messageList(req);
		if ("getconversation".equals(act))
			return conversation(req);
		if ("addmessage".equals(act))
			return addMessage(req);
		if ("addnudge".equals(act))
			return addNudge(req);
		if ("nearbybreakers".equals(act))
			return nearby(req);
		if ("getprofile".equals(act))
			return profile(req);
		if ("updatebreaker".equals(act))
			return updateBreaker(req, base);
		if ("addbreakertoken".equals(act))
			return token(req);
		return reply("failure", "Unknown act");
	}

	private Object login(Request req) throws JSONException {
		String fbId = req.get("fb_id");
		if (fbId.isEmpty())
			return reply("failure", "fb_id missing");
		Breaker b = byFbId(fbId);
		if (b == null) {
			b = new Breaker();
			b.id = newId();
			b.fbId = fbId;
			breakers.put(b.id, b);
		}
		b.name = req.get("name");
		b.language = req.get("language");
		return new JSONObject().put("response", "success").put("breaker_id", b.id);
	}

	private Object breakerTypes(Request req, String base) throws JSONException {
		JSONArray list = new JSONArray();
		for (Category c : categories.values()) {
			list.put(new JSONObject().put("id", c.id)
					.put("title", req.get("lang").equalsIgnoreCase("en") ? c.titleEn : c.titleAr)
					.put("image_url", base + "/seed/" + c.image));
		}
		return list;
	}

	private Object updateLocation(Request req) throws JSONException {
		Breaker b = breakers.get(req.get("breaker_id"));
		if (b == null)
			return reply("failure", "Unknown breaker");
		b.lat = Double.parseDouble(req.get("latitude"));
		b.lng = Double.parseDouble(req.get("longitude"));
		b.locationAt = now();
		return reply("success", "Location updated");
	}

	private Object listGallery(Request req) throws JSONException {
		Breaker b = byFbId(req.get("fb_id"));
		if (b == null)
			return reply("failure", "Unknown breaker");
		JSONArray list = new JSONArray();
		List<GalleryItem> items = new ArrayList<GalleryItem>(gallery.values());
		Collections.reverse(items);
		for (GalleryItem g : items) {
			if (g.ownerId.equals(b.id))
				list.put(new JSONObject().put("image_id", g.id).put("description", g.description)
						.put("gallery_image", g.url));
		}
		return new JSONObject().put("response", "success").put("gallery", list);
	}

	private Object deleteGallery(Request req) throws JSONException {
		Breaker b = byFbId(req.get("fb_id"));
		GalleryItem g = gallery.get(req.get("image_id"));
		if (b == null || g == null || !g.ownerId.equals(b.id))
			return reply("failure", "Image not found");
		gallery.remove(g.id);
		return reply("success", "Image deleted");
	}

	private Object addGallery(Request req, String base) throws Exception {
		Breaker b = byFbId(req.get("user_fb_id"));
		byte[] file = req.files.get("text_image");
		if (b == null || file == null)
			return reply("failure", "Upload refused");
		GalleryItem g = new GalleryItem();
		g.id = newId();
		g.ownerId = b.id;
		g.description = req.get("description");
		g.url = store(base, file, req.fileNames.get("text_image"));
		gallery.put(g.id, g);
		return reply("success", "Uploaded");
	}

	private Object addBreak(Request req, String base) throws Exception {
		Breaker b = byFbId(req.get("user_fb_id"));
		String categoryId = req.get("break_category_id");
		byte[] text = req.files.get("text_image");
		byte[] plain = req.files.get("plain_image");
		if (b == null || !categories.containsKey(categoryId) || text == null || plain == null)
			return reply("failure", "Break refused");
		Break k = new Break();
		k.id = newId();
		k.breakerId = b.id;
		k.categoryId = categoryId;
		k.upper = req.get("upper_text");
		k.lower = req.get("lower_text");
		k.textImage = store(base, text, req.fileNames.get("text_image"));
		k.plainImage = store(base, plain, req.fileNames.get("plain_image"));
		k.createdAt = now();
		breaks.put(k.id, k);
		b.categoryId = categoryId;
		return reply("success", "Break added");
	}

	private int likeCount(String breakId) {
		int n = 0;
		for (String like : likes)
			if (like.startsWith(breakId + "|"))
				n++;
		return n;
	}

	private Object topBreakers(Request req) throws JSONException {
		String fbId = req.get("fb_id");
		boolean all = req.get("show_all").equals("1");
		long since = System.currentTimeMillis() - WEEK;
		List<Break> list = new ArrayList<Break>();
		for (Break k : breaks.values())
			if (all || k.createdAt >= since)
				list.add(k);
		Collections.sort(list, new Comparator<Break>() {
			public int compare(Break a, Break b) {
				int d = likeCount(b.id) - likeCount(a.id);
				return d != 0 ? d : Long.compare(b.createdAt, a.createdAt);
			}
		});
		if (!all && list.size() > 10)
			list = list.subList(0, 10);
		JSONArray out = new JSONArray();
		for (Break k : list) {
			Breaker b = breakers.get(k.breakerId);
			String liked = likes.contains(k.id + "|" + fbId) ? "1" : "0";
			out.put(new JSONObject().put("break_id", k.id).put("breaker_id", b.id)
					.put("breaker_name", b.name).put("breaker_email", "").put("fb_id", b.fbId)
					.put("break_category_id", k.categoryId)
					.put("break_category_name", categoryName(k.categoryId, req.get("lang")))
					.put("upper_text", k.upper).put("lower_text", k.lower)
					.put("text_image_url", k.textImage).put("source_image_url", k.plainImage)
					.put("total_likes", String.valueOf(likeCount(k.id)))
					.put("text_image_path", k.textImage).put("profile_image", b.profileImage)
					.put("current_user_like_status", liked).put("like_status", liked));
		}
		return out;
	}

	private Object like(Request req, boolean like) throws JSONException {
		String key = req.get("break_id") + "|" + req.get("user_fb_id");
		if (!breaks.containsKey(req.get("break_id")) || req.get("user_fb_id").isEmpty())
			return reply("failure", "Break not found");
		if (like) {
			return likes.add(key) ? reply("success", "Like added") : reply("failure", "Already liked");
		}
		return likes.remove(key) ? reply("success", "Like deleted") : reply("failure", "Not liked");
	}

	private Nudge nudge(String fromId, String toId) {
		for (Nudge n : nudges)
			if (n.fromId.equals(fromId) && n.toId.equals(toId))
				return n;
		return null;
	}

	/** Keeps, per peer of me, the time of the latest exchange between them. */
	private static void touch(Map<String, Long> latest, String me, String fromId, String toId, long at) {
		String peer = fromId.equals(me) ? toId : toId.equals(me) ? fromId : null;
		if (peer != null && (!latest.containsKey(peer) || latest.get(peer) < at))
			latest.put(peer, at);
	}

	private Object messageList(Request req) throws JSONException {
		String me = req.get("breaker_id");
		final Map<String, Long> latest = new HashMap<String, Long>();
		for (Message m : messages)
			touch(latest, me, m.fromId, m.toId, m.createdAt);
		for (Nudge n : nudges)
			touch(latest, me, n.fromId, n.toId, n.updatedAt);
		List<String> peers = new ArrayList<String>(latest.keySet());
		Collections.sort(peers, new Comparator<String>() {
			public int compare(String a, String b) {
				return Long.compare(latest.get(b), latest.get(a));
			}
		});
		JSONArray out = new JSONArray();
		for (String id : peers) {
			Breaker b = breakers.get(id);
			if (b == null)
				continue;
			Nudge n = nudge(me, id);
			out.put(new JSONObject().put("breaker_id", b.id).put("breaker_name", b.name)
					.put("break_category_name", categoryName(b.categoryId, req.get("lang")))
					.put("profile_image", b.profileImage)
					.put("nudge_status", n == null ? "0" : n.status).put("nudge_id", n == null ? "0" : n.id));
		}
		return out;
	}

	private Object conversation(Request req) throws JSONException {
		String a = req.get("from_breaker_id"), b = req.get("to_breaker_id");
		JSONArray out = new JSONArray();
		for (Message m : messages) {
			if ((m.fromId.equals(a) && m.toId.equals(b)) || (m.fromId.equals(b) && m.toId.equals(a)))
				out.put(new JSONObject().put("from_id", m.fromId).put("message", m.text));
		}
		return out;
	}

	private Object addMessage(Request req) throws JSONException {
		String from = req.get("breaker_id"), to = req.get("to_user_breaker_id");
		if (!breakers.containsKey(from) || !breakers.containsKey(to) || req.get("message").trim().isEmpty())
			return new JSONArray().put(new JSONObject().put("response", "failure").put("message_id", "0"));
		Message m = new Message();
		m.id = newId();
		m.fromId = from;
		m.toId = to;
		m.text = req.get("message");
		m.createdAt = now();
		messages.add(m);
		return new JSONArray().put(new JSONObject().put("response", "success").put("message_id", m.id));
	}

	private Object addNudge(Request req) throws JSONException {
		String from = req.get("breaker_id"), to = req.get("to_user_breaker_id");
		if (!breakers.containsKey(from) || !breakers.containsKey(to) || from.equals(to))
			return new JSONObject().put("response", "failure").put("nudge_id", "0");
		Nudge n = nudge(from, to);
		if (n == null) {
			n = new Nudge();
			n.id = newId();
			n.fromId = from;
			n.toId = to;
			nudges.add(n);
		}
		n.status = req.get("status").equals("1") ? "1" : "0";
		n.updatedAt = now();
		return new JSONObject().put("response", "success").put("nudge_id", n.id);
	}

	private static double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private Object nearby(Request req) throws JSONException {
		final String me = req.get("breaker_id");
		Breaker self = breakers.get(me);
		double lat = parse(req.get("latitude")), lng = parse(req.get("longitude"));
		if (lat == 0 && lng == 0 && self != null && self.lat != null) {
			lat = self.lat;
			lng = self.lng;
		}
		final Map<Breaker, Double> found = new LinkedHashMap<Breaker, Double>();
		for (Breaker b : breakers.values())
			if (!b.id.equals(me) && b.lat != null)
				found.put(b, distance(lat, lng, b.lat, b.lng));
		List<Breaker> list = new ArrayList<Breaker>(found.keySet());
		Collections.sort(list, new Comparator<Breaker>() {
			public int compare(Breaker a, Breaker b) {
				return Double.compare(found.get(a), found.get(b));
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		JSONArray out = new JSONArray();
		for (Breaker b : list) {
			Nudge n = nudge(me, b.id);
			out.put(new JSONObject().put("breaker_id", b.id).put("breaker_name", b.name)
					.put("breaker_fbid", b.fbId)
					.put("break_category_name", categoryName(b.categoryId, req.get("lang")))
					.put("datetime", format.format(new Date(b.locationAt)))
					.put("distance(KM)", String.format(Locale.ROOT, "%.2f", found.get(b)))
					.put("breaker_image", b.profileImage)
					.put("nudge_status", n == null ? "0" : n.status).put("nudge_id", n == null ? "0" : n.id));
		}
		return out;
	}

	private Object profile(Request req) throws JSONException {
		Breaker b = breakers.get(req.get("breaker_id"));
		JSONArray out = new JSONArray();
		if (b != null) {
			Category c = b.categoryId == null ? null : categories.get(b.categoryId);
			out.put(new JSONObject().put("dateofbirth", b.dob).put("about", b.about)
					.put("country", b.country).put("city", b.city).put("gender", b.gender)
					.put("break_category_en", c == null ? "" : c.titleEn)
					.put("break_category_ar", c == null ? "" : c.titleAr)
					.put("latitude", b.lat == null ? "" : String.valueOf(b.lat))
					.put("longitude", b.lng == null ? "" : String.valueOf(b.lng)));
		}
		return out;
	}

	private Object updateBreaker(Request req, String base) throws Exception {
		Breaker b = byFbId(req.get("fb_id"));
		if (b == null)
			return reply("failure", "Unknown breaker");
		b.name = req.get("name");
		b.dob = req.get("date_of_birth");
		b.about = req.get("about_user");
		b.gender = req.get("gender");
		b.country = req.get("country");
		b.city = req.get("city");
		String lat = req.get("latitude"), lng = req.get("longitude");
		if (parse(lat) != 0 || parse(lng) != 0) {
			b.lat = parse(lat);
			b.lng = parse(lng);
			b.locationAt = now();
		}
		byte[] image = req.files.get("profile_image");
		if (image != null)
			b.profileImage = store(base, image, req.fileNames.get("profile_image"));
		return reply("success", "Profile updated");
	}

	private Object token(Request req) throws JSONException {
		if (req.get("unregister").equals("1")) {
			for (java.util.Iterator<String> it = tokens.values().iterator(); it.hasNext();)
				if (it.next().equals(req.get("reg_id")))
					it.remove();
			return new JSONObject().put("response", "success");
		}
		if (!breakers.containsKey(req.get("breaker_id")) || req.get("reg_id").isEmpty())
			return new JSONObject().put("response", "failure");
		tokens.put(req.get("breaker_id"), req.get("reg_id"));
		return new JSONObject().put("response", "success");
	}
}
