/*
 * Stand-in for the xUtils HTTP download API (not served by any registry): the handle of a running
 * request, returned by HttpUtils.download.
 */
package com.lidroid.xutils.http;

public abstract class HttpHandler<T> {

	/**
	 * Stops the request. If it has not finished yet, onCancelled is called once, before this
	 * returns, and no other callback follows; after the request has finished this does nothing.
	 */
	public abstract void cancel();
}
