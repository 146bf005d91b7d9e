/*
 * Handles package broadcasts: onReceive reads the action, and for an added or replaced package
 * takes the package name from the intent's data URI and passes it to update, which calls each
 * registered listener that is not null, in a fixed order. Screens register through the static
 * setters, so the listeners are process-wide state shared by every receiver instance, and each
 * setter replaces the earlier listener of its kind. Before notifying on an add, deleteApk may
 * remove matching APK files, found through the download ids kept in ACache under "downloadedId".
 * Exceptions on either path are caught and logged, not rethrown.
 */
package com.seldato.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldato.app.cache.ACache;
import com.seldato.app.download.DownloadMgr;
import com.seldato.app.entity.DownloadData;
import com.seldato.app.util.LogUtil;

import java.io.File;

/**
 * Relays install and replace broadcasts to whichever screen listeners are registered, passing only
 * the package name. All other actions are logged and ignored. With the option "deleteApk" on, an
 * install also removes the app's downloaded APK.
 */
public class PackageReceiver extends BroadcastReceiver {
	/**
	 * Log tag for every LogUtil call in this class, taken from the class's simple name.
	 */
	private static final String tag = PackageReceiver.class.getSimpleName();
	/**
	 * Each slot holds at most one listener: a later setter call overwrites it, and setting null
	 * empties it so that update skips that screen.
	 */
	private static HomeListviewListener4PackageReceiver homeListviewListener;
	private static GameListviewListener4PackageReceiver gameListviewListener;
	private static SoftwareListviewListener4PackageReceiver softwareListviewListener;
	private static FlagHomeListviewListener4PackageReceiver flagHomeListviewListener;
	private static FlagGameListviewListener4PackageReceiver flagGameListviewListener;
	private static FlagSoftwareListviewListener4PackageReceiver flagSoftwareListviewListener;
	private static TopicHomeListviewListener4PackageReceiver topicHomeListviewListener;
	private static Ranklist4RiseListviewListener4PackageReceiver ranklist4RiseListviewListener;
	private static Ranklist4PeopleListviewListener4PackageReceiver ranklist4PeopleListviewListener;
	private static Ranklist4NewListviewListener4PackageReceiver ranklist4NewListviewListener;
	private static Ranklist4WellListviewListener4PackageReceiver ranklist4WellListviewListener;
	private static DownloadedListviewListener4PackageReceiver downloadedListviewListener;
	private static CollectListviewListener4PackageReceiver collectListviewListener;
	private static SearchListviewListener4PackageReceiver searchListviewListener;
	private static DetailsListener4PackageReceiver detailsListener;

	/**
	 * Every listener interface here has the same single update method and receives only the
	 * package name, not the broadcast action, so a screen cannot tell an install from a replace.
	 */
	public interface HomeListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	/**
	 * Stores the listener in its static slot, replacing any earlier one, and returns that same
	 * argument, so a caller can register and keep the reference in one expression.
	 */
	public static HomeListviewListener4PackageReceiver setHomeListviewListener(HomeListviewListener4PackageReceiver listener) {
		homeListviewListener = listener;
		return homeListviewListener;
	}

	public interface GameListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static GameListviewListener4PackageReceiver setGameListviewListener(GameListviewListener4PackageReceiver listener) {
		gameListviewListener = listener;
		return gameListviewListener;
	}

	public interface SoftwareListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static SoftwareListviewListener4PackageReceiver setSoftwareListviewListener(SoftwareListviewListener4PackageReceiver listener) {
		softwareListviewListener = listener;
		return softwareListviewListener;
	}

	public interface FlagHomeListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static FlagHomeListviewListener4PackageReceiver setFlagHomeListviewListener(FlagHomeListviewListener4PackageReceiver listener) {
		flagHomeListviewListener = listener;
		return flagHomeListviewListener;
	}

	public interface FlagGameListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static FlagGameListviewListener4PackageReceiver setFlagGameListviewListener(FlagGameListviewListener4PackageReceiver listener) {
		flagGameListviewListener = listener;
		return flagGameListviewListener;
	}

	public interface FlagSoftwareListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static FlagSoftwareListviewListener4PackageReceiver setFlagSoftwareListviewListener(FlagSoftwareListviewListener4PackageReceiver listener) {
		flagSoftwareListviewListener = listener;
		return flagSoftwareListviewListener;
	}

	public interface TopicHomeListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static TopicHomeListviewListener4PackageReceiver setTopicHomeListviewListener(TopicHomeListviewListener4PackageReceiver listener) {
		topicHomeListviewListener = listener;
		return topicHomeListviewListener;
	}

	public interface Ranklist4RiseListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static Ranklist4RiseListviewListener4PackageReceiver setRanklist4RiseListviewListener(Ranklist4RiseListviewListener4PackageReceiver listener) {
		ranklist4RiseListviewListener = listener;
		return ranklist4RiseListviewListener;
	}

	public interface Ranklist4PeopleListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static Ranklist4PeopleListviewListener4PackageReceiver setRanklist4PeopleListviewListener(Ranklist4PeopleListviewListener4PackageReceiver listener) {
		ranklist4PeopleListviewListener = listener;
		return ranklist4PeopleListviewListener;
	}

	public interface Ranklist4NewListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static Ranklist4NewListviewListener4PackageReceiver setRanklist4NewListviewListener(Ranklist4NewListviewListener4PackageReceiver listener) {
		ranklist4NewListviewListener = listener;
		return ranklist4NewListviewListener;
	}

	public interface Ranklist4WellListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static Ranklist4WellListviewListener4PackageReceiver setRanklist4WellListviewListener(Ranklist4WellListviewListener4PackageReceiver listener) {
		ranklist4WellListviewListener = listener;
		return ranklist4WellListviewListener;
	}

	public interface DownloadedListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static DownloadedListviewListener4PackageReceiver setDownloadedListviewListener(DownloadedListviewListener4PackageReceiver listener) {
		downloadedListviewListener = listener;
		return downloadedListviewListener;
	}

	public interface CollectListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static CollectListviewListener4PackageReceiver setCollectListviewListener(CollectListviewListener4PackageReceiver listener) {
		collectListviewListener = listener;
		return collectListviewListener;
	}

	public interface SearchListviewListener4PackageReceiver {
		public void update(String packageName);
	}

	public static SearchListviewListener4PackageReceiver setSearchListviewListener(SearchListviewListener4PackageReceiver listener) {
		searchListviewListener = listener;
		return searchListviewListener;
	}

	public interface DetailsListener4PackageReceiver {
		public void update(String packageName);
	}

	public static DetailsListener4PackageReceiver setDetailsListener(DetailsListener4PackageReceiver listener) {
		detailsListener = listener;
		return detailsListener;
	}

	/**
	 * Listeners are called in declaration order, home first and details last.
	 */
	private void update(String packageName) {
		// One try block covers all the calls, so if one listener throws, the exception is logged
		// and the listeners after it are not called for this package.
		try {
			if (null != homeListviewListener) {
				homeListviewListener.update(packageName);
			}
			if (null != gameListviewListener) {
				gameListviewListener.update(packageName);
			}
			if (null != softwareListviewListener) {
				softwareListviewListener.update(packageName);
			}
			if (null != flagHomeListviewListener) {
				flagHomeListviewListener.update(packageName);
			}
			if (null != flagGameListviewListener) {
				flagGameListviewListener.update(packageName);
			}
			if (null != flagSoftwareListviewListener) {
				flagSoftwareListviewListener.update(packageName);
			}
			if (null != topicHomeListviewListener) {
				topicHomeListviewListener.update(packageName);
			}
			if (null != ranklist4RiseListviewListener) {
				ranklist4RiseListviewListener.update(packageName);
			}
			if (null != ranklist4PeopleListviewListener) {
				ranklist4PeopleListviewListener.update(packageName);
			}
			if (null != ranklist4NewListviewListener) {
				ranklist4NewListviewListener.update(packageName);
			}
			if (null != ranklist4WellListviewListener) {
				ranklist4WellListviewListener.update(packageName);
			}
			if (null != downloadedListviewListener) {
				downloadedListviewListener.update(packageName);
			}
			if (null != collectListviewListener) {
				collectListviewListener.update(packageName);
			}
			if (null != searchListviewListener) {
				searchListviewListener.update(packageName);
			}
			if (null != detailsListener) {
				detailsListener.update(packageName);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}

	/**
	 * With the option "deleteApk" on: removes the downloaded APK (DownloadMgr.saveDir plus the last
	 * segment of the file URL) of every downloaded app with this package name.
	 */
	private void deleteApk(Context context, String packageName) {
		// The downloaded ids are kept as one comma-separated string. A missing entry gives an
		// empty array, so the loop does nothing. For example, "3,7" yields the ids "3" and "7",
		// and each is looked up as its own cache key.
		String downloadedId = ACache.get(context).getAsString("downloadedId");
		for (String id : downloadedId == null ? new String[0] : downloadedId.split(",")) {
			Object data = ACache.get(context).getAsObject(id);
			// Ids with no cached object, or whose object is not DownloadData, fail the instanceof
			// test and are skipped. packageName is the receiver of equals, so a null package name
			// stored in the data simply does not match.
			if (data instanceof DownloadData && packageName.equals(((DownloadData) data).getPname())) {
				String file = ((DownloadData) data).getFile();
				// substring keeps the slash, so a file URL ending in "/game.apk" gives the path
				// saveDir followed by "/game.apk". A URL with no slash makes lastIndexOf return
				// -1, and substring(-1) then throws. That exception leaves the loop and is caught
				// and logged in onReceive.
				File apk = new File(DownloadMgr.saveDir + file.substring(file.lastIndexOf("/")));
				// delete returns false when the file is already gone, so nothing is logged for an
				// APK that was removed earlier.
				if (apk.delete()) {
					LogUtil.i(tag, "删除安装包" + apk);
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Everything runs inside the try, so a null action, which makes getAction().equals throw,
		// or a missing data URI ends as a logged exception.
		try {
			String action = intent.getAction();
			LogUtil.i(tag, "接收到广播action=" + action);
			if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_ADDED)) {
				LogUtil.i(tag, "安装完成广播action=" + action);
				// Package broadcasts carry a URI of the form "package:<name>", so the
				// scheme-specific part is the bare name; for example "package:com.example.game"
				// gives "com.example.game".
				String packageName = intent.getData().getSchemeSpecificPart();
				LogUtil.i(tag, "安装成功packageName=" + packageName);
				// The constant "on" is the receiver of equals, so an unset option (null) leaves
				// the APK in place. Any deletion finishes before the listeners are notified.
				if ("on".equals(ACache.get(context).getAsString("deleteApk"))) {
					deleteApk(context, packageName);
				}
				update(packageName);
			} else if (intent.getAction().equals(android.content.Intent.ACTION_PACKAGE_REPLACED)) {
				LogUtil.i(tag, "替换完成广播action=" + action);
				// A replace only refreshes the listeners. No APK is deleted on this path, whatever
				// the option says.
				String packageName = intent.getData().getSchemeSpecificPart();
				LogUtil.i(tag, "替换成功packageName=" + packageName);
				update(packageName);
			}
		} catch (Exception e) {
			LogUtil.e(tag, e);
		}
	}
}
