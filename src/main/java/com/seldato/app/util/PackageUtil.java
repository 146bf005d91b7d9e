/*
 * Works out whether a listed app is installed, outdated or neither, and launches or installs it.
 * getAppInfo takes a snapshot of the non-system packages as maps with "pname" and "version" keys.
 * getState matches a package name and version against that snapshot; on a version mismatch it
 * records the item's id in the ACache "updateId" list and raises the "updateTip" flag. openApk
 * starts an installed app through its launch intent, and otherwise hands the downloaded file under
 * DownloadMgr.saveDir to the system installer. Errors are logged through LogUtil and not rethrown.
 */
package com.seldato.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageUtil {

    private static final String tag = PackageUtil.class.getSimpleName();

    public static void installApk(Context context, String fileName) {
        try {
            LogUtil.i(tag, "打开安装界面 fileName=" + fileName);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(Uri.fromFile(new File(fileName)),
                    "application/vnd.android.package-archive");

            // 链接安装
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    /**
     * Same steps, started from an Activity. openApk passes an Activity, so overload resolution
     * picks this private version over the Context one.
     */
    private static void installApk(Activity activity, String fileName) {
        try {
            LogUtil.i(tag, "打开安装界面 fileName=" + fileName);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(Uri.fromFile(new File(fileName)),
                    "application/vnd.android.package-archive");

            // 链接安装
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    /**
     * Launches the app named by getPname() when the package manager has a launch intent for it. A
     * null intent sends it to install the local copy of the download instead.
     */
    public static void openApk(Activity activity, DownloadData downloadData) {
        try {
            LogUtil.i(tag, "打开apk");
            Intent mIntent = activity.getPackageManager()
                    .getLaunchIntentForPackage(downloadData.getPname());
            LogUtil.i(tag, "mIntent=" + mIntent);
            if (mIntent != null) {
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(mIntent);
            } else {
                // The local path is saveDir plus the last segment of the file value, including its
                // slash: a value ending in "/game.apk" becomes saveDir + "/game.apk". A value with
                // no "/" gives substring(-1), which throws and is logged.
                installApk(
                        activity,
                        DownloadMgr.saveDir
                                + downloadData.getFile().substring(
                                downloadData.getFile().lastIndexOf("/")));
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    /**
     * Builds a new list on each call, with one map per package that lacks the system flag. The
     * result is null, not empty, if the package query throws.
     */
    public static ArrayList<Map<String, Object>> getAppInfo(Context context) {
        ArrayList<Map<String, Object>> appList = null;
        try {
            appList = new ArrayList<Map<String, Object>>();

            List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);

                // flags & FLAG_SYSTEM is either 0 or FLAG_SYSTEM, so "<= 0" keeps only packages
                // without the system flag.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {

                    Map<String, Object> appMap = new HashMap<String, Object>();
                    appMap.put("pname", packageInfo.packageName);
                    appMap.put("version", packageInfo.versionName);
                    appList.add(appMap);
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
            appList = null;
        }
        return appList;
    }

    /**
     * Scans appList in order and stops at the first entry with the same package name. An equal
     * version gives "open"; a different version gives "update" and records id through setUpdateId.
     * Returns null when appList is null, the package is absent, or anything throws (for example, a
     * null packageName).
     */
    public static String getState(String id,String packageName, String versionName,
                                  ArrayList<Map<String, Object>> appList, Context context) {
        String state = null;
        if (appList != null) {
            try {
                for (int i = 0; i < appList.size(); i++) {
                    if (packageName.equals(appList.get(i).get("pname"))
                            && versionName.equals(appList.get(i).get("version"))) {
                        state = "open";
                        break;
                    } else if (packageName.equals(appList.get(i).get("pname"))
                            && !versionName.equals(appList.get(i).get("version"))) {
                        LogUtil.i(tag, "versionName=" + versionName);
                        LogUtil.i(tag,
                                "appList.get(i).get(Keys.version)="
                                        + appList.get(i).get("version"));

                        // 判断是否设置过updateId
                        setUpdateId(context, id);
                        state = "update";
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(tag, e);
                return null;
            }
        }
        return state;
    }

    /**
     * Adds id to the comma-separated "updateId" cache string unless it already appears there or in
     * "ignoreId". Membership is an exact match against each comma-split piece.
     */
    private static void setUpdateId(Context context, String id) {
        try {
            boolean isExist = false;

            // 是否在升级列表中存在
            String updateId = ACache.get(context).getAsString("updateId");
            String[] updateIds = null;
            if (updateId != null && !"".equals(updateId)) {
                updateIds = updateId.split(",");
            }
            if (updateIds != null) {
                for (int i = 0; i < updateIds.length; i++) {
                    String idTemp = updateIds[i];
                    if (id.equals(idTemp)) {
                        isExist = true;
                        break;
                    }
                }
            }

            // 是否在忽略列表中存在
            String ignoreId = ACache.get(context).getAsString("ignoreId");
            String[] ignoreIds = null;
            if (ignoreId != null && !"".equals(ignoreId)) {
                ignoreIds = ignoreId.split(",");
            }
            if (ignoreIds != null) {
                for (int i = 0; i < ignoreIds.length; i++) {
                    String idTemp = ignoreIds[i];
                    if (id.equals(idTemp)) {
                        isExist = true;
                        break;
                    }
                }
            }

            // 不存在升级列表中尚不存在忽略列表
            if (!isExist) {
                // Prepends the id: with "7,3" stored and id "5", the new value is "5,7,3". With
                // nothing stored it becomes "5,", and split drops that trailing empty piece on the
                // next read.
                updateId = id + "," + (updateId == null ? "" : updateId);
                ACache.get(context).put("updateId", updateId);

                // The tip is raised only when a new id was actually added.
                setUpdateTip(context);
            }
        } catch (Exception e) {
            LogUtil.e(tag, e);
        }
    }

    /**
     * Writes "1" to "updateTip" only when it isn't "1" already, which avoids a redundant cache
     * write.
     */
    private static void setUpdateTip(Context context) {
        String updateTip = ACache.get(context).getAsString("updateTip");
        if (!"1".equals(updateTip)) {
            LogUtil.i(tag, "setUpdateTip");
            ACache.get(context).put("updateTip", "1");
        }
    }

}
