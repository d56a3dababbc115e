/*
 * Forwards an info-level message to Android's Log under the given tag.
 */
package com.zennonia.utils;

import android.util.Log;

public class Logger {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
