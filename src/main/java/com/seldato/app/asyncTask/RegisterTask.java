/*
 * Runs an account registration request off the main thread while a modal spinner covers the
 * activity. The constructor only stores the inputs. onPreExecute shows the dialog on the UI
 * thread, and doInBackground reads the cached skey and passes it with the inputs to
 * HttpMgr.register. onPostExecute reads the returned map. On code "0" it writes the credentials
 * and profile fields to ACache, sets loginState to "1" and finishes the activity with result code
 * 102; for any non-null reply the server's message is toasted.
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
 * DESC : 注册
 */
public class RegisterTask extends AsyncTask<Integer, Integer, Map<String, String>> {
	private static final String tag = RegisterTask.class.getSimpleName();
	private Activity             activity;
	/**
	 * Created in onPreExecute and dismissed at the end of onPostExecute; any earlier instance is
	 * dismissed first so only one is on screen.
	 */
	private ProgressDialog       progressDialog;
	private String               phone;
	private String               password;
	private String               yzcode;

	public RegisterTask(Activity apActivity, String apPhone, String apPassword, String apYzcode) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = apActivity;
			this.phone = apPhone;
			this.password = apPassword;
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
			// Shown with null title and message, then its content is replaced by a bare
			// ProgressBar so only a spinner appears.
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
			String skey = ACache.get(activity).getAsStringDecryption("skey");
			// Any exception is logged and null is returned, which onPostExecute reports with the
			// Rm.string.text_78 toast instead of a server message.
			return HttpMgr.register(activity, phone, password, yzcode, skey);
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
				String uid = result.get("uid");
				String nickname = result.get("nickname");
				String icon = result.get("icon");

				// Only the string "0" counts as success; a missing code gives null, which fails
				// this test, so such replies just toast their message.
				if ("0".equals(code)) {
					ACache.get(activity).putEncryption("phone", phone);
					ACache.get(activity).putEncryption("password", password);
					ACache.get(activity).putEncryption("uid", uid);
					ACache.get(activity).putEncryption("nickname", nickname);
					ACache.get(activity).putEncryption("icon", icon);
					ACache.get(activity).putEncryption("loginState", "1");
					// The caller gets 102 through its activity result once this activity finishes.
					activity.setResult(102);
					activity.finish();
				}
				ToastCustom.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else {
				ToastCustom.makeText(activity, Rm.string.text_78, Toast.LENGTH_SHORT).show();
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
