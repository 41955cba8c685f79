/*
 * Writes a message at debug level under one fixed tag, and only in debug builds; other builds drop
 * it.
 */
package com.welvador.leticenter.util;

import android.util.Log;

import com.welvador.leticenter.intel.BuildConfig;

/**
 * Writes the app's trace lines to the log in debug builds.
 */
public class Logger {

	private static final String TAG = "LetiCenter";

	public static void logToConsole(String message) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, message);
		}
	}
}
