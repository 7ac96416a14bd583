/*
 * Keeps a process-wide stack of registered activities so the app can finish them all at once.
 * addActivity prunes entries that are already finishing and moves the given activity to the top.
 * exit finishes every remaining entry and empties the stack. The stack is static and is created
 * lazily on the first add, and only getAppManager is synchronized.
 */
package com.rennolio.itaxer;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a != null && a.isFinishing()) {
				it.remove();
			}
		}
		// Removing before adding keeps each activity in the stack once; re-adding one that is
		// already present moves it to the top.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/**
	 * 结束所有Activity
	 */
	private void finishAllActivity() {
		if (activityStack == null) {
			return;
		}
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用程序：结束所有登记过的Activity
	 */
	public void exit(Context context) {
		finishAllActivity();
	}

}
