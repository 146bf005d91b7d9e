/*
 * Reads this app's own versionName and versionCode from the PackageManager, looked up by the
 * package name of the ChildrenZoneAppliction singleton. Each method returns an empty string when
 * the lookup throws NameNotFoundException.
 */
package com.obletro.object.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obletro.object.base.ChildrenZoneAppliction;

public class VersionUtil {


	/**
	 * 
	 * get simple version name(such as 1.0.0)
	 * 
	 * @return
	 */
	public static String getSimpleVersionName() {
		PackageInfo pinfo;
		String vName = "";
		try {
			pinfo = ChildrenZoneAppliction.getInstance().getPackageManager()
					.getPackageInfo(ChildrenZoneAppliction.getInstance().getPackageName(),
							0);
			// versionName is whatever the package declares and can be null if none is set.
			vName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vName;
	}

	/**
	 * 
	 * get version code
	 * 
	 * @return
	 */
	public static String getVersionCode() {
		PackageInfo pinfo;
		String vCode = "";
		try {
			pinfo = ChildrenZoneAppliction.getInstance().getPackageManager()
					.getPackageInfo(ChildrenZoneAppliction.getInstance().getPackageName(),
							0);
			// The integer code is turned into text, for example 12 becomes "12".
			vCode = pinfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vCode;
	}

}
