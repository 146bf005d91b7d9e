/*
 * Stand-in for the xUtils HTTP download API (not served by any registry): downloads a URL to a
 * file with java.net.HttpURLConnection on a background thread, resuming a partial file with a
 * Range header, and reports through RequestCallBack on the main looper (onCancelled: inside cancel).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

	/** Message of the failure for a 416 answer: the range asked for starts at or after the end. */
	private static final String MSG_416 = "maybe the file has downloaded completely";
	private static final long LOADING_INTERVAL_MS = 500;

	/**
	 * Downloads url into target. With autoResume the bytes already in target are kept and only the
	 * rest is asked for; a 416 answer to that request fails with the message
	 * "maybe the file has downloaded completely". autoRename is not supported: the file keeps the
	 * name given (the callers always pass false).
	 */
	public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		FileDownload task = new FileDownload(url, new File(target), params, autoResume, callBack);
		Thread thread = new Thread(task, "HttpUtils-download");
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	private static class FileDownload extends HttpHandler<File> implements Runnable {
		private final Handler mainHandler = new Handler(Looper.getMainLooper());
		private final String url;
		private final File file;
		private final RequestParams params;
		private final boolean autoResume;
		private final RequestCallBack<File> callBack;
		private boolean cancelled;
		private boolean finished;
		private HttpURLConnection connection;

		FileDownload(String url, File file, RequestParams params, boolean autoResume, RequestCallBack<File> callBack) {
			this.url = url;
			this.file = file;
			this.params = params;
			this.autoResume = autoResume;
			this.callBack = callBack;
		}

		@Override
		public void cancel() {
			HttpURLConnection conn;
			synchronized (this) {
				if (cancelled || finished) {
					return;
				}
				cancelled = true;
				conn = connection;
			}
			if (conn != null) {
				conn.disconnect();
			}
			// The caller's onCancelled has run by the time cancel returns.
			callBack.onCancelled();
		}

		private synchronized boolean isCancelled() {
			return cancelled;
		}

		/** Posts r unless the download has been cancelled by the time it runs. */
		private void deliver(final Runnable r) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isCancelled()) {
						r.run();
					}
				}
			});
		}

		/** Posts the final callback; only the first of success, failure or cancel is delivered. */
		private void finish(Runnable r) {
			synchronized (this) {
				if (cancelled || finished) {
					return;
				}
				finished = true;
			}
			mainHandler.post(r);
		}

		private void fail(final HttpException error) {
			finish(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(error, error.getMessage());
				}
			});
		}

		private void loading(final long total, final long current) {
			deliver(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, current, false);
				}
			});
		}

		@Override
		public void run() {
			deliver(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
			HttpURLConnection conn = null;
			try {
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				long offset = autoResume && file.isFile() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (params != null) {
					for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				if (offset > 0) {
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				synchronized (this) {
					if (cancelled) {
						return;
					}
					connection = conn;
				}
				int code = conn.getResponseCode();
				if (code == 416) {
					fail(new HttpException(MSG_416));
					return;
				}
				if (code >= 300) {
					String reason = conn.getResponseMessage();
					fail(new HttpException("HTTP " + code + (reason == null ? "" : " " + reason)));
					return;
				}
				// A server that ignores the Range header sends the whole file from the start.
				boolean append = code == HttpURLConnection.HTTP_PARTIAL && offset > 0;
				long current = append ? offset : 0;
				long length = conn.getContentLengthLong();
				long total = length < 0 ? -1 : length + current;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, append);
				try {
					loading(total, current);
					long lastReport = System.currentTimeMillis();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (isCancelled()) {
							return;
						}
						out.write(buffer, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= LOADING_INTERVAL_MS) {
							lastReport = now;
							loading(total, current);
						}
					}
					out.flush();
				} finally {
					out.close();
					in.close();
				}
				if (isCancelled()) {
					return;
				}
				loading(total, current);
				finish(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<File>(file));
					}
				});
			} catch (IOException e) {
				if (!isCancelled()) {
					fail(new HttpException(e.toString(), e));
				}
			} catch (RuntimeException e) {
				fail(new HttpException(e.toString(), e));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
