/*
 * Sends a star rating for an item through HttpMgr.noticestar on a background thread, then shows
 * the outcome as a toast on the UI thread. A reply code of "0" shows a fixed success string, any
 * other code shows the server's message, and a null result shows a generic string.
 */
package com.seldato.app.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.Map;

public class StarDataTask extends
		AsyncTask<Integer, Integer, Map<String, String>> {

	private static final String tag = StarDataTask.class.getSimpleName();

	private ProgressDialog progressDialog;
	/**
	 * 上下文对象
	 */

	private Context context;

	/**
	 * Passed unchanged to HttpMgr.noticestar; the constructor only stores them.
	 */
	private String id;
	private String uid;
	private String star;

	public StarDataTask(Context context, String id, String uid, String star) {
		super();
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.context = context;
			this.id = id;
			this.uid = uid;
			this.star = star;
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
	protected Map<String, String> doInBackground(Integer... params) {
		Map<String, String> result = null;

		try {
			LogUtil.i(tag, "执行异步操作中");
			// An exception leaves result null, which onPostExecute reports with the generic toast.
			result = HttpMgr.noticestar(id, uid, star, context);

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... params) {

	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		super.onPostExecute(result);

		try {
			LogUtil.i(tag, "异步操作执行结束");
			if (result != null) {
				String code = result.get("code");
				String msg = result.get("message");
				// A missing code counts as failure and shows the message, which may also be
				// missing.
				if (code != null && code.equals("0")) {
					ToastCustom.makeText(context, Rm.string.text_128,
							Toast.LENGTH_SHORT).show();
				} else {
					ToastCustom.makeText(context, msg, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				ToastCustom.makeText(context, Rm.string.text_98,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
