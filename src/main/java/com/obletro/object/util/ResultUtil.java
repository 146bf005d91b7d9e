package com.obletro.object.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obletro.object.model.ResultBean;

/**
 * Reads the server envelope {"success":true,"msg":"","totalPage":1,"result":[...]} into a
 * ResultBean. Never returns null: empty or unreadable text gives success=false.
 */
public class ResultUtil {

	/**
	 * Every caller passes false for the second argument; no other value is asked for, so it
	 * changes nothing here.
	 */
	public static ResultBean getResult(String response, boolean flag) {
		ResultBean bean = new ResultBean();
		if (response == null || response.trim().length() == 0) {
			return bean;
		}
		try {
			JsonElement element = JsonParser.parseString(response);
			if (!element.isJsonObject()) {
				return bean;
			}
			JsonObject object = element.getAsJsonObject();
			bean.setSuccess(getBoolean(object, "success"));
			bean.setMsg(getString(object, "msg"));
			if (object.has("totalPage") && object.get("totalPage").isJsonPrimitive()) {
				bean.setTotalPage(object.get("totalPage").getAsInt());
			}
			JsonElement result = object.get("result");
			if (result == null || result.isJsonNull()) {
				// No payload: callers read it as an empty list.
				bean.setResult("[]");
			} else {
				bean.setResult(result.toString());
			}
		} catch (RuntimeException e) {
			LogUtils.e("ResultUtil", "bad response: " + e.getMessage());
			bean = new ResultBean();
		}
		return bean;
	}

	private static boolean getBoolean(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && value.isJsonPrimitive() && value.getAsBoolean();
	}

	private static String getString(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
