/*
 * Reads one key from a JSONObject as a string, giving "" instead of null or an exception.
 */
package com.seldato.app.util;

import org.json.JSONObject;

/**
 * 
 * 描述：json-parse
 */
public class JsonUtil {
	private static final String tag = JsonUtil.class.getSimpleName();

	/**
	 * 
	 * 方法描述：解析Json字符串
	 * 
	 * @param json
	 * @param parseKey
	 */
	public static String paresJSON(JSONObject json, String parseKey) {
		String parseVal = "";
		try {
			if (json == null) {
				return parseVal;
			} else {
				// opt returns null for a missing key, which maps to ""; any other value uses
				// toString, so 5 gives "5".
				Object o = json.opt(parseKey);
				parseVal = o == null ? "" : o.toString();
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
			parseVal = "";
		}
		return parseVal;
	}
}
