/*
 * Receives each HTTP result as a request code plus body text.
 */
package com.obletro.object.api;

public interface RequestCallback {

	public void onFailureCallback(int requestCode, String errorMsg);

	public void onSuccessCallback(int requestCode, String result);
}
