/*
 * Sends the user's feedback email and text to the server off the UI thread, then reports the
 * outcome in a dialog. onPreExecute shows a bare spinner. doInBackground passes the two strings to
 * HttpMgr.getFeedback. onPostExecute picks one of three messages from the returned map and then
 * removes the spinner. The result dialog belongs to the task: downloadSuccesslDialog replaces any
 * earlier one, and that dialog's OK button closes it.
 */
package com.seldato.app.asyncTask;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;

import java.util.Map;

public class FeedbackTask extends AsyncTask<Integer, Integer, Map<String, String>> {
	private static final String tag = FeedbackTask.class.getSimpleName();

	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Result dialog now on screen, or null; kept so the next one can dismiss it before replacing
	 * it.
	 */
	private Dialog downloadSuccesslDialog;

	private String email;
	private String content;

	public FeedbackTask(Activity activity, String email, String content) {
		try {
			LogUtil.i(tag, "执行异步线程构造方法");
			this.activity = activity;
			this.email = email;
			this.content = content;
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
			// ProgressDialog.show gets a null title and message, and its content is then swapped
			// for a plain ProgressBar, so only an indeterminate wheel appears.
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
		// Stays null if the request throws; onPostExecute treats a null map as the failure case.
		Map<String, String> map = null;
		try {
			LogUtil.i(tag, "执行异步操作中");
			map = HttpMgr.getFeedback(email, content);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
		return map;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		super.onPostExecute(result);
		try {
			LogUtil.i(tag, "异步操作执行结束");
			// Three outcomes: no map shows text_74, code "0" shows text_135, and any other code
			// shows text_136.
			if (result != null) {
				String code = result.get("code");
				String message = result.get("message");
				// 发送成功
				if (code.equals("0")) {
					downloadSuccesslDialog(activity.getResources().getString(
							Rm.string.text_135));
				} else {// 发送失败
					downloadSuccesslDialog(activity.getResources().getString(
							Rm.string.text_136));
				}
			} else {
				downloadSuccesslDialog(activity.getResources().getString(
						Rm.string.text_74));
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void downloadSuccesslDialog(String message) {
		// Dismisses a dialog left from an earlier call, so result dialogs never stack.
		closeDownloadSuccesslDialog();
		downloadSuccesslDialog = new Dialog(activity, Rm.style.F_CustomDialog);
		// Not cancelable, so the back key and outside touches leave it up; the OK button's
		// listener is what closes it.
		downloadSuccesslDialog.setCancelable(false);
		downloadSuccesslDialog.setContentView(Rm.layout.f_custom_feedback_dialog);
		TextView description = (TextView) downloadSuccesslDialog
				.findViewById(Rm.id.description);
		TextView dialog_button_ok = (TextView) downloadSuccesslDialog
				.findViewById(Rm.id.dialog_button_ok);
		description.setText(message);
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					closeDownloadSuccesslDialog();
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
		LogUtil.i(tag, "downloadSuccesslDialog=" + downloadSuccesslDialog);
		downloadSuccesslDialog.show();
	}

	private void closeDownloadSuccesslDialog() {
		try {
			// The null check makes repeated calls harmless, and clearing the field lets the next
			// dialog start fresh.
			if (downloadSuccesslDialog != null) {
				downloadSuccesslDialog.dismiss();
				downloadSuccesslDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

}
