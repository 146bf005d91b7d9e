/*
 * Stand-in for the Vitamio video player library (not served by any registry): the player object
 * handed to the listeners of widget.VideoView, with the listener types and constants the app uses.
 * It decodes nothing.
 */
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {

	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	public static final int VIDEOQUALITY_HIGH = 16;

	private float playbackSpeed = 1.0f;

	public MediaPlayer(Context context) {
	}

	public void setPlaybackSpeed(float speed) {
		playbackSpeed = speed;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
