/*
 * Offers two ways to share plain text. share opens the system chooser for an ACTION_SEND text
 * intent, while getLists builds its own list of target apps. getLists asks getShareApps for every
 * activity that accepts text/plain sends, keeps only the entries whose label matches a fixed set
 * of names, and stores each one as a map with the keys packageName, appName, icon and className.
 * When share fails it logs the error and does nothing. When the query fails, getLists returns null
 * rather than an empty list.
 */
package com.seldato.app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.seldato.app.Rm;
import com.seldato.app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMgr {
	private static final String tag = ShareMgr.class.getSimpleName();

	public static void share(Activity activity, String content) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The same string resource serves as EXTRA_TITLE and as the chooser heading, while
			// EXTRA_SUBJECT is always the fixed "Share".
			intent.putExtra(Intent.EXTRA_TITLE, activity.getResources().getString(Rm.string.text_97));
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			Intent chooser = Intent.createChooser(intent, activity.getResources().getString(Rm.string.text_97));
			if (null != chooser) {
				activity.startActivity(chooser);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	public static List<ResolveInfo> getShareApps(Context context) {
		List<ResolveInfo> mApps = null;
		try {
			// This empty list is replaced by the query result. On an exception the method returns
			// null, which getLists turns into its own null return.
			mApps = new ArrayList<ResolveInfo>();
			Intent intent = new Intent(Intent.ACTION_SEND, null);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType("text/plain");
			PackageManager pManager = context.getPackageManager();
			mApps = pManager.queryIntentActivities(intent, 0);
		} catch (Exception e) {
			LogUtil.e(tag, e);
			mApps = null;
		}
		return mApps;
	}

	public static List<Map<String, Object>> getLists(Context context) {
		List<Map<String, Object>> listAppData = new ArrayList<Map<String, Object>>();
		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> mApps = getShareApps(context);
		if (null == mApps) {
			return null;
		}
		int size = mApps.size();
		for (int i = 0; i < size; i++) {
			ResolveInfo info = mApps.get(i);
			// A map is created for every resolved activity, but only matching entries are added.
			// Its values are Strings except icon, which holds the loaded Drawable.
			Map<String, Object> maps = new HashMap<String, Object>();
			String packageName = info.activityInfo.packageName;
			// The label and icon are loaded for every activity, including those the name filter
			// then drops.
			String appName = info.loadLabel(pManager).toString();
			Drawable icon = info.loadIcon(pManager);
			String className = info.activityInfo.name;
			LogUtil.i(tag, "appName=" + appName);
			LogUtil.i(tag, "packageName=" + packageName);
			LogUtil.i(tag, "className=" + className);
			// Keep only share targets whose label matches a known social or messaging entry
			if (appName.contains("朋友圈") || appName.contains("微博") || appName.contains("邮件") || appName.contains("短信")
					|| appName.contains("信息") || appName.contains("发送给好友") || appName.contains("发送给朋友") || appName.contains("QQ空间")) {
				LogUtil.i(tag, "符合条件的appName=" + appName);
				LogUtil.i(tag, "符合条件的packageName=" + packageName);
				maps.put("packageName", packageName);
				maps.put("appName", appName);
				maps.put("icon", icon);
				maps.put("className", className);
				listAppData.add(maps);
			}
		}
		return listAppData;
	}
}
