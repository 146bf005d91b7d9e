/*
 * Stand-in for the Vitamio video player library (not served by any registry): a surface that keeps
 * the player's state (source, playing, position) and calls the listeners. It decodes nothing, so
 * the duration stays 0 (unknown), the position moves only by seekTo, and it never buffers or
 * reaches the end. After setVideoPath the main looper gets onPrepared, or onError when the source
 * is a local file that does not exist.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.File;

public class VideoView extends SurfaceView {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private String path;
	private int openCount;
	private boolean prepared;
	private boolean playing;
	private boolean startWhenPrepared;
	private long position;
	private int videoQuality = MediaPlayer.VIDEOQUALITY_HIGH;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Opens a new source: stops the old one and reports the outcome later on the main looper. */
	public void setVideoPath(final String path) {
		this.path = path;
		prepared = false;
		playing = false;
		position = 0;
		final MediaPlayer mp = new MediaPlayer(getContext());
		final int open = ++openCount;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (open != openCount) {
					return;
				}
				if (isMissingLocalFile(path)) {
					startWhenPrepared = false;
					if (onErrorListener != null) {
						onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
					return;
				}
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				if (startWhenPrepared) {
					start();
				}
			}
		});
	}

	private static boolean isMissingLocalFile(String path) {
		if (path == null || path.length() == 0) {
			return true;
		}
		Uri uri = Uri.parse(path);
		String scheme = uri.getScheme();
		if (scheme == null) {
			return !new File(path).exists();
		}
		return "file".equals(scheme) && (uri.getPath() == null || !new File(uri.getPath()).exists());
	}

	public void setVideoQuality(int quality) {
		videoQuality = quality;
	}

	/** Plays now if the source is prepared, otherwise as soon as it is. */
	public void start() {
		if (prepared) {
			playing = true;
			startWhenPrepared = false;
		} else if (path != null) {
			startWhenPrepared = true;
		}
	}

	public void pause() {
		playing = false;
		startWhenPrepared = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Moves to msec (not below 0) once a source is set. */
	public void seekTo(long msec) {
		if (path != null) {
			position = Math.max(0, msec);
		}
	}

	public long getCurrentPosition() {
		return position;
	}

	/** The length of the source in ms; the stand-in cannot know it, so always 0 (unknown). */
	public long getDuration() {
		return 0;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}
}
