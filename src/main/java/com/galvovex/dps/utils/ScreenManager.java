/*
 * Keeps one process-wide stack of Activities so that all but the current screen can be finished at
 * once. pushActivity() prunes finishing entries and moves the pushed Activity to the top.
 * clearOtherActivitys() finishes the rest and leaves only current in the stack.
 */
package com.galvovex.dps.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 已打开界面的栈，用于退出登录时关闭其他界面。
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// Removing before pushing keeps each Activity in the stack once, even when it is pushed
		// again.
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	/** 关闭除 current 以外的所有界面。 */
	public void clearOtherActivitys(Activity current) {
		for (Activity activity : activityStack) {
			if (activity != current && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		activityStack.push(current);
	}
}
