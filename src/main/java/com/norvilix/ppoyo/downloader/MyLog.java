/*
 * Logs an error tagged with the given class's simple name rather than a fixed tag.
 */
package com.norvilix.ppoyo.downloader;

import android.util.Log;

public class MyLog {

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), msg);
	}
}
