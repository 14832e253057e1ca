/*
 * Sends messages to the Android log under one fixed tag, filtering them by a minimum severity
 * level. Each method logs only when the configured level is at or below its own severity.
 */
package com.solrenor.tong.assistant.utils;

import android.util.Log;

/**
 * log utility class
 * 
 */
public class LogUtils {
	public static final String TAG = "GolfTong";
	public static final int LEVEL_VERBOSE = 0;
	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_WARN = 3;
	public static final int LEVEL_ERROR = 4;
	/**
	 * Threshold compared with each method's constant; for example at 2 (LEVEL_INFO), i, w and e
	 * log while v and d are dropped, and at 0 every method logs.
	 */
	private static int level = 0;

	public static void v(String msg) {
		if (level <= LEVEL_VERBOSE) {
			Log.v(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (level <= LEVEL_DEBUG) {
			Log.d(TAG, msg);
		}

	}

	public static void i(String msg) {
		if (level <= LEVEL_INFO) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (level <= LEVEL_WARN) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (level <= LEVEL_ERROR) {
			Log.e(TAG, msg);
		}
	}
}
