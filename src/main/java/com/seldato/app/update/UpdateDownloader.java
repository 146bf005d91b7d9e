/*
 * Downloads an update file with xUtils HttpUtils into an apkCache folder on external storage and
 * reports its progress to the caller's Android Handler. start() deletes any old copy, launches the
 * download with this instance's requestCallBack, and registers the returned HttpHandler in the
 * static HttpHandlers map under the instance's id. The callback posts what=1 with a progress value
 * while loading, what=2 with 100 on success and what=3 with 0 on failure. The static stop and
 * stopAll cancel registered downloads by id or all at once, and a later start for the same id
 * cancels the earlier download.
 */
package com.seldato.app.update;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.seldato.app.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateDownloader {
	private static final String tag = UpdateDownloader.class.getSimpleName();
	public static final String saveDir = Environment.getExternalStorageDirectory() + File.separator + "apkCache" + File.separator;// 保存文件的路径
	/**
	 * Shared by all instances and keyed by the id given to the constructor, so at most one handler
	 * is kept per id.
	 */
	public static Map<String, HttpHandler<?>> HttpHandlers = new HashMap<String, HttpHandler<?>>();
	private Handler handler;
	private String id;
	private String downloadUrl;

	public UpdateDownloader(String id, String downloadUrl, Handler handler) {
		this.id = id;// 主键id
		this.downloadUrl = downloadUrl;// 下载地址
		this.handler = handler;
	}

	/******************************************************************
	 * 
	 * 方法描述：开始下载文件
	 * 
	 ******************************************************************/
	public HttpHandler<?> start() {
		// Stays null if any step throws, so callers get null rather than an exception.
		HttpHandler<File> handler = null;
		try {
			HttpUtils http = new HttpUtils();
			// 通过url获取文件名称
			LogUtil.i(tag, "downloadUrl=" + downloadUrl);
			// The suffix keeps its leading slash, so for a URL ending in "/app.apk" the text
			// "/app.apk" is appended to saveDir.
			String saveTarget = saveDir + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
			LogUtil.i(tag, "saveTarget=" + saveTarget);
			// A file already at the target is not trusted: the update is downloaded from nothing.
			new File(saveTarget).delete();
			RequestParams params = new RequestParams();
			params.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
			// The two flags are xUtils' autoResume (true) and autoRename (false); requestCallBack
			// is the instance field that carries progress back to the handler.
			handler = http.download(downloadUrl, saveTarget, params, true, false, requestCallBack);
			// Registration happens after the call, so a previous download for the same id is
			// cancelled only once the new one has started.
			updateHttpHandlers(handler);
		} catch (Exception e) {
			LogUtil.e(tag, e);
			handler = null;
		}
		return handler;
	}

	/******************************************************************
	 * 
	 * 方法描述：下载工作执行回调
	 * 
	 ******************************************************************/
	private RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
		long tempCurrent = 0;
		@Override
		public void onStart() {
			try {
				LogUtil.i(tag, "开始下载...");
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			try {
				float t=(current-tempCurrent)/1024;
				tempCurrent=current;
				// A total of 0 or less means the length is unknown, so no progress is posted and
				// the division below cannot divide by zero.
				if (total > 0) {
					// The value is computed in long before the cast: for example, 500000 bytes of
					// 2000000 gives 50000000 / 2000000 = 25.
					int progress = (int) (current * 100 / total);
					LogUtil.i(tag, "下载进度：" + progress);
					// 将当前下载进度进行封装
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("progress", progress);
					message.setData(bundle);
					handler.removeMessages(1);
					handler.removeMessages(2);
					handler.removeMessages(3);
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			try {
				LogUtil.i(tag, "下载完成，自动打开安装界面...");
				// 将当前下载进度进行封装
				Message message = new Message();
				message.what = 2;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", 100);
				message.setData(bundle);
				handler.removeMessages(1);
				handler.removeMessages(2);
				handler.removeMessages(3);
				handler.sendMessage(message);
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}

		@Override
		public void onCancelled() {
			try {
				LogUtil.i(tag, "下载取消...");
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			try {
				LogUtil.i(tag, "下载失败msg=" + msg);
				// A failure whose message contains this text is handled like onSuccess and sends
				// what=2 with progress 100.
				if (msg != null && msg.contains("maybe the file has downloaded completely")) {
					LogUtil.i(tag, "下载文件已经存在，不下载，直接打开文件安装...");
					Message message = new Message();
					message.what = 2;
					Bundle bundle = new Bundle();
					bundle.putInt("progress", 100);
					message.setData(bundle);
					handler.removeMessages(1);
					handler.removeMessages(2);
					handler.removeMessages(3);
					handler.sendMessage(message);
				}else{
					LogUtil.i(tag, "下载失败，出现异常，删除异常通知条");
					// 将当前下载进度进行封装
					Message message = new Message();
					// Any other failure sends what=3 with progress 0, so the handler can remove
					// its download notification.
					message.what = 3;
					Bundle bundle = new Bundle();
					bundle.putInt("progress", 0);
					message.setData(bundle);
					handler.removeMessages(1);
					handler.removeMessages(2);
					handler.removeMessages(3);
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	/******************************************************************
	 * 
	 * 方法描述：更新主键下所对应的handler
	 * 
	 ******************************************************************/
	private void updateHttpHandlers(HttpHandler<?> httpHandler) {
		// If a handler is already stored for this id, it is cancelled and replaced, so restarting
		// a download for the same id stops the earlier transfer.
		HttpHandler<?> httpHandlerTemp = HttpHandlers.get(id);
		if (httpHandlerTemp != null) {
			httpHandlerTemp.cancel();
			HttpHandlers.remove(id);
		}
		HttpHandlers.put(id, httpHandler);
	}

	/******************************************************************
	 * 
	 * 方法描述：取消下载
	 * 
	 ******************************************************************/
	public void cancel(HttpHandler<?> httpHandler) {
		// Any exception from cancel, including one from a null handler, is only logged.
		try {
			httpHandler.cancel();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/******************************************************************
	 * 
	 * 方法描述：取消下载（根据ID）
	 * 
	 ******************************************************************/
	public static void stop(String id) {
		try {
			// For an unknown id, get returns null; the exception that follows is caught and
			// logged, and the map is left unchanged.
			HttpHandlers.get(id).cancel();
			HttpHandlers.remove(id);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/******************************************************************
	 * 
	 * 方法描述：取消全部下载
	 * 
	 ******************************************************************/
	public static void stopAll() {
		try {
			// Each registered handler is cancelled first and the map is then emptied in one step;
			// if a cancel throws, the remaining handlers stay registered.
			Iterator<Map.Entry<String, HttpHandler<?>>> iterator = HttpHandlers.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, HttpHandler<?>> entry = iterator.next();
				String key = entry.getKey();
				HttpHandler<?> value = entry.getValue();
				value.cancel();
			}
			HttpHandlers.clear();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

	}
}
