/*
 * Sends a phone number and new password to HttpMgr.resetpassword on a worker thread behind a
 * spinner dialog. The constructor only stores the inputs, and onPreExecute shows the dialog.
 * onPostExecute reads the returned map. On code "0" it caches the new credentials and profile
 * fields, sets loginState to "1" and finishes with result code 10001. A null result, from an
 * exception or a null reply, shows Rm.string.text_79.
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

/**
 * DESC : 重置新密码
 */
public class ResetpwTask extends AsyncTask<Integer, Integer, Map<String, String>> {
	private static final String tag = ResetpwTask.class.getSimpleName();
	private Activity             activity;
	private ProgressDialog       progressDialog;
	private String               phone;
	private String               password;

	public ResetpwTask(Activity apActivity, String apPhone, String apPassword) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = apActivity;
			this.phone = apPhone;
			this.password = apPassword;
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			LogUtil.i(tag, "开始执行异步线程");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Null title and message, then the content is swapped for a lone ProgressBar.
			progressDialog = ProgressDialog.show(activity, null, null);
			ProgressBar progressBar = new ProgressBar(activity);
			progressDialog.setContentView(progressBar);
			super.onPreExecute();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	@Override
	protected Map<String, String> doInBackground(Integer... params) {
		try {
			LogUtil.i(tag, "执行异步操作中");
			// No skey is read here, unlike the registration and code-check tasks.
			return HttpMgr.resetpassword(activity, phone, password);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return null;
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
				// On success the cached password becomes the new one and the profile fields come
				// from this reply, so the user is treated as logged in after the reset.
				if ("0".equals(code)) {
					// 获取用户资料
					String uid = result.get("uid");
					String nickname = result.get("nickname");
					String icon = result.get("icon");

					ACache.get(activity).putEncryption("phone", phone);
					ACache.get(activity).putEncryption("password", password);

					ACache.get(activity).putEncryption("uid", uid);
					ACache.get(activity).putEncryption("nickname", nickname);
					ACache.get(activity).putEncryption("icon", icon);
					ACache.get(activity).putEncryption("loginState", "1");

					// 10001 is the result code the caller sees; it differs from the 102 that
					// RegisterTask sets.
					activity.setResult(10001);
					activity.finish();
				}
				// Shown after finish() as well, so the message stays visible while the activity
				// closes.
				ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else {
				ToastCustom.makeText(activity, Rm.string.text_79, Toast.LENGTH_SHORT).show();
			}

			// Dismissed whether the reply succeeded or failed, as long as nothing above threw.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
