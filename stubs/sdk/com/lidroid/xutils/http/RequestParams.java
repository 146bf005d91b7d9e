/*
 * Stand-in for the xUtils HTTP download API (not served by any registry): request headers that
 * HttpUtils.download sends with the request.
 */
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/** Sets a header, replacing an earlier value of the same name. */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** The headers set so far, in the order they were first set. */
	public Map<String, String> getHeaders() {
		return headers;
	}
}
