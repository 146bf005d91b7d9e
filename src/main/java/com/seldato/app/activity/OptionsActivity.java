/*
 * Settings screen with two switches stored in ACache as "on" or "off", a confirm dialog that
 * clears the image cache, and an update check. versionUpdate shows a spinner and asks UpdateHelper
 * for version data through versionUpdateHandler. If an update is offered, a dialog opens whose OK
 * button starts UpdateDownloader on a new thread, and downloadHandler then drives the progress
 * dialog and the success or failure dialog. The url field carries the download address from the
 * update dialog to the retry and install steps. Switch states are loaded in initView and written
 * back only in onPause.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.imgCache.ImgCache;
import com.seldato.app.progressbar.DownloadProgressBar;
import com.seldato.app.update.UpdateDownloader;
import com.seldato.app.update.UpdateHelper;
import com.seldato.app.util.LogUtil;
import com.seldato.app.viewSwitch.WiperSwitch;
import com.seldato.app.viewSwitch.WiperSwitch.OnChangedListener;
import com.seldato.view.toast.ToastCustom;

import java.io.File;
import java.util.Map;

public class OptionsActivity extends Activity {
	private final static String tag = OptionsActivity.class.getSimpleName();
	/**
	 * Holds the value loaded in initView; onPause compares the switch against it so an unchanged
	 * setting is not written again.
	 */
	private String nowifi;// on, off
	private String deleteApk;// on, off
	private WiperSwitch wifi_btn;
	private WiperSwitch delete_apk_btn;
	/**
	 * The spinner from versionUpdate; versionUpdateHandler dismisses and clears it.
	 */
	private ProgressDialog progressDialog;
	private Dialog versionUpdateDialog;
	private Dialog downloadDialog;
	private Dialog downloadSuccesslDialog;
	private Dialog downloadFailDialog;
	/**
	 * progressBar and progressTv belong to the current download dialog and are rebound each time
	 * downloadDialog runs.
	 */
	private DownloadProgressBar progressBar;
	private TextView progressTv;
	/**
	 * The same id is given to every UpdateDownloader, including retries.
	 */
	private static final String downloadId = "downloadId";
	/**
	 * Set from the update map in showVersionUpdateDialog and read later by retry and install, so
	 * those steps reuse the last offered address.
	 */
	private String url;
	private Dialog dialog;
	/**
	 * The msg.what codes downloadHandler handles: progress, finished and failed.
	 */
	public static final int onLoading = 1;
	public static final int onSuccess = 2;
	public static final int onFailure = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_options);
			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title = (TextView) findViewById(Rm.id.title);
			wifi_btn = (WiperSwitch) findViewById(Rm.id.wifi_btn);
			delete_apk_btn = (WiperSwitch) findViewById(Rm.id.delete_apk_btn);
			ImageView delete_cache_btn = (ImageView) findViewById(Rm.id.delete_cache_btn);
			ImageView check_update_btn = (ImageView) findViewById(Rm.id.check_update_btn);

			title.setText(Rm.string.text_47);

			// A missing key reads as null and leaves the switch unchecked, the same as "off".
			nowifi = ACache.get(getApplicationContext()).getAsString("nowifi");
			if ("on".equals(nowifi)) {
				wifi_btn.setChecked(true);
			} else {
				wifi_btn.setChecked(false);
			}
			deleteApk = ACache.get(getApplicationContext()).getAsString("deleteApk");
			if ("on".equals(deleteApk)) {
				delete_apk_btn.setChecked(true);
			} else {
				delete_apk_btn.setChecked(false);
			}

			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			delete_cache_btn.setOnClickListener(mClickListener);
			check_update_btn.setOnClickListener(mClickListener);
			wifi_btn.setOnChangedListener(mOnChangedListener);
			delete_apk_btn.setOnChangedListener(mOnChangedListener);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (v.getId() == Rm.id.back) {
					finish();
				} else if (v.getId() == Rm.id.title) {
					finish();
				} else if (v.getId() == Rm.id.delete_cache_btn) {
					showDeleteDialog();
				} else if (v.getId() == Rm.id.check_update_btn) {
					versionUpdate();
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	/*
	 * 这个是版本更新结果处理
	 */
	private Handler versionUpdateHandler = new Handler() {
		// Dismisses the spinner from versionUpdate before acting on msg.what: 1 carries a map for
		// the update dialog, 3 carries a map whose "message" is toasted, and 2 and 4 show fixed
		// toasts.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				switch (msg.what) {
				case 1:
					// msg.obj must be a Map<String, String> for codes 1 and 3, or the cast fails
					// and the exception is only logged.
					Map<String, String> map = (Map<String, String>) msg.obj;
					showVersionUpdateDialog(map);
					break;
				case 2:
					ToastCustom.makeText(getApplicationContext(), Rm.string.text_48, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					map = (Map<String, String>) msg.obj;
					ToastCustom.makeText(getApplicationContext(), map.get("message"), Toast.LENGTH_SHORT).show();
					break;
				case 4:
					ToastCustom.makeText(getApplicationContext(), Rm.string.text_49, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	/*
	 * 这个是软件更新处理
	 */
	private void versionUpdate() {
		try {
			// Dismisses an earlier spinner so repeated taps do not stack dialogs.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = ProgressDialog.show(this, null, null);
			ProgressBar progressBar = new ProgressBar(this);
			// Replaces the dialog's empty title and message layout with a bare spinner.
			progressDialog.setContentView(progressBar);
			// The result comes back on versionUpdateHandler, which closes this spinner.
			UpdateHelper.getVersionUpdate(versionUpdateHandler, getApplicationContext());
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/*
	 * 这个是显示版本更新对话框
	 */
	private void showVersionUpdateDialog(Map<String, String> map) {
		// Reads the keys oldVersionName, versionName, description, url and isForce from map; the
		// dialog is not cancellable, so one of its buttons must close it.
		versionUpdateDialog = new Dialog(this, Rm.style.F_CustomDialog);
		versionUpdateDialog.setCancelable(false);
		versionUpdateDialog.setContentView(Rm.layout.f_custom_versionupdate_dialog);

		TextView oldVersion = (TextView) versionUpdateDialog.findViewById(Rm.id.oldVersion);
		TextView newVersion = (TextView) versionUpdateDialog.findViewById(Rm.id.newVersion);
		TextView description = (TextView) versionUpdateDialog.findViewById(Rm.id.description);
		TextView dialog_button_ok = (TextView) versionUpdateDialog.findViewById(Rm.id.dialog_button_ok);
		TextView dialog_button_cancel = (TextView) versionUpdateDialog.findViewById(Rm.id.dialog_button_cancel);

		// Each label is its string resource plus the map value; a missing key appends the text
		// "null".
		oldVersion.setText(getResources().getString(Rm.string.text_42) + map.get("oldVersionName"));
		newVersion.setText(getResources().getString(Rm.string.text_43) + map.get("versionName"));
		description.setText(map.get("description"));

		url = map.get("url");
		String isForce = map.get("isForce");
		// With isForce "true" the cancel button is hidden and only the download path remains.
		if ("true".equals(isForce)) {
			dialog_button_cancel.setVisibility(View.GONE);
		}

		dialog_button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Shown before the thread starts so progressBar and progressTv point at live
					// views when the first onLoading message arrives.
					downloadDialog();

					// The downloader is started off the UI thread; its updates come back through
					// downloadHandler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								new UpdateDownloader(downloadId, url, downloadHandler).start();
							} catch (Exception e) {
								LogUtil.e(tag, e);
							}
						}
					}).start();

					versionUpdateDialog.dismiss();
					versionUpdateDialog = null;
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});

		dialog_button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					versionUpdateDialog.dismiss();
					versionUpdateDialog = null;
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
		LogUtil.i(tag, "versionUpdateDialog=" + versionUpdateDialog);
		versionUpdateDialog.show();
	}

	/*
	 * 这个是正在下载对话框
	 */
	private void downloadDialog() {
		// Closes any earlier download dialog first, then rebinds progressBar and progressTv to the
		// new dialog's views.
		closeDownloadDialog();

		downloadDialog = new Dialog(this, Rm.style.F_CustomDialog);
		downloadDialog.setCancelable(false);
		downloadDialog.setContentView(Rm.layout.f_custom_download_dialog);

		progressBar = (DownloadProgressBar) downloadDialog.findViewById(Rm.id.progressBar);
		progressTv = (TextView) downloadDialog.findViewById(Rm.id.progress);

		LogUtil.i(tag, "downloadDialog=" + downloadDialog);
		downloadDialog.show();
	}

	/*
	 * 这个是下载成功对话框
	 */
	private void downloadSuccesslDialog() {
		closeDownloadSuccesslDialog();

		downloadSuccesslDialog = new Dialog(this, Rm.style.F_CustomDialog);
		downloadSuccesslDialog.setCancelable(false);
		downloadSuccesslDialog.setContentView(Rm.layout.f_custom_download_success_dialog);
		TextView dialog_button_ok = (TextView) downloadSuccesslDialog.findViewById(Rm.id.dialog_button_ok);
		dialog_button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Joins saveDir with the last path segment of url, slash included: a url
					// ending in /app.apk gives saveDir + "/app.apk". A url without any slash makes
					// substring(-1) throw, which is only logged.
					String fileName = UpdateDownloader.saveDir + url.substring(url.lastIndexOf("/"));
					installApk(fileName, OptionsActivity.this);
					closeDownloadSuccesslDialog();
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
		LogUtil.i(tag, "downloadSuccesslDialog=" + downloadSuccesslDialog);
		downloadSuccesslDialog.show();
	}

	/*
	 * 这个是下载失败对话框
	 */
	private void downloadFailDialog() {
		// Closes an earlier failure dialog so a second failure does not leave two open.
		closeDownloadFailDialog();

		downloadFailDialog = new Dialog(this, Rm.style.F_CustomDialog);
		downloadFailDialog.setCancelable(false);
		downloadFailDialog.setContentView(Rm.layout.f_custom_download_fail_dialog);

		TextView dialog_button_ok = (TextView) downloadFailDialog.findViewById(Rm.id.dialog_button_ok);
		TextView dialog_button_cancel = (TextView) downloadFailDialog.findViewById(Rm.id.dialog_button_cancel);

		dialog_button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Retry closes this dialog, opens a fresh progress dialog and starts a new
					// download with the same downloadId and url.
					closeDownloadFailDialog();
					downloadDialog();

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								new UpdateDownloader(downloadId, url, downloadHandler).start();
							} catch (Exception e) {
								LogUtil.e(tag, e);
							}
						}
					}).start();
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});

		dialog_button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					closeDownloadFailDialog();
					// Cancel leaves settings and opens MainActivity.
					finish();
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
		LogUtil.i(tag, "downloadFailDialog=" + downloadFailDialog);
		downloadFailDialog.show();
	}

	/*
	 * 这个是正在下载进度处理
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Read before the switch for every code; a message without "progress" yields 0.
				int progress = msg.getData().getInt("progress");
				switch (msg.what) {
				case onLoading:
					progressBar.setProgress(progress);
					// For progress 42 the label shows 42 followed by text_44.
					progressTv.setText(progress + getResources().getString(Rm.string.text_44));
					break;
				case onSuccess:
					// Forces the bar to full whatever the last progress message said.
					progressBar.setProgress(100);
					progressTv.setText(Rm.string.text_45);

					// The progress dialog closes before the success dialog opens, so only one
					// download dialog is shown.
					closeDownloadDialog();
					downloadSuccesslDialog();
					break;
				case onFailure:
					closeDownloadDialog();
					downloadFailDialog();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	/*
	 * 这个关闭下载对话框
	 */
	private void closeDownloadDialog() {
		// Each close method dismisses and nulls its field, so calling it when nothing is open does
		// nothing.
		try {
			if (downloadDialog != null) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/*
	 * 这个关闭下载成功对话框
	 */
	private void closeDownloadSuccesslDialog() {
		try {
			if (downloadSuccesslDialog != null) {
				downloadSuccesslDialog.dismiss();
				downloadSuccesslDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/*
	 * 这个关闭下载失败对话框
	 */
	private void closeDownloadFailDialog() {
		try {
			if (downloadFailDialog != null) {
				downloadFailDialog.dismiss();
				downloadFailDialog = null;
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/*
	 * 这个是下载成功后安装APK
	 */
	private static void installApk(String fileName, Activity activity) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// A VIEW intent with a file Uri and the APK MIME type hands the file to whichever app
			// handles APK files, normally the system installer.
			intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private OnChangedListener mOnChangedListener = new OnChangedListener() {
		@Override
		public void OnChanged(View v, boolean checkState) {
			// Only shows a toast; the new state is saved later by onPause.
			try {
				if (v.getId() == Rm.id.wifi_btn) {
					if (checkState) {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_50, Toast.LENGTH_SHORT).show();
					} else {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_51, Toast.LENGTH_SHORT).show();
					}
				} else if (v.getId() == Rm.id.delete_apk_btn) {
					if (checkState) {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_52, Toast.LENGTH_SHORT).show();
					} else {
						ToastCustom.makeText(getApplicationContext(), Rm.string.text_53, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				LogUtil.e(tag, e);
			}
		}
	};

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Writes only when the switch differs from the loaded value; with no stored key and
			// the switch off, !"off".equals(null) holds, so the first pause stores "off".
			if (wifi_btn.isChecked() && !"on".equals(nowifi)) {
				ACache.get(getApplicationContext()).put("nowifi", "on");
			} else if (!wifi_btn.isChecked() && !"off".equals(nowifi)) {
				ACache.get(getApplicationContext()).put("nowifi", "off");
			}

			// The same rule applies to the delete-apk switch and its deleteApk key.
			if (delete_apk_btn.isChecked() && !"on".equals(deleteApk)) {
				ACache.get(getApplicationContext()).put("deleteApk", "on");
			} else if (!delete_apk_btn.isChecked() && !"off".equals(deleteApk)) {
				ACache.get(getApplicationContext()).put("deleteApk", "off");
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	private void showDeleteDialog() {
		// Not cancellable, so only OK or cancel closes it; OK clears ImgCache and shows a toast,
		// and both buttons dismiss the dialog and null the field.
		dialog = new Dialog(this, Rm.style.F_CustomDialog);
		dialog.setCancelable(false);
		dialog.setContentView(Rm.layout.f_custom_delete_dialog);
		TextView dialog_button_ok = (TextView) dialog.findViewById(Rm.id.dialog_button_ok);
		TextView dialog_button_cancel = (TextView) dialog.findViewById(Rm.id.dialog_button_cancel);
		dialog_button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ImgCache.clearImageCache();
					ToastCustom.makeText(getApplicationContext(), Rm.string.text_54, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
		dialog_button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
					LogUtil.e(tag, e);
				}
			}
		});
		LogUtil.i(tag, "dialog=" + dialog);
		dialog.show();
	}
}
