// Replacement for the app market's server (none can be had): a small local server for the tests and RunApp.
package stubs.market;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Replacement for the app market's server: the host behind {@code com.seldato.app.entity.Urls}
 * ({@code /app/?op=X} and {@code /user/?op=X}), in the wire format of {@code com.seldato.app.mgr.HttpMgr}.
 *
 * <p>Wire format: requests are form POSTs (GET works too) with {@code op} in the query string (a value
 * like {@code index?p=1} is split and the rest read as more parameters), every other parameter a string
 * named as in {@code entity/Keys.java}. Every answer is HTTP 200 with a JSON object whose {@code code}
 * is {@code "0"} on success or {@code "1"} with a Chinese {@code message}. Lists page by
 * {@value #PAGE_SIZE}; a page past the last one answers {@code code "1"}, {@code 没有更多了}.
 *
 * <p>It also serves what the answers link to: APKs under {@code /apk/<pname>-<version>.apk}
 * (Content-Length, Range → 206, a range at or past the end → 416), generated PNGs under {@code /img/},
 * the web items' pages under {@code /web/<name>.html} and uploaded avatars under {@code /avatar/}. Every
 * URL in an answer is built from {@link #baseUrl()}.
 *
 * <p>Seed data: {@code /market/apps.json}, {@code /market/notices.json}, {@code /market/market.json}
 * (test resources). Users, likes, votes, feedback and the download log live in memory.
 *
 * <p><b>Start it before {@code com.seldato.app.entity.Urls} is first loaded.</b> {@link #start()} sets
 * the system property {@value #PROPERTY} to {@link #baseUrl()}, and {@code Urls} reads that property
 * only once, when the class initialises. When the property already names a loopback port (a server
 * started earlier in this JVM, e.g. in another Robolectric sandbox that keeps its loaded {@code Urls}),
 * {@code start()} binds that same port again if it is free.
 */
public class MarketServer {
	public static final String PROPERTY = "market.dns";
	static final int PAGE_SIZE = 10;
	private static final long WEEK = 7L * 24 * 3600 * 1000;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService executor;
	private final String baseUrl;

	// catalogue (seed order = home list order)
	private final List<App> apps = new ArrayList<>();
	private final Map<String, App> appsById = new HashMap<>();
	private final List<Topic> topics = new ArrayList<>();
	private final List<Notice> notices = new ArrayList<>();
	private final Map<String, String> noticeTypeContent = new HashMap<>();
	private final List<String> hotwords = new ArrayList<>();
	private final Map<String, String> tipNames = new HashMap<>();
	private JsonObject update;
	// users
	private final Map<String, User> usersByUid = new HashMap<>();
	private final Map<String, User> usersByPhone = new HashMap<>();
	private final Map<String, SmsCode> smsCodes = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	private int nextUid = 10001;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
	private volatile long apkBytesPerSecond;

	private static class App {
		String id, name, kind, catid, catName, size, version, pname, adword, jiao, content, star, date, homeFlags, flags, web;
		long downloadnum;
		int imgs;
		Set<String> ads = new HashSet<>();
		List<Long> downloads = new ArrayList<>();
		long length;
	}

	private static class Topic {
		String id, name, listorder;
		List<App> apps = new ArrayList<>();
	}

	private static class Notice {
		String id, type, typeName, title, adword, property, content, remark;
		int zan, imgs;
		int[] stars = new int[5];
		boolean banner;
		Set<String> zanUids = new HashSet<>();
		Map<String, Integer> votes = new HashMap<>();
	}

	private static class User {
		String uid, phone, salt, passwordHash, nickname, icon;
		byte[] avatar;
	}

	private static class SmsCode {
		String phone, code, purpose;
	}

	private MarketServer() {
		loadSeed();
		try {
			server = bind();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "market-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on a free loopback port and points {@value #PROPERTY} at it. */
	public static MarketServer start() {
		MarketServer s = new MarketServer();
		System.setProperty(PROPERTY, s.baseUrl);
		return s;
	}

	/** {@code http://127.0.0.1:<port>}, no trailing slash. */
	public String baseUrl() {
		return baseUrl;
	}

	/** Sends APK bytes at about this many bytes a second from now on (0: full speed), so a download can be paused midway. */
	public void throttleApks(long bytesPerSecond) {
		apkBytesPerSecond = bytesPerSecond;
	}

	/** The feedback received so far: {contact, content} pairs, oldest first. */
	public synchronized List<String[]> feedback() {
		return new ArrayList<>(feedback);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private static HttpServer bind() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		String previous = System.getProperty(PROPERTY, "");
		if (previous.startsWith("http://127.0.0.1:")) {
			try {
				int port = Integer.parseInt(previous.substring("http://127.0.0.1:".length()));
				return HttpServer.create(new InetSocketAddress(loopback, port), 0);
			} catch (BindException | NumberFormatException e) {
				// taken or malformed: fall back to a free port
			}
		}
		return HttpServer.create(new InetSocketAddress(loopback, 0), 0);
	}

	/* ------------------------------------------------------------------ seed */

	private static JsonObject readJson(String resource) {
		try (InputStream in = MarketServer.class.getResourceAsStream(resource)) {
			if (in == null)
				throw new IllegalStateException("missing resource " + resource);
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static final Map<String, String> CATEGORIES = new HashMap<>();
	static {
		String[] names = {"1", "网络游戏", "2", "体育竞技", "3", "动作射击", "4", "休闲益智", "5", "角色扮演", "6", "赛车竞技",
				"7", "经营策略", "8", "棋牌桌游", "9", "网页应用", "11", "实用工具", "12", "影音图像", "13", "学习教育",
				"14", "生活服务", "15", "社交通讯"};
		for (int i = 0; i < names.length; i += 2)
			CATEGORIES.put(names[i], names[i + 1]);
	}

	private void loadSeed() {
		long now = System.currentTimeMillis();
		for (JsonElement e : readJson("/market/apps.json").getAsJsonArray("apps")) {
			JsonObject o = e.getAsJsonObject();
			App a = GSON.fromJson(o, App.class);
			a.catName = CATEGORIES.getOrDefault(a.catid, "");
			// download history of the last week, spread evenly over six days
			int recent = o.get("recent").getAsInt();
			for (int i = 0; i < recent; i++)
				a.downloads.add(now - (6L * 24 * 3600 * 1000) * i / Math.max(1, recent));
			a.length = (long) (Double.parseDouble(a.size.replace("M", "")) * 1024 * 1024);
			apps.add(a);
			appsById.put(a.id, a);
		}
		JsonObject notice = readJson("/market/notices.json");
		for (Map.Entry<String, JsonElement> t : notice.getAsJsonObject("types").entrySet())
			noticeTypeContent.put(t.getKey(), str(t.getValue().getAsJsonObject(), "content"));
		for (JsonElement e : notice.getAsJsonArray("notices"))
			notices.add(GSON.fromJson(e, Notice.class));
		JsonObject market = readJson("/market/market.json");
		update = market.getAsJsonObject("update");
		for (JsonElement e : market.getAsJsonArray("topics")) {
			JsonObject o = e.getAsJsonObject();
			Topic t = new Topic();
			t.id = str(o, "id");
			t.name = str(o, "name");
			t.listorder = str(o, "listorder");
			for (JsonElement id : o.getAsJsonArray("apps"))
				t.apps.add(appsById.get(id.getAsString()));
			topics.add(t);
		}
		for (JsonElement e : market.getAsJsonArray("hotwords"))
			hotwords.add(e.getAsString());
		for (Map.Entry<String, JsonElement> e : market.getAsJsonObject("tipNames").entrySet())
			tipNames.put(e.getKey(), e.getValue().getAsString());
	}

	/* ------------------------------------------------------------------ HTTP */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/app/") || path.startsWith("/user/")) {
				Map<String, String> params = params(ex);
				JsonObject answer;
				try {
					synchronized (this) {
						answer = path.startsWith("/app/") ? appOp(params) : userOp(params);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					answer = fail("服务器出错了，请稍后再试");
				}
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/apk/")) {
				serveApk(ex, path.substring("/apk/".length()));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				String name = path.substring("/img/".length(), path.length() - 4);
				send(ex, 200, "image/png", pngs.computeIfAbsent(name, MarketServer::png));
			} else if (path.startsWith("/web/") && path.endsWith(".html")) {
				serveWeb(ex, path.substring("/web/".length(), path.length() - 5));
			} else if (path.startsWith("/avatar/")) {
				serveAvatar(ex, path.substring("/avatar/".length()));
			} else {
				notFound(ex);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** Query string, then the form body; an op like "index?p=1" is split into op and more params. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equals(ex.getRequestMethod())) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		String op = params.get("op");
		if (op != null && op.contains("?")) {
			params.put("op", op.substring(0, op.indexOf('?')));
			parseForm(op.substring(op.indexOf('?') + 1), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/* ------------------------------------------------------------------ answers */

	private static JsonObject ok(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("message", message);
		return o;
	}

	private static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "1");
		o.addProperty("message", message);
		return o;
	}

	private static String p(Map<String, String> params, String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	private static int page(Map<String, String> params) {
		try {
			return Math.max(1, Integer.parseInt(p(params, "p")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** One page of a list into answer[key]; null when the page lies past the end (page 1 may be empty). */
	private static <T> List<T> slice(List<T> all, int page) {
		int from = (page - 1) * PAGE_SIZE;
		if (page > 1 && from >= all.size())
			return null;
		return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
	}

	private static final String NO_MORE = "没有更多了";

	/** One page of a list as answer[key], each item made by toJson; code "1" past the last page. */
	private static <T> JsonObject listPage(List<T> all, int page, String key, Function<T, JsonObject> toJson) {
		List<T> slice = slice(all, page);
		if (slice == null)
			return fail(NO_MORE);
		JsonObject o = ok("");
		o.addProperty("page", String.valueOf(page));
		JsonArray list = new JsonArray();
		for (T item : slice)
			list.add(toJson.apply(item));
		o.add(key, list);
		return o;
	}

	private static boolean succeeded(JsonObject answer) {
		return "0".equals(answer.get("code").getAsString());
	}

	private JsonObject gamePage(List<App> all, int page) {
		return listPage(all, page, "games", this::gameJson);
	}

	private JsonArray ads(String section) {
		JsonArray ads = new JsonArray();
		for (App a : apps)
			if (a.ads.contains(section))
				ads.add(adJson(a));
		return ads;
	}

	/** Comma-separated screenshot URLs /img/shot-<name>-1.png .. -<count>.png. */
	private String shots(String name, int count) {
		StringBuilder imgs = new StringBuilder();
		for (int i = 1; i <= count; i++)
			imgs.append(i > 1 ? "," : "").append(baseUrl).append("/img/shot-").append(name).append('-').append(i).append(".png");
		return imgs.toString();
	}

	private String fileUrl(App a) {
		return a.web != null ? baseUrl + "/web/" + a.web + ".html" : baseUrl + "/apk/" + a.pname + "-" + a.version + ".apk";
	}

	private JsonObject appJson(App a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("name", a.name);
		o.addProperty("catid", a.catid);
		o.addProperty("size", a.size);
		o.addProperty("version", a.version);
		o.addProperty("downloadnum", String.valueOf(a.downloadnum));
		o.addProperty("file", fileUrl(a));
		o.addProperty("icon", baseUrl + "/img/icon-" + a.id + ".png");
		o.addProperty("imgs", shots(a.id, a.imgs));
		o.addProperty("content", a.content);
		o.addProperty("star", a.star);
		o.addProperty("pname", a.pname);
		return o;
	}

	private JsonObject gameJson(App a) {
		JsonObject o = appJson(a);
		o.addProperty("adword", a.adword);
		o.addProperty("jiao", a.jiao);
		return o;
	}

	private JsonObject adJson(App a) {
		JsonObject o = appJson(a);
		o.addProperty("adurl", baseUrl + "/img/banner-" + a.id + ".png");
		return o;
	}

	private List<App> where(java.util.function.Predicate<App> test) {
		List<App> list = new ArrayList<>();
		for (App a : apps)
			if (test.test(a))
				list.add(a);
		return list;
	}

	private JsonObject appOp(Map<String, String> params) {
		String op = p(params, "op");
		int page = page(params);
		switch (op) {
		case "index": {
			JsonObject o = gamePage(apps, page);
			if (!succeeded(o))
				return o;
			o.add("ads", ads("home"));
			JsonArray ts = new JsonArray();
			for (Topic t : topics) {
				JsonObject j = new JsonObject();
				j.addProperty("id", t.id);
				j.addProperty("name", t.name);
				j.addProperty("img", baseUrl + "/img/topic-" + t.id + ".png");
				j.addProperty("listorder", t.listorder);
				ts.add(j);
			}
			o.add("topics", ts);
			JsonArray words = new JsonArray();
			for (String w : hotwords.subList(0, Math.min(5, hotwords.size())))
				words.add(w);
			o.add("searchwords", words);
			return o;
		}
		case "gameindex":
		case "softindex": {
			String kind = op.equals("gameindex") ? "game" : "soft";
			JsonObject o = gamePage(where(a -> a.kind.equals(kind)), page);
			if (succeeded(o))
				o.add("ads", ads(kind));
			return o;
		}
		case "hottop":
			return ranklist(p(params, "type").isEmpty() ? p(params, "r") : p(params, "type"), page);
		case "flag": {
			String flag = p(params, "flag");
			if (flag.length() != 1 || !"ehcn".contains(flag))
				return fail("没有这个分类");
			return gamePage(where(a -> a.homeFlags.contains(flag)), page);
		}
		case "gameflag":
		case "softflag": {
			String kind = op.equals("gameflag") ? "game" : "soft";
			String flag = p(params, "flag");
			if (flag.length() != 1 || !"123".contains(flag))
				return fail("没有这个分类");
			return gamePage(where(a -> a.kind.equals(kind) && a.flags.contains(flag)), page);
		}
		case "topic": {
			String id = p(params, "id").isEmpty() ? p(params, "topic") : p(params, "id");
			for (Topic t : topics)
				if (t.id.equals(id))
					return gamePage(t.apps, page);
			return fail("专题不存在");
		}
		case "search":
			return search(p(params, "keyword"));
		case "searchkey":
			return searchkey(p(params, "keyword"));
		case "hotword": {
			JsonObject o = ok("");
			JsonArray list = new JsonArray();
			for (int i = 0; i < hotwords.size(); i++) {
				JsonObject w = new JsonObject();
				w.addProperty("word", hotwords.get(i));
				w.addProperty("img", baseUrl + "/img/hot-" + (i + 1) + ".png");
				list.add(w);
			}
			o.add("hotwords", list);
			return o;
		}
		case "noticeindex": {
			JsonObject o = noticePage(notices, page);
			if (!succeeded(o))
				return o;
			JsonArray banners = new JsonArray();
			for (Notice n : notices) {
				if (n.banner) {
					JsonObject b = new JsonObject();
					b.addProperty("img", baseUrl + "/img/banner-n" + n.id + ".png");
					b.addProperty("noticeId", n.id);
					banners.add(b);
				}
			}
			o.add("banners", banners);
			return o;
		}
		case "noticetype": {
			String flag = p(params, "flag");
			if (!noticeTypeContent.containsKey(flag))
				return fail("没有这个分类");
			List<Notice> list = new ArrayList<>();
			for (Notice n : notices)
				if (n.type.equals(flag))
					list.add(n);
			JsonObject o = noticePage(list, page);
			if (succeeded(o)) {
				o.addProperty("icon", baseUrl + "/img/noticetype-" + flag + ".png");
				o.addProperty("content", noticeTypeContent.get(flag));
			}
			return o;
		}
		case "noticedetail": {
			Notice n = notice(p(params, "id").isEmpty() ? p(params, "noticeId") : p(params, "id"));
			if (n == null)
				return fail("资讯不存在");
			JsonObject o = ok("");
			o.add("notice", noticeJson(n));
			return o;
		}
		case "noticestar": {
			User u = usersByUid.get(p(params, "uid"));
			Notice n = notice(p(params, "id"));
			if (u == null)
				return fail("请先登录");
			if (n == null)
				return fail("资讯不存在");
			int star;
			try {
				star = Integer.parseInt(p(params, "star"));
			} catch (NumberFormatException e) {
				star = 0;
			}
			if (star < 1 || star > 5)
				return fail("请选择1到5星");
			Integer old = n.votes.put(u.uid, star);
			if (old != null)
				n.stars[old - 1]--;
			n.stars[star - 1]++;
			return ok(old == null ? "评分成功" : "已更新您的评分");
		}
		case "noticezan": {
			User u = usersByUid.get(p(params, "uid"));
			Notice n = notice(p(params, "id"));
			if (u == null)
				return fail("请先登录");
			if (n == null)
				return fail("资讯不存在");
			if (!n.zanUids.add(u.uid))
				return fail("您已经赞过了");
			n.zan++;
			return ok("点赞成功");
		}
		case "tips": {
			String email = p(params, "email");
			String content = p(params, "content");
			if (email.isEmpty() || content.isEmpty())
				return fail("请填写联系方式和反馈内容");
			feedback.add(new String[] {email, content});
			return ok("感谢您的反馈，我们会尽快处理");
		}
		case "log": {
			App a = appsById.get(p(params, "id"));
			if (a == null)
				return fail("应用不存在");
			if ("2".equals(p(params, "type"))) {
				a.downloadnum++;
				a.downloads.add(System.currentTimeMillis());
			}
			return ok("");
		}
		case "update":
			return versionUpdate(params);
		default:
			return fail("未知的接口");
		}
	}

	/** type 1 rising (downloads in the last 7 days), 2 popular (all downloads), 3 new (by date), 4 well rated. */
	private JsonObject ranklist(String type, int page) {
		List<App> list = where(a -> a.web == null);
		long since = System.currentTimeMillis() - WEEK;
		Comparator<App> byDownloads = Comparator.comparingLong((App a) -> a.downloadnum).reversed();
		switch (type) {
		case "1":
			list.sort(Comparator.comparingLong((App a) -> a.downloads.stream().filter(t -> t > since).count()).reversed()
					.thenComparing(byDownloads));
			break;
		case "2":
			list.sort(byDownloads);
			break;
		case "3":
			list.sort(Comparator.comparing((App a) -> a.date).reversed().thenComparing(a -> a.id));
			break;
		case "4":
			list.sort(Comparator.comparing((App a) -> a.star).reversed().thenComparing(byDownloads));
			break;
		default:
			return fail("没有这个排行榜");
		}
		JsonObject o = gamePage(list, page);
		if (!succeeded(o))
			return o;
		o.addProperty("tipName", tipNames.getOrDefault(type, ""));
		JsonArray ads = new JsonArray();
		for (App a : list.subList(0, Math.min(5, list.size())))
			ads.add(adJson(a));
		o.add("ads", ads);
		return o;
	}

	/** name, adword, package name and category; name matches first, then by downloads. */
	private JsonObject search(String keyword) {
		JsonObject o = ok("");
		JsonArray games = new JsonArray();
		if (!keyword.isEmpty()) {
			String k = keyword.toLowerCase(Locale.ROOT);
			List<App> hits = new ArrayList<>();
			Map<App, Integer> rank = new HashMap<>();
			for (App a : apps) {
				int r = a.name.toLowerCase(Locale.ROOT).startsWith(k) ? 0
						: a.name.toLowerCase(Locale.ROOT).contains(k) ? 1
						: a.adword.toLowerCase(Locale.ROOT).contains(k) ? 2
						: a.pname.toLowerCase(Locale.ROOT).contains(k) ? 3
						: a.catName.contains(keyword) ? 4 : -1;
				if (r >= 0) {
					hits.add(a);
					rank.put(a, r);
				}
			}
			hits.sort(Comparator.comparing((App a) -> rank.get(a)).thenComparing(Comparator.comparingLong((App a) -> a.downloadnum).reversed()));
			for (App a : hits)
				games.add(gameJson(a));
		}
		o.add("games", games);
		return o;
	}

	/**
	 * App names and hot words starting with the keyword. "" (SearchActivity asks so when it opens and
	 * when the field is cleared) and a keyword nothing starts with answer code "1", so the client shows
	 * its hot words instead of an empty list.
	 */
	private JsonObject searchkey(String keyword) {
		Set<String> names = new LinkedHashSet<>();
		String k = keyword.toLowerCase(Locale.ROOT);
		if (k.isEmpty())
			return fail("请输入关键字");
		for (App a : apps)
			if (a.name.toLowerCase(Locale.ROOT).startsWith(k))
				names.add(a.name);
		for (String w : hotwords)
			if (w.toLowerCase(Locale.ROOT).startsWith(k))
				names.add(w);
		if (names.isEmpty())
			return fail("没有相关的应用");
		JsonObject o = ok("");
		JsonArray array = new JsonArray();
		int i = 0;
		for (String n : names)
			if (i++ < 10)
				array.add(n);
		o.add("names", array);
		return o;
	}

	private Notice notice(String id) {
		for (Notice n : notices)
			if (n.id.equals(id))
				return n;
		return null;
	}

	private JsonObject noticePage(List<Notice> all, int page) {
		return listPage(all, page, "notices", this::noticeJson);
	}

	private JsonObject noticeJson(Notice n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("title", n.title);
		o.addProperty("icon", baseUrl + "/img/notice-" + n.id + ".png");
		o.addProperty("img", shots("n" + n.id, n.imgs));
		o.addProperty("property", n.property);
		o.addProperty("adword", n.adword);
		o.addProperty("content", n.content);
		o.addProperty("remark", n.remark);
		o.addProperty("typeName", n.typeName);
		o.addProperty("zan", String.valueOf(n.zan));
		for (int i = 0; i < 5; i++)
			o.addProperty("star" + (i + 1), String.valueOf(n.stars[i]));
		return o;
	}

	/**
	 * Always code "0" with the newest versionName/versionCode, the client's version as oldVersionName,
	 * description and isForce; url is the APK when the newest is newer than the version sent
	 * (versionCode if sent, else versionName) and "" when the client is up to date.
	 */
	private JsonObject versionUpdate(Map<String, String> params) {
		String newestName = str(update, "versionName");
		String newestCode = str(update, "versionCode");
		String sentName = p(params, "versionName").isEmpty() ? p(params, "version") : p(params, "versionName");
		String sentCode = p(params, "versionCode");
		boolean newer;
		if (sentCode.matches("\\d+"))
			newer = Long.parseLong(newestCode) > Long.parseLong(sentCode);
		else
			newer = compareVersions(newestName, sentName) > 0;
		JsonObject o = ok(newer ? "发现新版本" : "已是最新版本");
		o.addProperty("versionName", newestName);
		o.addProperty("versionCode", newestCode);
		o.addProperty("oldVersionName", sentName);
		o.addProperty("description", str(update, "description"));
		o.addProperty("url", newer ? baseUrl + "/apk/" + str(update, "pname") + "-" + newestName + ".apk" : "");
		o.addProperty("isForce", str(update, "isForce"));
		return o;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
			long v = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
			if (u != v)
				return Long.compare(u, v);
		}
		return 0;
	}

	/* ------------------------------------------------------------------ users */

	private JsonObject userOp(Map<String, String> params) {
		String op = p(params, "op");
		String phone = p(params, "phone");
		String password = params.get("password") == null ? "" : params.get("password");
		switch (op) {
		case "regcode":
		case "resetcode": {
			if (!validPhone(phone))
				return fail("请输入正确的手机号");
			boolean registered = usersByPhone.containsKey(phone);
			if (op.equals("regcode") && registered)
				return fail("该手机号已注册");
			if (op.equals("resetcode") && !registered)
				return fail("该手机号未注册");
			SmsCode c = new SmsCode();
			c.phone = phone;
			c.code = String.format("%04d", random.nextInt(10000));
			c.purpose = op;
			String skey = token();
			smsCodes.put(skey, c);
			System.out.println("[market] 验证码 " + phone + ": " + c.code);
			JsonObject o = ok("验证码已发送");
			o.addProperty("skey", skey);
			return o;
		}
		case "resetyzcode": {
			if (!codeMatches(params, phone, p(params, "yzcode")))
				return fail("验证码错误");
			return ok("验证成功");
		}
		case "register": {
			if (!validPhone(phone))
				return fail("请输入正确的手机号");
			if (!validPassword(password))
				return fail("密码长度应为6-16位");
			if (usersByPhone.containsKey(phone))
				return fail("该手机号已注册");
			// the app verifies the SMS code itself and sends yzcode ""; a code that is sent must match
			String yzcode = p(params, "yzcode");
			if (!yzcode.isEmpty() && !codeMatches(params, phone, yzcode))
				return fail("验证码错误");
			User u = new User();
			u.uid = String.valueOf(nextUid++);
			u.phone = phone;
			setPassword(u, password);
			u.nickname = "用户" + phone.substring(phone.length() - 4);
			u.icon = baseUrl + "/img/avatar-default.png";
			usersByUid.put(u.uid, u);
			usersByPhone.put(phone, u);
			return userAnswer(u, "注册成功");
		}
		case "login": {
			User u = usersByPhone.get(phone);
			if (u == null)
				return fail("该手机号未注册");
			if (!hash(u.salt, password).equals(u.passwordHash))
				return fail("密码错误");
			return userAnswer(u, "登录成功");
		}
		case "resetpassword": {
			User u = usersByPhone.get(phone);
			if (u == null)
				return fail("该手机号未注册");
			if (!validPassword(password))
				return fail("密码长度应为6-16位");
			setPassword(u, password);
			return userAnswer(u, "密码重置成功");
		}
		case "updateinfo": {
			User u = usersByUid.get(p(params, "uid"));
			if (u == null)
				return fail("用户不存在");
			String type = p(params, "type");
			if (type.equals("1")) {
				String nickname = p(params, "nickname");
				if (nickname.isEmpty() || nickname.length() > 16)
					return fail("昵称应为1-16个字");
				u.nickname = nickname;
				return ok("昵称修改成功");
			} else if (type.equals("2")) {
				if (!hash(u.salt, password).equals(u.passwordHash))
					return fail("原密码错误");
				String newPassword = params.get("newPassword") == null ? "" : params.get("newPassword");
				if (!validPassword(newPassword))
					return fail("新密码长度应为6-16位");
				setPassword(u, newPassword);
				return ok("密码修改成功");
			}
			return fail("参数错误");
		}
		case "uploadicon": {
			User u = usersByUid.get(p(params, "uid"));
			if (u == null)
				return fail("请先登录");
			byte[] bytes;
			try {
				bytes = Base64.getDecoder().decode(p(params, "file"));
			} catch (IllegalArgumentException e) {
				bytes = new byte[0];
			}
			if (bytes.length == 0)
				return fail("头像上传失败");
			u.avatar = bytes;
			u.icon = baseUrl + "/avatar/" + u.uid + "-" + Integer.toHexString(random.nextInt()) + ".jpg";
			JsonObject o = ok("头像上传成功");
			o.addProperty("icon", u.icon);
			return o;
		}
		default:
			return fail("未知的接口");
		}
	}

	private static JsonObject userAnswer(User u, String message) {
		JsonObject o = ok(message);
		o.addProperty("uid", u.uid);
		o.addProperty("nickname", u.nickname);
		o.addProperty("icon", u.icon);
		return o;
	}

	/** The SMS code sent under params' skey went to this phone and equals code. */
	private boolean codeMatches(Map<String, String> params, String phone, String code) {
		SmsCode c = smsCodes.get(p(params, "skey"));
		return c != null && c.phone.equals(phone) && c.code.equals(code);
	}

	private static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	private static boolean validPassword(String password) {
		return password.length() >= 6 && password.length() <= 16;
	}

	private void setPassword(User u, String password) {
		u.salt = token();
		u.passwordHash = hash(u.salt, password);
	}

	private String token() {
		byte[] b = new byte[12];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hash(String salt, String password) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/* ------------------------------------------------------------------ files */

	private void serveAvatar(HttpExchange ex, String name) throws IOException {
		int dash = name.indexOf('-');
		byte[] avatar;
		synchronized (this) {
			User u = usersByUid.get(dash < 0 ? name : name.substring(0, dash));
			avatar = u == null ? null : u.avatar;
		}
		if (avatar == null)
			notFound(ex);
		else
			send(ex, 200, "image/jpeg", avatar);
	}

	private void serveWeb(HttpExchange ex, String name) throws IOException {
		App app = null;
		for (App a : apps)
			if (name.equals(a.web))
				app = a;
		if (app == null) {
			notFound(ex);
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + app.name + "</title></head>"
				+ "<body><h1>" + app.name + "</h1><p>" + app.adword + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Deterministic bytes: a 64 KB block from the file name's seed, varied by the block index. */
	private void serveApk(HttpExchange ex, String fileName) throws IOException {
		long length = -1;
		for (App a : apps)
			if (a.web == null && fileName.equals(a.pname + "-" + a.version + ".apk"))
				length = a.length;
		if (fileName.equals(str(update, "pname") + "-" + str(update, "versionName") + ".apk"))
			length = (long) (Double.parseDouble(str(update, "size").replace("M", "")) * 1024 * 1024);
		if (length < 0) {
			notFound(ex);
			return;
		}
		long start = 0, end = length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] r = range.substring(6).trim().split("-", -1);
			try {
				if (r[0].isEmpty()) {
					start = Math.max(0, length - Long.parseLong(r[1]));
				} else {
					start = Long.parseLong(r[0]);
					if (!r[1].isEmpty())
						end = Math.min(end, Long.parseLong(r[1]));
				}
			} catch (NumberFormatException e) {
				start = 0;
			}
			if (start >= length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = end - start + 1;
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : count);
		if (head)
			return;
		byte[] block = new byte[65536];
		new Random(fileName.hashCode()).nextBytes(block);
		byte[] buf = new byte[65536];
		try (OutputStream out = ex.getResponseBody()) {
			long pos = start;
			while (pos <= end) {
				long rate = apkBytesPerSecond;
				int n = (int) Math.min(rate > 0 ? 16384 : buf.length, end - pos + 1);
				if (rate > 0) {
					try {
						Thread.sleep(n * 1000L / rate);
					} catch (InterruptedException e) {
						return;
					}
				}
				for (int i = 0; i < n; i++) {
					long at = pos + i;
					buf[i] = (byte) (block[(int) (at & 0xffff)] ^ (at >>> 16));
				}
				out.write(buf, 0, n);
				pos += n;
			}
		}
	}

	/* ------------------------------------------------------------------ images */

	/** A solid PNG whose colour comes from the name; size by kind (icon, banner, shot, topic ...). */
	private static byte[] png(String name) {
		int w = 96, h = 96;
		if (name.startsWith("banner") || name.startsWith("noticetype")) {
			w = 480;
			h = 200;
		} else if (name.startsWith("topic")) {
			w = 480;
			h = 160;
		} else if (name.startsWith("shot")) {
			w = 240;
			h = 400;
		} else if (name.startsWith("notice")) {
			w = 240;
			h = 160;
		}
		int hash = name.hashCode();
		// mid-tone colours, so white or black text stays readable on top
		int r = 60 + (hash & 0x7f), g = 60 + ((hash >>> 8) & 0x7f), b = 60 + ((hash >>> 16) & 0x7f);
		try {
			byte[] raw = new byte[(w * 3 + 1) * h];
			for (int y = 0; y < h; y++) {
				int row = y * (w * 3 + 1);
				for (int x = 0; x < w; x++) {
					raw[row + 1 + x * 3] = (byte) r;
					raw[row + 2 + x * 3] = (byte) g;
					raw[row + 3 + x * 3] = (byte) b;
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw);
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!deflater.finished())
				z.write(buf, 0, deflater.deflate(buf));
			deflater.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
