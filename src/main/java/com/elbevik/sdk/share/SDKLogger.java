/*
 * Static wrapper over android.util.Log that writes every message under one shared tag. Each method
 * drops its message unless logging has been switched on process-wide with setLOG(true), and
 * logging starts off.
 */
package com.elbevik.sdk.share;

import android.util.Log;

public class SDKLogger {
	private static String TAG ="SDK";
	private static boolean LOG = false;

	public static boolean isLOG() {
		return LOG;
	}

	public static void setLOG(boolean lOG) {
		LOG = lOG;
	}
	public static void v( String msg){
		if(LOG)
			Log.v(TAG, msg);
	}
	public static void d( String msg){
		if(LOG)
			 Log.d(TAG, msg);
	}
	public static void w( String msg){
		if(LOG)
			 Log.w(TAG, msg);
	}
	public static void i( String msg){
		if(LOG)
			 Log.i(TAG, msg);
	}
	public static void e( String msg){
		if(LOG)
			 Log.e(TAG, msg);
	}
	public static void e( String msg, Throwable e){
		if(LOG)
			 Log.e(TAG, msg, e);
	}
}
