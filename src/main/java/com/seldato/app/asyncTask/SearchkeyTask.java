/*
 * Fetches keyword suggestions for the given text with HttpMgr.getSearchkey and posts them to the
 * handler from the worker thread. A non-null list is sent as what 1; a null reply is sent as what
 * 4 with no data. If an exception is thrown, it is logged and no message is sent. onPostExecute
 * only logs, and the Integer result is always null.
 */
package com.seldato.app.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;

import java.util.List;

/**
 * DESC : 关键词
 */
public class SearchkeyTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String tag = SearchkeyTask.class.getSimpleName();
	private Context              context;
	private Handler              handler;
	private String               keyword;

	public SearchkeyTask(Context apContext, Handler apHandler, String apKeyword) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.context = apContext;
			this.handler = apHandler;
			this.keyword = apKeyword;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag, "开始执行异步线程");
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			LogUtil.i(tag, "执行异步操作中");
			List<String> searchkey = HttpMgr.getSearchkey(keyword, context);
			// An empty list is still non-null, so it is sent as what 1 rather than what 4.
			if (searchkey != null) {
				// Removes a pending what 1 message so a quick series of keystrokes leaves only the
				// newest list queued.
				handler.removeMessages(1);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = searchkey;
				handler.sendMessage(msg);
			} else {
				handler.removeMessages(4);
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
