/*
 * Sends GET, POST and DELETE requests through one shared AsyncHttpClient and hands each text
 * response to a RequestCallback. Each response is tagged with the caller's request code, so one
 * callback can tell several requests apart. Every such request logs its URL and parameters first.
 * The last post overload works differently: it posts a raw entity to a path under the app host and
 * leaves response handling to the caller's handler.
 */
package com.obletro.object.api;

import com.obletro.object.base.ChildrenZoneAppliction;
import com.obletro.object.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class RequestManager {
	// 网络请求controller层实例
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// 30000 ms, so each request waits up to 30 seconds.
		client.setTimeout(30000);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	public static void get(final int requestCode, String url,
			RequestParams params, final RequestCallback callback) {
		if (params != null) {
			LogUtils.e("http-request",
					url + (params != null ? params.toString() : ""));
		} else {
			LogUtils.e("http-request", url);
		}

		// requestCode is final so the anonymous handler can capture it; the status code, headers
		// and throwable are dropped, so callbacks see only the body text.
		client.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailureCallback(requestCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				callback.onSuccessCallback(requestCode, responseString);
			}

		});
	}

	public static void post(final int requestCode, String url,
			RequestParams params, final RequestCallback callback) {
		if (params != null) {
			LogUtils.e("http-request",
					url + (params != null ? params.toString() : ""));
		} else {
			LogUtils.e("http-request", url);
		}

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailureCallback(requestCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				callback.onSuccessCallback(requestCode, responseString);
			}

		});
	}

	public static void delete(final int requestCode, String url,
			RequestParams params, final RequestCallback callback) {
		if (params != null) {
			LogUtils.e("http-request",
					url + (params != null ? params.toString() : ""));
		} else {
			LogUtils.e("http-request", url);
		}

		client.delete(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailureCallback(requestCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				callback.onSuccessCallback(requestCode, responseString);
			}
		});

	}

	public static void post(String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler) {

		// Unlike get, post and delete, url here is a path that gets URL_APP_HOST prepended, and
		// the application context is passed rather than an activity.
		client.post(ChildrenZoneAppliction.getInstance(), Urls.URL_APP_HOST
				+ url, entity, contentType, responseHandler);
	}

}
