package com.seldato.app.update;

/*
 * Version check against Urls.versionUpdate (/app/?op=update), sent as a POST form by HttpNetUtil.
 * Request params (all strings):
 *   versionName  Keys.versionName  this app's versionName, e.g. "1.0"
 *   versionCode  Keys.versionCode  this app's versionCode, e.g. "1"
 *   channelId    Keys.channelId    channelId from raw/f_config
 * JSON answer fields read (all strings):
 *   code         Keys.code         "0" = success; anything else is a refusal shown with message
 *   message      Keys.message      text shown when code is not "0"
 *   versionCode  Keys.versionCode  newest versionCode; greater than the app's own means an update
 *   versionName  Keys.versionName  newest versionName, shown in the dialog
 *   description  Keys.description  what is new, shown in the dialog
 *   url          Keys.url          the APK; its last path segment becomes the local file name
 *   isForce      Keys.isForce      "true" = the update cannot be declined
 * Messages to the handler: what=1 obj Map{oldVersionName, versionName, description, url, isForce};
 * what=2 already the newest; what=3 obj Map{message}; what=4 no or unreadable answer.
 */

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.seldato.app.entity.Codes;
import com.seldato.app.entity.Keys;
import com.seldato.app.entity.Urls;
import com.seldato.app.util.HttpNetUtil;
import com.seldato.app.util.JsonUtil;
import com.seldato.app.util.LogUtil;
import com.seldato.app.util.RawUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新检查
 */
public class UpdateHelper {
	private static final String tag = UpdateHelper.class.getSimpleName();

	private static final int hasUpdate = 1;
	private static final int noUpdate = 2;
	private static final int fail = 3;
	private static final int error = 4;

	/**
	 * 在子线程中向服务器查询新版本，结果发给handler
	 */
	public static void getVersionUpdate(final Handler handler, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(error);
				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

					Map<String, Object> params = new HashMap<String, Object>();
					params.put(Keys.versionName, info.versionName);
					params.put(Keys.versionCode, String.valueOf(info.versionCode));
					params.put(Keys.channelId, RawUtil.getChannelId(context));

					String result = new HttpNetUtil().requestPost(Urls.versionUpdate, params);
					if (result != null && result.trim().length() > 0) {
						JSONObject json = new JSONObject(result);
						String code = JsonUtil.paresJSON(json, Keys.code);
						Map<String, String> map = new HashMap<String, String>();
						if (Codes.success.equals(code)) {
							int newVersionCode = Integer.parseInt(JsonUtil.paresJSON(json, Keys.versionCode).trim());
							if (newVersionCode > info.versionCode) {
								map.put(Keys.oldVersionName, info.versionName);
								map.put(Keys.versionName, JsonUtil.paresJSON(json, Keys.versionName));
								map.put(Keys.description, JsonUtil.paresJSON(json, Keys.description));
								map.put(Keys.url, JsonUtil.paresJSON(json, Keys.url));
								map.put(Keys.isForce, JsonUtil.paresJSON(json, Keys.isForce));
								msg = handler.obtainMessage(hasUpdate, map);
							} else {
								msg = handler.obtainMessage(noUpdate);
							}
						} else {
							map.put(Keys.message, JsonUtil.paresJSON(json, Keys.message));
							msg = handler.obtainMessage(fail, map);
						}
					}
				} catch (Exception e) {
					LogUtil.e(tag, e);
					msg = handler.obtainMessage(error);
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
