/*
 * Answers questions about this app's process and the device: whether the process is in front or
 * behind, the version name, and free external storage. Both process checks look up the running
 * process whose name equals the package name and compare its importance.
 */
package com.norvilix.ppoyo.pororo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.util.List;

public class AppUtil {

	/**
	 * True when this app's process is in front.
	 */
	public static boolean isRunningApp(Context context) {
		ActivityManager.RunningAppProcessInfo info = getAppProcess(context);
		return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * True when this app's process is alive behind another app.
	 */
	public static boolean isBackRunApp(Context context) {
		ActivityManager.RunningAppProcessInfo info = getAppProcess(context);
		// A larger importance value means less important, so any state below foreground, such as
		// visible or cached, counts as running behind.
		return info != null && info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	private static ActivityManager.RunningAppProcessInfo getAppProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and when no process is found both checks return
		// false.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(context.getPackageName()))
					return info;
			}
		}
		return null;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Free bytes of external storage.
	 */
	public static long getSdcardVolum() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
