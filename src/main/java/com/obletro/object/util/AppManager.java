package com.obletro.object.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类: the stack of open activities. Activities add themselves in onCreate and
 * leave in onDestroy; back buttons finish through it as well.
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity and finishes it. Called from onDestroy too, so an activity that is
	 * already finishing is only removed.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
