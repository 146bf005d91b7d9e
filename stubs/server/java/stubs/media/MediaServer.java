// Replacement for the children's zone media server (none can be had): a small local server for the tests and RunApp.
package stubs.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the media server of the music and video zone (com.obletro.object.api.Urls), on
 * 127.0.0.1 at a free port, answering from the seed data in /media/music.json and
 * /media/video.json.
 *
 * <p>Every endpoint lives under {@code <baseUrl>/admin/ws} and answers 200 with the envelope that
 * ResultUtil reads: {@code {"success":true,"msg":"","totalPage":n,"result":[...]}} ({@code result}
 * is always an array, even for one video's details), or {@code {"success":false,"msg":"..."}}.
 * Paged lists take {@code pageNo} (1-based, 10 items a page); a page past the end is a success
 * with an empty list. Unknown paths get 404 with an empty body.
 *
 * <p>It also serves what the answers link, all under {@code <baseUrl>/files/}: {@code img/*.png}
 * (a small solid-colour PNG, the colour taken from the name), {@code audio/<songId>.wav} (a
 * three-second tone), {@code lrc/<songId>.lrc} (the song's lyrics from the seed, /media/lrc)
 * and {@code video/<episodeId>.mp4} (a few placeholder bytes: the video player stand-in decodes
 * nothing). Seed values starting with "/files/" are sent as absolute URLs on this server.
 *
 * <p>{@link #start()} sets the system property {@value #HOST_PROPERTY} to {@link #baseUrl()}.
 * Urls reads that property once, when the class is loaded, so start the server before anything
 * touches com.obletro.object.api.Urls. A later start() in the same JVM binds the same port again
 * when it is free, so an already loaded Urls keeps pointing at the server.
 */
public final class MediaServer {

	/** The system property Urls reads its host from. */
	public static final String HOST_PROPERTY = "media.host";

	private static final String WS = "/admin/ws";
	private static final int PAGE_SIZE = 10;
	private static final int TOP_SIZE = 5;

	private final HttpServer server;
	private final ExecutorService executor;
	private final String baseUrl;

	private final List<JsonObject> musicClasses;
	private final List<JsonObject> albums;
	private final List<JsonObject> songs;
	private final List<JsonObject> videoClasses;
	private final List<JsonObject> videos;
	private final List<JsonObject> episodes;
	private final List<String> videoBannerIds = new ArrayList<>();

	private MediaServer(HttpServer server) {
		this.server = server;
		this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		JsonObject music = readSeed("/media/music.json");
		JsonObject video = readSeed("/media/video.json");
		musicClasses = objects(music, "classes");
		albums = objects(music, "albums");
		songs = objects(music, "songs");
		videoClasses = objects(video, "classes");
		videos = objects(video, "videos");
		episodes = objects(video, "episodes");
		for (JsonElement id : video.getAsJsonArray("banners")) {
			videoBannerIds.add(id.getAsString());
		}
		this.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "media-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/**
	 * Starts a server and points {@value #HOST_PROPERTY} at it.
	 */
	public static synchronized MediaServer start() {
		try {
			HttpServer http = null;
			String previous = System.getProperty(HOST_PROPERTY);
			String prefix = "http://127.0.0.1:";
			if (previous != null && previous.startsWith(prefix)) {
				try {
					int port = Integer.parseInt(previous.substring(prefix.length()));
					http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				} catch (BindException | NumberFormatException e) {
					http = null;
				}
			}
			if (http == null) {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			}
			MediaServer media = new MediaServer(http);
			http.start();
			System.setProperty(HOST_PROPERTY, media.baseUrl);
			return media;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** {@code http://127.0.0.1:<port>}, without a trailing slash. */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- routing

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (path.startsWith(WS + "/")) {
				JsonObject answer = answer(path.substring(WS.length()), query);
				if (answer == null) {
					send(exchange, 404, null, new byte[0]);
				} else {
					send(exchange, 200, "application/json; charset=utf-8",
							answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
			} else {
				send(exchange, 404, null, new byte[0]);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain; charset=utf-8",
					String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The envelope for one endpoint, or null for an unknown path. */
	private JsonObject answer(String path, Map<String, String> q) {
		switch (path) {
			case "/audioClass/getByParentId":
				return list(musicClasses);
			case "/audioAlbum/getAudioAlbum":
				return list(albums);
			case "/avBanner/getAudioList":
				return list(filter(songs, s -> !isBlank(str(s, "bannerUrl"))));
			case "/audio/getAudioByAlbumId": {
				String albumId = q.get("albumId");
				if (isBlank(albumId)) {
					return failure("缺少专辑ID");
				}
				return page(filter(songs, s -> albumId.equals(str(s, "albumId"))), q);
			}
			case "/audio/getAudioByClassId":
				return byClassOrName(songs, q, "缺少分类ID或歌曲名称");
			case "/audio/hitPlus":
				return hitPlus(q.get("id"));
			case "/avBanner/getList":
				return list(videoBanners());
			case "/vedioClass/getByParentId":
				return list(videoClasses);
			case "/avTop/getList":
				return list(videoTop());
			case "/vedioHot/getList":
				return list(videoHot());
			case "/vedio/getVedio": {
				JsonObject answer = byClassOrName(videos, q, "缺少分类ID或视频名称");
				if (isBlank(q.get("classId")) && answer.has("result")) {
					// a search answers in the top list's shape: avId is the video
					for (JsonElement video : answer.getAsJsonArray("result")) {
						video.getAsJsonObject().add("avId", video.getAsJsonObject().get("id"));
					}
				}
				return answer;
			}
			case "/vedio/getVedioDetails": {
				JsonObject video = byId(videos, q.get("id"));
				if (video == null) {
					return failure("视频不存在");
				}
				List<JsonObject> one = new ArrayList<>();
				one.add(video);
				return list(one);
			}
			case "/vedioAnthology/getList": {
				String videoId = q.get("vedioId");
				if (isBlank(videoId)) {
					return failure("缺少视频ID");
				}
				return list(filter(episodes, e -> videoId.equals(str(e, "vedioId"))));
			}
			case "/vedio/getGuessList":
				return list(filter(videos, v -> "Y".equals(str(v, "guessMark"))));
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------- endpoints

	/** A page of the items in classId, or else of those whose name or nameZy contains name. */
	private JsonObject byClassOrName(List<JsonObject> items, Map<String, String> q, String missing) {
		String classId = q.get("classId");
		String name = q.get("name");
		if (!isBlank(classId)) {
			return page(filter(items, i -> classId.equals(str(i, "classId"))), q);
		}
		if (name != null) {
			String word = name.trim();
			return page(filter(items, i -> str(i, "name").contains(word)
					|| str(i, "nameZy").contains(word)), q);
		}
		return failure(missing);
	}

	private JsonObject hitPlus(String id) {
		synchronized (songs) {
			JsonObject song = byId(songs, id);
			if (song == null) {
				return failure("音频不存在");
			}
			song.addProperty("hit", song.get("hit").getAsInt() + 1);
		}
		return list(new ArrayList<>());
	}

	/** Banner entries: a picture and the video it opens (avId). */
	private List<JsonObject> videoBanners() {
		List<JsonObject> banners = new ArrayList<>();
		int n = 0;
		for (String id : videoBannerIds) {
			JsonObject video = byId(videos, id);
			if (video == null) {
				continue;
			}
			JsonObject banner = new JsonObject();
			banner.addProperty("id", "vb" + (++n));
			banner.addProperty("type", "1");
			banner.addProperty("avId", id);
			banner.add("name", video.get("name"));
			banner.add("nameZy", video.get("nameZy"));
			banner.add("imgUrl", video.get("imgUrl"));
			banner.addProperty("bannerUrl", "/files/img/vbanner_" + id + ".png");
			banners.add(banner);
		}
		return banners;
	}

	/** The week's top videos by clicks shown (hit + adjustHit); avId is the video. */
	private List<JsonObject> videoTop() {
		List<JsonObject> sorted = new ArrayList<>(videos);
		sorted.sort(Comparator.comparingInt((JsonObject v) -> clicks(v)).reversed());
		List<JsonObject> top = new ArrayList<>();
		for (int i = 0; i < Math.min(TOP_SIZE, sorted.size()); i++) {
			JsonObject entry = sorted.get(i).deepCopy();
			entry.addProperty("avId", str(entry, "id"));
			entry.addProperty("id", "top" + (i + 1));
			entry.addProperty("type", "1");
			top.add(entry);
		}
		return top;
	}

	/** Videos marked hot; vedioId (and avId) is the video. */
	private List<JsonObject> videoHot() {
		List<JsonObject> hot = new ArrayList<>();
		int n = 0;
		for (JsonObject video : filter(videos, v -> "Y".equals(str(v, "hotMark")))) {
			JsonObject entry = video.deepCopy();
			entry.addProperty("vedioId", str(video, "id"));
			entry.addProperty("avId", str(video, "id"));
			entry.addProperty("id", "hot" + (++n));
			hot.add(entry);
		}
		return hot;
	}

	// ---------------------------------------------------------------- envelope

	private JsonObject list(List<JsonObject> items) {
		JsonObject answer = success(items);
		answer.addProperty("totalPage", 1);
		return answer;
	}

	private JsonObject page(List<JsonObject> items, Map<String, String> q) {
		int pageNo = 1;
		String raw = q.get("pageNo");
		if (!isBlank(raw)) {
			try {
				pageNo = Integer.parseInt(raw.trim());
			} catch (NumberFormatException e) {
				return failure("页码不正确");
			}
			if (pageNo < 1) {
				return failure("页码不正确");
			}
		}
		int from = (int) Math.min((long) (pageNo - 1) * PAGE_SIZE, items.size());
		int to = Math.min(from + PAGE_SIZE, items.size());
		JsonObject answer = success(items.subList(from, to));
		answer.addProperty("totalPage", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		return answer;
	}

	private JsonObject success(List<JsonObject> items) {
		JsonArray result = new JsonArray();
		for (JsonObject item : items) {
			result.add(absolute(item));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("success", true);
		answer.addProperty("msg", "");
		answer.add("result", result);
		return answer;
	}

	private static JsonObject failure(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", false);
		answer.addProperty("msg", msg);
		return answer;
	}

	/** A copy whose "/files/..." values are URLs on this server. */
	private JsonObject absolute(JsonObject item) {
		JsonObject copy = new JsonObject();
		synchronized (songs) {
			for (Map.Entry<String, JsonElement> e : item.entrySet()) {
				JsonElement value = e.getValue();
				if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
						&& value.getAsString().startsWith("/files/")) {
					value = new JsonPrimitive(baseUrl + value.getAsString());
				}
				copy.add(e.getKey(), value.deepCopy());
			}
		}
		return copy;
	}

	// ---------------------------------------------------------------- files

	private void serveFile(HttpExchange exchange, String file) throws IOException {
		int slash = file.indexOf('/');
		String kind = slash < 0 ? "" : file.substring(0, slash);
		String name = slash < 0 ? file : file.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		if (kind.equals("img") && ext.equals("png")) {
			send(exchange, 200, "image/png", png(base));
		} else if (kind.equals("audio") && ext.equals("wav") && byId(songs, base) != null) {
			send(exchange, 200, "audio/wav", wav(base));
		} else if (kind.equals("lrc") && ext.equals("lrc") && byId(songs, base) != null
				&& MediaServer.class.getResource("/media/lrc/" + name) != null) {
			try (InputStream in = MediaServer.class.getResourceAsStream("/media/lrc/" + name)) {
				send(exchange, 200, "text/plain; charset=utf-8", in.readAllBytes());
			}
		} else if (kind.equals("video") && ext.equals("mp4") && byId(episodes, base) != null) {
			send(exchange, 200, "video/mp4", ("placeholder video " + base).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, null, new byte[0]);
		}
	}

	/** Three seconds of 16-bit mono PCM at 8 kHz: a tone whose pitch comes from the song id. */
	private static byte[] wav(String id) {
		int rate = 8000;
		int samples = rate * 3;
		double freq = 330 + Math.floorMod(id.hashCode(), 8) * 55;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		le32(out, 36 + samples * 2);
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le32(out, 16);
		le16(out, 1); // PCM
		le16(out, 1); // mono
		le32(out, rate);
		le32(out, rate * 2);
		le16(out, 2);
		le16(out, 16);
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		le32(out, samples * 2);
		for (int i = 0; i < samples; i++) {
			double fade = Math.min(1.0, Math.min(i, samples - i) / (rate * 0.05));
			le16(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000 * fade));
		}
		return out.toByteArray();
	}

	/** A 16x16 PNG in one colour taken from the name, so different pictures look different. */
	private static byte[] png(String name) {
		int size = 16;
		float hue = Math.floorMod(name.hashCode(), 360) / 360f;
		int rgb = java.awt.Color.HSBtoRGB(hue, 0.45f, 0.85f);
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, p = 0; y < size; y++) {
			raw[p++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		be32(ihdr, size);
		be32(ihdr, size);
		ihdr.writeBytes(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		be32(out, data.length);
		out.writeBytes(typeBytes);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		be32(out, (int) crc.getValue());
	}

	private static void be32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static void le32(ByteArrayOutputStream out, int v) {
		le16(out, v);
		le16(out, v >>> 16);
	}

	private static void le16(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >>> 8);
	}

	// ---------------------------------------------------------------- helpers

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw == null) {
			return query;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			query.putIfAbsent(key, value);
		}
		return query;
	}

	private static JsonObject readSeed(String resource) {
		InputStream in = MediaServer.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("seed data missing: " + resource);
		}
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static List<JsonObject> objects(JsonObject seed, String key) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private List<JsonObject> filter(List<JsonObject> items, java.util.function.Predicate<JsonObject> keep) {
		List<JsonObject> kept = new ArrayList<>();
		for (JsonObject item : items) {
			if (keep.test(item)) {
				kept.add(item);
			}
		}
		return kept;
	}

	private static JsonObject byId(List<JsonObject> items, String id) {
		if (id == null) {
			return null;
		}
		for (JsonObject item : items) {
			if (id.equals(str(item, "id"))) {
				return item;
			}
		}
		return null;
	}

	private static int clicks(JsonObject video) {
		return video.get("hit").getAsInt() + video.get("adjustHit").getAsInt();
	}

	private static String str(JsonObject item, String key) {
		JsonElement value = item.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
