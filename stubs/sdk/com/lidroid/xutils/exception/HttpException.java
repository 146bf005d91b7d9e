/*
 * Stand-in for the xUtils HTTP download API (not served by any registry): the error handed to
 * RequestCallBack.onFailure. Its message is the same text as the msg argument of onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
