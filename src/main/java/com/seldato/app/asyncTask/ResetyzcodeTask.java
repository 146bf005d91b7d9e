/*
 * Checks a password-reset verification code for a phone number on a worker thread while a spinner
 * dialog is shown. doInBackground reads the cached skey and passes it with phone and code to
 * HttpMgr.resetyzcode. On code "0", onPostExecute opens ForgetpwTwoActivity with the phone number.
 * This activity stays open, so it can receive that screen's result through request code 1001.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.activity.ForgetpwTwoActivity;
import com.seldato.app.cache.ACache;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;
import com.seldato.view.toast.ToastCustom;

import java.util.Map;

/**
 * DESC : 忘记密码对验证码验证
 */
public class ResetyzcodeTask extends AsyncTask<Integer, Integer, Map<String, String>> {
	private static final String tag = ResetyzcodeTask.class.getSimpleName();
	private Activity             activity;
	private ProgressDialog       progressDialog;
	private String               phone;
	private String               yzcode;

	public ResetyzcodeTask(Activity apActivity, String apPhone, String apYzcode) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = apActivity;
			this.phone = apPhone;
			this.yzcode = apYzcode;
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
			// Null title and message; the content is then replaced by a bare ProgressBar.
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
			// skey is stored encrypted in ACache and decrypted here before the request.
			String skey = ACache.get(activity).getAsStringDecryption("skey");
			return HttpMgr.resetyzcode(activity, phone, yzcode, skey);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		// Reached only after an exception, and leads to the Rm.string.text_80 toast.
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

				// Only the phone travels to the next screen; the verified code is not passed on.
				if ("0".equals(code)) {
					Intent intent = new Intent(activity, ForgetpwTwoActivity.class);
					intent.putExtra("phone", phone);
					activity.startActivityForResult(intent, 1001);
				}

				// Shown for success and failure alike, using the server's own message text.
				ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else {
				ToastCustom.makeText(activity, Rm.string.text_80, Toast.LENGTH_SHORT).show();
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
