/*
 * Stands in for the app's servers (db, content, pass and www hosts and the image, mp3 and apk
 * hosts), which can't be had: HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 for the pass hosts of
 * the login and register screens and the www host's game apk (keystore.jks names them). Data
 * comes from seed.json beside this file; users, SMS codes, favourites, praises, plans, gift codes
 * and deleted messages are kept in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server implements HttpHandler {

	static JsonObject seed;
	static Map<String, String[]> users; // account -> {uid, passwd, tel, email}
	static Map<String, String> sms; // tel -> last code
	static Map<String, Set<String>> favs; // uid|type -> ids, oldest first
	static Map<String, Integer> votes; // kind|id -> count
	static Map<String, JsonObject> plans; // id -> saved plan
	static Map<String, List<String>> pool; // gift id -> codes left
	static Map<String, String> claimed; // gift id|uid -> code
	static Set<String> deleted; // uid|message id
	static int nextUid, nextPlan;
	static int slides; // slides served: the first n, or all when 0
	static JsonObject update; // the release on offer (update.json)

	/**
	 * Starts the servers once; ports already bound (by another class loader or JVM) count as
	 * running. Its threads are daemons, so they don't keep a JVM alive.
	 */
	public static synchronized void start() {
		if (seed != null) {
			return;
		}
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir(), "seed.json").toPath()), "UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		reset();
		final Exception[] failed = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				try {
					bind();
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		};
		t.setDaemon(true); // the servers' dispatcher threads inherit it
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failed[0] != null) {
			throw new RuntimeException(failed[0]);
		}
	}

	static void bind() throws Exception {
		Server h = new Server();
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		};
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.createContext("/", h);
			s.setExecutor(Executors.newCachedThreadPool(daemons));
			s.start();
		} catch (BindException e) {
			System.out.println("server: port 80 in use, taken as running");
		}
		try {
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(new File(dir(), "keystore.jks"));
			ks.load(in, "changeit".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			// Robolectric puts Conscrypt first among the providers, under which the JDK's own TLS
			// classes fail to start (EC curves it can't take); they start here without it, once.
			Provider conscrypt = Security.getProvider("Conscrypt");
			Security.removeProvider("Conscrypt");
			ssl.createSSLEngine();
			if (conscrypt != null) {
				Security.insertProviderAt(conscrypt, 1);
			}
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", h);
			s.setExecutor(Executors.newCachedThreadPool(daemons));
			s.start();
		} catch (BindException e) {
			System.out.println("server: port 443 in use, taken as running");
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server: running on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	/** The last SMS code sent to tel, or null; asks the running server, whichever class loader started it. */
	public static String smsCode(String tel) {
		String s = control("code?tel=" + tel);
		return s.isEmpty() ? null : s;
	}

	/** Offers a new release of the app (update.json) until the next reset. */
	public static void release(int versionCode, String versionName) {
		control("release?versionCode=" + versionCode + "&versionName=" + versionName);
	}

	/** Serves only the first n slides until the next reset. */
	public static void slides(int n) {
		control("slides?n=" + n);
	}

	/** Puts the in-memory state back to the seed. */
	public static void resetState() {
		control("reset");
	}

	static String control(String what) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stub/" + what).openConnection();
			String s = new String(read(c.getInputStream()), "UTF-8");
			c.disconnect();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static File dir() {
		String ts = System.getProperty("javax.net.ssl.trustStore");
		return ts != null && ts.endsWith("keystore.jks") ? new File(ts).getParentFile() : new File("stubs/server");
	}

	static synchronized void reset() {
		users = new HashMap<String, String[]>();
		sms = new HashMap<String, String>();
		favs = new HashMap<String, Set<String>>();
		votes = new HashMap<String, Integer>();
		plans = new LinkedHashMap<String, JsonObject>();
		pool = new HashMap<String, List<String>>();
		claimed = new HashMap<String, String>();
		deleted = new LinkedHashSet<String>();
		update = seed.getAsJsonObject("update").deepCopy();
		slides = 0;
		nextUid = 100;
		nextPlan = 100;
		for (JsonObject u : list("users")) {
			users.put(s(u, "username"), new String[]{s(u, "uid"), s(u, "passwd"), s(u, "tel"), s(u, "email")});
		}
		for (JsonObject p : list("plans")) {
			plans.put(s(p, "id"), p.deepCopy());
		}
		for (JsonObject g : list("gifts")) {
			List<String> codes = new ArrayList<String>();
			for (JsonElement c : g.getAsJsonArray("codes")) {
				codes.add(c.getAsString());
			}
			pool.put(s(g, "id"), codes);
		}
	}

	// ---- helpers

	static List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	static JsonObject find(String key, String idField, String id) {
		for (JsonObject o : list(key)) {
			if (s(o, idField).equals(id)) {
				return o;
			}
		}
		return null;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean has(String text, String word) {
		return word == null || word.isEmpty() || word.equals("null") || text.contains(word);
	}

	static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	/** Page p (counted from base) of n rows. */
	static JsonArray page(List<JsonObject> l, Map<String, String> q, int base) {
		int n = num(q.get("n")) > 0 ? num(q.get("n")) : 10;
		int p = Math.max(0, num(q.containsKey("page") ? q.get("page") : q.get("p")) - base);
		return arr(l.subList(Math.min(l.size(), p * n), Math.min(l.size(), p * n + n)));
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v);
		} catch (Exception e) {
			return 0;
		}
	}

	static JsonObject data(JsonElement d) {
		JsonObject o = new JsonObject();
		o.add("data", d);
		return o;
	}

	static JsonObject msg(String status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o;
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	static Map<String, String> params(String s, Map<String, String> m) throws Exception {
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	// ---- dispatch

	public void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery(), new HashMap<String, String>());
			params(new String(read(ex.getRequestBody()), "UTF-8"), q);
			if (ex.getRequestURI().toString().length() > 8192) { // as common web servers answer
				send(ex, 414, "text/plain", "URI too long".getBytes());
				return;
			}
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.endsWith(".mp3") || path.endsWith(".mp4")) {
				// Media requests get 4096 zero bytes with an audio or video content type, not the
				// playable files the real media hosts serve.
				send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", new byte[4096]);
			} else if (path.endsWith(".apk")) {
				apk(ex);
			} else if (path.endsWith(".html")) {
				send(ex, 200, "text/html; charset=utf-8", page(path).getBytes("UTF-8"));
			} else if (path.startsWith("/stub/")) {
				send(ex, 200, "text/plain; charset=utf-8", stub(path.substring(6), q).getBytes("UTF-8"));
			} else {
				JsonObject r = host.startsWith("db.") ? db(q) : host.startsWith("content.") ? content(q)
						: host.startsWith("pass.") ? pass(q) : path.equals("/wzry/update.json") ? update : null;
				if (r == null) {
					send(ex, 404, "text/plain", "not found".getBytes());
				} else {
					send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes("UTF-8"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	static String stub(String what, Map<String, String> q) {
		synchronized (Server.class) {
			if (what.equals("release")) {
				update.addProperty("versionCode", num(q.get("versionCode")));
				update.addProperty("versionName", q.get("versionName"));
				return "ok";
			}
			if (what.equals("slides")) {
				slides = num(q.get("n"));
				return "ok";
			}
			if (what.equals("reset")) {
				reset();
				return "ok";
			}
			String c = sms.get(q.get("tel"));
			return c == null ? "" : c;
		}
	}

	// ---- files

	/** A 64x64 square whose colour follows the path. */
	static byte[] png(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff | 0x404040));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** The game apk: 256 KB of bytes, a part of them for a Range request. */
	static void apk(HttpExchange ex) throws Exception {
		// The bytes are a repeating count rather than an installable package; the length and the
		// Range answers are what a download sees.
		byte[] apk = new byte[256 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			int from = Integer.parseInt(r[0]);
			int to = r[1].isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(r[1]), apk.length - 1);
			if (from >= apk.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
				send(ex, 416, "application/vnd.android.package-archive", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
			byte[] part = new byte[to - from + 1];
			System.arraycopy(apk, from, part, 0, part.length);
			send(ex, 206, "application/vnd.android.package-archive", part);
		} else {
			send(ex, 200, "application/vnd.android.package-archive", apk);
		}
	}

	/** An article or video page for the news urls. */
	static String page(String path) {
		String id = path.replaceAll("\\D", "");
		JsonObject n = find("news", "id", id);
		String title = n == null ? "Page " + id : s(n, "fulltitle");
		String body = path.startsWith("/video/") ? "<video src=\"http://www.portal.example/video/" + id + ".mp4\" controls></video>" : "<p>" + title + "</p>";
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	// ---- pass hosts: accounts

	static synchronized JsonObject pass(Map<String, String> q) {
		String action = q.get("action");
		if ("message".equals(action)) {
			String tel = q.get("tel");
			String code = String.valueOf(100000 + (int) (Math.random() * 900000));
			sms.put(tel, code);
			// The code is only printed and kept in memory for smsCode(); no text message is sent,
			// unlike a real SMS verification service.
			System.out.println("server: SMS code for " + tel + ": " + code);
			JsonObject o = new JsonObject();
			o.addProperty("code", "1");
			o.addProperty("msg", "验证码已发送");
			return o;
		}
		JsonObject o = new JsonObject();
		String name = q.get("username");
		String[] u = users.get(name);
		if ("login".equals(action)) {
			boolean ok = u != null && u[1].equals(q.get("passwd"));
			o.addProperty("status", ok ? "1" : "0");
			o.addProperty("msg", ok ? "登录成功" : "用户名或密码错误");
			account(o, ok ? u : null, name);
			return o;
		}
		if ("register".equals(action)) {
			String tel = q.get("tel");
			String why = name == null || name.isEmpty() ? "用户名不能为空" : u != null ? "用户名已存在"
					: q.get("code") == null || !q.get("code").equals(sms.get(tel)) ? "验证码错误" : null;
			if (why == null) {
				u = new String[]{String.valueOf(nextUid++), q.get("passwd"), tel, ""};
				users.put(name, u);
				sms.remove(tel);
			}
			o.addProperty("status", why == null ? "1" : "0");
			o.addProperty("msg", why == null ? "注册成功" : why);
			account(o, why == null ? u : null, name);
			return o;
		}
		return null;
	}

	static void account(JsonObject o, String[] u, String name) {
		o.addProperty("uid", u == null ? "" : u[0]);
		o.addProperty("username", u == null ? "" : name);
		o.addProperty("email", u == null ? "" : u[3]);
		o.addProperty("token", u == null ? "" : "tk" + u[0]);
		o.addProperty("avatar", u == null ? "" : "http://img.portal.example/avatar/" + u[0] + ".png");
	}

	// ---- db host: dictionaries, rings, votes

	static synchronized JsonObject db(Map<String, String> q) {
		String type = q.get("type"), t = q.get("t"), id = q.get("id");
		if ("heros".equals(type)) {
			return data(seed.get("heroes"));
		}
		if ("hero".equals(type)) {
			return data(find("heroes", "heroId", q.get("heroId")));
		}
		if ("heroRec".equals(type)) {
			JsonArray a = new JsonArray();
			for (JsonObject h : list("heroes")) {
				JsonObject o = new JsonObject();
				o.addProperty("heroId", s(h, "heroId"));
				o.addProperty("icon", s(h, "img_icon"));
				o.addProperty("name", s(h, "name"));
				a.add(o);
			}
			return data(a);
		}
		if ("item".equals(type) || "rune".equals(type) || "spell".equals(type)) {
			return data(seed.get(type.equals("item") ? "items" : type + "s"));
		}
		if ("ring".equals(type)) {
			if (id != null && !id.isEmpty()) {
				return data(ring(id));
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject r : list("rings")) {
				if (t == null || t.isEmpty() || s(r, "heroId").equals(t) || has(s(r, "name") + s(r, "tag") + s(r, "heroName") + s(r, "lyric"), t)) {
					l.add(ring(s(r, "ringId")));
				}
			}
			return data(page(l, q, 1));
		}
		if ("vote".equals(type)) {
			int v = vote(q.get("c"), id) + 1;
			votes.put("2".equals(q.get("c")) + "|" + id, v);
			JsonObject o = msg("1", "");
			o.addProperty("clicks", String.valueOf(v));
			return data(o);
		}
		return null;
	}

	static JsonObject ring(String id) {
		JsonObject r = find("rings", "ringId", id);
		if (r == null) {
			return null;
		}
		r = r.deepCopy();
		r.addProperty("vote", String.valueOf(vote("2", id)));
		return r;
	}

	/** Praises of ring id (c=2) or plan id (c=0 rune, 1 item), from the seed until voted. */
	static int vote(String c, String id) {
		Integer v = votes.get("2".equals(c) + "|" + id);
		if (v != null) {
			return v;
		}
		JsonObject o = "2".equals(c) ? find("rings", "ringId", id) : plans.get(id);
		return o == null ? 0 : num(s(o, "2".equals(c) ? "vote" : "praise"));
	}

	// ---- content host: news, favourites, plans, messages, gifts

	static synchronized JsonObject content(Map<String, String> q) {
		String type = q.get("type"), flag = String.valueOf(q.get("flag")), uid = String.valueOf(q.get("uid"));
		String key = q.containsKey("q") ? q.get("q") : q.get("tag");
		if ("downurl".equals(type)) {
			JsonObject o = new JsonObject();
			o.addProperty("data", s(seed, "downurl"));
			return o;
		}
		if ("list".equals(type)) {
			if (flag.equals("slide")) {
				return data(slides > 0 ? arr(list("slides").subList(0, slides)) : seed.get("slides"));
			}
			if (flag.startsWith("fav") && !known(uid)) {
				return null; // favourites of no known user: 404
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (flag.startsWith("fav")) {
				for (String n : fav(uid, flag.equals("favsp") ? "v" : "n")) {
					if (find("news", "id", n) != null) {
						l.add(0, find("news", "id", n));
					}
				}
			} else {
				for (JsonObject n : list("news")) {
					if ((flag.equals("search") || flag.equals("hero") || ("," + s(n, "flag") + ",").contains("," + flag + ","))
							&& has(s(n, "title") + s(n, "fulltitle") + s(n, "keywords"), key)) {
						l.add(n);
					}
				}
			}
			return data(page(l, q, 0));
		}
		if ("message".equals(type)) {
			return uid.isEmpty() || known(uid) ? message(flag, q, uid) : null; // messages of no known user: 404
		}
		if ("strategy".equals(type) || "rune".equals(type)) {
			return strategy(flag, q, uid, key);
		}
		if ("gift".equals(type)) {
			return gift(flag, q, uid);
		}
		return null;
	}

	static JsonObject message(String flag, Map<String, String> q, String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : list("messages")) {
			String type = s(m, "type");
			if (flag.equals("delmsg") && type.equals("3")) {
				deleted.add(uid + "|" + s(m, "id"));
			}
			if (!deleted.contains(uid + "|" + s(m, "id")) && (!type.equals("3") || !uid.isEmpty())
					&& (flag.equals("list") || type.equals(q.get("from")))) {
				l.add(m);
			}
		}
		if (flag.equals("delmsg")) {
			return data(msg("1", "删除成功"));
		}
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return num(s(a, "id")) - num(s(b, "id"));
			}
		});
		if (flag.equals("list")) {
			return data(arr(l));
		}
		Collections.reverse(l);
		return data(page(l, q, 0));
	}

	static Set<String> fav(String uid, String type) {
		Set<String> s = favs.get(uid + "|" + type);
		if (s == null) {
			favs.put(uid + "|" + type, s = new LinkedHashSet<String>());
		}
		return s;
	}

	static boolean known(String uid) {
		for (String[] u : users.values()) {
			if (u[0].equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** Title of favourite id of the given type letter. */
	static String title(String type, String id) {
		JsonObject o = type.equals("n") || type.equals("v") ? find("news", "id", id) : type.equals("h") ? find("heroes", "heroId", id)
				: type.equals("l") ? find("rings", "ringId", id) : plans.get(id);
		return o == null ? "" : s(o, o.has("title") ? "title" : "name");
	}

	static JsonObject strategy(String flag, Map<String, String> q, String uid, String key) {
		String from = q.get("from"), id = q.get("id");
		if (flag.equals("isfav") || flag.equals("addfav")) {
			Set<String> f = fav(uid, from);
			if (flag.equals("addfav") && known(uid) && !f.add(id)) {
				f.remove(id);
			}
			return data(msg(f.contains(id) ? "1" : "0", ""));
		}
		if (flag.equals("favhero")) {
			JsonObject o = new JsonObject();
			o.addProperty("data", String.join(",", fav(uid, "h")));
			return o;
		}
		if (flag.equals("favring")) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (String r : fav(uid, "l")) {
				if (ring(r) != null) {
					l.add(0, ring(r));
				}
			}
			return data(page(l, q, 0));
		}
		if (flag.equals("favorite")) {
			JsonArray a = new JsonArray();
			for (String t : new String[]{"n", "v", "h", "r", "i", "l"}) {
				String last = null;
				for (String f : fav(uid, t)) {
					last = f;
				}
				if (last != null) {
					JsonObject o = new JsonObject();
					o.addProperty("title", title(t, last));
					o.addProperty("type", t);
					a.add(o);
				}
			}
			return data(a);
		}
		if (flag.equals("show")) {
			return data(plan(plans.get(id)));
		}
		if ((flag.equals("save") || flag.equals("delete")) && !known(uid)) {
			JsonObject o = msg("0", "请先登录!");
			o.addProperty("id", "");
			return o;
		}
		if (flag.equals("save")) {
			JsonObject p = id != null && plans.containsKey(id) && s(plans.get(id), "uid").equals(uid) ? plans.get(id) : new JsonObject();
			if (!p.has("id")) {
				p.addProperty("id", String.valueOf(nextPlan++));
				p.addProperty("praise", "0");
			}
			for (String k : new String[]{"from", "uid", "name", "isshow", "heroid", "writer", "plan", "effect"}) {
				if (q.containsKey(k)) {
					p.addProperty(k, q.get(k));
				}
			}
			plans.put(s(p, "id"), p);
			JsonObject o = msg("1", "保存成功!");
			o.addProperty("id", s(p, "id"));
			return o;
		}
		String ids = q.get("ids");
		if (flag.equals("delete")) {
			if (plans.containsKey(ids) && s(plans.get(ids), "uid").equals(uid)) {
				plans.remove(ids);
				return msg("1", "删除成功!");
			}
			return fav(uid, "1".equals(from) ? "i" : "r").remove(ids) ? msg("1", "已取消收藏!") : msg("0", "只能删除自己的方案!");
		}
		// list, favrune, favitem
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (flag.startsWith("fav")) {
			for (String f : fav(uid, flag.equals("favitem") ? "i" : "r")) {
				if (plans.containsKey(f)) {
					l.add(0, plan(plans.get(f)));
				}
			}
		} else {
			for (JsonObject p : plans.values()) {
				if (s(p, "from").equals(from) && (uid.isEmpty() ? s(p, "isshow").equals("1") : s(p, "uid").equals(uid))
						&& has(s(p, "name"), key)) {
					l.add(0, plan(p));
				}
			}
		}
		return data(page(l, q, 0));
	}

	static JsonObject plan(JsonObject p) {
		if (p == null) {
			return null;
		}
		p = p.deepCopy();
		p.addProperty("praise", String.valueOf(vote("0", s(p, "id"))));
		return p;
	}

	/** The user of a token: Base64 of "uid|account" XORed with the key bytes (util.Security). */
	static String[] user(String token) {
		try {
			byte[] b = Base64.getDecoder().decode(token), k = "YOUR_TOKEN_KEY".getBytes("UTF-8");
			for (int i = 0; i < b.length; i++) {
				b[i] ^= k[i % k.length];
			}
			String[] t = new String(b, "UTF-8").split("\\|", 2);
			String[] u = users.get(t[1]);
			return u != null && u[0].equals(t[0]) ? u : null;
		} catch (Exception e) {
			return null;
		}
	}

	static JsonObject gift(String flag, Map<String, String> q, String uid) {
		String id = q.get("id");
		JsonObject o = new JsonObject();
		if (flag.equals("order") || flag.equals("tao")) {
			String[] u = user(q.get("token"));
			if (flag.equals("tao")) {
				List<String> taken = new ArrayList<String>();
				for (JsonElement c : find("gifts", "id", id).getAsJsonArray("taken")) {
					taken.add(c.getAsString());
				}
				for (Map.Entry<String, String> c : claimed.entrySet()) {
					if (c.getKey().startsWith(id + "|")) {
						taken.add(c.getValue());
					}
				}
				Collections.shuffle(taken);
				JsonArray a = new JsonArray();
				for (int i = 0; i < Math.min(5, taken.size()); i++) {
					JsonObject c = new JsonObject();
					c.addProperty("id", String.valueOf(i + 1));
					c.addProperty("card", taken.get(i));
					a.add(c);
				}
				o.addProperty("status", u == null ? "0" : "1");
				o.add("result", a);
				return o;
			}
			List<String> left = pool.get(id);
			String status = u == null ? "0" : claimed.containsKey(id + "|" + u[0]) ? "1" : left.isEmpty() ? "2" : "3";
			o.addProperty("status", status);
			if (status.equals("3")) {
				claimed.put(id + "|" + u[0], left.remove(0));
				JsonObject r = new JsonObject();
				r.addProperty("card", claimed.get(id + "|" + u[0]));
				o.add("result", r);
			}
			return o;
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject g : list("gifts")) {
			String card = claimed.get(s(g, "id") + "|" + uid);
			if (flag.equals("mycard") && card == null || flag.equals("cardinfo") && !s(g, "id").equals(id)) {
				continue;
			}
			JsonObject r = new JsonObject();
			int total = g.getAsJsonArray("codes").size() + g.getAsJsonArray("taken").size(), left = pool.get(s(g, "id")).size();
			for (String k : new String[]{"id", "title", "gameid", "ctype", "opentime", "state", "taostart", "endtime", "validtime", "wapcontent", "wapfunc"}) {
				r.addProperty(k, s(g, k));
			}
			r.addProperty("betrat", String.valueOf((total - left) * 100 / total));
			r.addProperty("usernum", String.valueOf(total - left));
			r.addProperty("tao", left == 0 ? "1" : "0");
			r.addProperty("totalkanum", total);
			r.addProperty("remnantkanum", left);
			r.addProperty("isgetkanum", card == null ? 0 : 1);
			r.addProperty("mycard", card == null ? "" : card);
			r.addProperty("card", card == null ? "" : card);
			r.addProperty("faceicon", "http://img.portal.example/gift/" + s(g, "id") + ".png");
			r.addProperty("libid", s(g, "id"));
			r.addProperty("uid", uid);
			l.add(r);
		}
		if (flag.equals("cardinfo")) {
			o.add("result", l.isEmpty() ? null : l.get(0));
		} else {
			o.add("result", page(l, q, flag.equals("index") ? 1 : 0));
		}
		return o;
	}
}
