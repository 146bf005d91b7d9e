/*
 * Runs a password change off the UI thread. onPreExecute shows a spinner dialog, and
 * doInBackground sends the cached uid with the nickname, current password and new password through
 * HttpMgr.updateinfo. onPostExecute then reads the returned map. A code of "0" stores the new
 * password in the encrypted cache, sets result 10001 and finishes the activity. The server's
 * message is toasted for any non-null map, and a fixed string is shown when the map is null.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.Map;

// AsyncTask<Params, Progress, Result>
public class ModifypwTask extends AsyncTask<Integer, Integer, Map<String, String>> {

	private static final String tag = ModifypwTask.class.getSimpleName();

	private Activity activity;
	private String nickname;
	private String password;
	private String newPassword;
	private ProgressDialog progressDialog;

	public ModifypwTask(Activity activity, String nickname, String password,
			String newPassword) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");

			this.activity = activity;
			this.nickname = nickname;
			this.password = password;
			this.newPassword = newPassword;

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag, "开始执行异步线程");
			// Closes a dialog left by an earlier run of this same task object before showing a new
			// one.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = ProgressDialog.show(activity, null, null);

			ProgressBar progressBar = new ProgressBar(activity);
			// Replaces the dialog's default content with a bare spinner, so no title or text is
			// shown.
			progressDialog.setContentView(progressBar);

			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected Map<String, String> doInBackground(Integer... params) {
		// Stays null if the cache read or the request throws, which onPostExecute treats as
		// failure.
		Map<String, String> map = null;
		try {
			LogUtil.i(tag, "执行异步操作中");

			String uid = ACache.get(activity).getAsStringDecryption("uid");
			map = HttpMgr.updateinfo(activity, uid, "2", this.nickname,
					this.password, this.newPassword);

		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return map;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");

			if (result != null) {
				String code = result.get("code");
				String message = result.get("message");
				// The cache and activity result change only on code "0"; any other code just shows
				// the message.
				if ("0".equals(code)) {
					// 保存到缓存中
					ACache.get(activity).putEncryption("password", newPassword);

					// 关闭activity
					activity.setResult(10001);
					activity.finish();
				}

				ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else {
				ToastCustom.makeText(activity, Rm.string.text_77, Toast.LENGTH_SHORT).show();
			}

			// Dismissed in both branches, but skipped if a toast or finish call above throws.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

}
