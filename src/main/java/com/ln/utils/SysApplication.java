/*
 * Lazily created singleton, guarded by synchronized, that holds a list of activities. addActivity
 * skips duplicates, and close finishes every registered activity. num is a separate static counter
 * shared by all callers.
 */
package com.ln.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities so that they can be closed together, and counts the questions
 * answered in the current exam.
 */
public class SysApplication {

	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	/* 本次考试已答的题数 */
	public static int num = 0;

	private SysApplication() {
	}

	public synchronized static SysApplication getInstance() {
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!mList.contains(activity)) {
			mList.add(activity);
		}
	}

	/**
	 * 关闭所有登记过的界面
	 */
	public void close() {
		for (Activity activity : mList) {
			if (activity != null) {
				activity.finish();
			}
		}
		// Clearing after finishing stops the list from holding closed activities or finishing them
		// twice.
		mList.clear();
	}
}
