/*
 * Turns each server call into a static method. A parameter map is built from deviceParams,
 * optionally with a page and one extra key via pageParams, and sent by post. The reply text is
 * parsed by Gson into an entity, by paresMap into a flat string map, or by paresNoticeMap into a
 * map mixing strings and notice objects. Every parse path returns null for a blank, unreadable or
 * wrongly shaped reply instead of throwing. First-page list and notice-index replies go through
 * cache, which writes the raw text to ACache only for a success code; the public pares* methods
 * later turn that stored text back into the same types.
 */
package com.seldato.app.mgr;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.seldato.app.cache.ACache;
import com.seldato.app.entity.Codes;
import com.seldato.app.entity.FlagGameData;
import com.seldato.app.entity.FlagHomeData;
import com.seldato.app.entity.FlagSoftwareData;
import com.seldato.app.entity.GameData;
import com.seldato.app.entity.HomeData;
import com.seldato.app.entity.Keys;
import com.seldato.app.entity.ListData;
import com.seldato.app.entity.RanklistData;
import com.seldato.app.entity.SearchData;
import com.seldato.app.entity.SearchHotwordsData;
import com.seldato.app.entity.SoftwareData;
import com.seldato.app.entity.TopicHomeData;
import com.seldato.app.entity.Urls;
import com.seldato.app.entity.information.Banner;
import com.seldato.app.entity.information.Notice;
import com.seldato.app.util.HttpNetUtil;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.PhoneInfoUtil;
import com.seldato.app.util.RawUtil;
import com.seldato.app.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述：所有接口请求. 参数以表单 POST 发出(值都是字符串, 参数名见 Keys), 返回的 JSON 里 code 为 "0" 表示成功,
 * 否则 message 是给用户看的提示. 网络或解析失败时返回 null.
 * 首页、游戏、软件、排行榜、资讯首页的第一页原文存进 ACache, 列表头部用 pares* 方法解析.
 */
public class HttpMgr {
	private static final String tag = HttpMgr.class.getSimpleName();
	/**
	 * One Gson instance is shared by every parse in this class.
	 */
	private static final Gson gson = new Gson();

	/************************************* 列表 *************************************/

	public static HomeData getHomeData(int page, Activity activity) {
		// Page 1 of a successful reply is stored under the key "honeResult", and reading it back
		// needs this exact spelling.
		return cachedPage(Urls.home, pageParams(activity, page), page, "honeResult", HomeData.class, activity);
	}

	public static GameData getGameData(int page, Activity activity) {
		return cachedPage(Urls.game, pageParams(activity, page), page, "gameResult", GameData.class, activity);
	}

	public static SoftwareData getSoftwareData(int page, Activity activity) {
		return cachedPage(Urls.software, pageParams(activity, page), page, "softwareResult", SoftwareData.class, activity);
	}

	/**
	 * type: "1" 飙升榜, "2" 人气榜, "3" 新游榜
	 */
	public static RanklistData getRanklistData(int page, String type, Activity activity) {
		// The type is part of the cache key, so each ranking keeps its own first page, e.g. type
		// "2" is stored under "ranklistResult42".
		return cachedPage(Urls.ranklist, pageParams(activity, page, Keys.type, type), page, "ranklistResult4" + type, RanklistData.class, activity);
	}

	public static FlagHomeData getFlagHomeData(int page, String flag, Activity activity) {
		// Flag, topic and search lists are parsed straight from the reply and never cached.
		return pares(post(Urls.flagHome, pageParams(activity, page, Keys.flag, flag)), FlagHomeData.class);
	}

	public static FlagGameData getFlagGameData(int page, String flag, Activity activity) {
		return pares(post(Urls.flagGame, pageParams(activity, page, Keys.flag, flag)), FlagGameData.class);
	}

	public static FlagSoftwareData getFlagSoftwareData(int page, String flag, Activity activity) {
		return pares(post(Urls.flagSoftware, pageParams(activity, page, Keys.flag, flag)), FlagSoftwareData.class);
	}

	public static TopicHomeData getTopicHomeData(int page, String id, Activity activity) {
		return pares(post(Urls.topicHome, pageParams(activity, page, Keys.id, id)), TopicHomeData.class);
	}

	/************************************* 搜索 *************************************/

	public static SearchData getSearch(String keyword, Activity activity) {
		Map<String, Object> params = deviceParams(activity);
		params.put(Keys.keyword, keyword);
		return pares(post(Urls.search, params), SearchData.class);
	}

	/**
	 * 输入联想词; 失败或 code 不为 "0" 时返回 null
	 */
	public static List<String> getSearchkey(String keyword, Context context) {
		Map<String, Object> params = deviceParams(context);
		params.put(Keys.keyword, keyword);
		JsonObject obj = paresObject(post(Urls.searchkey, params));
		// string() turns a missing code into null, so an absent code fails this check the same way
		// as a refusal.
		if (obj == null || !Codes.success.equals(string(obj.get(Keys.code))))
			return null;
		List<String> names = new ArrayList<String>();
		JsonElement array = obj.get(Keys.names);
		// A missing or non-array names field yields an empty list rather than null; a JSON null
		// entry adds null and an object entry adds its JSON text.
		if (array != null && array.isJsonArray()) {
			for (JsonElement name : array.getAsJsonArray()) {
				names.add(string(name));
			}
		}
		return names;
	}

	public static SearchHotwordsData getSearchHotwordsData(Context context) {
		return pares(post(Urls.hotword, deviceParams(context)), SearchHotwordsData.class);
	}

	/************************************* 资讯 *************************************/

	/**
	 * 资讯首页: code, message, page, banners(List&lt;Banner&gt;), notices(List&lt;Notice&gt;)
	 */
	public static Map<String, Object> noticeindex(int page, Activity activity) {
		String result = post(Urls.noticeindex, pageParams(activity, page));
		Map<String, Object> map = paresNoticeindex(result);
		// Unlike cachedPage, the code comes from the parsed map, where putPrimitives has already
		// made it a String, so the cast holds; a missing code is null and skips caching.
		if (map != null && page == 1)
			cache(activity, "noticeindexResult", result, (String) map.get(Keys.code));
		return map;
	}

	/**
	 * 资讯分类: code, message, page, icon, content, notices(List&lt;Notice&gt;)
	 */
	public static Map<String, Object> noticetype(int page, String flag, Activity activity) {
		// Category and detail replies use the same mixed map, and only the fields present in the
		// reply are filled.
		return paresNoticeMap(post(Urls.noticetype, pageParams(activity, page, Keys.flag, flag)));
	}

	/**
	 * 资讯详情: code, message, notice(Notice)
	 */
	public static Map<String, Object> noticedetail(String id, Activity activity) {
		Map<String, Object> params = deviceParams(activity);
		params.put(Keys.id, id);
		return paresNoticeMap(post(Urls.noticedetail, params));
	}

	public static Map<String, String> noticestar(String id, String uid, String star, Context context) {
		Map<String, Object> params = deviceParams(context);
		params.put(Keys.id, id);
		params.put(Keys.uid, uid);
		params.put(Keys.star, star);
		return paresMap(post(Urls.noticestar, params));
	}

	public static Map<String, String> noticezan(String id, String uid, Context context) {
		Map<String, Object> params = deviceParams(context);
		params.put(Keys.id, id);
		params.put(Keys.uid, uid);
		return paresMap(post(Urls.noticezan, params));
	}

	/************************************* 其它 *************************************/

	public static Map<String, String> getFeedback(String email, String content) {
		// Feedback is the one request here sent without device parameters.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Keys.email, email);
		params.put(Keys.content, content);
		return paresMap(post(Urls.feedback, params));
	}

	/**
	 * 下载日志, type "2" 表示下载完成
	 */
	public static Map<String, String> sendLog(Context context, String id, String type) {
		Map<String, Object> params = deviceParams(context);
		params.put(Keys.id, id);
		params.put(Keys.type, type);
		return paresMap(post(Urls.log, params));
	}

	/************************************* 用户 *************************************/

	public static Map<String, String> getRegisterCode(Context context, String phone) {
		Map<String, Object> params = deviceParams(context);
		params.put(Keys.phone, phone);
		return paresMap(post(Urls.getRegisterCode, params));
	}

	public static Map<String, String> resetcode(Context context, String phone) {
		Map<String, Object> params = deviceParams(context);
		params.put(Keys.phone, phone);
		return paresMap(post(Urls.resetcode, params));
	}

	public static Map<String, String> resetyzcode(Activity activity, String phone, String yzcode, String skey) {
		Map<String, Object> params = deviceParams(activity);
		params.put(Keys.phone, phone);
		params.put(Keys.yzcode, yzcode);
		params.put(Keys.skey, skey);
		return paresMap(post(Urls.resetyzcode, params));
	}

	/**
	 * 成功时含 uid, nickname, icon
	 */
	public static Map<String, String> login(Activity activity, String phone, String password) {
		Map<String, Object> params = deviceParams(activity);
		params.put(Keys.phone, phone);
		params.put(Keys.password, password);
		// The returned map holds every top-level simple value of the reply, including code and
		// message.
		return paresMap(post(Urls.login, params));
	}

	public static Map<String, String> register(Activity activity, String phone, String password, String yzcode, String skey) {
		Map<String, Object> params = deviceParams(activity);
		params.put(Keys.phone, phone);
		params.put(Keys.password, password);
		params.put(Keys.yzcode, yzcode);
		params.put(Keys.skey, skey);
		return paresMap(post(Urls.register, params));
	}

	public static Map<String, String> resetpassword(Activity activity, String phone, String password) {
		Map<String, Object> params = deviceParams(activity);
		params.put(Keys.phone, phone);
		params.put(Keys.password, password);
		return paresMap(post(Urls.resetpassword, params));
	}

	/**
	 * type "1" 改昵称(nickname), "2" 改密码(password 旧密码, newPassword 新密码)
	 */
	public static Map<String, String> updateinfo(Activity activity, String uid, String type, String nickname, String password, String newPassword) {
		Map<String, Object> params = deviceParams(activity);
		params.put(Keys.uid, uid);
		params.put(Keys.type, type);
		params.put(Keys.nickname, nickname);
		params.put(Keys.password, password);
		params.put(Keys.newPassword, newPassword);
		// All five fields are put in the map even when the chosen type does not use them.
		return paresMap(post(Urls.updateinfo, params));
	}

	/**
	 * 上传头像: 文件内容以 Base64 放在表单参数 file 里, 文件名在 fileName. 成功时含 icon(头像地址)
	 */
	public static Map<String, String> uploadicon(Context context, String uid, String fileName) {
		try {
			File file = new File(fileName);
			// The whole file is read into memory before encoding; a missing or unreadable file is
			// logged and turns into a null result.
			byte[] bytes = new StreamUtil().readInputStream(new FileInputStream(file));
			Map<String, Object> params = deviceParams(context);
			params.put(Keys.uid, uid);
			// Only the last path segment is sent, e.g. "/sdcard/a/b.jpg" becomes "b.jpg".
			params.put(Keys.fileName, file.getName());
			// NO_WRAP keeps the Base64 text on one line, with no newline every 76 characters.
			params.put(Keys.file, Base64.encodeToString(bytes, Base64.NO_WRAP));
			return paresMap(post(Urls.uploadicon, params));
		} catch (Exception e) {
			LogUtil.e(tag, e);
			return null;
		}
	}

	/************************************* 解析 *************************************/

	public static HomeData paresHome(String result) {
		// Parses text read from ACache under the same rules as a live reply.
		return pares(result, HomeData.class);
	}

	public static GameData paresGame(String result) {
		return pares(result, GameData.class);
	}

	public static SoftwareData paresSoftware(String result) {
		return pares(result, SoftwareData.class);
	}

	public static RanklistData paresRanklist(String result) {
		return pares(result, RanklistData.class);
	}

	public static Map<String, Object> paresNoticeindex(String result) {
		return paresNoticeMap(result);
	}

	/************************************* 内部 *************************************/

	private static String post(String url, Map<String, Object> params) {
		// Every endpoint funnels through here; a null or blank result is what the parse helpers
		// treat as failure.
		return new HttpNetUtil().requestPost(url, params);
	}

	/**
	 * 设备信息(取不到的项为空); 各接口都带上, 服务端不强制
	 */
	private static Map<String, Object> deviceParams(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		// A null context gives an empty map, so the request still goes out with only its own
		// parameters.
		if (context != null) {
			// One try covers all entries: if, say, getNet throws, imsi, mobile and oper are kept
			// and the later entries are missing.
			try {
				params.put(Keys.imsi, PhoneInfoUtil.getImsi(context));
				params.put(Keys.mobile, PhoneInfoUtil.getMobile(context));
				params.put(Keys.oper, PhoneInfoUtil.getOper(context));
				params.put(Keys.net, PhoneInfoUtil.getNet(context));
				params.put(Keys.phonetype, PhoneInfoUtil.getPhoneType());
				params.put(Keys.sys, PhoneInfoUtil.getVersionSDK());
				params.put(Keys.channelId, RawUtil.getChannelId(context));
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
		return params;
	}

	private static Map<String, Object> pageParams(Context context, int page) {
		Map<String, Object> params = deviceParams(context);
		// The page is sent as a decimal string, e.g. 2 becomes "2".
		params.put(Keys.p, String.valueOf(page));
		return params;
	}

	private static Map<String, Object> pageParams(Context context, int page, String key, String value) {
		Map<String, Object> params = pageParams(context, page);
		// The extra key is put last, so it would replace a device entry of the same name.
		params.put(key, value);
		return params;
	}

	/**
	 * 一页列表; 成功的第一页原文存进 ACache 的 key 下
	 */
	private static <T extends ListData> T cachedPage(String url, Map<String, Object> params, int page, String key, Class<T> cls, Activity activity) {
		String result = post(url, params);
		// pares returns null on failure, so nothing is cached for a failed request.
		T data = pares(result, cls);
		// Only page 1 is cached, so loading later pages never replaces the stored first page.
		if (data != null && page == 1)
			cache(activity, key, result, data.getCode());
		return data;
	}

	/**
	 * 只有成功的结果才存, 列表头部下次从这里取
	 */
	private static void cache(Context context, String key, String result, String code) {
		try {
			// A cache failure is logged and swallowed, so the caller still gets its parsed data.
			if (Codes.success.equals(code))
				ACache.get(context).put(key, result);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private static <T> T pares(String result, Class<T> cls) {
		// Blank text returns null before Gson sees it.
		if (result == null || result.trim().length() == 0)
			return null;
		try {
			// Fields missing from the JSON stay at their Java defaults; only malformed JSON or a
			// type mismatch throws and gives null.
			return gson.fromJson(result, cls);
		} catch (Exception e) {
			LogUtil.e(tag, e);
			return null;
		}
	}

	private static JsonObject paresObject(String result) {
		if (result == null || result.trim().length() == 0)
			return null;
		try {
			JsonElement element = JsonParser.parseString(result);
			// A top-level array or plain value counts as a failed reply.
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (Exception e) {
			LogUtil.e(tag, e);
			return null;
		}
	}

	private static String string(JsonElement element) {
		// Primitives give their text, e.g. the number 0 gives "0"; objects and arrays give their
		// JSON text; a missing or JSON null value gives null.
		return element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	/**
	 * 顶层的简单值都按字符串放进 map
	 */
	private static Map<String, String> paresMap(String result) {
		JsonObject obj = paresObject(result);
		if (obj == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		putPrimitives(obj, map);
		return map;
	}

	private static void putPrimitives(JsonObject obj, Map<String, ? super String> map) {
		for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
			// Objects, arrays and JSON nulls are skipped, so {"code":0,"data":{}} yields just
			// code="0".
			if (entry.getValue().isJsonPrimitive())
				map.put(entry.getKey(), entry.getValue().getAsString());
		}
	}

	/**
	 * 简单值按字符串, banners / notices 转成列表, notice 转成 Notice
	 */
	private static Map<String, Object> paresNoticeMap(String result) {
		JsonObject obj = paresObject(result);
		if (obj == null)
			return null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			putPrimitives(obj, map);
			// Banners and notices become typed lists and notice becomes a Notice; one element that
			// does not fit its type makes the whole result null via the catch below.
			JsonElement banners = obj.get(Keys.banners);
			if (banners != null && banners.isJsonArray())
				map.put(Keys.banners, gson.fromJson(banners, new TypeToken<List<Banner>>() {}.getType()));
			JsonElement notices = obj.get(Keys.notices);
			if (notices != null && notices.isJsonArray())
				map.put(Keys.notices, gson.fromJson(notices, new TypeToken<List<Notice>>() {}.getType()));
			JsonElement notice = obj.get(Keys.notice);
			if (notice != null && notice.isJsonObject())
				map.put(Keys.notice, gson.fromJson(notice, Notice.class));
			return map;
		} catch (Exception e) {
			LogUtil.e(tag, e);
			return null;
		}
	}
}
