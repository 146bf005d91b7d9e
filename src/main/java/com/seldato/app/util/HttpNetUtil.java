/*
 * Sends blocking HTTP GET and POST requests with the Apache HttpClient and returns the response
 * body as a UTF-8 string. Each call builds a new DefaultHttpClient with 30-second connection and
 * socket timeouts and shuts down its connection manager in finally. A non-200 status or any
 * exception gives "", so callers cannot tell a failure from an empty body.
 */
package com.seldato.app.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 描述：公共的 ,所有http请求都走这里
 */
public class HttpNetUtil {
	private static final String tag = HttpNetUtil.class.getSimpleName();

	/**
	 * 用get方式访问
	 * 
	 */
	public String requestGet(String url, Map<String, Object> paramsMap) {
		String result = "";
		DefaultHttpClient client = null;
		try {
			/*********************************** " 参数 " ***********************************/
			if (paramsMap != null && paramsMap.size() > 0) {
				url += "?";
				Iterator<Map.Entry<String, Object>> iterator = paramsMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					// Only values are URL-encoded, and a null value becomes the text "null". For
					// example, {a=1, b="x y"} gives "?a=1&b=x+y&" before the trailing "&" is cut.
					url += key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8") + "&";
				}
				// 去掉末尾的"&"
				url = url.substring(0, url.length() - 1);
			}
			LogUtil.i("++++++++++++ send request ++++++++++++++");
			LogUtil.i(tag, "url=" + url);
			LogUtil.i("++++++++++++++++++++++++++++++++++++++");
			/*********************************** " 处理 " ***********************************/
			HttpGet get_method = new HttpGet(url);
			// Both timeouts are in milliseconds and bound the connect and the socket reads
			// separately.
			get_method.getParams().setParameter("http.connection.timeout", 30000);
			get_method.getParams().setParameter("http.socket.timeout", 30000);
			client = new DefaultHttpClient();
			/*********************************** " 响应" ***********************************/
			// 获取信息
			HttpResponse get_response = client.execute(get_method);
			int httpCode = get_response.getStatusLine().getStatusCode();
			// Only 200 counts as success; any other code, including other 2xx codes, leaves result
			// as "".
			if (httpCode == 200) {
				result = EntityUtils.toString(get_response.getEntity(), "UTF-8");
			} else {
				LogUtil.i(tag, "访问不到服务器，返回httpcode=" + httpCode + "；不等于200");
			}

			// 打印返回值
			LogUtil.i("--------------http respnose------------------");
			LogUtil.i(tag, "result=" + result);
			LogUtil.i("---------------------------------------------");

		} catch (Exception e) {
			LogUtil.i(tag, "网络访问异常，获取数据失败！");
			LogUtil.e(tag, e);
			result = "";
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * send request to server
	 * 
	 * @return result
	 */
	public String requestPost(String url, Map<String, Object> paramsMap) {
		String result = "";
		DefaultHttpClient client = null;
		try {
			LogUtil.i("++++++++++++ send request ++++++++++++++");
			LogUtil.i(tag, "url:" + url);
			LogUtil.i(tag, "param:" + paramsMap);
			// temp is a query-string form of the parameters, built only for the log line below; it
			// is not encoded and is not sent.
			String temp = url + "?";
			if (paramsMap != null && paramsMap.size() > 0) {
				Iterator<Map.Entry<String, Object>> iterator = paramsMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					String key = entry.getKey();
					// Values are cast to String, so a non-String value throws ClassCastException
					// here, and the catch below turns it into "".
					String value = (String) entry.getValue();
					temp += key + "=" + value + "&";
				}
			}
			LogUtil.i(temp);
			LogUtil.i("++++++++++++++++++++++++++++++++++++++");
			/*********************************** " 处理 " ***********************************/
			HttpPost httpPost = new HttpPost(url);
			httpPost.getParams().setParameter("http.connection.timeout", 30000);
			httpPost.getParams().setParameter("http.socket.timeout", 30000);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (paramsMap != null && paramsMap.size() > 0) {
				Iterator<Map.Entry<String, Object>> iterator = paramsMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					String key = entry.getKey();
					String value = (String) entry.getValue();
					// Null keys and values are sent as empty strings, so every map entry still
					// produces a form field.
					key = key == null ? "" : key;
					value = value == null ? "" : value;
					params.add(new BasicNameValuePair(key, value));
				}
			}
			// The body is sent as a URL-encoded form in UTF-8; for example, the value "a b" is
			// sent as "a+b".
			UrlEncodedFormEntity stringEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(stringEntity);
			/*********************************** " 响应" ***********************************/
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			int httpCode = response.getStatusLine().getStatusCode();
			if (httpCode == 200) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else {
				LogUtil.i(tag, "访问不到服务器，返回httpcode=" + httpCode + "；不等于200");
				result = "";
			}
			// 打印返回值
			LogUtil.i("--------------http respnose------------------");
			LogUtil.i(tag, "result=" + result);
			LogUtil.i("---------------------------------------------");

		} catch (Exception e) {
			LogUtil.i(tag, "网络访问异常，获取数据失败！");
			LogUtil.e(tag, e);
			result = "";
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

}
