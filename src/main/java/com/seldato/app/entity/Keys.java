/*
 * Central list of string keys, each spelled exactly like its field name, so every caller uses the
 * same spelling. The class only holds constants: nothing checks that a key is used or sent, and
 * several keys differ only by a plural or a suffix.
 */
package com.seldato.app.entity;

/**
 * * @功能描述 : 参数名 类
 */
public class Keys {
	/**
	 * Changing a value changes the key text itself, while renaming a field leaves the text alone;
	 * field name and value match only by convention.
	 */
	public static final String file = "file";
	public static final String adurl = "adurl";
	public static final String adword = "adword";
	public static final String progress = "progress";
	public static final String fileName = "fileName";
	public static final String title = "title";
	public static final String star = "star";
	public static final String id = "id";
	public static final String imsi = "imsi";
	public static final String p = "p";
	public static final String lang = "lang";
	public static final String className = "className";
	public static final String catid = "catid";
	/**
	 * names and name are separate keys, as are img and imgs, banner and banners, and notice,
	 * notices and noticelist; mixing them up yields a different key and raises no error.
	 */
	public static final String names = "names";
	public static final String name = "name";
	public static final String url = "url";
	public static final String mobile = "mobile";
	public static final String password = "password";
	public static final String email = "email";
	public static final String version = "version";
	/**
	 * version, versionCode, versionName and oldVersionName are four distinct keys, and swapping
	 * two of them silently reads or writes the wrong entry.
	 */
	public static final String versionCode = "versionCode";
	public static final String img = "img";
	/**
	 * The five numbered star keys, 1 to 5, sit beside the plain star key, which is a separate
	 * entry.
	 */
	public static final String star1 = "star1";
	public static final String star2 = "star2";
	public static final String star3 = "star3";
	public static final String star4 = "star4";
	public static final String star5 = "star5";
	public static final String size = "size";
	public static final String property = "property";
	public static final String listorder = "listorder";
	public static final String content = "content";
	public static final String phone = "phone";
	public static final String code = "code";
	public static final String keyword = "keyword";
	public static final String type = "type";
	public static final String packageName = "packageName";
	public static final String imageIndex = "imageIndex";
	public static final String description = "description";
	public static final String versionName = "versionName";
	public static final String oldVersionName = "oldVersionName";
	public static final String skey = "skey";
	public static final String uid = "uid";
	public static final String position = "position";
	public static final String gameFlag = "gameFlag";
	public static final String softwareFlag = "softwareFlag";
	public static final String homeFlag = "homeFlag";
	public static final String classesFlag = "classesFlag";
	public static final String sys = "sys";
	public static final String pname = "pname";
	public static final String message = "message";
	public static final String icon = "icon";
	public static final String r = "r";
	public static final String topic = "topic";
	public static final String remark = "remark";
	public static final String notice = "notice";
	public static final String noticeId = "noticeId";
	public static final String net = "net"; // wifi or wap
	public static final String oper = "oper"; // 运营商
	public static final String phonetype = "phonetype"; // 手机型号
	public static final String flag = "flag"; // 游戏 软件 首页
	public static final String jiao = "jiao";
	public static final String ads = "ads";

	/**
	 * word, searchType and searchword, plus keyword above and searchwords below, are five distinct
	 * search-related keys.
	 */
	public static final String word = "word";
	public static final String searchType = "searchType";
	public static final String searchword = "searchword";

	/**
	 * These keys use mixed case or underscores, so any lookup must match the case exactly as
	 * written.
	 */
	public static final String baidu_appKey = "baidu_appKey";
	public static final String baidu_appChannel = "baidu_appChannel";
	public static final String appName = "appName";
	public static final String yzcode = "yzcode";
	public static final String typeName = "typeName";
	public static final String tipName = "tipName";
	public static final String downloadData = "downloadData";
	public static final String downloadnum = "downloadnum";
	public static final String channelId = "channelId";
	public static final String activation = "activation";
	public static final String shareUrl = "shareUrl";

	public static final String noticelist = "noticelist";

	public static final String isForce = "isForce";
	public static final String nickname = "nickname";
	public static final String banner = "banner";
	public static final String banners = "banners";
	public static final String games = "games";
	public static final String applist = "applist";
	public static final String notices = "notices";
	public static final String imgs = "imgs";
	public static final String hotwords = "hotwords";
	public static final String searchwords = "searchwords";

	public static final String page = "page";

	/**
	 * off and on are plain keys here, not boolean values; they hold the strings "off" and "on".
	 */
	public static final String zan = "zan";
	public static final String off = "off";
	public static final String on = "on";
	/**
	 * newPassword is its own key, separate from password.
	 */
	public static final String newPassword = "newPassword";

}
