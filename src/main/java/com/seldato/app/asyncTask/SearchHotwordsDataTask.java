/*
 * Fetches search hot words with HttpMgr.getSearchHotwordsData and hands them to the handler as
 * what 3, posting straight from doInBackground. The task shows no dialog, and onPostExecute only
 * logs. When the reply is null or its code is not "0", nothing is sent.
 */
package com.seldato.app.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seldato.app.entity.SearchHotwordsData;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;

/**
 * DESC : 获取搜索热词
 */
public class SearchHotwordsDataTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String tag = SearchHotwordsDataTask.class.getSimpleName();
	private Context              context;
	private Handler              handler;

	public SearchHotwordsDataTask(Context apContext, Handler apHandler) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.context = apContext;
			this.handler = apHandler;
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
			SearchHotwordsData obj = HttpMgr.getSearchHotwordsData(context);
			// Runs on the worker thread; the Handler queues the message to its own looper thread.
			// A null code throws here, is logged, and sends nothing.
			if (obj != null && obj.getCode().equals("0")) {
				// Clears any unhandled what 3 message so only the latest hot words arrive.
				handler.removeMessages(3);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = obj;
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
