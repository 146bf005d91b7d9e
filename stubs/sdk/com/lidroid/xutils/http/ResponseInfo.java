/*
 * Stand-in for the xUtils HTTP download API (not served by any registry): the outcome passed to
 * RequestCallBack.onSuccess; for a download, result is the written file.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
