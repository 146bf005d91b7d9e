/*
 * Stand-in for the SMSSDK verification-code service (not served by any registry): receives the
 * answers of SMSSDK calls.
 */
package cn.smssdk;

public class EventHandler {

	/**
	 * Called with one of the SMSSDK.EVENT_* values and RESULT_COMPLETE or RESULT_ERROR; on an
	 * error, data is a Throwable.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
